/*
 * Builds the side menu: a header with the current user's name and login/logout buttons, a list of
 * nine scene rows driven by TABLE, and a footer that opens the about scene. Rows not flagged for
 * restricted users (guest, non-charging, temporary registration) are drawn grayed and disabled,
 * and they ignore taps. Other rows record their tracking event and open their scene through
 * TransitionManager. updateLoginLogout maps the user type to one of four header layouts and then
 * refreshes the list. It runs when the view is created, on every resume, and on each user-data
 * update event received between onStart and onStop, while the fragment is registered with
 * EventBus. showTutorialMenu anchors the home tutorial to the first row.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.debug.DebugUtil;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class MenuFragment extends Fragment {

    /**
     * One menu row: its icon, title text, target scene, whether restricted users may use it, and
     * the tracking event sent when it is tapped.
     */
    private static class Table {
        private int mIconResId;
        private int mTextResId;
        private TransitionManager.SCENE mScene;
        /**
         * When true, the row stays enabled and tappable even when isInvalidPatternA() reports a
         * restricted user. When false, the row is grayed out for that user and its click returns
         * early.
         */
        private boolean mIsValidInInvalidPatternA;
        private TrackingManager.EVENT_NAME mEventName;

        Table(
            int iconResId,
            int textResId,
            TransitionManager.SCENE scene,
            boolean isValidInInvalidPatternA,
            TrackingManager.EVENT_NAME eventName) {
            mIconResId = iconResId;
            mTextResId = textResId;
            mScene = scene;
            mIsValidInInvalidPatternA = isValidInInvalidPatternA;
            mEventName = eventName;
        }
    }
    /**
     * Array order is display order, and getView indexes it by list position. Position 0 (MY_HOME)
     * is the row the tutorial attaches to. Of the nine rows, five stay usable for restricted
     * users: weather, tide tool, news, Q&A and setting.
     */
    private Table[] TABLE = {
        new Table(R.mipmap.menu_myhome, R.string.scene_title_myhome, TransitionManager.SCENE.MY_HOME, false, TrackingManager.EVENT_NAME.EVENT_NAME_60),
        new Table(R.mipmap.menu_search, R.string.scene_title_search_point, TransitionManager.SCENE.TIDE_SEARCH_POINT, false, TrackingManager.EVENT_NAME.EVENT_NAME_61),
        new Table(R.mipmap.menu_weather, R.string.scene_title_weather, TransitionManager.SCENE.WEATHER, true, TrackingManager.EVENT_NAME.EVENT_NAME_62),
        new Table(R.mipmap.menu_weather_tool, R.string.scene_title_weaher_tool, TransitionManager.SCENE.TIDE_TOOL, true, TrackingManager.EVENT_NAME.EVENT_NAME_63),
        new Table(R.mipmap.menu_news, R.string.scene_title_news, TransitionManager.SCENE.NEWS, true, TrackingManager.EVENT_NAME.EVENT_NAME_64),
        new Table(R.mipmap.menu_history, R.string.scene_title_history, TransitionManager.SCENE.HISTORY, false, TrackingManager.EVENT_NAME.EVENT_NAME_65),
        new Table(R.mipmap.menu_location, R.string.scene_title_search_now_location_in_menu, TransitionManager.SCENE.SEARCH_NOW_LOCATION, false, TrackingManager.EVENT_NAME.EVENT_NAME_66),
        new Table(R.mipmap.menu_qa, R.string.scene_title_qa, TransitionManager.SCENE.QA, true, TrackingManager.EVENT_NAME.EVENT_NAME_67),
        new Table(R.mipmap.menu_setting, R.string.scene_title_setting, TransitionManager.SCENE.SETTING, true, TrackingManager.EVENT_NAME.EVENT_NAME_68)
    };

    // ユーザーの状態
    private TextView mUserName;
    private ImageView mLogin;
    private ImageView mLogout;
    // リスト画面
    private ListView mListView;
    private BodyAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.menu_fragment, container, false);

        { // Header
            View v = ViewUtil.findViewById(view, View.class, R.id.menu_fragment_header);
            ViewUtil.findViewById(v, ImageView.class, R.id.menu_header_element_icon).setImageResource(R.mipmap.menu_user);
            mUserName = ViewUtil.findViewById(v, TextView.class, R.id.menu_header_element_title);
            mLogin = ViewUtil.findViewById(v, ImageView.class, R.id.menu_header_element_login);
            mLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login needs a network connection; when offline, only an information dialog
                    // is shown.
                    if (NetworkUtil.isOnline(getContext())){
                        TransitionManager.getInstance().openLoginModalWindow();
                    } else {
                        TransitionManager.getInstance().openSmallInformationDialog(getString(R.string.user_data_offline_login));
                    }
                }
            });
            mLogout = ViewUtil.findViewById(v, ImageView.class, R.id.menu_header_element_logout);
            mLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionManager.getInstance().openConfirmLogoutDialog(true);
                }
            });
            // mUserName, mLogin and mLogout must be assigned before this call, since it
            // dereferences all three. mAdapter is still null here, so the list refresh at the end
            // of updateLoginLogout is skipped.
            updateLoginLogout();
            ViewUtil.findViewById(v, ImageView.class, R.id.menu_header_element_divider).setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_user_divider_fake, getResources()));

            // Only in development or debug builds, and only while the debug screen is not hidden,
            // does the header become clickable and open the laboratory scene.
            if((DebugUtil.isDevelopment() || DebugUtil.isDebug()) && !DebugUtil.isHideDebugScreen()) {
                v.setClickable(true);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TransitionManager.getInstance().openScene(TransitionManager.SCENE.LABORATORY, null);
                    }
                });
            }
        }

        { // Body
            mAdapter = new BodyAdapter();

            mListView = ViewUtil.findViewById(view, ListView.class, R.id.menu_fragment_body);
            // Zero divider height because each row draws its own divider image in getView.
            mListView.setDividerHeight(0);
            mListView.setAdapter(mAdapter);
        }

        { // Footer
            View v = ViewUtil.findViewById(view, View.class, R.id.menu_fragment_footer);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracking event is recorded before the scene transition starts.
                    TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_69);
                    TransitionManager.getInstance().openScene(TransitionManager.SCENE.ABOUT_NAMIDENSETSU, null);
                }
            });
        }

        return view;
    }

    public void showTutorialMenu(){
        // Needs onCreateView to have run so that mListView exists. A null result means no row view
        // could be obtained, and the tutorial is skipped.
        mMenuHomeView = getViewByPosition(0, mListView);
        if(mMenuHomeView == null){
            return;
        }

        // The tutorial is not shown when the home row is restricted for this user. Because
        // TABLE[0] is flagged false, guest, non-charging and temporary-registration users never
        // get it.
        if(isInvalidPatternA() && !TABLE[0].mIsValidInInvalidPatternA){
            return;
        }

        TutorialManager.showMenuHomeTutorial(getActivity(), mMenuHomeView);
    }

    private View mMenuHomeView;

    /**
     * Returns the on-screen child when the position is visible. Otherwise it asks the adapter for
     * a fresh view that is not attached to the list. Example: first visible is 2 with 5 children,
     * so last is 6. Position 4 gives child index 2. Position 0 is outside that range, so it goes
     * to getView with a null convertView.
     */
    public View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition ) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * True for the user types whose menu is restricted. Every other type, including trial and
     * normal users, gets the full menu.
     */
    private boolean isInvalidPatternA() {
        UserData.USER_TYPE userType = DataHolder.getInstance().mUserData.getUserType();
        switch (userType){
            case GUEST:
            case NO_CHARGING:
            case TEMPORARY_REGISTRATION:
                return true;
            default:
                return false;
        }
    }

    /**
     * The local enum only names the four header layouts chosen below. The user type alone picks
     * the state; the user name only affects the text shown.
     */
    private void updateLoginLogout() {
        enum LOGIN_LOGOUT_STATE {
            NORMALIZED,
            IN_TRIAL,
            NO_LOGIN,
            NOT_LOGIN
        }
        LOGIN_LOGOUT_STATE state = LOGIN_LOGOUT_STATE.NOT_LOGIN;

        UserData userData = DataHolder.getInstance().mUserData;
        switch (userData.getUserType()){
            case NO_CHARGING:
            case TEMPORARY_REGISTRATION:
                state = LOGIN_LOGOUT_STATE.NO_LOGIN;
                break;
            case NORMAL:
            case SUPER_LIVE:
            case WEB_TRIAL:
                state = LOGIN_LOGOUT_STATE.NORMALIZED;
                break;
            case APP_TRIAL:
                state = LOGIN_LOGOUT_STATE.IN_TRIAL;
                break;
            case GUEST:
            default:
                state = LOGIN_LOGOUT_STATE.NOT_LOGIN;
                break;
        }
        // The same LayoutParams object is modified in place. NOT_LOGIN and IN_TRIAL each set one
        // rule and clear the other (addRule with 0 removes it), so switching between them leaves
        // no stale positioning. The other two states hide the login button and leave its rules as
        // they were.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLogin.getLayoutParams();
        String userName = userData.getUserName();
        // An empty name falls back to a trial label for web and app trial users, and to a default
        // name for everyone else. NOT_LOGIN ignores the result and shows an empty name.
        if(OtherUtil.isEmptyString(userName)) {
            if(userData.getUserType() == UserData.USER_TYPE.WEB_TRIAL || userData.getUserType() == UserData.USER_TYPE.APP_TRIAL){
                userName = getString(R.string.user_data_web_trial_name);
            } else {
                userName = getString(R.string.user_data_default_name);
            }
        }
        // NOT_LOGIN shows only a centred login button. IN_TRIAL shows the name plus a
        // right-aligned login button. NORMALIZED and NO_LOGIN look identical: the name plus a
        // logout button.
        switch (state) {
            case NOT_LOGIN:
                mUserName.setText("");
                mLogin.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                mLogout.setVisibility(View.INVISIBLE);

                break;
            case IN_TRIAL:
                mUserName.setText(getString(R.string.user_data_name, userName));
                mLogin.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mLogout.setVisibility(View.INVISIBLE);
                break;
            case NORMALIZED:
                mUserName.setText(getString(R.string.user_data_name, userName));
                mLogin.setVisibility(View.INVISIBLE);
                mLogout.setVisibility(View.VISIBLE);
                break;
            case NO_LOGIN:
                mUserName.setText(getString(R.string.user_data_name, userName));
                mLogin.setVisibility(View.INVISIBLE);
                mLogout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Row enablement and text color depend on the user type, so the list is redrawn whenever
        // the header state is recomputed.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // ==========================================================
    // リスト表示用
    private class BodyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public BodyAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One row per TABLE entry; the count is fixed at nine.
            return TABLE.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Caches a row's child views. mTable records which entry the row currently shows, so the
         * single click listener attached at inflation follows the row through recycling.
         */
        private class Holder {
            ImageView mIcon;
            TextView mTitle;
            ImageView mTitleLogo;
            ImageView mDivider;

            Table mTable;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menu_element, parent, false);
                holder = new Holder();
                holder.mIcon = ViewUtil.findViewById(convertView, ImageView.class, R.id.menu_element_icon);
                holder.mTitle = ViewUtil.findViewById(convertView, TextView.class, R.id.menu_element_title);
                holder.mTitleLogo = ViewUtil.findViewById(convertView, ImageView.class, R.id.menu_element_title_logo);
                holder.mDivider = ViewUtil.findViewById(convertView, ImageView.class, R.id.menu_element_divider);
                convertView.setTag(holder);

                // The listener is attached only once, when the row is first inflated. It reads the
                // entry from the tag at click time rather than capturing a position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The restriction check runs at click time, so a user-type change after
                        // the row was bound still takes effect.
                        Holder holder = (Holder)v.getTag();
                        Table table = holder.mTable;

                        // 制限のある動作をしようとした
                        if(isInvalidPatternA() && !table.mIsValidInInvalidPatternA) {
                            return;
                        }

                        TrackingManager.getInstance().onEvent(table.mEventName);

                        TransitionManager.SCENE scene = table.mScene;
                        Bundle parameter = null;
                        // When area list entity 1 exists, this buoy parameter is passed to the
                        // tide tool scene. Otherwise the scene gets null.
                        if(scene == TransitionManager.SCENE.TIDE_TOOL && DataHolder.getInstance().mAreaListData.getEntity(1) != null) {
                            parameter = TideToolFragment.getBuoyParameter(TideToolFragment.TYPE.WIND_AND_TIDE_FAR, "-2");
                        }
                        TransitionManager.getInstance().openScene(scene, parameter);
                    }
                });
            } else {
                holder = (Holder)convertView.getTag();
            }

            // Binding runs for both fresh and recycled views, so every visual property is reset
            // here to avoid carrying state from the previous entry.
            Table table = TABLE[position];
            holder.mIcon.setImageResource(table.mIconResId);
            holder.mTitle.setText(table.mTextResId);
            // 標準はNormalなので、それで上書き
            holder.mDivider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
            // Tagに一時的に書き込む
            holder.mTable = table;
            // Only the tide tool row shows a title logo. All others clear it, so a recycled view
            // does not keep the logo.
            if(table.mScene == TransitionManager.SCENE.TIDE_TOOL) {
                holder.mTitleLogo.setImageResource(R.mipmap.menu_tide_tool_logo);
            } else {
                holder.mTitleLogo.setImageDrawable(null);
            }

            // Restricted rows are disabled and drawn in gray; all others are re-enabled in black.
            // Both branches are needed because views are reused.
            if(isInvalidPatternA() && !table.mIsValidInInvalidPatternA) {
                convertView.setEnabled(false);
                holder.mTitle.setTextColor(ViewUtil.getColor(R.color.font_gray_color, getResources()));
            } else {
                convertView.setEnabled(true);
                holder.mTitle.setTextColor(ViewUtil.getColor(R.color.font_black_color, getResources()));
            }

            // The news row (position 4) and the current-location row (position 6) get the heavy
            // divider, splitting the menu into rows 0–4, 5–6 and 7–8.
            if(table.mTextResId == R.string.scene_title_news) {
                holder.mDivider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_heavy_divider_fake, getResources()));
            } else if(table.mTextResId == R.string.scene_title_search_now_location_in_menu) {
                holder.mDivider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_heavy_divider_fake, getResources()));
            } else {
                holder.mDivider.setImageDrawable(ViewUtil.getDrawable(R.drawable.menu_normal_divider_fake, getResources()));
            }

            return convertView;
        }
    }
    // ==========================================================
    // EventBus

    @Override
    public void onStart() {
        super.onStart();

        // Registering in onStart and unregistering in onStop means user-data events arrive only
        // while the fragment is visible. onResume covers any change missed while stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the user type on every resume, since login or logout may have happened in
        // another screen.
        updateLoginLogout();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Delivered on the main thread by EventBus, so the header views can be changed directly.
     */
    public void onEventMainThread(UserData.OnUpdateUserDataEvent event) {
        //メニュー情報を更新
        updateLoginLogout();
    }
}
