/*
 * Builds a collapsible wind-and-tide panel for one prefecture. A weather data view and a footer
 * holding a date selector sit inside the header layout, and the container's open and close
 * callbacks show or hide them together. The date starts at construction time. Picking a date
 * replaces it and calls update(true). initialize resolves the prefecture from a point id, sets the
 * title, initializes the weather data with the prefecture's map id and opens the panel. update
 * later re-reads the prefecture by the stored id and pushes the map id and current date to either
 * updateOld or update on the weather data view.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailWindAndTideCustomView extends LinearLayout
{
	private ExpandLayoutCustomView mRoot;

	/**
	 * Set by initialize from the point's entity; update looks the prefecture up again by this id
	 * each time instead of caching the entity.
	 */
	private int mPrefectureId;
	private WeatherDataCustomView mWeatherData;

	/**
	 * Date shown by the weather data; seeded with the current time in initViews and replaced on
	 * every date selection.
	 */
	private Date mDate;

	/**
	 * Footer row inside the header layout (not the container footer); it is visible only while the
	 * panel is open.
	 */
	private View mFooter;

	public PointDetailWindAndTideCustomView( Context context )
	{
		super( context );
		initViews( context );
	}

	public PointDetailWindAndTideCustomView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initViews( context );
	}

	public PointDetailWindAndTideCustomView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initViews( context );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public PointDetailWindAndTideCustomView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		initViews( context );
	}

	private void initViews( Context context )
	{
		// Assigned before anything else because the date selector initialized at the end of this
		// method is seeded from it.
		mDate = new Date();
		final LayoutInflater inflater = LayoutInflater.from( context );
		inflater.inflate( R.layout.point_detail_wind_and_tide_custom_view_layout, this );

		mRoot = ViewUtil.findViewById( this, ExpandLayoutCustomView.class, R.id.point_detail_wind_and_tide_root );
		final View weatherDataHeaderRoot = inflater.inflate( R.layout.point_detail_wind_and_tide_custom_view_layout_header, mRoot.getHeaderRoot(), true );

		final View informationFooter = inflater.inflate( R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true );
		final HelpButtonCustomView help = ViewUtil.findViewById( informationFooter, HelpButtonCustomView.class, R.id.point_detail_common_help );
		help.initialize( getResources().getInteger( R.integer.help_type_point_detail_wind_and_tide ) );

		mRoot.setExpandLayoutCustomViewCallbacks( new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks()
		{
			@Override
			public void onOpenExpand()
			{
				// mWeatherData and mFooter are assigned further down in initViews, so these
				// callbacks depend on being invoked only after initViews has finished.
				mWeatherData.open();
				mFooter.setVisibility( View.VISIBLE );
			}

			@Override
			public void onCloseExpand()
			{
				mWeatherData.close();
				mFooter.setVisibility( View.GONE );
			}

			@Override
			public void setBodyView()
			{
			}
		} );

		// The weekly forecast link opens the tide tool scene with a WEEKLY_FORECAST parameter
		// bundle; it does not depend on the selected prefecture or date.
		ViewUtil.findViewById( weatherDataHeaderRoot, View.class, R.id.point_detail_wind_and_tide_weekly_forecast ).setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				final Bundle parameter = TideToolFragment.getParameter( TideToolFragment.TYPE.WEEKLY_FORECAST );
				TransitionManager.getInstance().openScene( TransitionManager.SCENE.TIDE_TOOL, parameter );
			}
		} );

		mRoot.setOpenCloseButton( ViewUtil.findViewById( informationFooter, ImageView.class, R.id.point_detail_common_expand_button ) );

		mWeatherData = ViewUtil.findViewById( weatherDataHeaderRoot, WeatherDataCustomView.class, R.id.point_detail_wind_and_tide_weather_data );

		mFooter = ViewUtil.findViewById( weatherDataHeaderRoot, View.class, R.id.point_detail_wind_and_tide_footer );
		// Starts hidden; onOpenExpand makes it visible and onCloseExpand hides it again.
		mFooter.setVisibility( View.GONE );

		final DateSelectorCustomView dateSelector = ViewUtil.findViewById( mFooter, DateSelectorCustomView.class, R.id.point_detail_wind_and_tide_date_selector );

		// The selector starts on the same day as mDate, so the selector and the weather data agree
		// before any selection is made.
		dateSelector.initialize( CalendarUtil.getCalendarFromDate( mDate ), new DateSelectorCustomView.OnSelectedDateCallback()
		{
			@Override
			public void onSelectedDate( Date date )
			{
				// The selected Date is copied into a new instance, so later changes to the
				// caller's object do not alter mDate.
				mDate = new Date( date.getTime() );
				// A date picked here always goes through the updateOld branch of update.
				update( true );
			}

			@Override
			public void onClickDate()
			{

			}
		} );
	}

	public void initialize( String pointId, PointDetailTideInformationOrder.DETAIL_TYPE type )
	{
		mPrefectureId = DataHolder.getInstance().mPointListData.getPointListEntity( pointId ).mPrefectureId;

		final TideInformationEditButtonCustomView editButton = ViewUtil.findViewById( this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark );
		editButton.initialize( type );

		final PrefectureListEntity prefecture = DataHolder.getInstance().mPrefectureListData.getEntity( mPrefectureId );
		// The title is set even for an unknown prefecture, using an empty name, before the method
		// returns early.
		final String prefectureName = prefecture != null ? prefecture.mName : "";
		final TextView title = ViewUtil.findViewById( this, TextView.class, R.id.point_detail_wind_and_tide_title );
		final Context context = getContext();
		title.setText( context.getString( R.string.component_wind_and_tide_title_prefix, prefectureName ) );

		// Without a prefecture there is no map id, so the weather data stays uninitialized and the
		// panel is not opened.
		if( prefecture == null )
		{
			return;
		}
		final String mapId = prefecture.mMapId;
		mWeatherData.initialize( WeatherDataCustomView.TYPE.WIND_AND_TIDE
				, mapId, mDate, false, false, false );

		// The panel is opened only after the weather data has its map id and date.
		mRoot.openExpand();
	}

	/**
	 * Does nothing when the stored prefecture id no longer resolves; otherwise old chooses
	 * updateOld over update for the same map id and date.
	 */
	public void update( boolean old )
	{
		final PrefectureListEntity prefecture = DataHolder.getInstance().mPrefectureListData.getEntity( mPrefectureId );
		if( prefecture == null )
		{
			return;
		}
		final String mapId = prefecture.mMapId;
		if( old )
		{
			mWeatherData.updateOld( mapId, mDate  );
		}
		else
		{
			mWeatherData.update( mapId, mDate );
		}
	}

}
