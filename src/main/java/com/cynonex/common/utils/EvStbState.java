/*
 * Holds the set-top box and room binding state as one mutable object: the parsed bind code, the
 * company and room identity, the network and system type, and a set of feature flags that return
 * to fixed defaults on reset. setRoomBindCode parses a bind key into a box IP and company code,
 * and then clears the previous binding through clearRoomBindCode. After that it stores the new
 * values and marks the room as binding. isBindRoom reports true only after setBindRoom(true) has
 * been called and setBindingStatus(false) has cleared the binding flag. While demo mode is on, the
 * company getters return null, and changes are pushed to single-slot listeners and to a
 * synchronized list of company-name listeners.
 */
package com.cynonex.common.utils;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.Constant.StbMsgConst;
import com.cynonex.common.DB.OfflineDBManager;
import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.Operation.InitOperation.MSTBOperationManager;
import com.cynonex.common.Operation.InitOperation.OnlineInitOperation;
import com.cynonex.common.mstb.net.MSTBState;

import java.util.ArrayList;

/**
 * 门店状态类<br>
 * 
 */
public class EvStbState
{
    /**
     * 关闭已绑定包厢的回调接口<br>
     * 
     * 
     */
    public interface IOnCloseBindedRoomListener
    {
        /**
         * 关闭已经绑定的包厢<br>
         */
        void onCloseRoom();
    }

    /**
     * '0' as the first character selects the shortest bind code layout: a three-character company
     * code at positions 1 to 3, no IP prefix in the key, and at least 12 characters.
     */
    private static final char START_CHAR_VER1 = '0';

    /**
     * '1' selects a layout with a five-character company code at positions 1 to 5, followed
     * directly by the last two IP octets, and at least 14 characters.
     */
    private static final char START_CHAR_VER2 = '1';

    /**
     * '2' puts the first two IP octets after the five-character company code, so all four octets
     * come from the key; at least 20 characters.
     */
    private static final char START_CHAR_VER3 = '2';

    /**
     * '3' carries the system type at position 1 and the net type at position 2. A five-character
     * company code sits at 3 to 7, followed by four octets; at least 22 characters.
     */
    private static final char START_CHAR_VER4 = '3';

    /**
     * Company code bounds are the begin and end-exclusive indexes passed to String.substring, so 1
     * to 4 yields three characters.
     */
    private static final int COMPANYCODE_V1_START = 1;

    private static final int COMPANYCODE_V1_END = 4;
    /**
     * Shared by layouts '1' and '2': indexes 1 to 6 give five characters, and the IP digits start
     * at index 6.
     */
    private static final int COMPANYCODE_V23_START = 1;

    private static final int COMPANYCODE_V23_END = 6;
    /**
     * Layout '3' skips the two type characters, so its five-character code sits at indexes 3 to 8.
     */
    private static final int COMPANYCODE_V4_START = 3;

    private static final int COMPANYCODE_V4_END = 8;

    /**
     * These are minimum key lengths: setRoomBindCode refuses shorter keys, accepts longer ones and
     * never reads the trailing characters.
     */
    private static final int VERSION1_LEN = 12;

    private static final int VERSION2_LEN = 14;

    private static final int VERSION3_LEN = 20;

    private static final int VERSION4_LEN = 22;

    /**
     * clearRoomBindCode nulls the token, so each successful setRoomBindCode call drops it and it
     * must be set again afterwards.
     */
    private String mBindToken = null;

    /**
     * Holds the full key only after setRoomBindCode has parsed it; a refused key leaves the
     * previous value in place.
     */
    private String mRoomBindCode = null;

    private String mCompanyCode = null; // 酒店编码

    private String mCompanyId = null;

    private String mCompanyName = null;

    /**
     * Filled by CheckCompanyUUID from either the offline database company ID or mCompanyCode;
     * getCompanyUUID refills it only while it is empty.
     */
    private String mUUID = null;

    private String mRoomName = null;

    private String mRoomId = null;

    private String mGameList = null;

    private boolean mEmojiSupported = true;

    private boolean mUploadPicSupported = true;

    private boolean mDarenbangSupported = false;

    private boolean mSelectedUniqueSupported = false;

    private boolean mMySelectSupported = false;

    private boolean mSyncDataSupported = false;

    private boolean mRecordListSupported = false;

