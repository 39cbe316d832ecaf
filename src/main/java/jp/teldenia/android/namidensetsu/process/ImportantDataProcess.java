/*
 * Refreshes master data by running a version check and then, depending on its result, a server
 * master-list download alongside a WebView address lookup. The stored per-list date serials are
 * compared with the server's, and every list with a newer serial is queued into one
 * ProcessContainerProcess. Results arrive as EventBus async events, and each handler records its
 * part in a shared ImportantDataProcessFinishedEvent and sets a completion flag. onFinishedAll
 * posts that aggregate once flags A to E are all set. The static updateLocalImportantData copies
 * successful results into DataHolder.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.activity.MainActivity;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.MasterListData;
import jp.teldenia.android.namidensetsu.db.MasterListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * Runs several child processes and tracks each one in a slot from A to F. Slot A holds the version
 * check, then the master list, then the download container. Slot B holds the WebView address
 * lookup. Slots C to E are marked finished up front, and slot F is never filled here.
 */
public class ImportantDataProcess extends BaseProcess {

    /**
     * 重要データ取得完了時に呼ばれるイベントです。
     */
    public static class ImportantDataProcessFinishedEvent implements BaseProcessEvent {
        /**
         * Copied from the constructor tag so that receivers can tell which run produced this
         * aggregate.
         */
        public String mTag;

        /**
         * Each of these fields holds the finished event of one child list download, copied out of
         * the container's results. A list that was not queued because its serial was not newer
         * stays null.
         */
        public CamsTransactionProcess.CamsTransactionProcessFinishedEvent mCams;

        public MasterListTransactionProcess.MasterListTransactionProcessFinishedEvent mMasterList;

        public AreaListTransactionProcess.AreaListTransactionProcessFinishedEvent mAreaList;
        public PrefectureListTransactionProcess.PrefectureListTransactionProcessFinishedEvent mPrefectureList;
        public GaikyoAreaListTransactionProcess.GaikyoAreaListTransactionProcessFinishedEvent mGaikyoAreaList;
        public Ww3ListTransactionProcess.Ww3ListTransactionProcessFinishedEvent mWw3List;
        public FirstSegmentListTransactionProcess.FirstSegmentListTransactionProcessFinishedEvent mFirstSegmentList;
        public PointListTransactionProcess.PointListTransactionProcessFinishedEvent mPointList;
        public AmedasListTransactionProcess.AmedasListTransactionProcessFinishedEvent mAmedasList;
        public TideListTransactionProcess.TideListTransactionProcessFinishedEvent mTideList;
        public SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent mSurfAreaList;
        public CategoryPointSearchTransactionProcess.CategoryPointSearchTransactionProcessFinishedEvent mCatePointList;
        public GroupCategoryListTransactionProcess.GroupCategoryListTransactionProcessFinishedEvent mCateList;
        public CoastListTransactionProcess.CoastListTransactionProcessFinishedEvent mCoastList;
        public BuoyListTransactionProcess.BuoyListTransactionProcessFinishedEvent mBuoyList;
        public CityListTransactionProcess.CityListTransactionProcessFinishedEvent mCityList;

        /**
         * These three results come straight from their own handlers, not from the download
         * container.
         */
        public CheckAppVersionWebApiProcess.CheckAppVersionWebApiProcessFinishedEvent mCheckAppVersion;
        public GetWebViewAddressWebApiProcess.GetWebViewAddressWebApiProcessFinishedEvent mGetWebViewAddress;
        public StreamingTransactionProcess.StreamingTransactionProcessFinishedEvent mStreaming;
    }

    /**
     * 処理Aのバージョンチェックが終了したときに送信されるイベントです。
     */
    public static class ImportantDataProcessCheckAppVersionFinishedEvent implements BaseProcessEvent {
        /**
         * Posted right after the version check, whatever its result, so listeners learn the
         * outcome before any master data is fetched.
         */
        public CheckAppVersionWebApiProcess.CheckAppVersionWebApiProcessFinishedEvent mEvent;
        /**
         * These copy the constructor flags, so a listener can tell whether this check ran during
         * initialization and online.
         */
        public boolean mIsInInitialize;
        public boolean mIsOnline;
    }
    /**
     * ポイントリスト取得処理完了時にポストされるイベントです。
     */
    public static class ImportantDataProcessPointListFinishedEvent implements BaseProcessEvent {
        /**
         * This is posted only when mIsInInitialize is set. It carries SUCCEEDED at once when the
         * point list is already current, and otherwise the result of the point list download.
         */
        public NetCommonResponse.Result mResult;
    }

