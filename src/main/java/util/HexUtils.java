package util;

import java.util.Locale;

public class HexUtils {

    /**
     * Two hex digits for one byte, e.g. (byte) 0xAB gives "AB".
     */
    public static String toHex(byte b) {
        return String.format(Locale.US, "%02X", b & 0xFF);
    }
}
