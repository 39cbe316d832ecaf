/*
 * Refreshes several point data sets and tide data for a list of point IDs, then posts one
 * UpdatePeriodTimeProcessFinishedEvent that carries every child result. startProcess loads
 * per-kind success timestamps from the database and picks which transaction processes are due. It
 * runs them together inside a ProcessContainerProcess tagged with a fresh unique string. The
 * instance registers itself on the default EventBus, and onEvent picks up the container's finish
 * event by that tag, stamps and saves the timestamps of kinds that succeeded, then calls
 * onFinishedAll. Both cancel and onFinishedAll unregister the instance, so it receives no further
 * events once it is stopped or has posted its result.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import jp.teldenia.android.namidensetsu.data.TrackingUpdateListData;
import jp.teldenia.android.namidensetsu.db.TrackingUpdateListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TideTransaction;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

/**
 * 定期更新処理を表現するクラスです。
 */
public class UpdatePeriodTimeProcess extends BaseProcess {
    /**
     * ポイントIDリストです。
     */
    private List<String> mPointIds;

    /**
     * 強制的にチェックをするか示す値です。
     */
    private boolean mIsForce;

    /**
     * タグです。
     */
    private String mTag;

    /**
     * 今実行中のA処理です。
     */
    private BaseProcess mNowProcessA;

    /**
     * 終了したA処理か示す値です。
     */
    private boolean mIsFinishedA;

    /**
     * 実行中のB処理です。
     */
    private BaseProcess mNowProcessB;

    /**
     * 終了したB処理か示す値です。
     */
    private boolean mIsFinishedB;

    /**
     * イベントです。
     */
    private UpdatePeriodTimeProcessFinishedEvent mFinishedEvent;

    /**
     * 古い値です。
     */
    private TrackingUpdateListData mOldMasterListData;

    /**
     * Optional list that is passed through to the finish event; when it is non-null, startProcess
     * fetches every kind regardless of the stored timestamps.
     */
    private List<String> mPositions;

    /**
     * コンテナプロセスのタグです。
     */
    private String mContainerTag;

    /**
     * コンストラクタです。
     *
     * @param pointIds ポイントIDリストです。
     * @param tag      タグです。
     * @param isForce  強制的に更新するかを示す値です。
     */
    public UpdatePeriodTimeProcess(List<String> pointIds, String tag, boolean isForce) {
        // Leaves mPositions null, so only isForce or a missing tracking record makes startProcess
        // fetch everything.
        mTag = tag;
        mPointIds = pointIds;
        mIsForce = isForce;
    }

