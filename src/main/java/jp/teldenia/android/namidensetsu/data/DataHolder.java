/*
 * Holds one process-wide instance that owns one object per data class, all exposed as public
 * fields for the rest of the app. initialize must run before getInstance returns anything but
 * null; it builds a new instance and calls createAll, which constructs each data object and fills
 * many of them from the database at once. reloadCache later re-reads the list-style data from the
 * database, and clearCache re-reads the mail settings, my points, point history and tracking data.
 * The Context passed to initialize is used only by UserData.
 */
package jp.teldenia.android.namidensetsu.data;

import android.content.Context;

import java.util.Date;

import jp.teldenia.android.namidensetsu.debug.DebugDevelopment;

/**
 * データを保持するクラスです。
 *
 */
public class DataHolder {
	/** インスタンス */
	private static DataHolder sDataHolder;

	//***************
	//各データ
	//***************
	/** アプリバージョンチェックのデータ */
	public CheckAppVersionData mCheckAppVersionData;
	/** WebViewアドレス取得のデータ */
	public GetWebViewAddressData mGetWebViewAddressData;
	/** ポイント天気情報取得のデータ */
	public GetPointWeatherInformationData mGetPointWeatherInformationData;
	/** 役に立ったボタン押下数のデータ */
	public CountPushUsefulButtonData mCountPushUsefulButtonData;
	/** ポイント基本データ取得のデータ */
	public GetPointBaseDataData mGetPointBaseDataData;
	/** プレゼント情報取得のデータ */
	public GetPresentInformationData mGetPresentInformationData;
	/** プレゼント応募結果取得のデータ */
	public GetPresentAppliedResultData mGetPresentAppliedResultData;
	/** ユーザー情報のデータ */
	public UserData mUserData;

	/** ポイント情報のデータ */
	public PointListData mPointListData;

	/** ニュースカテゴリのデータ */
	public NewsCategoryData mNewsCategoryData;

	/** トラッキング情報のデータ */
	public TrackingUpdateListData mTrackingUpdateListData;

	/** 配信ストリーミング情報のデータ */
	public StreamingData mStreamingData;
	/** ストリーミング動画情報のデータ */
	public StreamingVideoData mStreamingMovieData;

	/** 動画情報のデータ */
	public MovieData mMovieData;

	/** マイポイントのデータ */
	public MyPointData mMyPointData;

	/** デザイン情報のデータ */
	public DesignData mDesignData;

	/** 最近見たポイント情報データ */
	public PointHistoryData mPointHistoryData;

	/** 注意報(気象庁)情報のデータ */
	public ChukeihoData mChukeihoData;
	/** 気象庁特別警報情報のデータ */
	public TokubetsuKeihoData mTokubetsuKeihoData;
	/** 津波チェックの通信データ */
	public TsunamiCheckData mTsunamiCheckData;
	/** 台風の通信データ */
	public TyphoonData mTyphoonData;
	/** カメラデータ */
	public CamsData mCamsData;

	/** 波情報概況のデータ */
	public GetWaveGeneralSituationData mGetWaveGeneralSituationData;

	/** エリアリストのデータ */
	public AreaListData mAreaListData;

	/** サーフエリアのデータ */
	public SurfAreaListData mSurfAreaListData;


	/** 各ポイントLFMモデルのデータ */
	public PointLfmData mPointLfmData;

	/** 各ポイントMSMモデルのデータ */
	public PointMsmData mPointMsmData;

	/** 各ポイントSWANモデルのデータ */
	public PointSwanData mPointSwanData;

	/** 各ポイントWRFモデルのデータ */
	public PointWrfData mPointWrfData;

	/** 各ポイントCWMモデルのデータ */
	public PointCwmData mPointCwmData;

	/** 各ポイントMWW3モデルのデータ */
	public PointMww3Data mPointMww3Data;

	/** 各ポイントGFSモデルのデータ */
	public PointGfsData mPointGfsData;

	/** 各ポイントRVBのデータ */
	public PointRvbData mPointRvbData;

	/** 各ポイントAnalのデータ */
	public PointAnalData mPointAnalData;

