/*
 * Shows the selected prefecture as a drop-down-style title and lets the user change it through a
 * separate selector dialog. A tap registers this view on the default EventBus, creates a fresh tag
 * and asks TransitionManager to open the selector with that tag. The dialog's finished event comes
 * back through onEventMainThread, where only an event carrying the current tag is acted on. A
 * selection updates the text and notifies the callback, and the view unregisters after any
 * matching event or on detach. The id -1 means nothing is chosen and shows a placeholder text.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.fragment.PrefectureSelectDialogFragment;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class PrefectureSelectCustomView extends LinearLayout
{
	private TextView mText;

	private int mPrefectureId;

	/**
	 * Forwarded unchanged to openPrefectureSelector on every tap.
	 */
	private boolean mIsValidWholeOfCountry;

	private OnSelectedPrefectureCallback mCallback;

	/**
	 * Regenerated on each tap, so a finished event from an earlier dialog carries an older tag and
	 * is ignored.
	 */
	private String mTag;

	public PrefectureSelectCustomView( Context context )
	{
		super( context );
		initViews( context );
	}

	public PrefectureSelectCustomView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		initViews( context );
	}

	public PrefectureSelectCustomView( Context context, AttributeSet attrs, int defStyleAttr )
	{
		super( context, attrs, defStyleAttr );
		initViews( context );
	}

	@TargetApi( Build.VERSION_CODES.LOLLIPOP )
	public PrefectureSelectCustomView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
	{
		super( context, attrs, defStyleAttr, defStyleRes );
		initViews( context );
	}

	private void initViews( Context context )
	{
		final View root = LayoutInflater.from( context ).inflate( R.layout.drop_down_selector_title_custom_view, this );
		final View frame = ViewUtil.findViewById( root, View.class, R.id.drop_down_selector_title_frame );
		frame.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Guarded because a second tap before the dialog finishes would otherwise register
				// the same subscriber twice, which EventBus rejects.
				if( !EventBus.getDefault().isRegistered( PrefectureSelectCustomView.this ) )
				{
					EventBus.getDefault().register( PrefectureSelectCustomView.this );
				}
				mTag = OtherUtil.getUniqueString();

				//連打ガード
				ViewUtil.QuickOperationGuardHelper.start( v );

				final TransitionManager tm = TransitionManager.getInstance();
				tm.openPrefectureSelector( mIsValidWholeOfCountry, mTag );
			}
		} );

		mText = ViewUtil.findViewById( root, TextView.class, R.id.drop_down_selector_title_text );
	}

	/**
	 * setSelectedPrefecture runs before mCallback is assigned and with doCallback false, so
	 * initializing never fires the callback.
	 */
	public void initialize( int prefectureId, boolean isValidWholeOfCountry, OnSelectedPrefectureCallback callback )
	{
		setSelectedPrefecture( prefectureId, false );
		mIsValidWholeOfCountry = isValidWholeOfCountry;
		mCallback = callback;
		update();
	}

	/**
	 * -1 shows the placeholder string; an id with no entity leaves the current text as it is, and
	 * a found entity shows its name.
	 */
	public void update() {
		if( mPrefectureId == -1 )
		{
			mText.setText( R.string.choice_area );
			return;
		}

		final PrefectureListEntity entity = DataHolder.getInstance().mPrefectureListData.getEntity( mPrefectureId );
		if( entity != null )
		{
			mText.setText( entity.mName );
		}
	}

	/**
	 * Lets code outside the dialog flow change the selection; notification happens only when
	 * doCallback is true and a callback is set.
	 */
	public void setSelectedPrefecture( int prefectureId, boolean doCallback )
	{
		mPrefectureId = prefectureId;
		update();

		if( doCallback && mCallback != null )
		{
			mCallback.onSelectedPrefecture( mPrefectureId );
		}
	}

	/**
	 * EventBus delivers this on the main thread. A cancelled dialog with a matching tag changes
	 * nothing but still ends the registration.
	 */
	public void onEventMainThread( PrefectureSelectDialogFragment.PrefectureSelectDialogFragmentFinishedEvent event )
	{
		if( event.mTag.equals( mTag ) )
		{
			if( event.mIsSelected )
			{
				mPrefectureId = event.mPrefectureId;
				update();

				if( mCallback != null )
				{
					mCallback.onSelectedPrefecture( mPrefectureId );
				}
			}

			if( EventBus.getDefault().isRegistered( this ) )
			{
				EventBus.getDefault().unregister( this );
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// Covers the case where the view leaves the window while a dialog is still open, so the
		// bus stops holding this view.
		if( EventBus.getDefault().isRegistered( this ) )
		{
			EventBus.getDefault().unregister( this );
		}
	}

	public interface OnSelectedPrefectureCallback
	{

		void onSelectedPrefecture( final int _prefectureId );
	}
}
