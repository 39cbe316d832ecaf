/*
 * Builds a two-page weather screen, forecast and overview, in a ViewPager with a TabLayout. The
 * TYPE passed in through getParameter picks which tab opens first and, through getAddressType,
 * which address that tab's content fragment loads. onCreateView reads the arguments, fills
 * mContentDatas with the default page titles and addresses, and wires the pager adapter, the page
 * listener and the tabs; the built view is cached in mRootView so later calls reuse it. Each page
 * selection is pushed to TransitionManager's history through mTabHistoryManager, which onTabBack
 * pops to step back through tabs, while onRequestBack hands the back request to the shown content
 * fragment.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 天気・予測ページ
 */
public class WeatherInformationFragment extends Fragment implements TransitionManager.OnRequestBackCallback, TabHistoryManager.OnTabBackCallback{
    /**
     * Bundle keys shared by getParameter, which writes them, and onCreateView, which reads them.
     */
    private final static String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";
    private final static String PARAM_KEY_QUERY_PARAMETER = "PARAM_KEY_QUERY_PARAMETER";

    /**
     * Titles and fallback addresses of the pager's pages, built in onCreateView; the adapter's
     * page count and titles come straight from this list.
     */
    private List<ContentData> mContentDatas;

    /**
     * Type and query parameter read from the arguments; the adapter uses them to override the
     * address of the page whose position equals mType.getTabIndex().
     */
    private TYPE mType;
    private String mQueryParameter;

    /**
     * View built on the first onCreateView and returned as is on later calls, so the pager,
     * listeners and tabs are set up once per instance.
     */
    private View mRootView;
    private TabLayout mTab;
    private ViewPager mPager;