	/** 各ポイントQMAモデルのデータ */
	public PointQmaData mPointQmaData;

	/** 各ポイントMSSTモデルのデータ */
	public PointMsstData mPointMsstData;

	/** 各ポイントNowcモデルのデータ */
	public PointNowcData mPointNowcData;

	/** 各ポイントcombモデルのデータ */
	public PointCombData mPointCombData;

	/** 各ポイントWW3モデルのデータ */
	public Ww3ListData mWw3ListData;

	/** 潮位情報のデータ */
	public TideListData mTideListData;

	/** 沿岸風(アメダス)のデータ */
	public AmedasListData mAmedasListData;

	/** 潮汐データ */
	public TideData mTideData;

	/** 月齢データ */
	public MoonPhaseData mMoonPhaseData;

	/** 沖合波浪・風データ構造 */
	public CoastListData mCoastListData;

	/** ブイ波浪・風データ構造 */
	public BuoyListData mBuoyListData;

	/** 都道府県エリアリストデータ */
	public PrefectureAreaListData mPrefectureAreaListData;

	/** 都道府県リストデータ */
	public PrefectureListData mPrefectureListData;

	/** 第一セグメントリストデータ */
	public FirstSegmentListData mFirstSegmentListData;

	/** 市区町村リストデータ */
	public CityListData mCityListData;

	/** メール設定のデータ */
	public MailConfData mMailConfData;


	/**
	 * ホルダークラスのインスタンスを作成します。
	 * @param context コンテキスト
	 */
	public static void initialize(Context context) {
		// Each call replaces the instance, so code still holding the previous instance keeps its
		// old data objects.
		sDataHolder = new DataHolder();
		sDataHolder.createAll(context);
	}
	/**
	 * インスタンスを取得します。
	 * @return インスタンス
	 */
	public static DataHolder getInstance() {
		// Returns null until initialize has run.
		return sDataHolder;
	}

	/**
	 * 各キャッシュの部分を入れ直します。
	 * DBから読み込み.
	 */
	public void reloadCache() {
		//メモリ内データへの読み込み
		DebugDevelopment.putLog("reload cache after copy DB");
		// Only these list-style objects are re-read; objects that createAll builds without a DB
		// read, such as the per-point model data, keep their in-memory state.
		mPointListData.readFromDb();
		mAreaListData.readFromDb();
		mWw3ListData.readFromDb();
		mPrefectureAreaListData.readFromDb();
		mPrefectureListData.readFromDb();
		mFirstSegmentListData.readFromDb();
		mAmedasListData.readFromDb();
		mTideListData.readFromDb();
		mPointHistoryData.readFromDb();
		mTrackingUpdateListData.readFromDb();
		mCoastListData.readFromDb();
		mBuoyListData.readFromDb();
		try {
			// The catch-all means a null header or a null list only gets logged and cannot break
			// out of reloadCache.
			DebugDevelopment.putLog("Size DB" + mFirstSegmentListData.getHeaderEntity().mList.size() );
		} catch (Exception e) {
			DebugDevelopment.printStackTrace(e);
		}
	}

	/**
	 * ユーザー関連のキャッシュをDBから読み込み直します。
	 */
	public void clearCache() {
		//メモリ内データへの読み込み
		mMailConfData.readFromDb();
		// These calls replace the in-memory contents with what is stored; nothing is emptied and
		// nothing is removed from the database.
		mMyPointData.readFromDb();
		mPointHistoryData.readFromDb();
		mTrackingUpdateListData.readFromDb();
	}


