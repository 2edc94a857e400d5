/*
 * Holds one YouTube video's link, its feed details and a local thumbnail cache, and is
 * Serializable so it can be stored or passed whole. getInfoUrl derives the video id from url and
 * builds the feed address. addInfos copies in the parsed result, timestamps the update and calls
 * loadThumbnail. loadThumbnail downloads both thumbnail sizes into app-private PNG files, which
 * getThumbnail and getThumbnailBig read back. newInfosAvailable uses the timestamp to ask for a
 * refresh once a day.
 */
package de.valdenia.appcreator.youtube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class YoutubeInformation implements Serializable {
	private static final String TAG = "YoutubeInformation";

	private static final long serialVersionUID = 1L;
	public String url;
	public String title;
	public String description;
	public String videoId;
	public String downloadMediaInformation;
	public boolean gotInformations = false;
	public ArrayList<String> ytUrlEncodedFmtStreamMap = new ArrayList<String>();
	public ArrayList<Integer> ytFmtList = new ArrayList<Integer>();
	public String error;
	public String ytTitle;
	public String ytDescription;
	public String ytViewCount;
	public String ytAvgRating;
	public int ytLengthSeconds;
	/**
	 * Set only by addInfos, in milliseconds since the epoch.
	 */
	private long timestampLastUpdate = 0;
	public long ytTimestamp;
	public String ytAuthor;
	public String ytThumbnailUrl;
	public String ytThumbnailBigUrl;

	public YoutubeInformation() {

	}

	public void loadThumbnail(Context context) {
		// The URLs and file names are built from videoId, which this method does not derive; if it
		// is still null, they contain the text null.
		if (context != null) {
			this.ytThumbnailUrl = "http://img.youtube.com/vi/" + this.videoId
					+ "/default.jpg";
			this.ytThumbnailBigUrl = "http://img.youtube.com/vi/" + this.videoId
					+ "/0.jpg";

			try {
				URL url = new URL(this.ytThumbnailUrl);
				Bitmap bitmap;
				try (InputStream input = (InputStream) url.getContent()) {
					bitmap = BitmapFactory.decodeStream(input);
				}
				try (FileOutputStream fos = context.openFileOutput("thumbnail small " + this.videoId
						+ ".png", Context.MODE_PRIVATE)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				
				url = new URL(this.ytThumbnailBigUrl);
				try (InputStream input = (InputStream) url.getContent()) {
					bitmap = BitmapFactory.decodeStream(input);
				}
				try (FileOutputStream fos = context.openFileOutput("thumbnail big " + this.videoId
						+ ".png", Context.MODE_PRIVATE)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				
			} catch (Exception e) {
				// Any failure, including a null bitmap from an undecodable image, is logged and
				// skips the remaining steps, so the small file may exist without the big one.
				Log.e(TAG, "getThumbnail", e);
			}
		}
	}

	/**
	 * Returns the small thumbnail saved by loadThumbnail, or null when the file is missing.
	 */
	public Bitmap getThumbnail(Context context) {
		Bitmap itemImage = null;
		try (FileInputStream fis = context.openFileInput("thumbnail small " + this.videoId
					+ ".png")) {
			itemImage = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			Log.e(TAG, "getThumbnail", e);
			e.printStackTrace();
		}
		return itemImage;
	}
	
	public Bitmap getThumbnailBig(Context context) {
		// Reads the large file the same way getThumbnail reads the small one; returns null when it
		// is missing or cannot be read.
		Bitmap itemImage = null;
		try (FileInputStream fis = context.openFileInput("thumbnail big " + this.videoId
					+ ".png")) {
			itemImage = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			Log.e(TAG, "getThumbnail", e);
			e.printStackTrace();
		}
		return itemImage;
	}

	public String getLength() {
		int minutes = (int) TimeUnit.SECONDS.toMinutes(ytLengthSeconds);
		// toSeconds leaves the value unchanged, so this is the remainder; e.g. 125 seconds gives 2
		// minutes, 5 seconds and "2:05 Min ".
		int seconds = (int) (TimeUnit.SECONDS.toSeconds(ytLengthSeconds) - (minutes * 60));
		return (String.format("%d:%02d Min ", minutes, seconds));
	}

	public String getInfoUrl() {
		// getVideoId may store the derived id in videoId as a side effect, which loadThumbnail
		// later relies on.
		return "https://gdata.youtube.com/feeds/api/videos/" + getVideoId()
				+ "?v=2";
	}

	/**
	 * Each source is tried only while the id is still null or empty: first the v query parameter,
	 * then 11 characters after /v/ or /embed/ (the later delimiter wins if both occur), then 11
	 * characters after the last slash.
	 */
	private String getVideoId() {
		// Youtube
		if ((videoId == null || this.videoId.equalsIgnoreCase(""))) {
			if (Uri.parse(url).getQueryParameter("v") != null) {
				videoId = Uri.parse(url).getQueryParameter("v");
			}
		}
		if ((videoId == null || this.videoId.equalsIgnoreCase(""))) {
			int ytVideoIdLength = 11;
			String delimiters[] = { "/v/", "/embed/" };
			for (String s : delimiters) {
				int index = url.indexOf(s);
				if (index != -1) {
					int startIndex = index + s.length();
					int endIndex = startIndex + ytVideoIdLength;
					// Skipped when fewer than 11 characters follow the delimiter, leaving the id
					// unset.
					if (url.length() >= endIndex) {
						videoId = url.substring(startIndex, endIndex);
					}
				}
			}
		}
		if ((videoId == null || this.videoId.equalsIgnoreCase(""))) {
			int ytVideoIdLength = 11;
			int index = url.lastIndexOf("/");
			if (index != -1) {
				int startIndex = index + 1;
				int endIndex = startIndex + ytVideoIdLength;
				if (url.length() >= endIndex) {
					// For a url ending in /abcdefghijk the id is abcdefghijk; any characters past
					// those 11 are dropped.
					videoId = url.substring(startIndex, endIndex);
				}
			}

		}
		return this.videoId;
	}

	public void addInfos(YoutubeInformation information, Context context) {
		this.ytTitle = information.ytTitle;
		this.ytDescription = information.ytDescription;
		this.ytLengthSeconds = information.ytLengthSeconds;
		this.ytAvgRating = information.ytAvgRating;
		this.ytViewCount = information.ytViewCount;
		this.gotInformations = true;
		this.timestampLastUpdate = System.currentTimeMillis();
		// The thumbnail download runs synchronously on the calling thread, after the fields are
		// copied.
		loadThumbnail(context);
	}

	public boolean newInfosAvailable() {
		long timeout = DateUtils.DAY_IN_MILLIS;
		// True until addInfos has fetched the information, and again one day after that.
		if (timestampLastUpdate + timeout <= System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

}
