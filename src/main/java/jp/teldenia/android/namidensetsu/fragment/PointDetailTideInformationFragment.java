/*
 * Builds and drives a scrolling detail screen for one point: it reads the point and screen type
 * from its arguments, lays out a column of components in the order given by
 * PointDetailTideInformationOrder, and then starts the network processes that fill them. Results
 * and user actions come back through EventBus handlers, which are registered only between onStart
 * and onStop. A swipe refresh re-fetches everything, a closed edit dialog rebuilds the column, and
 * the alarm handlers re-read the wave alarm setting. update() and the ShowMailConf handler share
 * mTxtSettingAlarm and mMailConfEntity, so update() must run before that handler can touch the
 * label.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.customview.AdvertiseCustomView;
import jp.teldenia.android.namidensetsu.customview.AlertCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailConditionCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailForecastCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailFutureTideCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailMovieCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideGaugeCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTideTableCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailTodaysSummaryCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWeatherInformationCustomView;
import jp.teldenia.android.namidensetsu.customview.PointDetailWindAndTideCustomView;
import jp.teldenia.android.namidensetsu.customview.SwipeRefreshLayoutCustomView;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.GetWebViewAddressData;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.MailConfEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.SetMailConfGmoApi;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.process.BaseProcess;
import jp.teldenia.android.namidensetsu.process.ChukeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointAnalTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointCwmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMsmTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointMsstTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointNowcTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointQmaTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointRvbTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointSwanTransactionProcess;
import jp.teldenia.android.namidensetsu.process.PointWrfTransactionProcess;
import jp.teldenia.android.namidensetsu.process.ProcessContainerProcess;
import jp.teldenia.android.namidensetsu.process.SetMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.ShowMailConfGmoApiProcess;
import jp.teldenia.android.namidensetsu.process.StreamingMovieTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TideTransactionProcess;
import jp.teldenia.android.namidensetsu.process.TokubetsuKeihoTransactionProcess;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.NetworkUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 潮汐情報の詳細画面のFragment
 */
public class PointDetailTideInformationFragment extends Fragment
{
  /**
   * Argument keys for the Bundle built in newInstance. Enum values are stored as ordinals, so the
   * enums must keep the same constant order between writing and reading the arguments.
   */
  private static final String ARGS_KEY_DETAIL_TYPE = "ARGS_KEY_DETAIL_TYPE";
  private static final String ARGS_KEY_POINT_ID = "ARGS_KEY_POINT_ID";
  private static final String ARGS_KEY_PIN_POINT_ID = "ARGS_KEY_PIN_POINT_ID";
  private static final String ARGS_KEY_POINT_NAME = "ARGS_KEY_POINT_NAME";
  private static final String ARGS_KEY_TARGET_COMPONENT = "ARGS_KEY_TARGET_COMPONENT";

  /**
   * Cached root view; once it is set, onCreateView returns it unchanged, so the built column and
   * the consumed scroll target survive a view recreation.
   */
  private View mRootView = null;
  /**
   * Restored by indexing DETAIL_TYPE.values() with the stored ordinal; also passed to every
   * component's initialize.
   */
  private PointDetailTideInformationOrder.DETAIL_TYPE mDetailType;
  private String mPointId;
  private String mPointName;
  /**
   * Read from the arguments; the three-argument newInstance stores 0 here.
   */
  private int mPinpointId;
  /**
   * Order used for the last build; update() compares a freshly built order against it to decide
   * whether to rebuild at all.
   */
  private PointDetailTideInformationOrder mOrder;
  /**
   * Created in onCreateView before the first update; its refresh arrives as an OnRefreshEvent, and
   * it is paused in onPause.
   */
  private SwipeRefreshHelper mSwipeRefreshHelper;
  /**
   * Wave alarm label, looked up in update() and rewritten by the ShowMailConf handler, which
   * assumes update() has already assigned it.
   */
  private TextView mTxtSettingAlarm;
  /**
   * After update() this is never null: it is either the stored alarm entry for this point or a
   * placeholder carrying only the point ID, and it is what the alarm editor receives.
   */
  private MailConfEntity mMailConfEntity = null;
  /**
   * Alert view placed first in the column, above all ordered components.
   */
  private AlertCustomView mAlert;

