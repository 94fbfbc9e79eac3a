/*
 * Holds the device's default Bluetooth adapter for the whole process for the activities to read,
 * and turns Bluetooth on at startup if it is off; the adapter is null on hardware without
 * Bluetooth.
 */
package com.dallarex.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import com.dallarex.service.BluetoothLeService;

public class MyApplication extends Application {
	public BluetoothAdapter bluetoothAdapter;
	public BluetoothLeService leService;
	
	@Override
	public void onCreate() {
		super.onCreate();
		bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}
	}
}
