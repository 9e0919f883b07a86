package com.cynonex.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone check the bind, change-phone and booking pages run on what the user types. */
public class EvStringUtilTest {
    @Test
    public void takesAMobileNumberOfTheNineteenRange() {
        assertTrue(EvStringUtil.isPhoneNumber("13911112222"));
        // A 19 prefix passes, and a leading 2 fails.
        assertTrue(EvStringUtil.isPhoneNumber("19912345678"));
        assertFalse(EvStringUtil.isPhoneNumber("23912345678"));
    }
}
