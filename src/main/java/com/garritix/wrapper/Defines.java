package com.garritix.wrapper;

import org.json.JSONObject;

/**
 * Settings of the promotion wrapper: the built-in defaults that apply while no promotion config
 * has been downloaded, and the lookups of the current config's values.
 */
public class Defines {

	public static final boolean BPDebugMode = false;

	public static final boolean Default_ShowOfferWall = false;
	// The app's own config decides about the offer wall (see PromoWrapperListener)
	public static final boolean Default_UseLocalShouldShow = true;
	// The defaults are not from the internet, so the next launch asks for the config again
	public static final boolean Default_DefaultSource = false;
	public static final boolean Default_ShouldAutoRotateAds = true;
	public static final boolean Default_ShouldDisplayAds = true;

	private static final String CONFIG_ADDRESS = "http://localhost:8765/promoconfig.json?";

	public static String getConfigAddress(String deviceInfo) {
		return CONFIG_ADDRESS + deviceInfo;
	}

	/**
	 * Returns the value of key in the current promotion config, or null when there is none.
	 */
	public static String getCurrentConfigValue(String key) {
		JSONObject config = PromoWrapper.getInstance().currentConfig;
		// isNull is true both for a missing key and for a JSON null, so both give null.
		if (config == null || config.isNull(key)) {
			return null;
		}
		return config.optString(key);
	}

	/**
	 * Returns 1 for true (or 1), 0 for any other value and 3 when the key is not set.
	 */
	public static int getCurrentConfigBool(String key) {
		String value = getCurrentConfigValue(key);
		if (value == null) {
			// 3 keeps "not set" apart from 0, which any set value other than true or 1 gives.
			return 3;
		}
		// A JSON number 1 comes back from optString as "1", so true, "TRUE" and 1 all give 1,
		// while "yes" or 2 give 0.
		return (value.equalsIgnoreCase("true") || value.equals("1")) ? 1 : 0;
	}
}