    /**
     * Read from the database when the master list arrives. Its serials are advanced for each list
     * that downloads successfully, and it is then written back, so the next run skips lists that
     * are already current.
     */
    private MasterListData mOldMasterListData;
    /**
     * This is the server's master list, set only when that download succeeded. While it is null,
     * no stored serial is advanced, so every list is fetched again on the next run.
     */
    private MasterListEntity mNewMasterListEntity;

    private boolean mIsInInitialize;
    private boolean mIsOnline;
    /**
     * These are completion flags that onFinishedAll checks. C, D and E are preset to true when the
     * master download starts, and F is never read.
     */
    private boolean mIsFinishedA;
    private boolean mIsFinishedB;
    private boolean mIsFinishedC;
    private boolean mIsFinishedD;
    private boolean mIsFinishedE;
    private boolean mIsFinishedF;
    /**
     * Guards against posting the aggregate event twice, because several async handlers can reach
     * onFinishedAll.
     */
    private boolean mIsPostedFinished;
    /**
     * Handles to running child processes, kept so that cancel can stop them. Each handler nulls
     * its own slot when its process reports back.
     */
    private BaseProcess mNowProcessA;
    private BaseProcess mNowProcessB;
    private BaseProcess mNowProcessC;
    private BaseProcess mNowProcessD;
    private BaseProcess mNowProcessE;
    private BaseProcess mNowProcessF;
    private ImportantDataProcessFinishedEvent mFinishedEvent;
    /**
     * A unique tag given to the download container. Every ProcessContainerProcess posts the same
     * event type, so this tag picks out this instance's container.
     */
    private String mContainerTag;
    private String mTag;

    /**
     * インスタンスを生成します。
     */
    public ImportantDataProcess(boolean isInInitialize, boolean isOnline, String tag) {
        mIsInInitialize = isInInitialize;
        mIsOnline = isOnline;
        mTag = tag;
    }

    @Override
    protected boolean isCheckContinuousLogin() {
        return false;
    }

    /**
     * 処理をキャンセルします。
     */
    @Override
    public void cancel() {
        super.cancel();
        // The cancel log is written only when slot A, B or C is busy. Every slot is still
        // cancelled below.
        if(mNowProcessA != null || mNowProcessB != null || mNowProcessC != null) {
            DebugProcess.putCancelLog(this);
        }
        if(mNowProcessA != null) {
            mNowProcessA.cancel();
            mNowProcessA = null;
        }
        if(mNowProcessB != null) {
            mNowProcessB.cancel();
            mNowProcessB = null;
        }
        if(mNowProcessC != null) {
            mNowProcessC.cancel();
            mNowProcessC = null;
        }
        if(mNowProcessD != null) {
            mNowProcessD.cancel();
            mNowProcessD = null;
        }
        if(mNowProcessE != null) {
            mNowProcessE.cancel();
            mNowProcessE = null;
        }
        if(mNowProcessF != null) {
            mNowProcessF.cancel();
            mNowProcessF = null;
        }
        // Unregistering stops late results from already-running children from reaching these
        // handlers.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);
        // The instance registers before the version check starts, so the handler for its finished
        // event is in place before that event can be posted.
        EventBus.getDefault().register(this);

        // The aggregate is created once per run. Every later handler writes into it, so it has to
        // exist before any child process can finish.
        mFinishedEvent = new ImportantDataProcessFinishedEvent();
        mFinishedEvent.mTag = mTag;

        // 処理Aの最初はバージョンチェック
        mNowProcessA = new CheckAppVersionWebApiProcess(true);
        mNowProcessA.startSync();
    }

