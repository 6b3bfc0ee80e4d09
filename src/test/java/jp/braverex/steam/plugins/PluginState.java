package jp.braverex.steam.plugins;

import com.unity3d.player.UnityPlayer;

/** Clears the static state that the plug-in's classes keep, which outlives each Robolectric test. */
final class PluginState {
    static void reset() {
        UnityPlayer.currentActivity = null;
        PlayerPrefsNative._sharedPreferences = null;
        MessageReceivingService.savedValues = null;
        MessageReceivingService.largeIcon = null;
        MessageReceivingService.lastReceivedMessage = null;
        // true until an activity reports otherwise, so nothing counts as in the foreground before
        // a launch.
        SteamGearsMainActivity.inBackground = true;
    }
}
