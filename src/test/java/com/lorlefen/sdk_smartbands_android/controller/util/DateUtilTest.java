/*
 * Checks that DateUtil.valueOf accepts single-digit fields and that toString writes them back
 * zero-padded, as in 2024-03-05 09:07:00.
 */
package com.lorlefen.sdk_smartbands_android.controller.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void valueOfReadsUnpaddedTextAndToStringPadsIt() {
        DateUtil date = DateUtil.valueOf("2024-3-5 9:07:00");
        assertEquals(2024, date.getYear());
        assertEquals(3, date.getMonth());
        assertEquals(5, date.getDay());
        assertEquals(9, date.getHour());
        assertEquals(7, date.getMinute());
        assertEquals("2024-03-05 09:07:00", date.toString());
    }
}
