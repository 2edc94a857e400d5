/*
 * Holds the parsed configuration, made up of the general settings, style, advertising and the
 * ordered content list, and is serializable. getStyle never returns null: when no style was given,
 * it builds a STANDARD style once and keeps it.
 */
package de.valdenia.appcreator.config;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class Configuration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final General general;
	private Style style;
	private final Advertising advertising;

	private final ArrayList<Content> contents;

	public Configuration(General general, Style style, Advertising advertising,
			ArrayList<Content> contents) {
		super();
		this.general = general;
		this.style = style;
		this.advertising = advertising;
		this.contents = contents;		
	}
	
	public int getVersionsCode() {
		// Comes from the Revision element; 0 when General had no Revision.
		return general.revision;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	public Advertising getAdvertising() {
		return advertising;
	}

	public Style getStyle() {
		// The fallback is stored in the field, so later calls return the same object and log the
		// error only once.
		if (style != null) {
			return style;
		} else {
			Log.e("AppCreator","no Style found!");
			style = new Style();
			// set standard style
			style.colorScheme = Style.ColorScheme.STANDARD;
			return style;
		}
	}

	@Override
	public String toString() {
		return "Configuration [general=" + general + ", style=" + style + ", advertising="
				+ advertising + ", contents=" + contents + "]";
	}
}
