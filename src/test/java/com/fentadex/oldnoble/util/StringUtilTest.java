package com.fentadex.oldnoble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil's masks, and its refusal of an index outside the text. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void masksAndRefusesBadIndexes() {
        assertEquals("110***********4514", StringUtil.hideIdNumber("110101199003074514"));
        assertEquals("138****8000", StringUtil.hidePhoneNumber("13800138000"));
        assertEquals("zh******@example.com", StringUtil.hideEmail("zhangsan@example.com"));
        assertEquals("张**", StringUtil.hideUserName("张三丰"));
        assertEquals("", StringUtil.hideUserName(""));
        assertEquals("", StringUtil.hidePhoneNumber(null));
        try {
            StringUtil.hidePhoneNumber("95588");
            fail("a number shorter than the mask was masked");
        } catch (RuntimeException e) {
            assertEquals("下标非法", e.getMessage());
        }
        try {
            StringUtil.customReplace("abc", -1, 2, "*");
            fail("a negative start was taken");
        } catch (RuntimeException e) {
            assertEquals("下标非法", e.getMessage());
        }
    }
}
