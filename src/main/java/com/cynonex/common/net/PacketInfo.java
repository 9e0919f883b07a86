/*
 * Holds a request message in four ordered parts: head attributes, body attributes, records
 * attributes and a list of record attribute maps. toString serializes them with KXmlSerializer as
 * message, head, body, records and record elements, skips null values and strips the XML
 * declaration. toString2 builds a similar string by plain concatenation, and toJsonString emits
 * only the body attributes as a JSON object. cleanDatas empties all four parts so an instance can
 * be reused.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.Format.Xml.KXmlSerializer;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class PacketInfo
{
	/**
	 * LinkedHashMap keeps insertion order, so attributes come out in the order they were first
	 * set; putting an existing key again keeps its original position.
	 */
	private Map<String, String> mHeadAttributeMap = new LinkedHashMap<String, String>();         ///< head属性列表
	/**
	 * Values are Objects because the map setter accepts any type; getBodyAttribute casts to
	 * String, so it works only for keys stored with string values.
	 */
	private Map<String, Object> mBodyAttributeMap = new LinkedHashMap<String, Object>();         ///< body属性列表
	private Map<String, String> mRecordsAttributeMap = new LinkedHashMap<String, String>();       ///< records属性列表
	private ArrayList<Map<String, String>> mRecordList = new ArrayList<Map<String, String>>();    ///< record属性列表
	
	/**
	 * 获得key对应的head属性值
	 * @param key 
	 */
	public String getHeadAttribute(String key)
	{
		return mHeadAttributeMap.get(key);
	}
	
	/**
	 * 获得key对应的body属性值
	 * @param key 
	 */
	public String getBodyAttribute(String key)
	{
		return (String)mBodyAttributeMap.get(key);
	}
	
	/**
	 * 获得key对应的records属性值
	 * @param key
	 */
	public String getRecordsAttribute(String key)
	{
		return mRecordsAttributeMap.get(key);
	}

	/**
	 * 获得record属性列表
	 * @return
	 */
	public ArrayList<Map<String, String>> getRecordList()
	{
		// Returns the live list, so changes made by the caller show up in later serialization.
		return mRecordList;
	}
	/**
	 * 设置head键值对
	 * @param key
	 * @param strValue
	 */
	public void setHeadAttribute(String key, String strValue)
	{
		// A null key is logged and ignored; a null value removes the key, which is how a head
		// attribute is cleared.
		if ( key == null) {
			EvLog.v("head key is null");
		}else {
			if(strValue == null)
			{
				mHeadAttributeMap.remove(key);
			}else
			{
				mHeadAttributeMap.put(key, strValue);
			}
		}
		
	}
    
	/**
	 * 设置head键值对
	 * @param attrs
	 */
	public void setHeadAttribute(Map<String, String> attrs)
	{
		// putAll may bring in null values; toString skips them with a log line.
		if (null != attrs)
		mHeadAttributeMap.putAll(attrs);
	}
	
	/**
	 * 设置body键值对
	 * @param key
	 * @param strValue
	 */
	public void setBodyAttribute(String key, String strValue)
	{
		if ( key == null)
		{
			EvLog.v("body key is null");
		}else {

			if(strValue == null)
			{
				EvLog.e("value is null key = "+key);
				mBodyAttributeMap.remove(key);
			}else
			{
				mBodyAttributeMap.put(key, strValue);	
			}
		}
	}
    
	/**
	 * 设置body键值对
	 * @param attrs
	 */
	public void setBodyAttribute(Map<String, Object> attrs)
	{
		if (null!=attrs)
		mBodyAttributeMap.putAll(attrs);
	}
	
	/**
	 * 设置records键值对
	 * @param key
	 * @param strValue
	 */
	public void setRecordsAttribute(String key, String strValue)
	{
		// Unlike the head and body setters, there is no null check here: a null value is stored
		// and then skipped when serialized.
		mRecordsAttributeMap.put(key, strValue);
	}
    
	/**
	 * 设置records键值对
	 * @param attrs
	 */
	public void setRecordsAttribute(Map<String, String> attrs)
	{
		if (null!=attrs)
	    mRecordsAttributeMap.putAll(attrs);
	}

	/**
	 * 增加一条record记录
	 * @param record
	 */
	public void addRecordList(Map<String, String> record) 
	{
		// The map is stored by reference, and its own iteration order decides the attribute order
		// inside that record.
		mRecordList.add(record);
	}

	public Boolean cleanDatas()
	{
		mHeadAttributeMap.clear();
		mBodyAttributeMap.clear();
		mRecordsAttributeMap.clear();
		mRecordList.clear();
		return true;
	}

    /**
     * An empty map gives "<head/>", and {a=1} gives <head a="1"/>. Values are inserted without
     * escaping, and a null value appears as the text null.
     */
    private String headToString()
    {
    	String strHead = "";
    	if(mHeadAttributeMap.size() <= 0)
    	{
    		strHead = "<head/>";
    	}else
    	{
    		strHead = "<head";
    		for(String key : mHeadAttributeMap.keySet()) 
    		{
    			 strHead = strHead+" " + key + "=\"" + mHeadAttributeMap.get(key) + "\"";
    		}
    		strHead = strHead + "/>";
    	}
    	
    	return strHead;
    }
    
    private String bodyToString()
    {
    	String strBody = "<body";
    	for(String key : mBodyAttributeMap.keySet()) 
		{
    		strBody = strBody + " "+ key + "=\"" + mBodyAttributeMap.get(key) + "\"";
		}
    	
    	// The body self-closes only when there are neither records attributes nor records; for
    	// example, records attributes {n=2} with an empty list give <body><records n="2"/></body>.
    	if(mRecordsAttributeMap.size() <= 0 && mRecordList.size() <= 0)
    	{
    		strBody = strBody + "/>";
    	}else
    	{
    		strBody = strBody + ">";
    		strBody = strBody + "<records";
    		for(String key : mRecordsAttributeMap.keySet()) 
    		{
    			strBody = strBody+" " + key + "=\"" + mRecordsAttributeMap.get(key) + "\"";
    		}
    		
    		if(mRecordList.size() > 0)
    		{
    			strBody += ">";
    			
    			for(int i = 0; i < mRecordList.size(); ++i)
    			{
    				Map<String, String> attrs = mRecordList.get(i);
    				
    				strBody = strBody+"<record";
    				for(String key : attrs.keySet()) 
    				{
    					strBody = strBody+" "+key + "=\"" + attrs.get(key) + "\"";
    				}
    				
    				strBody = strBody+"/>";
    			}
    			strBody += "</records>";
    		}else
    		{
    			strBody = strBody+ "/>";
    		}
    		
    		strBody += "</body>";
    	}
    	
    	return strBody;
    }
    
    /**
     * A hand-built counterpart of toString, with no XML declaration and no escaping of values.
     */
    public String toString2()
    {
    	String strHeadString = headToString();
    	String strBodyString = bodyToString();
    	
		String msgString = "<message>";
		msgString += strHeadString;
		msgString += strBodyString;
		msgString += "</message>";
    	
    	return msgString;
    }

	/**
	 * gen xml request packet string func
	 */
	@Override
	public String toString()
	{
		XmlSerializer serializer = new KXmlSerializer();
		StringWriter writer = new StringWriter();
		String strTmp;
		try
		{
			serializer.setOutput(writer);
			// The declaration written here is cut off again after endDocument.
			serializer.startDocument("UTF-8", true);

			serializer.startTag("", "message");

			// head
			serializer.startTag("", "head");
			for (String key : mHeadAttributeMap.keySet())
			{
				String value = mHeadAttributeMap.get(key);
				if(value == null){
					EvLog.v(key +" value = null");
				}else{
					serializer.attribute("", key, mHeadAttributeMap.get(key));
				}
			}
			serializer.endTag("", "head");
			// body
			serializer.startTag("", "body");
			for (String key : mBodyAttributeMap.keySet())
			{
				if(mBodyAttributeMap.get(key) == null){
					EvLog.v(key +" value = null");
					
				}else{
					// String.valueOf lets non-string body values from the map setter be written
					// using their toString.
					serializer.attribute("", key, String.valueOf(mBodyAttributeMap.get(key)));
				}
				
			}

			// A records element is written only when there are records or records attributes;
			// otherwise the body carries only its own attributes.
			if (mRecordList.size() > 0 || mRecordsAttributeMap.size() > 0)
			{
				serializer.startTag("", "records");
				for (String key : mRecordsAttributeMap.keySet())
				{
					String value = mRecordsAttributeMap.get(key);
					if(value == null){
						EvLog.v(key +" value = null");
					}else{
						serializer.attribute("", key, value);
					}
				}

				for (Map<String, String> map : mRecordList)
				{
					serializer.startTag("", "record");
					for (String key : map.keySet())
					{
						String value = map.get(key);
						if(value == null){
							EvLog.v(key +" value = null");
						}else{
							serializer.attribute("", key, value);
						}
					}
					serializer.endTag("", "record");
				}
				serializer.endTag("", "records");
			}
			
			serializer.endTag("", "body");
			
			serializer.endTag("", "message");
			serializer.endDocument();
			strTmp = writer.toString();
            // strip the xml declaration
            int nPos = strTmp.indexOf("?>");
            nPos = nPos + 2;
            strTmp = strTmp.substring(nPos);
			return strTmp;

		} catch (Exception e)
		{
			// Any serializer failure yields null, which getPacketByte turns into a null packet.
			e.printStackTrace();
			EvLog.e("toString error");
			return null;
		}
	}

	public String toJsonString()
	{
		// Only body attributes are used; head and records are left out, and HashMap does not keep
		// the insertion order in the JSON.
		Map<String, Object> packetInfoMap = new HashMap<String, Object>();
		for (String key : mBodyAttributeMap.keySet())
		{
			if(mBodyAttributeMap.get(key) == null){
				EvLog.v(key +" value = null");
			}else{
				packetInfoMap.put(key, mBodyAttributeMap.get(key));	
			}			
		}

		int nSize = packetInfoMap.size();
		// Returns null rather than "{}" when no body attribute has a non-null value.
		if (nSize == 0)
		{
			return null;
		} else
		{
			JSONObject aJObject = new JSONObject(packetInfoMap);
			return aJObject.toString();
		}
	}

	public String toJsonString2()
	{
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;

		sb.append("{");
		for (String key : mBodyAttributeMap.keySet())
		{
			if(mBodyAttributeMap.get(key) == null){
				EvLog.v(key +" value = null");
			}else{
				if (isFirst)
				{
					isFirst = false;
					sb.append(key + ":" + mBodyAttributeMap.get(key));
				} else
				{
					sb.append(","+key + ":" + mBodyAttributeMap.get(key));
				}
			}
			
		}

		if (mRecordList.size() > 0 || mRecordsAttributeMap.size() > 0)
		{
			if (!isFirst)
			{
				sb.append(",");
			}

			sb.append("records:{");
			isFirst = true;

			for (String key : mRecordsAttributeMap.keySet())
			{
				String value = mRecordsAttributeMap.get(key);
				if(value == null){
					EvLog.v(key +" value = null");
				}else{
					if (isFirst)
					{
						isFirst = false;
						sb.append(key + ":" + mRecordsAttributeMap.get(key));
					} else
					{
						sb.append(","+key + ":" + mRecordsAttributeMap.get(key));
					}
				}
			}

			if (mRecordList.size() > 0)
			{
				if (!isFirst)
				{
					sb.append(",");
				}
				sb.append("record:[");
			}
			isFirst = true;
			for (Map<String, String> map : mRecordList)
			{
				if (isFirst)
				{
					isFirst = false;
					sb.append("{");
				} else
				{
					sb.append(",{");
				}
				boolean bFirst2 = true;
				for (String key : map.keySet())
				{
					String value = map.get(key);
					if(value == null){
						EvLog.v(key +" value = null");
					}else{
						if (bFirst2)
						{
							bFirst2 = false;
							sb.append(key + ":" + value);
						} else
						{
							sb.append(":" +key + ":" + value);
						}
					}
					
				}
				sb.append("}");
			}
			
			if (mRecordList.size() > 0)
			{
				sb.append("]");
			}

			sb.append("}");
		}
		sb.append("}");
		return null;
	}
}
