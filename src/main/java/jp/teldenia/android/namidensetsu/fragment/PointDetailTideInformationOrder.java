/*
 * Keeps a user-ordered list of point-detail components, each with an on/off flag, for one detail
 * type, and stores it in preferences under a key chosen by that type. The stored string is each
 * component's one-letter tag followed by "1" or "0". The constructor loads the list, and setIsOn,
 * setIsEnable and swap save it again right away. The "Displays" methods count and index only the
 * entries switched on, while the "FromAll" methods use every entry.
 */
package jp.teldenia.android.namidensetsu.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

public class PointDetailTideInformationOrder {

	// ---------------------------------------------------------------------------
	// 定義

	public enum COMPONENT {

		DEFAULT {
			@Override
			String getSavingTag() {
				return "";
			}
		},

		TIDE_INFORMATION {
			@Override
			String getSavingTag() {
				return "A";
			}
		},

		CONDITION {
			@Override
			String getSavingTag() {
				return "B";
			}
		},

		// 動画
		MOVIE {
			@Override
			String getSavingTag() {
				return "C";
			}
		},

		// 本日のまとめ
		TODAYS_SUMMARY {
			@Override
			String getSavingTag() {
				return "D";
			}
		},

		// 予報
		FORECAST {
			@Override
			String getSavingTag() {
				return "E";
			}
		},

		// 風・満潮干潮
		WIND_AND_TIDE {
			@Override
			String getSavingTag() {
				return "F";
			}
		},

		// 潮見表
		TIDE_TABLE {
			@Override
			String getSavingTag() {
				return "G";
			}
		},

		// 未来の潮
		FUTURE_TIDE {
			@Override
			String getSavingTag() {
				return "H";
			}
		},

		// 潮位
		TIDE_GAUGE {
			@Override
			String getSavingTag() {
				return "I";
			}
		},

		WEATHRE_INFORMATION {
			@Override
			String getSavingTag() {
				return "J";
			}
		};

		/**
		 * load reads the stored string one character at a time, so a tag longer than one character
		 * could never match.
		 */
		abstract String getSavingTag();
	}

	/**
	 * Only chooses the preferences key. DONT_CARE shares the key of TIDE_INFORMATION through the
	 * default branch.
	 */
	public enum DETAIL_TYPE {
		TIDE_INFORMATION,
		TIDE_GAUGE_AND_MOVIE,
		DONT_CARE,
		WEATHER_INFORMATION,
	}
	// ---------------------------------------------------------------------------
	// メンバ変数

	private List<Info> mList;
	private DETAIL_TYPE mDetailType;

	public PointDetailTideInformationOrder(DETAIL_TYPE detailType) {
		mDetailType = detailType;
		load();
	}

	public int getNumFromDisplays() {
		int num = 0;

		for (Info info: mList) {
			if (info.mIsOn) {
				num++;
			}
		}

		return num;
	}

	/**
	 * index counts only entries switched on. For example, with [A on, B off, C on], index 1
	 * returns C. An index past the last such entry returns null.
	 */
	public COMPONENT getComponentFromDisplays(int index) {

		int i = 0;

		for (Info info: mList) {
			if (!info.mIsOn) {
				continue;
			}

			if (i == index) {
				return info.mComponent;
			}

			i++;
		}

		return null;
	}

	/**
	 * True when both lists show the same components, switched on, in the same order, with
	 * switched-off entries ignored. For example, [A on, B off, C on] matches [B off, A on, C on].
	 */
	public boolean isSameDisplays(PointDetailTideInformationOrder theOther) {

		if (theOther == null) {
			return false;
		}

		int j = 0;

		for (Info info : mList) {
			if (info.mIsOn) {
				boolean isEqual = false;
				// j is not reset between outer iterations, so the other list is walked only once,
				// continuing from just after the last match.
				for (; j < theOther.mList.size(); j++) {
					Info theOtherInfo = theOther.mList.get(j);
					if (theOtherInfo.mIsOn) {
						if (theOtherInfo.mComponent != info.mComponent) {
							return false;
						}
						j++;
						isEqual = true;
						break;
					}
				}
				if (!isEqual) {
					return false;
				}
			}
		}

		// Any entry still switched on in the other list means it shows more components.
		for (; j < theOther.mList.size(); j++) {
			if (theOther.mList.get(j).mIsOn) {
				return false;
			}
		}

		return true;
	}

