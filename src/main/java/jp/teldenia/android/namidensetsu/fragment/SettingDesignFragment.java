/*
 * Lists every design from DesignManager as a row and lets the user pick one as the active design.
 * onCreateView builds the rows once and records each row's "now setting" marker and choice button
 * in lists that share their index with mDesignContexts. Tapping a choice button saves that
 * design's id under "PREF_KEY_DESIGN", asks TransitionManager to apply the design, and calls
 * update(). update() then reads the same preference to mark the chosen row, so it needs
 * onCreateView to have filled the lists first.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.design.DesignContext;
import jp.teldenia.android.namidensetsu.design.DesignManager;
import jp.teldenia.android.namidensetsu.net.ImageLoaderManager;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * デザイン設定画面
 */

public class SettingDesignFragment extends Fragment {
    /**
     * Cached root view, so a re-created view returns the rows already built instead of building
     * them twice.
     */
    private View mRootView;
    /**
     * Index i here, in mChoices and in mKeys refers to the row of mDesignContexts.get(i); update()
     * relies on this alignment.
     */
    private List<View> mNowSettings = new ArrayList<>();
    private List<View> mChoices = new ArrayList<>();
    private List<String> mKeys = new ArrayList<>();
    /**
     * Stays null until onCreateView runs, and update() dereferences it.
     */
    private List<DesignContext> mDesignContexts;

    /**
     * Sample image slots, filled in order by the non-default branch.
     */
    private static final int[] SAMPLE_RES_IDS = new int[]{
            R.id.setting_design_element_sample_image1,
            R.id.setting_design_element_sample_image2
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            return mRootView;
        }

        mRootView = inflater.inflate(R.layout.setting_design_fragment, container, false);

        LinearLayout layout = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.setting_design_list);

        mDesignContexts = DesignManager.getInstance().getAllDesign();

        for (final DesignContext dc : mDesignContexts) {
            String title;
            String explain;
            // Non-default designs show their own name and explanation, while the default design
            // uses fixed string resources.
            if (!dc.mIsDefaultDesign) {
                title = dc.mName;
                explain = dc.mExplanation;
            } else {
                //  デフォルトデザインである場合
                title = getString(R.string.setting_design_default_design_title);
                explain = getString(R.string.setting_design_default_design_detail);
            }

            View view = inflater.inflate(R.layout.setting_design_element, layout, false);
            TextView textView = ViewUtil.findViewById(view, TextView.class, R.id.setting_design_element_title);
            textView.setText(title);

            textView = ViewUtil.findViewById(view, TextView.class, R.id.setting_design_element_detail);
            textView.setText(explain);

            if (!dc.mIsDefaultDesign) {
                //  デフォルトデザインでない場合

                int iIndex = 0;
                for (int i = 0; i < 2; i++) {
                    if (!OtherUtil.isEmptyString(dc.mSamplePictureFullPaths[i])) {
                        ImageView imageView = ViewUtil.findViewById(view, ImageView.class, SAMPLE_RES_IDS[iIndex++]);
                        ImageLoaderManager.draw(new File(dc.mSamplePictureFullPaths[i]), imageView);
                    }
                }
            } else {
                //  デフォルトデザインである場合

                ImageLoaderManager.draw(R.mipmap.default_design_sample1,
                        ViewUtil.findViewById(view, ImageView.class, R.id.setting_design_element_sample_image1));
                ImageLoaderManager.draw(R.mipmap.default_design_sample2,
                        ViewUtil.findViewById(view, ImageView.class, R.id.setting_design_element_sample_image2));
            }

            // Added in the same pass as mChoices and mKeys, which keeps all three lists aligned
            // with mDesignContexts.
            mNowSettings.add(ViewUtil.findViewById(view, TextView.class, R.id.setting_design_element_now_setting));
            View choiceView = ViewUtil.findViewById(view, View.class, R.id.setting_design_element_choice);
            mChoices.add(choiceView);
            choiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit() writes synchronously, so the update() call below already reads the
                    // new id.
                    PreferencesManager.getInstance()
                            .edit()
                            .putString("PREF_KEY_DESIGN", dc.mDesignId)
                            .commit();

                    //  デザインを更新する
                    TransitionManager.getInstance().updateDesign(false);

                    //  UI更新
                    update();
                }
            });
            mKeys.add(dc.mDesignId);

            layout.addView(view);
        }


        // Marks the current design once the rows exist.
        update();

        return mRootView;
    }

    /**
     * Compares each design id with the stored key. The matching row shows its marker and hides its
     * button. If no id matches, for example when no design was ever chosen, every row shows its
     * choice button.
     */
    public void update() {
        String key = PreferencesManager.getInstance().getString("PREF_KEY_DESIGN");
        for (int iIndex = 0; iIndex < mDesignContexts.size(); iIndex++) {
            if (mDesignContexts.get(iIndex).mDesignId.equals(key)) {
                mNowSettings.get(iIndex).setVisibility(View.VISIBLE);
                mChoices.get(iIndex).setVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so rows don't shift when
                // the choice changes.
                mNowSettings.get(iIndex).setVisibility(View.INVISIBLE);
                mChoices.get(iIndex).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reset on each resume, because it is shared through TransitionManager.
        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_design));

    }

}
