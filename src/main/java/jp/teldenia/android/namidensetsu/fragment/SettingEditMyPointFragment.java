/*
 * Edits the ordered list of favourite points (TYPE.MYPOINT) or favourite tools (TYPE.MYTOOL).
 * onCreateView fixes the type codes, copies the saved list into a temp copy, and wires the brief
 * text and buttons. onResume rebuilds the draggable rows from the temp copy, and deleting or
 * reordering rows changes only that temp type. The register button reads both types back from temp
 * under a fresh unique tag and opens the processing screen. Finish events carrying that tag are
 * collected over EventBus between onStart and onStop. Once both types have finished, the screen
 * stores the last selected home tab and opens MY_HOME.
 */
package jp.teldenia.android.namidensetsu.fragment;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.teldenia.android.namidensetsu.R;
import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.data.PointListData;
import jp.teldenia.android.namidensetsu.db.MyPointEntity;
import jp.teldenia.android.namidensetsu.db.PointListEntity;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.process.SetMyPointGmoApiProcess;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.ViewUtil;

/**
 * マイポイント編集画面
 */

public class SettingEditMyPointFragment extends Fragment implements TransitionManager.OnIsEditing {

    /**
     * Bundle key holding the TYPE ordinal.
     */
    private static final String ARGS_KEY_TYPE = "ARGS_KEY_TYPE";
    private TYPE mType;
    /**
     * Saved-list type code: 1 for points, 3 for tools. mEntityTempType is the matching temp code,
     * 1001 or 1003. Both are set in onCreateView.
     */
    private int mEntityType;
    private int mEntityTempType;

    /**
     * タイプ
     */
    public enum TYPE {
        /** マイポイント */
        MYPOINT,

        /** マイツール */
        MYTOOL,
    }