    private boolean mFullSongDBSupported = false;

    private boolean mFullDBMp3Supported = false;

    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes; clearRoomBindCode restores this value.
     */
    private long mMp3MaxSize = 15 * 1024 * 1024;

    private boolean mMagicFaceSupported = false;

    private boolean mLtCtrl = false;

    private String mStbIp = null;

    private String mStbDBServer = null;

    /**
     * -1 is the unset marker: isOfflineStb and isOfflineOrSingleStbSystemType both return false
     * for it.
     */
    private int mStbSystemType = -1; // -1:未设置 0:联网 2:联网单机 3:离线单机 其他:离线电视

    private int mStbNetType = 0; // 云平台网络类型，除1以外均视为TCP

    /**
     * While true, getCompanyName, getCompanyId, getCompanyCode and getCompanyUUID return null, and
     * getCompanyType returns -5; every setBindRoom call sets it back to false.
     */
    private boolean mIsDemoShowing = false;

    private boolean mIsBindRoom = false;

    /**
     * Set to true at the end of setRoomBindCode; while true, isBindRoom reports false even when
     * mIsBindRoom is true.
     */
    private boolean mIsBinding = false;

    private boolean mIsNeedTransmitByDC = false;

    private String version;
   
    private byte[] session;


	private boolean isSupportUploadFileToDC = false;

    /**
     * Called with null each time setSTBIP stores a new non-null address; only one listener is
     * kept.
     */
    private IOnEventListener mOnIPChangeListener = null;
    
    /**
     * Fired as the last step of clearRoomBindCode, after all state has been reset.
     */
    private IOnEventListener mOnClearBindStatusListener = null;
    
    /**
     * Created on the first add; guarded by this object's monitor in
     * addOnCompanyNameChangedListener, removeOnCompanyNameChangedListener and setCompanyName.
     */
    private ArrayList<IOnEventListener> mOnCompanyNameChangedListeners = null;

    public String getBindToken()
    {
        return mBindToken;
    }

    public void setBindToken(String bindToken)
    {
        mBindToken = bindToken;
    }

    /**
     * Null listeners and listeners already in the list are ignored, so each listener is notified
     * once per change.
     */
    public synchronized void addOnCompanyNameChangedListener(IOnEventListener listener)
    {
        if (listener != null)
        {
            if (mOnCompanyNameChangedListeners == null)
            {
                mOnCompanyNameChangedListeners = new ArrayList<IOnEventListener>();
            }
            if (!mOnCompanyNameChangedListeners.contains(listener))
            {
                mOnCompanyNameChangedListeners.add(listener);
            }
        }
    }

    /**
     * Removing a null listener or one that was never added changes nothing.
     */
    public synchronized void removeOnCompanyNameChangedListener(
            IOnEventListener listener)
    {
        if (listener != null && mOnCompanyNameChangedListeners != null
                && mOnCompanyNameChangedListeners.size() != 0
                && mOnCompanyNameChangedListeners.contains(listener))
        {
            mOnCompanyNameChangedListeners.remove(listener);
        }
    }

    /**
     * Listeners run in the order they were added, on the caller's thread, while this object's lock
     * is held. Every call notifies them, even when the name is unchanged. They receive the stored
     * name even in demo mode, when getCompanyName would return null.
     */
    public synchronized void setCompanyName(String name)
    {
        mCompanyName = name;

        if (mOnCompanyNameChangedListeners != null
                && mOnCompanyNameChangedListeners.size() != 0)
        {
            for (int i = 0; i < mOnCompanyNameChangedListeners.size(); i++)
            {
                mOnCompanyNameChangedListeners.get(i).onEvent(mCompanyName);
            }
        }
    }

    public String getCompanyName()
    {
        // Demo mode hides the stored value without clearing it, so the value shows again once demo
        // mode ends; the id and code getters below work the same way.
        return mIsDemoShowing ? null : mCompanyName;
    }

    public void setCompanyId(String companyID)
    {
        mCompanyId = companyID;
    }

    public String getCompanyId()
    {
        return mIsDemoShowing ? null : mCompanyId;
    }

    public void setCompanyCode(String companyCode)
    {
        mCompanyCode = companyCode;
    }

    public String getCompanyCode()
    {
        return mIsDemoShowing ? null : mCompanyCode;
    }

