/*
 * Loads the configured style through ConfigurationUtility and turns it into an ARGB palette held
 * in static fields, which static factories read to build progress-bar and state-dependent
 * backgrounds. Presets are chosen by colour scheme; the CUSTOM scheme parses hex strings from the
 * style, and every colour gets full alpha by adding 0xff000000. Construct a StyleUtility before
 * calling any factory: the fields start at 0, fully transparent, and each construction overwrites
 * them for every later caller.
 */
package de.valdenia.appcreator.style;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;

import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Style;

public class StyleUtility {
    private static final String TAG = "StyleUtility";
    public static Style style;

    private final Context context;
    /**
     * Presets fill nine of these through setupColors. The gradient and end colours change only in
     * the CUSTOM branch and otherwise keep whatever they held.
     */
    public static int tabItemTextSelectedColor;
    public static int tabItemTextColor;
    public static int tabItemIconColor;
    public static int tabItemBackgroundStartColor;
    public static int tabItemBackgroundEndColor;
    public static int tabItemBackgroundSelectedStartColor;
    public static int tabItemBackgroundSelectedEndColor;
    public static int tabItemIconSelectedColor;
    public static int tabHostBackgroundColor;
    public static int listItemTitleTextColor;
    public static int listItemDescriptionTextColor;
    public static int tabItemSeperatorColor;
    public static int listItemSeperator;
    public static int listItemBackgroundColor;
    public static int listItemBackgroundEndColor;
    public static int tabItemSelectedColor;
    public static int tabHostBackgroundEndColor;

    public StyleUtility(Context context) {
        this.context = context;
        ConfigurationUtility configUtil = new ConfigurationUtility(this.context);

        style = configUtil.getStyle();
        // A null colorScheme makes this switch throw NullPointerException; a scheme without a case
        // changes nothing.
        switch (style.colorScheme) {
            case RED:
                // Arguments are primary, background and text RGB. Primary colours the tab host and
                // list separators; background colours the rows, tab separators and selected tab.
                setupColors(0xcc0000, 0xff4444, 0xffffff);
                break;
            case DARKRED:
                setupColors(0xff4444, 0xcc0000, 0x000000);
                break;
            case ORANGE:
                setupColors(0xff8800, 0xffbb33, 0xffffff);
                break;
            case PURPLE:
                setupColors(0x9933cc, 0xaa66cc, 0xffffff);
                break;
            case BLUE:
                setupColors(0x99cc, 0x33b5e5, 0xffffff);
                break;
            case DARKBLUE:
                setupColors(0x33b5e5, 0x99cc, 0x000000);
                break;
            case GREEN:
                setupColors(0x669900, 0x99cc00, 0xffffff);
                break;
            case DARKGREEN:
                setupColors(0x99cc00, 0x669900, 0x000000);
                break;
            case GRAY:
                setupColors(0x444444, 0xcccccc, 0xffffff);
                break;
            case STANDARD:
                // Explicit colours: black tab host and title, white icons and rows, and tab text
                // and description of 0xbb000000, since adding alpha to 0xbc000000 wraps.
                setupColors(0x000000, 0xffffff, 0xbc000000, 0xffffff, 0x000000, 0xbc000000);
                break;
            case CUSTOM:
                // Config strings are bare hex: "cc0000" parses to 0xcc0000 and is stored as
                // 0xffcc0000; null or empty strings give opaque black.
                listItemTitleTextColor = stringToHexInt(style.textColor) + 0xff000000;
                listItemDescriptionTextColor = stringToHexInt(style.detailTextColor) + 0xff000000;
                listItemBackgroundColor = stringToHexInt(style.backgroundColorStart) + 0xff000000;
                listItemBackgroundEndColor = stringToHexInt(style.backgroundColorEnd) + 0xff000000;
                tabHostBackgroundColor = stringToHexInt(style.primaryColorStart) + 0xff000000;
                tabHostBackgroundEndColor = stringToHexInt(style.primaryColorEnd) + 0xff000000;
                tabItemIconColor = stringToHexInt(style.secondaryColorIcon) + 0xff000000;
                tabItemTextColor = stringToHexInt(style.secondaryColorText) + 0xff000000;
                // Constant translucent overlays, not taken from the style: a darker fade for tabs
                // and a lighter fade for the selected tab.
                tabItemBackgroundStartColor = 0x44000000;
                tabItemBackgroundEndColor = 0x00000000;
                tabItemBackgroundSelectedStartColor = 0x55ffffff;
                tabItemBackgroundSelectedEndColor = 0x33ffffff;
                tabItemSeperatorColor = stringToHexInt(style.backgroundColorStart) + 0xff000000;
                tabItemSelectedColor = stringToHexInt(style.backgroundColorStart) + 0xff000000;
                listItemSeperator = stringToHexInt(style.primaryColorStart) + 0xff000000;
                break;
        }
    }

