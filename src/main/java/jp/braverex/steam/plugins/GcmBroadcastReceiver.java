/*
 * Routes each push's extras, with the receiving context, to MessageReceivingService's foreground
 * or background handler according to SteamGearsMainActivity's static inBackground flag.
 */
package jp.braverex.steam.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GCMからのプッシュ通知を受け取り、ゲームの状態に合わせて処理を振り分ける
 */
public class GcmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!SteamGearsMainActivity.inBackground)
            MessageReceivingService.OnReceiveForeground(intent.getExtras(), context);
        else
            MessageReceivingService.OnReceiveBackground(intent.getExtras(), context);
    }
}