    /**
     * バージョンチェック処理が完了したときにポストするイベントです。
     */
    public void onEventAsync(CheckAppVersionWebApiProcess.CheckAppVersionWebApiProcessFinishedEvent event) {
        // The version check is done, so slot A is freed. A 4% progress step is posted for it.
        mNowProcessA = null;
        EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(4));
        mFinishedEvent.mCheckAppVersion = event;
        ImportantDataProcessCheckAppVersionFinishedEvent localEvent = new ImportantDataProcessCheckAppVersionFinishedEvent();
        localEvent.mEvent = event;
        localEvent.mIsInInitialize = mIsInInitialize;
        localEvent.mIsOnline = mIsOnline;
        EventBus.getDefault().post(localEvent);
        boolean isReturn = false;
        // VERSION_UP_ERROR and OUT_OF_SERVICE break without starting anything, so no master data
        // is fetched. Any other result, including SUCCEEDED, leads to the master download unless
        // the run is initializing and online.
        switch(event.mResult) {
            // バージョンアップのエラーだった場合はマスター取得しない
            case VERSION_UP_ERROR:
                break;
            case OUT_OF_SERVICE:
                break;
            // A non-success result that is not one of the two above ends here only when
            // initializing and online. Otherwise there is no break, so control falls through into
            // the SUCCEEDED body and the downloads start anyway.
            default:
                if(mIsInInitialize && mIsOnline) {
                    isReturn = true;
                    break;
                }
            case SUCCEEDED:
                // バージョンアップが成功したらマスター取得
                mNowProcessA = new MasterListTransactionProcess(true);
                mNowProcessA.start();
                mNowProcessB = new GetWebViewAddressWebApiProcess(true);
                mNowProcessB.start();
                mNowProcessC = null;
                mNowProcessD = null;
                mNowProcessE = null;
                mIsFinishedC = true;
                mIsFinishedD = true;
                mIsFinishedE = true;
                break;
        }
        if(isReturn) {
            return;
        }
    }

    /**
     * マスターリスト処理が完了したときにポストするイベントです。
     */
    public void onEventAsync(MasterListTransactionProcess.MasterListTransactionProcessFinishedEvent event) {
        // Runs once the master list request finishes, whether or not it succeeded, and decides
        // which lists must be downloaded again.
        mFinishedEvent.mMasterList = event;

        mOldMasterListData = new MasterListData();
        mOldMasterListData.readFromDb();
        MasterListEntity oldMasterListEntity = mOldMasterListData.getEntity();
        // When nothing is stored yet, every old serial is set to -1. Any real server serial is
        // greater, so every list is queued.
        if(oldMasterListEntity == null) {
            oldMasterListEntity = new MasterListEntity();
            oldMasterListEntity.mPointListDateSerial = -1;
            oldMasterListEntity.mAreaListDateSerial = -1;
            oldMasterListEntity.mPrefectureListDateSerial = -1;
            oldMasterListEntity.mGaikyoAreaListDateSerial = -1;
            oldMasterListEntity.mWw3ListDateSerial = -1;
            oldMasterListEntity.mFirstSegmentListDateSerial = -1;
            oldMasterListEntity.mAmedasListDateSerial = -1;
            oldMasterListEntity.mTideListDateSerial = -1;
            oldMasterListEntity.mCateListDateSerial = -1;
            oldMasterListEntity.mCatePointListDateSerial = -1;
            oldMasterListEntity.mSurfAreaListDateSerial = -1;
            oldMasterListEntity.mCoastListDateSerial = -1;
            oldMasterListEntity.mBuoyListDateSerial = -1;
            oldMasterListEntity.mCityListDateSerial = -1;
            mOldMasterListData.setEntity(oldMasterListEntity);
        }
        // If the in-memory point list has no header, only its serial is forced to -1, so the point
        // list downloads even when the stored serials are current.
        if(DataHolder.getInstance().mPointListData.getHeaderEntity() == null) {
            // ポイントデータがない場合は強制DL
            oldMasterListEntity.mPointListDateSerial = -1;
        }

        MasterListEntity listEntity = null;
        if(event.mResult == NetCommonResponse.Result.SUCCEEDED) {
            listEntity = event.mData.getEntity();
            mNewMasterListEntity = listEntity;
        }
        // When the request failed or returned no entity, every new serial becomes the maximum
        // calendar time. Every list then counts as newer and is downloaded, but with
        // mNewMasterListEntity null no stored serial advances afterwards.
        if(listEntity == null) {
            long serial = CalendarUtil.MAXIMUM_CALENDAR.getTime().getTime();
            listEntity = new MasterListEntity();
            listEntity.mPointListDateSerial = serial;
            listEntity.mAreaListDateSerial = serial;
            listEntity.mPrefectureListDateSerial = serial;
            listEntity.mGaikyoAreaListDateSerial = serial;
            listEntity.mWw3ListDateSerial = serial;
            listEntity.mFirstSegmentListDateSerial = serial;
            listEntity.mAmedasListDateSerial = serial;
            listEntity.mTideListDateSerial = serial;
            listEntity.mSurfAreaListDateSerial = serial;
            listEntity.mCatePointListDateSerial = serial;
            listEntity.mCateListDateSerial = serial;
            listEntity.mCoastListDateSerial = serial;
            listEntity.mBuoyListDateSerial = serial;
            listEntity.mCityListDateSerial = serial;
        }

        // Called for each contained child as it reports. It forwards that child's completion
        // percent as progress when the percent is positive, and returns true only for a child that
        // is not a continuous process.
        ProcessContainerProcess.OnIsMyProcessCallback callback = new ProcessContainerProcess.OnIsMyProcessCallback() {
            @Override
            public boolean isMyProcess(BaseProcessEvent event, BaseProcess rawProcess) {
                int progress = rawProcess.getCompletionPercent();
                if(progress > 0) {
                    EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(progress));
                }
                return !rawProcess.isContinuousProcess();
            }
        };

        // The progress value starts at 40 when the point list must download, or at 85 when it is
        // current, and each queued list below subtracts its share. With every list queued it comes
        // to 40-3-4-4-4-24-4-4 = -7, so nothing is posted here. With nothing queued, 85 is posted.
        int progress;
        mContainerTag = OtherUtil.getUniqueString();
        ProcessContainerProcess process = new ProcessContainerProcess(mContainerTag);
        // 各処理を作成
        if(listEntity.mPointListDateSerial > oldMasterListEntity.mPointListDateSerial){
            process.addProcess(new PointListTransactionProcess(true, new Date(oldMasterListEntity.mPointListDateSerial)), PointListTransactionProcess.PointListTransactionProcessFinishedEvent.class, "", callback);
            progress = 40;
        }
        else {
            // No point download is needed, so during initialization the point-list event is posted
            // at once with SUCCEEDED. Listeners waiting for point data do not stall.
            if(mIsInInitialize) {
                // ポストする
                ImportantDataProcessPointListFinishedEvent localEvent = new ImportantDataProcessPointListFinishedEvent();
                localEvent.mResult = NetCommonResponse.Result.SUCCEEDED;
                EventBus.getDefault().post(localEvent);
            }
            progress = 85;
        }
        if(listEntity.mAreaListDateSerial > oldMasterListEntity.mAreaListDateSerial){
            process.addProcess(new AreaListTransactionProcess(true), AreaListTransactionProcess.AreaListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 3;
        }
        if(listEntity.mPrefectureListDateSerial > oldMasterListEntity.mPrefectureListDateSerial){
            process.addProcess(new PrefectureListTransactionProcess(true), PrefectureListTransactionProcess.PrefectureListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 4;
        }
        if(listEntity.mGaikyoAreaListDateSerial > oldMasterListEntity.mGaikyoAreaListDateSerial){
            process.addProcess(new GaikyoAreaListTransactionProcess(true), GaikyoAreaListTransactionProcess.GaikyoAreaListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 4;
        }
        if(listEntity.mWw3ListDateSerial > oldMasterListEntity.mWw3ListDateSerial){
            process.addProcess(new Ww3ListTransactionProcess(true), Ww3ListTransactionProcess.Ww3ListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 4;
        }
        // The coast, buoy, first segment, AMeDAS, tide and surf area lists change nothing in the
        // progress value.
        if(listEntity.mCoastListDateSerial > oldMasterListEntity.mCoastListDateSerial){
            process.addProcess(new CoastListTransactionProcess(true), CoastListTransactionProcess.CoastListTransactionProcessFinishedEvent.class, "", callback);
        }
        if(listEntity.mBuoyListDateSerial > oldMasterListEntity.mBuoyListDateSerial){
            process.addProcess(new BuoyListTransactionProcess(true), BuoyListTransactionProcess.BuoyListTransactionProcessFinishedEvent.class, "", callback);
        }
        if(listEntity.mCatePointListDateSerial > oldMasterListEntity.mCatePointListDateSerial){
            // The category point search also receives the old serial as its starting Date. It
            // carries the largest progress share, 24.
            process.addProcess(new CategoryPointSearchTransactionProcess(true, new Date(oldMasterListEntity.mCatePointListDateSerial)), CategoryPointSearchTransactionProcess.CategoryPointSearchTransactionProcessFinishedEvent.class, "", callback);
            progress -= 24;
        }
        if(listEntity.mCateListDateSerial > oldMasterListEntity.mCateListDateSerial){
            process.addProcess(new GroupCategoryListTransactionProcess(true), GroupCategoryListTransactionProcess.GroupCategoryListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 4;
        }
        if(listEntity.mFirstSegmentListDateSerial > oldMasterListEntity.mFirstSegmentListDateSerial){
            process.addProcess(new FirstSegmentListTransactionProcess(true), FirstSegmentListTransactionProcess.FirstSegmentListTransactionProcessFinishedEvent.class, "", callback);
        }
        if(listEntity.mAmedasListDateSerial > oldMasterListEntity.mAmedasListDateSerial){
            process.addProcess(new AmedasListTransactionProcess(true), AmedasListTransactionProcess.AmedasListTransactionProcessFinishedEvent.class, "", callback);
        }
        if(listEntity.mTideListDateSerial > oldMasterListEntity.mTideListDateSerial){
            process.addProcess(new TideListTransactionProcess(true), TideListTransactionProcess.TideListTransactionProcessFinishedEvent.class, "", callback);
        }
        if(listEntity.mSurfAreaListDateSerial > oldMasterListEntity.mSurfAreaListDateSerial){
            process.addProcess(new SurfAreaListTransactionProcess(true), SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent.class, "", callback);
        }

        if(listEntity.mCityListDateSerial > oldMasterListEntity.mCityListDateSerial){
            process.addProcess(new CityListTransactionProcess(true), CityListTransactionProcess.CityListTransactionProcessFinishedEvent.class, "", callback);
            progress -= 4;
        }

        // Only a positive remainder is posted. Once the deductions exceed the starting value, the
        // only progress sent is what the callback forwards as children report.
        if(progress > 0) {
            EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(progress));
        }

        // The container takes over slot A, so cancel can stop it while it runs.
        mNowProcessA = process;
        process.startSync();
    }

    /**
     * 処理コンテナが実行完了したときにポストするイベントです。
     */
    public void onEventAsync(ProcessContainerProcess.ProcessContainerProcessFinishedEvent event) {
        // Every container's finished event reaches this handler, so it acts only on the container
        // this run created. When mContainerTag is still null, equals returns false and the event
        // is ignored.
        if(event.mTag.equals(mContainerTag)) {
            MasterListEntity oldMasterListEntity = mOldMasterListData.getEntity();
            // Each result stores its event into the aggregate. On SUCCEEDED it copies the server
            // serial into the stored entity, which marks that list as current for the next
            // comparison.
            for(BaseProcessEvent r : event.mResults) {
                if(r instanceof PointListTransactionProcess.PointListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mPointList = (PointListTransactionProcess.PointListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mPointList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mPointListDateSerial = mNewMasterListEntity.mPointListDateSerial;
                        }
                    }
                    // During initialization a successful point list goes straight into DataHolder.
                    // The point-list event is then posted with the actual result, which may be a
                    // failure.
                    if(mIsInInitialize) {
                        if(mFinishedEvent.mPointList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            DataHolder.getInstance().mPointListData = mFinishedEvent.mPointList.mData;
                        }

                        // ポストする
                        ImportantDataProcessPointListFinishedEvent localEvent = new ImportantDataProcessPointListFinishedEvent();
                        localEvent.mResult = mFinishedEvent.mPointList.mResult;
                        EventBus.getDefault().post(localEvent);
                    }
                }
                else if(r instanceof AreaListTransactionProcess.AreaListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mAreaList = (AreaListTransactionProcess.AreaListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mAreaListDateSerial = mNewMasterListEntity.mAreaListDateSerial;
                        }
                    }
                }
                else if(r instanceof PrefectureListTransactionProcess.PrefectureListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mPrefectureList = (PrefectureListTransactionProcess.PrefectureListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mPrefectureList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mPrefectureListDateSerial = mNewMasterListEntity.mPrefectureListDateSerial;
                        }
                    }
                }
                else if(r instanceof GaikyoAreaListTransactionProcess.GaikyoAreaListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mGaikyoAreaList = (GaikyoAreaListTransactionProcess.GaikyoAreaListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mGaikyoAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mGaikyoAreaListDateSerial = mNewMasterListEntity.mGaikyoAreaListDateSerial;
                        }
                    }
                }
                else if(r instanceof Ww3ListTransactionProcess.Ww3ListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mWw3List = (Ww3ListTransactionProcess.Ww3ListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mWw3List.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mWw3ListDateSerial = mNewMasterListEntity.mWw3ListDateSerial;
                        }
                    }
                }
                else if(r instanceof FirstSegmentListTransactionProcess.FirstSegmentListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mFirstSegmentList = (FirstSegmentListTransactionProcess.FirstSegmentListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mFirstSegmentList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mFirstSegmentListDateSerial = mNewMasterListEntity.mFirstSegmentListDateSerial;
                        }
                    }
                }
                else if(r instanceof AmedasListTransactionProcess.AmedasListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mAmedasList = (AmedasListTransactionProcess.AmedasListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mAmedasList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mAmedasListDateSerial = mNewMasterListEntity.mAmedasListDateSerial;
                        }
                    }
                }
                else if(r instanceof TideListTransactionProcess.TideListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mTideList = (TideListTransactionProcess.TideListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mTideList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mTideListDateSerial = mNewMasterListEntity.mTideListDateSerial;
                        }
                    }
                }
                else if(r instanceof SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mSurfAreaList = (SurfAreaListTransactionProcess.SurfAreaListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mSurfAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mSurfAreaListDateSerial = mNewMasterListEntity.mSurfAreaListDateSerial;
                        }
                    }
                }
                else if(r instanceof CategoryPointSearchTransactionProcess.CategoryPointSearchTransactionProcessFinishedEvent) {
                    mFinishedEvent.mCatePointList = (CategoryPointSearchTransactionProcess.CategoryPointSearchTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mCatePointList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mCatePointListDateSerial = mNewMasterListEntity.mCatePointListDateSerial;
                        }
                    }
                }
                else if(r instanceof GroupCategoryListTransactionProcess.GroupCategoryListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mCateList = (GroupCategoryListTransactionProcess.GroupCategoryListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mCateList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mCateListDateSerial = mNewMasterListEntity.mCateListDateSerial;
                        }
                    }
                }
                else if(r instanceof CoastListTransactionProcess.CoastListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mCoastList = (CoastListTransactionProcess.CoastListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mCoastList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mCoastListDateSerial = mNewMasterListEntity.mCoastListDateSerial;
                        }
                    }
                }
                else if(r instanceof BuoyListTransactionProcess.BuoyListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mBuoyList = (BuoyListTransactionProcess.BuoyListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mBuoyList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mBuoyListDateSerial = mNewMasterListEntity.mBuoyListDateSerial;
                        }
                    }
                }
                else if(r instanceof CityListTransactionProcess.CityListTransactionProcessFinishedEvent) {
                    mFinishedEvent.mCityList = (CityListTransactionProcess.CityListTransactionProcessFinishedEvent)r;
                    if(mFinishedEvent.mCityList.mResult == NetCommonResponse.Result.SUCCEEDED) {
                        if(mNewMasterListEntity != null) {
                            oldMasterListEntity.mCityListDateSerial = mNewMasterListEntity.mCityListDateSerial;
                        }
                    }
                }
            }
            // The entity is written back once all results are applied, so a list whose download
            // failed keeps its old serial and is retried next time.
            mOldMasterListData.setEntity(oldMasterListEntity);
            mOldMasterListData.writeToDb();

            // Slot A is marked finished only after the database write, so the aggregate is never
            // posted before the serials are saved.
            mIsFinishedA = true;
            mNowProcessA = null;

            onFinishedAll();
        }
    }

    /**
     * WebView用アドレス取得処理完了時にポストするイベントです。
     */
    public void onEventAsync(GetWebViewAddressWebApiProcess.GetWebViewAddressWebApiProcessFinishedEvent event) {
        // The WebView address lookup adds a 4% progress step and completes slot B.
        EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(4));
        mFinishedEvent.mGetWebViewAddress = event;
        mIsFinishedB = true;
        mNowProcessB = null;

        onFinishedAll();
    }

    /**
     * ストリーミング処理完了時にポストされるイベントです。
     */
    public void onEventAsync(StreamingTransactionProcess.StreamingTransactionProcessFinishedEvent event) {
        // Slot C is already preset to finished when the master download starts, so this handler
        // mainly records the streaming result and adds 1% progress.
        EventBus.getDefault().post(new MainActivity.OnCompletedProcessEvent(1));
        mFinishedEvent.mStreaming = event;
        mIsFinishedC = true;
        mNowProcessC = null;

        onFinishedAll();
    }

    /**
     * The method is synchronized so that A and B, which finish on separate async threads, test and
     * set mIsPostedFinished under one lock. Only the first caller that sees all five flags set
     * posts the aggregate and unregisters.
     */
    private synchronized void onFinishedAll() {
        if(!mIsPostedFinished && mIsFinishedA && mIsFinishedB && mIsFinishedC && mIsFinishedD && mIsFinishedE)  {
            mIsPostedFinished = true;
            DebugProcess.putEndLog(this);
            EventBus.getDefault().post(mFinishedEvent);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * ImportantDataProcessFinishedEventに格納された重要データを、ＤＢなどを介せず直接DataHolderのデータに入れます。
     * @param event 入れる重要データです。
     */
    static public void updateLocalImportantData(ImportantDataProcessFinishedEvent event) {
        DebugProcess.putLog("重要データローカル更新開始");
        if (event.mGaikyoAreaList !=null && event.mGaikyoAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            // The Gaikyo area result fills mAreaListData, and the area list result below fills
            // mPrefectureAreaListData. The field names do not line up one to one.
            DataHolder.getInstance().mAreaListData = event.mGaikyoAreaList.mData;
        }
        if (event.mPointList !=null && event.mPointList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mPointListData = event.mPointList.mData;
        }
        if (event.mAreaList !=null && event.mAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mPrefectureAreaListData = event.mAreaList.mData;
        }
        if (event.mPrefectureList !=null && event.mPrefectureList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mPrefectureListData = event.mPrefectureList.mData;
        }
        if (event.mWw3List !=null && event.mWw3List.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mWw3ListData = event.mWw3List.mData;
        }
        if (event.mFirstSegmentList !=null && event.mFirstSegmentList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mFirstSegmentListData = event.mFirstSegmentList.mData;
        }
        if (event.mAmedasList !=null && event.mAmedasList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mAmedasListData = event.mAmedasList.mData;
        }
        if (event.mTideList !=null && event.mTideList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mTideListData = event.mTideList.mData;
        }
        if (event.mSurfAreaList !=null && event.mSurfAreaList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mSurfAreaListData = event.mSurfAreaList.mData;
        }
        // The category lists, streaming and version-check results are not copied into DataHolder
        // by this method.
        if (event.mGetWebViewAddress !=null && event.mGetWebViewAddress.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mGetWebViewAddressData = event.mGetWebViewAddress.mData;
        }
        if (event.mCoastList !=null && event.mCoastList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mCoastListData = event.mCoastList.mData;
        }
        if (event.mBuoyList !=null && event.mBuoyList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mBuoyListData = event.mBuoyList.mData;
        }

        if (event.mCityList !=null && event.mCityList.mResult == NetCommonResponse.Result.SUCCEEDED) {
            DataHolder.getInstance().mCityListData = event.mCityList.mData;
        }

        DebugProcess.putLog("重要データローカル更新終了");
    }
}
