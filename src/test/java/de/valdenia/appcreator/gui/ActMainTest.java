/*
 * Tests ActMain's tabs and pager, the header, the back key and its teardown. Each test starts from
 * the configuration that AppHost unpacks from the app's bundled config. That config has six
 * contents in a fixed order (feed, website, offline page, videos, audio, PDF), so the tab
 * positions used below rely on it. FragTabs.tabItems is static, and each test reads it after
 * building its own ActMain.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;
import de.valdenia.appcreator.StubWeb;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Content;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {

	/**
	 * Each tab has a marker view. Only the selected tab's marker is VISIBLE, and the others must
	 * be INVISIBLE, not GONE.
	 */
	private static void assertSelectedTab(int selected) {
		for (int i = 0; i < FragTabs.tabItems.size(); i++) {
			View marker = FragTabs.tabItems.get(i).getLayout().findViewById(R.id.tabitem_vi_selected);
			assertEquals("tab " + i, i == selected ? View.VISIBLE : View.INVISIBLE, marker.getVisibility());
		}
	}

	@Test
	public void tappingATabShowsItsPageAndPagingMarksItsTab() {
		ActMain main = AppHost.startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, FragTabs.tabItems.size());
		assertSelectedTab(0);

		// A tap on a tab moves the pager; setCurrentItem below checks the opposite direction,
		// where paging marks the tab.
		FragTabs.tabItems.get(2).getLayout().performClick();
		assertEquals(2, pager.getCurrentItem());
		assertSelectedTab(2);

		pager.setCurrentItem(4);
		assertSelectedTab(4);
	}

	@Test
	public void tappingTheCurrentWebTabReloadsItsPage() {
		ActMain main = AppHost.startMain();
		WebView webView = (WebView) AppHost.showPage(main, 1).findViewById(R.id.webview_webview);
		// The web tab's first load is the URL from its content.
		assertEquals("http://localhost:8765/page.html", shadowOf(webView).getLastLoadedUrl());
		// the user follows a link
		webView.loadUrl("http://localhost:8765/other.html");

		// Tapping the tab that is already current loads the configured URL again, dropping the
		// page the user moved to.
		FragTabs.tabItems.get(1).getLayout().performClick();

		assertEquals("http://localhost:8765/page.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aFullscreenHtmlPageHidesTheHeader() {
		Intent intent = AppHost.startApp();
		// The change is made after startApp has loaded the configuration and before ActMain is
		// built, so ActMain sees tab 2 as a fullscreen HTML content.
		new ConfigurationUtility(RuntimeEnvironment.getApplication()).getConfiguration().getContents()
				.get(2).type = Content.Type.FULLSCREENHTML;
		ActMain main = Robolectric.buildActivity(ActMain.class, intent).setup().get();
		View header = main.findViewById(R.id.main_iv_header);
		assertEquals(View.VISIBLE, header.getVisibility());

		FragTabs.tabItems.get(2).getLayout().performClick();
		// The header is hidden only while the fullscreen tab is current; switching away shows it
		// again.
		assertEquals(View.GONE, header.getVisibility());

		FragTabs.tabItems.get(0).getLayout().performClick();
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	@Test
	public void backClosesTheDrawerThenShowsTheFirstPageThenAsksToQuit() throws Exception {
		// The stub server supplies the feed, so the list fills with three items.
		StubWeb web = new StubWeb();
		try {
			ActMain main = AppHost.startMain();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
			final ListView list = (ListView) main.findViewById(R.id.rss_listview);
			final SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.rss_slidingDrawer);
			assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3));
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertTrue(AppHost.idleUntil(drawer::isOpened));

			// The first back press only closes the drawer and asks nothing.
			AppHost.pressBack(main);
			assertTrue(AppHost.idleUntil(() -> !drawer.isOpened()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			pager.setCurrentItem(3);
			// On any page other than the first, back returns to page 0 and does not ask to quit.
			AppHost.pressBack(main);
			assertEquals(0, pager.getCurrentItem());
			assertNull(ShadowAlertDialog.getLatestAlertDialog());

			AppHost.pressBack(main);
			AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
			// On the first page, back shows DialogQuit, and the activity finishes only after the
			// positive button.
			assertTrue(quit instanceof DialogQuit && quit.isShowing());
			assertFalse(main.isFinishing());
			quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppHost.idleUntil(main::isFinishing));
		} finally {
			web.stop();
		}
	}

	@Test
	public void leavingWhileTheFeedAndVideoListLoadEndsTheirLoadsQuietly() {
		Intent intent = AppHost.startApp();
		List<Runnable> loads = new ArrayList<>();
		// AsyncTask jobs are collected here instead of run, so the loads started by the video page
		// and the feed run only after the activity has been destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class, intent).setup();
		AppHost.showPage(controller.get(), 3);
		controller.pause().stop().destroy();

		for (Runnable load : loads) {
			load.run();
		}
		// Idling delivers the loads' results on the main looper. The test passes if that delivery,
		// with its activity gone, only shows the error toast and does not throw.
		shadowOf(Looper.getMainLooper()).idle();
		// nothing serves the feed
		assertEquals("Error reading feed", ShadowToast.getTextOfLatestToast());
	}
}
