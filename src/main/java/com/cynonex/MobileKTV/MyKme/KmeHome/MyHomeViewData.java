/*
 * Plain model filled in by the owner and rendered by MyHomeView.setView, with public fields and no
 * checks.
 */
package com.cynonex.MobileKTV.MyKme.KmeHome;

public class MyHomeViewData {
    public boolean isLogin;
    public String myName;
    public String myImageUrl;
    /**
     * A value of -1 marks a count as unknown, which hides it rather than showing 0.
     */
    public int friendNum = -1;
    public int goldCoinNum = -1;
    public int medalNum = -1;
    public int collectionNum;
    public String newDynamicNum;
    public String newDynamicFriendImageUrl;
    public int recordNum;
    public int mvNum;
    public int newRecordNum;
    public int newMVNum;
    public int newOrderNum;
    public int eCardNum;
    public int newFriendNum;
    public int newMsgNum;
    public boolean isKmBoxBinded;
    public boolean hasNewAppVersion;
}
