/*
 * Launches the KeepWifi activity the way the launcher would, then checks its screen, the
 * notification shown while stopped, and the two options-menu actions. The static helpers are
 * shared with the other test classes. They read the private shared preferences named
 * KeepWifi.KEEP_WIFI_SERVICE, the notification posted under KeepWifiService.NOTIFICATION_ID and
 * the action its tap would send, and the state line text. notification() is null when nothing is
 * posted, while tapAction and assertNotification assume a notification exists.
 */
package at.talterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, started as the launcher starts it, and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class KeepWifiTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves the MAIN/LAUNCHER intent through the package manager, so info is null and the next
	 * line throws if the manifest declares no launcher activity in this package.
	 */
	static KeepWifi launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// setup runs the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(KeepWifi.class, launch).setup().get();
	}

	static Notification notification() {
		return shadowOf((NotificationManager)app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(KeepWifiService.NOTIFICATION_ID);
	}

	static String stateLine(KeepWifi activity) {
		return ((TextView)activity.findViewById(R.id.stateIndicator)).getText().toString();
	}

	static String tapAction() {
		// The saved intent is the one wrapped in the PendingIntent, and its action tells what a
		// tap would request.
		return shadowOf(notification().contentIntent).getSavedIntent().getAction();
	}

	static void assertNotification(int icon, int text, String tapAction) {
		assertEquals(icon, notification().icon);
		assertEquals(app().getString(text), shadowOf(notification()).getContentText());
		assertEquals(tapAction, tapAction());
	}

	/**
	 * The caller picks the default so that a missing key fails the check instead of passing by
	 * accident.
	 */
	static boolean stored(String key, boolean defaultValue) {
		return app().getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, Context.MODE_PRIVATE)
				.getBoolean(key, defaultValue);
	}

	static void store(String key, boolean value) {
		// commit writes synchronously, so the activity or service reads the new value right away.
		app().getSharedPreferences(KeepWifi.KEEP_WIFI_SERVICE, Context.MODE_PRIVATE)
				.edit().putBoolean(key, value).commit();
	}

	@Test
	public void launcherOpensScreenAndShowsStoppedNotification() {
		KeepWifi activity = launch();
		assertNotNull(activity.findViewById(R.id.headline));
		assertNotNull(activity.findViewById(R.id.startButton));
		assertNotNull(activity.findViewById(R.id.stopButton));
		assertEquals(app().getString(R.string.state_in_statusbar), stateLine(activity));
		assertNotification(R.drawable.keepwifi_notify, R.string.service_state_stopped,
				KeepWifi.START_SERVICE);
	}

	@Test
	public void notifyMenuTurnsNotificationOffAndOn() {
		KeepWifi activity = launch();
		// Clicking this item turns notifications off: the stored flag becomes false, no
		// notification remains, and the state line shows the stopped text instead of pointing to
		// the status bar.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 118);
		assertFalse(stored(KeepWifi.NOTIFY, true));
		assertNull(notification());
		assertEquals(app().getString(R.string.service_state_stopped), stateLine(activity));
		assertEquals(android.R.drawable.button_onoff_indicator_off, menuIcon(activity));

		shadowOf(activity).clickMenuItem(Menu.FIRST + 118);
		// With default false, this passes only if true was actually stored.
		assertEquals(true, stored(KeepWifi.NOTIFY, false));
		assertEquals(KeepWifi.START_SERVICE, tapAction());
		assertEquals(app().getString(R.string.state_in_statusbar), stateLine(activity));
		assertEquals(android.R.drawable.button_onoff_indicator_on, menuIcon(activity));
	}

	private static int menuIcon(KeepWifi activity) {
		// Runs both menu callbacks on a fresh menu, so the icon reflects what onPrepareOptionsMenu
		// leaves, then reports the resource the drawable was created from.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return shadowOf(menu.findItem(Menu.FIRST + 118).getIcon()).getCreatedFromResId();
	}

	@Test
	public void aboutMenuShowsDialogWithVersion() throws Exception {
		KeepWifi activity = launch();
		shadowOf(activity).clickMenuItem(Menu.FIRST + 119);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String versionName = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), 0).versionName;
		// Expected title is "KeepWifi " followed by the versionName from the package info.
		assertEquals("KeepWifi " + versionName, shadowOf(dialog).getTitle().toString());
		assertNotNull(shadowOf(dialog).getView().findViewById(R.id.scrollView));
		assertEquals(R.drawable.keepwifi_icon_small, shadowOf(dialog).getIconId());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
