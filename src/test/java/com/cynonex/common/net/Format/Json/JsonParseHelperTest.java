/*
 * Feeds JsonParseHelper one JSON reply string per test and checks what it exposes afterwards. It
 * exposes the command id, the error code and message, the body's top-level attributes, the records
 * object's attributes and its list of record maps. Every value comes back as a String, numbers
 * included. The short keys rs and r are read like records and record.
 */
package com.cynonex.common.net.Format.Json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cynonex.common.net.PacketInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

/** The data centre's JSON reply read into a PacketInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParseHelperTest {

    @Test
    public void readsBodyRecordsAndRecordList() {
        JsonParseHelper helper = new JsonParseHelper();
        // The errorcode 0 and kp 1 are sent as JSON numbers, yet they are read back as the strings
        // "0" and "1".
        assertTrue(helper.readJsonString("{\"cmdid\":\"D545\",\"errorcode\":0,\"errormessage\":\"\",\"picurlhead\":\"http://127.0.0.1/\","
                + "\"records\":{\"total\":\"2\",\"record\":[{\"id\":\"1001\",\"s\":\"月亮代表我的心\",\"kp\":1},{\"id\":\"1002\",\"s\":\"甜蜜蜜\"}]}}"));
        assertEquals("D545", helper.getPacketRetMsg());
        assertEquals("0", helper.getErrorCode());
        PacketInfo info = helper.getPacketInfo();
        assertEquals("http://127.0.0.1/", info.getBodyAttribute("picurlhead"));
        assertEquals("2", info.getRecordsAttribute("total"));
        List<Map<String, String>> records = info.getRecordList();
        assertEquals(2, records.size());
        assertEquals("月亮代表我的心", records.get(0).get("s"));
        assertEquals("1", records.get(0).get("kp"));
        // The second record has fewer keys than the first, yet it still becomes its own map, kept
        // in input order.
        assertEquals("1002", records.get(1).get("id"));
    }

    @Test
    public void readsShortFormsAndErrorCodes() {
        JsonParseHelper helper = new JsonParseHelper();
        assertTrue(helper.readJsonString("{\"errorcode\":\"-99\",\"errormessage\":\"校验码失效\",\"rs\":{\"r\":[{\"id\":\"7\"}]}}"));
        // The error code is kept as the raw text "-99", so callers have to parse it themselves.
        assertEquals(-99, Integer.parseInt(helper.getErrorCode()));
        assertEquals("校验码失效", helper.getErrorMsg());
        assertEquals("7", helper.getPacketInfo().getRecordList().get(0).get("id"));

        // Input that is not JSON makes readJsonString answer false rather than throw.
        assertFalse(new JsonParseHelper().readJsonString("<message/>"));
    }

    @Test
    public void keepsRecordsWhoseValuesAreDecimalOrLongNumbers() {
        JsonParseHelper helper = new JsonParseHelper();
        // A decimal and an eleven-digit number, too long for an int, must come through as their
        // exact digits without dropping the record list.
        assertTrue(helper.readJsonString("{\"cmdid\":\"D608\",\"errorcode\":0,"
                + "\"records\":{\"record\":[{\"id\":\"10001\",\"price\":88.5,\"tel\":13800000001},{\"id\":\"10002\"}]}}"));
        List<Map<String, String>> records = helper.getPacketInfo().getRecordList();
        assertEquals(2, records.size());
        assertEquals("88.5", records.get(0).get("price"));
        assertEquals("13800000001", records.get(0).get("tel"));
        assertEquals("10002", records.get(1).get("id"));
    }
}
