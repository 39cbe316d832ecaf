/*
 * Shows tide information as a ViewPager of per-area content pages with a TabLayout of area names,
 * either for a chosen area or for the area containing a searched latitude and longitude. Callers
 * build the arguments with one of the two static builders, and onCreateView reads them, picks the
 * area list, wires the adapter and page listener, then chooses the starting page through the
 * preference "PREF_KEY_LAST_SELECT_TIDE_INFORMATION". Each page change rewrites that preference,
 * posts a PageSelectedInTideInformationFragmentEvent on the default EventBus and pushes the page
 * index into this fragment's TabHistoryManager through TransitionManager. onTabBack and
 * isValidTabBack first ask the current child page, then fall back to that history.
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

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TabHistoryManager;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.AreaListEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 潮汐情報フラグメント
 */
public class TideInformationFragment extends Fragment implements TabHistoryManager.OnTabBackCallback {

    //*********************************************************************************************
    // スタティック
    //*********************************************************************************************

    /** パラメーターキー：現在地検索かどうか */
    private static final String PARAM_KEY_IS_SEARCH_NOW_LOCATION = "PARAM_KEY_IS_SEARCH_NOW_LOCATION";

    /** パラメーターキー：緯度 */
    private static final String PARAM_KEY_LATITUDE = "PARAM_KEY_LATITUDE";

    /** パラメーターキー：経度 */
    private static final String PARAM_KEY_LONGITUDE = "PARAM_KEY_LONGITUDE";

    /** パラメーターキー：エリアID */
    private static final String PARAM_KEY_AREA_ID = "PARAM_KEY_AREA_ID";

    /** パラメータキー：選択項目のタイプID */
    private static final String PARAM_KEY_TYPE = "PARAM_KEY_TYPE";

    //*********************************************************************************************
    // クラス
    //*********************************************************************************************

    /**
     * タブページのイベント
     */
    public class PageSelectedInTideInformationFragmentEvent {
        /** 現在選択エリアID */
        public int mAreaId;
    }

    //*********************************************************************************************
    // メンバ変数
    //*********************************************************************************************

    /** ルートビュー */
    private View mRootView;
    /** 現在地検索かどうか */
    private boolean mIsSearchNowLocation;

    /** ビューページャ */
    private ViewPager mViewPager;
    /** エリア毎の表示タブ */
    private TabLayout mTab;

    /** 自タブのバックキー操作時の履歴を格納するクラス */
    private TabHistoryManager mTabHistoryManager = new TabHistoryManager();

    /** エリアリスト */
    private List<AreaListEntity> mAreaLists;

    /** 現在地のポイントID */
    private String mFirstPointId;

    /** 現在地を含むエリアID */
    private int mFirstAreaId;

    /** 位置 */
    private int mPosition;

    /** 緯度 */
    private double mLatitude;

    /** 経度 */
    private double mLongitude;

    //*********************************************************************************************
    // パブリックメソッド
    //*********************************************************************************************

    /**
     * エリアを指定してパラメータを取得する。
     * @param areaId エリアID
     * @param type 選択項目のタイプ
     * @return パラメータ
     */
    public static Bundle getParameter(int areaId, TideInformationContentFragment.TYPE type) {
        // Area mode: the search flag is false, and the type is stored as its enum ordinal, which
        // getItem maps back through TYPE.values() for the matching area's page only.
        Bundle args = new Bundle();

        args.putBoolean(PARAM_KEY_IS_SEARCH_NOW_LOCATION, false);
        args.putInt(PARAM_KEY_AREA_ID, areaId);
        args.putInt(PARAM_KEY_TYPE, type.ordinal());

        return args;
    }

    /**
     * 現在地を指定してパラメータを取得する。
     * @param latitude 緯度
     * @param longitude 経度
     * @return パラメータ
     */
    public static Bundle getParameterInSearchNowLocation(double latitude,
                                                         double longitude) {
        Bundle args = new Bundle();

        // Location mode stores no area ID; onCreateView finds the area from these coordinates
        // through the point list.
        args.putBoolean(PARAM_KEY_IS_SEARCH_NOW_LOCATION, true);
        args.putDouble(PARAM_KEY_LATITUDE, latitude);
        args.putDouble(PARAM_KEY_LONGITUDE, longitude);

        return args;
    }

