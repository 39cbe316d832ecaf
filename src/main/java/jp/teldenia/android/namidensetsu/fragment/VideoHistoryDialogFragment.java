/*
 * Shows a list of streaming videos in a dialog, taking the list from its arguments and binding its
 * views through the ButterKnife ViewBinder. The dialog closes from its close view, or when an
 * adapter choose-finished event arrives while the fragment is resumed.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.adapter.VideoHistoryAdapter;
import jp.teldenia.android.namidensetsu.db.StreamingVideoEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class VideoHistoryDialogFragment extends DialogFragment {

    // VideoHistoryDialogFragment$$ViewBinder でバインドされる
    RecyclerView mRvListVideoHistory;
    TextView mTvTitle;

    VideoHistoryAdapter mVideoHistoryAdapter;

    List<StreamingVideoEntity> mlstVideo;

    /**
     * Bundle key for the serialized video list.
     */
    private static final String ARGS_KEY_VIDEO_HISTORY_LIST = "ARGS_KEY_VIDEO_HISTORY_LIST";

    /**
     * An ArrayList is Serializable, so the list can go into the arguments and is restored with the
     * fragment.
     */
    public static VideoHistoryDialogFragment newInstance(ArrayList<StreamingVideoEntity> lstVideoStreaming) {
        Bundle args = new Bundle();
        args.putSerializable(ARGS_KEY_VIDEO_HISTORY_LIST, lstVideoStreaming);
        VideoHistoryDialogFragment fragment = new VideoHistoryDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.video_history_layout, null, false);
        // Fills in mRvListVideoHistory and mTvTitle, which the code below uses, so this call must
        // come first.
        ButterKnife.bind(this, view);
        // When the key is absent, mlstVideo stays null and the adapter is built with null.
        if (getArguments().containsKey(ARGS_KEY_VIDEO_HISTORY_LIST)) {
            mlstVideo = (List<StreamingVideoEntity>) getArguments().getSerializable(ARGS_KEY_VIDEO_HISTORY_LIST);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // A LinearLayoutManager lays out the history as a vertical list.
        mRvListVideoHistory.setLayoutManager(layoutManager);
        mVideoHistoryAdapter = new VideoHistoryAdapter(getContext(), mlstVideo);
        mRvListVideoHistory.setAdapter(mVideoHistoryAdapter);

        mTvTitle.setText(R.string.movie_history_text);
        // The close view in the layout dismisses the dialog.
        ViewUtil.findViewById(view, View.class, R.id.login_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view).create();
    }

    /**
     * Closes the dialog after a video is chosen in the list.
     */
    public void onEventMainThread(VideoHistoryAdapter.VideoHistoryChooseFinishedEvent event) {
        this.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so choose events are handled only
        // while the dialog is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
}
