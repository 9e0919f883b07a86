// Stand-in for ShareSDK's YXMessage (a message from the Yixin client), outside code that no registry serves.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
