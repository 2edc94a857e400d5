/*
 * Lists the YouTube entries of one content and opens a dialog for the one tapped. When any entry
 * reports new information available, LoadTask fetches and parses each entry's info XML off the UI
 * thread, stores the results in the entries, and saves the configuration. Its onPostExecute then
 * rebuilds the adapter. The list shows the current entries at once and is replaced when the load
 * ends.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.adapter.ListAdapterYoutube;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.style.StyleUtility;
import de.valdenia.appcreator.youtube.YoutubeHandler;
import de.valdenia.appcreator.youtube.YoutubeInformation;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FragYoutube extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragYoutube";
    private final Content content;
    private ListView listView;

    public FragYoutube(Content content) {
        this.content = content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // One entry with new information is enough to reload every entry.
        boolean hasAllInformations = true;
        for (YoutubeInformation ytInfo : content.youtubeInfos) {
            if (ytInfo.newInfosAvailable()) {
                hasAllInformations = false;
                break;
            }
        }
        if (!hasAllInformations) {
            new LoadTask().execute();
        }

        View view = inflater.inflate(R.layout.frag_media, container, false);
        view.setBackgroundColor(StyleUtility.listItemBackgroundColor);

        listView = (ListView) view.findViewById(R.id.media_listview);
        listView.setOnItemClickListener(this);
        // Shows what is already stored while a load may be running.
        listView.setAdapter(new ListAdapterYoutube(getActivity(),
                content.youtubeInfos));

        // Same row animation as the feed list: a 50 ms fade-in plus a 100 ms slide down, with rows
        // started half an animation apart.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position indexes content.youtubeInfos directly, the same list the adapter shows.
        DialogYoutubeInfo dyi = new DialogYoutubeInfo(getActivity(),
                content.youtubeInfos.get(position));
        dyi.show();
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {

        // Kept from the start, as getActivity() is null once the user has left the screen.
        private final Activity activity = getActivity();

        @Override
        protected Void doInBackground(Void... params) {
            ConnectivityManager conMan = (ConnectivityManager) activity
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            // When offline, nothing is fetched or saved, but onPostExecute still rebuilds the
            // list.
            if (conMan.getActiveNetworkInfo() != null
                    && conMan.getActiveNetworkInfo().isConnected()) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // Do not resolve external entities of the remote documents
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // One reader and one handler are reused for every entry. Each entry's
                    // information is read from the handler right after its own parse.
                    YoutubeHandler handler = new YoutubeHandler();
                    xr.setContentHandler(handler);

                    for (YoutubeInformation ytInfo : content.youtubeInfos) {
                        // Each entry has its own try, so a failure skips only that entry and the
                        // loop goes on.
                        try {
                            URL sourceUrl = new URL(ytInfo.getInfoUrl());
                            try (InputStream is = sourceUrl.openStream()) {
                                InputStreamReader isr = new InputStreamReader(is);
                                InputSource source = new InputSource(isr);
                                source.setEncoding("ISO-8859-1");
                                xr.parse(source);
                            }

                            ytInfo.addInfos(handler.getInformation(), activity);
                        } catch (FileNotFoundException e) {
                            ytInfo.error = "Video not found";
                            Log.e(TAG, "SAXParser", e);
                        } catch (Exception e) {
                            Log.e(TAG, "SAXParser", e);
                        }
                    }
                    // Runs once after the loop, even if some entries failed, and persists what
                    // addInfos stored.
                    ConfigurationUtility configurationUtility = new ConfigurationUtility(activity);
                    configurationUtility.saveConfiguration();
                } catch (SAXException e) {
                    Log.e(TAG, "SAXParser", e);
                } catch (ParserConfigurationException e) {
                    Log.e(TAG, "SAXParser", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A new adapter makes the list show the updated entries.
            listView.setAdapter(new ListAdapterYoutube(activity,
                    content.youtubeInfos));
        }
    }
}
