/*
 * Each LE scan reports every card in reach with a fixed RSSI of -60 and an empty scan record, not
 * a real radio's measured values.
 */
package com.torritix.host.card;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * Stand-in for the radio under Robolectric: an LE scan finds the simulated cards in reach.
 */
@Implements(BluetoothAdapter.class)
public class ShadowCardAdapter extends ShadowBluetoothAdapter {
	@RealObject
	private BluetoothAdapter adapter;

	@Implementation
	@Override
	protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
		boolean started = super.startLeScan(serviceUuids, callback);
		for (final String address : SimulatedCaSim.inReach.keySet()) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (getLeScanCallbacks().contains(callback)) {
					callback.onLeScan(adapter.getRemoteDevice(address), -60, new byte[0]);
				}
			});
		}
		return started;
	}

	@Resetter
	public static void reset() {
		ShadowBluetoothAdapter.reset();
	}
}