  /**
   * インスタンスを生成します
   *
   * @param detailType      詳細画面の種類
   * @param pointId         表示ポイントのID
   * @param targetComponent スクロール対象のコンポーネント
   * @return フラグメント
   */
  public static PointDetailTideInformationFragment newInstance(PointDetailTideInformationOrder.DETAIL_TYPE detailType, String pointId, PointDetailTideInformationOrder.COMPONENT targetComponent)
  {
    // Supplies pinpoint ID 0 and an empty point name, so the alarm editor opened from this screen
    // gets "" as the name.
    return newInstance(detailType, pointId, 0, "", targetComponent);
  }

  /**
   * インスタンスを生成します
   *
   * @param detailType      詳細画面の種類
   * @param pointId         表示ポイントのID
   * @param pinpointId      ピンポイントのID
   * @param pointName       ポイント名
   * @param targetComponent スクロール対象のコンポーネント
   * @return フラグメント
   */
  public static PointDetailTideInformationFragment newInstance(PointDetailTideInformationOrder.DETAIL_TYPE detailType, String pointId, int pinpointId, String pointName, PointDetailTideInformationOrder.COMPONENT targetComponent)
  {
    Bundle arguments;
    PointDetailTideInformationFragment fragment;

    arguments = new Bundle();
    // Stored as an ordinal; onCreateView turns it back with values()[ordinal].
    arguments.putInt(ARGS_KEY_DETAIL_TYPE, detailType.ordinal());
    arguments.putString(ARGS_KEY_POINT_ID, pointId);
    // Read only once by update(), which removes this key afterwards.
    arguments.putInt(ARGS_KEY_TARGET_COMPONENT, targetComponent.ordinal());
    arguments.putInt(ARGS_KEY_PIN_POINT_ID, pinpointId);
    arguments.putString(ARGS_KEY_POINT_NAME, pointName);

    fragment = new PointDetailTideInformationFragment();
    fragment.setArguments(arguments);

    return fragment;
  }

