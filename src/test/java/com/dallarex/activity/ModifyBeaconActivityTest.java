package com.dallarex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallarex.ibeacon.R;
import com.dallarex.service.BluetoothLeService;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tapped "_n" beacon is configured over GATT through BluetoothLeService. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBeaconActivityTest {
	private static void write(ModifyBeaconActivity modify, int field, int button, String value) {
		((EditText) modify.findViewById(field)).setText(value);
		modify.findViewById(button).performClick();
	}
	
	@Test
	public void connectsToTappedBeaconAndWritesSettings() {
		Application app = RuntimeEnvironment.getApplication();
		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		BluetoothDevice device = Adverts.device("00:00:00:00:00:01", "a_n");
		Adverts.deliver(device, -50, Adverts.ibeacon(1, 2));
		((ListView) scan.findViewById(R.id.listView_device)).performItemClick(null, 0, 0);
		Intent next = shadowOf(scan).getNextStartedActivity();
		
		BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
		Intent bind = new Intent(app, BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BluetoothLeService.class), service.onBind(bind));
		ModifyBeaconActivity modify = Robolectric.buildActivity(ModifyBeaconActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a_n", ((TextView) modify.findViewById(R.id.tv_name)).getText().toString());
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		
		BluetoothGattService gattService = new BluetoothGattService(BluetoothLeService.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(BluetoothLeService.writeCharUuid,
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(BluetoothLeService.notifyCharUuid,
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
			BluetoothGattDescriptor.PERMISSION_WRITE);
		notifyChar.addDescriptor(cccd);
		gattService.addCharacteristic(writeChar);
		gattService.addCharacteristic(notifyChar);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(gattService);
		shadowOf(gatt).allowCharacteristicNotification(notifyChar);
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(connecting.isShowing());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		
		write(modify, R.id.et_uuid, R.id.btn_uuid, "01234567-89ab-cdef-0123-456789abcde");
		assertEquals(modify.getString(R.string.toast_invalid_input), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		write(modify, R.id.et_uuid, R.id.btn_uuid, "01234567-89AB-CDEF-0123-456789ABCDEF");
		assertArrayEquals(new byte[] {0x01, 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF,
			0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF}, shadowOf(gatt).getLatestWrittenBytes());
		write(modify, R.id.et_major, R.id.btn_major, "12");
		assertArrayEquals(new byte[] {0x02, '1', '2'}, shadowOf(gatt).getLatestWrittenBytes());
		
		notifyChar.setValue(new byte[] {0x0A, (byte) 0xFF});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifyChar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0aff", ((TextView) modify.findViewById(R.id.tv_reply)).getText().toString());
	}
}
