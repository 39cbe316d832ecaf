/*
 * Shows the update-schedule text for either a point or an area. Each initialize overload looks up
 * its entity in DataHolder and renders that entity's mUpdateInfo as HTML into the text view
 * inflated at construction. When no entity exists, the text is left as inflated.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationUpdateScheduleCustomView extends LinearLayout
{
	public TideInformationUpdateScheduleCustomView(Context context)
	{
		super(context);
		initViews(context);
	}

	public TideInformationUpdateScheduleCustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public TideInformationUpdateScheduleCustomView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TideInformationUpdateScheduleCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.tide_information_update_schedule_custom_view, this);
	}

	/**
	 * Looks the point up by ID and returns without any change when DataHolder has no entity for
	 * it.
	 */
	public void initialize(String pointId)
	{
		PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
		if (entity == null)
		{
			return;
		}

		setUpdateInfo(entity.mUpdateInfo);
	}

	/**
	 * Looks the area up by ID; like the point overload, it returns silently when no entity exists.
	 */
	public void initialize(int areaId)
	{
		AreaListEntity entity = DataHolder.getInstance().mAreaListData.getEntity(areaId);
		if (entity == null)
		{
			return;
		}

		setUpdateInfo(entity.mUpdateInfo);
	}

	/**
	 * Html.fromHtml turns the markup into styled Spanned text. The text view is looked up inside
	 * this view's inflated layout, so it is found after any constructor has run.
	 */
	private void setUpdateInfo(String updateInfo)
	{
		Spanned spanned = Html.fromHtml(updateInfo);
		ViewUtil.findViewById(TideInformationUpdateScheduleCustomView.this, TextView.class, R.id.tide_information_update_schedule_text).setText(spanned);
	}
}
