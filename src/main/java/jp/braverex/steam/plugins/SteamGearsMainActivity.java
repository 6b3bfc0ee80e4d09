/*
 * The Unity activity that starts push handling and delivers messages to Unity. onCreate starts
 * MessageReceivingService and, if Play Services is usable, the registration service. Each onResume
 * converts the current intent's extras into a "phase/json" string, sends it to the Unity object
 * NativeReceiver and clears the extras. It then sends any message saved by a background
 * notification. The static inBackground flag follows onStop and onResume.
 */
package jp.braverex.steam.plugins;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class SteamGearsMainActivity extends UnityPlayerActivity
{
    // メンバ変数
    private SharedPreferences savedValues;
    /**
     * True until the first onResume, then set false on resume and true on stop.
     */
    public static Boolean inBackground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // このアプリは通知系を管理する「もう一つの」サービスを起動する
        Intent service = new Intent(this, MessageReceivingService.class);
        // The service's onCreate fills MessageReceivingService.savedValues, which onResume later
        // copies.
        startService(service);
        callRegistrationIntentService();
    }


    // Play Servicesが使用可能ならGCM登録処理を開始する
    private void callRegistrationIntentService() {
        if (checkPlayServices()) {

            // Start IntentService to register this application with GCM.
            // 非同期処理のIntentServiceを立てて、登録処理をします
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    private boolean checkPlayServices() {
        Log.i(Consts.LogKey_GCM, "play serviceが使用可能かをチェック開始");
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Both failure branches return false, so registration does not start. A resolvable error
        // shows a dialog with request code 9000; otherwise the activity finishes.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, Consts.IntentKey_ServicesResolutionRequest)
                        .show();
            } else {
                Log.i(Consts.LogKey_GCM, "play serviceは使用不可能です..");
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        inBackground = false;

        // 変数チェック
        savedValues = MessageReceivingService.savedValues;

        // メッセージが設定されているか(起動時のIntentから取得する)
        HashMap<String, Object> data = getMessage(getIntent());

        // メッセージがあるか
        if (!data.isEmpty())
        {
            Log.i(Consts.LogKey_GCM, "メッセージがありました。");
            // MessageReceivingServiceで射出したメッセージのフェーズを確認
            if ("true".equals(data.get(Consts.Notification_Key_IsBackground)))
            {
                // A missing flag or "false" counts as a message received while playing.
                handleNotification(data, Consts.Notification_Phase_On_BackGround);
                // 通知から開いた: 保存したメッセージと同じなので二度は送らない
                MessageReceivingService.lastReceivedMessage = null;
            }
            else
                handleNotification(data, Consts.Notification_Phase_On_Playing);
            // 次のonResumeで同じメッセージを送らないよう、extrasを消す
            getIntent().replaceExtras((Bundle) null);
        }
        else
        {
            Log.i(Consts.LogKey_GCM, "メッセージがありませんでした。");
        }

        // 最後のメッセージ
        if (MessageReceivingService.lastReceivedMessage != null)
        {
            // Unity側の関数を呼び出します。
            sendOnReceiveNotification(MessageReceivingService.lastReceivedMessage);
            // Cleared so the next resume does not send the same message again.
            MessageReceivingService.lastReceivedMessage = null;
        }
    }

    void handleNotification(HashMap<String, Object> data, int phase)
    {
        // デバッグ用に内容を列挙
        String msg = "";
        // Joins every key and value, one per line, for the log only.
        for (String key : data.keySet())
            msg += key + " : " + data.get(key) + "\n";
        Log.i(Consts.LogKey_GCM, "次のメッセージを処理します。\n" + msg);
        String strMessage = getNotificationMessage(data, phase);
        // Unity側の関数を呼び出します。
        sendOnReceiveNotification(strMessage);

    }

    // Unity側のNativeReceiverへ通知内容を送ります
    void sendOnReceiveNotification(String strMessage)
    {
        Log.i(Consts.LogKey_GCM, "C#を呼び出します。 OnReceiveInvitation - args:" + strMessage);
        // Calls method OnReceiveNotification on the Unity object named NativeReceiver with one
        // string argument.
        UnityPlayer.UnitySendMessage("NativeReceiver", "OnReceiveNotification", strMessage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launching intent. Since onResume
        // runs after onNewIntent, the new extras get handled.
        setIntent(intent);
    }

    //
    // Intentのextrasをマップに変換します。数値に変換できる文字列は数値にします。
    //
    public static HashMap<String, Object> getMessage(Intent intent)
    {
        // An empty map is returned for a null intent or null extras, which onResume reads as no
        // message.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Object value = bundle.get(key);
                    if (value instanceof String) {
                        try {
                            // A string that parses as an int is stored as an Integer: "42" becomes
                            // 42 and "007" becomes 7. "3.5", "abc" or values outside the int range
                            // stay strings.
                            int intVal = Integer.parseInt((String) value);
                            hashMap.put(key, intVal);
                        } catch (NumberFormatException nfe) {
                            hashMap.put(key, value);
                        }
                    } else {
                        // Non-string values are kept as they are.
                        hashMap.put(key, value);
                    }
                }
            }
        }
        // 空は空のまま -> 呼び出し側で判定する
        return hashMap;
    }

    public static String getNotificationMessage(HashMap<String, Object> data, int phase)
    {
        JSONObject jsonObject = new JSONObject(data);
        // Locale.US keeps the phase digits ASCII. For example, phase 1 with title "Hi" and count 3
        // gives 1/{"title":"Hi","count":3}, with key order set by the HashMap.
        return String.format(Locale.US, "%d/%s", phase, jsonObject);
    }
}
