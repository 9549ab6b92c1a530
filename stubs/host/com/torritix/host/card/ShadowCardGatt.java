package com.torritix.host.card;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for the GATT link to the CA-SIM card under Robolectric: a connection to the address of
 * a card in reach is answered by that card, and each bag written through one of its
 * characteristics goes to it.
 */
@Implements(BluetoothGatt.class)
public class ShadowCardGatt extends ShadowBluetoothGatt {
	@RealObject
	private BluetoothGatt gatt;
	private SimulatedCaSim card;

	@Override
	public void setGattCallback(BluetoothGattCallback callback) {
		super.setGattCallback(callback);
		card = SimulatedCaSim.inReach.get(gatt.getDevice().getAddress());
		if (card != null) {
			card.attach(gatt, this, callback);
		}
	}

	void connectNow() {
		connect();
	}

	@Implementation
	@Override
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		byte[] frame = characteristic.getValue();
		boolean written = super.writeCharacteristic(characteristic);
		if (written && card != null && card.owns(characteristic)) {
			card.receive(frame);
		}
		return written;
	}

	@Implementation
	@Override
	protected void disconnect() {
		super.disconnect();
		if (card != null) {
			card.detach();
		}
	}
}
