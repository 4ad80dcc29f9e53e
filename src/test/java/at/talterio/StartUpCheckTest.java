/*
 * Sends the boot-completed broadcast to check that the receiver registered for it starts
 * KeepWifiService only when the stored stopped flag is false. boot() idles the main looper so the
 * receiver runs, then returns the next queued service intent or null.
 */
package at.talterio;

import static at.talterio.KeepWifiTest.app;
import static at.talterio.KeepWifiTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The boot broadcast, delivered to the receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartUpCheckTest {

	private static Intent boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedService();
	}

	@Test
	public void bootStartsServiceOnlyWhenStoredRunning() {
		// With no stored flag, boot starts nothing, just as with an explicit true.
		assertNull(boot());
		store(KeepWifi.SERVICE_STOPPED, true);
		assertNull(boot());
		store(KeepWifi.SERVICE_STOPPED, false);
		Intent started = boot();
		assertEquals(KeepWifiService.class.getName(), started.getComponent().getClassName());
		// The boot start carries no action, unlike the button and notification requests.
		assertNull(started.getAction());
	}
}
