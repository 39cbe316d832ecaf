/*
 * Shows a full-screen dialog where the user reorders and toggles the sections of a
 * PointDetailTideInformationOrder built for one detail type. onCreateDialog restores the type from
 * its argument ordinal, renders an HTML header whose images come from mipmap resources, and
 * inflates one draggable row with an on/off switch for each component. Switch changes and drag
 * swaps are written straight into mOrder, except that the last displayed component cannot be
 * switched off. On dismissal a finished event is posted on the default EventBus so other code can
 * react.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TideInformationEditModalWindowDialogFragment extends DialogFragment {

    private static final String ARGS_KEY_DETAIL_TYPE = "ARGS_KEY_DETAIL_TYPE";

    private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;
    /**
     * Created in onCreateDialog and changed in place by every switch toggle and drag swap.
     */
    private PointDetailTideInformationOrder mOrder;

    public static TideInformationEditModalWindowDialogFragment newInstance(final PointDetailTideInformationOrder.DETAIL_TYPE type) {
        Bundle args = new Bundle();
        args.putInt(ARGS_KEY_DETAIL_TYPE, type.ordinal());
        TideInformationEditModalWindowDialogFragment fragment = new TideInformationEditModalWindowDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        final Bundle args = getArguments();
        // The argument holds the ordinal written by newInstance, so the enum's constant order must
        // not change between writing and reading it.
        mDetailType = PointDetailTideInformationOrder.DETAIL_TYPE.values()[args.getInt(ARGS_KEY_DETAIL_TYPE)];

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.tide_information_edit_modal_window_dialog_fragment);
        // The window fills the screen, and its default background drawable is removed.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(null);

        // ヘッダ説明
        final Spanned briefHtml = Html.fromHtml(getString(R.string.tide_information_edit_brief), new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // Each img source in the HTML is looked up as a mipmap name in the app package.
                // The bounds stretch the height by 1.2, so a 40 px image gets a 48 px box, and
                // gravity TOP draws the bitmap at the top of that box.
                final Resources resources = getResources();
                BitmapDrawable drawable = (BitmapDrawable) ViewUtil.getDrawable(resources.getIdentifier(source, "mipmap", getContext().getPackageName()), resources);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), (int) (drawable.getIntrinsicHeight() * 1.2));
                drawable.setGravity(Gravity.TOP);
                return drawable;
            }
        }, null);
        ViewUtil.findViewById(dialog, TextView.class, R.id.tide_information_edit_modal_window_brief).setText(briefHtml);

        final ScrollView scrollView = ViewUtil.findViewById(dialog, ScrollView.class, R.id.tide_information_edit_scroll_view);
        final DragLinearLayout linearLayout = ViewUtil.findViewById(dialog, DragLinearLayout.class, R.id.tide_information_edit_list);
        mOrder = new PointDetailTideInformationOrder(mDetailType);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows are added in getComponentFromAll order, so a row's position in linearLayout equals
        // its index there. The swap listener depends on that to pass layout positions straight to
        // mOrder.swap.
        for (int index = 0; index < mOrder.getNumFromAll(); index++) {
            final PointDetailTideInformationOrder.COMPONENT component = mOrder.getComponentFromAll(index);
            final View element = inflater.inflate(R.layout.tide_information_edit_element, linearLayout, false);
            final View anchor = ViewUtil.findViewById(element, android.view.View.class, R.id.tide_information_edit_element_anchor);
            ViewUtil.findViewById(element, TextView.class, R.id.tide_information_edit_element_name).setText(getElementName(component));
            final SwitchCompat switchCompat = ViewUtil.findViewById(element, SwitchCompat.class, R.id.tide_information_edit_element_switch);
            // The tag carries the component, so the listener reads it from the button it is given.
            switchCompat.setTag(component);
            final boolean checked = mOrder.getIsOnFromAll(index);
            switchCompat.setChecked(checked);

            final TextView show = ViewUtil.findViewById(element, TextView.class, R.id.tide_information_edit_element_show);
            show.setText(checked ? R.string.tide_information_edit_switch_on : R.string.tide_information_edit_switch_off);
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final PointDetailTideInformationOrder.COMPONENT component = (PointDetailTideInformationOrder.COMPONENT) buttonView.getTag();

                    // At least one component must stay displayed
                    if (!isChecked && mOrder.getNumFromDisplays() == 1) {
                        // Turning the switch back on calls this listener again with isChecked
                        // true, which takes the else branch, so setIsOn(component, true) runs and
                        // the label reads on again. For example, with one component shown,
                        // switching it off brings the switch back on and opens the notice dialog.
                        buttonView.setChecked(true);
                        TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.tide_information_edit_not_empty));
                    } else {
                        mOrder.setIsOn(component, isChecked);
                        show.setText(isChecked ? R.string.tide_information_edit_switch_on : R.string.tide_information_edit_switch_off);
                    }
                }
            });
            linearLayout.addView(element);
            // Only the anchor view starts a drag, so taps on the rest of the row still reach the
            // switch.
            linearLayout.setViewDraggable(element, anchor);
        }

        // Tells the drag layout which scroll view holds it.
        linearLayout.setContainerScrollView(scrollView);
        linearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener(){
            @Override
            public void onSwap(View draggedView, int fromPosition, View targetView, int toPosition) {
                // From and to are layout positions, which match mOrder indices because rows were
                // added in order.
                mOrder.swap(fromPosition, toPosition);
            }
        });

        ViewUtil.findViewById(dialog, android.view.View.class, R.id.tide_information_edit_modal_window_close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewUtil.QuickOperationGuardHelper.finish();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The event is posted before the framework finishes dismissing the dialog.
        final TideInformationEditModalWindowDialogFragmentFinishedEvent event = new TideInformationEditModalWindowDialogFragmentFinishedEvent();
        EventBus.getDefault().post(event);

        super.onDismiss(dialog);
    }

    /**
     * Maps each component to its label. A component without a case keeps R.string.empty.
     */
    private String getElementName(final PointDetailTideInformationOrder.COMPONENT component) {
        int resid = R.string.empty;

        switch (component) {
            case TIDE_INFORMATION:
                resid = R.string.tide_information_edit_tide_information;
                break;
            case CONDITION:
                resid = R.string.tide_information_edit_condition;
                break;
            case MOVIE:
                resid = R.string.tide_information_edit_movie;
                break;
            case TIDE_TABLE:
                resid = R.string.tide_information_edit_tide_table;
                break;
            case TODAYS_SUMMARY:
                resid = R.string.tide_information_edit_todays_summary;
                break;
            case FORECAST:
                resid = R.string.tide_information_edit_forecast;
                break;
            case WIND_AND_TIDE:
                resid = R.string.tide_information_edit_wind_and_tide;
                break;
            case FUTURE_TIDE:
                resid = R.string.tide_information_edit_future_tide;
                break;
            case TIDE_GAUGE:
                resid = R.string.tide_information_edit_tide_gauge;
                break;
            case WEATHRE_INFORMATION:
                resid = R.string.tide_information_edit_weather_information;
                break;
        }

        return getString(resid);
    }

    /**
     * Carries no data, so receivers react to the type alone.
     */
    public static class TideInformationEditModalWindowDialogFragmentFinishedEvent {}
}
