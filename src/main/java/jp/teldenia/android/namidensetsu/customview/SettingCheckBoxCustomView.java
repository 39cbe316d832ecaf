/*
 * A tappable row with a text and a mark image that behaves as a checkbox: each tap on the inflated
 * root flips the stored checked state, repaints the row and reports the new state to the optional
 * listener. setChecked and setEnabled change state without calling the listener. Every state
 * change goes through updateBackground, which picks the mark image, text colour and background
 * from the checked and enabled flags.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class SettingCheckBoxCustomView extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SettingCheckBoxCustomView checkBoxCustomView, boolean isCheck);
    }

    /**
     * Starts false, so a new view shows the unchecked look until setChecked or a tap changes it.
     */
    private boolean mIsChecked;
    private View mRootView;
    private TextView mText;
    private ImageView mMark;
    private OnCheckedChangeListener mListener;

    public SettingCheckBoxCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingCheckBoxCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SettingCheckBoxCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SettingCheckBoxCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {

        mRootView = LayoutInflater.from(context).inflate(R.layout.setting_check_box_custom_view, this, true);
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before repainting and notifying, so the listener receives
                // the new value: a tap on an unchecked row passes true.
                mIsChecked = !mIsChecked;
                updateBackground();
                //リスナを設定している場合は値を渡す
                if(mListener != null) {
                    mListener.onCheckedChanged(SettingCheckBoxCustomView.this, mIsChecked);
                }
            }
        });

        // Both views must be looked up before the updateBackground call below, which dereferences
        // them.
        mText = ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_check_box_text);
        mMark = ViewUtil.findViewById(mRootView, ImageView.class, R.id.setting_check_box_mark);

        updateBackground();
    }

    public void setText(String text) {
        TextView textView = ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_check_box_text);
        textView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super runs first so that updateBackground reads the new value through isEnabled().
        super.setEnabled(enabled);
        updateBackground();
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
        updateBackground();
    }
    public boolean isChecked() {
        return mIsChecked;
    }
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    /*
        内部処理
     */
    private void updateBackground() {

        // A checked row looks the same whether or not it is enabled. An unchecked row has black
        // text when enabled and grey text when disabled.
        if(mIsChecked) {
            mMark.setImageResource(R.mipmap.setting_check_mark);
            mText.setTextColor(ViewUtil.getColor(R.color.font_white_color, getResources()));
            ViewUtil.setBackground(mRootView, ViewUtil.getDrawable(R.drawable.table_chart_header_backgroud_blue_focus, getResources()));
        } else {
            mMark.setImageResource(R.mipmap.setting_uncheck_mark);
            ViewUtil.setBackground(mRootView, ViewUtil.getDrawable(R.drawable.table_chart_header_background, getResources()));
            if(isEnabled()) {
                mText.setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            } else {
                mText.setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            }
        }

    }
}
