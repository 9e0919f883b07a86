/*
 * Embedded browser hooks: load a URL, then show it, with each step reporting success or failure to
 * an EvListener callback.
 */
package com.cynonex.MobileKTV.Message;

import com.cynonex.EvFramework.util.EvAutoSerialize;

//处理内置浏览器的事件
public interface IInAppMsgType_web_Process extends EvAutoSerialize.EvAutoSerializeNotSerializable {
    //加载
    public void load(String url, EvListener listener);

    public static interface EvListener {
        public void onResult(boolean success);
    }

    // 展示
    public void show(EvListener listener);

}
