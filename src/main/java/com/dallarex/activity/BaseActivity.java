/*
 * Shared base for the scanning screens. onCreate hides the title bar, takes the Bluetooth adapter
 * held by the application object, inflates one common layout and binds its views, so subclasses
 * must call super.onCreate before they touch any protected view field. scanLeDevice starts or
 * stops a legacy LE scan for the given callback.
 */
package com.dallarex.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dallarex.application.MyApplication;
import com.dallarex.ibeacon.R;

public class BaseActivity extends Activity {
	protected MyApplication application;
	protected BluetoothAdapter bluetoothAdapter;
	protected ImageView imageView;
	protected ProgressBar progressBar;
	protected ListView listView;
	protected Toolbar toolbar;
	
	/**
	 * Private, so a subclass's own bindViews does not override it; it always runs inside
	 * super.onCreate.
	 */
	private void bindViews() {
		imageView = findViewById(R.id.img_temperature);
		progressBar = findViewById(R.id.progressBar);
		toolbar = findViewById(R.id.toolbar);
		listView = findViewById(R.id.listView_device);
	}
	
	public void scanLeDevice(boolean scan, BluetoothAdapter.LeScanCallback scanCallback) {
		if (scan) {
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the framework rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = (MyApplication) getApplication();
		bluetoothAdapter = application.bluetoothAdapter;
		setContentView(R.layout.activity_main);
		bindViews();
	}
}
