/*
 * Spinner dialog that posts an empty SearchLocationProgressDialogFragmentFinishedEvent whenever it
 * is dismissed, so listeners learn it closed. It fetches no location itself, and outside touches
 * do not close it.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

/**
 * 現在地取得処理中のダイアログ.
 */
public class SearchLocationProgressDialogFragment extends DialogFragment {

    private ProgressDialog mDialog;

    public static class SearchLocationProgressDialogFragmentFinishedEvent {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage("現在地取得中");
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // This dialog has no guard flag, so the event is posted on every dismissal.
        SearchLocationProgressDialogFragmentFinishedEvent event = new SearchLocationProgressDialogFragmentFinishedEvent();
        EventBus.getDefault().post(event);

        super.onDismiss(dialog);
    }
}
