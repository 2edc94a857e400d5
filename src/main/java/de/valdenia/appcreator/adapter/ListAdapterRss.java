/*
 * Renders RSS messages as list rows and loads missing thumbnails off the UI thread. getView fills
 * a row from the message at its position, hides the picture and tags the image view with the
 * message's picture URL. If the message has no cached thumbnail, it starts a LoadTask. The task
 * downloads the image when a network is connected, caches it on the message, and shows it only if
 * the view's tag still holds the same URL, because a recycled row may by then show another
 * message. Once a thumbnail is cached, later getView calls show it directly.
 */
package de.valdenia.appcreator.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.rss.Message;
import de.valdenia.appcreator.style.StyleUtility;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ListAdapterRss extends BaseAdapter {

	private static final String TAG = "ListAdapterRss";

	private final List<Message> messages;
	private final Context context;

	private static boolean bLoading = false;

	public ListAdapterRss(Context context, List<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// Inflates only when no recycled row is passed in, so the background drawable is set
			// once for each new row.
			vi = LayoutInflater.from(context).inflate(R.layout.list_item_rss, null);
			
			// set the background drawable 
			vi.setBackgroundDrawable(StyleUtility.getBackgroundDrawableContent());
		}
		
		ImageView ivPicture = (ImageView) vi.findViewById(R.id.list_item_picture);
		// Hiding the picture first keeps a recycled row from showing the previous message's image
		// until this message's image is ready.
		ivPicture.setVisibility(View.GONE);
		// The tag records which URL this row currently wants; LoadTask compares against it when
		// its download finishes.
		ivPicture.setTag(messages.get(position).getPictureUrl());
		

		TextView tvTitle = (TextView) vi.findViewById(R.id.list_item_title);
		tvTitle.setTextColor(StyleUtility.listItemTitleTextColor);
		TextView tvDescription = (TextView) vi.findViewById(R.id.list_item_description);
		
		tvTitle.setText(messages.get(position).getTitle());
		tvDescription.setTextColor(StyleUtility.listItemDescriptionTextColor);
		tvDescription.setText(messages.get(position).getDescription());

		 View seperator = vi.findViewById(R.id.list_item_vi_sperator);
		 seperator.setBackgroundColor(StyleUtility.listItemSeperator);
		
		if (messages.get(position).getThumbnail() == null) {			
			// The task receives the position to find the message, but it downloads from the tag it
			// captured in its constructor.
			new LoadTask(ivPicture).execute(position);
		} else {			
			ivPicture.setImageDrawable(messages.get(position).getThumbnail());
			ivPicture.setVisibility(View.VISIBLE);
		}


		// The listener only logs focus changes.
		vi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(TAG,"onFocusChange " + v);
			}
		});
		return vi;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	/** Load the image from the given url only if the user has network connection */
	private class LoadTask extends AsyncTask<Object, Void, Drawable> {

		/**
		 * Holds the download result; it stays null when there is no connected network, the URL is
		 * empty or the download fails.
		 */
		private Drawable drawable;
		private final ImageView ivPicture;
		private final String tag;
		private int position;

		public LoadTask(ImageView ivPicture) {
			this.ivPicture = ivPicture;
			// Captures the tag at creation, before the row can be recycled, so it names the URL
			// this task is meant to load.
			this.tag = (String) ivPicture.getTag();
		}

		@Override
		protected Drawable doInBackground(Object... params) {

			if (drawable == null && !bLoading) {
				bLoading = true;
			}

			// get the item at the current position
			position = (Integer) params[0];
			Message item = messages.get(position);

			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// establish internet connection and get stream
				if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected()) {
					// An empty picture URL or tag skips the download.
					if (!item.getPictureUrl().equalsIgnoreCase("") && !tag.equalsIgnoreCase("")) {
						URL url = new URL(tag);
						try (InputStream is = url.openStream()) {
							drawable = Drawable.createFromStream(is, url.toString());
						}
						// Caching the drawable on the message lets getView show it without another
						// task next time.
						item.setThumbnail(drawable);
					}					
				}						
			} catch (Exception e) {
				// Any exception during the download leaves the result null, so the picture stays
				// hidden.
				Log.e("SAXParser", "SAXParser", e);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			bLoading = false;
			// An empty tag means nothing was loaded, so the row is left unchanged.
			if (!tag.equalsIgnoreCase("")) {
				// only set the image if the view still shows the same item
				if (ivPicture.getTag().toString().equalsIgnoreCase(
						tag)) {
					// A null result leaves the picture hidden. A result dropped because the row
					// was recycled is still cached on its message from doInBackground.
					if (result != null) {
						ivPicture.setImageDrawable(result);
						ivPicture.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
}
