/*
 * Shows a banner of weather alerts for one point and lets a tap open the matching detail scene.
 * After initialize stores the point ID and registers with the default EventBus, update reads three
 * things from the DataHolder stores: special warnings, the point's warnings and advisories, and
 * active typhoons. It groups the messages by how they end and rebuilds two row containers, with
 * one inflated element per group or per typhoon. Each of the three transaction-finished events
 * triggers the same update, and the registration is dropped when the view leaves the window.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.ChukeihoHeaderEntity;
import jp.teldenia.android.namidensetsu.db.FirstSegmentListEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.db.TokubetsuKeihoEntity;
import jp.teldenia.android.namidensetsu.db.TyphoonHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationFragment;
import jp.teldenia.android.namidensetsu.process.ChukeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TokubetsuKeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TyphoonTransactionProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 台風・特別警報・注意報等の警告を表示する
 */
public class AlertCustomView extends FrameLayout {
    /**
     * Set by initialize and read by update and by the alert-row click handler to look up the
     * PointListEntity; it stays null until initialize runs.
     */
    private String mPointId;
    /**
     * Outer container; it starts GONE and is shown only when update finds at least one entry in
     * any of the three sources.
     */
    private FrameLayout mFrame;
    /**
     * Holds the warning and advisory rows; a tap anywhere on it opens the weather scene.
     */
    private LinearLayout mLayout;
    /**
     * Holds one row per active typhoon; a tap on it opens the tide tool's typhoon view.
     */
    private LinearLayout mLayoutTyphoon;

    public AlertCustomView(Context context) {
        super(context);
        initViews(context);
    }

