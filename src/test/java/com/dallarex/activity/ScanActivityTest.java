package com.dallarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ListView;

import app.ble.adapter.BeaconAdapter;
import app.ble.scan.BeaconParser;

import com.dallarex.ibeacon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The beacon list as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	private ScanActivity open() {
		return Robolectric.buildActivity(ScanActivity.class).setup().get();
	}
	
	private static String title(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
	}
	
	private static BeaconAdapter list(Activity activity) {
		return (BeaconAdapter) ((ListView) activity.findViewById(R.id.listView_device)).getAdapter();
	}
	
	@Test
	public void scanListsEachBeaconOnceStrongestFirst() {
		ScanActivity scan = open();
		Adverts.deliver(Adverts.device("00:00:00:00:00:01", "a_n"), -70, Adverts.ibeacon(1, 2));
		Adverts.deliver(Adverts.device("00:00:00:00:00:02", "b"), -60, Adverts.ibeacon(3, 4));
		Adverts.deliver(Adverts.device("00:00:00:00:00:01", "a_n"), -50, Adverts.ibeacon(1, 2));
		Adverts.deliver(Adverts.device("00:00:00:00:00:03", "c"), -40, new byte[30]);
		Adverts.deliver(Adverts.device("00:00:00:00:00:04", "d"), 0, Adverts.ibeacon(5, 6));
		
		BeaconAdapter adapter = list(scan);
		assertEquals(2, adapter.getCount());
		assertEquals("00:00:00:00:00:01", ((BeaconParser.Beacon) adapter.getItem(0)).address);
		assertEquals(-50, ((BeaconParser.Beacon) adapter.getItem(0)).rssi);
		assertEquals("00:00:00:00:00:02", ((BeaconParser.Beacon) adapter.getItem(1)).address);
		assertEquals("AXABeacon(2)", title(scan));
	}
	
	@Test
	public void spinnerTapClearsListAndScansAgain() {
		ScanActivity scan = open();
		Adverts.deliver(Adverts.device("00:00:00:00:00:01", "a_n"), -70, Adverts.ibeacon(1, 2));
		scan.findViewById(R.id.progressBar).performClick();
		
		assertEquals(scan.getString(R.string.Searching_please_wait), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(scan).getCount());
		assertEquals("AXABeacon(0)", title(scan));
		Adverts.deliver(Adverts.device("00:00:00:00:00:02", "b"), -60, Adverts.ibeacon(3, 4));
		assertEquals("AXABeacon(1)", title(scan));
	}
	
	@Test
	public void locationOffAsksForSettingsThenWarnsWhenStillOff() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ScanActivity scan = open();
		
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(scan).getNextStartedActivity();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.getAction());
		
		shadowOf(scan).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(scan.getString(R.string.toast_no_location), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void firstBackPressOnlyWarns() {
		ScanActivity scan = open();
		assertTrue(scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(scan.getString(R.string.toast_quit), ShadowToast.getTextOfLatestToast());
		assertTrue(!scan.isFinishing());
	}
	
	@Test
	public void tapOnConfigurableBeaconStopsScanAndOpensConfiguration() {
		ScanActivity scan = open();
		Adverts.deliver(Adverts.device("00:00:00:00:00:01", "a_n"), -50, Adverts.ibeacon(1, 2));
		Adverts.deliver(Adverts.device("00:00:00:00:00:02", "plain"), -60, Adverts.ibeacon(3, 4));
		ListView listView = scan.findViewById(R.id.listView_device);
		
		listView.performItemClick(null, 1, 1);
		assertEquals(scan.getString(R.string.toast_connect_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(scan).getNextStartedActivity());
		
		listView.performItemClick(null, 0, 0);
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		Intent intent = shadowOf(scan).getNextStartedActivity();
		assertEquals(ModifyBeaconActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("a_n", intent.getStringExtra("DEVICE_NAME"));
		assertEquals("00:00:00:00:00:01", intent.getStringExtra("DEVICE_ADDRESS"));
	}
}
