/*
 * Tests FragMedia on the bundled audio and PDF pages, at tab positions 4 and 5. The tests check
 * the row texts, the Intent each tap sends, and ActPlayerMedia's error dialog. They also check the
 * toast when no app can view a PDF.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FragMediaTest {

	/**
	 * Each bundled media content has one file, so one row means the list has been laid out.
	 */
	private static ListView showList(ActMain main, int position) {
		final ListView list = (ListView) AppHost.showPage(main, position).findViewById(R.id.media_listview);
		assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 1));
		return list;
	}

	@Test
	public void tappingASoundPlaysItsFileInActPlayerMedia() {
		ActMain main = AppHost.startMain();
		ListView list = showList(main, 4);
		// The row texts are the file's title and description attributes.
		assertEquals("Sample sound", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_title)).getText());
		assertEquals("A short tone", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_description)).getText());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActPlayerMedia.class.getName(), intent.getComponent().getClassName());
		File sound = new File(main.getExternalFilesDir(null), "contents/Audio/sound.wav");
		assertTrue(sound.isFile());
		// The URI is the file path that FragMedia builds from the external files folder, the Audio
		// folder and the file name.
		assertEquals(Uri.fromFile(sound), intent.getData());

		ActPlayerMedia player = Robolectric.buildActivity(ActPlayerMedia.class, intent).setup().get();
		VideoView videoView = (VideoView) player.findViewById(R.id.stream_player_videoview);
		// The player passes the Intent's URI unchanged to its VideoView.
		assertEquals(intent.getData().toString(), shadowOf(videoView).getVideoURIString());

		// when playback fails the player says so, and OK closes it
		shadowOf(videoView).getOnErrorListener().onError(null, 1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error while playing the video", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.idleUntil(player::isFinishing));
	}

	@Test
	public void aPdfGoesToAViewerOrToastsWithoutOne() {
		ActMain main = AppHost.startMain();
		ListView list = showList(main, 5);

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(new File(main.getExternalFilesDir(null), "contents/PDF/document.pdf")),
				intent.getData());

		// With this setting, Robolectric throws ActivityNotFoundException for an Intent no
		// activity resolves. The second tap therefore reaches FragMedia's catch.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("No app found to show PDF files", ShadowToast.getTextOfLatestToast());
	}
}
