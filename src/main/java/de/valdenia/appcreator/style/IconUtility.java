/*
 * Turns an icon index into a drawable by looking its name up in the calling app's drawable
 * resources, so callers keep only an index into the name table.
 */
package de.valdenia.appcreator.style;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconUtility {

    /**
     * Order matters: index 0 is icon_house and 35 is icon_wrench; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] iconNames = {
            "icon_house",
            "icon_bank",
            "icon_city",
            "icon_book",
            "icon_gradhat",
            "icon_group",
            "icon_phone",
            "icon_envelope",
            "icon_newspaper",
            "icon_linechart",
            "icon_presentation",
            "icon_calendar",
            "icon_heart",
            "icon_balloon",
            "icon_piggybank",
            "icon_dogpaw",
            "icon_butterfly",
            "icon_umbrella",
            "icon_coffee",
            "icon_food",
            "icon_forkandknife",
            "icon_martini",
            "icon_landscape",
            "icon_movie",
            "icon_note",
            "icon_guitar",
            "icon_palette",
            "icon_sailboat",
            "icon_puzzle",
            "icon_8ball",
            "icon_controller",
            "icon_cardclubs",
            "icon_shoppingcart",
            "icon_pricetag",
            "icon_suitcase",
            "icon_wrench"
    };

    public static Drawable getDrawable(Context c, int icon){
        String drawableName = iconNames[icon];
        // An unknown name gives id 0, for which getDrawable throws Resources.NotFoundException.
        int drawableId = c.getResources().getIdentifier(drawableName, "drawable", c.getPackageName());
        Drawable drawable = c.getResources().getDrawable(drawableId);
        // mutate() lets callers tint this icon without recolouring other uses of the same
        // resource.
        return drawable.mutate();
    }

}
