/*
 * Plays a YouTube video full screen, using the id passed in the "vid" intent extra. onCreate sets
 * up the window and progress views, then starts QueryYouTubeTask. On a background thread, that
 * task picks a format number from the network state and calls calculateYouTubeUrl, which fetches
 * the video info and maps that format to a stream URL. Back on the UI thread, the task hands the
 * URL to the VideoView and hides the progress views once the player is prepared. If no URL comes
 * back, it shows an error dialog that closes the activity instead. onDestroy cancels the task and
 * stops playback.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import de.valdenia.appcreator.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActStreamPlayer extends Activity
{

    private static final String MSG_ERROR_MSG = "An error occurred during the retrieval of the video.";
    private static final String MSG_ERROR = "Communications Error";
    private static final String MSG_BUFFERING = "Buffering Video";
    private static final String MSG_INIT = "Initializing";
    /**
     * The video id is appended to this prefix as is, without further encoding, to form the request
     * URL.
     */
    private static final String YOUTUBE_VIDEO_INFORMATION_URL = "http://www.youtube.com/get_video_info?&video_id=";
    private ProgressBar		progressBar;
    private TextView		tvProgress;
    private VideoView		videoView;
    /**
     * Kept so onDestroy can cancel a running query; videoId holds the "vid" extra, or null when
     * the intent has none.
     */
    protected QueryYouTubeTask queryYouTubeTask;
    protected String videoId = null;



    @Override
    protected void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);

        // Title-Bar ausblenden
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen setzen
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake during playback; onDestroy clears this flag again.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setContentView must come after requestWindowFeature, because Android rejects window
        // features requested once content has been set.
        setContentView(R.layout.act_video_player);

        progressBar = (ProgressBar) findViewById(R.id.stream_player_progressbar);
        tvProgress  = (TextView) findViewById(R.id.stream_player_tv_progress);
        videoView   = (VideoView) findViewById(R.id.stream_player_videoview);

        // The progress bar is raised above the VideoView and stays visible until the player
        // reports it is prepared.
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
        tvProgress.setText(MSG_INIT);

        videoId = getIntent().getStringExtra("vid");

        // The task takes no parameters; it reads videoId from the enclosing activity when it runs.
        queryYouTubeTask = (QueryYouTubeTask) new QueryYouTubeTask().execute();
    }


    /*****************************************************************************************
     * This method queries YouTube to get the urlstream for the video
     * @param ytQuality
     * @param pYouTubeVideoId
     * @return urlstream
     * @throws IOException
     * @throws ClientProtocolException
     * @throws UnsupportedEncodingException
     *****************************************************************************************/
    public static String calculateYouTubeUrl(int ytQuality, String pYouTubeVideoId) throws IOException, ClientProtocolException, UnsupportedEncodingException
    {
        // Stays null, and is returned as null, when the response carries no
        // url_encoded_fmt_stream_map.
        String	url = null;
        HttpClient client = new DefaultHttpClient();
        HttpGet method = new HttpGet(YOUTUBE_VIDEO_INFORMATION_URL + pYouTubeVideoId);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The shutdown in finally runs whether or not the request succeeds; by then the body has
        // already been copied into baos, so the parsing below works on the buffered bytes.
        try {
            HttpResponse res = client.execute(method);
            res.getEntity().writeTo(baos);
        } finally {
            client.getConnectionManager().shutdown();
        }
        String response = baos.toString("UTF-8");
        Log.i(ActStreamPlayer.class.getSimpleName(), "response " + response);
        // The response is parsed as a query string: pairs are split on '&', then on '='. A pair
        // like "a=" yields one part and is skipped. Only the key and the part after the first '='
        // are kept, and only the value is URL-decoded, so "a=b%2Cc" stores a -> "b,c".
        String[] arrEncVars = response.split("&");
        Map<String, String> argMap = new HashMap<String, String>();
        for (int iE = 0; iE < arrEncVars.length; iE++) {
            String[] arrVals = arrEncVars[iE].split("=");
            if (null != arrVals && arrVals.length >= 2) {
                argMap.put(arrVals[0], URLDecoder.decode(arrVals[1]));
            }
        }
        Log.i("ActStream", "argmap " + argMap.size());
        // fmt_list was already decoded once when it was stored; it is null when the response has
        // none.
        String fmtList = argMap.get("fmt_list");

        // Collects format numbers from fmt_list in listed order: each comma-separated entry is
        // split on '/' and its first field is parsed, so "22/x,18/y" yields [22, 18]. A
        // non-numeric first field throws NumberFormatException out of this method.
        ArrayList<Integer> ytQualitysAvailable = new ArrayList<Integer>();
        if(fmtList != null)
        {
            String[] formats = fmtList.split(",");
            for(String format : formats)
            {
                String[] info = format.split("/");
                ytQualitysAvailable.add(Integer.parseInt(info[0]));
            }
        }

        String urlEncodedFmtStreamMap = argMap.get("url_encoded_fmt_stream_map");
        if(urlEncodedFmtStreamMap != null)
        {
            // Each comma-separated stream-map entry is itself a query string, parsed the same way
            // as the outer response; its "url" value is collected in entry order.
            String[] arrUrlEncFmtStream = urlEncodedFmtStreamMap.split(",");
            ArrayList<String> urls = new ArrayList<String>();
            //loop through each adaptive fmtstream
            for(String urlEncodedFmtStream : arrUrlEncFmtStream)
            {
                String[] arrEncVar = urlEncodedFmtStream.split("&");

                Map<String, String> mapArgs = new HashMap<String, String>();
                for(int iEncVar = 0; iEncVar < arrEncVar.length; iEncVar++)
                {
                    String[] arrVals = arrEncVar[iEncVar].split("=");

                    if(null != arrVals && arrVals.length >= 2)
                        mapArgs.put(arrVals[0], URLDecoder.decode(arrVals[1]));
                }

                // The url value is stored decoded. If an entry has no "url", null is added, so
                // the list stays index-aligned with the stream map.
                urls.add(mapArgs.get("url"));
            }

            // Preference ladder of format numbers in ascending order; only these four are searched
            // when the requested format is missing.
            ArrayList<Integer> prefIds = new ArrayList<Integer>();
            prefIds.add(13); prefIds.add(17);
            prefIds.add(18); prefIds.add(22);

            // If the requested format is missing, the ladder is walked downward from its position;
            // only if the lowest entry is also missing, it is walked upward from the requested
            // position. Example, requested 18 with available [22, 17]: i=2 checks 18 (no), i=1
            // finds 17. With only [22]: 18, 17 and 13 fail, then at i=0 the upward scan checks 18
            // and 22 and picks 22. A requested value outside the ladder gives indexOf -1, so no
            // search happens.
            if(!ytQualitysAvailable.contains(ytQuality))
                for(int i = prefIds.indexOf(ytQuality);i >= 0 ; i--)
                {
                    if(ytQualitysAvailable.contains(prefIds.get(i)))
                    {
                        ytQuality = prefIds.get(i);
                        break;
                    }
                    else if(i == 0)
                        for(int j = prefIds.indexOf(ytQuality); j < prefIds.size(); j++)
                            if(ytQualitysAvailable.contains(prefIds.get(j)))
                            {
                                ytQuality = prefIds.get(j);
                                break;
                            }
                }

            // The chosen format's position in fmt_list is used as the index into urls. This relies
            // on fmt_list and the stream map listing formats in the same order.
            int idx = ytQualitysAvailable.indexOf(ytQuality);
            url = urls.get(idx);
        }

        return url;
    }

    /*****************************************************************************************
     * Override's the onDestroy method
     * @see android.app.Activity#onDestroy()
     *****************************************************************************************/
    @Override
    protected void onDestroy() {
        super.onDestroy();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (queryYouTubeTask != null)
        {
            // cancel(true) may interrupt the background thread while the HTTP request is still
            // running.
            queryYouTubeTask.cancel(true);
        }
        if (videoView != null)
        {
            videoView.stopPlayback();
        }
        queryYouTubeTask = null;
        videoView        = null;
    }



    /*****************************************************************************************
     * Class to query YouTube
     *****************************************************************************************/
    private class QueryYouTubeTask extends AsyncTask<Void, String, Uri>
    {

        /*****************************************************************************************
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         *****************************************************************************************/
        @Override
        protected Uri doInBackground(Void... pParams)
        {
            String		url = null;
            // Format 17 is the default request; 18 replaces it below when Wi-Fi or one of the
            // listed mobile network types is usable.
            int 		ytQuality = 17;

            try
            {
                WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
                TelephonyManager tm     = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

                // Because && binds tighter than ||, the data-connected check applies only to the
                // mobile branch. Wi-Fi counts when it is enabled and has a non-zero IP address;
                // mobile counts when the network type is one of the six listed and data is
                // connected.
                if((wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() !=null && wifiManager.getConnectionInfo().getIpAddress() != 0) ||
                        (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS ||
                         tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSUPA ||
                         tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA ||
                         tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA ||
                         tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                         tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A)
                         && tm.getDataState() == TelephonyManager.DATA_CONNECTED)
                {
                    ytQuality = 18;
                }

                // Any exception from the request, the parsing or the URL selection is caught below
                // and only logged. url then stays null, and onPostExecute shows the error dialog.
                url = calculateYouTubeUrl(ytQuality, videoId);

                Log.i(ActStreamPlayer.class.getSimpleName(), "url " + url);

            }
            catch (Exception ex)
            {
                Log.e(ActStreamPlayer.class.getSimpleName(), "Error occurred while retrieving information from YouTube", ex);
            }

            // A null url becomes a null Uri, which onPostExecute treats as a failure.
            return (url != null) ? Uri.parse(url) : null;
        }

        /*****************************************************************************************
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         *****************************************************************************************/
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Uri pResult)
        {
            super.onPostExecute(pResult);
            // Runs on the UI thread; the buffering text reaches tvProgress through
            // onProgressUpdate.
            publishProgress(MSG_BUFFERING);

            try
            {
                //Only if the Task has been cancelled by the user
                if (this.isCancelled()) { return; }
                if (pResult != null)
                {
                    MediaController lMediaController = new MediaController(ActStreamPlayer.this);
                    videoView.setMediaController(lMediaController);
                    videoView.setVideoURI(pResult);
                    videoView.requestFocus();
                    videoView.start();

                    videoView.setOnPreparedListener(new OnPreparedListener()
                    {
                        public void onPrepared(MediaPlayer mp)
                        {
                            /*
                             * When the video is ready for playback we hide the ProgressBar
                             * which will cause the VideoView to be displayed.
                             */
                            progressBar.setVisibility(View.GONE);
                            tvProgress.setVisibility(View.GONE);
                        }
                    });
                }
                else
                {
                    // A null Uri is turned into an exception, so both failure paths share the
                    // catch block below and its error dialog.
                    throw new RuntimeException("Invalid NULL Url");
                }
            }
            catch (Exception ex)
            {
                Log.e(this.getClass().getSimpleName(), "Error playing video!", ex);
                showErrorAlert();
            }
        }


        /*****************************************************************************************
         * Shows the error AlertDialog
         *****************************************************************************************/
        private void showErrorAlert()
        {
            try
            {
                // Both ways of leaving the dialog, the OK button and cancelling, finish the
                // activity, so an error ends the player screen.
                AlertDialog.Builder	builder = new AlertDialog.Builder(ActStreamPlayer.this);

                builder.setTitle(MSG_ERROR);
                builder.setMessage(MSG_ERROR_MSG);
                builder.setOnCancelListener(	new OnCancelListener() {
                    public void onCancel(DialogInterface dialog)
                    {
                        finish();
                    }});
                builder.setPositiveButton("OK",	new Dialog.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich)
                    {
                        finish();
                    }});

                AlertDialog	lDialog = builder.create();

                lDialog.show();
            }
            catch (Exception ex)
            {
                // Failures while building or showing the dialog are only logged, and the activity
                // stays open.
                Log.e(ActStreamPlayer.class.getSimpleName(), "Problem showing error dialog", ex);
            }
        }


        /*****************************************************************************************
         * (non-Javadoc)
         * @see android.os.AsyncTask#onProgressUpdate(Progress[])
         *****************************************************************************************/
        @Override
        protected void onProgressUpdate(String... pValues)
        {
            super.onProgressUpdate(pValues);
            try
            {
                // Only the first published value is shown; an empty call or a missing view throws,
                // and the error is logged instead of crashing.
                tvProgress.setText(pValues[0]);
            }
            catch (Exception ex)
            {
                Log.e(ActStreamPlayer.class.getSimpleName(), "Error updating video status!", ex);
            }
        }

    }

}
