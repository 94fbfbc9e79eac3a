/*
 * Looks in a raw advertisement for the iBeacon marker bytes 0x02 0x15, trying a few start offsets,
 * and once it finds them reads UUID, major, minor and tx power at fixed distances from that offset
 * into a Beacon. Two other fixed four-byte headers end the scan early and return a Beacon with
 * default UUID, major, minor and tx power, with no name, address or rssi. Beacons sort by rssi,
 * strongest first. The UUID text is built from HexUtils.toHex output.
 */
package app.ble.scan;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import app.util.codec.HexUtils;

/**
 * beacon广播包解析
 */
public class BeaconParser {

    /**
     * 解析beacon广播包
     * */
    @SuppressLint("DefaultLocale")
    public static Beacon parse(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        boolean isBeacon = false;
        // i is declared outside the loop so the offset where the marker matched is still there
        // after the break; offsets 2 to 5 are tried, which puts the marker at bytes 4 to 7, and i
        // + 3 < length keeps all four reads inside the array.
        int i = 2;
        for (; i <= 5 && i + 3 < scanRecord.length; i++) {
            if ((scanRecord[i + 2] & 0xff) == 0x02
                    && //Identifies an iBeacon
                    (scanRecord[i + 3] & 0xff) == 0x15) { //Identifies correct data length
                isBeacon = true;
                break;
            }
            // 另外两种固定报文头: 返回默认参数的beacon
            if (((scanRecord[i] & 0xff) ==  0x2d
                    && (scanRecord[i + 1] & 0xff) ==  0x24
                    && (scanRecord[i + 2] & 0xff) ==  0xbf
                    && (scanRecord[i + 3] & 0xff) ==  0x16)
                    || ((scanRecord[i] & 0xff) ==  0xad
                    && (scanRecord[i + 1] & 0xff) ==  0x77
                    && (scanRecord[i + 2] & 0xff) ==  0x00
                    && (scanRecord[i + 3] & 0xff) ==  0xc6)) {
                Beacon beacon = new Beacon();
                beacon.major = 0;
                beacon.minor = 0;
                beacon.uuid = "00000000-0000-0000-0000-000000000000";
                beacon.txPower = -55;
                return beacon;
            }
        }

        Beacon beacon = null;
        // The read of tx power at i + 24 needs length above i + 24; for example a marker found at
        // i = 5 needs at least 30 bytes, and shorter records give null.
        if (!isBeacon || scanRecord.length <= i + 24){
            return null;
        }else {
            beacon = new Beacon();
            // Major and minor are big-endian unsigned 16-bit values: bytes 0x01 0x02 give 1 * 256
            // + 2 = 258, in the range 0 to 65535.
            beacon.major = (scanRecord[i + 20] & 0xff) * 0x100 + (scanRecord[i + 21] & 0xff);
            beacon.minor = (scanRecord[i + 22] & 0xff) * 0x100 + (scanRecord[i + 23] & 0xff);
            // Without masking, the byte widens with its sign, so 0xC5 becomes -59.
            beacon.txPower = scanRecord[i + 24]; // this one is signed
            beacon.rssi = rssi;
            beacon.address = bluetoothDevice.getAddress();
            beacon.name = bluetoothDevice.getName();
            // 0x02 0x15 之后的16字节为uuid
            byte[] proximityUuidBytes = new byte[16];
            // The 16 UUID bytes start right after the length byte at i + 3 and end at i + 19, just
            // before major at i + 20.
            System.arraycopy(scanRecord, i + 4, proximityUuidBytes, 0, 16);
            String hexString = HexUtils.toHex(proximityUuidBytes);
            StringBuilder sb = new StringBuilder();
            // toHex gives 32 lowercase characters for 16 bytes, cut here into groups of 8, 4, 4, 4
            // and 12.
            sb.append(hexString.substring(0, 8));
            sb.append("-");
            sb.append(hexString.substring(8, 12));
            sb.append("-");
            sb.append(hexString.substring(12, 16));
            sb.append("-");
            sb.append(hexString.substring(16, 20));
            sb.append("-");
            sb.append(hexString.substring(20, 32));
            beacon.uuid = sb.toString().toUpperCase();
        }

        return beacon;
    }

    /**
     * Fields are filled by parse; txPower has package access only.
     */
    public static class Beacon implements Comparable<Beacon> {
        public String name;
        public String address;
        public int rssi;

        public String uuid;
        public int major;
        public int minor;
        int txPower;

        @Override
        public int compareTo(Beacon another) {
            // Sorting puts higher rssi first, so -40 comes before -70; equal values compare as 0.
            if (this.rssi < another.rssi) {
                return 1;
            } else {
                if (this.rssi > another.rssi) {
                    return -1;
                }
            }
            return 0;
        }
    }
}