    /**
     * コンストラクタです。<br/>
     * positionsも受け取るバージョンです。
     *
     * @param pointIds  ポイントIDリストです。
     * @param positions 位置リストです。
     * @param tag       タグです。
     * @param isForce   強制的に更新するかを示す値です。
     */
    public UpdatePeriodTimeProcess(List<String> pointIds, List<String> positions, String tag, boolean isForce) {
        mTag = tag;
        mPointIds = pointIds;
        mPositions = positions;
        mIsForce = isForce;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Logs the cancel only when a child is actually held; mNowProcessA is cleared once the
        // container finishes, so a later cancel stops nothing.
        if (mNowProcessA != null || mNowProcessB != null) {
            DebugProcess.putCancelLog(this);
        }
        if (mNowProcessA != null) {
            mNowProcessA.cancel();
        }
        if (mNowProcessB != null) {
            mNowProcessB.cancel();
        }
        // Once unregistered, onEvent no longer receives the container's finish event, so a
        // cancelled run posts no finish event of its own.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void startProcess() {
        DebugProcess.putStartLog(this);

        // Registration happens before the container starts, so its finish event reaches onEvent
        // even if it is posted during startSync.
        EventBus.getDefault().register(this);

        // Computed once so that every per-point tide request in this run uses the same start date.
        Date ago24Hours = CalendarUtil.getDateFromDate(
                CalendarUtil.getTodaysDateHour(0, 0), 0, 0, 0);

        // Created up front so that both the early-exit path and onEvent fill the same object;
        // child results are added later in onEvent.
        mFinishedEvent = new UpdatePeriodTimeProcessFinishedEvent();
        mFinishedEvent.mTag = mTag;
        mFinishedEvent.mPointIds = mPointIds;
        mFinishedEvent.mPositions = mPositions;

        mOldMasterListData = new TrackingUpdateListData();
        mOldMasterListData.readFromDb();

        // Local copy, so a missing database record can force a full fetch for this run without
        // changing mIsForce, which onEvent still reads.
        boolean isForce = mIsForce;

        TrackingUpdateListEntity updateListEntity = mOldMasterListData.getEntity();
        // No stored record yet: a fresh one with every timestamp at -1 is saved first, so later
        // runs find a record, and this run fetches everything. Because -1 is older than any
        // nowTime minus five minutes, a kind that never succeeds stays stale.
        if (updateListEntity == null) {
            updateListEntity = new TrackingUpdateListEntity();
            updateListEntity.mPointAnalDateSerial = (long)-1;
            updateListEntity.mPointMsstDateSerial = (long)-1;
            updateListEntity.mPointNowcDateSerial = (long)-1;
            updateListEntity.mPointQmaDateSerial = (long)-1;
            updateListEntity.mPointRvbDateSerial = (long)-1;
            updateListEntity.mTideDateSerial = (long)-1;
            updateListEntity.mLastCheckTimeSerial = (long)-1;
            mOldMasterListData.setEntity(updateListEntity);
            mOldMasterListData.writeToDb();
            isForce = true;
        }

        // The unique tag lets onEvent ignore finish events from other containers on the same bus.
        mContainerTag = OtherUtil.getUniqueString();
        ProcessContainerProcess containerProcess = new ProcessContainerProcess(mContainerTag);

        // Full fetch: the five list-based kinds run once for all IDs, plus one tide and one Lfm
        // request per point ID. With three IDs that is 5 + 3 * 2 = 11 child processes.
        if (isForce || mPositions != null) {
            containerProcess.addProcess(new PointAnalTransactionProcess(mPointIds, true),
                    PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent.class,
                    "");
            containerProcess.addProcess(new PointMsstTransactionProcess(mPointIds, true),
                    PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent.class,
                    "");
            containerProcess.addProcess(new PointNowcTransactionProcess(mPointIds, true),
                    PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent.class,
                    "");
            containerProcess.addProcess(new PointQmaTransactionProcess(mPointIds, true),
                    PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent.class,
                    "");
            containerProcess.addProcess(new PointRvbTransactionProcess(mPointIds, true),
                    PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent.class,
                    "");
            for (final String pointId : mPointIds) {
                containerProcess.addProcess(new TideTransactionProcess(TideTransaction.TYPE.POINT_ID, pointId, ago24Hours, 5, true),
                        TideTransactionProcess.TideTransactionProcessFinishedEvent.class,
                        null,
                        new ProcessContainerProcess.OnIsMyProcessCallback() {
                            @Override
                            public boolean isMyProcess(BaseProcess.BaseProcessEvent e, BaseProcess process) {
                                TideTransactionProcess.TideTransactionProcessFinishedEvent event = (TideTransactionProcess.TideTransactionProcessFinishedEvent) e;
                                // Tide finish events share one class for every point, so this
                                // callback claims an event for this child only when its type is
                                // POINT_ID and its point ID equals the captured one.
                                return event.mType == TideTransaction.TYPE.POINT_ID && event.mPointId.equals(pointId);
                            }
                        });
                containerProcess.addProcess(new PointLfmTransactionProcess(pointId, true),
                        PointLfmTransactionProcess.PointLfmTransactionProcessFinishedEvent.class,
                        "");
            }
        } else {
            // Partial fetch: isForce is false on this path, so each kind is added only when its
            // own timestamp is older than 5 * 60 * 1000 = 300000 ms. At nowTime 1,000,000, a kind
            // stamped at 650,000 (350,000 ms old) is fetched and one stamped at 750,000 is not.
            // Lfm requests are never added here.
            Long nowTime = new Date().getTime();
            // The same 300000 ms window first applies to the last-check time as a whole; inside
            // that window no request is made at all.
            if (updateListEntity.mLastCheckTimeSerial < nowTime - 5 * 60 * 1000) {
                // 前回のチェックが5分以上前の場合のみチェック
                if (isForce ||
                        updateListEntity.mPointAnalDateSerial < nowTime - 5 * 60 * 1000) {
                    containerProcess.addProcess(new PointAnalTransactionProcess(mPointIds, true),
                            PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent.class,
                            "");
                }
                if (isForce ||
                        updateListEntity.mPointMsstDateSerial < nowTime - 5 * 60 * 1000) {
                    containerProcess.addProcess(new PointMsstTransactionProcess(mPointIds, true),
                            PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent.class,
                            "");
                }
                if (isForce ||
                        updateListEntity.mPointNowcDateSerial < nowTime - 5 * 60 * 1000) {
                    containerProcess.addProcess(new PointNowcTransactionProcess(mPointIds, true),
                            PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent.class,
                            "");
                }
                if (isForce ||
                        updateListEntity.mPointQmaDateSerial < nowTime - 5 * 60 * 1000) {
                    containerProcess.addProcess(new PointQmaTransactionProcess(mPointIds, true),
                            PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent.class,
                            "");
                }
                if (isForce ||
                        updateListEntity.mPointRvbDateSerial < nowTime - 5 * 60 * 1000) {
                    containerProcess.addProcess(new PointRvbTransactionProcess(mPointIds, true),
                            PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent.class,
                            "");
                }
                if (isForce ||
                        updateListEntity.mTideDateSerial < nowTime - 5 * 60 * 1000) {
                    // All points share one tide timestamp, so a stale value refetches tide for
                    // every point ID.
                    for (final String pointId : mPointIds) {
                        containerProcess.addProcess(new TideTransactionProcess(TideTransaction.TYPE.POINT_ID, pointId, ago24Hours, 5, true),
                                TideTransactionProcess.TideTransactionProcessFinishedEvent.class,
                                null,
                                new ProcessContainerProcess.OnIsMyProcessCallback() {
                                    @Override
                                    public boolean isMyProcess(BaseProcess.BaseProcessEvent e, BaseProcess process) {
                                        TideTransactionProcess.TideTransactionProcessFinishedEvent event = (TideTransactionProcess.TideTransactionProcessFinishedEvent) e;
                                        return event.mType == TideTransaction.TYPE.POINT_ID && event.mPointId.equals(pointId);
                                    }
                                });
                    }
                }
            } else {
                // Checked too recently: no container runs and the run ends at once with
                // VALIDATION_ERROR, leaving every child event field of the finish event null.
                mIsFinishedA = true;
                mNowProcessA = null;
                onFinishedAll(false);
                return;
            }
        }

        // Held so that cancel can stop the container while it runs.
        mNowProcessA = containerProcess;
        containerProcess.startSync();
    }

