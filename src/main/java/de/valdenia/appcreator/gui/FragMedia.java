/*
 * Shows the files of one content as a list of titles and descriptions, and opens the file that is
 * tapped. onCreateView builds the list over content.files with an adapter that styles each row
 * from StyleUtility. onItemClick uses the row's position to pick the file from that same list and
 * builds its path as contents/<folder>/<name> under the app's external files folder, with
 * getFolder choosing the folder by content type. A PDF goes to whatever app views PDFs, and every
 * other type goes to ActPlayerMedia.
 */
package de.valdenia.appcreator.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.config.ContentFile;
import de.valdenia.appcreator.style.StyleUtility;

import java.io.File;

/**
 * Lists the files of an audio, movie or PDF content. Sounds and films play in ActPlayerMedia, a
 * PDF goes to an outside viewer.
 */
public class FragMedia extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter shows this content's files list and onItemClick indexes it, so a row position
     * and a file index always match.
     */
    private final Content content;

    public FragMedia(Content content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_media, container, false);
        view.setBackgroundColor(StyleUtility.listItemBackgroundColor);

        ListView listView = (ListView) view.findViewById(R.id.media_listview);
        listView.setOnItemClickListener(this);
        // Rows reuse the list_item_rss layout; getView hides its picture on every call, so media
        // rows show only text.
        listView.setAdapter(new ArrayAdapter<ContentFile>(getActivity(), R.layout.list_item_rss,
                content.files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vi = convertView;
                // Only a newly inflated row gets the background drawable. A recycled convertView
                // keeps the drawable it already has, but it still holds the texts of an earlier
                // file, so the texts and colors below are set on every call.
                if (vi == null) {
                    vi = LayoutInflater.from(getContext()).inflate(R.layout.list_item_rss, null);
                    vi.setBackgroundDrawable(StyleUtility.getBackgroundDrawableContent());
                }
                vi.findViewById(R.id.list_item_picture).setVisibility(View.GONE);
                TextView tvTitle = (TextView) vi.findViewById(R.id.list_item_title);
                tvTitle.setTextColor(StyleUtility.listItemTitleTextColor);
                tvTitle.setText(getItem(position).title);
                TextView tvDescription = (TextView) vi.findViewById(R.id.list_item_description);
                tvDescription.setTextColor(StyleUtility.listItemDescriptionTextColor);
                tvDescription.setText(getItem(position).description);
                vi.findViewById(R.id.list_item_vi_sperator).setBackgroundColor(StyleUtility.listItemSeperator);
                return vi;
            }
        });
        return view;
    }

    /**
     * The folder under contents/ into which the config zip unpacks the files of this content.
     */
    private String getFolder() {
        // Any type other than PDF and MOVIE falls through to "Audio", so such a content looks for
        // its files in contents/Audio.
        switch (content.type) {
            case PDF:
                return "PDF";
            case MOVIE:
                return "Movie";
            default:
                return "Audio";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: for an audio content whose first file is named sound.wav, position 0 resolves
        // to <external files dir>/contents/Audio/sound.wav.
        File file = new File(getActivity().getExternalFilesDir(null) + "/contents/" + getFolder()
                + "/" + content.files.get(position).name);
        Uri uri = Uri.fromFile(file);

        if (content.type == Content.Type.PDF) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // When no installed app handles ACTION_VIEW for application/pdf, startActivity throws
            // ActivityNotFoundException; the catch shows a long toast instead, so the fragment
            // keeps running.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.act_not_found_pdf), Toast.LENGTH_LONG).show();
            }
        } else {
            // ActPlayerMedia is addressed by its class, so this start needs no catch; the player
            // reads the file from the Intent's data.
            Intent intent = new Intent(getActivity(), ActPlayerMedia.class);
            intent.setData(uri);
            startActivity(intent);
        }
    }
}
