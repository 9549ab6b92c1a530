/*
 * Simulates Bluetooth being switched off after login by disabling the shadow adapter and
 * broadcasting the state change, then follows the warning activity that opens. Pressing its
 * positive button enables the adapter again. The warning closes only after the main looper has run
 * five seconds of delayed work.
 */
package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;
import com.torritix.host.AppDriver;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: Bluetooth switched off while the app runs: a warning that offers to switch it on again. */
@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest extends AppDriver {
	@Test
	public void bluetoothOffShowsTheWarningWhichSwitchesItOnAgain() {
		loggedIn();
		await("the sync", () -> "同步完成".equals(toast()));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The shadow state sets what isEnabled reports, and the broadcast below is what makes the
		// warning open; the test needs both.
		shadowOf(adapter).setEnabled(false);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		WarningDialog warning = next(WarningDialog.class);
		assertEquals("警告", ((TextView) warning.findViewById(R.id.tv_title)).getText().toString());
		click(warning, R.id.positiveButton);
		assertTrue(adapter.isEnabled());
		// Right after the click the warning is still open; it is finishing only once the delayed
		// tasks have run.
		assertFalse(warning.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(warning.isFinishing());
	}
}
