/*
 * Wraps the platform DatePickerDialog, taking its start date from the fragment arguments and
 * capping the selectable dates. The outcome is posted as a DatePickerDialogFragmentFinishedEvent
 * on the default EventBus: onDateSet posts the chosen date with mIsSelected true. If the dialog is
 * dismissed with no date set, onDismiss posts mIsSelected false. mIsFinishedEventPosted ensures
 * only one of the two is posted. On resume the fragment also calls
 * ViewUtil.QuickOperationGuardHelper.finish().
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static class DatePickerDialogFragmentFinishedEvent {

        public boolean mIsSelected;

        public int mYear;

        /**
         * Month exactly as DatePicker reports it, which is zero-based (0 to 11); newInstance
         * expects the same form because it passes the value straight through.
         */
        public int mMonth;

        public int mDay;

    }

    private static final String ARGS_KEY_DAY = "ARGS_KEY_DAY";

    private static final String ARGS_KEY_MONTH = "ARGS_KEY_MONTH";

    private static final String ARGS_KEY_YEAR = "ARGS_KEY_YEAR";

    /**
     * Set by whichever path posts first, so onDismiss after a date selection adds no second event.
     */
    private boolean mIsFinishedEventPosted;

    public static DatePickerDialogFragment newInstance(final int year, final int month,
                                                final int day) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_YEAR, year);
        args.putInt(ARGS_KEY_MONTH, month);
        args.putInt(ARGS_KEY_DAY, day);

        DatePickerDialogFragment ret = new DatePickerDialogFragment();
        ret.setArguments(args);
        return ret;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the date passed in the arguments as the initial date in the picker
        Bundle args = getArguments();
        // Arguments must come from newInstance, since a null bundle throws here.
        int year = args.getInt(ARGS_KEY_YEAR);
        int month = args.getInt(ARGS_KEY_MONTH);
        int day = args.getInt(ARGS_KEY_DAY);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog ret = new DatePickerDialog(getActivity(), this, year, month, day);
        // Caps selection at the Date that CalendarUtil.getTodaysDate(0, 0, 0) returns, converted
        // to epoch milliseconds with getTime().
        ret.getDatePicker().setMaxDate(CalendarUtil.getTodaysDate(0, 0, 0).getTime());
        return ret;
    }

    /**
     * Called by DatePickerDialog when the user confirms a date, before the dialog is dismissed, so
     * the flag is already set when onDismiss runs.
     */
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        DatePickerDialogFragmentFinishedEvent event = new DatePickerDialogFragmentFinishedEvent();
        event.mIsSelected = true;
        event.mYear = year;
        event.mMonth = month;
        event.mDay = day;
        EventBus.getDefault().post(event);
        mIsFinishedEventPosted = true;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Reached on cancel, Back or outside touch with no date chosen; subscribers get
        // mIsSelected false with year, month and day at 0.
        if (!mIsFinishedEventPosted) {
            DatePickerDialogFragmentFinishedEvent event = new DatePickerDialogFragmentFinishedEvent();
            event.mIsSelected = false;
            EventBus.getDefault().post(event);
            mIsFinishedEventPosted = true;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume, once the dialog fragment is active again.
        ViewUtil.QuickOperationGuardHelper.finish();
    }
}