    private int stringToHexInt(String value){
        // Only hex that fits a signed int parses; "ffcc0000" or any non-hex character throws
        // NumberFormatException out of the constructor.
        return value == null || value.equalsIgnoreCase("") ? 0 : Integer.parseInt(value, 16);
    }

    /**
     * Derives the tab text, tab icon and detail text colours from textColor. For textColor
     * 0xffffff, textColor - 0xbc000000 wraps to 0x44ffffff, and the 0xff000000 added later wraps it
     * again to 0x43ffffff.
     */
    private void setupColors(int primaryColor, int backgroundColor, int textColor) {
        setupColors(primaryColor, textColor - 0xbc000000, textColor - 0xbc000000, backgroundColor,
                textColor, textColor - 0xbc000000);
    }

    /**
     * Any argument that already carries alpha overflows when 0xff000000 is added: its RGB stays
     * and its alpha drops by one.
     */
    private void setupColors(int primaryColor, int tabIconColor, int tabTextColor,
            int backgroundColor, int titleTextColor, int descriptionTextColor) {
        tabHostBackgroundColor = 0xff000000 + primaryColor;
        tabItemIconColor = 0xff000000 + tabIconColor;
        tabItemTextColor = 0xff000000 + tabTextColor;
        tabItemSeperatorColor = 0xff000000 + backgroundColor;
        tabItemSelectedColor = 0xff000000 + backgroundColor;
        listItemBackgroundColor = 0xff000000 + backgroundColor;
        listItemTitleTextColor = 0xff000000 + titleTextColor;
        listItemDescriptionTextColor = 0xff000000 + descriptionTextColor;
        listItemSeperator = 0xff000000 + primaryColor;
    }

    public static Drawable getProgressBarBackground() {
        // Same colour at both stops, so the bar background is a flat fill of the current tab host
        // colour.
        int [] colors = new int[]{StyleUtility.tabHostBackgroundColor, StyleUtility.tabHostBackgroundColor};
        // This is the second argument of our GradientDrawable class
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    public static Drawable getProgressBarDrawable() {
        // Rounded rectangle with 5-pixel radii on all corners, painted in the title text colour.
        ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(new float[]{5, 5, 5, 5, 5, 5, 5, 5}, null, null));
        pgDrawable.getPaint().setColor(listItemTitleTextColor);
        // The clip reveals the shape from the left according to its level, from 0 empty to 10000
        // full.
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return progress;
    }

    public static Drawable getBackgroundDrawableContent(){
        // A StateListDrawable uses the first entry whose states all match, so the order of entries
        // decides the result.
        StateListDrawable drawable = new StateListDrawable();

        int[] STATE_PRESSED = new int[] {
                android.R.attr.state_pressed
        };
        // Added first because a pressed view that is also enabled would otherwise match the
        // enabled entry first.
        drawable.addState(STATE_PRESSED, new ColorDrawable(StyleUtility.tabHostBackgroundColor));

        int[] STATE_ENABLED = new int[] {
                android.R.attr.state_enabled
        };
        // Normal rows use the list background; a view that is disabled and not pressed matches
        // neither entry.
        drawable.addState(STATE_ENABLED, new ColorDrawable(StyleUtility.listItemBackgroundColor));

        return drawable;
    }

    public static Drawable getBackgroundDrawableButton(){
        StateListDrawable drawable = new StateListDrawable();

        int[] STATE_PRESSED = new int[] {
                android.R.attr.state_pressed
        };
        // Buttons invert the content colours: list background while pressed, tab host colour
        // otherwise.
        drawable.addState(STATE_PRESSED, new ColorDrawable(StyleUtility.listItemBackgroundColor));

        int[] STATE_ENABLED = new int[] {
                android.R.attr.state_enabled
        };
        drawable.addState(STATE_ENABLED, new ColorDrawable(StyleUtility.tabHostBackgroundColor));

        return drawable;
    }
}
