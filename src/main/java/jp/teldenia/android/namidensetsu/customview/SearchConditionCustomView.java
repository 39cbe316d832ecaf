/*
 * Shows one group category as a collapsible search condition section. The constructors only
 * inflate the outer layout. initialize builds the header with the category name and an arrow icon,
 * and a tap on the header row toggles the container open or closed. It also registers a callback
 * that builds the body lazily: it inflates a MainConditionSearchCustomView, initializes it with
 * the category and copies mTag into it. clearData resets the body's conditions, if the body has
 * been built, and then closes the section.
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

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SearchConditionCustomView extends LinearLayout implements View.OnClickListener
{
	private ExpandLayoutCustomView mRootView;

	private MainConditionSearchCustomView mLnSearchCondition;

	private WeakReference<FragmentManager> mFragmentManagerRef;

	/**
	 * Copied into the body only when setBodyView runs, so it must be set before the section first
	 * opens; later changes are not passed on.
	 */
	public String mTag;
	/**
	 * Kept for the lazy body build, which happens after initialize returns.
	 */
	private GroupCategoryListEntity mGroupCategory;

	public SearchConditionCustomView( Context context )
	{
		super( context );
		initViews( context );
	}

	public SearchConditionCustomView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initViews( context );
	}

	public SearchConditionCustomView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initViews( context );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public SearchConditionCustomView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		initViews( context );
	}

	private void initViews( Context context )
	{
		LayoutInflater inflater = LayoutInflater.from( context );
		inflater.inflate( R.layout.search_condition_custom_view_layout, this );
	}

	/**
	 * Must run before onClick or clearData, because mRootView is assigned only here.
	 */
	public void initialize( final FragmentManager fragmentManager, GroupCategoryListEntity groupCategory, boolean isOpen )
	{
		mFragmentManagerRef = new WeakReference<>( fragmentManager );
		mGroupCategory = groupCategory;
		final LayoutInflater inflater = LayoutInflater.from( getContext() );
		mRootView = ViewUtil.findViewById( this, ExpandLayoutCustomView.class, R.id.search_condition_customview_root );
		final View headerView = inflater.inflate( R.layout.search_condition_expandable, mRootView.getHeaderRoot(), true );
		final TextView tvCategory = ViewUtil.findViewById( headerView, TextView.class, R.id.tvCategoryHeader );
		final LinearLayout root = ViewUtil.findViewById( headerView, LinearLayout.class, R.id.lnRoot );
		// The header row uses this view as its click listener; onClick acts only on this row's id.
		root.setOnClickListener( this );
		tvCategory.setText( mGroupCategory.mPCategoryName );
		mRootView.setExpandLayoutCustomViewCallbacks( new ExpandLayoutCustomView.OnExpandLayoutCustomViewCallbacks()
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
				// With attachToRoot true, inflate returns the body root, and the condition view is
				// looked up under it.
				final View mBodyView = inflater.inflate( R.layout.condition_search_expandable_main_body, mRootView.getBodyRoot(), true );
				// Stays null until the first setBodyView call, which is why clearData checks it.
				mLnSearchCondition = ViewUtil.findViewById( mBodyView, MainConditionSearchCustomView.class, R.id.lnMainConditionSearchBody );
				mLnSearchCondition.initialize( mGroupCategory );
				mLnSearchCondition.mTag = mTag;
			}
		} );
		mRootView.setTypeIcon( ExpandLayoutCustomView.TypeIconExpandable.ARROW );
		mRootView.setOpenCloseButton( ViewUtil.findViewById( headerView, ImageView.class, R.id.imvExpandable ) );
		// When isOpen is false the section starts closed and the body is not built during
		// initialize.
		if( isOpen )
		{
			mRootView.setIsOpen( true );
			mRootView.openExpand();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if( EventBus.getDefault().isRegistered( this ) )
		{
			EventBus.getDefault().unregister( this );
		}
	}

	@Override
	public void onClick( View v )
	{
		// Open state is read from the container itself, so the header tap and clearData share the
		// same notion of open.
		final int id = v.getId();
		if( id == R.id.lnRoot )
		{
			if( this.mRootView.isIsOpen() )
			{
				this.mRootView.closeExpand();
			}
			else
			{
				this.mRootView.openExpand();
			}
		}
	}

	/**
	 * Conditions are reset only if the body has been built; the section is closed in every case.
	 */
	public void clearData()
	{
		if( mLnSearchCondition != null )
		{
			mLnSearchCondition.clearData( mLnSearchCondition.mLnSearchCondition );
		}
		mRootView.closeExpand();
	}
}
