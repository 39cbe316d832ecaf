/*
 * Shows one row of a scored forecast: a date with its day of week, a five-star score and up to six
 * weather icons. initViews caches the five star and six weather image views and derives their draw
 * heights from the date text size. update fills the first starCount stars and shows as many
 * weather icons as WeatherComboTable returns for the weather id, hiding the remaining slots.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.table.WeatherComboTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class ScoredWeatherCustomView extends LinearLayout
{
	private TextView mDate;

	private ImageView[] mStars;

	private ImageView[] mWeathers;

	/**
	 * Star height is 1.4 times the date text size, truncated to int; for 20px text it is 28px.
	 */
	private int mStarHeight;

	/**
	 * Weather icon height is 1.6 times the date text size; for 20px text it is 32px, so the icons
	 * are drawn slightly taller than the stars.
	 */
	private int mWeatherHeight;

	public ScoredWeatherCustomView( Context context )
	{
		super( context );
		initViews( context );
	}

	public ScoredWeatherCustomView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initViews( context );
	}

	public ScoredWeatherCustomView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initViews( context );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public ScoredWeatherCustomView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		initViews( context );
	}

	private void initViews( Context context )
	{
		final View root = LayoutInflater.from( context ).inflate( R.layout.scored_weather_custom_view, this );

		mDate = ViewUtil.findViewById( root, TextView.class, R.id.scored_weather_date );

		mStars = new ImageView[ 5 ];
		mStars[0] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_star1 );
		mStars[1] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_star2 );
		mStars[2] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_star3 );
		mStars[3] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_star4 );
		mStars[4] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_star5 );

		mWeathers = new ImageView[6];
		mWeathers[0] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather1 );
		mWeathers[1] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather2 );
		mWeathers[2] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather3 );
		mWeathers[3] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather4 );
		mWeathers[4] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather5 );
		mWeathers[5] = ViewUtil.findViewById( root, ImageView.class, R.id.scored_weather_weather6 );

		// Computed once here, so a later change to the date text size does not resize the images.
		mStarHeight = ( int ) ( mDate.getTextSize() * 1.4F );
		mWeatherHeight = ( int ) ( mDate.getTextSize() * 1.6F );
	}

	public void update( Date date, final int starCount, final int weatherId )
	{
		final String dateStr = CalendarUtil.getDayWithDowFromDate( date );
		mDate.setText( dateStr );

		// Star i is yellow when i < starCount; with starCount 3, stars 0 to 2 are yellow and 3 to
		// 4 gray. Any value of 0 or less makes all five gray, and any value of 5 or more makes all
		// five yellow.
		for( int i = 0; i < mStars.length; i++ )
		{
			ImageLoaderManager.draw( i < starCount ? R.mipmap.star_yellow : R.mipmap.star_gray, mStars[i], 0, mStarHeight );
		}

		// The weather id maps to a list of image resources, one per icon slot.
		final int[] weatherImageIds = WeatherComboTable.getImageResIds( weatherId );

		for( int i = 0; i < mWeathers.length; i++ )
		{
			// Same as i < length: with 2 image ids, slots 0 and 1 are shown and slots 2 to 5 are
			// hidden. Ids beyond the sixth are never drawn.
			if( i <= ( weatherImageIds.length - 1 ) )
			{
				mWeathers[i].setVisibility( View.VISIBLE );
				ImageLoaderManager.draw( weatherImageIds[i], mWeathers[i], 0, mWeatherHeight );
			}
			else
			{
				mWeathers[i].setVisibility( View.GONE );
			}
		}
	}
}
