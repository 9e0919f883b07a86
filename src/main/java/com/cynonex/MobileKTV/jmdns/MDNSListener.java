/*
 * Callback through which MDNSService hands over the list of discovered boxes.
 */
package com.cynonex.MobileKTV.jmdns;

import java.util.List;
import java.util.Map;

public interface MDNSListener {
    void onResult(List<Map<String, String>> datas);
}
