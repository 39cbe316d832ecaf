/*
 * Shows a help page in an untitled modal dialog. The integer help type given to newInstance is
 * looked up in a static table that maps help-type resource integers to web address types. That
 * address type is turned into a path by the address data held in DataHolder, and the path is
 * loaded into a web view inside the dialog. The table is filled on the first onCreateDialog and is
 * shared by every instance for the life of the process. Callers must create the fragment through
 * newInstance, because onCreateDialog reads the help type only from the arguments bundle.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ヘルプを画面中央にmodalWindowの形式で開くclass
 * */
public class HelpModalWindowDialogFragment extends DialogFragment {

    /**
     * Bundle key for the help type; keeping it in the arguments rather than only in a field lets
     * the framework restore it when it recreates the fragment.
     */
    private static final String ARGS_KEY_HELP_TYPE = "ARGS_KEY_HELP_TYPE";
    /**
     * Maps each help type integer, read from integer resources, to the address type to load. It is
     * static, so one fill in initInfoList serves all later dialogs; if two resources hold the same
     * value, the later put replaces the earlier entry.
     */
    private static final SparseArray<GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE> INFO_LIST = new SparseArray<>();

    /**
     * Help type read from the arguments in onCreateDialog; it finds an address only when it equals
     * one of the resource integers used as keys in INFO_LIST.
     */
    private int mHelpType;

    /**
     * Stores the help type in the argument bundle, the only place onCreateDialog reads it from.
     */
    public static HelpModalWindowDialogFragment newInstance(final int helpType) {
        final Bundle bundle = new Bundle();
        bundle.putInt(ARGS_KEY_HELP_TYPE, helpType);

        final HelpModalWindowDialogFragment instance = new HelpModalWindowDialogFragment();
        instance.setArguments(bundle);

        return instance;
    }

    public HelpModalWindowDialogFragment() {
        super();
    }

    /**
     * Fills the table first, because the lookup below depends on it, then builds a dialog with no
     * title bar from the help layout. A help type with no entry yields a null address, so an empty
     * path is passed to loadUrl instead of calling getWebViewAddress. Touches outside the dialog
     * do not close it; the close button dismisses the fragment.
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        initInfoList();
        final Dialog dialog = new Dialog(getContext());
        mHelpType = getArguments().getInt(ARGS_KEY_HELP_TYPE);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.help_modal_window_dialog_fragment);
        dialog.setCanceledOnTouchOutside(false);

        final GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE address = INFO_LIST.get(mHelpType, null);
        final String path = address != null ? DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(address) : "";
        // The web view is looked up in the dialog after setContentView, so the help layout must
        // contain help_description as a WebCustomView.
        final WebCustomView webView = ViewUtil.findViewById(dialog, WebCustomView.class, R.id.help_description);
        webView.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, null);
        webView.setHorizontalScrollBarEnabled(false);
        webView.loadUrl(path);

        final View closeButton = ViewUtil.findViewById(dialog, View.class, R.id.help_modal_window_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Calls finish on ViewUtil.QuickOperationGuardHelper each time the dialog resumes, including
     * after the fragment is recreated.
     */
    @Override
    public void onResume() {
        super.onResume();

        ViewUtil.QuickOperationGuardHelper.finish();
    }

    /**
     * Runs its body once per process: a non-empty table is taken as already filled and is reused
     * as is. It needs getResources(), so it can only run while the fragment is attached, as it is
     * in onCreateDialog. Example: if R.integer.help_type_my_tool held 3, newInstance(3) would
     * resolve to HELP_MY_TOOL.
     */
    private void initInfoList() {
        if (INFO_LIST.size() != 0) {
            return;
        }

        final Resources resources = getResources();
        INFO_LIST.put(resources.getInteger(R.integer.help_type_my_tool), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_MY_TOOL);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_tide_information), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_TIDE_INFORMATION);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_condition), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_CONDITION);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_movie_in_tide_information), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_MOVIE_IN_TIDE_INFORMATION);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_todays_summary), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_TODAYS_SUMMARY);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_forecast), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_FORECAST);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_wind_and_tide), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_WIND_AND_TIDE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_tide_table), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_TIDE_TABLE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_future_tide), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_FUTURE_TIDE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_tide_gauge), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_TIDE_GAUGE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_weather_information), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_WEATHER_INFORMATION);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_point_detail_movie_in_tide_gauge_and_movie), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_POINT_DETAIL_MOVIE_IN_TIDE_GAUGE_AND_MOVIE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_tool_wind_and_tide_near_numeric), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_TOOL_WIND_AND_TIDE_NEAR_NUMERIC);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_tool_wind_and_tide_near_chart), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_TOOL_WIND_AND_TIDE_NEAR_CHART);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_tool_wind_and_tide_far), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_TOOL_WIND_AND_TIDE_FAR);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_tool_weekly_forecast), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_TOOL_WEEKLY_FORECAST);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_tool_foreign_forecast), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_TOOL_FOREIGN_FORECAST);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_forecast_all_tide), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_FORECAST_ALL_TIDE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_forecast_tide_and_wind), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_FORECAST_TIDE_AND_WIND);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_forecast_wind_and_sea_tide), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_FORECAST_WIND_AND_SEA_TIDE);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_tide_forecast_far_normal), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_FORECAST_FAR_NORMAL);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_about_legend), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_ABOUT_LEGEND);
        INFO_LIST.put(resources.getInteger(R.integer.help_type_lfm), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.HELP_TIDE_LFM);
    }
}
