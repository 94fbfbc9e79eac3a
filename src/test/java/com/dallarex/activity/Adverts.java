package com.dallarex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

/** Test helper: named remote devices, iBeacon adverts and their delivery to the registered scan. */
final class Adverts {
	static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}
	
	/** An iBeacon record with its 0x02 0x15 marker at offset 7, UUID A0A1..AF, then major, minor and txPower. */
	static byte[] ibeacon(int major, int minor) {
		byte[] record = new byte[30];
		record[7] = 0x02;
		record[8] = 0x15;
		for (int k = 0; k < 16; k++) {
			record[9 + k] = (byte) (0xA0 + k);
		}
		record[25] = (byte) (major >> 8);
		record[26] = (byte) major;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) 0xC5;
		return record;
	}
	
	static BluetoothAdapter.LeScanCallback scan() {
		return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().iterator().next();
	}
	
	static void deliver(BluetoothDevice device, int rssi, byte[] record) {
		scan().onLeScan(device, rssi, record);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
