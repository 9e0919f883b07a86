/*
 * Holds constants, parameter holders and static text helpers shared by the record screens. The int
 * constants form separate groups (record view type, local/online status, download lookup mode)
 * whose values overlap, so a value only means something together with the field that holds it.
 * MixData carries one recording's details, and RecordLoadParam wraps a request key, title and
 * listener around a MixData. formatSeconds and matchString behave like the private copies in
 * RecordUploadPage.
 */
package com.cynonex.MobileKTV.Record;

import android.text.format.DateFormat;

import com.cynonex.common.Interfaces.IOnEventListener;
import com.cynonex.common.utils.EvTimeUtil;

public class RecordUtil {

    public final static String LOCAL_RECORD_SOURCE_NAME = "K米APP";
    public final static int NOTICE_TEXT_SIZE = 16;
    /** 我的录音 */
    public static final int TYPE_MY_RECORD = 1;
    /** 他的录音 */
    public static final int TYPE_OTHER_RECORD = 2;
    /** 录音上传 */
    public static final int RECORD_UPLOAD_WITH_RESID = 3;


    /** 本地存在，服务器不存在 */
    public static final int STATUS_LOCAL_ONLY = 1;
    /** 服务器存在，本地不存在 */
    public static final int STATUS_ONLINE_ONLY = 2;
    /** 本地和服务器都存在 */
    public static final int STATUS_LOCAL_ONLINE = 3;

    /** 数据下载-提供recordId */
    public static final int RECORD_DOWNLOAD_WITH_RECORDID = 1;
    /** 数据下载-提供shareCode */
    public static final int RECORD_DOWNLOAD_WITH_SHARECODE = 2;

    /**
     * 转发参数通用类
     */
    public static class MixData {
        /** 录音类型 */
        public String recordType = null;

        /** 录音是否是本地录音 */
        public boolean isLocal = false;

        /** 录音ID */
        public int resId = -1;

        /** 录音key */
        public String key = null;
        /** 录音的名称 */
        public String resName = null;
        /** 歌曲的名称 */
        public String songName = null;
        /** 歌手名字 */
        public String singerName = null;

        /** 歌曲id */
        public String songId = null;

        public boolean hasMixRecord = false;

        /** 原唱shareCode */
        public String shareCode = null;

        /** 伴唱shareCode */
        public String companyCode = null;

        /** 评分，默认为0.0f */
        public float score = 0.0f;

        /** 录音时间 */
        public String recordTime = null;

        /** 录制来源 */
        public String recordSource = null;

        /** 状态 */
        public int status = STATUS_LOCAL_ONLY;

        /** 录音时长(秒) */
        public int duration = 0;

        public String commentCount = null;
        /** 点赞数 */
        public String praiseCount = null;

        public String playCount = null;
        /** 专辑ID */
        public String albumId = null;

        /** 录音分享码ID */
        public String shareCodeId = null;
    }

    /**
     * 录音相关数据加载的数据
     */
    public static class RecordLoadParam {

        /** 请求类型，1、KEY，2、SHARECODE */
        public int type = 0;

        /** 请求key参数 */
        public String key = null;

        /** 页面标题 */
        public String title = null;

        /** 录音类型 */
        public String recordType = null;

        /** 录音详细信息 */
        public MixData recordDetailData = null;

        /** 回调监听 */
        public IOnEventListener listener = null;
    }

    /**
     * 当天的时间只保留时分秒部分
     * @param strTime
     * @return
     */
    public static String formatTodayTime(String strTime) {

        // A null input becomes an empty string rather than being matched against today's date.
        if (strTime == null) {
            strTime = "";
        } else {

            String timeformat = "yyyy.MM.dd";
            String timedbformat = "yyyy-MM-dd";

            // Today's date is built in both dotted and dashed forms so either stored style is
            // recognised.
            long now = System.currentTimeMillis();

            String nowDate1 = DateFormat.format(timeformat, now).toString();
            String nowDate2 = DateFormat.format(timedbformat, now).toString();
            if (strTime.startsWith(nowDate1) || strTime.startsWith(nowDate2)) {

                // Keeps only the last eight characters, the length of "hh:mm:ss", which assumes
                // the time sits at the end; a string starting with today's date and ending
                // "13:05:09" returns "13:05:09", while strings from other days pass through
                // unchanged.
                int fromIndex = strTime.length();
                strTime = strTime.substring(fromIndex - "hh:mm:ss".length(), fromIndex);
            }
        }

        return strTime;
    }

    /**
     * 时间格式化
     * @param time
     * @return
     */
    public static String formatSeconds(int time) {

        String str = "";

        // Same split as in RecordUploadPage: 125 gives "2分5秒"; negative values also fall into this
        // branch, e.g. -5 gives "-5秒".
        if (time < 60) {
            str += time + "秒";
        } else {
            str += time / 60 + "分" + time % 60 + "秒";
        }

        return str;
    }

    /**
     * 字符串比较
     * @param str1
     * @param str2
     * @return
     */
    public static boolean matchString(String str1, String str2) {

        // Two nulls count as equal, and a single null never matches.
        if (str1 == null && str2 == null) {
            return true;
        }

        if (str1 != null && str2 != null && str1.equals(str2)) {
            return true;
        }

        return  false;
    }

    /**
     * 格式化录音时间 gap
     * @param creatTime
     * @return
     */
    public static String formatRecordTime(String creatTime) {

        // Passes the raw creation time string straight to EvTimeUtil.formatToGapTime and returns
        // its result.
        return EvTimeUtil.formatToGapTime(creatTime);
    }
}
