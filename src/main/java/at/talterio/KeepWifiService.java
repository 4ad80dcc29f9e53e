/*
 * The service keeps Wi-Fi active. The start action takes a full Wi-Fi lock, sets the system Wi-Fi
 * sleep policy to never, posts a notification whose tap stops the service, and records the service
 * as running. The stop action records it as stopped, restores the default sleep policy and stops
 * the service. onDestroy then releases the lock. showNotification is static so the activity can
 * post the same notification. The activity's indicator, StartUpCheck and the stop button all rely
 * on the SERVICE_STOPPED flag this service writes.
 */
package at.talterio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

public class KeepWifiService extends Service {

	private WifiManager.WifiLock lock;
	private WifiManager manager;
	/**
	 * The activity also uses this id to cancel the notification. Posting it again replaces the
	 * earlier notification, so at most one is shown.
	 */
	static final int NOTIFICATION_ID = 2125;
	/**
	 * This gates only the debug log written when the lock is created.
	 */
	private final boolean LOCAL_LOGD = true;
	private static final String TAG = "KeepWifiService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Platforms without onStartCommand call this method. Both entry points delegate to
	 * handleStart, so the behaviour is the same.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return handleStart(intent, startId);
	}

	public int handleStart(Intent intent, int startId) {
		// Any action other than STOP_SERVICE takes the start path. This includes the action-less
		// intent from StartUpCheck, whose getAction() is null.
		String action = KeepWifi.START_SERVICE;
		if (intent != null) {
			// a sticky service restarted by the system gets a null intent,
			// in that case the service is started again.
			action = intent.getAction();
		}
		if (KeepWifi.STOP_SERVICE.equals(action)) {
			getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, MODE_PRIVATE)
			.edit().putBoolean(KeepWifi.SERVICE_STOPPED, true).commit();
			// restore the default sleep policy
			Settings.System.putInt(getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
			showNotification(this, getString(R.string.service_state_stopped),
					new Intent(this, KeepWifiService.class).setAction(KeepWifi.START_SERVICE));
			// stopSelf leads to onDestroy, which releases the lock and posts the stopped
			// notification again. START_NOT_STICKY keeps the system from restarting the service.
			stopSelf();
			return START_NOT_STICKY;
		} else {
			manager = (WifiManager) getSystemService(WIFI_SERVICE);
			// a repeated start keeps the lock that is already held, so onDestroy releases it
			if (lock == null) {
				if (LOCAL_LOGD) {
					Log.d(TAG, "Full WiFi-lock created (cupcake)");
				}
				// WIFI_MODE_FULL keeps the Wi-Fi radio fully active while the lock is held.
				lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
				lock.acquire();
			}
			// The sleep policy is written on every start, even when the lock was already held.
			Settings.System.putInt(getContentResolver(),
					Settings.System.WIFI_SLEEP_POLICY,
					Settings.System.WIFI_SLEEP_POLICY_NEVER);
			Log.d(TAG,"service started: " + (lock.isHeld() ? "WiFi is locked" : "WiFi is not locked"));
			showNotification(this, getString(R.string.service_state_started),
					new Intent(this, KeepWifiService.class).setAction(KeepWifi.STOP_SERVICE));
			getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, MODE_PRIVATE)
			.edit().putBoolean(KeepWifi.SERVICE_STOPPED, false).commit();
			// START_STICKY makes the system restart the service after it is killed. That restart
			// arrives with a null intent and goes down the start path.
			return START_STICKY;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recording stopped here keeps StartUpCheck from restarting the service at boot and makes
		// the activity show it as stopped.
		getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, MODE_PRIVATE)
		.edit().putBoolean(KeepWifi.SERVICE_STOPPED, true).commit();
		// The lock exists only after a start path has run.
		if (lock != null) {
			lock.release();
			Log.d(TAG, "lock released");
		}
		showNotification(this, getString(R.string.service_state_stopped),
				new Intent(this, KeepWifiService.class).setAction(KeepWifi.START_SERVICE));
		Log.d(TAG, "service destroyed");
	}

	/**
	 * Shows the ongoing notification with the current service state.
	 * Selecting the notification sends the given intent to this service.
	 */
	protected static void showNotification(Context ctx, String extra_msg, Intent intent) {
		// only shown when the user has notifications enabled
		boolean showNotification = ctx.getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, MODE_PRIVATE).getBoolean(KeepWifi.NOTIFY, true);
		// When NOTIFY is false, nothing is posted and any existing notification stays until it is
		// cancelled.
		if (showNotification) {
			String notify_msg = extra_msg;
			NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(NOTIFICATION_SERVICE);
			Notification notification;
			PendingIntent contentIntent;
			// START_SERVICE means the service is stopped, so a tap restarts it. Any other action
			// gives the started icon and text, and a tap sends that intent instead. Both branches
			// use request code 0 and no flags.
			if (intent.getAction().equals(KeepWifi.START_SERVICE)) {
				contentIntent = PendingIntent.getService(ctx, 0, intent, 0);
				if (notify_msg == null) {
					notify_msg = ctx.getString(R.string.service_state_stopped);
				}
				notification = new Notification(
						R.drawable.keepwifi_notify,
						ctx.getString(R.string.service_name),
						System.currentTimeMillis());
			} else {
				contentIntent = PendingIntent.getService(ctx, 0, intent, 0);
				if (notify_msg == null) {
					notify_msg = ctx.getString(R.string.service_state_started);
				}
				notification = new Notification(
						R.drawable.keepwifi_notify_on,
						ctx.getString(R.string.service_name),
						System.currentTimeMillis());
			}
			// These flags make the notification ongoing and keep it from being cleared by the
			// user.
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(
					ctx,
					ctx.getString(R.string.service_name),
					notify_msg,
					contentIntent);
			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}
}
