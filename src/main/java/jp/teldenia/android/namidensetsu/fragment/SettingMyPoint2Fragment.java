/*
 * Lists the valid points of each area chosen in the first step and lets the user mark them as
 * favorites, then saves the result and leaves the setting. For each area id in the arguments it
 * loads the points in display order. It shows a header checkbox that sets every point box of that
 * area, followed by point boxes that start checked when the point is already a favorite. Finish
 * sorts every point box into four lists, split by checked state and by whether PointListData
 * treats the point as a tide-information point, and passes them to mMyPointData. In full-screen
 * mode, writeToTemp(1) at view creation is paired with readFromTemp(1, "") at finish, and the
 * screen then moves to MY_HOME. Otherwise it calls requestBack.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SettingCheckBoxCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SettingMyPoint2Fragment extends Fragment implements TransitionManager.OnIsEditing {
    /**
     * The key's string value differs from the constant name. It is only written and read inside
     * this class.
     */
    private static final String ARGS_KEY_AREAS_ID = "ARGS_KEY_AREA_ID_S";
    private static final String ARGS_KEY_IS_FULL_SCREEN = "ARGS_KEY_IS_FULL_SCREEN";
    private static final String ARGS_KEY_IS_SUBSCRIPTION = "ARGS_KEY_IS_SUBSCRIPTION";
    private View mRootView;
    /**
     * Keyed by area id. SparseArray keeps keys in ascending order, so groups show in area id
     * order, not the order in which they were chosen.
     */
    private SparseArray<List<PointListEntity>> mPoints = new SparseArray<>();
    /**
     * Point checkboxes grouped by area id. Both the header listener and the finish handler read
     * these groups.
     */
    private SparseArray<List<SettingCheckBoxCustomView>> mCheckBoxes = new SparseArray<>();

    private boolean mIsFullScreen;
    private boolean mIsSubscription;

    public static SettingMyPoint2Fragment newInstance(List<Integer> areaIds, boolean isFullScreen, boolean isSubscription) {
        SettingMyPoint2Fragment fragment = new SettingMyPoint2Fragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList(ARGS_KEY_AREAS_ID, new ArrayList<>(areaIds));
        args.putBoolean(ARGS_KEY_IS_FULL_SCREEN, isFullScreen);
        args.putBoolean(ARGS_KEY_IS_SUBSCRIPTION, isSubscription);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the first step, the flags are read only on first creation. A reused view keeps
        // the values it read then.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.setting_mypoint2_fragment, container, false);

        mIsFullScreen = getArguments().getBoolean(ARGS_KEY_IS_FULL_SCREEN);
        mIsSubscription = getArguments().getBoolean(ARGS_KEY_IS_SUBSCRIPTION);
        // Step one builds this list from a set, so each area id comes once and gets one group.
        for (int areaId : getArguments().getIntegerArrayList(ARGS_KEY_AREAS_ID)) {
            List<PointListEntity> entities = DataHolder.getInstance().mPointListData.getValidPointListEntitiesWithDisplayOrder(areaId);
            mPoints.append(areaId, entities);
        }

        // フルスクリーンの場合、一時データへ書き込む
        if (mIsFullScreen) {
            // This happens only once, before the point boxes read favorite state below. The finish
            // handler reads it back.
            DataHolder.getInstance().mMyPointData.writeToTemp(1);
        }

        // ヘッダーとポイントリスト
        LinearLayout layout = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.setting_mypoint2_list);
        for (int i = 0; i < mPoints.size(); i++) {
            // ヘッダーエレメント
            View headerElement = inflater.inflate(R.layout.setting_check_title_element, layout, false);
            CheckBox checkBox = ViewUtil.findViewById(headerElement, CheckBox.class, R.id.setting_check_title_checkbox);
            // A fresh id keeps the headers inflated from the same layout from sharing one view id.
            checkBox.setId(ViewUtil.generateViewId());
            AreaListEntity areaEntity = DataHolder.getInstance().mAreaListData.getEntity(mPoints.keyAt(i));
            checkBox.setTag(areaEntity);
            checkBox.setText(getString(R.string.setting_mypoint2_element_title_format, areaEntity.mName));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The header's area id finds its group because mCheckBoxes.put below runs
                    // during this same view creation, before any click can occur.
                    List<SettingCheckBoxCustomView> list = mCheckBoxes.get(((AreaListEntity) compoundButton.getTag()).mAreaId);
                    for (SettingCheckBoxCustomView view : list) {
                        view.setChecked(isChecked);
                    }
                }
            });
            layout.addView(headerElement);
            // チェックボックスリスト
            List<SettingCheckBoxCustomView> boxsInGroup = new ArrayList<>();
            mCheckBoxes.put(mPoints.keyAt(i), boxsInGroup);
            for (PointListEntity entity : mPoints.valueAt(i)) {
                SettingCheckBoxCustomView box = new SettingCheckBoxCustomView(getContext());
                box.setId(ViewUtil.generateViewId());
                box.setTag(entity);
                box.setText(entity.mName);
                // Point boxes start from the current favorite state, queried with the same 1001
                // that the finish handler passes when saving.
                if (DataHolder.getInstance().mMyPointData.isFavoriteInMyTideInformationOrMyTideGaugeAndMovie(entity.mPointId, 1001)) {
                    box.setChecked(true);
                }
                box.setOnCheckedChangeListener(new SettingCheckBoxCustomView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(SettingCheckBoxCustomView settingCheckBoxCustomView, boolean isChecked) {

                    }
                });
                layout.addView(box);
                boxsInGroup.add(box);
            }
        }
        // ボタン
        View finish = ViewUtil.findViewById(mRootView, View.class, R.id.setting_mypoint2_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> tmpTideInformationFavorite = new ArrayList<>();
                List<String> tmpTideInformationUnfavorite = new ArrayList<>();
                List<String> tmpTideGaugeAndMovieFavorite = new ArrayList<>();
                List<String> tmpTideGaugeAndMovieUnfavorite = new ArrayList<>();
                // Each point lands in exactly one list. Example: a checked tide-information point
                // goes to tmpTideInformationFavorite, and an unchecked point of the other kind
                // goes to tmpTideGaugeAndMovieUnfavorite.
                for (int i = 0; i < mCheckBoxes.size(); i++) {
                    for (SettingCheckBoxCustomView box : mCheckBoxes.valueAt(i)) {
                        PointListEntity entity = (PointListEntity) box.getTag();
                        if (box.isChecked()) {
                            if (PointListData.isTideInformationPoint(entity)) {
                                tmpTideInformationFavorite.add(entity.mPointId);
                            } else {
                                tmpTideGaugeAndMovieFavorite.add(entity.mPointId);
                            }
                        } else {
                            if (PointListData.isTideInformationPoint(entity)) {
                                tmpTideInformationUnfavorite.add(entity.mPointId);
                            } else {
                                tmpTideGaugeAndMovieUnfavorite.add(entity.mPointId);
                            }
                        }
                    }
                }
                // Both calls get the full split, so unchecked points are passed explicitly as
                // unfavorites, not just left out.
                DataHolder.getInstance().mMyPointData.setIsFavoritesWithTideInformation(tmpTideInformationFavorite, tmpTideInformationUnfavorite, 1001);
                DataHolder.getInstance().mMyPointData.setIsFavoritesWithTideGaugeAndMovie(tmpTideGaugeAndMovieFavorite, tmpTideGaugeAndMovieUnfavorite, 1001);

                // フルスクリーンの場合、一時データから読み戻す
                if (mIsFullScreen) {
                    // Runs after both favorite updates, closing the writeToTemp(1) made when the
                    // view was created.
                    DataHolder.getInstance().mMyPointData.readFromTemp(1, "");

                    if (mIsSubscription) {
                        // サブスクリプションのモーダルウィンドウを表示
                        TransitionManager.getInstance().openSubscriptionModalWindow(SubscriptionModalWindowDialogFragment.TYPE.NORMAL, false);

                        // The scene change is posted through the root view to run 300 ms after the
                        // subscription modal is requested, instead of switching at once.
                        mRootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
                            }
                        }, 300);
                    } else {
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
                    }
                } else {
                    // Outside full screen no scene is opened. Navigation goes back through
                    // requestBack(2, null).
                    TransitionManager.getInstance().requestBack(2, null);
                }
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onIsEditingInBack() {
        return false;
    }

    @Override
    public boolean onIsEditing() {
        // Same rule as the first step: logged in and isDifferent(1, 1001).
        return DataHolder.getInstance().mUserData.isLogin() && DataHolder.getInstance().mMyPointData.isDifferent(1, 1001);
    }
}
