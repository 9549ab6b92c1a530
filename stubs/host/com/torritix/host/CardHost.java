package com.torritix.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;

import com.fenrinia.bluetooth43.BluetoothConnection;
import com.fenrinia.bluetooth43.SunwardtelClientService;
import com.mirotra.operator.base.HomeWatcher;
import com.mirotra.operator.manager.MiroTraManager;
import com.torritix.host.card.SimulatedCaSim;

import org.robolectric.Robolectric;

/**
 * The host's BLE part, what a phone gives the app: SunwardtelClientService bound on bindService,
 * Bluetooth on, and the simulated CA-SIM card in reach of a scan.
 */
public final class CardHost {
	private static SimulatedCaSim card;

	private CardHost() {
	}

	/** Also drops the app's singletons of an earlier run, as a new process starts without them. */
	public static SimulatedCaSim install(Application app) {
		clear(MiroTraManager.class, "managerImpl");
		clear(BluetoothConnection.class, "conn");
		clear(HomeWatcher.class, "watcher");
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION);
		SunwardtelClientService service = Robolectric.setupService(SunwardtelClientService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SunwardtelClientService.class),
				service.onBind(new Intent(app, SunwardtelClientService.class)));
		shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		card = new SimulatedCaSim(SimulatedCaSim.ADDRESS);
		SimulatedCaSim.putInReach(card);
		return card;
	}

	/** The card that install put in reach. */
	public static SimulatedCaSim card() {
		return card;
	}

	private static void clear(Class<?> type, String field) {
		try {
			java.lang.reflect.Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
