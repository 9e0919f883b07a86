/*
 * Static helpers for null-tolerant string comparison, lenient number parsing that falls back to 0,
 * simple format checks, and display of large counts in units of 万 (10,000). No state is kept
 * between calls.
 */
package com.cynonex.common.utils;

import android.webkit.URLUtil;

import java.util.regex.Pattern;

/**
 * String的工具类<br>
 * 
 * 
 */
public class EvStringUtil
{
    private static final String TOP_LEVEL_UNIT = "万";
    
    private static final long TOP_LEVEL_NUMBER = 10000;

    /**
     * 验证字符串是否为空<br>
     * 
     * @param string 字符串
     * @return 为空返回<code>true</code>
     */
    public static boolean isEmpty(String string)
    {
        return string == null || string.length() == 0;
    }

    /**
     * 验证字符串是否为空<br>
     * 
     * @param text 字符
     * @return 为空返回<code>true</code>
     */
    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * 验证两个String是否相等<br>
     * 
     * @param string1 字符
     * @param string2 字符
     * @param acceptBolNull 可为null
     * @return <code>true</code>相等，<code>false</code>不相等
     */
    public static boolean isEqual(String string1, String string2,
            boolean acceptBolNull)
    {
        // With acceptBolNull false, two nulls are unequal; a null and a non-null string are never
        // equal.
        return (acceptBolNull && string1 == null && string2 == null)
                || (string1 != null && string2 != null && string1.equals(string2));
    }

    /**
     * 验证两个String是否相等<br>
     * 
     * @param string1 字符
     * @param string2 字符
     * @return <code>true</code>相等，<code>false</code>不相等
     */
    public static boolean equals(String string1, String string2)
    {
        return isEqual(string1, string2, true);
    }

    /**
     * 验证两个String是否相等<br>
     * 
     * @param string1 字符
     * @param string2 字符
     * @return <code>true</code>相等，<code>false</code>不相等
     */
    public static boolean equalsIgnoreCase(String string1, String string2)
    {
        // Two nulls count as equal here, with no flag to change that.
        return (string1 == null && string2 == null)
                || (string1 != null && string2 != null && string1
                        .equalsIgnoreCase(string2));
    }

    /**
     * 尝试解析字符串为长整数，解析失败返回缺省值<br>
     * 
     * @param longString 待解析的字符串
     * @return 解析成功返回相应的长整数，解析失败返回缺省值
     */
    public static long toLong(String longString)
    {
        // 0 is returned for null, non-numeric and out-of-range input alike, so a real "0" cannot
        // be told apart from a failure; toInt below behaves the same way for int.
        long i = 0;
        try
        {
            i = Long.valueOf(longString);
        }
        catch (NumberFormatException e)
        {

        }
        catch (Exception e)
        {

        }

        return i;
    }

    /**
     * 尝试解析字符串为整数，解析失败返回缺省值<br>
     * 
     * @param intString 待解析的字符串
     * @return 解析成功返回相应的整数，解析失败返回缺省值
     */
    public static int toInt(String intString)
    {
        int i = 0;
        try
        {
            i = Integer.valueOf(intString);
        }
        catch (NumberFormatException e)
        {

        }
        catch (Exception e)
        {

        }

        return i;
    }

    public static boolean isUrlFormat(String text)
    {
        // Empty text is refused before URLUtil is consulted.
        return EvStringUtil.isEmpty(text) ? false : URLUtil.isValidUrl(text);
    }

    /**
     * 将超过万为单位的数字拆分
     * 
     * @param numString
     * @return
     */
    public static String formatNumFromString(String numString)
    {
        String result = "0";

        if ( EvStringUtil.isEmpty(numString))
        {
            return result;
        }

        try
        {
            long lNumString = Long.parseLong(numString);

            // Example: "25000" gives 25000 / 10000 = 2, so the result is "2万+". "0099" is below
            // 10,000 and comes back as written, leading zeros included.
            if (lNumString >= TOP_LEVEL_NUMBER)
            {
                StringBuilder sbBuild = new StringBuilder();
                sbBuild.append(lNumString / TOP_LEVEL_NUMBER)
                        .append(TOP_LEVEL_UNIT).append("+");
                result = sbBuild.toString();
            }
            else
            {
                result = numString;
            }
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            // Non-numeric or overflowing text gives "0".
            result = "0";
        }
        catch (Exception e)
        {
        }

        return result;
    }

    /**
     * 如果名字中含有“市”，去掉最后一个“市”及其后的内容，否则原样返回
     * 
     * @param cityName
     * @return
     */
    public static String formatCityNameWithoutShi(String cityName)
    {
        if (cityName != null)
        {
            int index = cityName.lastIndexOf("市");
            if (index != -1)
                cityName = cityName.substring(0, index);
        }
        return cityName;
    }

    /**
     * 验证字符串是否为整数<br>
     * 
     * @param original
     * @return
     */
    public static boolean isNumeric(String original)
    {
        if (isEmpty(original))
        {
            return false;
        }
        else
        {
            // Accepts an optional minus and no leading zeros: "0", "42" and "-7" match, while
            // "007", "-0" and "+5" do not. The pattern is compiled on every call.
            Pattern pattern = Pattern
                    .compile("(-?[1-9][0-9]*)|0");
            return pattern.matcher(original).matches();
        }
    }

    /**
     * 判断是否为手机号
     * 
     * @param phone
     * @return
     */
    public static boolean isPhoneNumber(String phone)
    {
        boolean bRet = false;
        // Null, a wrong length and non-digit text all give false.
        if ((phone != null) && (phone.length() == 11))
        {
            try
            {
                long pho = Long.valueOf(phone);
                // This accepts 11-digit values strictly between 10000000000 and 20000000000, so
                // the number must start with 1 and its second digit can be any digit.
                if ((pho > 10000000000L) && (pho < 20000000000L))
                {
                    bRet = true;
                }
            }
            catch (NumberFormatException e)
            {
                bRet = false;
            }
        }
        return bRet;

    }

    /**
     * 统计单位为万，不跟“+”<br>
     * 
     * @return
     */
    public static String parseInt(int count)
    {
        if (count < TOP_LEVEL_NUMBER) // 不足一万直接返回
        {
            return String.valueOf(count);
        }
        else
        {
            // Integer division by 1000 followed by one decimal place truncates: 12345 becomes 12 /
            // 10.0 = "1.2万", and 19999 becomes "1.9万".
            return String.format("%.1f万",count/1000/10.0f);
        }

    }

}