    /**
     * 刷新门店唯一标识UUID，未绑定包厢时置空
     */
    public void CheckCompanyUUID()
    {
        // isBindRoom is false both before binding and while mIsBinding is true, so the cached
        // identifier is emptied in both states.
        if (!this.isBindRoom())
        {
            mUUID = null;
        }
        else
        {
            // Offline system types take the identifier from the offline database; all other types
            // use the company code parsed from the bind key.
            if (isOfflineStb())
            {
                mUUID = OfflineDBManager.getInstance().getCompanyID();
            }
            else
            {
                mUUID = mCompanyCode;
            }
        }
        

    }

    public String getCompanyUUID()
    {
    	if (mIsDemoShowing)
    	{
    	    EvLog.i( "EvStbState", "mIsDemoShowing");
    		return null;
    	}
        // Only an empty cache triggers a refresh, so a value cached while bound stays until
        // clearCompanyInfo or a direct CheckCompanyUUID call replaces it.
        if (EvStringUtil.isEmpty(mUUID))
        {
        	CheckCompanyUUID();
        }
        return mUUID;
    }
    
    public int getCompanyType()
    {
        if (mIsDemoShowing)
        {
            return -5;
        }
        else
        {
            // isOfflineStb is false for the unset type -1, so an unconfigured box reports 1, the
            // same as an online one.
            return isOfflineStb() ? 2 : 1;
        }
    }

    /**
     * mStbIp is nulled directly here, so the IP listener is not called.
     */
    public void clearCompanyInfo()
    {
    	EvLog.i( "EvStbState", "clearCompanyInfo");
        mCompanyId = null;
        mCompanyCode = null;
        mCompanyName = null;
        mUUID = null;
        mRoomName = null;
        mRoomId = null;
        mStbIp = null;
    }

    public void setRoomName(String roomName)
    {
        mRoomName = roomName;
    }

    public String getRoomName()
    {
        return mRoomName;
    }

    public void setRoomId(String roomId)
    {
        mRoomId = roomId;
    }

    public String getRoomId()
    {
        return mRoomId;
    }

    /**
     * 设置游戏列表 <br>
     * 
     */
    public void setGameList(String gameList)
    {
        mGameList = gameList;
    }

    /**
     * 获取游戏列表 <br>
     * 
     */
    public String getGameList()
    {
        return mGameList;
    }

    /**
     * 设置是否支持表情<br>
     *
     */
    public void setEmojiSupported(boolean emojiSupported)
    {
        mEmojiSupported = emojiSupported;
    }

    /**
     * 是否支持表情<br>
     *
     */
    public boolean isEmojiSupported()
    {
        return mEmojiSupported;
    }

    /**
     * 设置是否支持上传图片<br>
     *
     */
    public void setUploadPicSupported(boolean uploadPicSupported)
    {
        mUploadPicSupported = uploadPicSupported;
    }

    /**
     * 是否支持上传图片<br>
     * 
     */
    public boolean isUploadPicSupported()
    {
        return mUploadPicSupported;
    }

    /**
     * 设置是否支持达人榜<br>
     * 
     */
    public void setDarenbangSupported(boolean darenbangSupported)
    {
        mDarenbangSupported = darenbangSupported;
    }

    /**
     * 是否支持达人榜<br>
     * 
     */
    public boolean isDarenbangSupported()
    {
        return mDarenbangSupported;
    }

    /**
     * 设置是否支持点歌页和已点页独立-即精选唯一性<br>
     * 
     */
    public void setSelectedUniqueSupported(boolean selectedUnique)
    {
        mSelectedUniqueSupported = selectedUnique;
    }

    /**
     * 是否支持点歌页和已点页独立-即精选唯一性<br>
     * 
     */
    public boolean isSelectedUniqueSupported()
    {
        return mSelectedUniqueSupported;
    }

    /**
     * 设置是否支持我的精选功能<br>
     * 
     */
    public void setMySelectSupported(boolean selectedUnique)
    {
        mMySelectSupported = selectedUnique;
    }

    /**
     * 是否支持我的精选功能<br>
     * 
     */
    public boolean isMySelectSupported()
    {
        return mMySelectSupported;
    }

    /**
     * 设置是否支持同步数据<br>
     * 
     */
    public void setSyncDataSupported(boolean syncdata)
    {
        mSyncDataSupported = syncdata;
    }

