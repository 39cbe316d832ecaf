/*
 * Fragment that only shows the empty_fragment layout.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.teldenia.android.namidensetsu.R;

public class EmptyFragment extends Fragment {
    private View mRootView;

    /**
     * Sets an empty argument Bundle; the fragment reads no values from it.
     */
    public static EmptyFragment newInstance() {
        Bundle args = new Bundle();
        EmptyFragment fragment = new EmptyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates once per instance and returns the same root view on later calls.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.empty_fragment, container, false);
        }
        return mRootView;
    }
}
