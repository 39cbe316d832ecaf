/*
 * Shows an AlertDialog with either one or two NumberPickers, each with a caption. The two
 * factories store the ranges, start values, captions, message and a caller tag in the arguments.
 * onCreateDialog reads them back, binds the views through the generated binder and configures the
 * pickers. Results go out as a CustomNumberPickerDialogFragmentFinishedEvent on the default
 * EventBus. The positive button posts the chosen values, and any other dismissal posts a negative
 * event. mIsFinishedEventPosted keeps it to one event per instance.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

@SuppressWarnings("FieldCanBeLocal")
public class CustomNumberPickerDialogFragment extends DialogFragment {

    private static final String ARGS_KEY_MESSAGE = "ARGS_KEY_MESSAGE";

    private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";

    private static final String ARGS_IS_NUMBER_PICKER = "ARGS_IS_NUMBER_PICKER";

    private static final String ARGS_FIRST_MIN_VALUE = "ARGS_FIRST_MIN_VALUE";

    private static final String ARGS_FIRST_MAX_VALUE = "ARGS_FIRST_MAX_VALUE";

    private static final String ARGS_FIRST_CURRENT_VALUE = "ARGS_FIRST_CURRENT_VALUE";

    private static final String ARGS_FIRST_TEXT = "ARGS_FIRST_TEXT";

    private static final String ARGS_SECOND_MIN_VALUE = "ARGS_SECOND_MIN_VALUE";

    private static final String ARGS_SECOND_MAX_VALUE = "ARGS_SECOND_MAX_VALUE";

    private static final String ARGS_SECOND_CURRENT_VALUE = "ARGS_SECOND_CURRENT_VALUE";

    private static final String ARGS_SECOND_TEXT = "ARGS_SECOND_TEXT";

    /**
     * Subscribers match results by mTag. A cancel event sets only mTag and mIsPositive=false, so
     * the value fields stay 0 and mIsNumberPickker stays false.
     */
    public static class CustomNumberPickerDialogFragmentFinishedEvent {

        public boolean mIsPositive;

        public int mFirstValue;

        public int mSecondValue;

        public int mTag;

        /**
         * True when only the first picker was shown; mSecondValue is filled only when this is
         * false.
         */
        public boolean mIsNumberPickker;

    }

    private String mMessage;

    private boolean mIsNumberPicker;

    private int mFirstMinValue;

    private int mFirstMaxValue;

    private int mFirstCurrentValue;

    private String mText1;

    private int mSecondMinValue;

    private int mSecondMaxValue;

    private int mSecondCurrentValue;

    private String mText2;

    private int mTag;

    /**
     * Set once any event is posted. After the positive button the dialog dismisses, and onDismiss
     * checks this flag so it does not post a second, negative event.
     */
    private boolean mIsFinishedEventPosted;

    /**
     * Package-private so the generated binder can assign it; null until ButterKnife.bind runs in
     * onCreateDialog.
     */
    @Bind(R.id.npicker1) NumberPicker nPicker1;

    @Bind(R.id.npicker2) NumberPicker nPicker2;

    @Bind(R.id.txtText1) TextView mtxtText1;

    @Bind(R.id.txtText2) TextView mtxtText2;

    /**
     * Single-picker mode; the second-picker keys are never written, and onCreateDialog does not
     * read them.
     */
    public static CustomNumberPickerDialogFragment newInstanceForNumber(
            final String message, final int firstMinValue, final int firstMaxValue,
            final int firstCurrentValue, final String firstText, final int tag) {
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putInt(ARGS_KEY_TAG, tag);
        args.putBoolean(ARGS_IS_NUMBER_PICKER, true);
        args.putInt(ARGS_FIRST_MIN_VALUE, firstMinValue);
        args.putInt(ARGS_FIRST_MAX_VALUE, firstMaxValue);
        args.putInt(ARGS_FIRST_CURRENT_VALUE, firstCurrentValue);
        args.putString(ARGS_FIRST_TEXT, firstText);

        CustomNumberPickerDialogFragment ret = new CustomNumberPickerDialogFragment();
        ret.setArguments(args);
        return ret;
    }

    /**
     * Two-picker mode. Unlike the first picker, the second range is used as is and gets no shift
     * for negative minimums.
     */
    public static CustomNumberPickerDialogFragment newInstanceForFloat(
            final String message, final int firstMinValue, final int firstMaxValue,
            final int firstCurrentValue, final String firstText, final int secondMinValue,
            final int secondMaxValue, final int secondCurrentValue, final String secondText, final int tag){
        Bundle args = new Bundle();
        args.putString(ARGS_KEY_MESSAGE, message);
        args.putInt(ARGS_KEY_TAG, tag);
        args.putBoolean(ARGS_IS_NUMBER_PICKER, false);
        args.putInt(ARGS_FIRST_MIN_VALUE, firstMinValue);
        args.putInt(ARGS_FIRST_MAX_VALUE, firstMaxValue);
        args.putInt(ARGS_FIRST_CURRENT_VALUE, firstCurrentValue);
        args.putString(ARGS_FIRST_TEXT, firstText);
        args.putInt(ARGS_SECOND_MIN_VALUE, secondMinValue);
        args.putInt(ARGS_SECOND_MAX_VALUE, secondMaxValue);
        args.putInt(ARGS_SECOND_CURRENT_VALUE, secondCurrentValue);
        args.putString(ARGS_SECOND_TEXT, secondText);

        CustomNumberPickerDialogFragment ret = new CustomNumberPickerDialogFragment();
        ret.setArguments(args);
        return ret;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.setting_wave_alarm_float_picker_fragment, null);
        // Without arguments every field keeps its default, so mIsNumberPicker is false and both
        // pickers appear with a range of 0 to 0.
        if (getArguments() != null) {
            mIsNumberPicker = true;
            mMessage = getArguments().getString(ARGS_KEY_MESSAGE);
            mTag = getArguments().getInt(ARGS_KEY_TAG);
            mIsNumberPicker = getArguments().getBoolean(ARGS_IS_NUMBER_PICKER);
            mFirstMinValue = getArguments().getInt(ARGS_FIRST_MIN_VALUE);
            mFirstMaxValue = getArguments().getInt(ARGS_FIRST_MAX_VALUE);
            mFirstCurrentValue = getArguments().getInt(ARGS_FIRST_CURRENT_VALUE);
            mText1 = getArguments().getString(ARGS_FIRST_TEXT);
            // Second-picker settings are read only in two-picker mode; otherwise they stay 0.
            if (!mIsNumberPicker) {
                mSecondMinValue = getArguments().getInt(ARGS_SECOND_MIN_VALUE);
                mSecondMaxValue = getArguments().getInt(ARGS_SECOND_MAX_VALUE);
                mSecondCurrentValue = getArguments().getInt(ARGS_SECOND_CURRENT_VALUE);
                mText2 = getArguments().getString(ARGS_SECOND_TEXT);
            }
        }

        // Must run before any picker or caption is touched, since those fields are null until
        // bound.
        ButterKnife.bind(this, layout);

        // Blocking descendant focus keeps the picker's text field from taking focus, so values
        // change only by scrolling.
        nPicker1.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker rejects a negative minimum, so the range is shifted to start at 0 and the
        // formatter adds the minimum back for display. With min -5, max 10 and current 3, the
        // picker runs 0..15 at 8 and shows 8 + (-5) = 3.
        if (mFirstMinValue < 0) {
            nPicker1.setMinValue(0);
            nPicker1.setMaxValue(mFirstMaxValue - mFirstMinValue);
            nPicker1.setValue(mFirstCurrentValue - mFirstMinValue);
            mtxtText1.setText(mText1);
            nPicker1.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(final int value) {
                    int temp = value + mFirstMinValue;
                    return Integer.toString(temp);
                }
            });
        } else {
            nPicker1.setMinValue(mFirstMinValue);
            nPicker1.setMaxValue(mFirstMaxValue);
            nPicker1.setValue(mFirstCurrentValue);
            mtxtText1.setText(mText1);
        }
        if (!mIsNumberPicker) {
            nPicker2.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            nPicker2.setMinValue(mSecondMinValue);
            nPicker2.setMaxValue(mSecondMaxValue);
            nPicker2.setValue(mSecondCurrentValue);
            mtxtText2.setText(mText2);
        } else {
            // In single-picker mode the second picker and its caption are removed from the layout,
            // not just hidden.
            mtxtText2.setVisibility(View.GONE);
            nPicker2.setVisibility(View.GONE);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setMessage(mMessage)
                .setPositiveButton(getString(R.string.setting_wave_alarm_ok_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                CustomNumberPickerDialogFragmentFinishedEvent event = new CustomNumberPickerDialogFragmentFinishedEvent();
                                event.mTag = mTag;
                                event.mIsPositive = true;
                                event.mIsNumberPickker = mIsNumberPicker;
                                // Undoes the shift from setup. With min 0 the addition changes
                                // nothing, so the <= here agrees with the < used when configuring.
                                // For example, picker 8 with min -5 gives 3. A positive minimum
                                // means the picker already holds the real value.
                                if (mFirstMinValue <= 0) {
                                    event.mFirstValue = nPicker1.getValue() + mFirstMinValue;
                                } else {
                                    event.mFirstValue = nPicker1.getValue();
                                }
                                if (!mIsNumberPicker) {
                                    // The second picker is never shifted, so its raw value is the
                                    // result.
                                    event.mSecondValue = nPicker2.getValue();
                                }
                                EventBus.getDefault().post(event);
                                // The flag is set right after posting, before the dismissal that
                                // follows the click reaches onDismiss.
                                mIsFinishedEventPosted = true;
                            }
                        }
                )
                .setNegativeButton(getString(R.string.setting_wave_alarm_cancel_text), null)
                .create();

        // Sizing and centering happen on show, because the message view and buttons only exist
        // once the dialog is displayed.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                int textSize = getResources().getDimensionPixelSize(R.dimen.normal_large_font_size);
                ViewUtil.findViewById(((AlertDialog) dialog), TextView.class, android.R.id.message)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ViewUtil.findViewById(((AlertDialog) dialog), TextView.class, android.R.id.message)
                        .setGravity(Gravity.CENTER);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        });

        // Drops the title area; it is requested on the created dialog before it is shown, and the
        // custom layout is attached afterwards.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setView(layout);

        return alertDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Covers the negative button, Back and any other dismissal without a positive click; the
        // event posted carries only the tag and mIsPositive=false.
        if (!mIsFinishedEventPosted) {
            CustomNumberPickerDialogFragmentFinishedEvent event = new CustomNumberPickerDialogFragmentFinishedEvent();
            event.mTag = mTag;
            event.mIsPositive = false;
            EventBus.getDefault().post(event);
            mIsFinishedEventPosted = true;
        }
        super.onDismiss(dialog);
    }

}
