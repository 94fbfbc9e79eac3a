/*
 * Bound service that manages one GATT connection at a time and reports its events as broadcasts
 * limited to this app's package. Callers bind, get the instance through LocalBinder, call
 * initialize to obtain the adapter, and then call connect. Once connected, services are
 * discovered, and a successful discovery turns on notifications for the fff2 characteristic of the
 * fff0 service. Notified or read values are broadcast with a data string, writeData sends bytes to
 * fff1, and unbinding closes the connection.
 */
package com.dallarex.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.util.codec.HexUtils;

import java.util.UUID;

public class BluetoothLeService extends Service {
	public static final UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID writeCharUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID notifyCharUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	public static final UUID heartRateCharUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt bluetoothGatt;
	private String deviceAddress;
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only the notify characteristic is forwarded; changes on other characteristics are
			// dropped.
			if (notifyCharUuid.equals(characteristic.getUuid())) {
				broadcastData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
			}
		}
		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
			}
		}
		
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
		}
		
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String action;
			
			// The connecting and disconnecting states return without a broadcast, so listeners
			// only see the two settled states.
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				// Discovery starts right away. Enabling notifications waits for
				// onServicesDiscovered, because the GATT services are not available before it.
				bluetoothGatt.discoverServices();
				action = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				action = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
			} else {
				return;
			}
			
			broadcastAction(action);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
		}
		
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				enableNotifications();
				broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			}
		}
	};
	
	private final IBinder binder = new LocalBinder();
	
	private void broadcastData(String action, BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent(action);
		
		// Heart rate values are read as UINT16 or UINT8 depending on the property flag, everything else is sent as hex
		String dataToSend = heartRateCharUuid.equals(characteristic.getUuid()) ? 
			String.valueOf(characteristic.getIntValue((characteristic.getProperties() & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8, 1)
			.intValue()): HexUtils.toHex(characteristic.getValue());
			
		intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", dataToSend);
		// Setting the package keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		
		sendBroadcast(intent);
	}
	
	private void broadcastAction(String action) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	public void closeGatt() {
		if (bluetoothGatt == null) {
			return;
		}
		
		bluetoothGatt.close();
		// Clearing the field makes later calls harmless and forces connect to open a new
		// connection.
		bluetoothGatt = null;
	}
	
	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			return;
		}
		
		// Both steps are needed: the local flag only lets callbacks through, while writing the
		// 0x2902 client configuration descriptor asks the remote device to send notifications.
		bluetoothGatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		bluetoothGatt.writeDescriptor(descriptor);
	}
	
	public void writeData(byte[] data) {
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
		
		// A missing service or characteristic returns quietly, so the caller gets no report that
		// nothing was written.
		if (service == null) {
			return;
		}
		
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharUuid);
		
		if (characteristic == null) {
			return;
		}
		
		characteristic.setValue(data);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		bluetoothGatt.writeCharacteristic(characteristic);
	}
	
	public boolean connect(String address) {
		// Returns false until initialize has set the adapter.
		if (bluetoothAdapter == null || address == null) {
			return false;
		}
		
		// For the same address with a live handle, it reconnects through the existing
		// BluetoothGatt instead of opening a new one.
		if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			return bluetoothGatt.connect();
		}
		
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		
		if (device == null) {
			return false;
		}
		
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt.disconnect();
			bluetoothGatt = null;
		}
		
		// autoConnect false asks for a direct connection. A null device returns false earlier,
		// before the address is recorded.
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		deviceAddress = address;
		return true;
	}
	
	public void disconnect() {
		// Only disconnects; the handle stays open for a reconnect until closeGatt releases it.
		if (bluetoothAdapter != null && bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}
	
	public void enableNotifications() {
		BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
		
		if (service == null) {
			return;
		}
		
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyCharUuid);
		
		if (characteristic == null) {
			return;
		}
		
		setNotification(characteristic, true);
	}
	
	public boolean initialize() {
		// The manager is looked up once and reused, but the adapter is fetched again on every
		// call.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			
			if (bluetoothManager == null) {
				return false;
			}
		}
		
		bluetoothAdapter = bluetoothManager.getAdapter();
		
		if (bluetoothAdapter == null) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding releases the GATT handle, so the connection is closed when a client unbinds.
		closeGatt();
		return super.onUnbind(intent);
	}
	
	/**
	 * Lets an in-process client call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}
}
