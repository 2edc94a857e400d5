/*
 * Renders YouTube entries as list rows in two states. After an entry's details are fetched, it
 * shows the fetched title, description, length, rating, view count and thumbnail. Before that, it
 * shows the configured title and description with a loading text. Two later checks can override
 * this: a downloadMediaInformation of "0" restores the configured title and description, and a
 * non-empty error replaces the rating line.
 */
package de.valdenia.appcreator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.style.StyleUtility;
import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.util.ArrayList;

public class ListAdapterYoutube extends BaseAdapter {

	private final Context context;
	private final ArrayList<YoutubeInformation> ytInfos;

	public ListAdapterYoutube(Context context, ArrayList<YoutubeInformation> ytInfos) {
		this.context = context;
		this.ytInfos = ytInfos;
	}

	@Override
	public int getCount() {
		return ytInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return ytInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (vi == null) {
			// Inflates and sets the background only for a new row, not for a recycled one.
			vi = LayoutInflater.from(context).inflate(R.layout.list_item_youtube, null);
			// set the background drawable 
			vi.setBackgroundDrawable(StyleUtility.getBackgroundDrawableContent());
		}

		TextView tvTitle = (TextView) vi.findViewById(R.id.list_item_title);
		tvTitle.setTextColor(StyleUtility.listItemTitleTextColor);
		TextView tvDescription = (TextView) vi.findViewById(R.id.list_item_description);
		tvDescription.setTextColor(StyleUtility.listItemDescriptionTextColor);
		TextView tvRatingViewcount = (TextView) vi.findViewById(R.id.list_item_rating_and_viewcount);
		tvRatingViewcount.setTextColor(StyleUtility.listItemDescriptionTextColor);

		ImageView ivPicture = (ImageView) vi.findViewById(R.id.list_item_picture);

		// Both branches set the title, description, rating line and picture, so a recycled row
		// never keeps the previous entry's values.
		if (ytInfos.get(position).gotInformations) {
			tvTitle.setText(ytInfos.get(position).ytTitle);
			tvDescription.setText(ytInfos.get(position).ytDescription);
			// Cuts the rating to one decimal, e.g. "4.5678" becomes "4.5". A rating with no "."
			// gives indexOf -1, so the cut ends at index 1 and keeps only the first character; a
			// shorter rating, such as "" or "4.", is kept whole.
			tvRatingViewcount.setText(ytInfos.get(position).getLength() + "\t"
					+ ytInfos.get(position).ytAvgRating.substring(0, Math.min(ytInfos.get(position).ytAvgRating.length(),
							ytInfos.get(position).ytAvgRating.indexOf(".") + 2)) + "/5 Stars \t "
					+ ytInfos.get(position).ytViewCount + " Views");
			ivPicture.setImageBitmap(ytInfos.get(position).getThumbnail(context));
		} else {
			tvTitle.setText(ytInfos.get(position).title);
			tvDescription.setText(ytInfos.get(position).description);
			tvRatingViewcount.setText(context.getString(R.string.str_loading));
			// Clearing the bitmap keeps a recycled row from showing the previous entry's thumbnail
			// while loading.
			ivPicture.setImageBitmap(null);
		}
		
		// With "0", the configured title and description replace the fetched ones even after
		// fetching succeeded. The rating line and thumbnail stay as set above.
		if (ytInfos.get(position).downloadMediaInformation.equalsIgnoreCase("0")) {
			tvTitle.setText(ytInfos.get(position).title);
			tvDescription.setText(ytInfos.get(position).description);
		}

		// A non-empty error replaces either the rating and view count or the loading text.
		if (ytInfos.get(position).error != null && !ytInfos.get(position).error.equalsIgnoreCase("")) {
			tvRatingViewcount.setText("Error: "+ytInfos.get(position).error);
		}
		
		 View seperator = vi.findViewById(R.id.list_item_vi_sperator);
		 seperator.setBackgroundColor(StyleUtility.listItemSeperator);

		return vi;
	}
}
