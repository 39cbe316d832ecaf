/*
 * Turns a push payload string into a PushRequest and opens the screen its action code selects,
 * reporting through a boolean whether a screen was opened. getPushRequest parses the string, and
 * execPushRequest dispatches on mAction to private helpers that drive TransitionManager.
 */
package jp.teldenia.android.namidensetsu.push;

import android.os.Bundle;

import java.io.Serializable;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.data.DataHolder;
import jp.teldenia.android.namidensetsu.db.SurfAreaListEntity;
import jp.teldenia.android.namidensetsu.debug.DebugPush;
import jp.teldenia.android.namidensetsu.fragment.PointDetailTideInformationOrder;
import jp.teldenia.android.namidensetsu.fragment.TideInformationContentFragment;
import jp.teldenia.android.namidensetsu.fragment.TideInformationFragment;
import jp.teldenia.android.namidensetsu.fragment.TideToolFragment;
import jp.teldenia.android.namidensetsu.fragment.WeatherInformationFragment;
import jp.teldenia.android.namidensetsu.preferences.PreferencesManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;
import jp.teldenia.android.namidensetsu.util.SharedStringBuilder;

/**
 * 遷移実行クラス
 */
public class PushRequestExecutor {
    public static final String PUSH_TAG = "PUSH_TAG";

    /**
     * プッシュリクエストデータを取得する
     *
     * @param pushRequest プッシュリクエスト文字列
     */
    public static PushRequest getPushRequest(String pushRequest) {
        // メッセージ無ければ何もしない
        if (OtherUtil.isEmptyString(pushRequest)) {
            // Empty input gives null, which callers must check before passing the result to
            // execPushRequest.
            return null;
        }

        DebugPush.putLog(SharedStringBuilder.get()
                .append("プッシュ実行要求(")
                .append(pushRequest)
                .append(')')
                .toString());

        PushRequest request = new PushRequest();

        request = OtherUtil.parsePushUserData(pushRequest);

        return request;
    }

    /**
     * Returns false without any transition when the user is not logged in.
     */
    public static boolean execPushRequest(PushRequest request) {
        // 画面遷移が可能か
        if (!DataHolder.getInstance().mUserData.isLogin()) {
            return false;
        }

        boolean todo;
        // Action 1 opens the point detail for the point id; 2 and 3 both open the typhoon tab of
        // the tide tool; 4 opens the point detail using the area id as the point id; any other
        // code is logged and yields false.
        switch (request.mAction) {
            case 1:
                todo = execActionPointDetail(request.mPushPointId);
                break;
            case 2:
            case 3:
                todo = execActionUmiTyphoonAlarm();
                break;
            case 4:
                todo = execActionPointDetail(request.mPushAreaId);
                break;

            default:
                DebugPush.putLog(SharedStringBuilder.get()
                        .append("パラメータ[action]:")
                        .append(request.mAction)
                        .toString());
                todo = false;
                break;
        }

        return todo;
    }

    /**
     * Fails when no point with this id is in the database; otherwise it stores 0 as the
     * last-selected My Home preference and opens the weather information detail on top of the My
     * Home scene.
     */
    private static boolean execActionPointDetail(String pushPointId) {
        if (DataHolder.getInstance().mPointListData.getPointListEntityWithDb(pushPointId) == null) {
            return false;
        }

        PointDetailTideInformationOrder.DETAIL_TYPE type
                = PointDetailTideInformationOrder.DETAIL_TYPE.WEATHER_INFORMATION;
        if (type == PointDetailTideInformationOrder.DETAIL_TYPE.DONT_CARE) {
            return false;
        }

        // マイホーム画面の表示形式を設定
        PreferencesManager.getInstance().edit().putInt("PREF_KEY_LAST_SELECT_MY_HOME", 0).commit();

        // シーン起動
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.MY_HOME, null);
        // Pending transitions run before the point detail is requested, so the detail opens after
        // the My Home scene has been applied.
        TransitionManager.getInstance().executePendingTransaction();
        TransitionManager.getInstance().openPointDetail(type, pushPointId, PointDetailTideInformationOrder.COMPONENT.DEFAULT);
        return true;
    }

    /**
     * Maps the surf area to its mGaikyoAreaId, passing -1 when the area is unknown, and always
     * returns true.
     */
    private static boolean execActionWaveAlarm(int areaId) {
        SurfAreaListEntity entity = DataHolder.getInstance().mSurfAreaListData.getEntity(areaId);
        Bundle bundle = TideInformationFragment.getParameter(entity != null ? entity.mGaikyoAreaId : -1,
                TideInformationContentFragment.TYPE.DEFAULT);
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_INFORMATION, bundle);
        return true;
    }

    private static boolean execActionTyphoonAlarm() {
        Bundle bundle = WeatherInformationFragment.getParameter(WeatherInformationFragment.TYPE.TYPHOON);
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.WEATHER, bundle);
        return true;
    }

    private static boolean execActionUmiTyphoonAlarm() {
        Bundle bundle = TideToolFragment.getParameterType(TideToolFragment.TYPE.TYPHOON);
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_TOOL, bundle);
        return true;
    }

    /**
     * Unlike the surf variant, an unknown area gives false and the area id is passed through
     * unchanged.
     */
    private static boolean execActionWeatherAlarm(int areaId) {
        if (DataHolder.getInstance().mAreaListData.getEntity(areaId) == null) {
            return false;
        }

        Bundle bundle = TideInformationFragment.getParameter(areaId,
                TideInformationContentFragment.TYPE.DEFAULT);
        TransitionManager.getInstance().openScene(TransitionManager.SCENE.TIDE_INFORMATION, bundle);
        return true;
    }


    /**
     * Parsed payload of an action code plus point and area ids; being Serializable, it can be
     * placed in a Bundle or Intent extra.
     */
    public static class PushRequest implements Serializable {
        public int mAction;
        public String mPushPointId;
        public String mPushAreaId;
    }
}
