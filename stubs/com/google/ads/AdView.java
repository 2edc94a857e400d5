/*
 * Stand-in for the AdMob SDK's com.google.ads.AdView, which no registry serves. It is an empty
 * view that shows no ad: it only logs the ad unit and each request it is asked to load.
 */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private static final String TAG = "AdView";

	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		Log.i(TAG, "AdView " + adSize.width + "x" + adSize.height + " " + adUnitId);
	}

	/**
	 * Only logs, unlike AdMob, which fetches and shows an ad here.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.i(TAG, "loadAd " + adUnitId);
	}
}