    /**
     * 是否支持同步数据<br>
     * 
     */
    public boolean isSyncDataSupported()
    {
        return mSyncDataSupported;
    }

    /**
     * 设置是否支持已点记录<br>
     * 
     */
    public void setRecordListSupported(boolean recordlist)
    {
        mRecordListSupported = recordlist;
    }

    /**
     * 是否支持已点记录<br>
     * 
     */
    public boolean isRecordListSupported()
    {
        return mRecordListSupported;
    }

    /**
     * 设置是否支持全库检索<br>
     * 
     */
    public void setFullSongDBSupported(boolean isFullSongDBSupported)
    {
        mFullSongDBSupported = isFullSongDBSupported;
    }

    /**
     * 设置是否支持全库MP3<br>
     * 
     */
    public void setFullDBMp3Supported(boolean isFullDBMp3Supported)
    {
        mFullDBMp3Supported = isFullDBMp3Supported;
    }

    /**
     * 是否支持全库检索<br>
     * 
     */
    public boolean isFullSongDBSupported()
    {
        return mFullSongDBSupported;
    }
    /**
     * 获取MP3最大大小<br>
     * 
     */
    public long getmMp3MaxSize()
    {
        return mMp3MaxSize;
    }

    /**
     * 设置MP3最大大小<br>
     * 
     */
    public void setmMp3MaxSize(long mMp3MaxSize)
    {
        this.mMp3MaxSize = mMp3MaxSize;
    }

    /**
     * 是否支持全库MP3<br>
     * 
     */
    public boolean isFullDBMp3Supported()
    {
        return mFullDBMp3Supported;
    }

    /**
     * 设置是否支持魔法照片<br>
     * 
     */
    public void setMagicFaceSupported(boolean magicPhoto)
    {
        mMagicFaceSupported = magicPhoto;
    }

    /**
     * 是否支持魔法照片<br>
     * 
     */
    public boolean isMagicFaceSupported()
    {
        return mMagicFaceSupported;
    }

    public boolean isLtCtrl()
    {
        return mLtCtrl;
    }

    public void setLtCtrl(boolean ltCtrl)
    {
        mLtCtrl = ltCtrl;
    }

    public String getStbDBServer()
    {
        return mStbDBServer;
    }

    public void setStbDBServer(String stbDBServer)
    {
        mStbDBServer = stbDBServer;
    }

    public void clearStbDBServer()
    {
        mStbDBServer = null;
    }

    public String getSTBIP()
    {
        return mStbIp;
    }

    public void setSTBIP(String iP)
    {
        if (getSTBIP() != iP)
        {
            mStbIp = iP;

            // Only a non-null new address notifies the listener; setting null just stores it.
            if (this.mStbIp != null && mOnIPChangeListener != null)
            {
                mOnIPChangeListener.onEvent(null);
            }
        }
    }

    /**
     * Null or empty text keeps the current value; non-numeric text makes Integer.valueOf throw
     * NumberFormatException, which reaches the caller.
     */
    public void setStbNetType(String stbNetType)
    {
        if (stbNetType != null && stbNetType.length() > 0)
        {
            mStbNetType = Integer.valueOf(stbNetType);
        }
    }

    public void setStbNetType(int stbNetType)
    {
        mStbNetType = stbNetType;
    }

    public int getStbNetType()
    {
        return mStbNetType;
    }

    public boolean isStbNetType_TCP()
    {
        // Any value other than the UDP constant counts as TCP.
        return mStbNetType != StbMsgConst.StbNetType_UDP;
    }

    public void clearStbNetType()
    {
        // Resets to the TCP constant, not to the field's initial 0.
        mStbNetType = StbMsgConst.StbNetType_TCP;
    }

    public void setStbSystemType(String stbSystemType)
    {
        if (stbSystemType != null && stbSystemType.length() > 0)
        {
            // Goes through the int overload so that the MSTBState flag is recomputed as well.
            setStbSystemType(Integer.valueOf(stbSystemType));
        }
    }

