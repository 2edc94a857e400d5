/*
 * Shows an RSS or Atom feed as a list and opens a chosen item in a sliding drawer that holds a web
 * view. LoadTask downloads and SAX-parses the feed off the UI thread into the shared messages
 * list, then rebuilds the adapter on the UI thread. onResume reloads only when five minutes have
 * passed since the last load finished, while refresh reloads at once. bLoading keeps two loads
 * from running together. If any description contains U+FFFD after a load with the default charset,
 * one more load runs with ISO-8859-1. The drawer's prev and next buttons step through messages in
 * a loop.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.Toast;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.adapter.ListAdapterRss;
import de.valdenia.appcreator.config.Content;
import de.valdenia.appcreator.rss.Message;
import de.valdenia.appcreator.rss.RssHandler;
import de.valdenia.appcreator.style.StyleUtility;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class FragRss extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "FragRss";
    /**
     * Stays null until a parse succeeds. It is written by LoadTask's background thread and read on
     * the UI thread, and it is kept when the view is recreated.
     */
    private List<Message> messages;
    private final Content content;
    private ListView listView;
    /**
     * Holds this fragment so LoadTask can register it again as the list's click listener.
     */
    private AdapterView.OnItemClickListener thisFrag;
    private WebViewHtml webView;
    private SlidingDrawer slidingDrawer;
    /**
     * Index into messages of the item shown in the drawer. onItemClick sets it, and onClick moves
     * it with wrap-around.
     */
    private int actFeed;
    private ListAdapterRss adapter;
    /**
     * Starts at 0, so the first onResume always passes the five-minute check and loads.
     */
    private long lastUpdate = 0;
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    long fiveMinutes = 1000 * 60 * 5;
    /**
     * True from the start of a load until its onPostExecute runs. While it is true, onResume and
     * refresh start nothing.
     */
    private boolean bLoading = false;
    /**
     * Once this turns false it is never set back, so every later load in this fragment reads the
     * feed as ISO-8859-1.
     */
    private boolean bEncodingGood = true;

    public FragRss(Content content) {
        this.content = content;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!bLoading) {
            // Example: a load that finished at t=1000000 ms lets the next resume reload only from
            // t=1300000 ms on.
            if (lastUpdate + fiveMinutes <= System.currentTimeMillis()) {
                bLoading = true;
                new LoadTask(getActivity()).execute();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        actFeed = 0;
        thisFrag = this;
        View view = inflater.inflate(R.layout.frag_rss, container, false);
        view.setBackgroundColor(StyleUtility.listItemBackgroundColor);
        listView = (ListView) view.findViewById(R.id.rss_listview);
        listView.setDividerHeight(0);
        webView = (WebViewHtml) view.findViewById(R.id.rss_webview);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.rss_progressbar);
        webView.setProgressbar(progressBar);

        slidingDrawer = (SlidingDrawer) view.findViewById(R.id.rss_slidingDrawer);
        ImageView ivPrev, ivBack, ivNext;
        ivPrev = (ImageView) view.findViewById(R.id.rss_btn_prev);
        ivPrev.setBackgroundDrawable(StyleUtility.getBackgroundDrawableButton());
        ivNext = (ImageView) view.findViewById(R.id.rss_btn_next);
        ivNext.setBackgroundDrawable(StyleUtility.getBackgroundDrawableButton());
        ivBack = (ImageView) view.findViewById(R.id.rss_btn_back);
        ivBack.setBackgroundDrawable(StyleUtility.getBackgroundDrawableButton());
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ivBack.getDrawable().setColorFilter(StyleUtility.tabItemIconColor, PorterDuff.Mode.SRC_ATOP);
        ivPrev.getDrawable().setColorFilter(StyleUtility.tabItemIconColor, PorterDuff.Mode.SRC_ATOP);
        ivNext.getDrawable().setColorFilter(StyleUtility.tabItemIconColor, PorterDuff.Mode.SRC_ATOP);

        listView.setOnItemClickListener(thisFrag);
        // A list kept from an earlier view is shown at once. Otherwise the list stays empty until
        // LoadTask installs a new adapter.
        if (messages != null) {
            adapter = new ListAdapterRss(getActivity(), messages);
        } else {
            List<Message> emptyMessages = new ArrayList<>();
            adapter = new ListAdapterRss(getActivity(), emptyMessages);
        }
        listView.setAdapter(adapter);
        // Each row fades from 0 to 1 alpha in 50 ms while sliding down from one own height above
        // its place in 100 ms. The controller starts each row half an animation after the one
        // before it.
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
        actFeed = position;
        if (!slidingDrawer.isOpened()) {
            slidingDrawer.animateOpen();
        }
        // The position maps straight into messages because the adapter was built from that same
        // list.
        loadContent(messages.get(position));
    }

    /**
     * Drops the first two hex digits, the alpha byte, of an ARGB color. Example: 0xFF336699
     * becomes "ff336699", then "336699", then "#336699".
     */
    private String int8toHex6(int integer) {
        String string = Integer.toHexString(integer);
        string = string.substring(2, string.length());
        string = "#" + string;
        return string;
    }

    private void loadContent(Message message) {
        // With no encoded content, the item's own link opens in the web view. Otherwise the
        // content is rendered inside the HTML template.
        if (message.getContentEncoded() == null || message.getContentEncoded().equalsIgnoreCase("")) {
            String url = message.getLink();
            webView.loadUrl(url);
        } else {
            String data = getString(R.string.template_content_encoded);
            // The read-more block is added, and its ##LINK## filled, only when the item has a
            // non-empty link.
            if (message.getLink() != null && !message.getLink().equalsIgnoreCase("")) {
                data += getString(R.string.template_content_encoded_read_more);
                data = data.replace("##LINK##", TextUtils.htmlEncode(message.getLink()));
            }
            // Title band and divider colors come from the app style. Body background and text are
            // fixed to white and black.
            data = data.replace("##BACKGROUND_TITLE_COLOR##",
                    int8toHex6(StyleUtility.listItemBackgroundColor));
            data = data.replace("##TITLE_COLOR##",
                    int8toHex6(StyleUtility.listItemTitleTextColor));
            data = data.replace("##BACKGROUND_COLOR##", "#ffffff");
            data = data.replace("##TEXT_COLOR##", "#000000");
            data = data.replace("##DIVIDER_COLOR##",
                    int8toHex6(StyleUtility.listItemSeperator));
            data = data.replace("##DATE##", TextUtils.htmlEncode(message.getDate()));
            data = data.replace("##TITLE##", TextUtils.htmlEncode(message.getTitle()));
            // Unlike date, title and link, the content is inserted without HTML encoding, so its
            // markup renders.
            data = data.replace("##CONTENT##", message.getContentEncoded());
            // Loads the built page as HTML with a fixed base URL instead of fetching anything.
            webView.loadDataWithBaseURL("fake://fake.de", data,
                    "text/html", "UTF8", null);
        }
    }

    /**
     * Returns true only when an open drawer was closed, which tells the caller the back press was
     * used up.
     */
    public boolean backPressed() {
        boolean backPressedNeedProcessing = false;
        if (slidingDrawer.isOpened()) {
            slidingDrawer.animateClose();
            backPressedNeedProcessing = true;
        }
        return backPressedNeedProcessing;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rss_btn_back) {
            slidingDrawer.animateToggle();
        } else if (view.getId() == R.id.rss_btn_next) {
            // Wraps past the end. With 3 messages, index 2 becomes 3, which equals the size, so it
            // becomes 0.
            actFeed++;
            if (actFeed == messages.size()) {
                actFeed = 0;
            }
            loadContent(messages.get(actFeed));
        } else if (view.getId() == R.id.rss_btn_prev) {
            // Wraps before the start. With 3 messages, index 0 becomes -1, so it becomes 2.
            actFeed--;
            if (actFeed == -1) {
                actFeed = messages.size() - 1;
            }
            loadContent(messages.get(actFeed));
        }
    }

    /**
     * Unlike onResume, this skips the five-minute check and only stops for a load already running.
     */
    public void refresh() {
        if (!bLoading) {
            bLoading = true;
            new LoadTask(getActivity()).execute();
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {

        // Kept from the start, as getActivity() is null once the user has left the screen.
        private final Activity activity;

        LoadTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = content.url;
            if (url.startsWith("feed")) {
                url = url.replaceFirst("feed", "http");
            }

            ConnectivityManager conMan = (ConnectivityManager) activity
                    .getSystemService(Activity.CONNECTIVITY_SERVICE);
            // When offline, nothing is fetched and messages keeps its earlier value.
            if (conMan.getActiveNetworkInfo() != null
                    && conMan.getActiveNetworkInfo().isConnected()) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    // Do not resolve external entities of the remote feed
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    RssHandler handler = new RssHandler();
                    xr.setContentHandler(handler);
                    URL sourceUrl = new URL(url);
                    try (InputStream is = sourceUrl.openStream()) {
                        InputStreamReader isr;
                        // The reader's charset decides the decoding. SAX ignores an InputSource
                        // encoding when a character stream is given, so setEncoding below does not
                        // change which charset is used.
                        if (bEncodingGood) {
                            isr = new InputStreamReader(is);
                        } else {
                            isr = new InputStreamReader(is, Charset.forName("ISO-8859-1"));
                        }
                        InputSource source = new InputSource(isr);
                        source.setEncoding("ISO-8859-1");
                        xr.parse(source);
                    }
                    // Replaced only after a full parse. Any exception leaves the previous list,
                    // possibly null, in place.
                    messages = handler.getMessages();
                } catch (Exception e) {
                    Log.e("SAXParser", "SAXParser", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            bLoading = false;
            // Set after failed loads too, so a failure also waits five minutes before onResume
            // retries.
            lastUpdate = System.currentTimeMillis();

            // Null means no load has succeeded yet. A fresh connectivity check chooses which toast
            // to show.
            if (messages == null) {
                ConnectivityManager conMan = (ConnectivityManager) activity
                        .getSystemService(Activity.CONNECTIVITY_SERVICE);
                if (conMan.getActiveNetworkInfo() != null
                        && conMan.getActiveNetworkInfo().isConnected()) {
                    //Error Reading RSS/Atom
                    Toast.makeText(activity, activity.getString(R.string.str_error_rss), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.str_no_internet), Toast.LENGTH_LONG).show();
                }
            } else {
                listView.setOnItemClickListener(thisFrag);
                adapter = new ListAdapterRss(activity, messages);
                listView.setAdapter(adapter);

                // U+FFFD marks bytes that could not be decoded. The first such description starts
                // one reload in ISO-8859-1. bEncodingGood is now false, so that reload cannot
                // start another, and bLoading is set again so no parallel load begins.
                if (bEncodingGood) {
                    for (Message message : messages) {
                        if (message.getDescription().contains("\uFFFD")) {
                            bEncodingGood = false;
                            bLoading = true;
                            new LoadTask(activity).execute();
                            break;
                        }
                    }
                }
            }
        }
    }
}
