/*
 * Base observer for singer-list request callbacks, adding no behavior to EvOperationObserver.
 */
package com.cynonex.common.Operation.SingerOperation;

import com.cynonex.EvFramework.util.EvOperation;

// 歌手列表请求的Observer父类
public class SingerOperationObserver extends EvOperation.EvOperationObserver {
    public SingerOperationObserver() {
        super();
    }
}
