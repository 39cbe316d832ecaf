/*
 * Keeps the order of visited tab indexes with the current tab first, so a back action can return
 * to the previous one.
 */
package jp.teldenia.android.namidensetsu.activity;

import java.util.ArrayDeque;
import java.util.Deque;

public class TabHistoryManager {
	private Deque<Integer> mIndexes;

	public interface OnTabBackCallback {
		/**
		 * 有効な[戻る]処理か否か
		 * @return true:有効, false:無効
		 */
		public boolean isValidTabBack();
		/**
		 * 戻り処理の実装
		 * @return true:処理済み, false:未処理
		 */
		public boolean onTabBack();
	}
	
	public TabHistoryManager() {
		mIndexes = new ArrayDeque<>();
	}

	public void pushHistory(int index) {
		// The int is boxed, so this removes the first matching value. Each index is therefore kept
		// at most once.
		mIndexes.remove(index);
		mIndexes.offerFirst(index);
	}

	/**
	 * For [3, 1, 0], this drops 3 and returns 1. With one entry or none, it returns -1 and keeps
	 * the current tab.
	 */
	public int popHistory() {
		if (mIndexes.size() <= 1) {
			return -1;
		}
		mIndexes.pollFirst();
		Integer ret = mIndexes.peekFirst();
		return ret == null ? -1 : ret;
	}

	/**
	 * 直前のタブを保持しているか否か
	 * (現タブのインデックスは含まない)
	 */
	public int getOldCount() {
		int ret = mIndexes.size() - 1;
		return ret < 0 ? 0 : ret;
	}

	public void reset() {
		mIndexes.clear();
	}



}
