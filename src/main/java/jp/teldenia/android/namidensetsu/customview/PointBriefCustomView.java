/*
 * Expandable summary card for one point. The header is built in the constructors, and the body is
 * inflated only when the ExpandLayoutCustomView base asks for it through setBodyView.
 * initialize(pointId) fills in the data, wires the favorite star and registers with EventBus;
 * onEventMainThread then refreshes the header and body whenever a weather fetch finishes, and
 * onDetachedFromWindow unregisters. Most areas of the card open the point detail screen, while the
 * movie icon plays the report movie. Opening the card notifies the OnExpandListener and sends a
 * count through CountPushUsefulButtonWebApiProcess.
 */
package jp.teldenia.android.namidensetsu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MovieData;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationEntity;
import jp.teldenia.android.namidensetsu.db.GetPointWeatherInformationHeaderEntity;
import jp.teldenia.android.namidensetsu.db.MovieEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.process.CountPushUsefulButtonWebApiProcess;
import jp.teldenia.android.namidensetsu.process.GetPointWeatherInformationWebApiProcess;
import jp.teldenia.android.namidensetsu.table.ConditionScoreTable;
import jp.teldenia.android.namidensetsu.table.TideHeightTable;
import jp.teldenia.android.namidensetsu.table.WeatherTable;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * ポイントの概要を表示する開閉可能なビュー。
 */
public class PointBriefCustomView extends ExpandLayoutCustomView {
    /**
     * 開閉リスナ
     */
    public interface OnExpandListener {
        /**
         * 開いた
         */
        void onOpenExpand();

        /**
         * 閉じた
         */
        void onCloseExpand();
    }

    /**
     * Read by every click listener and refresh method when it runs, so update(pointId) also
     * redirects the listeners that are already set.
     */
    private String mPointId; // ポイントID
    /**
     * inflate() with a parent attaches the layout and returns that parent, so this holds this view
     * itself, typed as ExpandLayoutCustomView.
     */
    private ExpandLayoutCustomView mRoot;

    // Header
    private TextView mPointName; // ポイント名
    private TextView mUpdateTime; // データ更新時刻
    private ImageView mMovie; // レポート動画
    private ImageView mConditionWaveImage; // 波アイコン（最新状況のみ）
    private ImageView mConditionWeatherImage; // 天気アイコン（最新状況のみ）
    private TextView mConditionScore; // 状況スコア（最新状況のみ）
    private TextView mConditionDescription; // 最新状況サマリ
    private TextView mConditionDetail; // 状況の詳細文

    // Body
    private ConditionDescriptionCustomView mConditionDescriptions; // 最新状況詳細
    /**
     * This field and mConditionDescriptions stay null until setBodyView runs; the body methods
     * check only mConditionDescriptions.
     */
    private ConditionMarkersCustomView mConditionMarkers; // 状況マーカー

    private OnExpandListener mOnExpandListener; // 開閉リスナ

    /**
     * Local copy of the favorite state. The star click flips it and writes it to my-point data,
     * and update() reads it again.
     */
    private boolean mIsFavorite; // お気に入りか

