package jp.teldenia.android.namidensetsu.customview.cling_view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab bar of the search screen, declared in its layout. It is a plain material TabLayout, kept in
 * this package with the views the coach marks point at.
 */
public class TabLayoutCustomView extends TabLayout {

    public TabLayoutCustomView(Context context) {
        super(context);
    }

    public TabLayoutCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
