/*
 * Stand-in for the AdWhirl SDK's com.adwhirl.AdWhirlLayout, which no registry serves. It is an
 * empty view that shows no ad: it only logs the key it is created with.
 */
package com.adwhirl;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
		Log.i("AdWhirlLayout", "AdWhirlLayout " + key);
	}
}
