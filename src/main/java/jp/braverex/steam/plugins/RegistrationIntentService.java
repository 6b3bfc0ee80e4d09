package jp.braverex.steam.plugins;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

//
// IntentServiceはワーカースレッドで非同期処理を行ってくれる。
// GCMトークンを取得し、AWS SNSへ登録する
//
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    public RegistrationIntentService() {
        // The name only labels the worker thread; intents are handled one at a time on it.
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(Consts.LogKey_GCM, "登録を開始.. ");
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocking network call, allowed here because onHandleIntent runs off the main thread.
            String token = instanceID.getToken(Consts.ProjectNumber,
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            // Registers with SNS before topic subscription; a failure here skips the remaining
            // steps and goes to the catch.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);

            // You should store a boolean that indicates whether the generated token has been
            // sent to your server. If the boolean is false, send the token to your server,
            // otherwise your server should have already received the token.
            sharedPreferences.edit().putBoolean(Consts.PrefsKey_SentTokenToServer, true).apply();

            // Registers with SNS again after the flag is set, so each successful run creates the
            // endpoint twice.
            sendRegistrationToServer(token);

        } catch (Exception e) {
            // Any exception, including AWS client errors, lands here and the flag is set to false.
            Log.d(TAG, "Failed to complete token refresh", e);
            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, this ensures that we'll attempt the update at a later time.
            sharedPreferences.edit().putBoolean(Consts.PrefsKey_SentTokenToServer, false).apply();
        }
        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent(Consts.PrefsKey_RegistrationComplete);
        // Broadcast on both success and failure; listeners must read the flag to tell which
        // happened.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Persist registration to third-party servers.
     *
     * Modify this method to associate the user's GCM registration token with any server-side account
     * maintained by your application.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        initAWSCognito(token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Topic names are prefixed with "/topics/" as GCM topic subscription requires.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }

    // Cognitoの認証情報を用意し、SNSへの登録へ進む
    private void initAWSCognito(String strGcmToken) {
        Log.i(Consts.LogKey_GCM, "Cognitoへ登録中. ");
        // Credentials come from the Cognito identity pool, so no fixed AWS keys are needed on the
        // device.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                getApplicationContext(),
                Consts.SNS_CognitoIdentityPoolId,
                Consts.SNS_CognitoRegionType
        );
        initAWSSns(credentialsProvider, strGcmToken);
    }

    private void initAWSSns(CognitoCachingCredentialsProvider credentialsProvider, String strGcmToken) {
        Log.i(Consts.LogKey_GCM, "SNSへ登録中. ");
        AmazonSNSClient snsClient = new AmazonSNSClient(credentialsProvider);
        snsClient.setRegion(Region.getRegion(Consts.SNS_DefaultServiceRegionType));

        // AWS SNSにデバイス情報を登録し、エンドポイント情報を受け取る
        CreatePlatformEndpointRequest req = new CreatePlatformEndpointRequest();
        req.setToken(strGcmToken);                                                      // デバイスのGCMから生成されたトークン
        req.setPlatformApplicationArn(Consts.SNS_PlatformApplicationArn);      // AWS SNSのアプリケーションARN
        req.setCustomUserData("任意の文字列");            // カスタムデータ
        // Synchronous network call; its exceptions propagate up to onHandleIntent's catch.
        CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(req);
        String arnValue = result.getEndpointArn(); // エンドポイントが発行される

        // エンドポイントをトピックに購読させる
        snsClient.subscribe(Consts.SNS_TopicArn, "application", arnValue);
        Log.i(Consts.LogKey_GCM, "完了. 端末に保存. ARN:" + arnValue);

        // 端末に保存します。
        PlayerPrefsNative.setString(Consts.PrefsKey_DeviceToken, strGcmToken);
        // Saved only after both the endpoint creation and the topic subscription succeeded.
        PlayerPrefsNative.setString(Consts.PrefsKey_EndpointArn, arnValue);
    }
}