  /**
   * {@inheritDoc}
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    Bundle arguments;

    // A cached view skips inflation, argument parsing and update(), so nothing is rebuilt or
    // re-fetched when the view is recreated.
    if (this.mRootView != null) return this.mRootView;

    this.mRootView = inflater.inflate(R.layout.point_detail_tide_information_fragment, container, false);

    // The helper must exist before update(), since onPause calls into it unconditionally.
    this.mSwipeRefreshHelper = new SwipeRefreshHelper(ViewUtil.findViewById(this.mRootView, SwipeRefreshLayoutCustomView.class, R.id.point_detail_tide_information_refresh), this);

    arguments = this.getArguments();

    // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException here, so the
    // arguments must come from newInstance.
    this.mDetailType = PointDetailTideInformationOrder.DETAIL_TYPE.values()[arguments.getInt(ARGS_KEY_DETAIL_TYPE)];
    this.mPointId = arguments.getString(ARGS_KEY_POINT_ID);
    this.mPinpointId = arguments.getInt(ARGS_KEY_PIN_POINT_ID);
    this.mPointName = arguments.getString(ARGS_KEY_POINT_NAME);

    // The first build also starts the first fetch, with refresh=false.
    this.update();

    return this.mRootView;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart()
  {
    super.onStart();
    // While registered, the onEventMainThread methods below receive posted events; events posted
    // outside the start-to-stop window do not reach them.
    EventBus.getDefault().register(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onPause()
  {
    // Pauses the refresh helper before the framework pause runs.
    this.mSwipeRefreshHelper.onPause();
    super.onPause();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onStop()
  {
    // Unregisters so a stopped fragment no longer handles refresh, dialog or alarm events.
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  /**
   * 表示内容を更新します<br>
   * 順序や表示の有無が変わらない限り更新されません
   */
  private void update()
  {
    PointDetailTideInformationOrder order;
    View basseView;
    LinearLayout linearLayout;
    int areaId;

    // The order is rebuilt from the detail type each call; when isSameDisplays finds it matches
    // mOrder (null on the first call), the method returns with the current column untouched.
    order = new PointDetailTideInformationOrder(this.mDetailType);
    if (order.isSameDisplays(this.mOrder))
    {
      return;
    }

    // Stored before building, so the next call compares against this order.
    this.mOrder = order;

    basseView = null;
    // One base time shared by the forecast component and requestRefresh below, so both use the
    // same hour.
    Date dateHour = CalendarUtil.getTodaysDateHour(0, 0);

    //ターゲットコンポーネントの特定
    PointDetailTideInformationOrder.COMPONENT targetComponent = PointDetailTideInformationOrder.COMPONENT.DEFAULT;
    Bundle arguments = this.getArguments();
    // The target is read only once: removing the key means a later rebuild, such as after the edit
    // dialog closes, falls back to DEFAULT and does not scroll.
    if (arguments.containsKey(ARGS_KEY_TARGET_COMPONENT))
    {
      targetComponent = PointDetailTideInformationOrder.COMPONENT.values()[arguments.getInt(ARGS_KEY_TARGET_COMPONENT)];
      //再表示時はスクロールしないようにターゲットコンポーネント情報をなくしておく
      arguments.remove(ARGS_KEY_TARGET_COMPONENT);
    }

    //コンポーネントコンテナの再構築
    linearLayout = ViewUtil.findViewById(this.mRootView, LinearLayout.class, R.id.point_detail_tide_information_component_container);
    // Clears the previous build so a rebuild does not stack a second set of components.
    linearLayout.removeAllViews();
    //上のスペース
    linearLayout.addView(new Space(this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.component_y_margin));

    //警報表示
    this.mAlert = new AlertCustomView(this.getContext());
    // The alert is created fresh on each build and initialized with the point ID before it is
    // attached.
    this.mAlert.initialize(this.mPointId);
    linearLayout.addView(this.mAlert);
    //コンポーネントを表示順に配置
    for (int i = 0; i < this.mOrder.getNumFromDisplays(); i++)
    {
      // Each component of the display order is placed in turn, and the target one, wherever it
      // stands, becomes basseView.
      switch (this.mOrder.getComponentFromDisplays(i))
      {
        // Each case adds the view to the container before calling initialize, with the point ID
        // and detail type.
        case TIDE_INFORMATION:
          final PointDetailTideInformationCustomView tideInformationCustomView;
          tideInformationCustomView = new PointDetailTideInformationCustomView(this.getContext());
          linearLayout.addView(tideInformationCustomView);
          tideInformationCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.TIDE_INFORMATION)
          {
            basseView = tideInformationCustomView;
          }
          break;
        case CONDITION:
          final PointDetailConditionCustomView conditionCustomView;
          conditionCustomView = new PointDetailConditionCustomView(this.getContext());
          linearLayout.addView(conditionCustomView);
          conditionCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.CONDITION)
          {
            basseView = conditionCustomView;
          }
          break;

        case MOVIE:
          final PointDetailMovieCustomView movieCustomView;
          movieCustomView = new PointDetailMovieCustomView(this.getContext());
          linearLayout.addView(movieCustomView);
          movieCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.MOVIE)
          {
            basseView = movieCustomView;
          }
          break;

