/*
 * Plain holder for the server type, address, port, path and file-exists flag of an MG02 reply.
 */
package com.cynonex.common.Operation.FullSongOperation;

public class FullSongInfo{
    public String mServertype = null;
    public String mIp = null;
    public int mPort = 0;
    public String mPath = null;
    public int mFileExits = 0;
    
    public FullSongInfo(){
        
    }
}
