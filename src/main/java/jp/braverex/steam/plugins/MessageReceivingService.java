/*
 * Holds the static state for push handling and routes a received message bundle to the main
 * activity. In the foreground case the bundle is flagged and the activity is started at once. In
 * the background case a status bar notification is posted whose tap opens the activity, and the
 * message is also saved as a "phase/json" string so SteamGearsMainActivity.onResume can forward it
 * to Unity. The service is only started, never bound; its onCreate fills the shared preferences
 * field.
 */
package jp.braverex.steam.plugins;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MessageReceivingService extends Service
{
    private GoogleCloudMessaging gcm;

    public MessageReceivingService()
    {
    }

    /**
     * Null until this service's onCreate has run; SteamGearsMainActivity.onResume copies it.
     */
    static public SharedPreferences savedValues;
    /**
     * Decoded from the app icon on the first notification and reused for every later one.
     */
    public static Bitmap largeIcon;
    /**
     * Formatted message from the last background notification; SteamGearsMainActivity.onResume
     * sends it to Unity and sets it back to null.
     */
    static public String lastReceivedMessage;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is used through startService.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        savedValues = getSharedPreferences(Consts.PrefsKey_Preferences, Context.MODE_PRIVATE);
        // マルチプロセスモードで開き直す
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Reopened in multi-process mode on API levels above GINGERBREAD; the first call still runs
            // on every level so the field is never left null.
            savedValues = getSharedPreferences(Consts.PrefsKey_Preferences, Context.MODE_MULTI_PROCESS);
        }
    }

    // [Foreground]通知をC#に送ります。
    static public void OnReceiveForeground(Bundle args, Context context)
    {
        // フラグをセット
        args.putString(Consts.Notification_Key_IsBackground, "false");
        Intent intent = new Intent();
        // 起動するActivityを設定
        intent.setClass(context, SteamGearsMainActivity.class);
        // All extras are copied, including the background flag just set.
        intent.putExtras(args);

        // NEW_TASK is required when starting an activity from a context that is not an Activity,
        // such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // アクティビティ起動
        context.startActivity(intent);
    }


    // [Background]ステータスバーに通知を発行します。
    protected static void OnReceiveBackground(Bundle extras, Context context)
    {
        // 通知欄にメッセージを表示する処理を作成
        // フラグをセット
        extras.putString(Consts.Notification_Key_IsBackground, "true");
        Intent activityIntent = new Intent();
        // 起動するActivityを設定
        activityIntent.setClass(context, SteamGearsMainActivity.class);
        activityIntent.putExtras(extras);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If the package lookup fails, postNotification returns without posting, but the message
        // is still saved on the next line. Missing "title" or "message" keys give null text.
        postNotification(activityIntent, context, extras.getString("title"), extras.getString("message"));
        // 保存しておく
        lastReceivedMessage = SteamGearsMainActivity.getNotificationMessage(SteamGearsMainActivity.getMessage(activityIntent), Consts.Notification_Phase_On_BackGround);
    }

    // リクエスト通知を投げます
    protected static void postNotification(Intent activityIntent, Context context, String title, String message)
    {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        int iconid;
        try {
            // GET_META_DATA lookup of this app's own package, used only for its icon resource id.
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            iconid = ai.icon;

            // アイコンが未設定の時は、アプリのアイコンデータを設定
            if (largeIcon == null) {
                // Only the first call decodes the bitmap; later notifications reuse it even if the
                // icon changes.
                largeIcon = BitmapFactory.decodeResource(context.getResources(), iconid);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // On lookup failure no notification is shown.
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be used only once; one still
        // waiting gets this message's extras (FLAG_UPDATE_CURRENT).
        PendingIntent pending = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification on tap, and DEFAULT_ALL turns on the default sound,
        // vibration and lights. Because every notification is posted with the fixed id 1001, a new
        // one replaces the one before it.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(iconid)       // ステータスバーとドロワーのアイコン
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .getNotification();

        // ID 1001の通知IDを指定して表示
        mNotificationManager.notify(Consts.IntentKey_NotificationNumber, notification);
    }

}
