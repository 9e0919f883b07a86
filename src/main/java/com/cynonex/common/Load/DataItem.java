/*
 * Mutable record used for song listings, resource entries, recordings and file transfers. Each
 * constructor fills only the fields for one of these uses and leaves the rest at sentinels:
 * EvDataConstants.STRING_NOT_INIT for strings and -5 or -5.0F for numbers. The status and type
 * constants are plain int codes, and the setters store any value without checking it. reset() puts
 * most fields back to their sentinels so an instance can be reused. It leaves remark, share code,
 * share code ID, company code, record type and record source as they are.
 */
package com.cynonex.common.Load;

import com.cynonex.common.DB.EvDataConstants;

public class DataItem {

	/**
	 * Resource status codes for m_ResStatus. The values -1 and 1 to 3 are the same numbers as
	 * MSG_LOAD_ERROR, MSG_LOAD_UPDATE, MSG_LOAD_PAUSE and MSG_LOAD_COMPLETE in LoadEventHandler.
	 * WAITING (4) has no matching message.
	 */
	public static final int RESSTATUS_ERROR = -1;
	public static final int RESSTATUS_IDLE = 0;
	public static final int RESSTATUS_UPDATING = 1;
	public static final int RESSTATUS_PAUSE = 2;
	public static final int RESSTATUS_COMPLETE = 3;
	public static final int RESSTATUS_WAITING = 4;
	
    /**
     * Resource type codes, stored in m_ResType through setResType or the four-argument String
     * constructor.
     */
    public static final int RESTYPE_SONG = 0;
    public static final int RESTYPE_RECORD_DOWN = 1;
    public static final int RESTYPE_RECORD_UP  = 2;
    public static final int RESTYPE_RECORD_LOCAL = 3;
    public static final int RESTYPE_MEMBER_ICON = 4;
    
    /**
     * Local file status codes with the same numbers as the RESSTATUS_ codes from -1 to 3, and no
     * waiting code.
     */
    public static final int LocalFILESTATUS_COMPLETE = 3;
    public static final int LocalFILESTATUS_ERROR = -1;
    public static final int LocalFILESTATUS_IDLE = 0;
    public static final int LocalFILESTATUS_PAUSE = 2;
    public static final int LocalFILESTATUS_UPDATE = 1;
    /**
     * String fields start as STRING_NOT_INIT, so compare against that constant to tell whether a
     * field was set. The setters also accept null, so a field may hold null as well.
     */
    private String m_SongID = EvDataConstants.STRING_NOT_INIT;
    private String m_SongName = EvDataConstants.STRING_NOT_INIT;
    private String m_SingerID = EvDataConstants.STRING_NOT_INIT;
    private String m_SingerName = EvDataConstants.STRING_NOT_INIT;
    /**
     * -5 is the unset value for int fields. It lies outside every status and type code above,
     * which run from -1 to 4, so it cannot be mistaken for a real code.
     */
    private int m_ResID = -5;		//资源id
    private String m_ResName = EvDataConstants.STRING_NOT_INIT;
    private int m_ResType = -5;
    private int m_ResStatus = -5;
    private String m_ExtendID = EvDataConstants.STRING_NOT_INIT;
    private int m_TimeLength = -5;
    private String m_ResTime = EvDataConstants.STRING_NOT_INIT;
    /**
     * The score uses the same unset value, as a float.
     */
    private float m_Score = -5.0F;
    private String m_UserID = EvDataConstants.STRING_NOT_INIT;
    private String m_remark = EvDataConstants.STRING_NOT_INIT;
    private String m_shareCode = EvDataConstants.STRING_NOT_INIT;
    private String m_shareCodeID = EvDataConstants.STRING_NOT_INIT;
    private String m_companyCode = EvDataConstants.STRING_NOT_INIT;
    private String m_recordType = EvDataConstants.STRING_NOT_INIT;
    private String m_recordSource = EvDataConstants.STRING_NOT_INIT;
	/**
	 * These fields describe a file attached to a resource, including its transfer progress.
	 */
	private int m_ResRefFileID = -5;
	private String m_FileRemoteID = EvDataConstants.STRING_NOT_INIT;
	private int m_FileID = -5;
	private String m_FileLocalPath = EvDataConstants.STRING_NOT_INIT;
	private String m_FileUrl = EvDataConstants.STRING_NOT_INIT;
	/**
	 * These sizes are ints, so they hold at most 2,147,483,647 bytes. LoadEventHandler passes
	 * sizes to listeners as long.
	 */
	private int m_FileCurSize = -5;
	private int m_FileSize = -5;
	private int m_FileStatus = -5;
	private int m_FileType = -5;
	
