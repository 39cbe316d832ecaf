/*
 * Fetches map JSON for a map id, header type, date and fore value through a map JSON transaction,
 * then posts a finished event that echoes the caller's tag and type along with the result and
 * data. The data is passed on as received, whatever the result, with no local storage and no
 * thread switch. Cancel stops the transaction only while it is still outstanding.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.MapJsonData;
import jp.teldenia.android.namidensetsu.db.MapJsonHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.MapJsonTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;

/**
 * マップJSON取得プロセス
 */
public class MapJsonTransactionProcess extends BaseProcess {
	/**
	 * Request parameters, passed unchanged to createTransactionHandler.
	 */
	private String mMapId;
	private MapJsonHeaderEntity.TYPE mType;
	private Date mDate;
	private int mFore;
	/**
	 * Never sent; only copied back into the finished event.
	 */
	private String mTag;
	private TransactionHandler<MapJsonData> mHandler;
	private boolean mIsForce = true;

	public MapJsonTransactionProcess(String mapId, MapJsonHeaderEntity.TYPE type, Date date, int fore, String tag, boolean isForce) {
		mMapId = mapId;
		mType = type;
		mDate = date;
		mFore = fore;
		mTag = tag;
		mIsForce = isForce;
	}

	public void cancel() {
		super.cancel();
		DebugProcess.putCancelLog(this);

		if (mHandler != null) {
			mHandler.cancel();
			mHandler = null;
		}
	}

	@Override
	public void startProcess() {
		DebugProcess.putStartLog(this);

		mHandler = MapJsonTransaction.createTransactionHandler(mMapId, mType, mDate, mFore, new NetCommonResponse<MapJsonData>() {
			@Override
			public void onFinished(Result result, MapJsonData data) {
				mHandler = null;
				DebugProcess.putEndLog(MapJsonTransactionProcess.this);
				MapJsonTransactionProcess.this.finish(result, data);
			}
		});
		mHandler.connect();

	}
	private void finish(NetCommonResponse.Result result, MapJsonData data) {
		MapJsonTransactionProcessFinishedEvent event = new MapJsonTransactionProcessFinishedEvent();
		event.mTag = mTag;
		// The type is echoed so subscribers waiting on several map types can tell the replies
		// apart.
		event.mType = mType;
		event.mResult = result;
		// Attached whatever the result, so a failed event may still hold whatever the transaction
		// passed.
		event.mData = data;
		EventBus.getDefault().post(event);
	}

	public static class MapJsonTransactionProcessFinishedEvent implements BaseProcessEvent {
		public String mTag;
		public MapJsonHeaderEntity.TYPE mType;
		public NetCommonResponse.Result mResult;
		public MapJsonData mData;
	}

}
