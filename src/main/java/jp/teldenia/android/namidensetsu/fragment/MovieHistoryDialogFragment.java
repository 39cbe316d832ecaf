/*
 * Shows a modal list of up to ten past movie entries for one spot, read from DataHolder's movie
 * data, leaving out the first entry of the history. Tapping a row posts a
 * MovieHistoryDialogFragmentFinishedEvent with the spot id and that entry's index in the full
 * history, then dismisses. Any other dismissal posts the same event with index -1.
 * mIsFinishedEventPosted keeps the dismissal path from posting a second event after a selection.
 * While started, the dialog listens for successful movie transaction results and reloads the list.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.process.MovieTransactionProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MovieHistoryDialogFragment extends DialogFragment {

    /**
     * Result posted to EventBus when the dialog closes. mMovieIndex is an index into the full
     * history list, not into the visible rows.
     */
    static public class MovieHistoryDialogFragmentFinishedEvent {
        public String mSpotId;
        public int mMovieIndex; // -1は選択せずに閉じたことを意味する
    }

    // =====================================================
    // 外部とのやり取り用引数
    private static final String ARGS_KEY_SPOT_ID = "ARGS_KEY_SPOT_ID";
    /**
     * The spot id travels in the fragment arguments, so it is still available when the fragment is
     * recreated.
     */
    public static MovieHistoryDialogFragment newInstance(String spotId) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_SPOT_ID, spotId);

        MovieHistoryDialogFragment instance = new MovieHistoryDialogFragment();
        instance.setArguments(args);
        return instance;
    }
    // =====================================================
    // ライブラリからメンバー関数をオーバーライド
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSpotId = getArguments().getString(ARGS_KEY_SPOT_ID);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.movie_history_modal_window_dialog_fragment, null ,false);

        ViewUtil.findViewById(view, View.class, R.id.movie_history_modal_window_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        {
            mList = ViewUtil.findViewById(view, ListView.class, R.id.movie_history_list_view);
            mList.setDividerHeight(0);
            mAdapter = new BaseAdapter() {
                // =========================================================
                // Methods using when creating view
                LayoutInflater mInflater = LayoutInflater.from(getContext());

                @Override
                public int getCount() {
                    if (mHistory == null) {
                        return 0;
                    }

                    // Skips the excluded leading entry and caps the list at ten rows. Example: 15
                    // history entries give min(14, 10) = 10 rows, and 4 entries give 3 rows.
                    return Math.min(mHistory.size() - EXCLUSION_NUM, 10);
                }

                @Override
                public Object getItem(int position) {
                    // Adapter positions are offset by EXCLUSION_NUM: visible row 0 maps to history
                    // index 1.
                    return mHistory.get(position + EXCLUSION_NUM);
                }

                @Override
                public long getItemId(int position) {
                    return position + EXCLUSION_NUM;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if(convertView == null) {
                        convertView = mInflater.inflate(R.layout.movie_history_element, parent, false);
                    }

                    // Each row shows only the formatted date of its history entry.
                    String dateText = CalendarUtil.getyyyySMMSddsHHCmmStringFromCalendar(mHistory.get(position + EXCLUSION_NUM).mDate);
                    ViewUtil.findViewById(convertView, TextView.class, R.id.movie_history_element_text).setText(dateText);

                    return convertView;
                }
            };
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                    // Converts the row position back to the full-history index the event carries.
                    // Example: tapping row 2 posts index 3.
                    int selectedIndex = i + EXCLUSION_NUM;
                    // A null entry is ignored and the dialog stays open.
                    if(mHistory.get(selectedIndex) == null) {
                        return;
                    }

                    MovieHistoryDialogFragmentFinishedEvent event = new MovieHistoryDialogFragmentFinishedEvent();
                    event.mSpotId = mSpotId;
                    event.mMovieIndex = selectedIndex;
                    EventBus.getDefault().post(event);
                    // Set before dismiss(), which triggers onDismiss, so the -1 event is not also
                    // posted.
                    mIsFinishedEventPosted = true;
                    dismiss();
                }
            });
        }

        // Must come after mAdapter is assigned, because updateHistory calls notifyDataSetChanged
        // on it.
        updateHistory();

        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        ViewUtil.QuickOperationGuardHelper.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closes that did not come from a selection (the close button, or the dialog being
        // dismissed), so listeners always learn the dialog is gone.
        if(!mIsFinishedEventPosted) {
            {
                MovieHistoryDialogFragmentFinishedEvent event = new MovieHistoryDialogFragmentFinishedEvent();
                event.mSpotId = mSpotId;
                event.mMovieIndex = -1;
                EventBus.getDefault().post(event);
                mIsFinishedEventPosted = true;
            }
        }
        super.onDismiss(dialog);

    }
    // =====================================================
    // メンバー変数
    private String mSpotId;
    private boolean mIsFinishedEventPosted;

    private ListView mList;
    private BaseAdapter mAdapter;

    // 一覧
    private List<MovieEntity> mHistory;

    // 先頭の履歴は一覧から除外する
    private static final int EXCLUSION_NUM = 1;

    // =====================================================
    // メンバー関数群
    private void updateHistory() {
        // Reloads the spot's history each time it is called, then redraws the rows from the new
        // list.
        mHistory = DataHolder.getInstance().mMovieData.getHistoryWithReadDb(mSpotId);

        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(MovieTransactionProcess.MovieTransactionProcessFinishedEvent event) {
        // Only successful transactions trigger a reload; failed results leave the list unchanged.
        if(event.mResult != NetCommonResponse.Result.SUCCEEDED) {
            return;
        }

        updateHistory();
    }
}
