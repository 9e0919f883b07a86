/*
 * Builds a flat record description from the body attributes of a network packet, copying each
 * attribute into a public field under a fixed key; a null packet yields null. Integer fields are
 * parsed with Integer.valueOf, which throws NumberFormatException for null as well as non-numeric
 * text. The catch prints the trace and leaves the field at its default of 0, except customerSex,
 * which is set to 1.
 */
package com.cynonex.MobileKTV.intonation.data;

import com.cynonex.common.net.PacketInfo;

/**
 * All fields are public and unset until createFromPacketInfo fills them; String fields keep
 * whatever getBodyAttribute returns.
 */
public class RecordInfo {
    public String picUrlHead;
    public String recordId;
    public String albumId;
    public String songName;
    public int recordType;
    public String recordFile;
    public String featuresFile;
    public String recordFeaturesFile;
    public int recordDuration;
    public String recordScore;
    public String remark;
    public String date;
    public String source;
    public String playback;
    public String comment;

    public String praise;
    public String customerName;
    public String customerId;
    public String customerMavatarId;
    public int customerSex;
    public boolean isFriend;

    public String activityId;
    public String activityName;
    public String activityRank;
    public int activityType;
    public String activityUrl;
    public String companyCode;
    
    public static RecordInfo createFromPacketInfo(PacketInfo info){
    	RecordInfo recordInfo=null;
    	if (info!=null) {
    		recordInfo=new RecordInfo();
            recordInfo.picUrlHead = info.getBodyAttribute("picurlhead");
            recordInfo.recordId = info.getBodyAttribute("soundrecordid");
            recordInfo.albumId = info.getBodyAttribute("albumid");
            recordInfo.songName =info.getBodyAttribute("songname");
            // A failed parse leaves recordType at 0, and the remaining fields are still filled.
            try{
                recordInfo.recordType=Integer.valueOf(info.getBodyAttribute("recordtype"));
	        }catch (NumberFormatException e) {
	        	e.printStackTrace();
			}

            recordInfo.recordFile=info.getBodyAttribute("recordfile");
            recordInfo.featuresFile=info.getBodyAttribute("featuresfile");
            recordInfo.recordFeaturesFile=info.getBodyAttribute("recordfeaturesfile");

	        try{
                recordInfo.recordDuration=Integer.valueOf(info.getBodyAttribute("recordduration"));
	        }catch (NumberFormatException e) {
	        	e.printStackTrace();
			}
	        
	        recordInfo.recordScore = info.getBodyAttribute("recordscore");
	        recordInfo.remark = info.getBodyAttribute("remark");
	        recordInfo.date = info.getBodyAttribute("date");
	        recordInfo.source = info.getBodyAttribute("source");
	        recordInfo.playback = info.getBodyAttribute("playback");
	        recordInfo.comment = info.getBodyAttribute("comment");
	        recordInfo.praise = info.getBodyAttribute("praise");
	        recordInfo.customerName = info.getBodyAttribute("name");
	        recordInfo.customerId = info.getBodyAttribute("customerid");
	        
	        // Unlike the other integer fields, a failed sex parse falls back to 1 rather than 0.
	        try{
	        	recordInfo.customerSex = Integer.valueOf(info.getBodyAttribute("sex"));
	        }catch (NumberFormatException e) {
	        	e.printStackTrace();
	        	recordInfo.customerSex = 1;
			}

	        recordInfo.customerMavatarId = info.getBodyAttribute("mavatarid");
	        // True only for the exact string "0"; a missing value or any other value gives false.
	        recordInfo.isFriend = "0".equals(info.getBodyAttribute("isfriend"));
	        // The activity id and type are read from the generic keys "id" and "type", not
	        // activity-prefixed ones.
	        recordInfo.activityId=info.getBodyAttribute("id");
	        recordInfo.activityName=info.getBodyAttribute("activityname");
	        recordInfo.activityRank=info.getBodyAttribute("activityrank");
	        recordInfo.activityUrl=info.getBodyAttribute("activityurl");
	        
	        try{
	            recordInfo.activityType=Integer.valueOf(info.getBodyAttribute("type"));
	        }catch (NumberFormatException e) {
	        	e.printStackTrace();
			}
	        
	        recordInfo.companyCode=info.getBodyAttribute("companycode");
		}
    	
		return recordInfo;
    }
}
