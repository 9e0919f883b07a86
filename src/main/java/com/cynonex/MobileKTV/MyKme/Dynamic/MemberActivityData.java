/*
 * Plain holder of string fields for one member activity record, such as its song, score, rank and
 * link; every field starts as null.
 */
package com.cynonex.MobileKTV.MyKme.Dynamic;

public class MemberActivityData {
    public String picurlhead = null;
    public String total = null;
    public String returns = null;
    public String type = null;
    public String companycode = null;
    public String fid = null;
    public String id = null;
    public String title = null;
    public String songname = null;
    public String songscore = null;
    public String currank = null;
    public String url = null;
}
