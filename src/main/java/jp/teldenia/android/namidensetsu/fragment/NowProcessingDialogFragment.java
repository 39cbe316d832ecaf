package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;

/**
 * 処理中ダイアログ
 * It cannot be cancelled by the user. It closes itself when an
 * OnRequestFinishNowProcessingDialogFragmentEvent with its own tag is posted.
 */
public class NowProcessingDialogFragment extends DialogFragment {

    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";

    /**
     * 処理中ダイアログの終了要求
     */
    public static class OnRequestFinishNowProcessingDialogFragmentEvent {
        public String mTag;
    }

    private String mTag;

    /**
     * @param tag 終了要求と対応させるタグ
     */
    public static NowProcessingDialogFragment newInstance(String tag) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_TAG, tag);
        NowProcessingDialogFragment fragment = new NowProcessingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTag = getArguments() != null ? getArguments().getString(ARGS_KEY_TAG) : null;
        setCancelable(false);
        // Registered from creation to destruction, so a finish request that arrives while the
        // fragment is stopped still closes it.
        EventBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.now_processing_dialog_fragment);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEventMainThread(OnRequestFinishNowProcessingDialogFragmentEvent event) {
        // A null tag matches only a null tag.
        boolean isMatched = (mTag == null) ? (event.mTag == null) : mTag.equals(event.mTag);
        if (isMatched) {
            dismissAllowingStateLoss();
        }
    }
}
