/*
 * Holder for one emoticon's string fields, filled through setters and read back through getters,
 * with no checks or other logic. Each value is kept exactly as set, and a field never set stays
 * null.
 */
package com.cynonex.common.emoticon;

/**
 * One emoticon of a package, as read from the package's config.json.
 */
public class EmoticonBarData
{
    private String epId;
    // 本地存储的表情文件夹
    private String zipFloder;
    private String name;
    private String thumb;
    private String image;
    private String stbStaticImage;
    private String bigImage;
    private String sound;

    public String getEpId()
    {
        return epId;
    }

    public void setEpId(String epId)
    {
        this.epId = epId;
    }

    public void setZipFloder(String zipFloder)
    {
        this.zipFloder = zipFloder;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(String thumb)
    {
        this.thumb = thumb;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setStbStaticImage(String stbStaticImage)
    {
        this.stbStaticImage = stbStaticImage;
    }

    public void setBigImage(String bigImage)
    {
        this.bigImage = bigImage;
    }

    public String getSound()
    {
        return sound;
    }

    public void setSound(String sound)
    {
        this.sound = sound;
    }
}
