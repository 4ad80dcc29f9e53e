/*
 * Runs when a broadcast is received. It starts KeepWifiService again if the stored flag says the
 * service was last running.
 */
package at.talterio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * When the system boots, checks whether KeepWifiService needs to be started.
 */
public class StartUpCheck extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context
		.getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, Context.MODE_PRIVATE);
		boolean stopped = prefs.getBoolean(KeepWifi.SERVICE_STOPPED, true);
		if (!stopped) {
			// This intent carries no action, so handleStart treats it as a start.
			context.startService(new Intent(context.getApplicationContext(),
					KeepWifiService.class));
		}
	}
}
