package com.dallarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import app.ble.adapter.SensorAdapter;
import app.ble.scan.DeviceParser;

import com.dallarex.ibeacon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The sensor list, opened from the beacon list's temperature icon. */
@RunWith(RobolectricTestRunner.class)
public class SensorActivityTest {
	private static byte[] sensor(int flag, int high, int low) {
		byte[] record = new byte[20];
		record[5] = record[9] = (byte) 0xF6;
		record[6] = record[10] = (byte) 0xFF;
		record[11] = (byte) flag;
		record[12] = (byte) high;
		record[13] = (byte) low;
		return record;
	}
	
	@Test
	public void temperatureIconOpensSensorListOfMarkedAdverts() {
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		View icon = scan.findViewById(R.id.img_temperature);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		Intent next = shadowOf(scan).getNextStartedActivity();
		assertEquals(SensorActivity.class.getName(), next.getComponent().getClassName());
		
		SensorActivity sensors = Robolectric.buildActivity(SensorActivity.class, next).setup().get();
		assertEquals(View.GONE, sensors.findViewById(R.id.img_temperature).getVisibility());
		Adverts.deliver(Adverts.device("00:00:00:00:00:11", "t1"), -60, sensor(1, 0x12, 0x34));
		Adverts.deliver(Adverts.device("00:00:00:00:00:12", "t2"), -60, sensor(2, 0x56, 0x78));
		Adverts.deliver(Adverts.device("00:00:00:00:00:11", "t1"), -60, sensor(3, 0x21, 0x43));
		Adverts.deliver(Adverts.device("00:00:00:00:00:13", "t3"), -60, new byte[20]);
		
		SensorAdapter adapter = (SensorAdapter) ((ListView) sensors.findViewById(R.id.listView_device)).getAdapter();
		Toolbar toolbar = sensors.findViewById(R.id.toolbar);
		assertEquals(2, adapter.getCount());
		DeviceParser.DeviceInfo repeated = adapter.devices.get(adapter.devices.get(0).address.endsWith("11") ? 0 : 1);
		assertEquals(3, repeated.flag);
		assertEquals(0x21, repeated.valueHigh);
		assertEquals(0x43, repeated.valueLow);
		assertEquals("AXABeacon(2)", toolbar.getTitle().toString());
		
		sensors.findViewById(R.id.progressBar).performClick();
		assertEquals(0, adapter.getCount());
		assertEquals("AXABeacon(0)", toolbar.getTitle().toString());
	}
}