    /**
     * インスタンス作成
     *
     * @return インスタンス
     */
    public static SettingEditMyPointFragment createInstance(TYPE type) {
        Bundle bundle = new Bundle();
        // Stores the ordinal, which onCreateView turns back through TYPE.values(), so the enum
        // order must stay stable.
        bundle.putInt(ARGS_KEY_TYPE, type.ordinal());

        SettingEditMyPointFragment fragment = new SettingEditMyPointFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private View mRootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Early return also skips writeToTemp, so temp edits survive a re-created view.
        if (mRootView != null) {
            return mRootView;
        }

        //  typeを取得
        mType = TYPE.values()[getArguments().getInt(ARGS_KEY_TYPE)];

        mRootView = inflater.inflate(R.layout.setting_edit_mypoint_fragment, container, false);

        //  === 表示設定を行う ===
        switch (mType) {
            case MYTOOL:
                mEntityType = 3;
                mEntityTempType = 1003;

                //  タイトルの変更
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_edit_mypoint_title).setText(R.string.setting_edit_mytool);

                // サブタイトル非表示
                ViewUtil.findViewById(mRootView, View.class, R.id.setting_edit_mypoint_sub_title).setVisibility(View.GONE);
                break;

            case MYPOINT:
            default:
                mEntityType = 1;
                mEntityTempType = 1001;
                //  タイトルの変更
                ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_edit_mypoint_title).setText(R.string.setting_edit_mypoint);
                break;
        }

        //  tempへの書き込み
        DataHolder.getInstance().mMyPointData.writeToTemp(mEntityType);

        //  === 各イベント処理 ===

        //  説明テキストのセット （画像挿入）
        TextView tv = ViewUtil.findViewById(mRootView, TextView.class, R.id.setting_edit_mypoint_brief);
        String brief;
        switch (mType) {
            case MYTOOL:
                brief = getString(R.string.setting_edit_mytool_brief);
                break;

            case MYPOINT:
            default:
                brief = getString(R.string.setting_edit_mypoint_brief);
                break;
        }
        // Each image source named in the brief HTML is looked up as a mipmap in this package. Its
        // height is stretched by 1.2, so an image 40 px high gets bounds 48 px high. The cast
        // assumes the resource is a bitmap.
        tv.setText(Html.fromHtml(brief, new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                Resources r = getResources();
                int id = r.getIdentifier(source, "mipmap", getContext().getPackageName());
                BitmapDrawable d = (BitmapDrawable) ViewUtil.getDrawable(id, r);
                //  画像のbounds設定
                d.setBounds(0, 0, d.getIntrinsicWidth(), (int) (d.getIntrinsicHeight() * 1.2));
                d.setGravity(Gravity.TOP);
                return d;
            }
        }, null));


        //  追加ボタン処理
        if (mType != TYPE.MYTOOL) {
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_edit_mypoint_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransitionManager.getInstance().openSettingMyPoint1(false, false);
                }
            });
        } else {
            //  マイツールの場合無効
            ViewUtil.findViewById(mRootView, View.class, R.id.setting_edit_mypoint_add_frame).setVisibility(View.GONE);
        }

        //  登録ボタン処理
        ViewUtil.findViewById(mRootView, View.class, R.id.setting_edit_mypoint_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh tag and cleared flags per press mean finish events from an earlier press
                // fail the tag check.
                mTag = OtherUtil.getUniqueString();
                mIsFinishedMyPoint = false;
                mIsFinishedMyTool = false;

                // Both types are read back whatever mType is, which is why the finish handler
                // waits for type 1 and type 3.
                DataHolder.getInstance().mMyPointData.readFromTemp(1, mTag);
                DataHolder.getInstance().mMyPointData.readFromTemp(3, mTag);

                //  処理中画面起動
                TransitionManager.getInstance().openNowProcessing(mTag);
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        TransitionManager.getInstance().setTitle(getString(R.string.setting_title_myhome));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ScrollView scrollView = ViewUtil.findViewById(mRootView, ScrollView.class, R.id.setting_edit_mypoint_scroll_view);
        final DragLinearLayout list1 = ViewUtil.findViewById(mRootView, DragLinearLayout.class, R.id.setting_edit_mypoint_list1);

        //  一度クリア
        list1.removeAllViews();

        if (mType != TYPE.MYTOOL) {
            // Reads ids from the temp copy, so deletions and reordering made on this screen are
            // reflected.
            List<String> ids = DataHolder.getInstance().mMyPointData.getMyTideInformationList(mEntityTempType);

            PointListData pointListData = DataHolder.getInstance().mPointListData;
            // Ids with no PointListEntity are skipped, so the row count can be lower than
            // ids.size().
            for (final String id : ids) {
                PointListEntity pe = pointListData.getPointListEntity(id);
                if (pe == null) {
                    //  ポイント情報が見つからない場合はスキップ
                    continue;
                }

                final View view = inflater.inflate(R.layout.setting_edit_element, list1, false);
                //  このViewにはIDを対応させる
                view.setTag(id);

                //  削除ボタン処理
                ViewUtil.findViewById(view, View.class, R.id.setting_edit_element_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View delete) {
                        // Unfavourites the id in the temp copy, then removes the row.
                        DataHolder.getInstance().mMyPointData.setIsFavoriteWithTideInformation(id, false, mEntityTempType);
                        list1.removeDragView(view);
                    }
                });
                View dragHandle = ViewUtil.findViewById(view, View.class, R.id.setting_edit_element_change);

                TextView tv = ViewUtil.findViewById(view, TextView.class, R.id.setting_edit_element_name);
                tv.setText(pe.mName);

                list1.addView(view);
                list1.setViewDraggable(view, dragHandle);
            }
            // Registers the enclosing scroll view with the drag layout.
            list1.setContainerScrollView(scrollView);
            list1.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    //  入れ替え処理

                    String firstId = (String) firstView.getTag();
                    String secondId = (String) secondView.getTag();
                    DataHolder.getInstance().mMyPointData.swapFavorite(firstId, secondId, mEntityTempType);
                }
            });
        } else {
            List<MyPointEntity.Tool> ids = DataHolder.getInstance().mMyPointData.getMyToolList(mEntityTempType);

            for (final MyPointEntity.Tool tool : ids) {
                // Tools whose name resolves to null are not shown.
                String name = tool.mOriginalEntity.getName(getContext());
                if (name == null) {
                    continue;
                }

                final View view = inflater.inflate(R.layout.setting_edit_element, list1, false);
                //  このViewには元のエンティティを対応させる
                view.setTag(tool.mOriginalEntity);

                //  削除ボタン処理
                ViewUtil.findViewById(view, View.class, R.id.setting_edit_element_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View delete) {
                        // Unfavourites the tool in the temp copy, then removes the row.
                        DataHolder.getInstance().mMyPointData.setIsFavoriteWithMyTool(tool, false, mEntityTempType);
                        list1.removeDragView(view);
                    }
                });
                View dragHandle = ViewUtil.findViewById(view, View.class, R.id.setting_edit_element_change);


                TextView tv = ViewUtil.findViewById(view, TextView.class, R.id.setting_edit_element_name);
                tv.setText(name);

                list1.addView(view);
                list1.setViewDraggable(view, dragHandle);
            }
            list1.setContainerScrollView(scrollView);
            list1.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                @Override
                public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                    //  入れ替え処理

                    MyPointEntity firstEntity = (MyPointEntity) firstView.getTag();
                    MyPointEntity secondEntity = (MyPointEntity) secondView.getTag();
                    // Mirrors the on-screen swap of the two tool entities in the temp list.
                    DataHolder.getInstance().mMyPointData.swapFavorite(firstEntity, secondEntity, mEntityTempType);
                }
            });
        }
    }

    /**
     * Tag of the current registration. It stays null until the first press, and the equals check
     * then rejects every event.
     */
    private String mTag;

    /**
     * Set by finish events of type 1 and type 3, and cleared on each register press.
     */
    private boolean mIsFinishedMyPoint;
    private boolean mIsFinishedMyTool;

    //region EventBus-Process

    @Override
    public void onStart() {
        super.onStart();

        // Events are received only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SetMyPointGmoApiProcess.SetMypointGmoApiProcessFinishedEvent event) {
        // Ignores events belonging to other registrations.
        if (!event.mTag.equals(mTag)) {
            return;
        }

        // Event types other than 1 and 3 change no flag.
        if (event.mType == 1) {
            mIsFinishedMyPoint = true;
        } else if (event.mType == 3) {
            mIsFinishedMyTool = true;
        }

        // Whichever event arrives second closes the processing screen and leaves for MY_HOME.
        if (mIsFinishedMyPoint && mIsFinishedMyTool) {
            //  両方とも処理が完了している
            TransitionManager.getInstance().closeNowProcessing(mTag);

            // Stores 0 after editing points and 1 after editing tools.
            if (mType != TYPE.MYTOOL) {
                PreferencesManager.getInstance()
                        .edit()
                        .putInt("PREF_KEY_LAST_SELECT_MY_HOME", 0)
                        .commit();
            } else {
                PreferencesManager.getInstance()
                        .edit()
                        .putInt("PREF_KEY_LAST_SELECT_MY_HOME", 1)
                        .commit();
            }

            //  マイホームへ戻る
            TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
        }
    }

    //endregion

    //region OnIsEditing

    @Override
    public boolean onIsEditing() {
        // A logged-out user never counts as editing. Otherwise editing means the saved list and
        // the temp copy differ.
        return (DataHolder.getInstance().mUserData.isLogin() && DataHolder.getInstance().mMyPointData.isDifferent(mEntityType, mEntityTempType));
    }

    @Override
    public boolean onIsEditingInBack() {
        // Back uses the same check as onIsEditing.
        return onIsEditing();
    }
    //endregion
}
