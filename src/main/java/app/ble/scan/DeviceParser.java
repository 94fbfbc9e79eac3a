/*
 * Copies three bytes from fixed offsets 11, 12 and 13 of an advertisement into a DeviceInfo, along
 * with the device name and address. DeviceInfo sorts by rssi, strongest first, as Beacon does.
 */
package app.ble.scan;

import android.bluetooth.BluetoothDevice;

/**
 * 设备广播包解析
 */
public class DeviceParser {

    /**
     * 解析设备广播包: 第11~13字节分别为标识、高位值、低位值
     * */
    public static DeviceInfo parse(BluetoothDevice bluetoothDevice, byte[] scanRecord) {
        DeviceInfo deviceInfo = new DeviceInfo();
        int index = 11;
        // Byte 13 must exist, so the length must be at least 14; a null or shorter record leaves
        // flag and both values at 0 but still fills in name and address.
        if (scanRecord != null && scanRecord.length > index + 2) {
            // Bytes widen with their sign, so 0xFF is stored as -1.
            deviceInfo.flag =  scanRecord[index++];
            deviceInfo.valueHigh = scanRecord[index++];
            deviceInfo.valueLow = scanRecord[index];
        }
        deviceInfo.name = bluetoothDevice.getName();
        deviceInfo.address = bluetoothDevice.getAddress();
        return deviceInfo;
    }

    public static class DeviceInfo implements Comparable<DeviceInfo> {
        public String name;
        public String address;
        public int rssi;

        public int flag;
        public int valueHigh;
        public int valueLow;

        @Override
        public int compareTo(DeviceInfo another) {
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
