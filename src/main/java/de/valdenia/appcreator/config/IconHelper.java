/*
 * Maps a numeric icon index to one of a fixed set of drawable resources by name, looked up at run
 * time in the app's package.
 */
package de.valdenia.appcreator.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconHelper {
	/**
	 * Holds 36 names, so valid indexes run from 0 to 35; for example, 0 gives "icon_house" and 35
	 * gives "icon_wrench".
	 */
	private static String[] iconNames = {"icon_house", "icon_bank", "icon_city", "icon_book", "icon_gradhat", "icon_group", "icon_phone", "icon_envelope", "icon_newspaper", "icon_linechart", "icon_presentation", "icon_calendar", "icon_heart", "icon_balloon", "icon_piggybank", "icon_dogpaw", "icon_butterfly", "icon_umbrella", "icon_coffee", "icon_food", "icon_forkandknife", "icon_martini", "icon_landscape", "icon_movie", "icon_note", "icon_guitar", "icon_palette", "icon_sailboat", "icon_puzzle", "icon_8ball", "icon_controller", "icon_cardclubs", "icon_shoppingcart", "icon_pricetag", "icon_suitcase", "icon_wrench"};
	
	public static Drawable getDrawable(Context context,int icon) {
		// An index outside 0 to 35 throws ArrayIndexOutOfBoundsException.
		String drawableName = iconNames[icon];
		// getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
		// Resources.NotFoundException.
		int drawableId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		Drawable drawable = context.getResources().getDrawable(drawableId);
		
		return drawable.mutate();
	}
}
