package app.ble.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The advert rules that BeaconParser and DeviceParser apply. */
@RunWith(RobolectricTestRunner.class)
public class ScanParsersTest {
	private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:01");
	
	/** An iBeacon record whose 0x02 0x15 marker sits at offset + 2, of the given length. */
	private static byte[] ibeacon(int offset, int length) {
		byte[] record = new byte[length];
		record[offset + 2] = 0x02;
		record[offset + 3] = 0x15;
		for (int k = 0; k < 16; k++) {
			record[offset + 4 + k] = (byte) (0x1A + k);
		}
		record[offset + 20] = 0x01;
		record[offset + 21] = 0x02;
		record[offset + 22] = (byte) 0xFF;
		record[offset + 23] = 0x00;
		return record;
	}
	
	@Test
	public void markerIsFoundAtEachAllowedOffsetOnly() {
		for (int offset = 2; offset <= 5; offset++) {
			assertNotNull("offset " + offset, BeaconParser.parse(device, -50, ibeacon(offset, offset + 25)));
		}
		assertNull(BeaconParser.parse(device, -50, ibeacon(6, 31)));
	}
	
	@Test
	public void fieldsAreReadRelativeToTheMarker() {
		BeaconParser.Beacon beacon = BeaconParser.parse(device, -50, ibeacon(4, 29));
		assertEquals("1A1B1C1D-1E1F-2021-2223-242526272829", beacon.uuid);
		assertEquals(258, beacon.major);
		assertEquals(0xFF00, beacon.minor);
		assertEquals(-50, beacon.rssi);
		assertEquals("00:00:00:00:00:01", beacon.address);
	}
	
	@Test
	public void eitherFixedHeaderGivesTheDefaultBeacon() {
		for (byte[] header : new byte[][] {{0x2d, 0x24, (byte) 0xbf, 0x16}, {(byte) 0xad, 0x77, 0x00, (byte) 0xc6}}) {
			byte[] record = new byte[8];
			System.arraycopy(header, 0, record, 3, 4);
			BeaconParser.Beacon beacon = BeaconParser.parse(device, -50, record);
			assertEquals("00000000-0000-0000-0000-000000000000", beacon.uuid);
			assertEquals(0, beacon.major);
			assertEquals(-55, beacon.txPower);
			assertNull(beacon.address);
		}
	}
	
	@Test
	public void shortOrMissingRecordsAreNoBeacon() {
		assertNull(BeaconParser.parse(device, -50, null));
		assertNull(BeaconParser.parse(device, -50, ibeacon(2, 26)));
		assertNull(BeaconParser.parse(device, -50, new byte[] {0, 0, 0, 0, 0}));
	}
	
	@Test
	public void sensorValuesAreSignedAndNeedFourteenBytes() {
		byte[] record = new byte[14];
		record[11] = 0x05;
		record[12] = (byte) 0x80;
		record[13] = (byte) 0xFF;
		DeviceParser.DeviceInfo info = DeviceParser.parse(device, record);
		assertEquals(5, info.flag);
		assertEquals(-128, info.valueHigh);
		assertEquals(-1, info.valueLow);
		
		record = new byte[13];
		record[11] = 0x05;
		info = DeviceParser.parse(device, record);
		assertEquals(0, info.flag);
		assertEquals(0, info.valueHigh);
		assertEquals(0, info.valueLow);
	}
}