    /**
     * Every field stays at its sentinel.
     */
    public DataItem() {
        super();
    }
    
    /**
     * Song listing: only the four song and singer fields are set.
     */
    public DataItem(String songID, String songName, String singerid,
            String singer) {
        super();
        this.setSongID(songID);
        this.setSongName(songName);
        this.setSingerID(singerid);
        this.setSingerName(singer);
    }

    /**
     * Resource entry: the name, the song ID, a RESTYPE_ code and a status code are stored as
     * given.
     */
    public DataItem(String resName, String songID, int resType, int status) {
        super();
        this.setResName(resName);
        this.setSongID(songID);
        this.setResType(resType);
        this.setResStatus(status);
    }

    /**
     * Recording entry. The resource time string and the time length in int are separate fields and
     * are set independently.
     */
    public DataItem(int resID,String extendID,int timelen,String restime,float score,String userID) {
        super();
        this.setResID(resID);
        this.setExtendID(extendID);
        this.setResTime(restime);
        this.setTimeLength(timelen);
        this.setScore(score);
        this.setUserID(userID);
    }
    
    /**
     * File transfer entry: path, URL, current and total size, status and type. Every resource
     * field keeps its sentinel.
     */
    public DataItem(String localPath, String url,int curSize,int totalSize,int status,int type) {
        super();
        this.setFileLocalPath(localPath);
        this.setFileUrl(url);
        this.setFileCurSize(curSize);
        this.setFileSize(totalSize);
        this.setFileStatus(status);
        this.setFileType(type);
    }
    
    /**
     * Sets m_FileID, not m_ResRefFileID; the latter keeps -5 unless setResRefFileID is called.
     */
    public DataItem(int resID,int fileID) {
        super();
        this.setResID(resID);
        this.setFileID(fileID);
    }
    
    /**
     * Same as the six-argument recording constructor, plus the remark.
     */
    public DataItem(int resID,String extendID,int timelen,String restime,float score,String userID,String remark) {
        super();
        this.setResID(resID);
        this.setExtendID(extendID);
        this.setResTime(restime);
        this.setTimeLength(timelen);
        this.setScore(score);
        this.setUserID(userID);
        this.setRemark(remark);
    }
    
	public void setSongID(String songID) {
		m_SongID = songID;
	}

	public String getSongID() {
		return m_SongID;
	}
	
	public void setSongName(String songName) {
		m_SongName = songName;
	}

	public String getSongName() {
		return m_SongName;
	}
	
	public void setSingerID(String singerID) {
		m_SingerID = singerID;
	}
	
	public String getSingerID() {
		return m_SingerID;
	}
	
	public void setSingerName(String singerName) {
		m_SingerName = singerName;
	}

	public String getSingerName() {
		return m_SingerName;
	}
	
	public void setResID(int resID) {
		m_ResID = resID;
	}
	
	public int getResID() {
		return m_ResID;
	}
	
	public void setResName(String resName) {
		m_ResName = resName;
	}
	
	public String getResName() {
		return m_ResName;
	}
	
	public void setResType(int resType){
		m_ResType = resType;
	}
	
	public int getResType() {
		return m_ResType;
	}
	
	public void setResStatus(int resStatus) {
		m_ResStatus = resStatus;
	}
	
	public int getResStatus() {
		return m_ResStatus;
	}
	
	public void setExtendID(String extendID) {
		m_ExtendID = extendID;
	}
	
	public String getExtendID() {
		return m_ExtendID;
	}
	
	public void setTimeLength(int timeLength) {
		m_TimeLength = timeLength;
	}
	
	public int getTimeLength() {
		return m_TimeLength;
	}
	
	public void setResTime(String resTime) {
		m_ResTime = resTime;
	}
	
	public String getResTime() {
		return m_ResTime;
	}
	
	public void setScore(float score) {
		m_Score = score;
	}
	