    /**
     * コンストラクタ
     * @param context コンテクスト
     */
    public PointBriefCustomView(Context context) {
        // Every constructor builds the header views right away; point data is applied only in
        // initialize().
        super(context);
        initViews(context);
    }

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     */
    public PointBriefCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     * @param defStyleAttr スタイル
     */
    public PointBriefCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * コンストラクタ
     * @param context コンテクスト
     * @param attrs 属性
     * @param defStyleAttr スタイル
     * @param defStyleRes スタイル
     */
    public PointBriefCustomView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * ビュー生成
     * @param context コンテクスト
     */
    private void initViews(Context context) {
        // Final because the body callback uses the inflater later, when the body is first
        // requested.
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate
        View root = inflater.inflate(R.layout.point_brief_custom_view_layout, this);

        // 自分の領域全体をタッチ可能にする
        setPadding(0, 0, 0, 0);
        // root is this view, so the default background covers the whole card.
        ViewUtil.setBackground(
                root,
                ViewUtil.getDrawable(R.drawable.focusable_background_in_component, getResources()));

        // Header
        View header = inflater.inflate(R.layout.point_brief_custom_view_layout_header, (mRoot = (ExpandLayoutCustomView) root).getHeaderRoot(), true);
        // Because inflate() attaches and returns the given parent, header is the header root
        // container, and this makes that container wrap its content.
        header.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // コールバック設定
        mRoot.setExpandLayoutCustomViewCallbacks(new OnExpandLayoutCustomViewCallbacks() {
            // Runs when the base needs the body. It assigns the body fields and fills them from
            // the current mPointId; before this point the body methods skip their work.
            @Override
            public void setBodyView() {
                // Inflate
                View body = inflater.inflate(R.layout.point_brief_custom_view_layout_body, mRoot.getBodyRoot(), true);

                // Body
                mConditionDescriptions = ViewUtil.findViewById(body, ConditionDescriptionCustomView.class, R.id.point_brief_condition_description);
                mConditionMarkers = ViewUtil.findViewById(body, ConditionMarkersCustomView.class, R.id.point_brief_condition_markers);

                // Close button
                mRoot.setCloseButton(ViewUtil.findViewById(body, ImageView.class, R.id.point_brief_expand_close));

                // BodyView の中をイニシアライズ
                initializeBody();

                // クリックを登録
                setOnClickToDetail(mConditionDescriptions, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
                // The lookup goes through mRoot, which by now contains the body that was just
                // inflated.
                setOnClickToDetail(R.id.point_brief_condition_detail_and_feature, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
            }

            // Switches to the open background, notifies the listener, then sends a count stamped
            // with the measurement date of the entry shown in the header.
            @Override
            public void onOpenExpand() {
                // 背景を開いた状態のものにする
                ViewUtil.setBackground(
                        mRoot,
                        ViewUtil.getDrawable(R.drawable.focusable_background_in_componet_expand_open, getResources()));

                if (mOnExpandListener != null) {
                    mOnExpandListener.onOpenExpand();
                }

                // 表示されている時刻を取得
                GetPointWeatherInformationHeaderEntity headerEntity =
                        DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
                if (headerEntity != null) {
                    // Uses the first list entry, the same one updateHeaderDisplay shows, so the
                    // count refers to the time on screen.
                    GetPointWeatherInformationEntity entity = headerEntity.mList.get(0);
                    if (entity != null) {
                        // 「よかった」ボタンのカウントを送信する
                        CountPushUsefulButtonWebApiProcess countPushUsefulButtonWebApiProcess =
                                new CountPushUsefulButtonWebApiProcess(mPointId,
                                        false,
                                        entity.mMeasurementDate,
                                        false);
                        // A count is sent on every open, but only when weather data exists for the
                        // point.
                        countPushUsefulButtonWebApiProcess.start();
                    }
                }
            }

            @Override
            public void onCloseExpand() {
                // 背景を閉じた状態のものに戻す
                ViewUtil.setBackground(
                        mRoot,
                        ViewUtil.getDrawable(R.drawable.focusable_background_in_component, getResources()));

                // Closing only restores the background and notifies the listener; nothing is sent.
                if (mOnExpandListener != null) {
                    mOnExpandListener.onCloseExpand();
                }
            }
        });

        // Header
        mPointName = ViewUtil.findViewById(header, TextView.class, R.id.point_brief_point_name);
        mUpdateTime = ViewUtil.findViewById(header, TextView.class, R.id.point_brief_update_time);
        mMovie = ViewUtil.findViewById(header, ImageView.class, R.id.point_brief_movie);
        mConditionWaveImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_brief_condition_image_wave);
        mConditionWeatherImage = ViewUtil.findViewById(header, ImageView.class, R.id.point_brief_condition_image_weather);
        mConditionScore = ViewUtil.findViewById(header, TextView.class, R.id.point_brief_condition_score);
        mConditionDescription = ViewUtil.findViewById(header, TextView.class, R.id.point_brief_condition_description);
        mConditionDetail = ViewUtil.findViewById(header, TextView.class, R.id.point_brief_condition_detail);

        // Open button
        mRoot.setOpenButton(ViewUtil.findViewById(header, ImageView.class, R.id.point_brief_expand_open));

        // クリックを登録
        setOnClickToDetail(mRoot, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        // mRoot is this view, so a tap anywhere on the card without its own listener opens the
        // detail screen.
        setOnClickToDetail(mPointName, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        // The movie icon plays the report movie instead of opening the detail screen.
        mMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // レポ動画のスポットIDを取得
                String spotId = MovieData.getReportSpotIdFromPointId(mPointId);

                // 無ければ何もしない
                if (OtherUtil.isEmptyString(spotId)) {
                    return;
                }

                // URL を取得
                MovieEntity entity = DataHolder.getInstance().mMovieData.getEntity(spotId, 0);
                if (entity != null) {
                    // URL を再生
                    TransitionManager.getInstance().openBestMoviePlayer(entity.mMovieUrl);
                }
            }
        });
        setOnClickToDetail(mConditionWeatherImage, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        setOnClickToDetail(mConditionScore, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        setOnClickToDetail(mConditionDescription, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
    }

    /**
     * 準備
     * @param pointId ポイントID
     */
    public void initialize(final String pointId) {
        // 引数覚える
        mPointId = pointId;

        // ポイントリストエンティティ
        PointListEntity entity = DataHolder.getInstance().mPointListData.getPointListEntity(pointId);
        // For an unknown point, initialize() returns before the favorite listener, body setup and
        // EventBus registration, so events will not refresh this card.
        if (null == entity) {
            return;
        }

        // ポイント名
        mPointName.setText(entity.mName);

        // お気に入りかどうか
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTideInformationOrMyTideGaugeAndMovie(pointId, 1);
        updateFavoriteImage();

        // お気に入り画像
        ImageView favorite = ViewUtil.findViewById(this, ImageView.class, R.id.point_brief_favorite);
        // setOnClickListener replaces any earlier listener, so calling initialize() again leaves
        // one listener on the star.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the local state first, then saves it, then redraws the star from the new
                // value.
                mIsFavorite = !mIsFavorite;
                DataHolder.getInstance().mMyPointData.setIsFavoriteWithTideInformation(mPointId, mIsFavorite, 1);
                updateFavoriteImage();
            }
        });

        // レポ動画アイコンを設定
        mMovie.setImageResource(R.mipmap.movie);

        // ボディ部分をイニシアライズする
        initializeBody();

        // 購読開始
        EventBus.getDefault().register(this);

        // 表示更新
        updateHeaderDisplay();
    }

