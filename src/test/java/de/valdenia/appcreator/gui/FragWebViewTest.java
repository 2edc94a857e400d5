/*
 * Robolectric tests for ActMain's web pages, opened with AppHost.showPage at pager positions 1 and
 * 2. They check four things. Back goes back inside the WebView history first and only then changes
 * the pager page. The WebViewClient hands mailto, ext and browser links to other activities, and
 * it starts the YouTube player for a matching resource load. Offline HTML archives are unpacked
 * under the external files folder and loaded as file URLs, once only, even when their ZIP has no
 * folder entries.
 */
package de.valdenia.appcreator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.valdenia.appcreator.AppHost;
import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FragWebViewTest {

	private static WebView showPage(ActMain main, int position) {
		// Finds the WebView inside the view AppHost returns for the given pager position; the cast
		// fails if that page holds no WebView.
		return (WebView) AppHost.showPage(main, position).findViewById(R.id.webview_webview);
	}

	@Test
	public void aWebPageLoadsItsUrlAndBackGoesBackInIt() {
		ActMain main = AppHost.startMain();
		WebView webView = showPage(main, 1);
		assertEquals("http://localhost:8765/page.html", shadowOf(webView).getLastLoadedUrl());
		// the web engine's history of the user's visits
		shadowOf(webView).pushEntryToHistory("http://localhost:8765/page.html");
		webView.loadUrl("http://localhost:8765/other.html");
		shadowOf(webView).pushEntryToHistory("http://localhost:8765/other.html");
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);

		AppHost.pressBack(main);
		// The first back press is expected to call goBack once and to leave the pager on item 1.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals("http://localhost:8765/page.html", webView.getOriginalUrl());
		assertEquals(1, pager.getCurrentItem());

		AppHost.pressBack(main);
		// With one history entry left, back does not call goBack again (the count stays 1) and the
		// pager ends on item 0.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void mailExtAndBrowserLinksLeaveTheApp() {
		ActMain main = AppHost.startMain();
		WebView webView = showPage(main, 1);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Returning true means the WebView does not load the link itself. A mailto link opens a
		// chooser that wraps ACTION_SEND, with the address in EXTRA_EMAIL.
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(client.shouldOverrideUrlLoading(webView, "ext://example.com/a"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/a"), browser.getData());
		assertTrue(client.shouldOverrideUrlLoading(webView, "browser://example.com/b"));
		assertEquals(Uri.parse("http://example.com/b"), shadowOf(main).getNextStartedActivity().getData());

		// other links stay in the page
		assertFalse(client.shouldOverrideUrlLoading(webView, "http://example.com/c"));
		// A null next activity shows that the plain http link started nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// A resource load whose URL carries docid=abcdefghijk is expected to start
		// ActPlayerYoutube with abcdefghijk as the "vid" extra.
		client.onLoadResource(webView, "http://s.youtube.com/s?docid=abcdefghijk&ns=yt");
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(ActPlayerYoutube.class.getName(), player.getComponent().getClassName());
		assertEquals("abcdefghijk", player.getStringExtra("vid"));
	}

	@Test
	public void offlineHtmlIsUnpackedOnceAndLoadedFromFile() throws Exception {
		ActMain main = AppHost.startMain();
		WebView webView = showPage(main, 2);
		File index = new File(main.getExternalFilesDir(null), "contents/OfflineHTML/site/index.html");
		assertEquals("file://" + index.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(index.toPath())).contains("Offline page"));
		// Overwriting index.html marks the file. A second unpack would replace this text with the
		// archive's content.
		try (FileWriter writer = new FileWriter(index)) {
			writer.write("<p>kept</p>");
		}

		// reloading the page does not unpack it again
		webView.loadUrl("about:blank");
		// Showing page 2 again after about:blank forces the page to load again.
		showPage(main, 2);

		assertEquals("file://" + index.getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
		// The marked text survives and the same file URL is loaded, so the second load did not
		// unpack the archive again.
		assertEquals("<p>kept</p>", new String(Files.readAllBytes(index.toPath())));
	}

	@Test
	public void anOfflineZipWithoutFolderEntriesIsUnpackedWhole() throws Exception {
		ActMain main = AppHost.startMain();
		File folder = new File(main.getExternalFilesDir(null), "contents/OfflineHTML");
		// The archive is written straight into the OfflineHTML folder. It holds only file entries
		// and no "css/" folder entry, so unpacking it must create the css folder itself.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "nodirs.zip")))) {
			zip.putNextEntry(new ZipEntry("css/style.css"));
			zip.write("p {}".getBytes());
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<p>Offline</p>".getBytes());
		}
		Content content = new Content();
		content.type = Content.Type.OFFLINEHTML;
		// The expected target folder is the archive name without ".zip", here nodirs.
		content.url = "nodirs.zip";
		WebViewHtml webView = (WebViewHtml) showPage(main, 2);
		webView.loadContent(content);

		assertEquals("file://" + new File(folder, "nodirs/index.html").getAbsolutePath(), shadowOf(webView).getLastLoadedUrl());
		assertTrue(new File(folder, "nodirs/css/style.css").isFile());
	}
}
