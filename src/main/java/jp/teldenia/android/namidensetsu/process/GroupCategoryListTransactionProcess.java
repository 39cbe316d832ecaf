/*
 * Loads the group category list, reusing the copy stored in the local database unless a forced
 * refresh was asked for, no header is stored, or the stored header was last confirmed more than a
 * day ago. When a fetch is needed, a transaction handler is created and connected. Its callback
 * stamps the header with the current time, writes the data back to the database and posts a
 * finished event. Otherwise the local data is posted at once as a success, and callers get the
 * outcome only through that EventBus event.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.GroupCategoryListData;
import jp.teldenia.android.namidensetsu.db.GroupCategoryListHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.GroupCategoryListTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

/**
 * グループカテゴリ一覧　取得プロセス
 */
public class GroupCategoryListTransactionProcess extends BaseProcess {
	/** 進捗パーセント */
	public static final int COMPLETION_PERCENT = 4;
	/**
	 * When true, the age check is skipped and the server is always contacted.
	 */
	private boolean mIsForce = true;
	/**
	 * Set only on the fetching path, so cancel can stop a transaction that is still running.
	 */
	private TransactionHandler<GroupCategoryListData> mHandler;

	public GroupCategoryListTransactionProcess(boolean isForce) {
		mIsForce = isForce;
		setCompletionProcess(COMPLETION_PERCENT);
	}

	public void cancel() {
		super.cancel();
		DebugProcess.putCancelLog(this);

		if (mHandler != null) {
			mHandler.cancel();
		}
	}

	@Override
	public void startProcess() {
		DebugProcess.putStartLog(this);

		GroupCategoryListData data = new GroupCategoryListData();
		data.readFromDb();

		// 強制でなく、最終確認から1日以内ならローカルのデータを使う
		boolean willConnect = false;
		GroupCategoryListHeaderEntity header = data.getHeaderEntity();
		if (mIsForce) {
			willConnect = true;
		} else {
			if (header == null) {
				willConnect = true;
			} else if (header.mLastConfirmTime < (new Date().getTime() - CalendarUtil.SERIAL_1DAY)) {
				willConnect = true;
			}
		}

		if (willConnect) {
			mHandler = GroupCategoryListTransaction.createTransactionHandler(new NetCommonResponse<GroupCategoryListData>() {
				@Override
				public void onFinished(Result result, GroupCategoryListData data) {
					GroupCategoryListTransactionProcessFinishedEvent event = new GroupCategoryListTransactionProcessFinishedEvent();
					event.mResult = result;
					if (result == Result.SUCCEEDED) {
						GroupCategoryListHeaderEntity header = data.getHeaderEntity();
						if (header != null) {
							// Stamping the confirm time before writing restarts the one-day window
							// for later non-forced runs.
							header.mLastConfirmTime = (new Date()).getTime();
							data.writeToDb();
							event.mData = data;
						} else {
							// A successful response without a header is reported as a parse error,
							// and its data is neither stored nor attached.
							event.mResult = Result.JSON_PARSE_ERROR;
						}
						
					}
					DebugProcess.putEndLog(GroupCategoryListTransactionProcess.this);
					EventBus.getDefault().post(event);
				}
			});
			mHandler.connect();
		} else {
			// No handler is created on this path, so cancel has nothing to stop.
			GroupCategoryListTransactionProcessFinishedEvent event = new GroupCategoryListTransactionProcessFinishedEvent();
			event.mResult = NetCommonResponse.Result.SUCCEEDED;
			event.mData = data;

			EventBus.getDefault().post(event);
			DebugProcess.putEndShortCircuitLog(this);
		}

	}

	/**
	 * Posted once per run; mData is set only when mResult is SUCCEEDED.
	 */
	public static class GroupCategoryListTransactionProcessFinishedEvent implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
		public GroupCategoryListData mData;
	}

}
