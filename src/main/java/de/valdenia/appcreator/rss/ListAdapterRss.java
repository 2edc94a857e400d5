/*
 * Binds a list of parsed feed messages to list rows that show a title, a description and an
 * optional picture. getView fills each row and starts a LoadTask for the picture, which downloads
 * it in the background. The URL tag that getView puts on the row's ImageView links the two steps:
 * the task copies it when it is built, downloads from it, and onPostExecute compares it again
 * before showing the image. A row whose download fails, finds no network or has been rebound
 * meanwhile keeps its picture hidden.
 */
package de.valdenia.appcreator.rss;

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
import de.valdenia.appcreator.style.StyleUtility;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ListAdapterRss extends BaseAdapter {

    /**
     * Static, so every adapter instance shares it; a starting download sets it and any finishing
     * task clears it.
     */
    private static boolean bLoading;
    private Context context;
    private List<Message> messages;

    public ListAdapterRss(final Context context, final List<Message> messages) {
        this.context = context;
        this.messages = messages;

    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    /**
     * One task per getView call, bound to a single ImageView and to the URL tag that view held
     * when the task was built.
     */
    private class LoadTask extends AsyncTask<Object, Void, Drawable>{
        private ImageView ivPicture;
        private String tag;
        private Drawable drawable;
        private int position;

        public LoadTask(ImageView ivPicture) {
            this.ivPicture = ivPicture;
            // Read here on the UI thread, before a later getView can retag a recycled view.
            this.tag = (String) ivPicture.getTag();
        }

        @Override
        protected Drawable doInBackground(Object... passedInParams) {
            if (this.drawable == null && !ListAdapterRss.bLoading){
                ListAdapterRss.bLoading = true;
            }
            // The row position that getView passed through execute.
            this.position = (int) passedInParams[0];
            // Without an active, connected network nothing is downloaded and null is returned, so
            // the picture stays hidden.
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan.getActiveNetworkInfo() != null && conMan.getActiveNetworkInfo().isConnected()){
                try {
                    // Downloads from the tag rather than rereading the message, so the URL matches
                    // what onPostExecute compares against; an empty tag means the message has no
                    // picture.
                    if (messages.get(position).getPictureUrl() != null && this.tag.equalsIgnoreCase("") == false){
                        URL url = new URL(this.tag);
                        try (InputStream is = url.openStream()) {
                            drawable = Drawable.createFromStream(is, url.toString());
                        }
                    }
                }
                catch (Exception e) {
                    // Any failure, such as a malformed URL or an unreadable stream, is only
                    // logged; drawable stays null and nothing is shown.
                    Log.e("SAXParser", "SAXParser", e);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            ListAdapterRss.bLoading = false;
            // The tag check drops a result whose view has since been recycled for another row, so
            // a late download never lands on the wrong item. A message may have no picture URL.
            if (this.tag != null && this.tag.equalsIgnoreCase("") == false && this.tag.equalsIgnoreCase((String) this.ivPicture.getTag()) && result != null){
                this.ivPicture.setImageDrawable(result);
                this.ivPicture.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row keeps its inflated layout and background; only a new row is inflated and
        // colored.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_item_rss, null);
            convertView.setBackgroundColor(StyleUtility.listItemBackgroundColor);
        }
        final ImageView ivPicture = (ImageView)convertView.findViewById(R.id.list_item_picture);
        // Hidden first, so a recycled row never shows the previous item's picture while the new
        // download runs.
        ivPicture.setVisibility(View.GONE);
        ivPicture.setTag(this.messages.get(position).getPictureUrl());
        // A fresh task starts on every call, even when the same row is bound again; no picture is
        // cached.
        new LoadTask(ivPicture).execute(position);
        final TextView tvTitle = (TextView)convertView.findViewById(R.id.list_item_title);
        tvTitle.setText(this.messages.get(position).getTitle());
        tvTitle.setTextColor(StyleUtility.listItemTitleTextColor);

        final TextView tvDescription = (TextView)convertView.findViewById(R.id.list_item_description);
        tvDescription.setText(this.messages.get(position).getDescription());
        tvDescription.setTextColor(StyleUtility.listItemDescriptionTextColor);

        final View seperator = convertView.findViewById(R.id.list_item_vi_sperator);
        seperator.setBackgroundColor(StyleUtility.listItemSeperator);

        return convertView;
    }

}