    public void setStbSystemType(int stbSystemType)
    {
        mStbSystemType = stbSystemType;
        
        // Either standalone type switches MSTBState to single version, and every other value
        // switches it off. clearStbSystemType writes -1 straight to the field, so it leaves that
        // flag as it was.
        if (mStbSystemType == StbMsgConst.StbSystemType_OfflineStandalone || mStbSystemType == StbMsgConst.StbSystemType_OnlineStandalone)
        {
        	MSTBState.getInstance().setSingleVersion(true);
        }
        else
        {
        	MSTBState.getInstance().setSingleVersion(false);
        }
    }

    public void clearStbSystemType()
    {
    	EvLog.v( "to destroy mstb operation");
    	// The MSTB operation and the online callback are torn down before the type becomes unset,
    	// and the MSTB state is set to 2 between them.
    	MSTBOperationManager.getInstance().destroyMSTBOperation();
    	MSTBState.getInstance().setMstbState(2);
    	
    	//需要停止online_callback socket
    	OnlineInitOperation.finiOnlineOperation();
        
    	// Set last, so the type reads as unset only after the teardown calls have returned.
    	mStbSystemType = -1;
    }

    public int getStbSystemType()
    {
        return mStbSystemType;
    }

    public boolean isOnlineStandalone()
    {
        return mStbSystemType == StbMsgConst.StbSystemType_OnlineStandalone;
    }

    public boolean isOfflineStandalone()
    {
        return mStbSystemType == StbMsgConst.StbSystemType_OfflineStandalone;
    }

    public boolean isStandalone()
    {
        return isOnlineStandalone() || isOfflineStandalone();
    }

    public boolean isOfflineStb()
    {
        // True for offline standalone and for every other set type except online and online
        // standalone.
        return (mStbSystemType != -1) && (mStbSystemType != StbMsgConst.StbSystemType_Online) && (mStbSystemType != StbMsgConst.StbSystemType_OnlineStandalone);
    }

    public boolean isOfflineOrSingleStbSystemType()
    {
        // Same as isOfflineStb, except that online standalone also counts.
        return mStbSystemType != -1 && mStbSystemType != StbMsgConst.StbSystemType_Online;
    }

    public void setTransmitByDCFlag(boolean flag)
    {
        mIsNeedTransmitByDC = flag;
    }
    
    public boolean isNeedTransmitByDC()
    {
        return mIsNeedTransmitByDC;
    }
    
    /**
     * 获取是否支持上传文件到DC的标志
     * @return boolean 是否支持上传文件到DC 
     */
    public boolean isSupportUploadFileToDC()
    {
        return isSupportUploadFileToDC;
    }
    
    public void setSupportUploadFileToDC(boolean isSupportUploadFileToDC)
    {
        this.isSupportUploadFileToDC = isSupportUploadFileToDC;
    }

    /**
     * 是否正在演示<br>
     * 
     * @return
     */
    public boolean isDemoShowing()
    {
        return mIsDemoShowing;
    }

    /**
     * 设置是否正在演示<br>
     * 
     */
    public void setDemoShowing(boolean value)
    {
        mIsDemoShowing = value;
    }

    /**
     * 设置是否已经绑定包厢<br>
     * 
     */
    public void setBindRoom(boolean isBindRoom)
    {
        // Both branches pass false to setDemoShowing, so every call ends demo mode; only a false
        // argument also clears mIsBinding.
        mIsBindRoom = isBindRoom;
        if (mIsBindRoom)
        {
            setDemoShowing(!isBindRoom && true);
        }
        else
        {
            mIsBinding = false;
            setDemoShowing(isBindRoom && true);
        }
    }

    /**
     * 是否已经绑定包厢<br>
     * 
     */
    public boolean isBindRoom()
    {
        // After setRoomBindCode this stays false until both setBindRoom(true) and
        // setBindingStatus(false) have been called, in either order.
        return mIsBindRoom && !mIsBinding;
    }

    /**
     * 设置绑定中状态
     */
    public void setBindingStatus(boolean isBinding)
    {
        mIsBinding = isBinding;
    }

    /**
     * 获取包厢的绑定码<br>
     * 
     */
    public String getRoomBindCode()
    {
        return mRoomBindCode;
    }