    /**
     * コンテナプロセス終了時のイベントを受け取ります。
     *
     * @param e イベントです。
     */
    public void onEvent(ProcessContainerProcess.ProcessContainerProcessFinishedEvent e) {
        // Only this run's container carries the unique tag; events from other containers on the
        // bus fall through.
        if (e.mTag.equals(mContainerTag)) {
            // Results are recorded whenever point IDs were given or the constructor asked for a
            // forced run.
            if (mIsForce || mPointIds != null) {
                TrackingUpdateListEntity updateListEntity = mOldMasterListData.getEntity();
                Date now = new Date();
                // Each result is sorted into its field by class. A kind's timestamp moves to now
                // only when its result is SUCCEEDED, so a failed kind stays stale and is retried
                // once five minutes have passed. Lfm finish events match no branch and are not
                // kept.
                for (BaseProcess.BaseProcessEvent event : e.mResults) {
                    if (event instanceof PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent) {
                        mFinishedEvent.mPointAnalEvent = (PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mPointAnalEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mPointAnalDateSerial = now.getTime();
                        }
                    } else if (event instanceof PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent) {
                        mFinishedEvent.mPointQmaEvent = (PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mPointQmaEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mPointQmaDateSerial = now.getTime();
                        }
                    } else if (event instanceof PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent) {
                        mFinishedEvent.mPointNowcEvent = (PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mPointNowcEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mPointNowcDateSerial = now.getTime();
                        }
                    } else if (event instanceof PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent) {
                        mFinishedEvent.mPointMsstEvent = (PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mPointMsstEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mPointMsstDateSerial = now.getTime();
                        }
                    } else if (event instanceof PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent) {
                        mFinishedEvent.mPointRvbEvent = (PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mPointRvbEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mPointRvbDateSerial = now.getTime();
                        }
                    } else if (event instanceof TideTransactionProcess.TideTransactionProcessFinishedEvent) {
                        // With several point IDs each tide event overwrites this field, so the
                        // finish event keeps the last one in result order, while the shared tide
                        // timestamp is set if any of them succeeded.
                        mFinishedEvent.mTideEvent = (TideTransactionProcess.TideTransactionProcessFinishedEvent) event;
                        if (mFinishedEvent.mTideEvent.mResult == NetCommonResponse.Result.SUCCEEDED) {
                            updateListEntity.mTideDateSerial = now.getTime();
                        }
                    }
                }
                // Persisting the stamped entity is what lets the next run skip kinds fetched
                // within the last five minutes.
                mOldMasterListData.writeToDb();
            }

            mIsFinishedA = true;
            mNowProcessA = null;
            // Passes true even when some children failed; per-kind outcomes are found only in the
            // child events.
            onFinishedAll(true);
        }
    }