	public int getNumFromAll() {
		return mList.size() ;
	}

	public COMPONENT getComponentFromAll(int index) {
		return mList.get(index).mComponent;
	}

	public boolean getIsOnFromAll(int index) {
		return mList.get(index).mIsOn;
	}

	public boolean getIsOn(COMPONENT component) {

		for (Info info: mList) {
			if (info.mComponent.equals(component)) {
				return info.mIsOn;
			}
		}

		return false;
	}

	public void setIsOn(COMPONENT component, boolean isOn) {

		for (Info info: mList) {
			if (info.mComponent.equals(component)) {
				info.mIsOn = isOn;
				// Saves only when the component is present. An unknown component changes nothing
				// and writes nothing.
				save();
				break;
			}
		}
	}

	public void setIsEnable(COMPONENT component, boolean isEnable) {

		for (Info info: mList) {
			if (info.mComponent.equals(component)) {
				// save writes only the tag and the on flag, so this disabled flag exists only in
				// memory.
				info.mIsDisable = !isEnable;
				save();
				break;
			}
		}
	}

	public void swap(int a, int b) {
		// Indices refer to the full list. Collections.swap throws for an index out of range.
		Collections.swap(mList, a, b);
		save();
	}

	private void load() {

		mList = new ArrayList<>();

		// 保存されている状態 取得

		PreferencesManager preferencesManager = PreferencesManager.getInstance();

		String key = getPreferencesKey();

		String saved = preferencesManager.getString(key);

		// 保存されている状態の解析

		String[] splitArray = saved.split("(?!^)");

		for (int i = 0; i < splitArray.length; i += 2) {

			String tag = splitArray[i];
			String isOnString = splitArray[i + 1];

			// Tags that match no component are skipped.
			for (COMPONENT component : COMPONENT.values()) {

				if (!tag.equals(component.getSavingTag())) {
					continue;
				}

				Info info = new Info();

				info.mComponent = component;
				info.mIsOn = isOnString.equals("1");

				// MOVIE entries are dropped while loading, so the next save leaves them out of the
				// stored string.
				if (component != COMPONENT.MOVIE) {
					mList.add(info);
				}

				break;
			}
		}
	}

	public void save() {

		// データ生成

		StringBuilder stringBuilder = SharedStringBuilder.get();

		for (Info info: mList) {
			stringBuilder.append(info.mComponent.getSavingTag());
			stringBuilder.append(info.mIsOn ? "1" : "0");
		}

		// The encoded value, not a key. For example, TIDE_INFORMATION on and CONDITION off give
		// "A1B0".
		String key = stringBuilder.toString();

		// 保存

		PreferencesManager preferencesManager = PreferencesManager.getInstance();
		String preferencesKey = getPreferencesKey();

		preferencesManager.edit().putString(preferencesKey, key).commit();
	}

	private String getPreferencesKey() {
		switch (mDetailType) {
			case TIDE_GAUGE_AND_MOVIE: {
				return "PREF_KEY_POINT_DETAIL_TIDE_INFORMATION_ORDER_TIDE_GAUGE_AND_MOVIE";
			}

			case WEATHER_INFORMATION: {
				return "PREF_KEY_POINT_DETAIL_WEATHER_INFORMATION_ORDER_TIDE_INFORMATION";
			}

			case TIDE_INFORMATION:
			default: {
				return "PREF_KEY_POINT_DETAIL_TIDE_INFORMATION_ORDER_TIDE_INFORMATION";
			}
		}
	}

	/**
	 * One list entry holding a component, whether it is shown, and a disabled flag set through
	 * setIsEnable.
	 */
	private class Info {
		COMPONENT mComponent;
		boolean mIsOn;
		boolean mIsDisable;
	}
}
