/*
 * Exercises the static checks EvRoomBindCode runs on a room bind code. The leading digit picks one
 * of four formats, each with its own digit count, and the embedded box address must be a usable
 * host address. A scanned QR link is checked separately, with the code taken from after barcode=.
 */
package com.cynonex.common.net.RoomBind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which room bind codes the app accepts before it binds. */
public class EvRoomBindCodeTest {

    @Test
    public void acceptsEachFormatWithAPlausibleBoxAddress() {
        // Lengths per format, as these cases show: 0 takes 12 digits, 1 takes 14, 2 takes 20 and 3
        // takes 22.
        assertTrue(EvRoomBindCode.isValid("012300101000"));           // 0: company + octets 3-4
        assertTrue(EvRoomBindCode.isValid("10123400101000"));         // 1
        assertTrue(EvRoomBindCode.isValid("21234519216800101000"));   // 2: full address
        assertTrue(EvRoomBindCode.isValid("3001234519216800101099")); // 3: + system and net type
    }

    @Test
    public void refusesBadAddressesLengthsAndFormats() {
        assertFalse(EvRoomBindCode.isValid("3001234512700000000199")); // loopback
        assertFalse(EvRoomBindCode.isValid("3001234500016800101099")); // first octet 0
        assertFalse(EvRoomBindCode.isValid("3001234519216800125599")); // last octet 255
        assertFalse(EvRoomBindCode.isValid("012300100000"));           // last octet 0
        assertFalse(EvRoomBindCode.isValid("300123451921680010109"));  // one digit short
        assertFalse(EvRoomBindCode.isValid("3001234519216800101A99")); // not a digit
        assertFalse(EvRoomBindCode.isValid("5001234519216800101099")); // unknown format
        assertFalse(EvRoomBindCode.isValid(""));
    }

    @Test
    public void qrCodeCarriesTheCodeAfterBarcode() {
        String qr = "http://m.roombind.example/?barcode=3001234519216800101099";
        assertTrue(EvRoomBindCode.isValidWithHead(qr));
        assertEquals("3001234519216800101099", EvRoomBindCode.getCodeValue(qr));
        // A bare code has no barcode= head, so the head check refuses it even though the code
        // itself is valid.
        assertFalse(EvRoomBindCode.isValidWithHead("3001234519216800101099"));
    }
}
