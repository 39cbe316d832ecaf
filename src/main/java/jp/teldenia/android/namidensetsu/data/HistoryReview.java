/*
 * Tracks a last date and an open count for the review prompt, persisting all three fields as one
 * JSON string under the preference key PREF_KEY_REVIEW. onLoad restores the stored values,
 * updateInfo advances and saves them, and openReviewIfNeed decides from the saved date and count
 * whether enough days have passed.
 */
package jp.teldenia.android.namidensetsu.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.CalendarUtil;

public class HistoryReview {
	@SerializedName("date")
	public long date = Calendar.getInstance().getTimeInMillis();
	@SerializedName("openTimes")
	public int openTimes = 0;
	@SerializedName("isInited")
	public boolean isInited = false;

	public HistoryReview() {}

	public void onLoad() {
		String jsonStr = PreferencesManager.getInstance().getString("PREF_KEY_REVIEW");
		// Null or empty JSON leaves the field defaults in place: construction time, zero opens,
		// not inited.
		if (!TextUtils.isEmpty(jsonStr)) {
			final Gson gson = new Gson();
			HistoryReview data = gson.fromJson(jsonStr, HistoryReview.class);
			this.date = data.date;
			this.openTimes = data.openTimes;
			this.isInited = data.isInited;
		}
	}

	public void updateInfo(boolean isOpen) {
		// The first call only stamps the date and sets isInited without counting; later calls
		// count and restamp only when isOpen is true.
		if (this.isInited) {
			if (isOpen) {
				this.date = Calendar.getInstance().getTimeInMillis();
				this.openTimes++;
			}
		} else {
			this.date = Calendar.getInstance().getTimeInMillis();
			this.isInited = true;
		}

		String jsonStr = new Gson().toJson(this);
		// commit writes synchronously, so the saved JSON is current when this returns.
		PreferencesManager.getInstance().edit().putString("PREF_KEY_REVIEW", jsonStr).commit();
	}

	/**
	 * レビュー開いても良い
	 * @return レビュー開いてもよい場合はtrue <br />そうでなければfalse
	 */
	public boolean openReviewIfNeed() {
		Calendar lastDate = Calendar.getInstance();
		lastDate.setTimeInMillis(this.date);
		// Truncated to midnight so the day count starts from the beginning of the last recorded
		// day.
		lastDate.set(Calendar.HOUR_OF_DAY, 0);
		lastDate.set(Calendar.MINUTE, 0);
		lastDate.set(Calendar.SECOND, 0);
		lastDate.set(Calendar.MILLISECOND, 0);

		long betweenDay = CalendarUtil.daysBetween(lastDate, Calendar.getInstance());

		boolean valA = this.openTimes == 0 ? true : false;
		// If the prompt was never opened, this is true after 7 or more days, e.g. a date 10 days
		// ago with openTimes 0 gives true; once it has been opened, the check below needs 130
		// days.
		if (valA && betweenDay >= 7) {
			return true;
		}

		boolean valB = this.openTimes == 0 ? false : true;
		if (valB && betweenDay >= 130) {
			return true;
		}

		return false;
	}
}