    /**
     * 全ての処理が完了した時を検知します。
     */
    private void onFinishedAll(boolean isNextProcess) {
        // Acts only once mIsFinishedA is set, which both callers do immediately before calling.
        if (mIsFinishedA) {
            DebugProcess.putEndLog(this);

            // true (the container finished) reports SUCCEEDED; false (the too-recent skip) reports
            // VALIDATION_ERROR.
            if (isNextProcess) {
                mFinishedEvent.mResult = NetCommonResponse.Result.SUCCEEDED;
            } else {
                mFinishedEvent.mResult = NetCommonResponse.Result.VALIDATION_ERROR;
            }
            EventBus.getDefault().post(mFinishedEvent);
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 定期更新処理終了時のデータを表現するクラスです。
     */
    public static class UpdatePeriodTimeProcessFinishedEvent implements BaseProcess.BaseProcessEvent{
        /**
         * mPointIds, mTag and mPositions echo the request so that subscribers can match the event
         * to their call; child event fields stay null for kinds that were not fetched.
         */
        public List<String> mPointIds;
        public String mTag;
        public NetCommonResponse.Result mResult;
        public PointAnalTransactionProcess.PointAnalTransactionProcessFinishedEvent mPointAnalEvent;
        public PointQmaTransactionProcess.PointQmaTransactionProcessFinishedEvent mPointQmaEvent;
        public PointMsstTransactionProcess.PointMsstTransactionProcessFinishedEvent mPointMsstEvent;
        public PointNowcTransactionProcess.PointNowcTransactionProcessFinishedEvent mPointNowcEvent;
        public PointRvbTransactionProcess.PointRvbTransactionProcessFinishedEvent mPointRvbEvent;
        public TideTransactionProcess.TideTransactionProcessFinishedEvent mTideEvent;
        public List<String> mPositions;
    }
}
