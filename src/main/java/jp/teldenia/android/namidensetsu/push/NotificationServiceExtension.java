/*
 * Shapes OneSignal notifications as they arrive and turns a notification into the app's push
 * confirmation screen. onNotificationReceived sets the displayed title, sound and auto-cancel
 * through an extender; sendToApp reads the title, body and action payload and hands them to
 * TransitionManager.
 */
package jp.teldenia.android.namidensetsu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.IDisplayableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import jp.teldenia.android.namidensetsu.activity.TransitionManager;
import jp.teldenia.android.namidensetsu.util.OtherUtil;

import org.json.JSONException;

/**
 * OneSignal のリモート通知がデバイスへ届いた時のコールバック
 */
public class NotificationServiceExtension implements INotificationServiceExtension {

    /**
     * Key in the notification's additional data whose string value is parsed into a push request.
     */
    public static String ACTION_KEY = "action";

    @Override
    public void onNotificationReceived(@NonNull INotificationReceivedEvent notificationReceivedEvent) {
        IDisplayableMutableNotification notification = notificationReceivedEvent.getNotification();
        String appName="";
        try {
            Context context = notificationReceivedEvent.getContext();
            PackageManager packageManager = context.getPackageManager();
            // A failed lookup of the app's own package is rethrown unchecked rather than falling
            // back to a default title.
            ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), 0);
            appName = packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }

        // The app label becomes the title whenever the notification carries none.
        String title = appName;
        if(notification.getTitle() != null) {
            title = notification.getTitle();
        }
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Copied into a variable that is never reassigned because the lambda can only capture
        // effectively final locals, and title is reassigned above.
        String finalTitle = title;
        // The extender applies the title, the default notification sound and dismissal on tap to
        // the notification builder.
        notification.setExtender(builder ->
                builder.setContentTitle(finalTitle)
                        .setSound(sound)
                        .setAutoCancel(true)
        );
    }


    /**
     * 通知の内容をもとにプッシュ確認画面を開く
     *
     * @param context コンテキスト
     * @param result IDisplayableNotification
     */
    public static boolean sendToApp(Context context, IDisplayableNotification result) {
        try {
            String appName = context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(
                            context.getPackageName(), 0
                    )
            ).toString();

            String title = appName;
            String alert = "";

            if (result.getTitle() != null) {
                title = result.getTitle();
            }

            if (result.getBody() != null) {
                alert = result.getBody();
            }

            // Without additional data nothing opens and false is returned; a missing action key
            // makes getString throw JSONException, which is caught below and also gives false, as
            // does a refused transition.
            if (result.getAdditionalData() != null) {
                PushRequestExecutor.PushRequest request =
                        OtherUtil.parsePushUserData(result.getAdditionalData().getString(ACTION_KEY));
                if(!TransitionManager.getInstance().openPushConfirm(alert, title, request)) {
                    // 画面遷移できなかった時の処理
                    return false;
                }
                return true;
            }
            return false;

        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return false;
        }

    }

}
