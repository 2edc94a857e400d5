/*
 * Robolectric tests for the YouTube page at pager position 3 and for ActPlayerYoutube. entry()
 * parses a fixed Atom entry with YoutubeHandler into a YoutubeInformation. The tests copy it into
 * configured videos with addInfos before the page is shown. The page's own request to YouTube
 * fails here, so the list shows what the configuration holds. A tapped row opens
 * DialogYoutubeInfo, whose positive button starts the player with the video id. Run alone, the
 * player shows a communications error and finishes once its OK button is pressed.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.youtube.YoutubeHandler;
import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

// Native graphics, as on a device: a missing thumbnail decodes to no picture
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragYoutubeTest {

	/**
	 * Application context, used to create each ConfigurationUtility in these tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** YouTube's entry document for a video, read as FragYoutube reads it. */
	private static YoutubeInformation entry() throws Exception {
		// The entry's plain title says "ignored". The expected results take the title from
		// media:title, and the duration, rating and view count from the yt:duration, gd:rating and
		// yt:statistics attributes.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		YoutubeHandler handler = new YoutubeHandler();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader("<entry xmlns=\"http://www.w3.org/2005/Atom\""
				+ " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:yt=\"http://gdata.youtube.com/schemas/2007\""
				+ " xmlns:gd=\"http://schemas.google.com/g/2005\"><title>ignored</title><media:group>"
				+ "<media:title>Big Buck Bunny (2008)</media:title><media:description>A giant rabbit</media:description>"
				+ "<yt:duration seconds=\"125\"/></media:group><gd:rating average=\"4.5678\" max=\"5\"/>"
				+ "<yt:statistics viewCount=\"1234\"/></entry>")));
		return handler.getInformation();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theVideosListWithTheirDetailsAndPlayStartsThePlayer() throws Exception {
		ActMain main = AppHost.startMain();
		// Copies the parsed details into the first video of content 3 before its page is shown, so
		// the list can show them without any network.
		new ConfigurationUtility(context).getConfiguration().getContents().get(3).youtubeInfos.get(0)
				.addInfos(entry(), main);

		final ListView list = (ListView) AppHost.showPage(main, 3).findViewById(R.id.media_listview);
		final Adapter first = list.getAdapter();
		// the page asks YouTube again, which is out of reach, and lists what it has
		assertTrue(AppHost.idleUntil(() -> list.getAdapter() != first && list.getChildCount() == 2));
		View row = list.getChildAt(0);
		assertEquals("Big Buck Bunny (2008)", text(row, R.id.list_item_title));
		assertEquals("A giant rabbit", text(row, R.id.list_item_description));
		// 125 seconds show as 2:05. The average 4.5678 is cut to one decimal, giving 4.5 rather
		// than a rounded 4.6, and is shown over a maximum of 5.
		assertEquals("2:05 Min \t4.5/5 Stars \t 1234 Views", text(row, R.id.list_item_rating_and_viewcount));
		assertEquals("Sintel", text(list.getChildAt(1), R.id.list_item_title));
		assertEquals("Loading…", text(list.getChildAt(1), R.id.list_item_rating_and_viewcount));
		// the details are saved with the configuration
		ReflectionHelpers.setStaticField(ConfigurationUtility.class, "configuration", null);
		assertEquals("Big Buck Bunny (2008)", new ConfigurationUtility(context).getConfiguration()
				.getContents().get(3).youtubeInfos.get(0).ytTitle);

		list.performItemClick(row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof DialogYoutubeInfo && dialog.isShowing());
		assertEquals("Big Buck Bunny (2008)", shadowOf(dialog).getTitle());
		// The dialog repeats the duration, rating and views on separate lines and then adds the
		// description under its own heading.
		assertEquals("Duration: \t2:05 Min \nRating: \t\t4.5/5 Stars \n1234 Views\n\nDescription:\nA giant rabbit",
				text(shadowOf(dialog).getView(), R.id.dialog_youtube_tv_more));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent play = AppHost.nextStartedActivity(main);
		assertEquals(ActPlayerYoutube.class.getName(), play.getComponent().getClassName());
		assertEquals("aqz-KE-bpKQ", play.getStringExtra("vid"));
	}

	@Test
	public void thePlayerShowsItsErrorWithYoutubeOutOfReachAndOkClosesIt() {
		AppHost.startApp();
		Intent intent = new Intent(context, ActPlayerYoutube.class).putExtra("vid", "aqz-KE-bpKQ");
		// setup() takes the activity through create, start and resume, so the player begins its
		// retrieval at once.
		final ActPlayerYoutube player = Robolectric.buildActivity(ActPlayerYoutube.class, intent).setup().get();

		// The error dialog only appears once retrieval has failed, so the test polls for it.
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Communications Error", shadowOf(dialog).getTitle());
		assertEquals("An error occurred during the retrieval of the video.", shadowOf(dialog).getMessage());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK is expected to finish the player activity; this is awaited rather than
		// checked at once.
		assertTrue(AppHost.idleUntil(player::isFinishing));
	}

	@Test
	public void aRatingShorterThanOneDecimalIsShownWhole() throws Exception {
		ActMain main = AppHost.startMain();
		YoutubeInformation details = entry();
		// "4." has no digit after the point, so it is shown as it stands rather than cut to one
		// decimal.
		details.ytAvgRating = "4.";
		for (YoutubeInformation video : new ConfigurationUtility(context).getConfiguration().getContents().get(3).youtubeInfos) {
			// Both configured videos get the same details, so neither row waits on the network.
			video.addInfos(details, main);
		}

		final ListView list = (ListView) AppHost.showPage(main, 3).findViewById(R.id.media_listview);
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));
		assertEquals("2:05 Min \t4./5 Stars \t 1234 Views", text(list.getChildAt(0), R.id.list_item_rating_and_viewcount));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(text(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), R.id.dialog_youtube_tv_more)
				.contains("Rating: \t\t4./5 Stars"));
	}
}
