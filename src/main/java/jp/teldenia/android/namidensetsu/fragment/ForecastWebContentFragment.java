/*
 * Shows a web page in a WebCustomView inside a swipe-to-refresh layout. The URL comes from
 * DataHolder's GetWebViewAddressData, built from an address type and a query parameter passed
 * through the arguments. The address type also picks the tracking page view name. On each resume,
 * the point name, if one is found, goes into mParamView. Back requests go to the web view first,
 * through TransitionManager.OnRequestBackCallback.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.customview.WebCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class ForecastWebContentFragment extends BaseFragment implements TransitionManager.OnRequestBackCallback{

	// ================================================================================
    // Constants
    // ================================================================================
    /** 引数:URLアドレス種別KEY */
    private static final String ARGS_KEY_ADDRESS_TYPE = "ARGS_KEY_ADDRESS_TYPE";

    /** 引数:問い合わせパラメータKEY */
    private static final String ARGS_KEY_QUERY_PARAMETER = "ARGS_KEY_QUERY_PARAMETER";

	// パラメータ表示用ポイントID
	private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";

    // ================================================================================
    // Variables
    // ================================================================================
	/** Root View */
	private View mRootView;

	/** Web View */
	private WebCustomView mWeb;

	/** スワイプリフレッシュヘルパー */
	private SwipeRefreshHelper mSwipeRefreshHelper;

	/** ポイントID */
	private String mPointId;

    // ================================================================================
    // Static
    // ================================================================================
	/**
	 * Factory メソッド
	 * @param addressType GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE
	 * @return ForecastWebContentFragment
	 */
	public static ForecastWebContentFragment newInstance(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType, String queryParameter, String pointId) {
		ForecastWebContentFragment fragment = new ForecastWebContentFragment();

		Bundle args = new Bundle();
		// The address type is stored by ordinal and read back with values()[ordinal] in
		// onCreateView.
		args.putInt(ARGS_KEY_ADDRESS_TYPE, addressType.ordinal());
		args.putString(ARGS_KEY_QUERY_PARAMETER, queryParameter);
		args.putString(ARGS_KEY_POINT_ID, pointId);
		fragment.setArguments(args);

		return fragment;
	}

    // ================================================================================
    // Method
    // ================================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is created again, for example on return from the back stack, the same
		// inflated view is returned. The arguments are not read again and the page is not
		// reloaded.
		if (mRootView != null) {
			return mRootView;
		} else {
			// Layoutの取得.
			mRootView = inflater.inflate(R.layout.forecast_web_content_fragment, container, false);
		}

		Bundle args = getArguments();

		int addressTypeIndex = args.getInt(ARGS_KEY_ADDRESS_TYPE);
		GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType = GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.values()[addressTypeIndex];

		// ページビュー名の設定
		initPageViewName(addressType);

		String queryParameter = args.getString(ARGS_KEY_QUERY_PARAMETER);

		// ポイントID
		mPointId = args.getString(ARGS_KEY_POINT_ID);

		// スワイプリフレッシュ
		mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(mRootView, SwipeRefreshLayoutCustomView.class, R.id.forecast_content_refresh));

		// The address is built on every first inflation from the type and query parameter. The
		// query parameter may be any string the caller passed.
		String address = DataHolder.getInstance().mGetWebViewAddressData.getWebViewAddress(addressType, queryParameter);

		// WEB
		mWeb = ViewUtil.findViewById(mRootView, WebCustomView.class, R.id.forecast_content_web_custom_view);
		// initialize gets the swipe helper before loadUrl, so pull-to-refresh is wired before the
		// first load.
		mWeb.initialize(WebCustomView.TYPE.WITHOUT_CONTROL_BAR, mSwipeRefreshHelper);
		mWeb.loadUrl(address);

		return mRootView;
	}

	@Override
	public boolean onRequestBack() {
		// Returns true when the web view used the back press itself. false lets the caller go on
		// with its own back handling.
		if(mWeb.requestBack()){
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		mSwipeRefreshHelper.onPause();

		super.onPause();
	}

	@Override
	public void onResume() {
		// 画面表示用パラメータ設定
		mParamView = "";

		// ポイントID
		if (!TextUtils.isEmpty(mPointId)){
			PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);

			if (pointListEntity != null){
				// ポイント名を設定
				mParamView = pointListEntity.mName;
			}
		}

		super.onResume();
	}

	/**
	 * ページビュー名の設定
	 * @param addressType GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE
	 */
	private void initPageViewName(GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType) {
		// Rain and thunder map to PAGE_14, and the two AMeDAS types map to PAGE_15. Any other type
		// leaves mPageViewName as it was.
		switch (addressType) {
			case FORECAST_RAIN_WEBVIEW:
			case FORECAST_THUNDER_WEBVIEW:
				mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_14;
				break;
			case FORECAST_AMEDASU_WEBVIEW:
			case WEATHER_INFORMATION_AMEDAS_WIND:
				mPageViewName = TrackingManager.PAGE_VIEW_NAME.PAGE_15;
				break;
			default:
				break;
		}
	}
}
