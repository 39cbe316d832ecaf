/*
 * Builds a collapsible "today's summary" panel for a point detail screen inside an
 * ExpandLayoutCustomView: the constructors inflate the container, attach a header and the shared
 * footer, hide the footer's help button and hand the footer's expand button to the container. The
 * body is not built up front; it is inflated in the setBodyView callback, which reads mAreaId and
 * mTodaysSummaryHeader, both of which only initialize(int, ...) sets. The String overload of
 * initialize looks up the point's area id in DataHolder and sets the edit button, then delegates
 * to the int overload, which stores the area and requests a header update.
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

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PointDetailTodaysSummaryCustomView extends LinearLayout
{
	/**
	 * Expandable container; the header, footer and body layouts are inflated into its separate
	 * roots.
	 */
	private ExpandLayoutCustomView mRoot;

	/**
	 * Area id handed to the body when setBodyView builds it; stays 0 until initialize runs.
	 */
	private int mAreaId;

	private TodaysSummaryHeaderCustomView mTodaysSummaryHeader;

	public PointDetailTodaysSummaryCustomView( Context context )
	{
		super( context );
		initViews( context );
	}

	public PointDetailTodaysSummaryCustomView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initViews( context );
	}

	public PointDetailTodaysSummaryCustomView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initViews( context );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public PointDetailTodaysSummaryCustomView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		initViews( context );
	}

	/**
	 * Shared by every constructor, so the container, header and footer exist before any initialize
	 * call.
	 */
	private void initViews( Context context )
	{
		final LayoutInflater inflater = LayoutInflater.from( context );
		inflater.inflate( R.layout.point_detail_todays_summary_custom_view_layout, this );

		mRoot = ViewUtil.findViewById( this, ExpandLayoutCustomView.class, R.id.point_detail_todays_summary_root );
		inflater.inflate( R.layout.point_detail_todays_summary_custom_view_layout_header, mRoot.getHeaderRoot(), true );

		// With attachToRoot true, inflate returns the footer root itself, so the help and expand
		// buttons are looked up under that root.
		final View informationFooter = inflater.inflate( R.layout.point_detail_common_custom_view_layout_footer, mRoot.getFooterRoot(), true );
		final HelpButtonCustomView help = ViewUtil.findViewById( informationFooter, HelpButtonCustomView.class, R.id.point_detail_common_help );
		// This panel shows no help, unlike the wind-and-tide panel, which configures the same
		// footer button.
		help.setVisibility( View.GONE );

		mRoot.setExpandLayoutCustomViewCallbacks( new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks()
		{
			@Override
			public void onOpenExpand()
			{
			}

			@Override
			public void onCloseExpand()
			{
			}

			@Override
			public void setBodyView()
			{
				// Inflating with attachToRoot true returns mRoot.getBodyRoot(), so the body view
				// is looked up under the body root rather than in a detached view.
				final TodaysSummaryBodyCustomView body = ViewUtil.findViewById(
						inflater.inflate( R.layout.point_detail_todays_summary_custom_view_layout_body, mRoot.getBodyRoot(), true )
						, TodaysSummaryBodyCustomView.class, R.id.point_detail_todays_summary_todays_summary_body );
				body.initialize( mAreaId );

				// Refreshes the header once the body exists; this relies on initialize having
				// assigned mTodaysSummaryHeader.
				mTodaysSummaryHeader.requestUpdate();
			}
		} );
		mRoot.setOpenCloseButton( ViewUtil.findViewById( informationFooter, ImageView.class, R.id.point_detail_common_expand_button ) );
	}

	/**
	 * Only this overload configures the edit button; calling the int overload directly leaves it
	 * as inflated.
	 */
	public void initialize( String pointId, PointDetailTideInformationOrder.DETAIL_TYPE type )
	{
		final int areaId = DataHolder.getInstance().mPointListData.getPointListEntity( pointId ).mAreaId;

		final TideInformationEditButtonCustomView editButton = ViewUtil.findViewById( this, TideInformationEditButtonCustomView.class, R.id.point_detail_common_edit_mark );
		editButton.initialize( type );

		initialize( areaId, type );
	}

	/**
	 * mAreaId is stored first because both the header below and any later body creation read it.
	 */
	public void initialize( int areaId, PointDetailTideInformationOrder.DETAIL_TYPE type )
	{
		mAreaId = areaId;

		// The header is searched under mRoot because the header layout was inflated into its
		// header root.
		mTodaysSummaryHeader = ViewUtil.findViewById( mRoot, TodaysSummaryHeaderCustomView.class, R.id.point_detail_todays_summary_todays_summary_header );
		mTodaysSummaryHeader.initialize( TodaysSummaryHeaderCustomView.TYPE.POINT_DETAIL, mAreaId, type );
		mTodaysSummaryHeader.requestUpdate();
	}
}
