/*
 * Plain JUnit checks under the default runner, with no Robolectric. Each one feeds fixed values to
 * a static Utils helper and compares the exact result, so the tests share no state and can run in
 * any order.
 */
package com.melrolia.smartsports.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

/** The chip byte rules and the formats that screens, uploads and the shoe sizes rest on. */
public class UtilsTest {

    @Test
    public void chipBytesAreBigEndianAndSigned() {
        assertEquals(0x0102, Utils.bindTwoBytes((byte) 0x01, (byte) 0x02));
        // 0xFF 0xFE read as a signed big-endian short is 0xFFFE = -2, while 0x00 0xFF gives 255,
        // because only the high byte carries the sign.
        assertEquals(-2, Utils.bindTwoBytes((byte) 0xFF, (byte) 0xFE));
        assertEquals(0x00FF, Utils.bindTwoBytes((byte) 0x00, (byte) 0xFF));
        // A single byte is read unsigned: 0xF0 is 240, not -16.
        assertEquals(240, Utils.onebyte2Int((byte) 0xF0));
        assertEquals("0AFF00", Utils.bytes2HexString(new byte[]{0x0A, (byte) 0xFF, 0}));
        // the product id: bytes 4..15 of the characteristic, both ends included
        byte[] value = "\0\0\0\0WP3-0001ABCDxx".getBytes();
        // Bytes 4 to 15 inclusive are 12 bytes, "WP3-0001ABCD"; the trailing "xx" starts at 16 and
        // is dropped.
        assertEquals("WP3-0001ABCD", Utils.sliceArrayToString(value, 4, 15));
        // The array here has only 8 bytes, so the slice stops at its end, and the trailing space
        // is dropped too.
        assertEquals("WP3", Utils.sliceArrayToString("\0\0\0\0WP3 ".getBytes(), 4, 15));
    }

    @Test
    public void timesPacesNumbersAndShoeSizes() {
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", Utils.secToTime(3725));
        assertEquals("6'05\"", Utils.formatValueToMinSec(365));
        // The two formats round 0.25 differently, to 0.3 and to 0.2.
        assertEquals("0.3", Utils.getRoundFloatFormat().format(0.25));
        assertEquals("0.2", Utils.floatFormat1().format(0.25));
        // ROUND_DOWN cuts 1.239 to 1.23.
        assertEquals(1.23f, Utils.retainTwoDecimal(1.239f, BigDecimal.ROUND_DOWN), 0);
        assertEquals(1.15f, Utils.retainTwoDecimal(1.15f, BigDecimal.ROUND_DOWN), 0); // the float 1.15 lies just below 1.15

        // men's sizes are 100 + list index, women's list index + 1, and back
        assertEquals("103", Utils.getShoesSizeCode_Gender(3, true));
        // Size index 3 is "103" for men and "004" (3 + 1) for women, and both parse back to 3.
        assertEquals("004", Utils.getShoesSizeCode_Gender(3, false));
        assertEquals(3, Utils.parseShoesSizeCode("103"));
        assertEquals(3, Utils.parseShoesSizeCode("004"));
        assertEquals("005", Utils.formatServerShoesSize(5));

        assertEquals(Utils.LoginOrSignType.EMAIL.ordinal(), Utils.getLoginTypeByName("a.b@run.example"));
        assertEquals(Utils.LoginOrSignType.PHONE.ordinal(), Utils.getLoginTypeByName("13800000000"));
        assertEquals(Utils.LoginOrSignType.USERID.ordinal(), Utils.getLoginTypeByName("runner_1"));
        assertTrue(Utils.isURL("http://127.0.0.1:8081/api/run"));
        // A URL with an empty host and port is rejected.
        assertFalse(Utils.isURL("http://:/files/download/anta/x.jpg"));
    }
}
