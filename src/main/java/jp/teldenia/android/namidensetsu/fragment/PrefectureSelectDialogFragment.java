/*
 * Shows a dialog that lists prefectures grouped under area headings in an expandable list, and
 * reports the tapped prefecture over the EventBus. In the plain mode the groups come from every
 * area in DataHolder. In category search mode they are built from the prefectures that
 * searchCategoryPoint returns for the category list, and an empty result closes the dialog with a
 * message. mPrefectureIds is filled in the same group and child order as the displayed rows, so a
 * click position maps straight to an id. A tap posts a selection or search event and dismisses; a
 * dismissal without a tap posts an unselected finished event instead.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import androidx.fragment.app.DialogFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.customview.MainConditionSearchCustomView;
import jp.teldenia.android.namidensetsu.data.CategoryPointSearchData;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.PrefectureAreaListEntity;
import jp.teldenia.android.namidensetsu.db.PrefectureListEntity;
import jp.teldenia.android.namidensetsu.tracking.TrackingManager;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * 沿岸都道府県選択ダイアログFragment.
 */
public class PrefectureSelectDialogFragment extends DialogFragment {
	/**ブロック名親エレメントKEY*/
	private static final String LIST_KEY_PARENT_TEXT = "LIST_KEY_PARENT_TEXT";
	/**ブロック内部子エレメントKEY*/
	private static final String LIST_KEY_CHILD_TEXT = "LIST_KEY_CHILD_TEXT";
	/**TAGのKEY*/
	private static final String ARGS_KEY_TAG = "ARGS_KEY_TAG";
	/**全国選択有効フラグ*/
	private static final String ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY = "ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY";
	/** 検索用カテゴリリスト */
	private static final String ARGS_KEY_CATEGORY_LIST_SEARCH = "ARGS_KEY_CATEGORY_LIST_SEARCH";
	/** 検索用カテゴリリスト使用フラグ */
	private static final String ARGS_KEY_CATEGORY_LIST_SEARCH_FLAG = "ARGS_KEY_CATEGORY_LIST_SEARCH_FALG";
	/** 検索用カテゴリ使用フラグ*/
	private static final String ARGS_KEY_GROUP_CATEGORY_SEARCH_FLAG = "ARGS_KEY_GROUP_CATEGORY_SEARCH_FALG";
	/**
	 * Category name used only for tracking; tracking is skipped when it is absent, as it is for
	 * dialogs made by newInstance.
	 */
	private static final String ARGS_KEY_GROUP_CATEGORY_NAME_SEARCH = "ARGS_KEY_GROUP_CATEGORY_NAME_SEARCH";
	private String mTag;
	private String mGroupCateName;
	/**
	 * Set once a result event has gone out, so onDismiss does not post a second, unselected one.
	 */
	private boolean mIsFinishedEventPosted;
	/**
	 * The outer index is the group and the inner index is the child; it mirrors childData so
	 * onChildClick can read the id at the same positions.
	 */
	private List<List<Integer>> mPrefectureIds;
	private ArrayList<String> mListCategory;
	private int mGroupCategory;
	/**
	 * Category search result; rows with the same area id must be adjacent for the grouping loop to
	 * make one group per area.
	 */
	private ArrayList<PrefectureListEntity> mListPrefecture;
	/**
	 * True only for dialogs built by newInstanceCategorySearch; it decides both how the list is
	 * built and which event a tap posts.
	 */
	boolean isSearchFlag = false;



