/*
 * Fetches category point search results one page at a time, for a given date and with a fixed page
 * size. Unless forced, it first reads the stored result from the database and reuses it when that
 * result was confirmed within a day. Each response posts a
 * CategoryPointSearchTransactionProcessFinishedEvent on the default EventBus and clears the
 * continuous flag once paging should stop. restartProcess forces a new request for the next page.
 * Only the final page stamps the header with a confirm time before it is written.
 */
package jp.teldenia.android.namidensetsu.process;

import de.greenrobot.event.EventBus;

import java.util.Date;

import jp.teldenia.android.namidensetsu.data.CategoryPointSearchData;
import jp.teldenia.android.namidensetsu.db.CategoryPointSearchHeaderEntity;
import jp.teldenia.android.namidensetsu.debug.DebugProcess;
import jp.teldenia.android.namidensetsu.net.CategoryPointSearchTransaction;
import jp.teldenia.android.namidensetsu.net.NetCommonResponse;
import jp.teldenia.android.namidensetsu.net.TransactionHandler;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class CategoryPointSearchTransactionProcess extends BaseProcess {
	public static class CategoryPointSearchTransactionProcessFinishedEvent
			implements BaseProcessEvent {
		public NetCommonResponse.Result mResult;
		public CategoryPointSearchData mData;
	}

	/**
	 * Reported until the first response. Every response path except a success without a header
	 * then sets the percent to 3.
	 */
	public static final int COMPLETION_PERCENT = 24;

	private boolean mIsForce;
	/**
	 * Page size sent with each request; a page shorter than this is taken as the last one.
	 */
	private int mLimit = 2000;
	/**
	 * Starts at 0 and is raised by one on each restartProcess before the next request.
	 */
	private int mPage = 0;
	private Date mDate;
	private TransactionHandler<CategoryPointSearchData> mHandler;

	public CategoryPointSearchTransactionProcess(boolean isForce, Date date) {
		mIsForce = isForce;
		mDate = date;
		setCompletionProcess(COMPLETION_PERCENT);
		// Marked continuous at once; a fresh cache, the last page or any error clears the flag.
		setContinuousProcess(true);
	}

	@Override
	public void cancel() {
		super.cancel();

		DebugProcess.putCancelLog(this);

		if (mHandler != null) {
			mHandler.cancel();
		}
	}

	@Override
	public void restartProcess() {
		// Forcing keeps a restart from stopping at the cache check, so the next page is always
		// requested.
		mIsForce = true;
		++mPage;
		startProcess();
	}

	@Override
	public void startProcess() {
		DebugProcess.putStartLog(this);

		// The stored result is read from the database on every run instead of being taken from
		// DataHolder.
		CategoryPointSearchData categoryPointSearchData = new CategoryPointSearchData();
		categoryPointSearchData.readFromDb();
		CategoryPointSearchHeaderEntity headerEntity = categoryPointSearchData
				.getHeaderEntity();

		if (!mIsForce && headerEntity != null) {
			long nowTime = new Date().getTime();
			long lastConfirmTime = headerEntity.mLastConfirmTime.getTime();

			// 最終確認から1日以内
			if (lastConfirmTime >= nowTime - CalendarUtil.SERIAL_1DAY) {
				CategoryPointSearchTransactionProcessFinishedEvent event = new CategoryPointSearchTransactionProcessFinishedEvent();
				event.mResult = NetCommonResponse.Result.SUCCEEDED;
				event.mData = categoryPointSearchData;
				// Reuse ends paging, so the flag is cleared before the event is posted.
				setContinuousProcess(false);
				EventBus.getDefault().post(event);

				DebugProcess.putEndShortCircuitLog(this);

				return;
			}
		}

		mHandler = CategoryPointSearchTransaction.createTransactionHandler(
				mLimit, mPage, mDate,
				new NetCommonResponse<CategoryPointSearchData>() {
					@Override
					public void onFinished(NetCommonResponse.Result result,
							CategoryPointSearchData closeData) {
						CategoryPointSearchTransactionProcessFinishedEvent event = new CategoryPointSearchTransactionProcessFinishedEvent();
						event.mResult = result;

						if (result == NetCommonResponse.Result.SUCCEEDED) {
							CategoryPointSearchHeaderEntity headerEntity = closeData
									.getHeaderEntity();

							if (headerEntity != null) {
								// An empty page ends paging.
								if (headerEntity.mList == null
										|| headerEntity.mList.size() == 0) {
									// An empty page ends paging and stamps the header.
									setCompletionProcess(3);
									setContinuousProcess(false);
									headerEntity.mLastConfirmTime = new Date();
								} else {
									setCompletionProcess(3);

									// 取得件数が上限未満なら最終ページ
									if (headerEntity.mList != null
											&& headerEntity.mList.size() < mLimit) {
										setContinuousProcess(false);
										headerEntity.mLastConfirmTime = new Date();
									}
								}
								// Written after the last page is stamped, so the stored header
								// carries the time; an empty page writes only the header.
								closeData.writeToDb();

								event.mData = closeData;
							} else {
								// A success without a header is reported as a parse error and
								// stops paging.
								event.mResult = NetCommonResponse.Result.JSON_PARSE_ERROR;
								setContinuousProcess(false);
							}
						} else {
							// A network failure also stops paging, and mData stays null.
							setCompletionProcess(3);
							setContinuousProcess(false);
						}

						DebugProcess
								.putEndLog(CategoryPointSearchTransactionProcess.this);
						EventBus.getDefault().post(event);
					}
				});

		// Each page uses a new handler, which replaces the one left from the previous page.
		mHandler.connect();
	}
}
