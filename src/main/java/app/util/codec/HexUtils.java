/*
 * Converts between bytes and text for payloads. toHex writes two lowercase hex digits per byte.
 * fromHex reads the first 32 hex characters into 16 bytes, placed after a leading 0x01. withType
 * and withLengthPrefix put one or two header bytes in front of a string's characters, each cut to
 * one byte.
 */
package app.util.codec;

public class HexUtils {

    /**
     * byte数组转16进制字符串
     * */
    public static String toHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string, so callers must check for it.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (byte aByte : bytes) {
            int v = aByte & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops the leading zero, so 0x0A gives "a", which is padded here
            // to "0a".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 16进制字符串转byte数组
     * */
    public static byte[] fromHex(String str) {
        // The input needs at least 32 characters and only the first 32 are read; a character that
        // is not a hex digit leaves 0 in its slot.
        int[] ints = new int[32];
        byte[] bytes = new byte[17];
        char[] array = str.toCharArray();
        for (int n = 0; n < 32; n++) {
            if (array[n] == '0') {
                ints[n] = 0;
            }
            if (array[n] == '1') {
                ints[n] = 1;
            }
            if (array[n] == '2') {
                ints[n] = 2;
            }
            if (array[n] == '3') {
                ints[n] = 3;
            }
            if (array[n] == '4') {
                ints[n] = 4;
            }
            if (array[n] == '5') {
                ints[n] = 5;
            }
            if (array[n] == '6') {
                ints[n] = 6;
            }
            if (array[n] == '7') {
                ints[n] = 7;
            }
            if (array[n] == '8') {
                ints[n] = 8;
            }
            if (array[n] == '9') {
                ints[n] = 9;
            }
            if (array[n] == 'a' || array[n] == 'A') {
                ints[n] = 10;
            }
            if (array[n] == 'b' || array[n] == 'B') {
                ints[n] = 11;
            }
            if (array[n] == 'c' || array[n] == 'C') {
                ints[n] = 12;
            }
            if (array[n] == 'd' || array[n] == 'D') {
                ints[n] = 13;
            }
            if (array[n] == 'e' || array[n] == 'E') {
                ints[n] = 14;
            }
            if (array[n] == 'f' || array[n] == 'F') {
                ints[n] = 15;
            }
        }
        // The output is 17 bytes: 0x01 and then 16 decoded bytes.
        bytes[0] = 0x01;
        for (int n = 0; n < 16; n++) {
            // Each pair of digits is high * 16 + low, so "3f" gives 3 * 16 + 15 = 63.
            bytes[n + 1] = (byte) (ints[2 * n] * 16 + ints[2 * n + 1]);
        }
        return bytes;
    }

    /**
     * 1字节头+数据
     * */
    public static byte[] withType(String value, byte type) {
        char[] valueChars = value.toCharArray();
        byte[] data = new byte[valueChars.length + 1];
        data[0] = type;
        for (int i = 1; i <= valueChars.length; i++) {
            // The cast keeps only the low 8 bits of each char, so characters above 0xFF lose their
            // high bits.
            data[i] = (byte) valueChars[i - 1];
        }
        return data;
    }

    /**
     * 1字节标识(0x07)+1字节长度+数据
     * */
    public static byte[] withLengthPrefix(String value) {
        char[] valueChars = value.toCharArray();
        byte[] data = new byte[valueChars.length + 2];
        data[0] = 0x07;
        // The length is cast to a signed byte, so 200 characters are stored as -56, and lengths
        // above 255 wrap around.
        data[1] = (byte) valueChars.length;
        for (int i = 2; i <= valueChars.length + 1; i++) {
            data[i] = (byte) valueChars[i - 2];
        }
        return data;
    }
}