	/**
	 * Plain mode: validWholeOfCountry is passed to the prefecture lookup for each area.
	 */
	public static PrefectureSelectDialogFragment newInstance(boolean validWholeOfCountry, String tag) {
		Bundle args = new Bundle();
		args.putBoolean(ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY, validWholeOfCountry);
		args.putString(ARGS_KEY_TAG, tag);

		PrefectureSelectDialogFragment fragment = new PrefectureSelectDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static PrefectureSelectDialogFragment newInstanceCategorySearch(ArrayList<String> listCategory, String categoryName, int groupCategory, String tag) {
		Bundle args = new Bundle();
		// 検索時は全国を選択肢に含めない
		args.putBoolean(ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY, false);
		// 検索用カテゴリリスト
		args.putStringArrayList(ARGS_KEY_CATEGORY_LIST_SEARCH, listCategory);
		args.putBoolean(ARGS_KEY_CATEGORY_LIST_SEARCH_FLAG, true);
		args.putString(ARGS_KEY_TAG, tag);
		// The group category int is stored under a key named as a flag and handed back unchanged
		// in PointCategorySearchEvent.
		args.putInt(ARGS_KEY_GROUP_CATEGORY_SEARCH_FLAG, groupCategory);
		args.putString(ARGS_KEY_GROUP_CATEGORY_NAME_SEARCH, categoryName);

		PrefectureSelectDialogFragment fragment = new PrefectureSelectDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are assumed present, since both factories set them.
		mTag = getArguments().getString(ARGS_KEY_TAG);

		// カテゴリ検索の引数が設定されている場合 カテゴリ検索に必要とする、都道府県リスト,カテゴリ、カテゴリ絞り込みフラグ取得
		if (getArguments().containsKey(ARGS_KEY_CATEGORY_LIST_SEARCH)) {
			mListCategory = getArguments().getStringArrayList(ARGS_KEY_CATEGORY_LIST_SEARCH);
			mGroupCategory = getArguments().getInt(ARGS_KEY_GROUP_CATEGORY_SEARCH_FLAG);
			mGroupCateName = getArguments().getString(ARGS_KEY_GROUP_CATEGORY_NAME_SEARCH);
			isSearchFlag = getArguments().getBoolean(ARGS_KEY_CATEGORY_LIST_SEARCH_FLAG, false);

			// カテゴリ検索情報チェック処理
			CategoryPointSearchData data = new CategoryPointSearchData();
			// The search runs while the dialog is being created, so its result stays fixed for the
			// dialog's lifetime.
			mListPrefecture = data.searchCategoryPoint(mListCategory);
		}
		boolean validWholeOfCountry = getArguments().getBoolean(ARGS_KEY_IS_VALID_WHOLE_OF_COUNTRY);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		View rootView = inflater.inflate(R.layout.prefecture_select_dialog_fragment, null, false);

		{	// ダイアログ終了
			ViewUtil.findViewById(rootView, View.class,
					R.id.prefecture_select_window_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		final List<Map<String, String>> parentData = new ArrayList<>();
		final List<List<Map<String, String>>> childData = new ArrayList<>();
		mPrefectureIds = new ArrayList<>();

		// 都道府県をリスト化して保持　※沿岸都道府県のみ true// 全ての都道府県取得
		if (isSearchFlag) {
			// カテゴリか地名かで分岐 ここから　検索で得たリストから表示
			int mPrefId = 0;
			// Area id of the group being filled; a change in it starts a new group.
			int mPrefAreaIds = 0;
			int mPrefAreaId = 0;
			String mPrefAreaName = "";
			// 子エレメントリスト
			List<Map<String, String>> childElementList = new ArrayList<>();
			List<Integer> childPrefectureIds = new ArrayList<>();

			// For example, area ids 1, 1, 2, 1 give three groups: area 1 with two prefectures,
			// area 2 with one, then area 1 again with one, because only adjacent rows merge.
			if (mListPrefecture.size() > 0) {
				// 地域名を親エレメントリストに加える
				mPrefAreaIds = mListPrefecture.get(0).mPrefectureAreaId;
				// The first row's area opens the first group before the loop, so j = 0 never
				// starts a new one.
				Map<String, String> parentElement = new HashMap<>();
				parentElement.put(LIST_KEY_PARENT_TEXT,
						mListPrefecture.get(0).mPrefectureAreaName);
				parentData.add(parentElement);

				for (int j = 0; j < mListPrefecture.size(); j++) {

					// 都道府県名を子エレメントリストに加える
					mPrefId = mListPrefecture.get(j).mPrefectureId;
					mPrefAreaId = mListPrefecture.get(j).mPrefectureAreaId;
					mPrefAreaName = mListPrefecture.get(j).mPrefectureAreaName;

					// On an area change, the finished child rows and ids are stored, and fresh
					// lists plus a heading for the new area are started before the current row is
					// added.
					if (mPrefAreaIds != mPrefAreaId && j > 0) {

						mPrefAreaIds = mPrefAreaId;
						// 子エレメントリスト保持
						childData.add(childElementList);
						mPrefectureIds.add(childPrefectureIds);

						// 子エレメント情報のnew
						childPrefectureIds = new ArrayList<>();
						// ブロック名を親エレメントリストに加える
						Map<String, String> nextParentElement = new HashMap<>();
						nextParentElement.put(LIST_KEY_PARENT_TEXT,
								mPrefAreaName);
						// リストにぶち込む
						parentData.add(nextParentElement);
						// 子エレメントリスト作成
						childElementList = new ArrayList<>();

					}
					// 都道府県IDセット
					childPrefectureIds.add(mPrefId);
					// 子エレメントにセットする
					Map<String, String> childElement = new HashMap<>();
					// 都道府県名
					childElement.put(LIST_KEY_CHILD_TEXT,
							mListPrefecture.get(j).mName);
					// 子エレメントリストに追加
					childElementList.add(childElement);

				}
				// ここまで　検索で得たリストから表示

				childData.add(childElementList);
				// The last group is stored only here, after the loop; without this the final area
				// would have a heading but no children.
				mPrefectureIds.add(childPrefectureIds);
			} else {
				// An empty result asks the fragment to dismiss and posts a no-data message through
				// MainConditionSearchCustomView; the method still goes on to build an empty
				// adapter and return a dialog.
				dismiss();
				EventBus.getDefault().post(new MainConditionSearchCustomView.MessageText(getContext().getString(R.string.search_point_category_no_data)));
			}
		} else {
			// One group per area, taken from the list that includes the whole-country entry, with
			// ids and names added in the same order.
			for (PrefectureAreaListEntity areaListData : DataHolder.getInstance().mPrefectureAreaListData.getEntityListWithWholeOfCountry()) {
				// 都道府県等IDリスト作成、総数特定を行い、最終的にListView側へ渡すID情報を完成させる
				List<Integer> prefectureIds = new ArrayList<>();

                /* グループ */
				// ブロック名
				Map<String, String> parentElement = new HashMap<>();
				// 地域名
				parentElement.put(LIST_KEY_PARENT_TEXT, areaListData.mName);
				parentData.add(parentElement);

				List<PrefectureListEntity> listData = DataHolder.getInstance().mPrefectureListData.getEntityList(areaListData.mPrefectureAreaId, validWholeOfCountry);

				List<Map<String, String>> childElementList = new ArrayList<>();

				for (PrefectureListEntity entity : listData) {
					// 最終的にリストへ渡すIDをIDの順列にあわせて追加
					prefectureIds.add(entity.mPrefectureId);

				/* 子 */
				/* 都道府県名 */
					Map<String, String> childElement = new HashMap<>();
					// 都道府県名
					childElement.put(LIST_KEY_CHILD_TEXT, entity.mName);
					// 表示リストに追加
					childElementList.add(childElement);

				}

				// 完成したIDリストを完成させる
				mPrefectureIds.add(prefectureIds);

				// 子エレメントリスト保持
				childData.add(childElementList);

			}
		}

		// Maps the parent and child text keys onto the text views in the two row layouts.
		SimpleExpandableListAdapter adapter = new SimpleExpandableListAdapter(
				getContext(),
				parentData,
				R.layout.prefecture_select_dialog_fragment_parent_element,
				new String[]{LIST_KEY_PARENT_TEXT},
				new int[]{R.id.prefecture_select_parent_text},
				childData,
				R.layout.prefecture_select_dialog_fragment_child_element,
				new String[]{LIST_KEY_CHILD_TEXT},
				new int[]{R.id.prefecture_select_child_text}) {
			@Override
			public View getGroupView(int groupPosition,
									 boolean isExpanded,
									 View convertView,
									 ViewGroup parent) {
				// The arrow image is set on every call because a reused row view may carry the
				// other state; an expanded group shows point_expand_close.
				View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
				// グループ展開時に表示を変更
				if (isExpanded) {
					// 展開時
					ViewUtil.findViewById(v, ImageView.class,
							R.id.prefecture_selct_parent_expand).setImageResource(R.mipmap.point_expand_close);
				} else {
					// 非展開時
					ViewUtil.findViewById(v, ImageView.class,
							R.id.prefecture_selct_parent_expand).setImageResource(R.mipmap.point_expand_open);
				}

				return v;
			}
		};

		ExpandableListView listView = ViewUtil.findViewById(rootView, ExpandableListView.class,
				R.id.prefecture_select_list);

		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// Reads the id and the name by the clicked group and child positions from the parallel
			// lists.
			@Override
			public boolean onChildClick(ExpandableListView parentView, View childView,
										int groupPosition, int childPosition, long id) {
				// クリックした行の都道府県IDを取得
				int prefectureId = mPrefectureIds.get(groupPosition).get(childPosition);

				// クリックした行の都道府県名を取得
				String itemName = childData
						.get(groupPosition)
						.get(childPosition)
						.get(LIST_KEY_CHILD_TEXT);

				// Search mode returns the prefecture together with the original category list and
				// group category, while the plain mode posts a finished event marked as selected.
				if (isSearchFlag) {
					final PointCategorySearchEvent event = new PointCategorySearchEvent();
					event.mTag = mTag;
					event.mPrefecture = prefectureId;
					event.mListCategory = mListCategory;
					event.mGroupCategory = mGroupCategory;
					EventBus.getDefault().post(event);
				} else {
					// 選択した都道府県を通知
					final PrefectureSelectDialogFragmentFinishedEvent event = new PrefectureSelectDialogFragmentFinishedEvent();
					event.mTag = mTag;
					event.mIsSelected = true;
					event.mPrefectureId = prefectureId;
					EventBus.getDefault().post(event);
				}

				// Tracks only when a category name was given, and only newInstanceCategorySearch
				// sets one.
				if (!TextUtils.isEmpty(mGroupCateName)) {
					// カテゴリ検索のトラッキング
					TrackingManager.getInstance().onEvent(TrackingManager.EVENT_NAME.EVENT_NAME_3_SEARCH_CATEGORY, mGroupCateName, itemName);
				}

				// Marked before dismiss so that onDismiss does not add an unselected event after
				// the real result.
				mIsFinishedEventPosted = true;
				dismiss();

				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});

		// The custom view sits in a plain AlertDialog; the close button calls dismiss, which goes
		// through onDismiss like any other dismissal.
		return new AlertDialog.Builder(getActivity()).setView(rootView).create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after the dialog is resumed, so the ViewUtil quick-operation guard is finished only
		// once the dialog is on screen.
		ViewUtil.QuickOperationGuardHelper.finish();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any close without a tap, such as the close button or back, reports mIsSelected false
		// with no prefecture id, and the flag keeps this event from being posted twice.
		if (!mIsFinishedEventPosted) {
			final PrefectureSelectDialogFragmentFinishedEvent event = new PrefectureSelectDialogFragmentFinishedEvent();
			event.mTag = mTag;
			event.mIsSelected = false;
			EventBus.getDefault().post(event);
			mIsFinishedEventPosted = true;
		}

		super.onDismiss(dialog);
	}

	/**
	 * 沿岸都道府県選択ダイアログFragment終了イベント.
	 */
	public static class PrefectureSelectDialogFragmentFinishedEvent {
		/**このイベント通知がきたらを判別するTAGが含まれる。　onCreate作成時に作成されたTAG*/
		public String mTag;
		/**終了時の選択状態 true 選択後　／　 false 未選択*/
		public boolean mIsSelected;
		/**選択を終え返ってきたprefectureId*/
		public int mPrefectureId;
	}

	/**
	 * 都道府県カテゴリ指定後、発行されるイベント.
	 */
	public static class PointCategorySearchEvent {
		/**このイベント通知のTAG onCreate作成時に作成されたTAG*/
		public String mTag;
		/**都道府県のIDを設定*/
		public int mPrefecture;
		/**　カテゴリリスト　*/
		public ArrayList<String> mListCategory;
		/**　カテゴリ絞り込みフラグ　*/
		public int mGroupCategory;
	}
}