    /**
     * Tab selection history for this fragment, pushed and popped through TransitionManager.
     */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /**
     * Screens reachable through this fragment; getTabIndex gives the tab to open and
     * getAddressType an address for that tab, where null means the tab keeps its default address
     * from mContentDatas.
     */
    public enum TYPE
    {
        /** 天気図（マップ） */
        WEATHER_MAP {
            @Override
            protected int getTabIndex() {
                return 1;
            }
        },
        FORECAST {
            @Override
            protected int getTabIndex() {
                return 0;
            }
        },
        /** 天気一覧 */
        OVERVIEW {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_OVERVIEW;
            }
            @Override
            protected int getTabIndex() {
                return 1;
            }
        },
        /** 天気・風・波一覧 */
        OVERVIEW_1 {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_OVERVIEW_1;
            }
            @Override
            protected int getTabIndex() {
                return 1;
            }
        },
        /** 天気図（直近の推移） */
        WEATHER_MAP_NOW_DETAIL {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_NOW_DETAIL;
            }
            @Override
            protected int getTabIndex() {
                return 0;
            }
        },
        /** 天気図（カラー等圧線） */
        WEATHER_MAP_COLOR {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_COLOR;
            }
            @Override
            protected int getTabIndex() {
                return 1;
            }
        },
        /** 天気図（日本周辺の予想推移） */
        WEATHER_MAP_FUTURE_DETAIL {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_FUTURE_DETAIL;
            }
            @Override
            protected int getTabIndex() {
                return 0;
            }
        },
        /** 天気図（ひまわり画像） */
        WEATHER_MAP_HIMAWARI {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI;
            }
            @Override
            protected int getTabIndex() {
                return 0;
            }
        },
        /** 天気図（ひまわり画像） */
        WEATHER_MAP_HIMAWARI_ALL {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI_ALL;
            }
            @Override
            protected int getTabIndex() {
                return 0;
            }
        },
        /** 台風情報（マップ） */
        TYPHOON {
            @Override
            protected int getTabIndex() {
                return 2;
            }
        },
        /** 雨雲レーダー（マップ） */
        RAIN_AND_LIGHTNING_RAIN {
            @Override
            protected int getTabIndex() {
                return 3;
            }
        },
        /** 落雷情報（マップ） */
        RAIN_AND_LIGHTNING_LIGHTNING {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_RAIN_AND_LIGHTNING_LIGHTNING;
            }
            @Override
            protected int getTabIndex() {
                return 3;
            }
        },
        /** アメダス（マップ） */
        AMEDAS {
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** アメダス風速（マップ） */
        AMEDAS_WIND {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_WIND;
            }
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** アメダス気温（マップ） */
        AMEDAS_TEMPERATURE {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_TEMPERATURE;
            }
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** アメダス日照（マップ） */
        AMEDAS_SUN {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_SUN;
            }
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** アメダス雪（マップ） */
        AMEDAS_SNOW {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_SNOW;
            }
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** アメダスグラフ（マップ） */
        AMEDAS_CHART {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_AMEDAS_CHART;
            }
            @Override
            protected int getTabIndex() {
                return 4;
            }
        },
        /** 波浪分布（マップ） */
        TIDE_CHART {
            @Override
            protected int getTabIndex() {
                return 5;
            }
        },
        /** 主要都市の天気 */
        WEATHER_CITY {
            @Override
            protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() {
                return GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.CITY_FORECAST;
            }
            @Override
            protected int getTabIndex() {
                return 0;
            }
        };
        /**
         * Default for constants that only choose a tab; getItem then falls back to the page's own
         * address from mContentDatas.
         */
        protected GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE getAddressType() { return null; }
        protected abstract int getTabIndex();
    }

    /**
     * One pager page: its tab title and the address it loads when the TYPE does not override it.
     */
    private static class ContentData {
        private String mTitle;
        private GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE mAddressType;

        private ContentData(String title, GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE addressType) {
            mTitle = title;
            mAddressType = addressType;
        }
    }

    /**
     * 指定のアドレスを表示するためのパラメータを取得
     * @param type タイプ
     * @return パラメータ
     */
    public static Bundle getParameter(TYPE type) {
        // An empty query parameter means no extra query is passed on to the content page.
        return getParameter(type, "");
    }

    /**
     * 指定のアドレスを表示するためのパラメータを取得
     * @param type タイプ
     * @param queryParameter アドレスに付けるクエリパラメータ
     * @return パラメータ
     */
    public static Bundle getParameter(TYPE type, String queryParameter) {
        Bundle params = new Bundle();
        // The type travels as its ordinal and is turned back with TYPE.values(), so reordering or
        // inserting constants changes what existing bundles decode to; for example
        // WEATHER_MAP_COLOR is currently stored as 5.
        params.putInt(PARAM_KEY_TYPE, type.ordinal());
        params.putString(PARAM_KEY_QUERY_PARAMETER, queryParameter);
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the view from an earlier call; returning here skips rebuilding the pager and
        // pushing the first history entry again.
        if(mRootView != null) {
            return mRootView;
        }

        Bundle bundle = getArguments();

        // Without a type key the fragment uses OVERVIEW but opens on tab 0, since the tab index is
        // only taken from an explicitly passed type.
        int tabSelectIndex = 0;
        mType = TYPE.OVERVIEW;
        mQueryParameter = "";
        if(bundle != null) {
            if(bundle.containsKey(PARAM_KEY_TYPE)) {
                // The stored ordinal must lie within TYPE.values(); any other value throws when
                // indexing the array.
                mType = TYPE.values()[bundle.getInt(PARAM_KEY_TYPE)];
                tabSelectIndex = mType.getTabIndex();
            }

            if(bundle.containsKey(PARAM_KEY_QUERY_PARAMETER)) {
                mQueryParameter = bundle.getString(PARAM_KEY_QUERY_PARAMETER);
            }
        }

        View rootView = inflater.inflate(R.layout.weather_information_fragment, container, false);

        mContentDatas = new ArrayList<>();
        mContentDatas.add(new ContentData(getString(R.string.weather_information_sub_title_forecast), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_FORECAST));
        // OVERVIEW and OVERVIEW_1 give the overview page their own address; every other type
        // leaves it at the plain weather overview address.
        if(mType == TYPE.OVERVIEW || mType == TYPE.OVERVIEW_1) {
            mContentDatas.add(new ContentData(getString(R.string.weather_information_sub_title_overview), mType.getAddressType()));
        } else {
            mContentDatas.add(new ContentData(getString(R.string.weather_information_sub_title_overview), GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE.WEATHER_INFORMATION_WEATHER_OVERVIEW));
        }

        mPager = ViewUtil.findViewById(rootView, ViewPager.class, R.id.weather_information_pager);
        // With a limit of 1 and only two pages, both content fragments stay alive while switching
        // tabs.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Only the page at mType's tab index is overridden; for example
                // WEATHER_MAP_HIMAWARI (tab 0) builds page 0 with
                // WEATHER_INFORMATION_WEATHER_MAP_HIMAWARI and mQueryParameter, while page 1 gets
                // the default overview address and an empty query.
                GetWebViewAddressData.WEBVIEW_ADDRESS_TYPE type = null;
                String queryParameter = "";
                if(mType != null && position == mType.getTabIndex()) {
                    type = mType.getAddressType();
                    // The query parameter is passed even when getAddressType is null, so
                    // WEATHER_MAP (tab 1, no address) loads the default overview address with
                    // mQueryParameter attached.
                    queryParameter = mQueryParameter;
                }
                return WeatherInformationContentFragment.newInstance(type == null ? mContentDatas.get(position).mAddressType : type, queryParameter);
            }

            @Override
            public int getCount() {
                return mContentDatas.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mContentDatas.get(position).mTitle;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every selection, by swipe or by tab tap, is recorded so onTabBack can return to
                // it later.
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);

                trackingPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTab = ViewUtil.findViewById(rootView, TabLayout.class, R.id.weather_information_tab);
        mTab.setTabMode(TabLayout.MODE_FIXED);
        mTab.setTabGravity(TabLayout.GRAVITY_FILL);
        mTab.setupWithViewPager(mPager);

        // Opens the tab chosen by the type, then records it as the first history entry.
        mPager.setCurrentItem(tabSelectIndex);
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, tabSelectIndex);

        //デフォルトのトラッキング
        if(tabSelectIndex == 0) {
            // Selecting index 0 leaves a fresh pager on its current item, so onPageSelected does
            // not fire and the first page view is reported here; for index 1 the page listener
            // reports it.
            trackingPosition(tabSelectIndex);
        }

        mRootView = rootView;
        return rootView;
    }

    /**
     * Maps a page position to its page-view name; positions other than 0 and 1 report nothing.
     */
    private void trackingPosition(int position) {
        switch(position) {
            case 0:
                TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_40);
                break;
            case 1:
                TrackingManager.getInstance().onViewPage(TrackingManager.PAGE_VIEW_NAME.PAGE_38);
                break;
        }
    }

    @Override
    public boolean onRequestBack() {
        // Looks up the pager's current content fragment through OtherUtil and lets it handle back;
        // when none is found, false leaves the request unhandled.
        WeatherInformationContentFragment fragment = (WeatherInformationContentFragment) OtherUtil.getViewPagerChildFragment(mPager, -1, getChildFragmentManager());
        if(fragment != null) {
            return fragment.onRequestBack();
        }
        return false;
    }

    @Override
    public boolean onTabBack() {
        // A negative position means no earlier tab remains, so the back press is not consumed
        // here.
        int position = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        if(position >= 0) {
            mPager.setCurrentItem(position);
            return true;
        }
        return false;
    }

    @Override
    public boolean isValidTabBack() {
        // Tab back is offered only while the history holds older entries.
        return mTabHistoryManager.getOldCount() > 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scene title is set on every resume, so it is restored whenever this screen comes to
        // the front.
        TransitionManager.getInstance().setTitle(getString(R.string.scene_title_weather));
    }
}