    /**
     * 清除包厢的绑定码<br>
     * 
     */
    public void clearRoomBindCode()
    {
    	// Demo mode, version, session, game list and the upload-to-DC flag are left as they are.
    	// Registered listeners are kept as well.
    	mBindToken = null;
    	
        // Stops the MSTB operation and the online callback as part of the reset.
        clearStbSystemType();
        clearStbNetType();
        clearStbDBServer();
        mRoomBindCode = null;
        clearCompanyInfo();
        mIsBindRoom = false;
        mIsBinding = false;
        
        // Feature flags go back to the same defaults as their field initialisers.
        mEmojiSupported = true;
        mUploadPicSupported = true;
        mDarenbangSupported = false;
        mSelectedUniqueSupported = false;
        mMySelectSupported = false;
        mSyncDataSupported = false;
        mRecordListSupported = false;
        mFullSongDBSupported = false;
        mMagicFaceSupported = false;
        mLtCtrl = false;
        mIsNeedTransmitByDC = false;
        
        mFullDBMp3Supported = false;
        mMp3MaxSize = 15 * 1024 * 1024;
        
        // Removes the binding that setRoomBindCode saved through EvBreakPointManager.
        EvBreakPointManager.clearBindedRoomInfo(null);
        
        if (mOnClearBindStatusListener != null)
        {
        	mOnClearBindStatusListener.onEvent(null);
        }
    }

    /**
    * 设置绑定码<br>
    * 
    */
   public boolean setRoomBindCode(String bindKey)
   {
       // A null or empty key returns false with no state changed.
       if (bindKey == null || bindKey.length() == 0)
           return false;

       // 酒店编码起始位置
       int CoStart = 0;
       // 酒店编码截止位置
       int CoEnd = 0;
       // 绑定码长度
       int keyLen = 0;
       // ip第1位起始
       int ip1Start = -1;
       // ip第1位截止
       int ip1End = -1;
       // ip第2位起始
       int ip2Start = -1;
       // ip第2位截止
       int ip2End = -1;
       String mstbSysType = "0";
       String mstbNetType = null;
       if (bindKey.charAt(0) == START_CHAR_VER1)
       {
           CoStart = COMPANYCODE_V1_START;
           CoEnd = COMPANYCODE_V1_END;
           keyLen = VERSION1_LEN;
       }
       else if (bindKey.charAt(0) == START_CHAR_VER2)
       {
           CoStart = COMPANYCODE_V23_START;
           CoEnd = COMPANYCODE_V23_END;
           keyLen = VERSION2_LEN;
       }
       else if (bindKey.charAt(0) == START_CHAR_VER3)
       {
           CoStart = COMPANYCODE_V23_START;
           CoEnd = COMPANYCODE_V23_END;
           keyLen = VERSION3_LEN;
           // The first two octets follow the company code as three-digit groups at 6 to 8 and 9 to
           // 11, so the last two octets start at index 12.
           ip1Start = CoEnd;
           ip1End = ip1Start + 3;
           ip2Start = ip1End;
           ip2End = ip2Start + 3;
       }
       else if (bindKey.charAt(0) == START_CHAR_VER4)
       {
           // These single characters are applied only after clearRoomBindCode has reset the old
           // system and net type.
           mstbSysType = bindKey.substring(1, 2);
           mstbNetType = bindKey.substring(2, 3);
           CoStart = COMPANYCODE_V4_START;
           CoEnd = COMPANYCODE_V4_END;
           keyLen = VERSION4_LEN;
           ip1Start = CoEnd;
           ip1End = ip1Start + 3;
           ip2Start = ip1End;
           ip2End = ip2Start + 3;
       }
       else
       {
           EvLog.w( "bindcode format error");
           return false;
       }

       // Checked after the layout is chosen, because each layout has its own minimum.
       if (bindKey.length() < keyLen)
       {
           EvLog.w( "bindcode error");
           return false;
       }

       // Defaults for layouts '0' and '1', whose keys carry only the last two octets.
       String ip1 = "192";
       String ip2 = "168";
       // 没有ip前两位时，ip第3位紧跟酒店编码
       int lastWordStart = (ip2End > 0) ? ip2End : CoEnd;
       int lastWordEnd = lastWordStart + 3;

       // Company code characters are taken as they are; only the IP groups must be digits.
       String StringCompanyCode = bindKey.substring(CoStart, CoEnd);
       String stbip;
       try
       {
           if ((ip1Start > 0) && (ip1End > 0))
           {
               // The Integer round trip strips leading zeros, so "010" becomes "10".
               ip1 = String.valueOf(Integer.valueOf(bindKey.substring(ip1Start,
                       ip1End)).intValue());
           }
           if ((ip2Start > 0) && (ip2End > 0))
           {
               ip2 = String.valueOf(Integer.valueOf(bindKey.substring(ip2Start,
                       ip2End)).intValue());
           }
           // ip3 starts at CoEnd when the key has no prefix octets (4 for '0', 6 for '1') and
           // after them otherwise (12 for '2', 14 for '3').
           String ip3 = bindKey.substring(lastWordStart, lastWordEnd);
           ip3 = String.valueOf(Integer.valueOf(ip3).intValue());

           String lastWord = bindKey.substring(lastWordEnd, lastWordEnd + 3);
           lastWord = String.valueOf(Integer.valueOf(lastWord).intValue());

           stbip = String.format("%s.%s.%s.%s", ip1, ip2, ip3, lastWord);
       }
       catch (NumberFormatException e)
       {
           // An address that is not all digits is refused like a short code, before the
           // existing binding is cleared.
           EvLog.w( "bindcode error");
           return false;
       }
       EvLog.v("stbip = " + stbip + " companycode =" + StringCompanyCode);

       // Everything from here on replaces the previous binding.
       clearRoomBindCode();
       // The int overload recomputes MSTBState's single-version flag for type 0 before the key's
       // own type is applied.
       setStbSystemType("0");

       // clearRoomBindCode has just nulled mStbIp, so the new address always differs and the IP
       // listener is always called.
       setSTBIP(stbip);
       setCompanyCode(StringCompanyCode);
       // For layouts '0' to '2', mstbSysType stays "0" and sets again the type that clearRoomBindCode
       // reset to -1. A null net type keeps the one from clearRoomBindCode.
       setStbSystemType(mstbSysType);
       setStbNetType(mstbNetType);

       // Assigned after clearRoomBindCode, which nulls it.
       mRoomBindCode = bindKey;

       // 保存绑定包厢信息
       EvBreakPointManager.BindedRoomInfo mBindedRoomInfo = new EvBreakPointManager.BindedRoomInfo();
       mBindedRoomInfo.mBindCode = bindKey;
       // Records the binding moment as wall-clock milliseconds.
       mBindedRoomInfo.mBindTime = System.currentTimeMillis();
       EvBreakPointManager.saveBindedRoomInfo(mBindedRoomInfo);

       // setBindRoom(false) also clears mIsBinding and demo mode, so the binding flag has to be
       // raised after this call.
       setBindRoom(false);

       mIsBinding = true;
       return true;
   }