    //*********************************************************************************************
    // OVERRIDE
    //*********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view outlives view recreation, so returning it early skips re-reading arguments
        // and re-adding the adapter and page listener.
        if (mRootView != null) {
            return mRootView;
        }

        Bundle args = getArguments();
        if (args != null) {
            mIsSearchNowLocation = args.getBoolean(PARAM_KEY_IS_SEARCH_NOW_LOCATION);
        }

        // ルートビューを作成
        mRootView = inflater.inflate(R.layout.tide_information_fragment, container, false);

        // エリアリストを取得
        if (!mIsSearchNowLocation) {
            // Area mode uses getEntityListWithWholeOfCountry, location mode uses getEntityList, so
            // page positions differ between the modes.
            mAreaLists = DataHolder.getInstance().mAreaListData.getEntityListWithWholeOfCountry();
        } else {
            mAreaLists = DataHolder.getInstance().mAreaListData.getEntityList();
        }

        // ページャーを取得
        mViewPager = ViewUtil.findViewById(mRootView, ViewPager.class, R.id.tide_information_pager);

        // One page on each side of the current one is kept alive, so neighbouring content
        // fragments are built before they are shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mAreaLists.size();
            }

            @Override
            public Fragment getItem(int position) {
                int areaId = mAreaLists.get(position).mAreaId;

                // 最初のタブ作成である場合
                String pointId = "-1";
                // mFirstPointId is filled later in onCreateView from the located point; only the
                // first page built for that area receives it, and clearing it gives every later
                // build of that page "-1".
                if (mFirstPointId != null && areaId == mFirstAreaId) {
                    // 選択エリアIDと現在地エリアが同じ場合
                    pointId = mFirstPointId;
                    // 選択エリアを毎回表示させないように初期化しておく
                    mFirstPointId = null;
                }

                TideInformationContentFragment fragment;

                // isCurrent reflects the pager's current item at the moment this page is built,
                // not at display time.
                boolean isCurrent = (mViewPager.getCurrentItem() == position);

                // 現在地検索の場合
                if (mIsSearchNowLocation) {
                    fragment = TideInformationContentFragment.newInstance(TideInformationContentFragment.TYPE.SEARCH_NOW_LOCATION,
                            areaId, pointId, mLatitude, mLongitude, isCurrent);
                } else {

                    TideInformationContentFragment.TYPE type = TideInformationContentFragment.TYPE.DEFAULT;

                    // The requested type applies only to the page whose area ID equals
                    // PARAM_KEY_AREA_ID, and removing the key makes it one-shot. For example, with
                    // getParameter(5, X), the first page built for area 5 gets X, and a rebuild of
                    // that page gets DEFAULT.
                    Bundle args = getArguments();
                    if(args != null){
                        if(args.containsKey(PARAM_KEY_TYPE)){
                            int argsAreaId = args.getInt(PARAM_KEY_AREA_ID);
                            if(argsAreaId == areaId) {
                                List<TideInformationContentFragment.TYPE> typeList = Arrays.asList(TideInformationContentFragment.TYPE.values());
                                type = typeList.get(args.getInt(PARAM_KEY_TYPE));
                                args.remove(PARAM_KEY_TYPE);
                            }
                        }
                    }

                    // Area pages have no coordinates, so zero is passed for both.
                    fragment = TideInformationContentFragment.newInstance(type, areaId, pointId, 0, 0, isCurrent);
                }

                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mAreaLists.get(position).mName;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float featureOffset,
                                       int featureOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Saving the position here lets a recreated view without arguments reopen on the
                // last page the user chose.
                PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_TIDE_INFORMATION", position).commit();
                mPosition = position;

                setTitle();

                PageSelectedInTideInformationFragmentEvent event = new PageSelectedInTideInformationFragmentEvent();
                // Listeners receive the area ID rather than the position, because positions differ
                // between the two area lists.
                event.mAreaId = mAreaLists.get(position).mAreaId;
                // 選択されたことを全体に通知
                EventBus.getDefault().post(event);

                // 自タブで履歴を追加
                TransitionManager.getInstance().pushHistory(mTabHistoryManager, position);
            }

            @Override
            public void onPageScrollStateChanged(int someState) {
            }
        });

        mTab = ViewUtil.findViewById(mRootView, TabLayout.class, R.id.tide_information_tab);
        mTab.setupWithViewPager(mViewPager);

        // -1 means there is no target area, and the starting position then stays 0. This also
        // happens in location mode when no point is found for the coordinates.
        int selectIndexAreaId = -1;

        // 自分自身の生成時に選択タブの保存をする
        if(args != null){
            if (!mIsSearchNowLocation) {
                selectIndexAreaId = args.getInt(PARAM_KEY_AREA_ID);
            }else{
                mLatitude = args.getDouble(PARAM_KEY_LATITUDE);
                mLongitude = args.getDouble(PARAM_KEY_LONGITUDE);
                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mLatitude, mLongitude);
                if(pointListEntity != null){
                    mFirstPointId = pointListEntity.mPointId;
                    mFirstAreaId = pointListEntity.mAreaId;
                    selectIndexAreaId = pointListEntity.mAreaId;
                }
            }
            int position = 0;
            // A linear search turns the area ID into a pager position. For example, with area IDs
            // [0, 3, 7] and target 7, position becomes 2. An ID that is not found leaves position
            // 0.
            if(selectIndexAreaId != -1 ){
                int count = 0;
                for(AreaListEntity entity : mAreaLists) {
                    if(entity.mAreaId == selectIndexAreaId){
                        position = count;
                        break;
                    }
                    count++;
                }
            }
            // When arguments exist, the computed position always overwrites the stored preference,
            // so arguments take priority over the last user selection.
            PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_TIDE_INFORMATION", position).commit();
        }

        int position = PreferencesManager.getInstance().getInt("PREF_KEY_LAST_SELECT_TIDE_INFORMATION");
        // The stored index may come from the other mode's longer list, so it is applied only if it
        // fits this list.
        if (position <= mAreaLists.size() - 1) {
            mViewPager.setCurrentItem(position);
        }
        mPosition = position;

        // 表示時にタブを履歴に追加
        TransitionManager.getInstance().pushHistory(mTabHistoryManager, mPosition);

        setTitle();

        return mRootView;
    }

    /**
     * The title depends only on the mode. It is set on creation, on every page selection and on
     * resume.
     */
    private void setTitle(){
        // タイトルをセット
        if (mIsSearchNowLocation) {
            TransitionManager.getInstance().setTitle(getString(R.string.scene_title_search_now_location));
        } else {
            TransitionManager.getInstance().setTitle(getString(R.string.scene_title_tide_information));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle();
    }

    /**
     * @see TabHistoryManager.OnTabBackCallback#onTabBack()
     */
    @Override
    public boolean onTabBack() {
        // 子のTABの戻りがある場合(入れ子タブ)
        Fragment childFragment = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        // A nested tab fragment gets the first chance to handle back, and only if it declines does
        // this pager move.
        if (childFragment instanceof TabHistoryManager.OnTabBackCallback) {
            if (((TabHistoryManager.OnTabBackCallback) childFragment).onTabBack()) {
                return true;
            }
        }

        // ViewpagerのTABを戻す
        int backIndex = TransitionManager.getInstance().popHistory(mTabHistoryManager);
        // A negative index means there is nothing to go back to, and returning false lets the
        // caller handle back itself.
        if (backIndex >= 0) {
            mViewPager.setCurrentItem(backIndex);

            return true;
        }

        return false;
    }

    @Override
    public boolean isValidTabBack() {

        // 現在アクティブで表示している画面のチェック。TabBack有効なら
        Fragment childFragment = OtherUtil.getViewPagerChildFragment(mViewPager, -1, getChildFragmentManager());
        // Mirrors onTabBack: back is valid if the current child can go back or if this fragment's
        // history holds older entries.
        if (childFragment instanceof TabHistoryManager.OnTabBackCallback) {
            if (((TabHistoryManager.OnTabBackCallback) childFragment).isValidTabBack()) {
                return true;
            }
        }

        // 履歴が存在するか。
        if (mTabHistoryManager.getOldCount() > 0) {
            return true;
        }

        return false;
    }

}
