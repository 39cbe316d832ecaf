/*
 * Image button with the move icon that opens the tide-information edit modal for the detail type
 * given to initialize. On a click it calls QuickOperationGuardHelper.start with the view before
 * the transition. Until initialize runs, the modal receives a null type.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationEditButtonCustomView extends ImageView
{
	/**
	 * Passed to the modal on each click, so a later initialize call changes what the next click
	 * opens.
	 */
	private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;

	public TideInformationEditButtonCustomView(Context context)
	{
		super(context);
		initViews(context);
	}

	public TideInformationEditButtonCustomView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public TideInformationEditButtonCustomView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TideInformationEditButtonCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	private void initViews(Context context)
	{
		setImageResource(R.mipmap.component_move);

		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Called first on every click, before the modal is opened.
				ViewUtil.QuickOperationGuardHelper.start(v);

				TransitionManager.getInstance().openTideInformationEditModalWindow(mDetailType);
			}
		});
	}

	public void initialize(PointDetailTideInformationOrder.DETAIL_TYPE type)
	{
		mDetailType = type;
	}
}
