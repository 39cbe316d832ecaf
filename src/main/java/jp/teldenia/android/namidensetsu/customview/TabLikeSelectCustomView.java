/*
 * A horizontal row of CompoundButtons, inflated from one of two layouts and kept as a
 * single-choice group. mNowIndex holds the selected position, and each button's checked-change
 * listener keeps at most one button checked and reports new selections. One of the initialize
 * overloads must run before getViewFromIndex, which reads the button array it builds. check and
 * checkWithDuplicate only flip button states and let that listener do the switching.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.teldenia.android.namidensetsu.R;

public class TabLikeSelectCustomView extends LinearLayout {

    public interface OnCheckChangedListener {
        void onCheckChanged(int index);
    }

    public enum TYPE {
        FILL,
        UNDER_LINE,
    }

    private LinearLayout mGroup;
    private CompoundButton[] mButtons;
    private OnCheckChangedListener mListener;
    /**
     * -1 means no tab has been selected yet.
     */
    private int mNowIndex = -1;

    @SuppressWarnings("unused")
    public TabLikeSelectCustomView(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressWarnings("unused")
    public TabLikeSelectCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        mGroup = this;
    }

    @SuppressWarnings("unused")
    public void initialize(TYPE type, int[] textIds, OnCheckChangedListener listener) {
        // A text size of -1, like any value not above zero, keeps the size defined in the button
        // layout.
        initialize(type, textIds, -1);
        setCheckChangedListener(listener);
    }

    @SuppressWarnings("unused")
    public void initialize(TYPE type, int[] textIds, float textSize, OnCheckChangedListener listener) {
        initialize(type, textIds, textSize);
        setCheckChangedListener(listener);
    }

    @SuppressWarnings("unused")
    public void initialize(TYPE type, int[] textIds) {
        initialize(type, textIds, -1);
    }

    private void initialize(TYPE type, int[] textIds, float textSize) {

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        int layoutId;
        switch (type) {
            case UNDER_LINE:
                layoutId = R.layout.tab_like_select_button_type_under_line;
                break;
            case FILL:
            default:
                layoutId = R.layout.tab_like_select_button_type_fill;
        }

        mButtons = new CompoundButton[textIds.length];
        for(int i = 0; i < textIds.length; i++) {
            CompoundButton button = (CompoundButton) layoutInflater.inflate(layoutId, mGroup,false);
            if(textSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // The tag stores the button's position so the shared listener can map a button back to
            // its index.
            button.setTag(i);
            button.setText(textIds[i]);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int index = (Integer) buttonView.getTag();
                    // The selected tab cannot be unchecked directly; only another tab's selection clears it
                    if (!isChecked) {
                        if (index == mNowIndex) {
                            // The listener is detached around setChecked so the forced re-check
                            // does not re-enter this handler.
                            mButtons[index].setOnCheckedChangeListener(null);
                            mButtons[index].setChecked(true);
                            mButtons[index].setOnCheckedChangeListener(this);
                        }
                    } else {
                        // Selecting a new tab unchecks the previous one silently, so only the
                        // newly selected index reaches mListener; for example, moving from tab 0
                        // to tab 2 reports only 2.
                        if (mNowIndex != -1) {
                            mButtons[mNowIndex].setOnCheckedChangeListener(null);
                            mButtons[mNowIndex].setChecked(false);
                            mButtons[mNowIndex].setOnCheckedChangeListener(this);
                        }
                        mNowIndex = index;
                        if (mListener != null) {
                            mListener.onCheckChanged(mNowIndex);
                        }
                    }
                }
            });
            mGroup.addView(button);
            mButtons[i] = button;
        }
    }

    @SuppressWarnings("unused")
    public void setCheckChangedListener(OnCheckChangedListener listener) {
        mListener = listener;
    }

    @SuppressWarnings("unused")
    public void check(int index) {
        // index must lie between 0 and the button count minus one. Checking the index that is
        // already selected changes nothing and reports nothing, because that button is already
        // checked; checkWithDuplicate covers that case.
        if(mButtons == null || mButtons.length == 0) {
            return;
        }
        if(mNowIndex != -1) {
            mButtons[mNowIndex].setChecked(false);
        }
        mButtons[index].setChecked(true);
    }

    @SuppressWarnings("unused")
    public int getCheckedIndex() {
        return mNowIndex;
    }

    @SuppressWarnings("unused")
    public void checkWithDuplicate(int index) {
        if(mButtons == null || mButtons.length == 0) {
            return;
        }
        // For the index already selected, setChecked changes nothing, so the listener is called
        // directly here to announce the current tab again. Other indexes take the normal listener
        // path.
        if(mNowIndex == index) {
            mButtons[index].setChecked(true);
            if (mListener != null) {
                mListener.onCheckChanged(mNowIndex);
            }
        } else {
            if (mNowIndex != -1) {
                mButtons[mNowIndex].setChecked(false);
            }
            mButtons[index].setChecked(true);
        }
    }

    @SuppressWarnings("unused")
    public View getViewFromIndex(int groupIndex) {
        // Returns null instead of throwing for an index outside the built buttons.
        return groupIndex < 0 || groupIndex >= mButtons.length ? null : mButtons[groupIndex];
    }
}