    /**
     * マイデータなど一部が変わったときの更新
     * @param pointId ポイントID
     */
    public void update(String pointId) {
        // 引数を覚えなおす
        mPointId = pointId;

        // お気に入りかどうか
        mIsFavorite = DataHolder.getInstance().mMyPointData.isFavoriteInMyTideInformationOrMyTideGaugeAndMovie(pointId, 1);

        // 表示更新
        updateHeaderDisplay();
        // Refreshes only what may have changed. Listeners and EventBus registration are left as
        // initialize() set them.
        updateBodyDisplay();
    }

    /**
     * ボディ部分をイニシアライズ
     */
    private void initializeBody() {
        // The body is not inflated yet; setBodyView calls this again once it is.
        if (mConditionDescriptions != null) {
            // とりあえずそのポイントの現在の状態を表示させる
            mConditionDescriptions.initialize(ConditionDescriptionCustomView.TYPE.DEFAULT, mPointId);
            mConditionMarkers.initialize(ConditionMarkersCustomView.TYPE.BRIEF, mPointId);

            // 表示更新
            updateBodyDisplay();
        }
    }

    /**
     * ヘッダ部分の表示を更新
     */
    private void updateHeaderDisplay() {
        PointListEntity pointListEntity = DataHolder.getInstance().mPointListData.getPointListEntity(mPointId);
        if (pointListEntity != null) {
            // ポイント名更新
            mPointName.setText(pointListEntity.mName);

            if (MovieData.isValidRepotMovieSpotIdInPointId(mPointId)) {
                mMovie.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the header layout does not shift when a
                // point has no report movie.
                mMovie.setVisibility(INVISIBLE);
            }
        }

        // お気に入り画像のセット
        updateFavoriteImage();

        // データ日時
        GetPointWeatherInformationHeaderEntity headerEntity =
                DataHolder.getInstance().mGetPointWeatherInformationData.getHeaderEntity(mPointId);
        if (headerEntity != null) {
            GetPointWeatherInformationEntity entity = headerEntity.mList.get(0);
            if (entity != null) {
                // 更新日時更新
                mUpdateTime.setText(CalendarUtil.getMinimizeDateTimeStringFromDate(entity.mMeasurementDate));

                // 潮高と天気
                if (entity.mTideHeightId <= 0) {
                    // A tide height id of zero or less is treated as no data, and both icons show
                    // the no-data image; the weather id is not consulted.
                    mConditionWaveImage.setImageResource(R.mipmap.cond_no_data);
                    mConditionWeatherImage.setImageResource(R.mipmap.cond_no_data);
                } else {
                    mConditionWaveImage.setImageResource(TideHeightTable.getImageResId(entity.mTideHeightId));
                    // The weather icon is chosen with the current time, not the measurement date.
                    mConditionWeatherImage.setImageResource(WeatherTable.getImageResId(entity.mWeatherId, new Date(System.currentTimeMillis())));
                }

                // 状況スコア
                mConditionScore.setText(ConditionScoreTable.getText(entity.mCondition1Id));

                // 説明文(状況サマリコメント)
                mConditionDescription.setText(TideHeightTable.getText(entity.mTideHeightId));
                mConditionDetail.setText(
                        OtherUtil.createConditionDetailText(
                                entity.mWindDirectionId, // 風向
                                entity.mWindPowerId, // 風力
                                entity.mWindTypeId, // 風種
                                entity.mPeople, // 人数
                                entity.mCrowdedSituationId, // 混雑状態
                                getContext()));

                // Skips the clearing below, which runs only when there is no header entity or its
                // first entry is null.
                return;
            }
        }

        // データが一切無いなら、ヘッダ部分でできることは無い
        mUpdateTime.setText("");
        // Clears the values so that text from a point shown earlier does not remain on screen.
        mConditionWaveImage.setImageDrawable(null);
        mConditionWeatherImage.setImageDrawable(null);
        mConditionScore.setText("");
        mConditionDescription.setText("");
        mConditionDetail.setText("");
    }

