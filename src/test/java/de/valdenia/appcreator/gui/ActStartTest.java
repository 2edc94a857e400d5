/*
 * Tests what ActStart does on launch: it unpacks the bundled config into config.ser, graphics and
 * content files, loads six contents in a fixed order, sets the colors of scheme BLUE, and starts
 * ActMain. A second test saves a configuration whose revision differs from the bundled one. It
 * checks that loading then deletes every stored file, unpacks everything again and saves the
 * result.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.config.Advertising;
import de.valdenia.appcreator.config.Configuration;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.config.General;
import de.valdenia.appcreator.style.StyleUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActStartTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startUnpacksTheConfigAndStartsActMain() {
		Intent intent = AppHost.startApp();

		assertEquals(ActMain.class.getName(), intent.getComponent().getClassName());
		// Configuration and graphics go to the internal files folder, while content files go under
		// contents/ in the external files folder.
		assertTrue(new File(context.getFilesDir(), "config.ser").exists());
		assertTrue(new File(context.getFilesDir(), "graphics/header.png").exists());
		assertTrue(new File(context.getExternalFilesDir(null), "contents/PDF/document.pdf").exists());

		Configuration configuration = new ConfigurationUtility(context).getConfiguration();
		List<String> contents = new ArrayList<String>();
		for (Content content : configuration.getContents()) {
			contents.add(content.type + " " + content.title);
		}
		// Other tests address tabs by position, so they depend on this order.
		assertEquals("[RSS News, ONLINEWEBSITE Website, OFFLINEHTML Offline, YOUTUBECHANNEL Videos, "
				+ "AUDIO Audio, PDF PDF]", contents.toString());
		// The URL is stored as written in the config, with the feed scheme intact.
		assertEquals("feed://localhost:8765/feed.xml", configuration.getContents().get(0).url);
		// ColorScheme 3 is BLUE
		assertEquals(0xff0099cc, StyleUtility.tabHostBackgroundColor);
		assertEquals(0xff33b5e5, StyleUtility.listItemBackgroundColor);
		assertEquals(0xffffffff, StyleUtility.listItemTitleTextColor);
	}

	@Test
	public void aRevisionOtherThanTheVersionCodeRebuildsAllData() throws Exception {
		AppHost.startApp();
		// The stray files are in both roots, and the rebuild must remove them from each.
		File stray = new File(context.getFilesDir(), "stray");
		File strayContent = new File(context.getExternalFilesDir(null), "contents/stray");
		assertTrue(stray.createNewFile() && strayContent.createNewFile());
		// what an older version of the app left behind
		General general = new General();
		general.revision = 7;
		// The saved config has revision 7, no style and no contents. Clearing the static field
		// afterwards makes the next getConfiguration read that file from disk.
		ReflectionHelpers.setStaticField(ConfigurationUtility.class, "configuration",
				new Configuration(general, null, new Advertising(), new ArrayList<Content>()));
		new ConfigurationUtility(context).saveConfiguration();
		ReflectionHelpers.setStaticField(ConfigurationUtility.class, "configuration", null);

		// The saved revision 7 differs from the bundled version code 1, so loading wipes all data
		// and unpacks again.
		Configuration configuration = new ConfigurationUtility(context).getConfiguration();

		assertFalse(stray.exists());
		assertFalse(strayContent.exists());
		assertEquals(1, configuration.getVersionsCode());
		assertEquals(6, configuration.getContents().size());
		assertTrue(new File(context.getExternalFilesDir(null), "contents/Audio/sound.wav").exists());
		// the rebuilt configuration is the one saved
		ReflectionHelpers.setStaticField(ConfigurationUtility.class, "configuration", null);
		assertEquals(6, new ConfigurationUtility(context).getConfiguration().getContents().size());
	}
}
