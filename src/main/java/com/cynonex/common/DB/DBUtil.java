/*
 * Package-private string keys, visible only inside this package, naming MV record fields: two id
 * keys plus name, remote and local paths, duration, company code and name, file size, time and
 * status.
 */
package com.cynonex.common.DB;

public class DBUtil {
    static final String KEY_MV_REMOTE_ID = "mvRemoteID";
    static final String KEY_SID = "sID";

    static final String KEY_MV_NAME = "name";
    static final String KEY_MV_REMOTEPATH = "remotepath";
    static final String KEY_MV_LOCALPATH = "localpath";
    static final String KEY_MV_DURATION = "duration";
    static final String KEY_MV_COMPANYCODE = "companycode";
    static final String KEY_MV_COMPANYNAME = "companyname";
    static final String KEY_MV_FILESIZE = "filesize";
    static final String KEY_MV_TIME = "time";
    static final String KEY_MV_STATUS = "status";
}
