/*
 * Shows a list dialog of area names and reports the outcome through EventBus as a finished event
 * that carries the caller's tag. A tap posts a selected event with the chosen area id. A dismissal
 * without a tap posts an unselected event, and a flag keeps the dismissal that follows a tap from
 * posting a second event. The caller decides through newInstance whether the list includes the
 * whole-of-country entry.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;

/**
 * エリア選択ポップアップ
 */
public class AreaSelectDialogFragment extends DialogFragment {
    private static final String ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY = "ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY";
    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";
    private boolean mIsFinishedEventPosted;
    private String mTag;

    /**
     * Values go through the arguments Bundle so they survive the fragment being recreated.
     * eventTag is echoed back in the event so subscribers can tell which request it answers.
     */
    public static AreaSelectDialogFragment newInstance(boolean isValidWholeOfCountry, String eventTag) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY, isValidWholeOfCountry);
        args.putString(ARGS_KEY_TAG, eventTag);

        AreaSelectDialogFragment fragment = new AreaSelectDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mTag = getArguments().getString(ARGS_KEY_TAG);

        List<AreaListEntity> areas;
        if (getArguments().getBoolean(ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY)) {
            areas = DataHolder.getInstance().mAreaListData.getEntityListWithWholeOfCountry();
        } else {
            areas = DataHolder.getInstance().mAreaListData.getEntityList();
        }

        // names[i] is taken from areas.get(i), so the click index which maps straight back to the
        // matching area id.
        String[] names = new String[areas.size()];
        for (int i = 0, size = names.length; i < size; ++i) {
            names[i] = areas.get(i).mName;
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
        .setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AreaSelectDialogFragmentFinishedEvent event = new AreaSelectDialogFragmentFinishedEvent();
                event.mTag = mTag;
                event.mIsSelected = true;
                event.mAreaId = areas.get(which).mAreaId;
                EventBus.getDefault().post(event);
                // The list dialog closes after a tap, and this flag stops the following onDismiss
                // from posting a second, unselected event.
                mIsFinishedEventPosted = true;
            }

        })
        .create();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closing without a tap, such as the back key or a touch outside the dialog.
        // Subscribers then get mIsSelected false and mAreaId left at 0.
        if (!mIsFinishedEventPosted) {
            AreaSelectDialogFragmentFinishedEvent event = new AreaSelectDialogFragmentFinishedEvent();
            event.mTag = mTag;
            event.mIsSelected = false;
            EventBus.getDefault().post(event);
            mIsFinishedEventPosted = true;
        }
        super.onDismiss(dialog);
    }

    /**
     * Event read by subscribers. mTag is the eventTag given to newInstance, and mAreaId is
     * meaningful only when mIsSelected is true.
     */
    public static class AreaSelectDialogFragmentFinishedEvent {
        public String mTag;
        public boolean mIsSelected;
        public int mAreaId;
    }

}
