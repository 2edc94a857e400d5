/*
 * Full-screen player for the media URI passed as the intent's data. onCreate shows a loading
 * indicator and starts the VideoView with a MediaController. The prepared listener hides the
 * indicator once playback is ready; a playback error instead opens an alert whose OK button
 * finishes the activity. The screen is kept on during playback, and onDestroy clears that flag and
 * stops playback.
 */
package de.valdenia.appcreator.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import de.valdenia.appcreator.R;

public class ActPlayerMedia extends Activity {

	private static final String MSG_LOADING = "Loading" ;
	private ProgressBar progressBar;
	private TextView tvProgress;
	private VideoView videoView;
	
	
	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// requestWindowFeature has to come before setContentView, which follows below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		  WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.act_video_player);
		
		progressBar = (ProgressBar) findViewById(R.id.stream_player_progressbar);
		tvProgress = (TextView) findViewById(R.id.stream_player_tv_progress);
		videoView = (VideoView) findViewById(R.id.stream_player_videoview);
		
		// Raises the spinner above the video surface so it stays visible while loading.
		progressBar.bringToFront();
		progressBar.setVisibility(View.VISIBLE);
		tvProgress.setText(MSG_LOADING);
		
		Uri lUri = this.getIntent().getData();
		
		final MediaController mediaController = new MediaController(this);
		// The timeout is in milliseconds, so the controls show for 50 seconds. onPrepared shows
		// them again once the media is ready.
		mediaController.show(50000);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(lUri);
		videoView.requestFocus();
		videoView.start();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showErrorAlert();
				Log.e("ActPlayerMedia", "videoview error what "  + what + " extra " + extra);
				return true;
			}
		});
		
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer pMediaPlayer) {
				progressBar.setVisibility(View.GONE);
				tvProgress.setVisibility(View.GONE);
				mediaController.show(50000);
				
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (videoView != null){
			videoView.stopPlayback();
		}
	}
	
	/**
	 * Any failure while building or showing the dialog is only logged, and in that case the
	 * activity stays open.
	 */
	private void showErrorAlert() {
		
		try{
			AlertDialog.Builder lBuilder = new AlertDialog.Builder(this);
			lBuilder.setTitle("Error");
			lBuilder.setMessage("Error while playing the video");
			
			lBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface pDialog, int pWhich) {
					pDialog.dismiss();
					ActPlayerMedia.this.finish();
					
				}
			});
			
			AlertDialog lDialog = lBuilder.create();
			lDialog.show();
		
		} catch (Exception e){
			Log.e("ActStreamPlayer", "Problem showing error dialog", e);
		}
	}
	
	
}
