/*
 * Robolectric tests for the RSS page of ActMain. Each test starts the app through AppHost and then
 * polls with AppHost.idleUntil until the list, the drawer or a toast reaches the expected state.
 * The first test checks the rows, the HTML shown in the sliding drawer's WebView, and the Next,
 * Previous and Back buttons. The second checks that a feed in ISO-8859-1 bytes is read again as
 * Latin-1, and the third covers the error toasts. The last test calls ListAdapterRss directly with
 * a message that has no picture URL, without starting any activity.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;
import de.valdenia.appcreator.StubWeb;
import de.valdenia.appcreator.rss.ListAdapterRss;
import de.valdenia.appcreator.rss.Message;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FragRssTest {

	/**
	 * Returns the text of a child of the row; the cast throws ClassCastException if the id belongs
	 * to a view that is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theFeedListsAndATapOpensItsMessageInTheDrawer() throws Exception {
		StubWeb web = new StubWeb();
		// StubWeb is stopped in the finally block, so a failing assertion still stops it before
		// the next test starts.
		try {
			ActMain main = AppHost.startMain();
			final ListView list = (ListView) main.findViewById(R.id.rss_listview);
			// The condition also waits for the first row's picture to become visible, so the
			// assertions below never run against a row that shows text but no picture yet.
			assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 3
					&& list.getChildAt(0).findViewById(R.id.list_item_picture).getVisibility() == View.VISIBLE));
			assertEquals("Welcome", text(list.getChildAt(0), R.id.list_item_title));
			assertEquals("The first item carries its full text and a picture.",
					text(list.getChildAt(0), R.id.list_item_description));
			assertEquals("Third item", text(list.getChildAt(2), R.id.list_item_title));
			// The third item has no picture, so its picture view is expected to be GONE, taking no
			// space, rather than INVISIBLE.
			assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.list_item_picture).getVisibility());

			final SlidingDrawer drawer = (SlidingDrawer) main.findViewById(R.id.rss_slidingDrawer);
			ShadowWebView webView = shadowOf((WebView) main.findViewById(R.id.rss_webview));
			// Position 0 and id 0 act as a tap on the first row, which should open the drawer.
			list.performItemClick(list.getChildAt(0), 0, 0);
			assertTrue(AppHost.idleUntil(drawer::isOpened));
			// The first message is loaded as HTML with loadDataWithBaseURL. The checks expect the
			// bold title, the date, an img tag for the picture, an anchor for the link and the
			// colour style, and no "##" left in the page.
			ShadowWebView.LoadDataWithBaseURL first = webView.getLastLoadDataWithBaseURL();
			assertTrue(first.data.contains("<b>Welcome</b>"));
			assertTrue(first.data.contains("Sat, 12 Dec 2026 10:00:00 GMT"));
			assertTrue(first.data.contains("<img src=\"http://localhost:8765/thumb.png\"/>"));
			assertTrue(first.data.contains("<a href=\"http://localhost:8765/page.html\">"));
			assertTrue(first.data.contains("background:#33b5e5;color:#ffffff"));
			assertFalse(first.data.contains("##"));

			main.findViewById(R.id.rss_btn_next).performClick();
			// Next from the first message expects the second item's link to be loaded as a URL,
			// not as HTML data.
			assertEquals("http://localhost:8765/page.html?item=2", webView.getLastLoadedUrl());
			main.findViewById(R.id.rss_btn_prev).performClick();
			ShadowWebView.LoadDataWithBaseURL again = webView.getLastLoadDataWithBaseURL();
			// assertNotSame compares identity, so Previous must make a new loadDataWithBaseURL
			// call rather than leave the old record as the latest one.
			assertNotSame(first, again);
			// previous from the first message wraps to the last, next from the last to the first
			main.findViewById(R.id.rss_btn_prev).performClick();
			// Previous from the first message goes to the third and last item, so the loaded URL
			// ends in item=3.
			assertEquals("http://localhost:8765/page.html?item=3", webView.getLastLoadedUrl());
			main.findViewById(R.id.rss_btn_next).performClick();
			assertNotSame(again, webView.getLastLoadDataWithBaseURL());

			main.findViewById(R.id.rss_btn_back).performClick();
			// Closing the drawer is awaited rather than asserted at once.
			assertTrue(AppHost.idleUntil(() -> !drawer.isOpened()));
		} finally {
			web.stop();
		}
	}

	@Test
	public void aFeedThatIsNotUtf8IsReadAgainAsLatin1() throws Exception {
		StubWeb web = new StubWeb();
		try {
			// In ISO-8859-1 the letters ü, ö and ß are single bytes that do not form valid UTF-8.
			// The list can only show "Schöne Grüße" if the page reads the bytes again as Latin-1.
			web.serve("/feed.xml", "<rss><channel><item><title>Grüße</title><description>Schöne Grüße</description>"
					.concat("</item></channel></rss>").getBytes(StandardCharsets.ISO_8859_1));
			ActMain main = AppHost.startMain();
			final ListView list = (ListView) main.findViewById(R.id.rss_listview);
			assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 1
					&& text(list.getChildAt(0), R.id.list_item_description).equals("Schöne Grüße")));
			assertEquals("Grüße", text(list.getChildAt(0), R.id.list_item_title));
		} finally {
			web.stop();
		}
	}

	@Test
	public void anUnreachableFeedOrNoNetworkShowsAToast() {
		// nothing serves the feed
		AppHost.startMain();
		// Nothing is served at this point. The test first waits for any toast, so the text
		// comparison below never runs against null.
		assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("Error reading feed", ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is set before the second start. The wait compares the text
		// itself, so the earlier "Error reading feed" toast, still the latest one, cannot end the
		// wait early.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AppHost.startMain();
		assertTrue(AppHost.idleUntil(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void aMessageWithoutPictureUrlListsWithoutPicture() {
		Message message = new Message();
		message.setPictureUrl(null);
		// Running AsyncTasks inline lets any task that getView starts finish during the call.
		// Idling the main looper afterwards runs anything those tasks posted before the visibility
		// is checked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		View row = new ListAdapterRss(RuntimeEnvironment.getApplication(), Collections.singletonList(message))
				.getView(0, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, row.findViewById(R.id.list_item_picture).getVisibility());
	}
}