    public AlertCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AlertCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public AlertCustomView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so v is this FrameLayout and the lookups below search
        // the inflated children.
        final View v = LayoutInflater.from(context).inflate(R.layout.alert_custom_view, this);
        mFrame = ViewUtil.findViewById(v, FrameLayout.class, R.id.alert_frame);
        // Hidden until update decides there is something to show.
        mFrame.setVisibility(View.GONE);
        mLayout = ViewUtil.findViewById(v, LinearLayout.class, R.id.alert_layout);
        mLayoutTyphoon = ViewUtil.findViewById(v, LinearLayout.class, R.id.alert_layout_typhoon);
        mLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                /*
                 * 注意報や警報の表示がクリックされた場合、気象情報のシーンを開く
                 */
                PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
                // Returns without navigating when the point or its first segment is missing from
                // the stores, so a tap before that data is present does nothing.
                if (pointListEntity == null) return;
                FirstSegmentListEntity firstSegmentListEntity = DataHolder.getInstance().mFirstSegmentListData.getEntity(pointListEntity.mFirstSegmentId);
                if (firstSegmentListEntity == null) return;
                // Builds the query string from an empty base by chaining three appends: segment
                // ID, mFirstSegmentOld, then prefecture. Each call receives the previous result.
                String address = GetWebViewAddressData.addFirstSegmentQueryParameter("", firstSegmentListEntity.mFirstSegmentId);
                address = GetWebViewAddressData.addFirstSegmentOldQueryParameter(address, firstSegmentListEntity.mFirstSegmentOld);
                address = GetWebViewAddressData.addPrefectureQueryParameter(address, firstSegmentListEntity.mPrefectureId);
                final Bundle bundle = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.FORECAST, address);
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, bundle, true);
            }
        });
        mLayoutTyphoon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                /*
                 * 台風発生の表示がクリックされた場合、タイドツールの台風表示を開く
                 */
                final Bundle bundle = TideToolFragment.getParameter(TideToolFragment.TYPE.TYPHOON, "");
                TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, bundle, true);
            }
        });
    }

    /**
     * @param id 表示する地点のID
     */
    public void initialize(String id) {
        // The ID is stored before update, so this call and every later event-driven update read
        // the same point.
        mPointId = id;
        // The isRegistered check lets initialize be called more than once without registering
        // twice. onDetachedFromWindow removes the registration, so a re-attached view gets events
        // only after another initialize.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        update();
    }

    /**
     * 注意報・警報・特別警報・台風発生などの情報を取得し、mLayoutの内容を更新する
     * mLayoutの描画要素のひとつは、addElement メソッドによって生成される
     */
    public void update() {
        // The builders are created on each call, so the 警報 and 注意報 suffixes appended when rows are
        // added never pile up across updates.
        final StringBuilder listTokubetsu = new StringBuilder();
        final StringBuilder listChukeiCaution = new StringBuilder();
        final StringBuilder listChukeiSpecialWarning = new StringBuilder();
        final StringBuilder listChukeiWarning = new StringBuilder();
        final ArrayList<String> arrayTyphoon = new ArrayList<>();
        List<String> arrayTokubetsuOther = new ArrayList<>();
        List<String> arrayChukeiOther = new ArrayList<>();
        boolean tokubetsuExist = false;
        boolean chukeiExist = false;
        boolean typhoonExist = false;

        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        // With no point entity, all three flags stay false and the frame is hidden.
        if (pointListEntity != null) {
            PointListData.getFirstSegmentId(pointListEntity);

            List<TokubetsuKeihoEntity> entities;
            // Special warnings are read without a point ID, so this group does not depend on
            // mPointId.
            entities = DataHolder.getInstance().mTokubetsuKeihoData.getEntitiesWithReadDb();
            if (entities != null && entities.size() != 0) {
                tokubetsuExist = true;
                for (int i = 0; i < entities.size(); i++) {
                    String message = entities.get(i).mMessage;
                    if (message.endsWith("特別警報")) {
                        if (listTokubetsu.length() > 0) {
                            listTokubetsu.append("・");
                        }
                        // Keeps the text before the first 特別警報. The joined result only decides
                        // whether the row is shown, because that row's text comes from
                        // R.string.text_special_alarm.
                        listTokubetsu.append(message.substring(0, message.indexOf("特別警報")));
                    } else {
                        arrayTokubetsuOther.add(message);
                    }
                }
            }

            ChukeihoHeaderEntity headerEntity = DataHolder.getInstance().mChukeihoData.getHeaderEntityWithReadDb(pointListEntity.mPointId);
            if (headerEntity != null && headerEntity.mList.size() != 0) {
                chukeiExist = true;
                for (int i = 0; i < headerEntity.mList.size(); i++) {
                    String message = headerEntity.mList.get(i).mMessage;
                    // 注意報 is tested first, and 特別警報 is tested inside the 警報 branch because it also
                    // ends with 警報. Example: 大雨警報 then 洪水警報 build 大雨・洪水 in listChukeiWarning,
                    // which is shown later as 大雨・洪水警報.
                    if (message.endsWith("注意報")) {
                        if (listChukeiCaution.length() > 0) {
                            listChukeiCaution.append("・");
                        }
                        listChukeiCaution.append(message.substring(0, message.indexOf("注意報")));
                    } else if (message.endsWith("警報")) {
                        if (message.endsWith("特別警報")) {
                            // Appended whole, unlike the other lists, with "・" between messages.
                            if (listChukeiSpecialWarning.length() > 0) {
                                listChukeiSpecialWarning.append("・");
                            }
                            listChukeiSpecialWarning.append(message);
                        } else {
                            if (listChukeiWarning.length() > 0) {
                                listChukeiWarning.append("・");
                            }
                            // Cuts at the first 警報, so only the name part is joined and the suffix
                            // is added once for the whole row.
                            listChukeiWarning.append(message.substring(0, message.indexOf("警報")));
                        }
                    } else {
                        arrayChukeiOther.add(message);
                    }
                }
            }

            TyphoonHeaderEntity typhoonHeaderEntity = DataHolder.getInstance().mTyphoonData.getHeaderEntityWithReadDb();
            if (typhoonHeaderEntity == null || typhoonHeaderEntity.mList.size() == 0) {
            } else {
                typhoonExist = true;
                for (int i = 0; i < typhoonHeaderEntity.mList.size(); i++) {
                    // Builds one message per typhoon by inserting mName into the template.
                    final String message = String.format("台風%1$s発生中！", typhoonHeaderEntity.mList.get(i).mName);
                    arrayTyphoon.add(message);
                }
            }
        }

        /*
         * 表示するものがある場合は mFrame と各要素(addElement メソッドによる)を表示し、そうでない場合は mFrame を非表示にする
         */
        if (!tokubetsuExist && !chukeiExist && !typhoonExist) {
            // Rows already added stay in place while the frame is hidden; the next update that
            // shows the frame clears them.
            mFrame.setVisibility(View.GONE);
        } else {
            // Both containers are emptied before anything is added, so repeated updates replace
            // rows rather than stacking them.
            mLayout.removeAllViews();
            mLayoutTyphoon.removeAllViews();

            // Rows go into mLayout in this order: the fixed special-warning text, the point's
            // special warnings, warnings, then advisories. Typhoons go to their own container.
            if (listTokubetsu.length() > 0) {
                final String tokubetsu = getContext().getString(R.string.text_special_alarm);
                addElement(mLayout, tokubetsu, R.mipmap.icon_caution4);
            }

            if (listChukeiSpecialWarning.length() > 0) {
                addElement(mLayout, listChukeiSpecialWarning.toString(), R.mipmap.icon_caution4);
            }
            if (listChukeiWarning.length() > 0) {
                addElement(mLayout, listChukeiWarning.append("警報").toString(), R.mipmap.icon_caution3);
            }
            if (listChukeiCaution.length() > 0) {
                addElement(mLayout, listChukeiCaution.append("注意報").toString(), R.mipmap.icon_caution2);
            }
            for (String message : arrayTyphoon) {
                addElement(mLayoutTyphoon, message, R.mipmap.icon_caution2);
            }

            mFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注意報や警報を表示する各要素を生成する
     */
    private void addElement(final LinearLayout layout, final String message, final int img) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the element's root layout attributes are not applied;
        // addView then gives it the container's default layout params.
        final View v = inflater.inflate(R.layout.alert_element_custom_view, null);
        ViewUtil.findViewById(v, TextView.class, R.id.alert_element_message).setText(message);
        ViewUtil.findViewById(v, ImageView.class, R.id.alert_element_mark).setImageResource(img);
        layout.addView(v);
    }

    /**
     * 注意報、警報などを取得した際に呼び出される
     */
    public void onEventMainThread(final ChukeihoTransactionProcess.ChukeihoTransactionProcessFinishedEvent event) {
        // greenrobot EventBus delivers onEventMainThread on the main thread, so update can touch
        // views directly. The event's contents are not checked; update redraws from whatever the
        // stores hold.
        update();
    }

    /**
     * 特別警報などを取得した際に呼び出される
     */
    public void onEventMainThread(final TokubetsuKeihoTransactionProcess.TokubetsuKeihoTransactionProcessFinishedEvent event) {
        // Causes a full rebuild of every group, not only the special-warning row.
        update();
    }

    /**
     * 台風発生情報を取得した際に呼び出される
     */
    public void onEventMainThread(final TyphoonTransactionProcess.TyphoonTransactionProcessFinishedEvent event) {
        // Also rebuilds the warning rows along with the typhoon rows.
        update();
    }

    /**
     * ビューが detach されるときに呼び出される
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guarded because the view can detach without initialize ever having registered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
