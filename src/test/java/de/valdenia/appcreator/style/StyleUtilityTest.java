/*
 * Checks that StyleUtility and StyleHelper set their static colour fields from the configured
 * Style when they are constructed. Each test starts the app, changes the Style object that the
 * configuration hands out, and only then calls the constructor under test, which reads the changed
 * values. The fields are static, so each test sets its own Style before constructing rather than
 * relying on an earlier test's values.
 */
package de.valdenia.appcreator.style;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.config.ConfigurationHelper;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Style;

@RunWith(RobolectricTestRunner.class)
public class StyleUtilityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Style startWithScheme(Style.ColorScheme scheme) {
		AppHost.startApp();
		// The returned Style is changed in place; the assertions show that the StyleUtility
		// constructor sees these changes.
		Style style = new ConfigurationUtility(context).getStyle();
		style.colorScheme = scheme;
		return style;
	}

	@Test
	public void aNamedSchemeSetsItsColours() {
		startWithScheme(Style.ColorScheme.DARKRED);
		new StyleUtility(context);

		// DARKRED sets fixed opaque colours: 0xffff4444 for the tab host and separator, 0xffcc0000
		// for the list background and the selected tab, and black for titles.
		assertEquals(0xffff4444, StyleUtility.tabHostBackgroundColor);
		assertEquals(0xffff4444, StyleUtility.listItemSeperator);
		assertEquals(0xffcc0000, StyleUtility.listItemBackgroundColor);
		assertEquals(0xffcc0000, StyleUtility.tabItemSelectedColor);
		assertEquals(0xff000000, StyleUtility.listItemTitleTextColor);
		// the text and icon colours are the detail colour at a lower alpha
		assertEquals(0x43000000, StyleUtility.tabItemTextColor);
		assertEquals(0x43000000, StyleUtility.tabItemIconColor);
		assertEquals(0x43000000, StyleUtility.listItemDescriptionTextColor);
	}

	@Test
	public void scheme999TakesTheUserDefinedColours() {
		Style style = startWithScheme(Style.ColorScheme.CUSTOM);
		// Custom colours are six hex digits without alpha and come out fully opaque; for example,
		// "1a237e" becomes 0xff1a237e.
		style.primaryColorStart = "1a237e";
		style.primaryColorEnd = "283593";
		style.secondaryColorText = "fffff0";
		style.secondaryColorIcon = "ffeb3b";
		style.textColor = "000000";
		style.detailTextColor = "424242";
		style.backgroundColorStart = "ffffff";
		style.backgroundColorEnd = "";
		new StyleUtility(context);

		assertEquals(0xff1a237e, StyleUtility.tabHostBackgroundColor);
		assertEquals(0xff283593, StyleUtility.tabHostBackgroundEndColor);
		assertEquals(0xff1a237e, StyleUtility.listItemSeperator);
		assertEquals(0xfffffff0, StyleUtility.tabItemTextColor);
		assertEquals(0xffffeb3b, StyleUtility.tabItemIconColor);
		assertEquals(0xff000000, StyleUtility.listItemTitleTextColor);
		assertEquals(0xff424242, StyleUtility.listItemDescriptionTextColor);
		// The background start colour fills both the list background and the selected tab colour.
		assertEquals(0xffffffff, StyleUtility.listItemBackgroundColor);
		assertEquals(0xffffffff, StyleUtility.tabItemSelectedColor);
		// an empty colour is black
		assertEquals(0xff000000, StyleUtility.listItemBackgroundEndColor);
	}

	@Test
	public void styleHelpersScheme999IsOpaqueToo() {
		AppHost.startApp();
		Style style = new ConfigurationHelper(context).getStyle();
		style.colorScheme = Style.ColorScheme.CUSTOM;
		style.primaryColorStart = "1a237e";
		style.textColor = "000000";
		// StyleHelper is expected to fill its own static fields from ConfigurationHelper's Style
		// in the same opaque way.
		new StyleHelper(context);

		assertEquals(0xff1a237e, StyleHelper.tabHostBackgroundColor);
		assertEquals(0xff000000, StyleHelper.listItemTitleTextColor);
	}
}
