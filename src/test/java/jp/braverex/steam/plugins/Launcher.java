/*
 * Runs one full launch: the Play services package is installed, the activity is built, and every
 * service it started is run while AwsStandIn serves. The stored device token, endpoint ARN and
 * sent flag are then printed. Other tests reuse installPlayServices and runStartedServices.
 */
package jp.braverex.steam.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import aws.AwsStandIn;

/**
 * Starts the plug-in as Android would on a device with Play services, with Robolectric as
 * Android and the AWS stand-in as the server: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Robolectric's log goes to standard output so the run can be followed.
        ShadowLog.stream = System.out;
        AwsStandIn aws = new AwsStandIn();
        try {
            installPlayServices();
            Robolectric.buildActivity(SteamGearsMainActivity.class).setup();
            runStartedServices();
        } finally {
            // Stopped even when a step throws, so its fixed port is free for the next test.
            aws.stop();
        }
        System.out.println(Consts.PrefsKey_DeviceToken + "=" + PlayerPrefsNative.getString(Consts.PrefsKey_DeviceToken, ""));
        System.out.println(Consts.PrefsKey_EndpointArn + "=" + PlayerPrefsNative.getString(Consts.PrefsKey_EndpointArn, ""));
        // The sent flag is read from the default SharedPreferences directly, not through
        // PlayerPrefsNative.
        System.out.println(Consts.PrefsKey_SentTokenToServer + "=" + PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(Consts.PrefsKey_SentTokenToServer, false));
    }

    static void installPlayServices() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Does Android's part for each service that was started: creates it and hands an IntentService its intent. */
    static void runStartedServices() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue, so a service started by another service run here is also run, in start
        // order.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // IntentServices go through handleIntent so their work runs synchronously; other
            // services only get onCreate, not onStartCommand.
            if (IntentService.class.isAssignableFrom(service)) {
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(service.asSubclass(Service.class), intent).create();
            }
        }
    }
}
