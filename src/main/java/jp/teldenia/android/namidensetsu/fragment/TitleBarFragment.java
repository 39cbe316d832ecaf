/*
 * Runs the app's title bar: title text and logo, a menu button that doubles as back, favorite and
 * extra-menu buttons, and a search button. The host configures it through setters. Clicks on
 * favorite and extra-menu are posted as events carrying the tag the host stored, so subscribers
 * can tell which screen set them. The search button is enabled from the user type and a lock flag.
 * That state is recomputed on resume and, after logout, on user-data updates received while the
 * fragment is started.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.cling_view.TutorialManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.UserData;
import jp.teldenia.android.namidensetsu.design.DesignContext;
import jp.teldenia.android.namidensetsu.design.DesignManager;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

public class TitleBarFragment extends Fragment {
	private static final String KEY_TITLE = "KEY_TITLE";

	private View mRootView;
	private View mMenuTransparent;
	private ImageView mMenu;
	private TextView mTitle;
	private ImageView mTitleLogo;
	private ImageView mFavorite;
	private LinearLayout layoutTittle;
	private ImageView mExMenu;
	private ImageView mBackground;
	private ImageView mSearchButton;

	private Object mFavoriteTag;
	private String mExMenuTag;

	/**
	 * If either back flag is true, the menu button acts as back; otherwise it toggles the menu.
	 */
	private boolean mIsEnableBack = false;
	private boolean mIsEnableTabBack = false;
	private boolean mIsEnableSearch = false;

	/**
	 * Inner, non-static event classes, so instances are created through TitleBarFragment.this.new.
	 */
	public class OnPushedExMenuEvent {
		public String mTag;
	}

	public class OnFavoriteInTitleBarEvent {
		public Object mTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A created view is returned as is, so listeners are attached and the design applied only
		// once.
		if (mRootView != null) {
			return mRootView;
		}

		mRootView = inflater.inflate(R.layout.title_bar_fragment, container, false);

		// The same listener serves the icon and its transparent overlay, so either area responds.
		// It reads the back flags at click time, so later setBack/setTabBack calls take effect
		// without rebinding.
		OnClickListener menuClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mIsEnableBack || mIsEnableTabBack) {
					// 戻る
					TransitionManager.getInstance().requestBack(true);
				} else {
					// メニュー表示
					TransitionManager.getInstance().toggleMenu();
				}
			}
		};

		mMenu = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_menu_button);
		mMenuTransparent = ViewUtil.findViewById(mRootView, View.class, R.id.title_bar_menu_transparent);
		mMenu.setOnClickListener(menuClickListener);
		mMenuTransparent.setOnClickListener(menuClickListener);
		mTitle = ViewUtil.findViewById(mRootView, TextView.class, R.id.title_bar_title);
		mTitleLogo = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_title_logo);
		mFavorite = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_favorite);
		layoutTittle = ViewUtil.findViewById(mRootView, LinearLayout.class, R.id.layoutTittle);
		mExMenu = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_ex_menu_button);
		mBackground = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_background);
		mSearchButton = ViewUtil.findViewById(mRootView, ImageView.class, R.id.title_bar_search_button);
		mSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A disabled search button still takes clicks but does nothing.
                if (mIsEnableSearch) {
                    TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_59);

                    TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_SEARCH_POINT, null);
                }
            }
        });

		mFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				OnFavoriteInTitleBarEvent event = TitleBarFragment.this.new OnFavoriteInTitleBarEvent();
				event.mTag = mFavoriteTag;
				EventBus.getDefault().post(event);
			}
		});
		mExMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				OnPushedExMenuEvent event = TitleBarFragment.this.new OnPushedExMenuEvent();
				event.mTag = mExMenuTag;
				EventBus.getDefault().post(event);
			}
		});

		// The saved design id selects the header colours and background applied below.
		String designId = PreferencesManager.getInstance().getString("PREF_KEY_DESIGN");
		DesignContext designContext = DesignManager.getInstance().getDesignContext(designId);

		updateDesign(designContext);
		// These run after every view is found, so their null guards pass. Search starts unlocked;
		// onResume then recomputes it using the real lock state.
		updateBackButton();
		updateSearchButton(false);
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_TITLE, mTitle.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * An empty title hides the text. A resource id of 0 or less clears the logo image but leaves
	 * its visibility unchanged. Favorite and extra-menu are always hidden, so callers must set
	 * them after setTitle.
	 */
	public void setTitle(String title, int resIdImage) {
		if (OtherUtil.isEmptyString(title)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(title);
		}
		if (resIdImage > 0) {
			mTitleLogo.setImageResource(resIdImage);
			mTitleLogo.setVisibility(View.VISIBLE);
		} else {
			mTitleLogo.setImageDrawable(null);
		}
		eraseFavorite();
		eraseExMenu();
	}

	/**
	 * An empty path selects the bundled header image and base blue; otherwise the design's file
	 * and colour are used. If BitmapFactory.decodeFile fails it returns null, which clears the
	 * image. The null checks allow calls before the view exists.
	 */
	public void updateDesign(DesignContext designContext) {
		if (mBackground != null) {
			Bitmap bgBitmap;
			int bgColor;
			if (OtherUtil.isEmptyString(designContext.mHeaderBackgroundFullPath)) {
				bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.default_design_header_background);
				bgColor = getResources().getColor(R.color.base_blue_color);
			} else {
				bgBitmap = BitmapFactory.decodeFile(designContext.mHeaderBackgroundFullPath);
				bgColor = designContext.mHeaderBgColor;
			}
			mBackground.setImageBitmap(bgBitmap);
			mBackground.setBackgroundColor(bgColor);
		}

		// 背景画像の変化に対応してタイトル文字色を変える
		if (null != mTitle) {
			mTitle.setTextColor(designContext.mHeaderTextColor);
		}
	}

	public void setBack(boolean isEnable) {
		mIsEnableBack = isEnable;
		updateBackButton();
	}

	public void setTabBack(boolean isEnable) {
		mIsEnableTabBack = isEnable;
		updateBackButton();
	}

	/**
	 * Makes the favorite button visible and stores the tag echoed in OnFavoriteInTitleBarEvent.
	 */
	public void setFavorite(boolean isChecked, Object tag) {
		mFavorite.setVisibility(View.VISIBLE);
		mFavoriteTag = tag;
		if (isChecked) {
			mFavorite.setImageResource(R.mipmap.btn_clip_on);
		} else {
			mFavorite.setImageResource(R.mipmap.btn_clip_off);
		}
	}

	public void setTutorialTittle() {
		// The tutorial is shown only while point detail is on.
		if(TransitionManager.getInstance().isPointDetailOn()){
			TutorialManager.showTitlePointDetailTutorial(getContext(), layoutTittle);
		}
	}

	/**
	 * A resource id of 0 or less hides and clears the button without touching the stored tag, so a
	 * later show with a new tag replaces it.
	 */
	public void setExMenu(int resIdImage, String tag) {
		if(resIdImage <=0) {
			mExMenu.setVisibility(View.GONE);
			mExMenu.setImageDrawable(null);
		} else {
			mExMenu.setVisibility(View.VISIBLE);
			mExMenu.setImageResource(resIdImage);
			mExMenuTag = tag;
		}
	}

	public void eraseFavorite() {
		mFavorite.setVisibility(View.GONE);
	}

	public void eraseExMenu() {
		mExMenu.setVisibility(View.GONE);
	}

	/**
	 * This guard lets setBack/setTabBack run before onCreateView. The flags are applied once the
	 * view is built.
	 */
	private void updateBackButton() {
		if (mMenu == null) {
			return;
		}
		if (mIsEnableBack || mIsEnableTabBack) {
			mMenu.setImageResource(R.mipmap.title_bar_back);
			mMenu.setTag("TAG_MENU_IS_BACK");
		} else {
			mMenu.setImageResource(R.mipmap.title_bar_menu);
			mMenu.setTag("TAG_MENU_IS_NAVIGATION");
		}
	}

	/**
	 * Search is enabled only when unlocked and the user type is NORMAL, SUPER_LIVE, WEB_TRIAL or
	 * APP_TRIAL. mIsEnableSearch is updated even when the button view does not exist yet.
	 */
	public void updateSearchButton(boolean isLocked) {
		UserData userData = DataHolder.getInstance().mUserData;

		boolean isEnableSearch = false;

		if (!isLocked) {
			switch (userData.getUserType()) {
			case NORMAL:
			case SUPER_LIVE:
			case WEB_TRIAL:
			case APP_TRIAL: {
				isEnableSearch = true;
				break;
			}

			default: {
				isEnableSearch = false;
				break;
			}
			}
		}
		mIsEnableSearch = isEnableSearch;
		if (mSearchButton == null) {
			return;
		}
		if (isEnableSearch) {
			mSearchButton.setImageResource(R.mipmap.title_bar_search);
		} else {
			mSearchButton.setImageResource(R.mipmap.title_bar_search_disable);
		}
	}

	/**
	 * Refreshes only when logged out, passing an unlocked state, so the result depends on user
	 * type alone.
	 */
	public void onEventMainThread(UserData.OnUpdateUserDataEvent event) {
		if (!DataHolder.getInstance().mUserData.isLogin()) {
			updateSearchButton(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Search is locked while TransitionManager reports search on.
		updateSearchButton(TransitionManager.getInstance().isSearchOn());
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
}
