/*
 * Holds an LRC file's title, artist and album strings, with a toString for logging.
 */
package com.cynonex.MobileKTV.fullsong;

public class LrcIdTags {

    public String ti;    // title
    public String ar;    // artist
    public String al;    // album

    @Override
    public String toString() {
        return "ti=" + ti + ", ar=" + ar + ", al=" + al;
    }
}
