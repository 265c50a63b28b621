/*
 * Plays the video at the intent's videoPath extra full screen, with no title bar and in landscape,
 * with a MediaController for playback controls, and starts playing as soon as the screen is
 * created.
 */
package com.elmelix.android.epub.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elmelix.android.epub.R;

public class OpenVideoActivity extends Activity {
	private VideoView openVideo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Switching from portrait can recreate the activity, and onCreate then runs again with
		// landscape already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.epub_open_video);
	    String videoPath = getIntent().getStringExtra("videoPath");
	    openVideo = (VideoView) findViewById(R.id.epub_open_video_ID);
	    MediaController mc = new MediaController(this);
	    openVideo.setMediaController(mc);
	    openVideo.setVideoPath(videoPath);
	    openVideo.requestFocus();
	    openVideo.start();
	}
}
