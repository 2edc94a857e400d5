/*
 * Plays a YouTube video identified by the "vid" intent extra. onCreate sets up a full-screen,
 * keep-screen-on player and starts QueryYouTubeTask. Its background step picks a preferred format
 * from the network type and calls calculateYouTubeUrl to fetch the video information and choose a
 * stream URL. onPostExecute then either starts the VideoView on that URL or shows an error alert,
 * using the reason field that calculateYouTubeUrl fills on a failed lookup. The YoutubeInformation
 * record from ConfigurationUtility gets its error text set when a reason is shown and cleared on
 * success.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.ConfigurationUtility;
import de.valdenia.appcreator.youtube.YoutubeInformation;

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

public class ActPlayerYoutube extends Activity {

	private static final String YOUTUBE_VIDEO_INFORMATION_URL = "https://www.youtube.com/get_video_info?&video_id=";

	private static final String TAG = "ActPlayerYoutube";
	
	private static final String MSG_BUFFERING = "Buffering Video";
	private static final String MSG_ERROR = "Communications Error";
	private static final String MSG_ERROR_MSG = "An error occurred during the retrieval of the video.";
	private static final String MSG_INIT = "Initializing";

	private ProgressBar progressBar;
	private TextView tvProgress;
	private VideoView videoView;

	private String videoId = null;
	
	/**
	 * Set by calculateYouTubeUrl only when the response has status fail and carries a reason; read
	 * later by showErrorAlert on the UI thread.
	 */
	private String reason;
	
	private YoutubeInformation ytInfo;
	
	private QueryYouTubeTask queryYouTubeTask;
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.act_video_player);

		
		progressBar = (ProgressBar) findViewById(R.id.stream_player_progressbar);
		tvProgress = (TextView) findViewById(R.id.stream_player_tv_progress);
		videoView = (VideoView) findViewById(R.id.stream_player_videoview);

		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		tvProgress.setText(MSG_INIT);
		
		videoId = this.getIntent().getStringExtra("vid");
		
		ConfigurationUtility configUtil = new  ConfigurationUtility(this.getApplicationContext());
		ytInfo = configUtil.getYoutubeInformationByVideoId(this.videoId);
		// Kept in a field so onDestroy can cancel it if the activity goes away before the lookup
		// finishes.
		queryYouTubeTask = (QueryYouTubeTask) new QueryYouTubeTask().execute();
	}
	
	
	/**
	 * A blocking network call, so it has to run off the UI thread, as doInBackground does. It
	 * returns null either when the response reports failure (with the reason stored) or when no
	 * stream map is present; otherwise it returns the URL of the chosen format.
	 */
	public String calculateYouTubeUrl(int ytQuality, String pYouTubeVideoId) throws IOException,
	ClientProtocolException, UnsupportedEncodingException {
		

		String url = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(YOUTUBE_VIDEO_INFORMATION_URL
				+ pYouTubeVideoId);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			httpResponse.getEntity().writeTo(byteArrayOutputStream);
		} finally {
			// The connection manager is shut down in finally, even when the request or copying the
			// body throws.
			httpClient.getConnectionManager().shutdown();
		}
		String response = byteArrayOutputStream.toString("UTF-8");
		String[] responseStrings = response.split("&");
		Map<String, String> argMap = new HashMap<String, String>();
		// Each "&" part is split at "=". Parts without "=" are skipped, only the text between the
		// first and second "=" is kept (for example "a=b=c" stores "b"), and a repeated key keeps
		// its last value.
		for (String responseString : responseStrings) {
			String[] argValStrArr = responseString.split("=");
			if (argValStrArr != null) {
				if (argValStrArr.length >= 2) {
					argMap.put(argValStrArr[0],
							URLDecoder.decode(argValStrArr[1], "UTF-8"));
				}
			}
		}
		// The values were decoded when they were stored.
		if(argMap.get("status") != null && argMap.get("status").equalsIgnoreCase("fail") && argMap.get("reason") != null){
			this.reason = argMap.get("reason");
		}
		else{
			// Each comma entry of fmt_list contributes the number before its first "/", giving the
			// available format ids in listing order.
			String fmtList = argMap.get("fmt_list");
			ArrayList<Integer> ytQualitysAvailable = new ArrayList<Integer>();
			if (fmtList != null) {
				String[] fmtListStrings = fmtList.split(",");
				for (String fmtString : fmtListStrings) {
					String[] fmtSplitString = fmtString.split("/");
					ytQualitysAvailable.add(Integer
							.parseInt(fmtSplitString[0]));
				}
			}
			String streamList = argMap.get("url_encoded_fmt_stream_map");
			if (streamList != null) {
				String[] streamQualityStrings = streamList.split(",");
				ArrayList<String> streams = new ArrayList<String>();
				// One URL is collected per comma entry, in stream-map order. The final lookup
				// relies on this list lining up index by index with the ids from fmt_list. An
				// entry without url adds null.
				for (String streamQualityString : streamQualityStrings) {
					String[] args = streamQualityString.split("&");
					Map<String, String> argsMap = new HashMap<String, String>();
					for (String arg : args) {
						String[] argValStrArr = arg.split("=");
						if (argValStrArr != null) {
							if (argValStrArr.length >= 2) {
								argsMap.put(argValStrArr[0], URLDecoder.decode(argValStrArr[1], "UTF-8"));
							}
						}
					}
					streams.add(argsMap.get("url"));
				}
				// The supported ids in fallback order. The search below starts from the requested
				// id's position in this list.
				ArrayList<Integer> supportedFormatIds = new ArrayList<Integer>();
				supportedFormatIds.add(13);
				supportedFormatIds.add(17);
				supportedFormatIds.add(18);
				supportedFormatIds.add(22);
				// When the requested format is missing, the code first walks down the supported
				// list and takes the first available id. If none lower is available, it scans
				// upward instead. For example, requesting 18 with [22, 17] available picks 17,
				// while requesting 17 with only [22] fails at 17 and 13, then scans upward to 22.
				if(!ytQualitysAvailable.contains(ytQuality)){
					int i = supportedFormatIds.indexOf(ytQuality);
					for(; i >= 0; i--){
						if(ytQualitysAvailable.contains(supportedFormatIds.get(i))){
							ytQuality = supportedFormatIds.get(i);
							break;
						}
						else{
							if(i == 0){
								for(int j = supportedFormatIds.indexOf(ytQuality); j < supportedFormatIds.size(); j++){
									if(ytQualitysAvailable.contains(supportedFormatIds.get(j))){
										ytQuality = supportedFormatIds.get(j);
										break;
									}
								}
							}
						}
					}
				}
				// The chosen id's position in fmt_list selects the matching entry in streams.
				int streamMapIndex = ytQualitysAvailable.indexOf(ytQuality);
				url = streams.get(streamMapIndex);
			}
		}
		return url;
	}
		
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// cancel(true) may interrupt the background lookup. The fields are cleared afterwards so
		// later callbacks find no task or view.
		if (this.queryYouTubeTask != null)
			this.queryYouTubeTask.cancel(true);
		if (this.videoView != null)
			this.videoView.stopPlayback();
		this.queryYouTubeTask = null;
		this.videoView = null;
	}

	private class QueryYouTubeTask extends AsyncTask<Void, String, Uri> {
		@Override
		protected Uri doInBackground(Void... pParams) {
			String url = null;
			int ytQuality = 17; // default is low quality
		
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				TelephonyManager telephoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
				// implying we have received internet from one of the networks if this check is satisfied
				if ((wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getIpAddress() != 0)
						|| ((((telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS)) 
								|| (telephoneManager.getNetworkType() ==  TelephonyManager.NETWORK_TYPE_HSUPA)
								|| (telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPA)
								|| (telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSDPA)
								|| (telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_0)
								|| (telephoneManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EVDO_A))
								&& TelephonyManager.DATA_CONNECTED == telephoneManager.getDataState())) {
				
					// Reached when wifi is enabled with a nonzero IP address, or when the mobile
					// network is one of the listed UMTS, HSPA or EVDO types with data connected.
					// Otherwise the default of 17 stays.
					ytQuality = 18; // medium
				}
				// request video url
				url = calculateYouTubeUrl(ytQuality, videoId);
			} catch (Exception e) {
				// Any failure, including network and parsing errors, is only logged and leaves url
				// null, so onPostExecute shows the error alert.
				Log.e(TAG, "Error occurred while retrieving information from YouTube", e);
			}
			
			return url != null ? Uri.parse(url) : null;
		}


		@Override
		protected void onPostExecute(Uri pResult) {
			super.onPostExecute(pResult);
			
			// Sends the buffering text through onProgressUpdate so the status label changes before
			// playback starts.
			publishProgress(MSG_BUFFERING);

			try {
				// A cancelled task neither plays nor shows an error.
				if (isCancelled()) {
					// NOP
				} else if (pResult == null) {
					showErrorAlert();
				} else {
					
					// Clearing the error text on the record marks this lookup as successful.
					if (ytInfo != null )
						ytInfo.error = "";
					MediaController lMediaController = new MediaController(
							ActPlayerYoutube.this);
					videoView.setMediaController(lMediaController);
					videoView.setVideoURI(pResult);
					videoView.requestFocus();
					videoView.start();

					videoView
							.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer pMediaPlayer) {
									progressBar.setVisibility(View.GONE);
									tvProgress.setVisibility(View.GONE);

								}
							});
				}
			} catch (Exception e) {
				// Failures while starting playback are logged and reported with the same alert
				// used for a failed lookup.
				Log.e(getClass().getSimpleName(), "Error playing video!", e);
				showErrorAlert();
			}
		}

		@Override
		protected void onProgressUpdate(String... pValues) {
			super.onProgressUpdate(pValues);
			
			try {
				tvProgress.setText(pValues[0]);
			} catch (Exception e) {
				Log.e(TAG, "Error updating video status!", e);
			}
		}
		

		/**
		 * When a failure reason exists, it is rendered as HTML in a WebView and copied into
		 * ytInfo.error; otherwise a generic message is shown. Both the OK button and cancelling
		 * the dialog finish the activity.
		 */
		private void showErrorAlert() {
			
			try{
				AlertDialog.Builder lBuilder = new AlertDialog.Builder(ActPlayerYoutube.this);
				lBuilder.setTitle(MSG_ERROR);
				
				if (reason != null && !reason.equalsIgnoreCase("")){
					WebView wv = new WebView(ActPlayerYoutube.this);
					if (ytInfo != null)
						ytInfo.error = reason;
					wv.loadDataWithBaseURL("fake://fake.de", reason, "text/html", "UTF8", null);
					lBuilder.setView(wv);
				} else {
				  lBuilder.setMessage(MSG_ERROR_MSG);
				}
				
				lBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						ActPlayerYoutube.this.finish();
						
					}
				});
				
				lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface pDialog, int pWhich) {
						ActPlayerYoutube.this.finish();
						
					}
				});
				
				AlertDialog lDialog = lBuilder.create();
				lDialog.show();
			
			} catch (Exception e){
				Log.e(TAG, "Problem showing error dialog", e);
			}
		}

	}
}
