package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.BuildConfig;
import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * アプリについて画面
 * Opened from the footer of the drawer. It shows the app version and opens the terms of use, the
 * privacy policy and the copyright notice in their modal windows.
 */
public class AboutNamidensetsuFragment extends Fragment {

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view inflated on the first call is reused when the fragment comes back.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.about_namidensetsu_fragment, container, false);

        ViewUtil.findViewById(mRootView, TextView.class, R.id.about_namidensetsu_version)
                .setText(getString(R.string.about_namidensetsu_version, BuildConfig.VERSION_NAME));

        ViewUtil.findViewById(mRootView, View.class, R.id.about_namidensetsu_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openTermsOfUseModalWindow();
            }
        });
        ViewUtil.findViewById(mRootView, View.class, R.id.about_namidensetsu_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openPrivacyPolicyModalWindow();
            }
        });
        ViewUtil.findViewById(mRootView, View.class, R.id.about_namidensetsu_copyright_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransitionManager.getInstance().openCopyrightNoticeModalWindow();
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title lives in the shared title bar, so it is set again on every resume.
        TransitionManager.getInstance().setTitle(getString(R.string.about_namidensetsu_title));
    }
}
