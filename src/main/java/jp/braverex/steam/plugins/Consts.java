/*
 * Constants shared by the push notification plugin classes: the preference file and key names, the
 * extras key and phase codes for notifications, the notification id and Play Services request
 * code, the GCM sender id, AWS Cognito and SNS settings, and the log tag. The phase codes become
 * the leading number of the "phase/json" string that SteamGearsMainActivity sends to Unity.
 */
package jp.braverex.steam.plugins;

import com.amazonaws.regions.Regions;

/**
 * 通知用の設定値をまとめたクラス
 */
public final class Consts
{
    /**
     * Name of the preference file that MessageReceivingService.onCreate opens into its static
     * savedValues.
     */
    public static final String PrefsKey_Preferences = "aos_Preferecnces";                     // Preferenceの名前

    /**
     * This key and the endpoint ARN key are written through PlayerPrefsNative, so they go to the
     * default shared preferences and not to the file named above.
     */
    public static final String PrefsKey_DeviceToken = "AWSSNS_DEVICE_TOKEN";                   // Preferenceのキー名 : DeviceToken
    public static final String PrefsKey_EndpointArn = "AWSSNS_ENDPOINT_ARN";                   // Preferenceのキー名 : EndpointArn
    public static final String PrefsKey_NumOfMissedMessages = "aos_NumOfMissingMessages";        // Preferenceのキー名 : MissingCount
    /**
     * Extras key holding the string "true" or "false"; SteamGearsMainActivity.onResume treats only
     * "true" as a message opened from a background notification.
     */
    public static final String Notification_Key_IsBackground = "aos_IsBackground";              // Notificationのキー名 : IsBackground
    /**
     * Prefixed to the JSON by getNotificationMessage, so a background message reads "0/{...}" and
     * a message received while playing reads "1/{...}".
     */
    public static final int Notification_Phase_On_BackGround = 0;
    public static final int Notification_Phase_On_Playing = 1;

    public static final String PrefsKey_TempMessage = "AWSSNS_TEMP_MESSAGE";
    // intentkeys

    public static final int IntentKey_NotificationNumber = 1001;
    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    public static final int IntentKey_ServicesResolutionRequest = 9000;


    // preferenceKeys
    public final static String PrefsKey_RegistrationComplete = "aos_RegistrationComplete";
    /**
     * Boolean in the default preferences, set true after registration succeeds and false when it
     * throws.
     */
    public final static String PrefsKey_SentTokenToServer = "aos_SentTokenToServer";

    // GCM用設定
    public static final String ProjectNumber = "YOUR_GCM_SENDER_ID"; // GCMの送信者ID

    // AWS用設定
    public static final String SNS_CognitoIdentityPoolId = "YOUR_COGNITO_IDENTITY_POOL_ID";                // CognitoのID
    /**
     * Region of the Cognito identity pool; the SNS client region is set separately on the next
     * line.
     */
    public static final Regions SNS_CognitoRegionType = Regions.AP_NORTHEAST_1;                                    // Regionの設定
    public static final Regions SNS_DefaultServiceRegionType = Regions.AP_NORTHEAST_1;                             // Regionの設定
    /**
     * The platform application ARN is used to create the device endpoint, which is then subscribed
     * to the topic ARN below.
     */
    public static final String SNS_PlatformApplicationArn = "YOUR_SNS_PLATFORM_APPLICATION_ARN";  // APPのArn
    public static final String SNS_TopicArn = "YOUR_SNS_TOPIC_ARN";                          // トピックのArn

    // デバグログタグ
    public static final String LogKey_GCM = "SteamGears_GCM";
}