    /**
     * ボディ部分の表示を更新
     */
    private void updateBodyDisplay() {
        if (mConditionDescriptions != null) {
            mConditionDescriptions.update();
            mConditionMarkers.update();
        }
    }

    /**
     * お気に入り画像の更新
     */
    private void updateFavoriteImage() {
        final ImageView favorite = ViewUtil.findViewById(this, ImageView.class, R.id.point_brief_favorite);
        // A yellow star means favorite and a gray star means not.
        int resId = mIsFavorite ? R.mipmap.star_yellow : R.mipmap.star_gray;

        // TextViewのサイズに合わせる
        float size = mPointName.getTextSize() * 1.35f;
        // bitmapで読み込み。（DpiやDensityに応じて適切なものが自動で選ばれる）
        Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
        // リサイズ
        Bitmap dst = Bitmap.createScaledBitmap(src, (int)size, (int)size, false);

        // The star is scaled to 1.35 times the point name's text size, truncated to an int. For
        // example, 40px text gives a 54x54 bitmap.
        favorite.setImageBitmap(dst);
    }

    /**
     * 開閉リスナ設定
     * @param expandListener 開閉リスナ
     */
    public void setOnExpandListener(OnExpandListener expandListener) {
        // A null listener is allowed; the callbacks check for it.
        mOnExpandListener = expandListener;
    }

    /**
     * 開閉状態を設定する
     * @param open 開閉状態
     */
    public void openExpand(boolean open) {
        // Goes through mRoot, so the onOpenExpand or onCloseExpand callbacks run as they would for
        // a button tap.
        if (open) {
            mRoot.openExpand();
        } else {
            mRoot.closeExpand();
        }
    }

    /**
     * クリック時に詳細画面を開くための設定
     * @param v 自領域に持つViewのうち、クリックを有効にしたいView
     * @param targetComponent 開いたときに見せるポイント
     */
    private void setOnClickToDetail(View v, final PointDetailTideInformationOrder.COMPONENT targetComponent) {
        // mPointId is read when the view is tapped, not when the listener is set.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 詳細ページへ
                TransitionManager.getInstance().openPointDetail(PointDetailTideInformationOrder.DETAIL_TYPE.TIDE_INFORMATION, mPointId, targetComponent);
            }
        });
    }

    /**
     * クリック時に詳細画面を開くための設定
     * @param id 自領域に持つViewのうち、クリックを有効にしたいViewのID
     * @param targetComponent 開いたときに見せるポイント
     */
    private void setOnClickToDetail(int id, PointDetailTideInformationOrder.COMPONENT targetComponent) {
        // Looks the id up under mRoot, which is this view.
        setOnClickToDetail(ViewUtil.findViewById(mRoot, View.class, id), targetComponent);
    }

    /**
     * 状況取得処理終了イベントを受け取る
     * @param event イベント
     */
    public void onEventMainThread(GetPointWeatherInformationWebApiProcess.GetPointWeatherInformationWebApiProcessFinishedEvent event) {
        // 表示更新
        updateHeaderDisplay();
        // Refreshes on every finished weather fetch, whichever point it was for, re-reading data
        // for mPointId.
        updateBodyDisplay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // initialize() registers only after the point lookup succeeds, so the view may not be
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
