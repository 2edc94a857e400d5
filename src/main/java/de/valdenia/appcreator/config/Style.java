/*
 * Serializable style settings: a color scheme choice, color values stored as strings, and the
 * header image file name. getHeader loads that image from the graphics folder in internal storage.
 */
package de.valdenia.appcreator.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class Style implements Serializable{
	private static final long serialVersionUID = 1L;
	public enum ColorScheme{
		STANDARD,
		RED,
		GREEN,
		BLUE,
		GRAY,
		DARKRED,
		DARKGREEN,
		DARKBLUE,
		ORANGE,
		PURPLE,
		CUSTOM
	};
	
	/**
	 * CUSTOM is one of the choices; the color strings are stored as they are, and nothing in this
	 * class parses them.
	 */
	public ColorScheme colorScheme;
	public String primaryColorStart;
	public String primaryColorEnd;
	public String secondaryColorText;
	public String secondaryColorIcon;
	public String textColor;
	public String detailTextColor;
	public String backgroundColorStart;
	public String backgroundColorEnd;
	public String header;
	
	public String toString(){
	    return "Style [colorScheme=" + colorScheme +"\n"
	            + ", primaryColorStart=" + primaryColorStart +"\n"
	            + ", primaryColorEnd=" + primaryColorEnd +"\n"
	            + ", secondaryColorText=" + secondaryColorText +"\n"
	            + ", secondaryColorIcon=" + secondaryColorIcon +"\n"
	            + ", textColor=" + textColor +"\n"
	            + ", detailTextColor=" + detailTextColor +"\n"
	            + ", backgroundColorStart=" + backgroundColorStart +"\n"
	            + ", backgroundColorEnd=" + backgroundColorEnd +"\n"
	            + ", header=" + header + "]";
	}
	
	/**
	 * Drawable.createFromPath returns null when the file is missing or cannot be decoded, so
	 * callers must handle a null header.
	 */
	public Drawable getHeader(Context context) {
		return Drawable.createFromPath(context.getFilesDir() + "/graphics/" + this.header);
	}
}
