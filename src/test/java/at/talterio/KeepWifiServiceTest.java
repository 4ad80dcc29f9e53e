/*
 * Drives KeepWifiService under Robolectric to check that start and stop requests reach it and
 * leave the expected wifi lock, stored flag, sleep policy and notification. The requests come from
 * the activity's buttons, a notification tap or a direct restart call. Each test gets a service
 * that is created but not yet started. deliverSentIntent takes the next intent the app queued and
 * feeds it through startCommand, so every click must be followed by a delivery before its effects
 * are checked. Helpers imported from KeepWifiTest read shared preferences, the notification and
 * the activity's state line.
 */
package at.talterio;

import static at.talterio.KeepWifiTest.app;
import static at.talterio.KeepWifiTest.assertNotification;
import static at.talterio.KeepWifiTest.launch;
import static at.talterio.KeepWifiTest.notification;
import static at.talterio.KeepWifiTest.stateLine;
import static at.talterio.KeepWifiTest.store;
import static at.talterio.KeepWifiTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Start and stop, from the buttons and from the notification, as the service carries them out. */
@RunWith(RobolectricTestRunner.class)
public class KeepWifiServiceTest {

	/**
	 * One service instance per test, created but not started; intents reach it only through
	 * deliverSentIntent or a direct onStartCommand call.
	 */
	private final ServiceController<KeepWifiService> controller =
			Robolectric.buildService(KeepWifiService.class).create();

	/** Hands the intent that the app last sent on to the service, as Android would. */
	private Intent deliverSentIntent() {
		// Takes the oldest queued start request; if nothing was queued this is null and the next
		// line throws.
		Intent sent = shadowOf(app()).getNextStartedService();
		assertEquals(KeepWifiService.class.getName(), sent.getComponent().getClassName());
		// Every delivery uses flags 0 and startId 1.
		controller.withIntent(sent).startCommand(0, 1);
		return sent;
	}

	private WifiManager.WifiLock lock() {
		// Reads the service's private field named lock by reflection, so renaming that field
		// breaks these tests.
		return ReflectionHelpers.getField(controller.get(), "lock");
	}

	private static int sleepPolicy() {
		// -1 comes back when the setting was never written, so a missing write fails any
		// comparison with a real policy value.
		return Settings.System.getInt(app().getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, -1);
	}

	/**
	 * The default true means the first check passes only if a false value was actually stored.
	 */
	private static void assertStarted() {
		assertFalse(stored(KeepWifi.SERVICE_STOPPED, true));
		assertEquals(Settings.System.WIFI_SLEEP_POLICY_NEVER, sleepPolicy());
		assertNotification(R.drawable.keepwifi_notify_on, R.string.service_state_started,
				KeepWifi.STOP_SERVICE);
	}

	@Test
	public void startButtonKeepsWifiAwake() {
		KeepWifi activity = launch();
		activity.findViewById(R.id.startButton).performClick();
		assertEquals(KeepWifi.START_SERVICE, deliverSentIntent().getAction());
		assertTrue(lock().isHeld());
		assertStarted();
		assertEquals(app().getString(R.string.state_in_statusbar), stateLine(activity));
		// Holds on to the lock from the first start so that, after a second start and destroy, the
		// test can check this original lock was released.
		WifiManager.WifiLock first = lock();
		activity.findViewById(R.id.startButton).performClick();
		deliverSentIntent();
		controller.destroy();
		assertFalse(first.isHeld());
	}

	@Test
	public void stopButtonStopsRunningServiceOnly() {
		KeepWifi activity = launch();
		activity.findViewById(R.id.startButton).performClick();
		deliverSentIntent();
		activity.findViewById(R.id.stopButton).performClick();
		assertEquals(KeepWifi.STOP_SERVICE, deliverSentIntent().getAction());
		// With default false this passes only if the stop path wrote true.
		assertTrue(stored(KeepWifi.SERVICE_STOPPED, false));
		assertEquals(Settings.System.WIFI_SLEEP_POLICY_DEFAULT, sleepPolicy());
		assertNotification(R.drawable.keepwifi_notify, R.string.service_state_stopped,
				KeepWifi.START_SERVICE);
		// The stop path must call stopSelf; destroy is then run by hand because the controller
		// does not run it on its own.
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		assertFalse(lock().isHeld());

		// Once stopped, another stop click must queue no intent at all.
		activity.findViewById(R.id.stopButton).performClick();
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void notificationTapStartsAndStopsService() throws Exception {
		launch();
		// Sending the content intent stands in for a tap and queues a start request just as the
		// button does.
		notification().contentIntent.send();
		assertEquals(KeepWifi.START_SERVICE, deliverSentIntent().getAction());
		assertStarted();
		notification().contentIntent.send();
		assertEquals(KeepWifi.STOP_SERVICE, deliverSentIntent().getAction());
		assertTrue(stored(KeepWifi.SERVICE_STOPPED, false));
	}

	@Test
	public void notificationsOffPostNothingAndStateLineShowsState() {
		// Stored before launch so the setting is already in place when the activity starts.
		store(KeepWifi.NOTIFY, false);
		KeepWifi activity = launch();
		activity.findViewById(R.id.startButton).performClick();
		deliverSentIntent();
		assertNull(notification());
		assertEquals(app().getString(R.string.service_state_started), stateLine(activity));
	}

	@Test
	public void restartWithoutIntentTakesStartPath() {
		// A null intent is what a restarted sticky service receives; it must return START_STICKY
		// and behave as a start.
		assertEquals(Service.START_STICKY, controller.get().onStartCommand(null, 0, 1));
		assertTrue(lock().isHeld());
		assertStarted();
	}

	@Test
	public void destroyBeforeAnyStartStoresStopped() {
		// Writing false first makes the later check prove that destroy itself stored true.
		store(KeepWifi.SERVICE_STOPPED, false);
		controller.destroy();
		assertTrue(stored(KeepWifi.SERVICE_STOPPED, false));
	}
}
