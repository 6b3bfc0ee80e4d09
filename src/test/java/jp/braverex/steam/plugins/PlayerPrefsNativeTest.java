package jp.braverex.steam.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that, once the activity is launched, PlayerPrefsNative keeps the game's strings in the
 * app's default SharedPreferences. A value that is set reads back both through PlayerPrefsNative
 * and directly. After deleteKey the key is gone and getString returns the given default.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsNativeTest {
    @Before
    public void launchGame() {
        // Drops the cached _sharedPreferences and the other static state left by earlier tests.
        PluginState.reset();
        Robolectric.buildActivity(SteamGearsMainActivity.class).setup();
    }

    @Test
    public void keepsTheGamesStringsInTheDefaultPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        PlayerPrefsNative.setString("score", "120");
        assertEquals("120", preferences.getString("score", null));
        assertEquals("120", PlayerPrefsNative.getString("score", "0"));

        PlayerPrefsNative.deleteKey("score");
        assertFalse(preferences.contains("score"));
        assertEquals("0", PlayerPrefsNative.getString("score", "0"));
    }
}
