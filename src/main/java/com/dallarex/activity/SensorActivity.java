/*
 * Second scanning screen that lists only advertisements matching a fixed byte pattern, parsed into
 * sensor readings, with the same toolbar count as the beacon list. Scanning follows the resume and
 * pause lifecycle. A click on the progress bar, the only view given this listener, restarts the
 * scan with an empty list.
 */
package com.dallarex.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ble.adapter.SensorAdapter;
import app.ble.scan.DeviceParser;

import com.dallarex.ibeacon.R;

public class SensorActivity extends BaseActivity implements View.OnClickListener {
	private SensorAdapter adapter;
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Accept only records whose bytes 5/9 and 6/10 repeat the expected marker values
			if (device != null && scanRecord[5] == scanRecord[9]) {
				if (scanRecord[5] == -10 && scanRecord[6] == scanRecord[10] && scanRecord[6] == -1) {
					// Parsing happens on the callback thread; only the adapter and title update is
					// posted to the main thread.
					final DeviceParser.DeviceInfo info = DeviceParser.parse(device, scanRecord);
					
					runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.addDevice(info);
								toolbar.setTitle("AXABeacon" + "(" + adapter.devices.size() + ")");
							}
						});
				}
			}
		}
	};
	
	/**
	 * Despite its name, it wires the listeners and creates the adapter; the base class's private
	 * bindViews has already set the fields it uses.
	 */
	private void bindViews() {
		progressBar.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				}
			});
		adapter = new SensorAdapter(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View view) {
		Toast.makeText(this, getResources().getString(R.string.Searching_please_wait), Toast.LENGTH_SHORT).show();
		scanLeDevice(true, scanCallback);
		adapter.clearDevices();
		toolbar.setTitle("AXABeacon" + "(" + "0" + ")");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		toolbar.setTitle("AXABeacon" + "(" + "0" + ")");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false, scanCallback);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		scanLeDevice(true, scanCallback);
	}
}
