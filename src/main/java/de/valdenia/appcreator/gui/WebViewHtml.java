package de.valdenia.appcreator.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * this class provides a web view which displays html code and is capable of handling YouTube videos
 * 
 * 
 */
public class WebViewHtml extends WebView {
	private static final String TAG = "WebViewHtml";

	private ProgressBar progressBar;

	private final Context context;

	/**
	 * set progressbar
	 * 
	 * @param progressBar
	 */
	public void setProgressbar(ProgressBar progressBar) {
		// Must be called before any page loads; the progress and page callbacks dereference
		// progressBar without a null check.
		this.progressBar = progressBar;
		this.progressBar.setProgressDrawable(StyleUtility.getProgressBarDrawable());
		this.progressBar.setBackgroundDrawable(StyleUtility.getProgressBarBackground());

	}

	/**
	 * this sets all default settings
	 * 
	 */
	private void setup() {
		// enable java scripting
		this.getSettings().setJavaScriptEnabled(true);
		// PluginState.ON lets embedded plugin content such as video players run inside pages.
		this.getSettings().setPluginState(WebSettings.PluginState.ON);

		// disallow new windows
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		// With multiple windows off, links that ask for a new window load in this same view.
		this.getSettings().setSupportMultipleWindows(false);

		// enable dom storage
		this.getSettings().setDomStorageEnabled(true);

		// allow file access
		this.getSettings().setAllowFileAccess(true);
		this.setVerticalScrollBarEnabled(true);
		this.setHorizontalScrollBarEnabled(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setSupportZoom(true);

		// set web chrome client
		this.setWebChromeClient(new WebChromeClient() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView, int)
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, which matches the default maximum of the
				// ProgressBar.
				progressBar.setProgress(newProgress);
			}
		});

		// set webview client
		this.setWebViewClient(new WebViewClient() {

			/**
			 * this is called if an error occurs
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only the description is shown; the error code and failing URL are ignored.
				Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			/**
			 * special handling for youtube plugin
			 */
			@Override
			public void onLoadResource(WebView view, String url) {
				// Requests to this YouTube stats host are handed to ActPlayerYoutube, using the
				// docid query parameter as the video id; vid is null when the parameter is absent.
				// The page still goes on loading.
				if (url.startsWith("http://s.youtube.com/")) {
					Uri uri = Uri.parse(url);
					String vid = uri.getQueryParameter("docid");
					Intent intentMain = new Intent(context, ActPlayerYoutube.class);
					intentMain.putExtra("vid", vid);
					context.startActivity(intentMain);
				} else {
					super.onLoadResource(view, url);
				}
			}

			/**
			 * this catches all mail and intent requests
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("WebView", "shouldOverrideUrlLoading " + url);
				boolean result = false;
				// handle mail
				if (url.startsWith("mailto:")) {
					result = true;
					url = url.replace("mailto:", "");
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { url });
					context.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				} else

				if (url.startsWith("ext://") || url.startsWith("browser://")) {
					result = true;
					url = url.replace("ext://", "http://").replace("browser://", "http://");
					Intent externalBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(externalBrowserIntent);
				}
				// false lets the WebView itself load every other URL.
				return result;
			}
		});
	}

	/**
	 * constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public WebViewHtml(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// call setup
		setup();
	}

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public WebViewHtml(Context context) {
		super(context);
		this.context = context;

		// call setup
		setup();
	}

	/**
	 * this goes back
	 * 
	 * @return
	 */
	public boolean goBackIfPossible() {
		// can go back
		if (this.canGoBack()) {
			// go back
			this.goBack();
			return true;
		}
		return false;
	}

	/**
	 * load the content
	 * 
	 * @param content
	 */
	public void loadContent(Content content) {
		switch (content.type) {
		// Youtube channel
			case YOUTUBE:
				loadUrl(content.url);
				break;
			// Twitter search
			case TWITTER:
				// Replaces the user agent for all later loads in this view, not just the Twitter
				// page.
				this.getSettings().setUserAgentString("silly_that_i_have_to_do_this");

				// load url
				loadUrl(content.url);
				break;

			// online website
			case ONLINEWEBSITE:
				// load url
				loadUrl(content.url);
				break;

			// fullscreen html and offline html
			case OFFLINEHTML:
			case FULLSCREENHTML:

				// get local name
				String urlIntern = content.url;
				// Throws StringIndexOutOfBoundsException when the url has no ".zip"; "site.zip"
				// becomes the folder name "site".
				urlIntern = urlIntern.substring(0, urlIntern.indexOf(".zip"));

				// initialize path bases
				String pathBase = context.getExternalFilesDir(null) + "/contents/OfflineHTML/" + urlIntern;

				// try to find index.html
				File fileIndex = getOfflineHtmlIndexFile(pathBase);

				// if indexhtml can not be found
				if (fileIndex == null || !fileIndex.exists()) {

					// unzip package and try to find index.html
					unzip(urlIntern, pathBase + "/");
					fileIndex = getOfflineHtmlIndexFile(pathBase);
				}

				// If nothing is found even after unzipping, nothing is loaded and the previous
				// page stays on screen.
				if (fileIndex != null) {
					// set default url for offline html
					String urlIndex = "file://" + fileIndex.getAbsolutePath();

					// load html
					loadUrl(urlIndex);
				}
				break;

			default:
				loadUrl(content.url);
				break;
		}
	}

	/**
	 * this tries to find the index html file
	 * 
	 * 
	 * @param url
	 * @return
	 */
	private File getOfflineHtmlIndexFile(String url) {
		File mainFolder = new File(url);

		File fileIndex = null;
		String nameIndex = "index.html";
		// A missing folder or a non-directory gives null from listFiles, so the method returns
		// null.
		if (mainFolder.listFiles() != null) {
			ArrayList<File> possibleFiles = new ArrayList<File>();
			Stack<File> dirs = new Stack<File>();

			// look for files in the main folder
			for (File file : mainFolder.listFiles()) {
				if (file.isDirectory()) {
					dirs.push(file);
				} else {
					// The top level accepts .html and .htm files, but the subfolder search below
					// accepts only .html.
					if (file.getName().endsWith(".html") || file.getName().endsWith(".htm")) {
						possibleFiles.add(file);
					}
				}
			}

			// look for specific filename
			for (File file : possibleFiles) {
				if (file.getName().equalsIgnoreCase(nameIndex)) {
					return file;
				}
			}

			// just one files? => take this
			if (possibleFiles.size() == 1) {
				// A single top-level page is taken whatever its name; with several and no
				// index.html, subfolders are searched as well.
				return possibleFiles.get(0);
			} else {
				// otherwise => look in the sub directories
				while (dirs.size() > 0) {
					File currentDir = dirs.pop();
					File[] files = currentDir.listFiles();
					// listFiles can return null for an unreadable folder, and this loop would then
					// throw.
					for (File f : files) {
						if (f.isDirectory()) {
							dirs.push(f);
						} else if (f.getName().endsWith(".html")) {
							possibleFiles.add(f);
						}
					}
				}

				// look for specific filename
				for (File file : possibleFiles) {
					if (file.getName().equalsIgnoreCase(nameIndex)) {
						return file;
					}
				}

				// none found > take the first one
				if (possibleFiles.size() >= 1) {
					// The fallback is the first top-level page if there is one; otherwise the
					// first page found in the depth-first walk, in stack order.
					fileIndex = possibleFiles.get(0);
				}
			}
		}

		return fileIndex;
	}

	/**
	 * this unzips an archive into a specific folder
	 * 
	 * @param nameZipFile
	 * @param targetFolder
	 */
	private void unzip(String nameZipFile, String targetFolder) {
		try {
			File fileZip = new File(context.getExternalFilesDir(null) + "/contents/OfflineHTML/" + nameZipFile + ".zip");
			File fileFolder = new File(context.getExternalFilesDir(null) + "/contents/OfflineHTML/" + nameZipFile + "/");

			fileFolder.mkdirs();

			String targetPath = new File(targetFolder).getCanonicalPath();

			BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(fileZip));
			ZipInputStream zis = new ZipInputStream(buffer);

			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				String zipName = entry.getName();
				File file = new File(targetFolder + zipName);
				String filePath = file.getCanonicalPath();
				// Entries whose canonical path falls outside the target folder, such as names with
				// "../", are skipped, so nothing is written outside it.
				if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
					Log.w(TAG, "unzip: skipping entry outside target folder " + zipName);
					continue;
				}
				// A file entry's folders are made first, as archives need not list folders
				// before their files.
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					file.getParentFile().mkdirs();

					int bufferSize = 4096;
					byte data[] = new byte[bufferSize];

					// write the file to the disk
					FileOutputStream streamOutputFile = new FileOutputStream(file);
					BufferedOutputStream buffered = new BufferedOutputStream(streamOutputFile, bufferSize);

					// write files
					int size = 0;
					// read returns -1 at the end of the current entry, not the end of the archive,
					// so each file gets only its own bytes.
					while ((size = zis.read(data, 0, bufferSize)) != -1) {

						buffered.write(data, 0, size);
					}

					// flush and close the buffered stream
					buffered.flush();
					buffered.close();
				}
			}
			zis.close();

			// delete source
			fileZip.delete();

		} catch (Exception e) {

			Log.e(TAG, "unzip", e);
		}
	}

	/**
	 * catch back key
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Returns false when there is no history, so the back key is passed on to the host.
			return this.goBackIfPossible();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * this sets overview mode to off
	 * 
	 * @param data
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// Raw data is laid out at device width with no overview zoom; loadUrl turns these settings
		// back on.
		this.getSettings().setLoadWithOverviewMode(false);
		this.getSettings().setUseWideViewPort(false);
		this.getSettings().setSupportZoom(true);

		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/**
	 * this sets overview mode on
	 * 
	 * @param url
	 */
	@Override
	public void loadUrl(String url) {
		Log.i(TAG, "loadUrl(String url) " + url);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setSupportZoom(true);

		super.loadUrl(url);

	}

}
