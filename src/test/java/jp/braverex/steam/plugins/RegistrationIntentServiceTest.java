/*
 * Runs the services started at launch and checks what registration stores, with and without
 * AwsStandIn listening. With it, the InstanceID token, the endpoint ARN made for that token and a
 * true sent flag are stored. Without it, the sent flag is stored as false and no ARN is stored. In
 * both cases the registration-complete local broadcast arrives.
 */
package jp.braverex.steam.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import aws.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private Application application;
    private SharedPreferences preferences;
    /**
     * Set by the local receiver; each test gets a fresh instance, so the flag starts false.
     */
    private boolean completed;

    @Before
    public void launchGame() {
        PluginState.reset();
        application = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed = true;
            }
        }, new IntentFilter(Consts.PrefsKey_RegistrationComplete));
        Launcher.installPlayServices();
        Robolectric.buildActivity(SteamGearsMainActivity.class).setup();
    }

    @Test
    public void registersTheDeviceWithAws() throws Exception {
        AwsStandIn aws = new AwsStandIn();
        try {
            Launcher.runStartedServices();
        } finally {
            aws.stop();
        }
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before
        // completed is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // InstanceID keeps its id in preferences, so this call gives the same token the service
        // got.
        String token = InstanceID.getInstance(application).getToken(Consts.ProjectNumber, "GCM", null);
        assertEquals(token, PlayerPrefsNative.getString(Consts.PrefsKey_DeviceToken, null));
        assertNotNull(aws.endpointArn(token));
        assertEquals(aws.endpointArn(token), PlayerPrefsNative.getString(Consts.PrefsKey_EndpointArn, null));
        assertTrue(preferences.getBoolean(Consts.PrefsKey_SentTokenToServer, false));
        assertTrue(completed);
    }

    @Test
    public void withAwsUnreachableTheDeviceStaysUnregistered() throws Exception {
        // No AwsStandIn is started, so the AWS calls find no server.
        Launcher.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preferences.contains(Consts.PrefsKey_SentTokenToServer));
        // The default of true, together with the contains check above, proves that false was
        // written rather than left unset.
        assertFalse(preferences.getBoolean(Consts.PrefsKey_SentTokenToServer, true));
        assertNull(PlayerPrefsNative.getString(Consts.PrefsKey_EndpointArn, null));
        assertTrue(completed);
    }
}
