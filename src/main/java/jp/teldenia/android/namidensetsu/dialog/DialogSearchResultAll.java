package jp.teldenia.android.namidensetsu.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.adapter.SearchNeighborResultPointAdapter;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 検索結果の全件表示ダイアログ
 * Lists every point of a search, not only the few rows the search screen shows. Tapping a point
 * opens its weather detail, the way the rows of the search screen do. When confirmation is asked
 * for (results of a category search), the user confirms the point first.
 */
public class DialogSearchResultAll extends Dialog implements SearchNeighborResultPointAdapter.CallBackSearchResultListener {

    private final boolean mIsNeedConfirm;

    /**
     * @param activity      表示元のActivity
     * @param points        検索結果のポイント(表示順)
     * @param isNeedConfirm true to confirm a tapped point before its detail opens
     * @param keyWord       検索内容(ダイアログの見出し)
     */
    public DialogSearchResultAll(MainActivity activity, List<PointListEntity> points, boolean isNeedConfirm, String keyWord) {
        super(activity);
        mIsNeedConfirm = isNeedConfirm;

        // A window feature must be requested before setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search_result_all);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewUtil.findViewById(this, TextView.class, R.id.dialog_search_result_all_title).setText(keyWord);

        // The adapter copies the list and shows all of it, since no "more" row is added here.
        List<PointListEntity> list = points != null ? points : new ArrayList<PointListEntity>();
        SearchNeighborResultPointAdapter adapter = new SearchNeighborResultPointAdapter(getContext(), list);
        adapter.setSearchResultListerner(this);
        RecyclerView recyclerView = ViewUtil.findViewById(this, RecyclerView.class, R.id.dialog_search_result_all_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        ViewUtil.findViewById(this, View.class, R.id.dialog_search_result_all_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClickPoint(final PointListEntity pointListEntity) {
        if (!mIsNeedConfirm) {
            openPointDetail(pointListEntity);
            return;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(getContext().getString(R.string.dialog_search_result_all_confirm_message, pointListEntity.getNameWithPrefecture()))
                .setPositiveButton(R.string.common_dialog_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPointDetail(pointListEntity);
                    }
                })
                .setNegativeButton(R.string.common_dialog_negative, null)
                .show();
    }

    /**
     * The point is added to the shared point list first, because the detail screen looks it up
     * there.
     */
    private void openPointDetail(PointListEntity pointListEntity) {
        dismiss();
        DataHolder.getInstance().mPointListData.addPoint(pointListEntity);
        TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION,
                pointListEntity.mPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
    }
}
