package com.cynonex.MobileKTV.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.mstb.net.MSTBState;
import com.cynonex.common.utils.EvAppState;
import com.cynonex.common.utils.EvStbState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** What a room bind code tells the app before it binds: the box's address, the venue, the box's kind and link. */
@RunWith(RobolectricTestRunner.class)
public class BindCodePartsTest {
    private final EvStbState mStb = EvAppState.getInstance().getStbState();

    @After
    public void clear() {
        mStb.clearRoomBindCode();
    }

    @Test
    public void eachFormatGivesTheBoxAddressAndVenue() {
        assertTrue(mStb.setRoomBindCode("012300101000")); // format 0: the last two octets, 192.168 implied
        assertEquals("192.168.1.10", mStb.getSTBIP());
        assertTrue(mStb.setRoomBindCode("21234519216800101000")); // format 2: the whole address
        assertEquals("192.168.1.10", mStb.getSTBIP());
        assertEquals("12345", mStb.getCompanyCode());
        assertTrue(mStb.setRoomBindCode(StandIns.BIND_CODE)); // format 3
        assertEquals("192.0.2.10", mStb.getSTBIP());
        assertEquals("10001", mStb.getCompanyCode());
    }

    @Test
    public void formatThreeCarriesTheSystemAndNetType() {
        assertTrue(mStb.setRoomBindCode(StandIns.BIND_CODE)); // 3 0 0: online box over TCP
        assertFalse(mStb.isOfflineStb());
        assertTrue(mStb.isStbNetType_TCP());
        assertTrue(mStb.setRoomBindCode("3111000119200000201000")); // 3 1 1: offline box over UDP
        assertTrue(mStb.isOfflineStb());
        assertFalse(mStb.isStbNetType_TCP());
    }

    @Test
    public void theFormatsBeforeThreeAreOnlineBoxes() {
        assertTrue(mStb.setRoomBindCode("012300101000")); // format 0 carries no system type: an online box
        assertEquals(StbMsgConst.StbSystemType_Online, mStb.getStbSystemType());
    }

    @Test
    public void anUnknownFormatKeepsTheRoomItHad() {
        assertTrue(mStb.setRoomBindCode(StandIns.BIND_CODE));
        assertFalse(mStb.setRoomBindCode("9001000119200000201000"));
        assertFalse(mStb.setRoomBindCode("30010001192"));
        assertFalse(mStb.setRoomBindCode("300100011920000020x000")); // a letter in the address
        assertEquals(StandIns.BIND_CODE, mStb.getRoomBindCode());
    }

    @Test
    public void aRefusedCodeKeepsTheBoxKindItHad() {
        assertTrue(mStb.setRoomBindCode("3311000119200000201000")); // 3 3 1: offline standalone box over UDP
        assertFalse(mStb.setRoomBindCode("9001000119200000201000"));
        assertFalse(mStb.setRoomBindCode("30010001192"));
        assertTrue(mStb.isOfflineStandalone());
        assertTrue(MSTBState.getInstance().isSingleVersion());
    }
}