	public float getScore() {
		return m_Score;
	}
	
	public void setUserID(String userID) {
		m_UserID = userID;
	}
	
	public String getUserID() {
		return m_UserID;
	}
	
	public void setRemark(String remark) {
		m_remark = remark;
	}
	
	public String getRemark() {
		return m_remark;
	}
	
	public void setShareCode(String shareCode) {
		m_shareCode = shareCode;
	}
	
	public String getShareCode() {
		return m_shareCode;
	}
	
	public void setShareCodeID(String codeID) {
		m_shareCodeID = codeID;
	}
	
	public String getShareCodeID() {
		return m_shareCodeID;
	}
	
	public void setCompanyCode(String companyCode) {
		m_companyCode = companyCode;
	}
	
	public String getCompanyCode() {
		return m_companyCode;
	}
	
	public void setRecordType(String recordType) {
		m_recordType = recordType;
	}
	
	public String getRecordType() {
		return m_recordType;
	}
	
	/**
	 * The setter name ends in "Name" but it writes m_recordSource; getRecordSourceName reads the
	 * same field.
	 */
	public void setRecordSourceName(String recordSource) {
		m_recordSource = recordSource;
	}
	
	public String getRecordSourceName() {
		return m_recordSource;
	}

	public void setResRefFileID(int resRefFileID) {
		m_ResRefFileID = resRefFileID;
	}
	
	public int getResRefFileID() {
		return m_ResRefFileID;
	}
	
	public void setFileRemoteID(String remoteFileID) {
		m_FileRemoteID = remoteFileID;
	}
	
	public String getFileRemoteID() {
		return m_FileRemoteID;
	}
	
	public void setFileID(int fileID) {
		m_FileID = fileID;
	}
	
	public int getFileID() {
		return m_FileID;
	}
	
	public void setFileLocalPath(String fileLocalPath) {
		m_FileLocalPath = fileLocalPath;
	}
	
	public String getFileLocalPath() {
		return m_FileLocalPath;
	}
	
	public void setFileUrl(String url) {
		m_FileUrl = url;
	}
	
	public String getFileUrl() {
		return m_FileUrl;
	}
	
	public void setFileCurSize(int curSize) {
		m_FileCurSize = curSize;
	}
	
	public int getFileCurSize() {
		return m_FileCurSize;
	}
	
	public void setFileSize(int fileSize) {
		m_FileSize = fileSize;
	}
	
	public int getFileSize() {
		return m_FileSize;
	}
	
	public void setFileStatus(int fileStatus) {
		m_FileStatus = fileStatus;
	}
	
	public int getFileStatus() {
		return m_FileStatus;
	}
	
	public void setFileType(int fileType) {
		m_FileType = fileType;
	}
	
	public int getFileType() {
		return m_FileType;
	}
	/**
	 * After this call, fields that reset() covers compare equal to a freshly built DataItem(). The
	 * six fields named above keep their current values.
	 */
	public void reset() {
		this.setSongID(EvDataConstants.STRING_NOT_INIT);
		this.setSongName(EvDataConstants.STRING_NOT_INIT);
		this.setSingerID(EvDataConstants.STRING_NOT_INIT);
		this.setSingerName(EvDataConstants.STRING_NOT_INIT);
		this.setResID(-5);
		this.setResName(EvDataConstants.STRING_NOT_INIT);
		this.setResStatus(-5);
		this.setResTime(EvDataConstants.STRING_NOT_INIT);
		this.setResType(-5);
		this.setResRefFileID(-5);
		this.setExtendID(EvDataConstants.STRING_NOT_INIT);
		this.setFileCurSize(-5);
		this.setFileID(-5);
		this.setFileLocalPath(EvDataConstants.STRING_NOT_INIT);
		this.setFileRemoteID(EvDataConstants.STRING_NOT_INIT);
		this.setFileSize(-5);
		this.setFileType(-5);
		this.setFileStatus(-5);
		this.setFileUrl(EvDataConstants.STRING_NOT_INIT);
		// Score goes back to -5.0F, the same float sentinel the field starts with.
		this.setScore(-5.0F);
		this.setTimeLength(-5);
		this.setUserID(EvDataConstants.STRING_NOT_INIT);
	}
}
