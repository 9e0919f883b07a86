/*
 * Builds request URLs as plain strings: file URLs from a server head, file name, size code and id,
 * URLs from a key/value map, and offline-package URLs on a database server. The offline getters
 * read the server address from EvAppState's getStbState().getStbDBServer() on each call, return
 * null when it is null or empty, and then append the fixed port and path constants. getEncodedUrl
 * and getDecodedString wrap URLEncoder and URLDecoder with UTF-8. The only mutable state is
 * bEnableUsingUrl, which only the four-argument getRequestUrl checks.
 */
package com.cynonex.common.utils;

import com.cynonex.EvFramework.util.EvLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class EvUrlManager
{

	/**
	 * Used whenever urlHead is null or empty; it ends with '/' so the file name is appended
	 * directly.
	 */
	private static final String DEFAULT_URL_HEAD = "http://files.example/";

	public static final String REQUEST_SOUND = "picsound";
	public static final String REQUEST_SINGER = "picsongster";
	public static final String REQUEST_CUSTOMER = "piccustomer";
	/**
	 * Size codes are sent as the type query value; SIZE_SMALL is the default when none is given.
	 */
	public static final String SIZE_BIG = "b";
	public static final String SIZE_NORMAL = "n";
	public static final String SIZE_SMALL = "s";
	/**
	 * 直接访问url的功能是否可用
	 */
	private static boolean bEnableUsingUrl = true;

	/**
	 * Same as getRequestUrl with DEFAULT_URL_HEAD; e.g. name picsound, size n and id 7 append
	 * "picsound?type=n&id=7" to the head.
	 */
	public static String getRequestUrlWithDefaultHead(
			String name, String size, String id)
	{
		  
		return getRequestUrl(DEFAULT_URL_HEAD, name, size, id);
	}

	/**
	 * 获取访问图片的url
	 * @param urlHead,图片服务器的地址
	 * @param name,说明他请求的是哪一个文件
	 * @param size ,说明请求文件的大小为何种
	 * @param id,请求文件的id
	 * @return 请求的url，参数无效时返回null
	 */
	public static String getRequestUrl(String urlHead,
			String name, String size, String id)
	{
		// When the flag is off every call returns null before any argument is looked at.
		if (!bEnableUsingUrl)
		{
			return null;
		}
	
		// Head and size are defaulted first, so only a missing name or id makes the result null.
		if (urlHead == null || urlHead.length() == 0)
		{
			urlHead = DEFAULT_URL_HEAD;
		}
		if (size == null || size.length() == 0)
		{
			size = SIZE_SMALL;
		}

		if (name == null || name.length() == 0 || id == null || id.length() == 0)
		{
			return null;
		}

		String requestUrl = urlHead;
		requestUrl += name;
		requestUrl += "?type=";
		requestUrl += size;
		requestUrl += "&id=";
		// Values are appended without URL encoding, so name, size and id must already be
		// query-safe.
		requestUrl += id;

		return requestUrl;
	}

	/**
	 * 不指定大小获取请求的url
	 * @param urlHead 服务器的地址
	 * @param id 请求文件的id
	 * @return 请求的url，参数无效时返回null
	 */
	public static String getRequestUrl(String urlHead, String id)
	{
		// Does not consult bEnableUsingUrl, unlike the four-argument overload.
		return getReqeustUrl(urlHead, id, null);
	}
	
	/**
	 * With no size, the query starts with "?id=". For example, head "h", id "7" gives "h?id=7".
	 */
	public static String getReqeustUrl(String urlHead, String id, String size)
	{
		// Unlike getRequestUrl with a name, an empty head is not defaulted here and yields null.
		if (urlHead == null || urlHead.length() == 0 || id == null
				|| id.length() == 0)
		{
			return null;
		}

		String requestUrl = urlHead;

		if (size != null && size.length() > 0)
		{
			requestUrl += "?type=";
			requestUrl += size;
		}

		// The id separator depends on whether a type parameter was added, so the query starts with
		// exactly one '?'.
		requestUrl += (size != null && size.length() > 0) ? "&id=" : "?id=";
		requestUrl += id;

		return requestUrl;
	}

   /**
    * 获取访问图片或者其他自定义的http固定协议的文件uel
    * @param urlHead，文件服务器的地址url
    * @param param，提供的参数，以key value 的形式提供。
    * @return 请求的url，参数无效时返回null
    */
	public static String getRequestUrl(String urlHead, Map<String, String> param)
	{
		// An empty map is allowed and returns the head unchanged.
		if (urlHead == null || urlHead.length() == 0 || param == null)
		{
			return null;
		}

		String requestUrl = urlHead;

		boolean isFirst = true;
		// Pairs follow the map's iteration order; keys and values are appended unencoded, and a
		// null value appears as "null" through string concatenation.
		Iterator<String> keyIterator = param.keySet().iterator();
		while (keyIterator.hasNext())
		{
			if (isFirst)
			{
				isFirst = false;
				requestUrl += "?";
			}
			else
			{
				requestUrl += "&";
			}

			String key = keyIterator.next();
			requestUrl += key + "=" + param.get(key);
		}

		return requestUrl;
	}

	/*
	 * 离线相关的url
	 */
	private static final String OFFLINE_DBSERVER_PORT = "9166";
	private static final String DB_FILE_PATH = "/download/mobilektv/custom/db/";
	private static final String SINGER_ICON_PATH = "/download/mobilektv/custom/singer/";
	private static final String CLASSIFY_IMAGE_PATH ="/download/mobilektv/custom/classifyimage/";

	private static final String DB_FILE_ZIP_NAME = "offlinepackage.zip";
	private static final String DB_FILE_NAME = "song.db";
	private static final String VERSION_FILE_PATH = "/download/mobilektv/custom/db/";
	private static final String VERSION_FILE_NAME = "offlinepackage.xml";
	private static final String SUFFIX_JPG = ".jpg";

	public static String getOfflineDBVersionFileUrl()
	{
		// A null or empty address is logged as a warning and yields null.
		String serverIp = EvAppState.getInstance().getStbState()
				.getStbDBServer();

		if (null == serverIp || serverIp.length() == 0)
		{
			EvLog.w("EvUrlManager", "serverIp null!!!");
			return null;
		}

		String requestUrl = "http://";
		requestUrl += serverIp;
		requestUrl += ":";
		requestUrl += OFFLINE_DBSERVER_PORT;
		requestUrl += VERSION_FILE_PATH;
		requestUrl += VERSION_FILE_NAME;

		return requestUrl;
	}

	 
	public static String getOfflineDBVersionFileName()
	{
		return VERSION_FILE_NAME;
	}

	public static String getOfflineDBFileUrl(boolean zip)
	{
		String serverIp = EvAppState.getInstance().getStbState()
				.getStbDBServer();

		if (null == serverIp || serverIp.length() == 0)
		{
			EvLog.w("EvUrlManager", "serverIp null!!!");
			return null;
		}

		String requestUrl = "http://";
		requestUrl += serverIp;
		requestUrl += ":";
		requestUrl += OFFLINE_DBSERVER_PORT;
		requestUrl += DB_FILE_PATH;
		// zip selects the packed DB_FILE_ZIP_NAME over the bare DB_FILE_NAME under the same path.
		requestUrl += zip ? DB_FILE_ZIP_NAME : DB_FILE_NAME;

		return requestUrl;
	}


	public static String getOfflineDBFileName()
	{
		return DB_FILE_NAME;
	}

	public static String getOfflineSingerIconUrl(String singerName)
	{
		// The file name is URL-encoded by default.
		return getOfflineSingerIconUrl(singerName, true);
	}
	
	public static String getOfflineSingerIconUrl(String singerName, boolean encodeEnable)
	{
		String serverIp = EvAppState.getInstance().getStbState()
				.getStbDBServer();

		if (null == serverIp || serverIp.length() == 0)
		{
			// No warning is logged here, unlike the database URL getters.
			return null;
		}

		String requestUrl = "http://";
		requestUrl += serverIp;
		requestUrl += ":";
		requestUrl += OFFLINE_DBSERVER_PORT;
		requestUrl += SINGER_ICON_PATH;
		if(encodeEnable)
		{
			// Encoding covers only the name with its .jpg suffix, not the server part.
			requestUrl += getEncodedUrl(singerName + SUFFIX_JPG);
		}
		else
		{
			requestUrl += singerName + SUFFIX_JPG;
			
		}
		

		return requestUrl;
	}
	
	/**
	 * 离线的情况下获取歌曲类型对应图片的地址
	 * @param typeId,图片对应歌曲类型的iD
	 * @return 图片地址，无服务器地址时返回null
	 */
	public static String getOfflineSongTypeImageUrl(String typeId)
	{
		String serverIp = EvAppState.getInstance().getStbState().getStbDBServer();
		
		if (serverIp == null || serverIp.length() == 0)
		{
			return null;
		}
		
		String requestUrl = "http://";
		
		requestUrl += serverIp;
		requestUrl += ":";
		requestUrl += OFFLINE_DBSERVER_PORT;
		requestUrl += CLASSIFY_IMAGE_PATH;
		// typeId is appended without encoding.
		requestUrl += typeId;
		requestUrl += SUFFIX_JPG;
		
		return requestUrl;
	}

	public static String getEncodedUrl(String url)
	{
		if (url == null || url.length() == 0)
		{
			return url;
		}

		try
		{
			// URLEncoder produces form encoding; the replacements turn '+' into %20 for spaces and
			// restore ':' and '/', so "a b/c" becomes "a%20b/c".
			url = URLEncoder.encode(url, "UTF-8");
			url = url.replaceAll("\\+", "%20");
			url = url.replaceAll("%3A", ":");
			url = url.replaceAll("%2F", "/");
			

		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support, so this catch does not run in
			// practice; url would keep its input value.
			e.printStackTrace();
		}

		return url;
	}

	public static String getDecodedString(String encodeString)
	{
		if (encodeString == null || encodeString.length() == 0)
		{
			return encodeString;
		}

		try
		{
			// URLDecoder also turns '+' into a space; a malformed % sequence throws
			// IllegalArgumentException, which is not caught.
			encodeString = URLDecoder.decode(encodeString, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return encodeString;
	}
}
