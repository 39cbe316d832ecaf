/*
 * Shows a list dialog of overseas regions, named from Constants.FOREIGN_DATAS. The result is
 * reported as a ForeignAreaSelectDialogFragmentFinishedEvent on EventBus, carrying the caller's
 * tag so the receiver can match it. A tap posts mIsSelected true with the tapped index; closing
 * without a tap posts mIsSelected false. mIsFinishedEventPosted keeps it to one event per dialog.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.table.Constants;

/**
 * 海外地域選択ダイアログ
 */
public class ForeignAreaSelectDialogFragment extends DialogFragment {

	// ================================================================================
    // Constants
    // ================================================================================
	/** 引数:タグKEY */
	private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";

	// ================================================================================
    // Variables
    // ================================================================================
	/** 通知先フラグメントタグ */
	private String mTag;
	/**	通知フラグ */
	private boolean mIsFinishedEventPosted;

	// ================================================================================
    // Class
    // ================================================================================
	/**
	 * 海外地域選択ダイアログ終了イベント
	 */
	public static class ForeignAreaSelectDialogFragmentFinishedEvent {

		/** 通知先フラグメントタグ */
		public String mTag;
		/** 選択済みフラグ */
		public boolean mIsSelected;
		/** 選択インデックス */
		public int mIndex;
	}

    // ================================================================================
    // Static
    // ================================================================================
	public static ForeignAreaSelectDialogFragment newInstance(String tag) {
		ForeignAreaSelectDialogFragment fragment = null;
		Bundle args = new Bundle();
		// The tag is not read by this fragment; it is copied into every finished event so
		// receivers can pick out their own dialog.
		args.putString(ARGS_KEY_TAG, tag);

		fragment = new ForeignAreaSelectDialogFragment();

		fragment.setArguments(args);

		return fragment;
	}

    // ================================================================================
    // Method
    // ================================================================================
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();

		// フラグメントタグ
		mTag = args.getString(ARGS_KEY_TAG);

		// 選択肢の地域名
		String[] items = new String[Constants.FOREIGN_DATAS.length];
		// items[i] matches FOREIGN_DATAS[i], so the listener's which is an index into
		// FOREIGN_DATAS. For example, tapping the third name posts mIndex 2.
		for (int i = 0; i < Constants.FOREIGN_DATAS.length; i++) {
			items[i] = getString(Constants.FOREIGN_DATAS[i].mNameResId);
		}

		return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// イベント送信
				ForeignAreaSelectDialogFragmentFinishedEvent event = new ForeignAreaSelectDialogFragmentFinishedEvent();
				event.mTag = ForeignAreaSelectDialogFragment.this.mTag;
				event.mIsSelected = true;
				event.mIndex = which;
				EventBus.getDefault().post(event);
				// An item tap on an AlertDialog list also dismisses it. Setting the flag stops the
				// onDismiss that follows from posting a second, unselected event.
				ForeignAreaSelectDialogFragment.this.mIsFinishedEventPosted = true;
			}
		}).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dialogでの選択が行われずに終了した場合のみ
		if (!mIsFinishedEventPosted) {
			// イベント送信
			ForeignAreaSelectDialogFragmentFinishedEvent event = new ForeignAreaSelectDialogFragmentFinishedEvent();
			// mIndex keeps its default of 0 in this event, so receivers must check mIsSelected
			// before using it.
			event.mTag = mTag;
			event.mIsSelected = false;
			EventBus.getDefault().post(event);
			// Setting the flag here stops a repeated dismiss from posting the event again.
			mIsFinishedEventPosted = true;
		}

		// super.onDismiss runs after the event is posted, so receivers hear of the result before
		// the fragment's own dismiss handling.
		super.onDismiss(dialog);
	}

}
