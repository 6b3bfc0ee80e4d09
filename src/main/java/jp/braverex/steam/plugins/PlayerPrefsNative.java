/*
 * Static string get, set and delete on the app's default SharedPreferences, called from Unity,
 * with each key name logged. The preferences object is resolved on first use from
 * UnityPlayer.currentActivity and cached for later calls.
 */
package jp.braverex.steam.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * unityから呼ばれる。Androidのアプリデータ保存処理
 */
public class PlayerPrefsNative {
    static SharedPreferences _sharedPreferences;

    public static SharedPreferences getPreferences()
    {
        // The first call needs UnityPlayer.currentActivity to be set.
        if (_sharedPreferences == null)
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return _sharedPreferences;
    }

    public static String getString(String key, String defaultString) {
        Log.i(Consts.LogKey_GCM, "読込: " + key);
        return getPreferences().getString(key, defaultString);
    }

    public static void setString(String key, String value) {
        Log.i(Consts.LogKey_GCM, "保存: " + key);
        // apply updates the in-memory values at once and writes to disk in the background.
        getPreferences().edit().putString(key, value).apply();
    }

    public static void deleteKey(String key) {
        Log.i(Consts.LogKey_GCM, "削除: " + key);
        getPreferences().edit().remove(key).apply();
    }
}
