/*
 * Typhoon alert banner that stays hidden until typhoon data exists. update reads the typhoon
 * header from DataHolder, which goes through the database, and rebuilds one row per typhoon in the
 * typhoon container. It shows the frame when there is at least one typhoon and hides it when there
 * is none, and then reports the outcome to the optional callback. initialize subscribes to the
 * EventBus once and runs update; each finished typhoon transaction event runs update again.
 * Tapping the frame opens the typhoon page of the tide tool scene.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.TyphoonHeaderEntity;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.process.TyphoonTransactionProcess;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 台風警報表示カスタムビュー
 */
public class TyphoonAlertView extends FrameLayout {
	private FrameLayout mFrame;
	private LinearLayout mLayoutTyphoon;
	/**
	 * Recomputed from scratch on every update and exposed through isValidData() and the callback.
	 */
	boolean isValidData = false;
	private TyphoonAlertCallBack typhoonAlertCallBack;

	public interface TyphoonAlertCallBack
	{
		/**
		 * Called at the end of every update, with true only when at least one typhoon row was
		 * built.
		 */
		void requestSuccess(boolean isValidData);

	}

	public TyphoonAlertView(Context context) {
		super(context);
		initViews(context);
	}

	public TyphoonAlertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TyphoonAlertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TyphoonAlertView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(context);
	}

	public void setTyphoonAlertCallBack(TyphoonAlertCallBack typhoonAlertCallBack)
	{
		this.typhoonAlertCallBack =typhoonAlertCallBack;
	}
	public boolean isValidData()
	{
		return isValidData;
	}
	private void initViews(Context context) {
		// ビューの設定
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.alert_custom_view, this);

		mFrame = ViewUtil.findViewById(layout, FrameLayout.class, R.id.alert_frame);
		// The frame starts hidden so nothing shows before the first update finds data.
		mFrame.setVisibility(View.GONE);

		mLayoutTyphoon = ViewUtil.findViewById(layout, LinearLayout.class, R.id.alert_layout_typhoon);

		LinearLayout mLayout = ViewUtil.findViewById(layout, LinearLayout.class, R.id.alert_layout);
		// The shared alert layout also has a general alert section, which this view keeps hidden
		// because it only shows typhoon rows.
		mLayout.setVisibility(View.GONE);


		// フレームタップで台風詳細ページへ飛ぶ
		mFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 台風詳細へ飛ぶ
				Bundle bundle = TideToolFragment.getParameter(TideToolFragment.TYPE.TYPHOON, "");
				TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, bundle, true);
			}
		});
	}

	/**
	 * 生成処理
	 */
	public void initialize() {
		// イベント登録
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		update();
	}

	/**
	 * updates the data on view.
	 */
	public void update() {
		// Reset first so that a missing entity or an empty list leaves the banner hidden rather
		// than keeping an earlier true.
		isValidData = false;
		ArrayList<String> alert = new ArrayList<>();
		TyphoonHeaderEntity entity = DataHolder.getInstance().mTyphoonData.getHeaderEntityWithReadDb();
		if (entity != null && entity.mList.size() != 0) {
			for (int i = 0; i < entity.mList.size(); i++) {
				alert.add(String.format("台風%s発生中！", entity.mList.get(i).mName));
			}
			isValidData = true;
		}
		if (!isValidData) {
			mFrame.setVisibility(View.GONE);
		} else {
			// refresh.
			mLayoutTyphoon.removeAllViews();
			for (String item : alert) {
				addElement(item, R.mipmap.icon_caution2);
			}
			mFrame.setVisibility(View.VISIBLE);
		}
		if(typhoonAlertCallBack!=null)
			typhoonAlertCallBack.requestSuccess(isValidData);
	}

	/**
	 * add element to customView
	 *  @param text message
	 * @param resId icon
	 */
	private void addElement(String text, int resId) {
		// element
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, then attached to the typhoon container at the end of this
		// method.
		View element = inflater.inflate(R.layout.alert_element_custom_view, null);

		// text
		TextView message = ViewUtil.findViewById(element, TextView.class, R.id.alert_element_message);
		message.setText(text);

		// icon
		ImageView mark = ViewUtil.findViewById(element, ImageView.class, R.id.alert_element_mark);
		mark.setImageResource(resId);

		// add
		mLayoutTyphoon.addView(element);
	}

	/**
	 * 台風データ取得終了
	 *
	 * @param event プロセスクラスからの結果
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(TyphoonTransactionProcess.TyphoonTransactionProcessFinishedEvent event) {
		// Any finished transaction triggers a full reload from DataHolder; the event's contents
		// are not inspected.
		update();
	}

	@Override
	protected void onDetachedFromWindow() {
		// イベント解除
		super.onDetachedFromWindow();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
