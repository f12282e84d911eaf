/*
 * Plain JUnit checks of Common's static helpers, run without Robolectric. They cover mobile-number
 * and ID-card validation, the two-way mapping between display names and codes, and reading the
 * birthday out of an ID number.
 */
package com.fentadex.oldnoble.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Common's checks the register, open-product and settings screens rest on. */
public class CommonTest {

    @Test
    public void mobileNumbersAndIdCardReasons() {
        // Eleven digits starting with 13 or 19 are accepted; a 12 prefix, ten or twelve digits,
        // and null are all refused.
        assertTrue(Common.isMobileNO("13800138000"));
        assertTrue(Common.isMobileNO("19912345678"));
        assertFalse(Common.isMobileNO("12800138000"));
        assertFalse(Common.isMobileNO("1380013800"));
        assertFalse(Common.isMobileNO("138001380001"));
        assertFalse(Common.isMobileNO(null));

        // An empty string means the number is valid: an 18-digit number with a trailing X in
        // either case passes, and so does a 15-digit number.
        assertEquals("", Common.IDCardValidate("11010519491231002X"));
        assertEquals("", Common.IDCardValidate("11010519491231002x"));
        assertEquals("", Common.IDCardValidate("110105491231002"));
        assertEquals("身份证号码长度应该为15位或18位。", Common.IDCardValidate("1101051949123100"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。", Common.IDCardValidate("1101051949123100XX"));
        assertEquals("身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。", Common.IDCardValidate("11010549123100X"));
        // Each case below fails one check: 1949-02-30 is not a real date, 1899 and 2999 are out of
        // range, and the last number matches the valid one except for its final check character.
        assertEquals("身份证生日无效。", Common.IDCardValidate("110105194902301234"));
        assertEquals("身份证生日不在有效范围。", Common.IDCardValidate("110105189912311234"));
        assertEquals("身份证生日不在有效范围。", Common.IDCardValidate("110105299912311234"));
        assertEquals("身份证无效，不是合法的身份证号码。", Common.IDCardValidate("110105194912310021"));
    }

    @Test
    public void namesAndCodesBothWaysAndBirthdayFromId() {
        // The second argument picks the direction (1 turns a name into a code, 2 turns a code into
        // a name) and the third picks the table (1 for ID types, 2 for sex). An unknown name, a
        // code passed in the name direction, null and "" all give null.
        assertEquals("SFZ", Common.ChangeNameForInfo("身份证", 1, 1));
        assertEquals("OTHER", Common.ChangeNameForInfo("其它证件", 1, 1));
        assertEquals("护照", Common.ChangeNameForInfo("HZ", 2, 1));
        assertEquals("FEMALE", Common.ChangeNameForInfo("女", 1, 2));
        assertEquals("未知", Common.ChangeNameForInfo("UNKNOWN", 2, 2));
        assertNull(Common.ChangeNameForInfo("驾驶证", 1, 1));
        assertNull(Common.ChangeNameForInfo("SFZ", 1, 1));
        assertNull(Common.ChangeNameForInfo(null, 2, 1));
        assertNull(Common.ChangeNameForInfo("", 2, 1));

        // Both lengths give yyyy-MM-dd, and a 15-digit number's two-digit year 49 becomes 1949;
        // input that is too short, or null, gives "".
        assertEquals("1949-12-31", Common.getBirthdayFromId("11010519491231002X"));
        assertEquals("1949-12-31", Common.getBirthdayFromId("110105491231002"));
        assertEquals("", Common.getBirthdayFromId("1101051949"));
        assertEquals("", Common.getBirthdayFromId(null));
    }
}