    /**
     * 设置IP变化回调<br>
     * 
     */
    public void setIPChangeListener(IOnEventListener listener)
    {
        mOnIPChangeListener = listener;
    }
    
    public void setOnClearBindStatusListener(IOnEventListener listener)
    {
        mOnClearBindStatusListener = listener;
    }
    
    
    /**
     * 关闭点歌页和已点页，并清空包厢绑定信息
     */
    public void closeBindedRoom()
    {
    	// Pages are told to close before any state is cleared, so they can still read the binding.
    	if (mIOnCloseInteractionPageListener != null)
    	{
    		mIOnCloseInteractionPageListener.onCloseRoom();
    	}
    	
    	if (mIOnCloseSelectedPageListener != null)
    	{
    		mIOnCloseSelectedPageListener.onCloseRoom();
    	}
    	// clearRoomBindCode does not touch demo mode; this call is what turns it off here.
    	setBindRoom(false);
    	
    	clearRoomBindCode();
    }
    
    /**
     * Each slot holds one listener and is replaced on every set.
     */
    private IOnCloseBindedRoomListener mIOnCloseInteractionPageListener = null;
    private IOnCloseBindedRoomListener mIOnCloseSelectedPageListener = null;

    public void setIOnCloseInteractionPageListener(IOnCloseBindedRoomListener listener)
    {
    	mIOnCloseInteractionPageListener = listener;
    }
    
    public void setIOnCloseSelectedPageListener(IOnCloseBindedRoomListener listener)
    {
    	mIOnCloseSelectedPageListener = listener;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public byte[] getSession()
    {
        // Returns the stored array itself, so changes made by the caller show up here.
        return session;
    }

    public void setSession(byte[] session)
    {
        this.session = session;
    }

}
