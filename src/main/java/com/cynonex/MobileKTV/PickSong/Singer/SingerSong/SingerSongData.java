/*
 * Extends the shared song-list data with a singer icon URL and a singer name, both null until
 * their setters run; SingerSongPage fills them and SingerSongView reads them for its header and
 * title.
 */
package com.cynonex.MobileKTV.PickSong.Singer.SingerSong;

import com.cynonex.MobileKTV.PickSong.CommonSongData;

public class SingerSongData extends CommonSongData
{
    private String singerIconUrl = null;
    private String singerName = null;

    public void setSingerIconUrl(String iconUrl)
    {
        singerIconUrl = iconUrl;
    }

    public String getSingerIconUrl()
    {
        return singerIconUrl;
    }

    public void setSingerName(String name)
    {
        singerName = name;
    }

    public String getSingerName()
    {
        return singerName;
    }
}
