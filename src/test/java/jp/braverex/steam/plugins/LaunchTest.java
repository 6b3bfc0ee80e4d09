package jp.braverex.steam.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks what building SteamGearsMainActivity through setup does, with and without the Play
 * services package installed. With the package, the activity stays open, is in the foreground,
 * becomes UnityPlayer.currentActivity and starts MessageReceivingService then
 * RegistrationIntentService with no dialog. Without it, an error dialog shows and only
 * MessageReceivingService starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void resetState() {
        PluginState.reset();
    }

    @Test
    public void withPlayServicesStartsTheGameAndRegistration() {
        // Installed before the build so that GoogleApiAvailability finds the package during
        // launch.
        Launcher.installPlayServices();
        SteamGearsMainActivity activity = Robolectric.buildActivity(SteamGearsMainActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        assertFalse(SteamGearsMainActivity.inBackground);
        assertSame(activity, UnityPlayer.currentActivity);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertStarted(MessageReceivingService.class, application.getNextStartedService());
        assertStarted(RegistrationIntentService.class, application.getNextStartedService());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutPlayServicesShowsTheErrorDialogAndDoesNotRegister() {
        Robolectric.buildActivity(SteamGearsMainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertStarted(MessageReceivingService.class, application.getNextStartedService());
        // getNextStartedService takes started services in start order; null means none was started
        // after MessageReceivingService.
        assertNull(application.getNextStartedService());
    }

    private static void assertStarted(Class<?> service, Intent intent) {
        // Compares the class name of the intent's explicit component; an intent with no component
        // would make this throw.
        assertEquals(service.getName(), intent.getComponent().getClassName());
    }
}
