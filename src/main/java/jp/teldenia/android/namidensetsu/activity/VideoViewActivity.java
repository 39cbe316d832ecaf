/*
 * Plays a video from a URL passed by intent, using the platform VideoView with a media controller.
 * Playback starts automatically when the player reports it is prepared. The close button finishes
 * the activity. getBootableIntent builds the launching intent with the URL extra under the key
 * this activity reads back.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.debug.DebugNet;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class VideoViewActivity extends BaseActivity {
	private final static String ARGS_KEY_URL = "ARGS_KEY_URL";
	
	private VideoView mVideoView;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_view_screen);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(ARGS_KEY_URL);

		// The URL is logged through the network debug logger before playback.
		DebugNet.putLog(SharedStringBuilder.get().append("url：").append(url).toString());
		
		mVideoView = ViewUtil.findViewById(this, VideoView.class, R.id.video_view_video_view);
		mVideoView.setMediaController(new MediaController(this));
        // The string is parsed into a Uri, so the URL must be in a form Uri.parse accepts.
        mVideoView.setVideoURI(Uri.parse(url));
        // The listener is set after the URI, and start is called only once the media is prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	mVideoView.start();
            }
        });
		
        View closeButton = ViewUtil.findViewById(this, View.class, R.id.video_view_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoViewActivity.this.finish();
			}
		});
	}

	public static Intent getBootableIntent(String url, Context ctx) {
		// The application context avoids tying the intent to the caller's activity.
		Intent i = new Intent(ctx.getApplicationContext(), VideoViewActivity.class);
		i.putExtra(ARGS_KEY_URL, url);
		return i;
	}
}
