/*
 * An EditText that hides its text cursor when a released Back key reaches onKeyPreIme. Each of the
 * four constructors calls initEditText once the superclass is set up.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextCustomize extends EditText {

    public EditTextCustomize(Context context) {
        super(context);
        initEditText();
    }

    public EditTextCustomize(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    public EditTextCustomize(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditText();
    }

    public EditTextCustomize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initEditText();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            // Checks only ACTION_UP, so the cursor is hidden once per Back press rather than on
            // key down as well.
            this.setCursorVisible(false);
        }
        return super.dispatchKeyEvent(event);
    }

    public void initEditText(){

    }

}
