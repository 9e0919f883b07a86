/*
 * Holds the shared data types and helpers for push and member messages. MsgData holds one
 * message's raw fields, and parseMdataFromJson fills its MData detail from the mdata JSON string.
 * The lookups map a push message type to a drawable id or a display title and return -1 or null
 * for an unknown type. The time helper formats a timestamp for display.
 */
package com.cynonex.MobileKTV.Push.Notification;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.R;
import com.cynonex.MobileKTV.Push.ParseMessageManager;
import com.cynonex.common.utils.EvStringUtil;
import com.cynonex.common.utils.EvTimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgUtil
{
    /**
     * Member message type codes: 2x for friend events, 30 to 35 for comments, praise and replies
     * on dynamics or records.
     */
    public static final String MSG_TYPE_FRIEND_ADD_FAN = "20";
    public static final String MSG_TYPE_FRIEND_FOLLOW_EACH_OTHER = "21";
    public static final String MSG_TYPE_COMMENT_DYNAMIC = "30";
    public static final String MSG_TYPE_COMMENT_RECORD= "31";
    public static final String MSG_TYPE_COMMEND_DYNAMIC = "32";
    public static final String MSG_TYPE_COMMEND_RECORD = "33";
    public static final String MSG_TYPE_REPLY_COMMENT_OF_DYNAMIC = "34";
    public static final String MSG_TYPE_REPLY_COMMENT_OF_RECORD = "35";
    
    
    /**
     * Plain holder for one message's raw fields, all kept as strings except the read flag.
     * m_mDataDetail stays null until parseMdataFromJson runs with a non-empty string.
     */
    public static class MsgData 
    {
        public String m_msgId = null;
        public String m_type  = null;
        public String m_content = null;
        public String m_requestId = null;
        public String m_url = null;
        public String m_inUrl = null;
        public String m_ver = null;
        public String m_sender = null;
        public String m_time = null;
        public String m_data = null;
        public String m_mData = null;
        public boolean m_readed = false;
        public MData m_mDataDetail = null;
        public MsgData()
        {
            
        }
        
    }
    
    
    /**
     * Fields parsed from the mdata JSON. Each field stays null when its key is absent or empty,
     * and picIdList is either null or non-empty.
     */
    public static class MData
    {
        public MData()
        {
        }
        public List<String> picIdList = null;
        public String id = null;
        public String sid = null;
        public String did = null;
        public String text = null;
        public String mid = null;
        public String murl = null;
        public String spid = null;
    }
    
    /**
     * Delegates to EvTimeUtil, passing true for its second argument.
     */
    public static String formatMsgTime(String timeStamp)
    {
        
        return EvTimeUtil.formatToGapTimeWithHour(timeStamp, true);
    }
    
    /**
     * Returns -1 for a null, empty or unknown type, which CustomMsgCell icon setters treat as a
     * request for their default image.
     */
    public static int getIconWithType(String type)
    {
        int iconId = -1;
        
        if (type == null || type.length() == 0)
        {
            return iconId;
        }
        
        if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_DEFAULT))
        {
            iconId = R.drawable.notice_icon_msg;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_UPDATE))
        {
            iconId = R.drawable.notice_icon_update;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_AD))
        {
            iconId = R.drawable.notice_icon_ad;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_COUPON))
        {
            iconId = R.drawable.notice_icon_coupon;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_CHANGED) || type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT))
        {
            iconId = R.drawable.notice_icon_talent;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_HTML))
        {
            iconId = R.drawable.notice_icon_html;
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_KGE_ONLINE))
        {
            iconId = R.drawable.notice_icon_kge_online;
        }
        
        return iconId;
    }
    
    /**
     * Returns null for a null, empty or unknown type. The talent rank changed and missing-out
     * types share one title.
     */
    public static String getTitleWithType(String type)
    {
        String title = null;
        
        if (type == null || type.length() == 0)
        {
            return title;
        }
        
        if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_DEFAULT))
        {
            title = "公告";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_UPDATE))
        {
            title = "系统升级";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_AD))
        {
            title = "商家特惠";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_COUPON))
        {
            title = "优惠券";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_CHANGED) || type.equals(ParseMessageManager.PUSH_MSG_TYPE_TALENT_RANK_MISSING_OUT))
        {
            title = "达人榜";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_HTML))
        {
            title = "HTML提示消息";
        }
        else if (type.equals(ParseMessageManager.PUSH_MSG_TYPE_KGE_ONLINE))
        {
            title = "联网K歌赛";
        }
        
        return title;
    }
    
    /**
     * Does nothing for an empty mdata. Otherwise it walks every key of the JSON object, skips
     * empty keys and empty values, and copies the known keys into a new MData. Unknown keys are
     * ignored.
     */
    public static void parseMdataFromJson(MsgData msgData, String mdata)
    {
        if (!EvStringUtil.isEmpty(mdata))
        {
            final MData mMsgDetail = new MData();
            // The detail is attached before parsing, so a string that is not JSON still leaves an
            // MData on the message, with its fields null.
            msgData.m_mDataDetail = mMsgDetail;
            try
            {
                JSONObject jo = new JSONObject(mdata);
                Iterator<?> iter = jo.keys();
                while (iter.hasNext())
                {
                    String key = (String)iter.next();
                    if (EvStringUtil.isEmpty(key))
                    {
                        continue;
                    }
                    String value = jo.getString(key);
                    if (EvStringUtil.isEmpty(value))
                    {
                        continue;
                    }
                    
                    if (key.equals("id"))
                    {
                        mMsgDetail.id = value;
                    }
                    else if (key.equals("pid"))
                    {
                        // Splits the comma-separated picture ids and drops empty entries:
                        // ",12,,34" gives ["", "12", "", "34"] and keeps [12, 34]. A value of only
                        // commas splits to an empty array and adds nothing.
                        String[] ids = value.split(",");
                        if (ids != null && ids.length > 0)
                        {
                            if (mMsgDetail.picIdList == null)
                            {
                                mMsgDetail.picIdList = new ArrayList<String>();
                            }
                            
                            for (int i = 0; i < ids.length; i++)
                            {
                                if (!EvStringUtil.isEmpty(ids[i]))
                                {
                                    mMsgDetail.picIdList.add(ids[i]);
                                }
                            }
                            // An all-empty id list is set back to null, so callers only need to
                            // check for null.
                            if (mMsgDetail.picIdList.size() == 0)
                            {
                                mMsgDetail.picIdList = null;
                            }
                        }
                    }
                    else if (key.equals("sid"))
                    {
                        mMsgDetail.sid = value;
                    }
                    else if (key.equals("did"))
                    {
                        mMsgDetail.did = value;
                    }
                    else if (key.equals("text"))
                    {
                        mMsgDetail.text = value;
                    }
                    else if (key.equals("mid"))
                    {
                        mMsgDetail.mid = value;
                    }
                    else if (key.equals("murl"))
                    {
                        mMsgDetail.murl = value;
                    }
                    else if (key.equals("spid"))
                    {
                        mMsgDetail.spid = value;
                    }
                    
                }
            }
            catch (JSONException e)
            {
                EvLog.w("MsgUtil", mdata + " is not json format");
                // On a parse error, the picture list is cleared, but any other fields already
                // copied before the failing key are kept.
                if (mMsgDetail.picIdList != null)
                {
                    mMsgDetail.picIdList = null;
                }
                return;
            }
        }
    }
    
    
}
