/*
 * Lets the user pick up to three areas from the area list held by DataHolder, as the first step of
 * a two-step setting. Each area becomes a checkbox tagged with its AreaListEntity, and every
 * toggle updates a shared checked set and then recomputes which boxes stay enabled. The next
 * button turns the checked set into area ids and hands them, along with the full-screen and
 * subscription flags from the arguments, to TransitionManager.openSettingMyPoint2.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SettingCheckBoxCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SettingMyPoint1Fragment extends Fragment implements TransitionManager.OnIsEditing {
    /**
     * SettingMyPoint2Fragment uses the same key strings for its two flags.
     */
    private static final String ARGS_KEY_IS_FULL_SCREEN = "ARGS_KEY_IS_FULL_SCREEN";
    private static final String ARGS_KEY_IS_SUBSCRIPTION = "ARGS_KEY_IS_SUBSCRIPTION";
    /**
     * Built once and returned again on later onCreateView calls, so the checkbox list and the
     * checked set are never rebuilt or duplicated.
     */
    private View mRootView;

    /**
     * Every area checkbox in list order, so updateCheckBoxesStatus can walk all of them.
     */
    private List<SettingCheckBoxCustomView> mCheckBoxes = new ArrayList<>();
    /**
     * A box always adds and removes the same tagged instance, so its entry leaves the set when it
     * is unchecked.
     */
    private Set<AreaListEntity> mCheckedAreas = new HashSet<>();

    private boolean mIsFullScreen;
    private boolean mIsSubscription;

    /**
     * Storing the flags in the arguments Bundle lets them survive the fragment being recreated by
     * the system.
     */
    public static SettingMyPoint1Fragment newInstance(boolean isFullScreen, boolean isSubscription) {
        SettingMyPoint1Fragment fragment = new SettingMyPoint1Fragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_KEY_IS_FULL_SCREEN, isFullScreen);
        args.putBoolean(ARGS_KEY_IS_SUBSCRIPTION, isSubscription);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The flags are read before the cached-view return, so they are reset on every call,
        // including reuse.
        mIsFullScreen = getArguments().getBoolean(ARGS_KEY_IS_FULL_SCREEN);
        mIsSubscription = getArguments().getBoolean(ARGS_KEY_IS_SUBSCRIPTION);
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.setting_mypoint1_fragment, container, false);
        getResources();
        List<AreaListEntity> entityList = DataHolder.getInstance().mAreaListData.getEntityList();
        LinearLayout layout = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.setting_mypoint1_list);
        // エリアリスト
        for (AreaListEntity entity : entityList) {
            // Tagging each box with its entity lets the shared listener find the area without
            // tracking an index.
            SettingCheckBoxCustomView box = new SettingCheckBoxCustomView(getContext());
            box.setId(ViewUtil.generateViewId());
            box.setText(entity.mName);
            box.setTag(entity);
            box.setOnCheckedChangeListener(new SettingCheckBoxCustomView.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SettingCheckBoxCustomView customView, boolean isChecked) {
                    // The set is updated before the enabled state is recomputed, because
                    // updateCheckBoxesStatus decides from the set's size.
                    if (isChecked) {
                        mCheckedAreas.add((AreaListEntity) customView.getTag());
                    } else {
                        mCheckedAreas.remove((AreaListEntity) customView.getTag());
                    }
                    updateCheckBoxesStatus();
                }
            });
            layout.addView(box);
            mCheckBoxes.add(box);
        }
        View next = ViewUtil.findViewById(mRootView, View.class, R.id.setting_mypoint1_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing checked the click is ignored. The ids come out in HashSet iteration
                // order, not list order.
                if (mCheckedAreas.size() >= 1) {
                    List<Integer> areaIds = new ArrayList<>();
                    for (AreaListEntity entity: mCheckedAreas) {
                        areaIds.add(entity.mAreaId);
                    }
                    TransitionManager.getInstance().openSettingMyPoint2(areaIds, mIsFullScreen, mIsSubscription);
                }
            }
        });
        // タイトル変更
        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_myhome));

        return mRootView;
    }

    private void updateCheckBoxesStatus() {
        // Example: once three areas are checked, every unchecked box is disabled and the checked
        // ones stay enabled so they can be cleared. Unchecking one drops the size to 2, and the
        // else branch enables all boxes again.
        if (mCheckedAreas.size() >= 3) {
            for (SettingCheckBoxCustomView customView : mCheckBoxes) {
                if (!customView.isChecked()) {
                    customView.setEnabled(false);
                }
            }
        } else {
            for (SettingCheckBoxCustomView customView : mCheckBoxes) {
                customView.setEnabled(true);
            }
        }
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
        // Editing is reported only for a logged-in user whose point data isDifferent(1, 1001) says
        // differs.
        return DataHolder.getInstance().mUserData.isLogin() && DataHolder.getInstance().mMyPointData.isDifferent(1, 1001);
    }
}
