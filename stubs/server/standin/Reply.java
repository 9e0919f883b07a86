/*
 * Part of the stand-in for the product's data centre (DC): one JSON reply as the app's
 * JsonParseHelper reads it (body attributes at the top, "records" with attributes and a "record" list).
 */
package standin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Reply {
    final JSONObject body = new JSONObject();
    JSONObject records;

    Reply(String cmdid) {
        set("cmdid", cmdid).set("errorcode", "0").set("errormessage", "");
    }

    Reply set(String k, Object v) {
        try {
            body.put(k, v == null ? "" : v instanceof JSONArray || v instanceof JSONObject ? v : String.valueOf(v));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Refuses the request with the code and text the app shows. */
    Reply err(int code, String msg) {
        return set("errorcode", code).set("errormessage", msg);
    }

    boolean failed() {
        return !"0".equals(body.optString("errorcode"));
    }

    JSONObject records() {
        if (records == null) {
            records = new JSONObject();
            try {
                records.put("record", new JSONArray());
                body.put("records", records);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return records;
    }

    Reply ra(String k, Object v) {
        try {
            records().put(k, String.valueOf(v));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** Adds one record, its values as strings; keys starting with '_' and nested values stay private. */
    Reply add(JSONObject rec) {
        JSONObject o = new JSONObject();
        try {
            for (java.util.Iterator<String> it = rec.keys(); it.hasNext();) {
                String k = it.next();
                Object v = rec.get(k);
                if (!k.startsWith("_") && !(v instanceof JSONArray) && !(v instanceof JSONObject))
                    o.put(k, String.valueOf(v));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        records().optJSONArray("record").put(o);
        return this;
    }

    /** Pages a list as asked: startpos counts from 1 (0 taken as 1), requestnum -1 or absent means all. */
    Reply page(List<JSONObject> all, JSONObject q, java.util.function.Function<JSONObject, JSONObject> view) {
        int start = Math.max(1, q.optInt("startpos", 1));
        int num = q.optInt("requestnum", q.optInt("num", -1));
        int end = num < 0 ? all.size() : Math.min(all.size(), start - 1 + num);
        records();
        for (int i = start - 1; i < end; i++)
            add(view == null ? all.get(i) : view.apply(all.get(i)));
        ra("total", all.size()).ra("totalnum", all.size()).ra("startpos", start).ra("return", Math.max(0, end - start + 1));
        return set("total", all.size()).set("totalnum", all.size());
    }

    String text() {
        return body.toString();
    }
}
