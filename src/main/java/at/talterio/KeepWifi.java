/*
 * Lets the user start and stop KeepWifiService and shows its state, either as a status-bar
 * notification or as text in the screen. The service's stopped flag and the notification switch
 * are stored under the keys SERVICE_STOPPED and NOTIFY in the shared preference file
 * KEEP_WIFI_SERVICE, which the service and StartUpCheck also use. The buttons send START_SERVICE
 * or STOP_SERVICE intents to the service. The options menu turns notifications on or off and
 * stores that choice.
 */
package at.talterio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class KeepWifi extends Activity implements OnClickListener {

	/**
	 * Menu ids are shared by onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected,
	 * so the three methods find the same items.
	 */
	private final int MENU_NOTIFY = Menu.FIRST + 118;
	private final int MENU_ABOUT = Menu.FIRST + 119;

	/**
	 * This mirrors the NOTIFY preference and is loaded in onCreate before the first
	 * updateStateIndicator call.
	 */
	private boolean notificationOn = true;

	/**
	 * Name of the preference file that the activity, KeepWifiService and StartUpCheck all read and
	 * write.
	 */
	protected static final String KEEP_WIFI_SERVICE = "KeepWifiServicePrefs";
	/**
	 * Reads default to true when this key is absent, so a fresh install counts as stopped.
	 */
	protected static final String SERVICE_STOPPED = "KeepWifiServiceStopped";
	static final String START_SERVICE = "at.talterio.start_service";
	static final String STOP_SERVICE = "at.talterio.stop_service";
	static final String NOTIFY = "KeepWifiServiceNotified";

	private TextView stateIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences(KEEP_WIFI_SERVICE, MODE_PRIVATE);
		notificationOn = prefs.getBoolean(NOTIFY, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		stateIndicator = findViewById(R.id.stateIndicator);
		findViewById(R.id.startButton).setOnClickListener(this);
		findViewById(R.id.stopButton).setOnClickListener(this);

		// determine state and set notification accordingly
		updateStateIndicator(prefs.getBoolean(SERVICE_STOPPED, true));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		// The indicator is set to the requested state right away, because startService only queues
		// the intent.
		switch (view.getId()) {
		case R.id.startButton:
			startService(new Intent(this, KeepWifiService.class).setAction(START_SERVICE));
			updateStateIndicator(false);
			break;
		case R.id.stopButton:
			SharedPreferences prefs = getSharedPreferences(KEEP_WIFI_SERVICE,
					MODE_PRIVATE);
			// When the stored flag already says stopped, a stop press sends nothing, so no service
			// is created just to be stopped.
			if (!prefs.getBoolean(SERVICE_STOPPED, true)) {
				startService(new Intent(this, KeepWifiService.class)
				.setAction(STOP_SERVICE));
				updateStateIndicator(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(1, MENU_NOTIFY, 0, R.string.notify_on_off).setIcon(
				android.R.drawable.button_onoff_indicator_on);
		menu.add(2, MENU_ABOUT, 0, R.string.about_menu).setIcon(
				android.R.drawable.ic_menu_info_details);
		return supRetVal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean supRetVal = super.onPrepareOptionsMenu(menu);
		// This runs before each showing of the menu, so the icon follows notificationOn after
		// every toggle.
		if (notificationOn) {
			menu.findItem(MENU_NOTIFY).setIcon(
					android.R.drawable.button_onoff_indicator_on);
		} else {
			menu.findItem(MENU_NOTIFY).setIcon(
					android.R.drawable.button_onoff_indicator_off);
		}
		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case MENU_NOTIFY:
			if (notificationOn) {
				// Turning notifications off removes the posted notification by the same id that
				// KeepWifiService.showNotification uses.
				notificationOn = false;
				// remove notification
				((NotificationManager)getSystemService(KeepWifi.NOTIFICATION_SERVICE)).cancel(KeepWifiService.NOTIFICATION_ID);
			} else {
				notificationOn = true;
			}
			// The choice is committed before updateStateIndicator, because showNotification reads
			// NOTIFY from preferences rather than from this field. With notifications just turned
			// on, this reposts the notification at once.
			getSharedPreferences(KEEP_WIFI_SERVICE, MODE_PRIVATE)
			.edit().putBoolean(NOTIFY, notificationOn).commit();
			updateStateIndicator(getSharedPreferences(
					KeepWifi.KEEP_WIFI_SERVICE, MODE_PRIVATE).getBoolean(
							KeepWifi.SERVICE_STOPPED, true));
			handled = true;
			break;
		case MENU_ABOUT:
			String title = getString(R.string.app_name) + " " + getVersion();
			new AlertDialog.Builder(this)
			.setTitle(title)
			.setView(View.inflate(this, R.layout.about, null))
			.setIcon(R.drawable.keepwifi_icon_small)
			.setPositiveButton(R.string.ok, null)
			.show();
			handled = true;
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * With notifications on, the notification's tap action is the opposite of the state. If
	 * stopped is true, it sends START_SERVICE, and showNotification then picks the stopped text
	 * and icon because the message is null.
	 */
	private void updateStateIndicator(boolean stopped) {
		if (notificationOn) {
			stateIndicator.setText(R.string.state_in_statusbar);
			if (stopped) {
				KeepWifiService.showNotification(this, null,
						new Intent(this, KeepWifiService.class).setAction(KeepWifi.START_SERVICE));
			} else {
				KeepWifiService.showNotification(this, null,
						new Intent(this, KeepWifiService.class).setAction(KeepWifi.STOP_SERVICE));
			}
		} else {
			if (stopped) {
				stateIndicator.setText(R.string.service_state_stopped);
			} else {
				stateIndicator.setText(R.string.service_state_started);
			}
		}
	}

	private String getVersion() {
		// This is returned when the package lookup fails.
		String version = "1.0";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KeepWiFi", "Package name not found", e);
		}
		return version;
	}
}
