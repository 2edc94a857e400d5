/*
 * Stand-in for the Mobclix ad SDK (com.mobclix.android.sdk.Mobclix), which no registry serves.
 * It shows no ads: it only logs the application id it is started with.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

public final class Mobclix {

	private static final String TAG = "Mobclix";

	private Mobclix() {
	}

	public static void onCreateWithApplicationId(Activity activity, String applicationId) {
		Log.i(TAG, "onCreateWithApplicationId " + applicationId);
	}
}
