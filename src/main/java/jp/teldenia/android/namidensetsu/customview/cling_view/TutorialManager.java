/*
 * Shows one-time coach marks that point at a given view, each tied to its own preference key.
 * Every show method checks that key, stops whatever the shared ClingManager is running, queues one
 * Cling built from a string resource and the target view, installs a callback that stores 87 under
 * the key when the cling hides, and then starts the manager. All methods share one static
 * ClingManager, so initTutorialManager must run before any show method. Each show method also
 * replaces the callbacks set by the one before it.
 */
package jp.teldenia.android.namidensetsu.customview.cling_view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;

public class TutorialManager {

    /**
     * One manager that every show method stops, fills and starts in turn.
     */
    private static ClingManager mClingManager;

	/**
	 * Only the first call creates the manager, so later activities reuse the instance built with
	 * the first Activity passed in.
	 */
	public static void initTutorialManager(Activity activity) {
		if (mClingManager == null) {
			mClingManager = new ClingManager(activity);
		}
	}

    public static void showMenuButtonTutorial(final Activity mActivity, View view) {
        // A stored value of 87 marks this tutorial as seen, and any lower value lets it show.
        // Every key in this class follows the same rule.
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_MENU_TUTORIAL") < 87) {
            // The tag must be non-null because toString is called on it. A menu button tagged as a
            // back button gets no cling.
            if (view != null && ! view.getTag().toString().equalsIgnoreCase("TAG_MENU_IS_BACK")) {
                // Ends any cling the manager is currently running before this one is queued.
                mClingManager.stop();
                Cling cling = new Cling.Builder(mActivity)
                        .setContent(R.string.tutorial_menu_button)
                        .setMessageBackground(mActivity.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                // The key is written only when the cling hides, so the tutorial shows again next
                // time if the cling is never hidden.
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_MENU_TUTORIAL", 87).commit();
                    }
                });
                // When news is on, start waits 1000 ms. The Handler posts on the calling thread's
                // Looper, and runOnUiThread then moves the start call onto the UI thread.
                if(TransitionManager.getInstance().isNewsOn())
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mClingManager.start();
                                }
                            });
                        }
                    }, 1000);
                }
                else {
                    mClingManager.start();
                }

            }
        }

    }

    /**
     * Same steps as the menu tutorial, but stop and start receive the Dialog, and the cling is
     * built from a plain Context.
     */
    public static void show2WindButtonTutorial(Dialog mDialog, Context mContext, View view) {
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_2WIND_TUTORIAL") < 87) {
            if (view != null) {
                mClingManager.stop(mDialog);
                Cling cling = new Cling.Builder(mContext)
                        .setContent(R.string.tutorial_wind_button)
                        .setMessageBackground(mContext.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_2WIND_TUTORIAL", 87).commit();
                    }
                });
                mClingManager.start(mDialog);
            }
        }
    }

    /**
     * The menu home, point detail, title point detail and area search methods follow the same
     * steps, each with its own key and string, and start at once.
     */
    public static void showMenuHomeTutorial(Context mContext, View view) {
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_MENU_HOME_TUTORIAL") < 87) {
            if (view != null) {
                mClingManager.stop();
                Cling cling = new Cling.Builder(mContext)
                        .setContent(R.string.tutorial_menu_home)
                        .setMessageBackground(mContext.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_MENU_HOME_TUTORIAL", 87).commit();
                    }
                });
                mClingManager.start();
            }
        }
    }

    public static void showPointDetailTutorial(Context mContext, View view) {
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_POINT_DETAIL_TUTORIAL") < 87) {
            if (view != null) {
                mClingManager.stop();
                Cling cling = new Cling.Builder(mContext)
                        .setContent(R.string.tutorial_point_detail)
                        .setMessageBackground(mContext.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_POINT_DETAIL_TUTORIAL", 87).commit();
                    }
                });
                mClingManager.start();
            }
        }
    }

    public static void showTitlePointDetailTutorial(Context mContext, View view) {
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_TITTLE_POINT_DETAIL_TUTORIAL") < 87) {
            if (view != null) {
                mClingManager.stop();
                Cling cling = new Cling.Builder(mContext)
                        .setContent(R.string.tutorial_tittle_point_detail)
                        .setMessageBackground(mContext.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_TITTLE_POINT_DETAIL_TUTORIAL", 87).commit();
                    }
                });
                mClingManager.start();
            }
        }
    }

    public static void showAreaSearchTutorial(Context mContext, View view) {
        // A null context returns before the preference is read, ahead of the getResources call
        // below.
        if (mContext == null) {
            return;
        }
        if (PreferencesManager.getInstance().getInt("PREF_KEY_IS_SHOW_AREA_SEARCH_TUTORIAL") < 87) {
            if (view != null) {
                mClingManager.stop();
                Cling cling = new Cling.Builder(mContext)
                        .setContent(R.string.tutorial_area_search_point)
                        .setMessageBackground(mContext.getResources().getColor(R.color.base_white_color))
                        .setTarget(new ViewTarget(view))
                        .build();
                mClingManager.addCling(cling);
                mClingManager.setCallbacks(new ClingManager.Callbacks() {
                    @Override
                    public void onClingHide(int numberOrder) {
                        super.onClingHide(numberOrder);
                        PreferencesManager.getInstance().edit().putInt("PREF_KEY_IS_SHOW_AREA_SEARCH_TUTORIAL", 87).commit();
                    }
                });
                mClingManager.start();
            }
        }
    }

}
