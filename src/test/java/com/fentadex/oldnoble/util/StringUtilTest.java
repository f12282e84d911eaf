/*
 * Checks StringUtil's masking helpers under Robolectric on edge input only: empty and null give
 * "", and a five-digit number, shorter than the mask, throws a RuntimeException whose message is
 * checked exactly.
 */
package com.fentadex.oldnoble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil's masks leave nothing to mask as "", and refuse a text shorter than the mask. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void emptyStaysEmptyAndAShortNumberIsRefused() {
        assertEquals("", StringUtil.hideUserName(""));
        assertEquals("", StringUtil.hidePhoneNumber(null));
        try {
            StringUtil.hidePhoneNumber("95588");
            fail("a number shorter than the mask was masked");
        } catch (RuntimeException e) {
            assertEquals("下标非法", e.getMessage());
        }
    }
}
