package com.dallarex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BluetoothLeService's branches under the configuration screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {
	private final BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
	
	private static BluetoothGatt gattOf(String address) {
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}
	
	@Test
	public void connectNeedsInitialize() {
		assertFalse(service.connect("00:00:00:00:00:01"));
		assertTrue(service.initialize());
		assertTrue(service.connect("00:00:00:00:00:01"));
	}
	
	@Test
	public void sameAddressReusesGattAndAnotherReplacesIt() {
		service.initialize();
		service.connect("00:00:00:00:00:01");
		BluetoothGatt first = gattOf("00:00:00:00:00:01");
		service.connect("00:00:00:00:00:01");
		assertSame(first, gattOf("00:00:00:00:00:01"));
		assertFalse(shadowOf(first).isClosed());
		
		service.connect("00:00:00:00:00:02");
		assertTrue(shadowOf(first).isClosed());
		assertFalse(shadowOf(gattOf("00:00:00:00:00:02")).isClosed());
	}
	
	@Test
	public void onlyNotifyCharacteristicChangesAreForwarded() {
		Application app = RuntimeEnvironment.getApplication();
		service.initialize();
		service.connect("00:00:00:00:00:01");
		BluetoothGatt gatt = gattOf("00:00:00:00:00:01");
		BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(BluetoothLeService.writeCharUuid, 0, 0);
		BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BluetoothLeService.notifyCharUuid, 0, 0);
		writeChar.setValue(new byte[] {(byte) 0xF1});
		notifyChar.setValue(new byte[] {(byte) 0xF2});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, writeChar);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
		
		List<Intent> data = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
				data.add(intent);
			}
		}
		assertEquals(1, data.size());
		assertEquals("f2", data.get(0).getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
	}
}
