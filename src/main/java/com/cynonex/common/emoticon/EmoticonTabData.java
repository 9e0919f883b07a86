/*
 * Bean for one emoticon tab: its epId, local folder, display name, several boolean flags and two
 * type codes. Each field is exposed through a getter and setter pair with no validation, so any
 * value, including null, is stored as given. toString prints every field as name = value pairs
 * joined by commas, so a tab's whole state shows on one line.
 */
package com.cynonex.common.emoticon;

public class EmoticonTabData
{
    /**
     * enable :本地是否可用
     */
    private boolean enable;
    /**
     * Nothing here checks this id for null or duplicates across tabs.
     */
    private String epId;

    private boolean isNew;

    public String getEpId()
    {
        return epId;
    }

    public void setEpId(String epId)
    {
        this.epId = epId;
    }

    // 本地存储的表情文件夹
    private String zipfolder;
    private String name;
    /**
     * Booleans start false and the type codes start at 0 until a setter runs. Nothing here ties
     * these flags to each other or to enable.
     */
    private boolean isDefault;
    private boolean isUpdate;
    /**
     * imageType and emojiType are raw ints; no constant list limits their values in this class.
     */
    private int imageType;
    private int emojiType;

    public String getZipfolder()
    {
        return zipfolder;
    }

    public void setZipfolder(String zipfolder)
    {
        this.zipfolder = zipfolder;
    }

    public boolean isEnable()
    {
        return enable;
    }

    public void setEnable(boolean enable)
    {
        this.enable = enable;
    }

    public boolean isNew()
    {
        return isNew;
    }

    /**
     * Boolean setters drop the is prefix (setNew, setDefault, setUpdate), following the bean
     * pattern where isNew and setNew share one property.
     */
    public void setNew(boolean isNew)
    {
        this.isNew = isNew;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }

    public boolean isUpdate()
    {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate)
    {
        this.isUpdate = isUpdate;
    }

    public int getImageType()
    {
        return imageType;
    }

    public void setImageType(int imageType)
    {
        this.imageType = imageType;
    }

    public int getEmojiType()
    {
        return emojiType;
    }

    public void setEmojiType(int emojiType)
    {
        this.emojiType = emojiType;
    }

    /**
     * Starts with epId and zipfolder, which differs from declaration order. Null strings print as
     * "null", for example "epId = null,zipfolder = null,enable = false,...", with no space after
     * the commas.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("epId = ");
        sb.append(epId);
        sb.append(",");

        sb.append("zipfolder = ");
        sb.append(zipfolder);
        sb.append(",");

        sb.append("enable = ");
        sb.append(enable);
        sb.append(",");

        sb.append("isNew = ");
        sb.append(isNew);
        sb.append(",");

        sb.append("name = ");
        sb.append(name);
        sb.append(",");

        sb.append("isDefault = ");
        sb.append(isDefault);
        sb.append(",");

        sb.append("isUpdate = ");
        sb.append(isUpdate);
        sb.append(",");

        sb.append("imageType = ");
        sb.append(imageType);
        sb.append(",");

        sb.append("emojiType = ");
        sb.append(emojiType);

        return sb.toString();
    }

}
