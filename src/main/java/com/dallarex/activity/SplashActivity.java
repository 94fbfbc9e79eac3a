/*
 * Launch screen that goes full screen, warns when the device lacks LE support, then opens the scan
 * screen after a short delay. On Android 6.0 and later without coarse location permission, the
 * delayed launch is scheduled only from the permission result, and a refusal ends the process. The
 * handler is cleared on destroy so a pending launch cannot fire after the activity is gone.
 */
package com.dallarex.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.widget.Toast;

import android.support.v4.content.ContextCompat;

import com.dallarex.ibeacon.R;

public class SplashActivity extends Activity {
	private final Handler handler = new Handler();
	Runnable launchRunnable = new Runnable() {
		public void run() {
			Intent intent = new Intent(SplashActivity.this, ScanActivity.class);
			startActivity(intent);
			SplashActivity.this.finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// This is only a warning; startup continues without LE support.
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 1);
			// Returning here leaves the launch to onRequestPermissionsResult, which expects
			// request code 1.
			return;
		}
		
		handler.postDelayed(launchRunnable, 1300L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback, including launchRunnable.
		handler.removeCallbacksAndMessages(null);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// Only the first result, coarse location, is checked. A denial, an interrupted request (empty
		// results) or any other request code ends the process.
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handler.postDelayed(launchRunnable, 1000L);
		} else {
			finish();
			System.exit(0);
		}
	}
}
