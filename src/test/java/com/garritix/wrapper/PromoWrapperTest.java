/*
 * Tests the promotion wrapper through full app launches under Robolectric. Each launch resets the
 * app through AppHost.startApp, edits the newly loaded Advertising settings before ActMain is
 * built, and waits for the wrapper's start flag. The tests check that the offer wall popup
 * appears, how often the install and launch events are logged, the banner in the ad bar, and that
 * a served promotion config replaces the built-in defaults. SharedPreferences and the log persist
 * across launches within one test, and the two-launch checks rely on this.
 */
package com.garritix.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;
import de.valdenia.appcreator.StubWeb;
import de.valdenia.appcreator.config.Advertising;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.gui.ActMain;

@RunWith(RobolectricTestRunner.class)
public class PromoWrapperTest {

	/**
	 * The Robolectric application, used here to read preferences and the latest popup window.
	 */
	private final Application application = RuntimeEnvironment.getApplication();

	/** Launches the app with these settings in its config, and waits for the wrapper's setup. */
	private ActMain launch(boolean promotionWall, Advertising.Network network, String key) {
		// startApp clears the static configuration and wrapper instance. The Advertising object
		// fetched next therefore belongs to this launch, and the edits below reach the ActMain
		// built after them.
		Intent intent = AppHost.startApp();
		Advertising advertising = new ConfigurationUtility(application).getConfiguration().getAdvertising();
		advertising.appWallEnabled = promotionWall;
		advertising.network = network;
		advertising.key = key;
		ActMain main = Robolectric.buildActivity(ActMain.class, intent).setup().get();
		// Without this wait the wrapper's setup could still be running, and the assertions would
		// see a half-configured wrapper.
		assertTrue(AppHost.idleUntil(() -> PromoWrapper.getInstance().didStartMobclix));
		return main;
	}

	private PopupWindow offerWall() {
		// Robolectric's record of the last popup shown by the application; it is null until any
		// popup appears.
		return shadowOf(application).getLatestPopupWindow();
	}

	/**
	 * Counts the log lines under the analytics tag that end with the event. A suffix match means
	 * ":FirstInstall" matches whatever prefix the line carries.
	 */
	private static int logged(String event) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
			count += item.msg.endsWith(event) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void theOfferWallShowsWhenTheAppConfigSaysSo() {
		// The app config turns the wall off and the defaults let the app config decide, so no
		// popup appears.
		launch(false, Advertising.Network.ADMOB, "key");
		// nothing serves the promotion config: the defaults apply
		assertEquals("YOUR_MOBCLIX_APP_ID", PromoWrapper.getInstance().currentConfig.optString("mobclixID"));
		assertNull(offerWall());

		launch(true, Advertising.Network.ADMOB, "key");
		assertTrue(AppHost.idleUntil(() -> offerWall() != null && offerWall().isShowing()));
		// The test treats the second child of the wall's content as its close button and expects a
		// click on it to dismiss the popup.
		ViewGroup wall = (ViewGroup) offerWall().getContentView();
		((Button) wall.getChildAt(1)).performClick();
		assertFalse(offerWall().isShowing());
	}

	@Test
	public void theFirstInstallIsRecordedOnTheFirstLaunchOnly() {
		// The file and key names must match the ones the wrapper writes. A fresh test environment
		// has no flag, so the first check reads the default false.
		SharedPreferences preferences = application.getSharedPreferences("GarritixWrapperPref", 0);
		assertFalse(preferences.getBoolean("GarritixWrapperPref_ApplicationFirstInstall", false));

		launch(false, Advertising.Network.ADMOB, "key");
		assertTrue(preferences.getBoolean("GarritixWrapperPref_ApplicationFirstInstall", false));
		// The second launch keeps the preferences, so the install event stays at 1 while the
		// launch event reaches 2.
		launch(false, Advertising.Network.ADMOB, "key");

		assertEquals(1, logged(":FirstInstall"));
		assertEquals(2, logged(":ApplicationLaunch"));
	}

	@Test
	public void theAdBarShowsABannerWithAKeyHidesItWithoutAndStaysEmptyWithNoNetwork() {
		// With a network and a key, the bar's first child is a BPAdView, visible and holding one
		// banner view.
		LinearLayout bar = (LinearLayout) launch(false, Advertising.Network.ADMOB, "key")
				.findViewById(R.id.main_ll_adview);
		BPAdView banner = (BPAdView) bar.getChildAt(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, banner.getChildCount());

		// An empty key keeps the ad view in the bar but sets it to GONE; with Network.NONE nothing
		// is added.
		bar = (LinearLayout) launch(false, Advertising.Network.ADMOB, "").findViewById(R.id.main_ll_adview);
		assertEquals(View.GONE, bar.getChildAt(0).getVisibility());

		bar = (LinearLayout) launch(false, Advertising.Network.NONE, null).findViewById(R.id.main_ll_adview);
		assertEquals(0, bar.getChildCount());
	}

	@Test
	public void aServedPromotionConfigReplacesTheDefaults() throws Exception {
		// The server holds a fixed port, so it is stopped in finally; otherwise later tests could
		// not bind that port.
		StubWeb web = new StubWeb();
		try {
			// getCurrentConfigBool reads "1" as true and "0" as false. The wall is therefore
			// requested although launch turns the app's wall off.
			web.serve("/promoconfig.json", "{\"showOfferWall\": 1, \"UseLocalShouldShow\": 0, \"mobclixID\": \"served\"}".getBytes());
			launch(false, Advertising.Network.ADMOB, "key");

			assertEquals("served", PromoWrapper.getInstance().currentConfig.optString("mobclixID"));
			// The served JSON replaces the config as a whole: keys it lacks, such as the analytics
			// id, are missing instead of falling back to their defaults.
			assertFalse(PromoWrapper.getInstance().currentConfig.has("flurryAnalyticID_Android"));
			// the served config decides about the offer wall, not the app's
			assertTrue(AppHost.idleUntil(() -> offerWall() != null && offerWall().isShowing()));
		} finally {
			web.stop();
		}
	}
}
