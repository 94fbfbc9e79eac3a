package com.dallarex.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.codec.HexUtils;
import app.util.codec.ProgressDialog;

import com.dallarex.application.MyApplication;
import com.dallarex.ibeacon.R;
import com.dallarex.service.BluetoothLeService;

/**
 * Configuration of a tapped beacon: binds BluetoothLeService, connects over GATT and writes a new
 * UUID, major, minor or name, one command per button.
 */
public class ModifyBeaconActivity extends Activity implements View.OnClickListener {
	private MyApplication application;
	private String deviceAddress;
	private ProgressDialog progressDialog;
	private boolean connected;
	
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			application.leService = ((BluetoothLeService.LocalBinder) service).getService();
			
			if (!application.leService.initialize()) {
				Toast.makeText(ModifyBeaconActivity.this, R.string.toast_ble_init_failed, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			application.leService.connect(deviceAddress);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			application.leService = null;
		}
	};
	
	/**
	 * Notifications are already on when services are discovered, so writing can start then.
	 */
	private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				progressDialog.dismiss();
				connected = true;
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				progressDialog.dismiss();
				connected = false;
				Toast.makeText(ModifyBeaconActivity.this, R.string.toast_disconnected, Toast.LENGTH_SHORT).show();
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
				((TextView) findViewById(R.id.tv_reply)).setText(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
			}
		}
	};
	
	private String input(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
	
	/**
	 * Sends the command for the tapped button. An empty or malformed field gets a toast and sends
	 * nothing; a UUID must be 32 hex digits once dashes are dropped, since fromHex throws on less.
	 */
	@Override
	public void onClick(View view) {
		if (!connected) {
			return;
		}
		
		byte[] data = null;
		
		switch (view.getId()) {
			case R.id.btn_uuid: {
				String uuid = input(R.id.et_uuid).replace("-", "");
				if (uuid.matches("[0-9a-fA-F]{32}")) {
					data = HexUtils.fromHex(uuid);
				}
				break;
			}
			
			case R.id.btn_major: {
				String major = input(R.id.et_major);
				if (!major.isEmpty()) {
					data = HexUtils.withType(major, (byte) 0x02);
				}
				break;
			}
			
			case R.id.btn_minor: {
				String minor = input(R.id.et_minor);
				if (!minor.isEmpty()) {
					data = HexUtils.withType(minor, (byte) 0x03);
				}
				break;
			}
			
			case R.id.btn_name: {
				String name = input(R.id.et_name);
				if (!name.isEmpty()) {
					data = HexUtils.withLengthPrefix(name);
				}
				break;
			}
			
			default: {
				return;
			}
		}
		
		if (data == null) {
			Toast.makeText(this, R.string.toast_invalid_input, Toast.LENGTH_SHORT).show();
			return;
		}
		
		application.leService.writeData(data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_beacon);
		application = (MyApplication) getApplication();
		deviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS");
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("DEVICE_NAME"));
		((TextView) findViewById(R.id.tv_address)).setText(deviceAddress);
		findViewById(R.id.btn_uuid).setOnClickListener(this);
		findViewById(R.id.btn_major).setOnClickListener(this);
		findViewById(R.id.btn_minor).setOnClickListener(this);
		findViewById(R.id.btn_name).setOnClickListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		registerReceiver(gattReceiver, filter);
		
		// Back while connecting closes the screen.
		progressDialog = ProgressDialog.create(this, getString(R.string.dialog_connecting), true, new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
					}
					return false;
				}
			});
		bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(gattReceiver);
		
		if (application.leService != null) {
			application.leService.disconnect();
		}
		
		unbindService(serviceConnection);
	}
}
