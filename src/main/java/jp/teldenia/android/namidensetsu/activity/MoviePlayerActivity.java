/*
 * Plays a movie in an embedded web view. The URL comes from the intent extra built by
 * getBootableIntent, and the close button finishes the activity. The activity passes its resume
 * and pause to the view so playback follows its lifecycle.
 */
package jp.teldenia.android.namidensetsu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MoviePlayerActivity extends BaseActivity {
	private final static String ARGS_KEY_URL = "ARGS_KEY_URL";
	
	private WebCustomView mWeb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.movie_player_screen);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(ARGS_KEY_URL);

		mWeb = ViewUtil.findViewById(this, WebCustomView.class, R.id.movie_player_web_custom_view);
		// The view is set up for movie playback before the URL loads, so the page loads with those
		// settings.
		mWeb.initializeMoviePlayer();
		mWeb.loadUrl(url);

		View closeButton = ViewUtil.findViewById(this, View.class, R.id.movie_player_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MoviePlayerActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWeb.onResume();
	}
	
	@Override
	protected void onPause() {
		// The web view is paused before super.onPause. On resume, the order is reversed.
		mWeb.onPause();
		super.onPause();
	}

	public static Intent getBootableIntent(String url, Context ctx) {
		// The application context keeps the intent from holding a reference to the calling
		// activity.
		Intent i = new Intent(ctx.getApplicationContext(), MoviePlayerActivity.class);
		i.putExtra(ARGS_KEY_URL, url);
		return i;
	}
}
