/*
 * Main scanning screen: it lists nearby LE devices parsed as beacons, keeps a device count in the
 * toolbar title and opens the configuration screen for a selected device. Scanning starts in
 * onResume and stops in onPause or before leaving for another screen. The progress bar restarts
 * the scan with an emptied list, and the thermometer image switches to the sensor screen. On
 * Android 6.0 and later it asks the user to turn location on when no provider is enabled, and
 * checks again when the settings screen returns.
 */
package com.dallarex.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ble.adapter.BeaconAdapter;
import app.ble.scan.BeaconParser;

import com.dallarex.ibeacon.R;

public class ScanActivity extends BaseActivity implements View.OnClickListener {
	private BeaconAdapter adapter;
	private long lastBackPressTime;
	
	/**
	 * Runs for each advertisement seen, and only reports with a device and a negative RSSI are
	 * parsed. The list change is posted to the main thread because views may only be changed
	 * there.
	 */
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			if (device != null && rssi < 0) {
				final BeaconParser.Beacon beacon = BeaconParser.parse(device, rssi, scanRecord);
				
				runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.addDevice(beacon);
							toolbar.setTitle("AXABeacon" + "(" + adapter.devices.size() + ")");
						}
					});
			}
		}
	};
	
	/**
	 * Private, so it runs after the base class's view binding rather than replacing it; it only
	 * reveals the image that leads to the sensor screen.
	 */
	private void bindViews() {
		imageView.setVisibility(View.VISIBLE);
	}
	
	private boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		// True when either the network or the GPS provider is on.
		if (networkEnabled || gpsEnabled) {
			return true;
		} else {
			return false;
		}
	}
	
	private void setupViews() {
		imageView.setOnClickListener(this);
		progressBar.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BeaconParser.Beacon beacon = (BeaconParser.Beacon) adapter.getItem(position);
					
					if (beacon != null) {
						String deviceName = beacon.name;
						
						if (deviceName != null) {
							// Only devices whose name carries the "_n" marker can be configured
							if (deviceName.contains("_n")) {
								scanLeDevice(false, scanCallback);
								
								Intent intent = new Intent(ScanActivity.this, ModifyBeaconActivity.class);
								intent.putExtra("DEVICE_NAME", beacon.name);
								intent.putExtra("DEVICE_ADDRESS", beacon.address);
								startActivity(intent);
							} else {
								Toast.makeText(ScanActivity.this, ScanActivity.this.getString(R.string.toast_connect_tip), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		// The adapter is created before any scan can start in onResume, because both the scan
		// callback and the item listener dereference it.
		adapter = new BeaconAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void showLocationDialog() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(ScanActivity.this);
		builder.setMessage(R.string.dialog_msg_location);
		// The dialog cannot be cancelled, so the only way out is the button that opens the
		// location settings with request code 1.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.key_board_ensure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, 1);
				}
			});
			
		builder.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int returnCode, Intent data) {
		// Request code 1 matches the settings screen opened by showLocationDialog. The result code
		// is not used; the providers are checked again instead.
		if (requestCode == 1) {
			if (!isLocationEnabled(this)) {
				Toast.makeText(this, R.string.toast_no_location, Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onActivityResult(requestCode, returnCode, data);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_temperature: {
				scanLeDevice(false, scanCallback);
				startActivity(new Intent(this, SensorActivity.class));
				break;
			}
			
			case R.id.progressBar: {
				Toast.makeText(this, getResources().getString(R.string.Searching_please_wait), Toast.LENGTH_SHORT).show();
				scanLeDevice(true,scanCallback);
				// The list is cleared and the title count is reset to 0, so the count rebuilds
				// from the new scan.
				adapter.clearDevices();
				
				toolbar.setTitle("AXABeacon" + "(" + "0" + ")");
				break;
			}
			
			default: {
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindViews();
		setupViews();
		toolbar.setTitle("AXABeacon" + "(" + "0" + ")");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within two seconds to quit
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: with lastBackPressTime at 0, the first press always shows the hint. A
			// second press 1500 ms later gives 1500, which is not above 2000, so the activity
			// finishes and the process exits.
			if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
				Toast.makeText(getApplicationContext(), getString(R.string.toast_quit), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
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
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!isLocationEnabled(this)) {
				showLocationDialog();
			}
		}
	}
}
