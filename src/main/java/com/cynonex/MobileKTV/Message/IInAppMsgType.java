/*
 * Contract for one message type: parse its JSON data, load resources, report the load result,
 * display, then report that display has ended, in that order.
 */
package com.cynonex.MobileKTV.Message;

import android.content.Context;

import com.cynonex.EvFramework.util.EvAutoSerialize;

import org.json.JSONObject;

//消息类型接口
public interface IInAppMsgType extends EvAutoSerialize.EvAutoSerializable {

    public boolean msgOnParse(Context context, JSONObject jsonObject);

    public void msgOnLoad(); //子类重载这个实现加载资源

    public void msgNotifyOnLoadFinished(boolean loadResult); //加载完成后通知主体, 可能加载失败，参见loadResult

    public void msgOnProcess(); //子类重载这个实现回显

    public void msgNotifyOnProcessFinished(); //显示完成后通知主体

}