        case TODAYS_SUMMARY:
          final PointDetailTodaysSummaryCustomView todaysSummaryCustomView;
          todaysSummaryCustomView = new PointDetailTodaysSummaryCustomView(this.getContext());
          linearLayout.addView(todaysSummaryCustomView);
          todaysSummaryCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.TODAYS_SUMMARY)
          {
            basseView = todaysSummaryCustomView;
          }
          break;

        case FORECAST:
          final PointDetailForecastCustomView forecastCustomView;
          forecastCustomView = new PointDetailForecastCustomView(this.getContext());
          linearLayout.addView(forecastCustomView);
          // The forecast is the only component that also receives the shared dateHour.
          forecastCustomView.initialize(this.mPointId, dateHour ,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.FORECAST)
          {
            basseView = forecastCustomView;
          }
          break;

        case WIND_AND_TIDE:
          final PointDetailWindAndTideCustomView windAndTide;
          windAndTide = new PointDetailWindAndTideCustomView(this.getContext());
          linearLayout.addView(windAndTide);
          windAndTide.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.WIND_AND_TIDE)
          {
            basseView = windAndTide;
          }
          break;

        case TIDE_TABLE:
          final PointDetailTideTableCustomView tideTableCustomView;
          tideTableCustomView = new PointDetailTideTableCustomView(this.getContext());
          linearLayout.addView(tideTableCustomView);
          tideTableCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.TIDE_TABLE)
          {
            basseView = tideTableCustomView;
          }
          break;

        case FUTURE_TIDE:
          final PointDetailFutureTideCustomView futureTideCustomView;
          futureTideCustomView = new PointDetailFutureTideCustomView(this.getContext());
          linearLayout.addView(futureTideCustomView);
          futureTideCustomView.initialize(this.mPointId,this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.FUTURE_TIDE)
          {
            basseView = futureTideCustomView;

          }
          break;

        case TIDE_GAUGE:
          final PointDetailTideGaugeCustomView pointDetailTideGaugeCustomView;
          pointDetailTideGaugeCustomView = new PointDetailTideGaugeCustomView(this.getContext());
          linearLayout.addView(pointDetailTideGaugeCustomView);

          // The tide gauge is set up for the NEAR type and is given the child fragment manager.
          pointDetailTideGaugeCustomView.initalize(PointDetailTideGaugeCustomView.TYPE.NEAR, this.mPointId, this.getChildFragmentManager(), this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.TIDE_GAUGE)
          {
            basseView = pointDetailTideGaugeCustomView;
          }
          break;

        case WEATHRE_INFORMATION:
          final PointDetailWeatherInformationCustomView pointDetailWeatherCustomView;
          pointDetailWeatherCustomView = new PointDetailWeatherInformationCustomView(this.getContext());
          linearLayout.addView(pointDetailWeatherCustomView);
          // The weather component also receives the child fragment manager.
          pointDetailWeatherCustomView.initialize(this.mPointId, this.getChildFragmentManager(),this.mDetailType);
          if (targetComponent == PointDetailTideInformationOrder.COMPONENT.WEATHRE_INFORMATION)
          {
            basseView = pointDetailWeatherCustomView;
          }

          //ボタンの前のスペースとボタンの配置
          linearLayout.addView(new Space(this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.component_y_margin));
          ViewStub viewStub = new ViewStub(this.getContext());
          // This static inflate attaches the button layout directly to linearLayout. The stub
          // added on the next line is a separate ViewStub that is never inflated, so it stays
          // invisible.
          ViewStub.inflate(this.getContext(), R.layout.point_detail_button_custom_view, linearLayout);
          linearLayout.addView(viewStub, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          TextView textView;
          // The lookup works because the buttons were just attached under linearLayout, which
          // lives inside mRootView.
          textView = ViewUtil.findViewById(this.mRootView, TextView.class, R.id.point_detail_forecast_sea_button);
          textView.setOnClickListener(new View.OnClickListener()
          {
            //海ボタンクリック
            @Override
            public void onClick(View view)
            {
              //気象案内に遷移
              final Bundle parameter = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.OVERVIEW);
              // Opens the weather overview scene, passing true as the third argument.
              TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, parameter ,true);
            }
          });

          textView = ViewUtil.findViewById(this.mRootView, TextView.class, R.id.point_detail_forecast_weather_button);
          textView.setOnClickListener(new View.OnClickListener()
          {
            //気象情報ボタンクリック
            @Override
            public void onClick(View view)
            {

              // Runs at click time: it reads the point from the database, takes its prefecture ID
              // and adds it as a query parameter to an empty base address.
              String targetURL = GetWebViewAddressData.addPrefectureQueryParameter("", DataHolder.getInstance().mPointListData.getPointListEntityWithDb(mPointId).mPrefectureId);

              //気象案内に遷移
              final Bundle parameter = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.OVERVIEW_1,targetURL);
              // The weather scene opens as OVERVIEW_1 with the URL built above.
              TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, parameter,true);

            }
          });


          break;
      }

      //間にスペース
      linearLayout.addView(new Space(this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.component_y_margin));
    }

    ViewStub contactViewStub;
    LinearLayout.LayoutParams tabLikeLayoutParams;

    tabLikeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.getResources().getDimensionPixelSize(R.dimen.tab_like_selector_height));
    tabLikeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

    contactViewStub = new ViewStub(this.getContext());
    // Same static inflate as the buttons, so the contact layout, and with it the contact button,
    // becomes a child of linearLayout.
    ViewStub.inflate(this.getContext(), R.layout.point_detail_contact_custom_view, linearLayout);
    linearLayout.addView(contactViewStub, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    //お問い合わせボタンを追加
    ViewUtil.findViewById(this.mRootView, TextView.class, R.id.point_detail_contact_button).setOnClickListener(new View.OnClickListener()
    {
      //お問い合わせボタンクリック
      @Override
      public void onClick(View view)
      {
        //QAお問い合わせに遷移
        final Bundle parameter = QaAndInquiryFragment.getParameter(QaAndInquiryFragment.TYPE.INQUIRY);
        // Opens the QA scene in its inquiry mode.
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.QA, parameter);
      }
    });

    // The alarm label is looked up under mRootView after the contact layout is attached.
    mTxtSettingAlarm = ViewUtil.findViewById(this.mRootView, TextView.class, R.id.point_detail_setting_wave_alarm);

    //対象ポイントの波アラーム設定情報を取得
    mMailConfEntity = null;
    // A per-point entry is looked up only when the WEATHER_ALARM header exists; without a header
    // the point counts as having no alarm.
    if(DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM) != null)
    {
      mMailConfEntity = DataHolder.getInstance().mMailConfData.getMailConfEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, this.mPointId);
    }

    //波設定アラームの有無でテキスト変更
    if(mMailConfEntity != null)
    {
      mTxtSettingAlarm.setText(R.string.setting_wave_alarm_exists);
    }
    else
    {
      mTxtSettingAlarm.setText(R.string.setting_wave_alarm_not_exists);
      // The placeholder holds only the point ID, so the editor always gets an entity, whether or
      // not an alarm exists.
      mMailConfEntity = new MailConfEntity();
      mMailConfEntity.mPinPointMaster = this.mPointId;
    }

    //クリックでアラーム設定画面へ
    mTxtSettingAlarm.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        //インターネットに接続されていない場合alert表示
        if(!NetworkUtil.isOnline(PointDetailTideInformationFragment.this.getContext()))
        {
          //エラー表示
          DialogFragment dialogFragment = InfoDialogFragment.newInstance(PointDetailTideInformationFragment.this.getString(R.string.wave_alarm_setting_no_network), "");
          // The error dialog goes on the activity's fragment manager and has an empty second
          // argument.
          dialogFragment.show(PointDetailTideInformationFragment.this.getActivity().getSupportFragmentManager(), null);
        }
        else
        {
          //アラーム設定画面へ遷移
          TransitionManager.getInstance().openSettingWaveAlarmEdit(mMailConfEntity, mPointName);
        }

      }
    });

    //広告の前のスペース
    linearLayout.addView(new Space(this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.component_y_margin));


    // A vertical container with a rounded background holds the three ad views, each with the inner
    // background.
    final LinearLayout adLinearlayout = new LinearLayout(this.getContext());
    adLinearlayout.setOrientation(LinearLayout.VERTICAL);
    //コンポーネントコンテナに広告コンポーネントを追加
    final Drawable commonBackgroundBase = ViewUtil.getDrawable(R.drawable.focusable_curvy_all_background_in_component, this.getResources());
    // The background drawable is fetched through ViewUtil from the fragment's resources.
    ViewUtil.setBackground(adLinearlayout, commonBackgroundBase);
    linearLayout.addView(adLinearlayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    //　各種広告を追加
    final AdvertiseCustomView pickupAdvertiseCustomView = new AdvertiseCustomView(this.getContext());

    final Drawable secondBackgroundBase = ViewUtil.getDrawable(R.drawable.focusable_background_in_component, this.getResources());
    // One drawable instance, secondBackgroundBase, is set on all three ad views.
    ViewUtil.setBackground(pickupAdvertiseCustomView, secondBackgroundBase);
    adLinearlayout.addView(pickupAdvertiseCustomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    final AdvertiseCustomView areaAdvertiseCustomView = new AdvertiseCustomView(this.getContext());

    ViewUtil.setBackground(areaAdvertiseCustomView, secondBackgroundBase);
    adLinearlayout.addView(areaAdvertiseCustomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    final AdvertiseCustomView advertiseCustomView = new AdvertiseCustomView(this.getContext());

    ViewUtil.setBackground(advertiseCustomView, secondBackgroundBase);
    adLinearlayout.addView(advertiseCustomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    //下のスペース
    linearLayout.addView(new Space(this.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.component_y_margin));


    // basseView is set only when a placed component matches the target, and the target is read
    // only once, so this scroll runs at most on the first build.
    if (basseView != null)
    {
      // Found after the column is complete, since the scroll depends on the final layout.
      final ScrollView scrollView = ViewUtil.findViewById(this.mRootView, ScrollView.class, R.id.point_detail_tide_information_scroll_view);
      final View target = basseView;
      ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          //なんどもコールされるイベントなので一度しかスクロールしないように
          target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // Posting defers the scroll until after the current layout pass, so target.getTop() is
          // read with its laid-out position.
          scrollView.post(new Runnable()
          {
            @Override
            public void run()
            {
              //上の部分を切り捨てて当該コンポーネントの上部を表示させる
              scrollView.smoothScrollTo(0, target.getTop());
            }
          });

        }
      };
      // Registered on the root's observer, so it fires on the first global layout after this
      // build.
      this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
    PointListEntity pointListEntity;
    //二つ目の広告にはエリアID
    pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(this.mPointId);
    // -1 stands for an unknown point when the point list has no entry for this ID.
    areaId = pointListEntity != null ? pointListEntity.mAreaId : -1;

    //広告の初期化
    pickupAdvertiseCustomView.initialize(2, "-1", null);
    // The area ad takes the int areaId, while the other two take string IDs; all three are
    // initialized only after they are attached.
    areaAdvertiseCustomView.initialize(5, areaId, null);
    advertiseCustomView.initialize(6, this.mPointId, null);


    // Not a forced refresh and no event source; the base time is the same dateHour given to the
    // forecast component.
    this.requestRefresh(false, null,dateHour);
  }

  /**
   * 通信処理を行います
   *
   * @param refresh   完全リフレツシュが必要かどうか
   * @param onRefresh 呼び元
   * @param date      潮汐情報の基準日時
   */
  private void requestRefresh(boolean refresh, @Nullable SwipeRefreshHelper.OnRefreshEvent onRefresh ,@NonNull final Date date)
  {
    List<String> list;
    Map<String, Integer> montageSupperLiveIdMapList;
    TokubetsuKeihoTransactionProcess tokubetsuKeihoTransactionProcess;
    ProcessContainerProcess processContainerProcess;

    list = new ArrayList<>();
    // A one-element list holding the point ID.
    list.add(this.mPointId);

    // A null map means no movie mapping for this point, so no streaming request is made.
    montageSupperLiveIdMapList = MovieData.getSpotIdDatasFromPointIdWithoutSuperLive(this.mPointId, false);
    //マッピングあれば映像通信を実行
    if (montageSupperLiveIdMapList != null)
    {
      //montage情報更新通信を発行
      final StreamingMovieTransactionProcess streamingMovieTransactionProcess = new StreamingMovieTransactionProcess(montageSupperLiveIdMapList, refresh, new Date(), "");
      // Started on its own rather than in the container, and stamped with the current time instead
      // of the date argument.
      streamingMovieTransactionProcess.start();
    }

    //ポイント情報の通信をまとめて実行
    processContainerProcess = new ProcessContainerProcess("TAG_TIDE_FORECAST");

    //MSM通信
    processContainerProcess.addProcess(new PointMsmTransactionProcess(this.mPointId, refresh)
        , PointMsmTransactionProcess.PointMsmTransactionProcessFinishedEvent.class,null);
    //SWAN通信
    processContainerProcess.addProcess(new PointSwanTransactionProcess(this.mPointId, refresh)
        , PointSwanTransactionProcess.PointSwanTransactionProcessFinishedEvent.class, null);
    //WRF通信
    processContainerProcess.addProcess(new PointWrfTransactionProcess(this.mPointId, refresh)
        , PointWrfTransactionProcess.PointWrfTransactionProcessFinishedEvent.class, null);
    //CWM通信
    processContainerProcess.addProcess(new PointCwmTransactionProcess(this.mPointId, refresh)
        , PointCwmTransactionProcess.PointCwmTransactionProcessFinishedEvent.class, null);
    //解析通信
    processContainerProcess.addProcess(new PointAnalTransactionProcess(this.mPointId, refresh)
        , PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent.class, null);
    //MSST通信
    processContainerProcess.addProcess(new PointMsstTransactionProcess(this.mPointId, refresh)
        , PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent.class, null);
    //NOWC通信
    processContainerProcess.addProcess(new PointNowcTransactionProcess(this.mPointId, refresh)
        , PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent.class, null);
    //QMA通信
    processContainerProcess.addProcess(new PointQmaTransactionProcess(this.mPointId, refresh)
        , PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent.class, null);
    //RVB通信
    processContainerProcess.addProcess(new PointRvbTransactionProcess(Arrays.asList(this.mPointId), refresh)
        , PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent.class, null);

    //潮汐情報
    Date tideBaseDate = CalendarUtil.getDateFromDate(date, 0, 0,0);
    // Tide request keyed by point ID, based on midnight of the given date, with a count argument
    // of 5.
    processContainerProcess.addProcess(
        new TideTransactionProcess(TideTransaction.TYPE.POINT_ID
            , this.mPointId
            , tideBaseDate
            , 5
            , refresh)
        , TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null
        , new ProcessContainerProcess.OnIsMyProcessCallback()
        {
          @Override
          public boolean isMyProcess(BaseProcess.BaseProcessEvent baseProcessEvent, BaseProcess process)
          {
            // Both tide requests post the same event class, so the cast always fits and only the
            // fields tell them apart.
            TideTransactionProcess.TideTransactionProcessFinishedEvent tideTransactionProcessFinishedEvent = ((TideTransactionProcess.TideTransactionProcessFinishedEvent) baseProcessEvent);
            // Example: a TIDE_DATA_ID event for the point's tide data ID fails the type test here,
            // so it is not counted as this request's result; mPointId is read when the callback
            // runs.
            return (tideTransactionProcessFinishedEvent.mType == TideTransaction.TYPE.POINT_ID)
                && tideTransactionProcessFinishedEvent.mPointId.equals(mPointId);
          }
        });

    PointListEntity pointListEntity;
    //潮位データIDがある場合は潮位通信
    pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(this.mPointId);
    // The second tide request is added only when the point is known and its tide data ID is
    // non-empty.
    if (pointListEntity != null && !OtherUtil.isEmptyString(pointListEntity.mTideDataId))
    {
      // Final copy for the callback below, which matches on the tide data ID rather than the point
      // ID.
      final String tideDataId = pointListEntity.mTideDataId;
      // This second tide request uses the TIDE_DATA_ID type and a count argument of 1.
      processContainerProcess.addProcess(
          new TideTransactionProcess(TideTransaction.TYPE.TIDE_DATA_ID
              , tideDataId
              , tideBaseDate
              , 1
              , refresh)
          , TideTransactionProcess.TideTransactionProcessFinishedEvent.class, null
          , new ProcessContainerProcess.OnIsMyProcessCallback()
          {
            @Override
            public boolean isMyProcess(BaseProcess.BaseProcessEvent baseProcessEvent, BaseProcess process)
            {
              TideTransactionProcess.TideTransactionProcessFinishedEvent tideTransactionProcessFinishedEvent = ((TideTransactionProcess.TideTransactionProcessFinishedEvent) baseProcessEvent);
              return (tideTransactionProcessFinishedEvent.mType == TideTransaction.TYPE.TIDE_DATA_ID)
                  && tideTransactionProcessFinishedEvent.mPointId.equals(tideDataId);
            }
          });
    }
    // Started only after every process has been added, so the container knows its full set.
    processContainerProcess.start();

    //ポイントに紐づく注警報と特別警報の通信
    if (pointListEntity != null)
    {
      // The warning and special-warning fetches are tied to a known point; the first fetch uses
      // the point's first segment ID.
      ChukeihoTransactionProcess chukeihoTransactionProcess = new ChukeihoTransactionProcess(PointListData.getFirstSegmentId(pointListEntity), refresh);
      chukeihoTransactionProcess.start();
      tokubetsuKeihoTransactionProcess= new TokubetsuKeihoTransactionProcess(refresh);
      tokubetsuKeihoTransactionProcess.start();
    }

    //表示更新
    this.requestData();
  }


  /**
   * SwipeRefreshHelper.OnRefreshEvent イベントの購読関数
   *
   * @param onRefreshEvent リフレッシュイベント
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(@NonNull SwipeRefreshHelper.OnRefreshEvent onRefreshEvent)
  {
    // A swipe forces a full refresh with a fresh base time and passes the event through; the
    // components are not rebuilt, so the forecast keeps the dateHour from its build.
    this.requestRefresh(true, onRefreshEvent,CalendarUtil.getTodaysDateHour(0, 0));
  }

  /**
   * TideInformationEditModalWindowDialogFragment.TideInformationEditModalWindowDialogFragmentFinishedEvent のイベント購読関数
   *
   * @param finishedEvent 編集ダイアログ終了イベント
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(@NonNull TideInformationEditModalWindowDialogFragment.TideInformationEditModalWindowDialogFragmentFinishedEvent finishedEvent)
  {
    // Rebuilds only when the display order changed; a target component is no longer in the
    // arguments by now, so no scroll follows.
    this.update();
  }


  /**
   * 更新を促す<br>
   * 終了通知をEventBusから受け取ります
   */
  private void requestData()
  {
    ShowMailConfGmoApiProcess showMailConfGmoApiProcess;
    //通信処理で自分を特定するわかりやすいタグ
    String requestUniqueTag = OtherUtil.getUniqueString();

    //アラーム設定情報取得通信
    showMailConfGmoApiProcess = new ShowMailConfGmoApiProcess(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, true, requestUniqueTag);
    // Its result arrives in the ShowMailConf handler below.
    showMailConfGmoApiProcess.start();
  }


  /**
   * SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent のイベント受渡関数
   *
   * @param finishedEvent 登録/更新処理終了イベント
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(@NonNull SetMailConfGmoApiProcess.SetMailConfGmoApiProcessFinishedEvent finishedEvent)
  {
    DialogFragment dialogFragment;

    //更新成功時か新規登録時はリストを再取得
    if ((finishedEvent.mResult == NetCommonResponse.Result.SUCCEEDED && finishedEvent.mEditType == SetMailConfGmoApi.EDIT_TYPE.UPDATE) || finishedEvent.mEditType == SetMailConfGmoApi.EDIT_TYPE.NEW )
    {
      this.requestData();
    }
    else if (finishedEvent.mResult != NetCommonResponse.Result.SUCCEEDED)
    {
      //エラー表示
      dialogFragment = InfoDialogFragment.newInstance(this.getString(R.string.wave_alarm_setting_no_network), "");
      // Reuses the no-network message for every failure that is not a NEW edit.
      dialogFragment.show(this.getActivity().getSupportFragmentManager(), null);
    }

  }


  /**
   * ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent のイベント受渡関数
   *
   * @param finishedEvent 取得処理終了イベント
   */
  @SuppressWarnings("unused")
  public void onEventMainThread(@NonNull ShowMailConfGmoApiProcess.ShowMailConfGmoApiProcessFinishedEvent finishedEvent)
  {
    //成功時だけ表示切替
    if (finishedEvent.mResult == NetCommonResponse.Result.SUCCEEDED)
    {
      // Same selection as in update(): without a header no alarm is treated as set; with one, a
      // missing entry falls back to a placeholder for this point.
      mMailConfEntity = null;
      // The request tag is not checked, so any successful fetch delivered while registered
      // refreshes this state; a failed fetch leaves the label and entity as they were.
      if(DataHolder.getInstance().mMailConfData.getHeaderEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM) != null)
      {
        mMailConfEntity = DataHolder.getInstance().mMailConfData.getMailConfEntity(MailConfEntity.ALARM_TYPE.WEATHER_ALARM, this.mPointId);
      }

      //波設定アラームの有無でテキスト変更
      if(mMailConfEntity != null)
      {
        mTxtSettingAlarm.setText(R.string.setting_wave_alarm_exists);
      }
      else
      {
        mTxtSettingAlarm.setText(R.string.setting_wave_alarm_not_exists);
        // Same placeholder as in update(), so the editor opened from the label still receives an
        // entity.
        mMailConfEntity = new MailConfEntity();
        mMailConfEntity.mPinPointMaster = this.mPointId;
      }
    }
  }


}