	/**
	 * インスタンスを初期化します。
	 */
	private void createAll(Context context) {
		//各データを作成

		mCheckAppVersionData = new CheckAppVersionData();
		// Objects built and then read at once hold stored values as soon as initialize returns.
		mCheckAppVersionData.readFromDb();
		mGetWebViewAddressData = new GetWebViewAddressData();
		mGetWebViewAddressData.readFromDb();

		// CountPushUsefulButtonData and GetPointBaseDataData start with empty maps and get no DB
		// read here; the first can load single entries on demand through getEntityWithReadDb.
		mGetPointWeatherInformationData = new GetPointWeatherInformationData();
		mCountPushUsefulButtonData = new CountPushUsefulButtonData();
		mGetPointBaseDataData = new GetPointBaseDataData();
		mGetPresentInformationData = new GetPresentInformationData();
		mGetPresentAppliedResultData = new GetPresentAppliedResultData();

		mGetWaveGeneralSituationData = new GetWaveGeneralSituationData();
		// データ読み込み
		mGetWaveGeneralSituationData.readFromDb();

		mAreaListData = new AreaListData();
		mAreaListData.readFromDb();

		//エリアのデータ
		mSurfAreaListData = new SurfAreaListData();
		mSurfAreaListData.readFromDb();

		//ポイントのデータ
		mPointListData = new PointListData();
		mPointListData.readFromDb();

		//各ポイントモデルデータ
		mPointMsmData = new PointMsmData();
		// The per-point model objects are built without a DB read.
		mPointSwanData = new PointSwanData();
		mPointWrfData = new PointWrfData();
		mPointCwmData = new PointCwmData();
		mPointMww3Data = new PointMww3Data();
		mPointGfsData = new PointGfsData();
		mPointRvbData = new PointRvbData();
		mPointAnalData = new PointAnalData();
		mPointQmaData = new PointQmaData();
		mPointMsstData = new PointMsstData();
		mPointNowcData = new PointNowcData();
		mPointCombData  = new PointCombData();

		mTideData = new TideData();
		mMoonPhaseData = new MoonPhaseData();

		//LFMモデルデータ
		mPointLfmData = new PointLfmData();
		//DB読み込み
		long ctime = System.currentTimeMillis();
		long cut ;
		// 1000*60*30 is 1,800,000 ms, or 30 minutes; if initialize runs at 12:00, trackedDate is
		// 11:30 and is handed to PointLfmData.readFromDb.
		cut = ctime-1000*60*30; //30分前にする
		Date trackedDate = new Date(cut);
		mPointLfmData.readFromDb(trackedDate);

		mWw3ListData = new Ww3ListData();
		mWw3ListData.readFromDb();

		mPrefectureAreaListData = new PrefectureAreaListData();
		mPrefectureAreaListData.readFromDb();

		mPrefectureListData = new PrefectureListData();
		mPrefectureListData.readFromDb();

		// 第一セグメントデータ
		mFirstSegmentListData = new FirstSegmentListData();
		mFirstSegmentListData.readFromDb();

		mAmedasListData = new AmedasListData();
		mAmedasListData.readFromDb();

		mTideListData = new TideListData();
		mTideListData.readFromDb();

		mCoastListData = new CoastListData();
		mCoastListData.readFromDb();

		mBuoyListData = new BuoyListData();
		mBuoyListData.readFromDb();

		mMovieData = new MovieData();

		mStreamingData = new StreamingData();
		mStreamingData.readFromDb();


		mChukeihoData = new ChukeihoData();
		mTokubetsuKeihoData = new TokubetsuKeihoData();
		mTsunamiCheckData = new TsunamiCheckData();
		mTyphoonData = new TyphoonData();
		mCamsData = new CamsData();

		mCityListData = new CityListData();
		mCityListData.readFromDb();

		mMyPointData = new MyPointData();
		// MyPointData is set up through its own initialize method rather than readFromDb.
		mMyPointData.initialize();

		//メール設定
		mMailConfData = new MailConfData();

		mUserData = new UserData();
		// UserData is the only object here that receives the Context.
		mUserData.initialize(context);

		mPointHistoryData = new PointHistoryData();
		// Point history and tracking data are the same objects that reloadCache and clearCache
		// read again later.
		mPointHistoryData.readFromDb();

		mTrackingUpdateListData = new TrackingUpdateListData();
		mTrackingUpdateListData.readFromDb();


		mStreamingMovieData = new StreamingVideoData();

		mDesignData = new DesignData();
		mDesignData.readFromDb();

		// NewsCategoryData is built last and without a DB read.
		mNewsCategoryData = new NewsCategoryData();

	}
}
