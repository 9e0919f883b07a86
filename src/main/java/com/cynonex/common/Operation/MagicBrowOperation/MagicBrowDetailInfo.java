/*
 * Holds one package's detail as MagicBrowDetailOperation fills it from a "P302" reply. This covers
 * the name, the zip download URL, the zip ID, static or dynamic type, cost, discount text,
 * introduction, ownership and the list of single items. Type and ownership use the int constants
 * above as their defaults.
 */
package com.cynonex.common.Operation.MagicBrowOperation;

import java.util.List;

/**锦囊包详情信息
 *
 */
public class MagicBrowDetailInfo
{
    /** 静态  */
    public static final int TYPE_STATIC  = 0;
    /** 动态  */
    public static final int TYPE_DYNAMIC = 1;


    /** 拥有包 */
    public static final int OWN_YES = 1;
    /** 未拥有包 */
    public static final int OWN_NO  = 0;

    /** 包名  */
    public String              mPackageName   = null;
    /** 包zip下载路径 */
    public String              mPackageUrl    = null;
    /** 压缩包ID  */
    public String              mZipId         = null;
    /**
     * Stays TYPE_STATIC when the reply's type attribute cannot be parsed as an integer.
     */
    public int                 mType          = TYPE_STATIC;
    /** 费用 */
    public String              mCost          = null;
    /** 优惠信息    */
    public String              mDiscountMsg   = null;
    /** 介绍   */
    public String              mIntro         = null;
    /** 是否拥有包 */
    public int                 mOwned         = OWN_NO;
    /** 单一包信息  */
    public List<SingleBrowInfo> mSingleBrowInfos = null;
}
