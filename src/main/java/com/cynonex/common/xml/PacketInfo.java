/*
 * Holds one protocol message as four ordered attribute sets (head, body, records and a list of
 * record maps) and renders it as XML or JSON text. Callers fill it through the set and add
 * methods, as XmlParseHelper does with parsed attributes, and read it back through the getters.
 * cleanDatas empties all four sets so the object can be reused. toString builds
 * <message><head/><body><records><record/></records></body></message> with Android's XmlSerializer
 * and strips the XML declaration, while toString2 builds the same shape by string concatenation.
 * toJsonString covers body attributes only.
 */
package com.cynonex.common.xml;

import android.util.Xml;

import com.cynonex.EvFramework.util.EvLog;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * The three attribute maps are LinkedHashMaps and the rows sit in an ArrayList, so attributes
 * serialize in the order they were first set. Replacing the value of an existing key keeps that
 * key's original position.
 */
public class PacketInfo {
	//应答属性Map 
	private Map<String, String> mHeadAttributeMap = new LinkedHashMap<String, String>();
	//包体属性Map 
	private Map<String, String> mBodyAttributeMap = new LinkedHashMap<String, String>();
	//记录集属性Map
	private Map<String, String> mRecordsAttributeMap = new LinkedHashMap<String, String>();
	//记录列表
	private ArrayList<Map<String, String>> mRecordList = new ArrayList<Map<String, String>>();
	
	/**
	 * 获得应答属性
	 * @param key
	 * @return
	 */
	public String getHeadAttribute(String key)
	{
		// Returns null both for an absent key and for a key stored with a null value through the
		// map overload.
		return mHeadAttributeMap.get(key);
	}
	
	/**
	 * 获得包体属性
	 * @param key
	 * @return
	 */
	public String getBodyAttribute(String key)
	{
		return mBodyAttributeMap.get(key);
	}
	
	public String getRecordsAttribute(String key)
	{
		return mRecordsAttributeMap.get(key);
	}
	
	public ArrayList<Map<String, String>> getRecordList()
	{
		// Returns the live list, not a copy, so edits made through it appear in the next
		// serialization, and cleanDatas empties it for every holder.
		return mRecordList;
	}
	
	/**
	 * 设置应答属性
	 * @param sKey
	 * @param sValue
	 */
	public void setHeadAttribute(String sKey, String sValue)
	{
		// A null key is only logged and ignored. A null value removes the key instead of storing
		// null, so head entries set through this overload never hold null.
		if(null == sKey)
		{
			EvLog.v("head key is null");
		}
		else if(null == sValue)
		{
			mHeadAttributeMap.remove(sKey);
		}
		else
		{
			mHeadAttributeMap.put(sKey, sValue);
		}
	}
	
	/**
	 * 设置应答属性
	 * @param attributeMap
	 */
	public void setHeadAttribute(Map<String, String> attributeMap)
	{
		if(null != attributeMap)
		{
			// Unlike the single-key form, putAll keeps null values as given and overwrites equal
			// keys. The null checks in toString exist for entries like these.
			mHeadAttributeMap.putAll(attributeMap);
		}
	}
	
	/**
	 * 设置包体属性
	 * @param sKey
	 * @param sValue
	 */
	public void setBodyAttribute(String sKey, String sValue)
	{
		if(null == sKey)
		{
			EvLog.v("body key is null");
		}
		else if(null == sValue)
		{
			EvLog.e("value is null key = " + sKey);
			// Same rule as the head setter, a null value removes the key, but here the removal is
			// logged at error level.
			mBodyAttributeMap.remove(sKey);
		}
		else
		{
			mBodyAttributeMap.put(sKey, sValue);
		}
	}
	
	public void setBodyAttribute(Map<String, String> attributeMap)
	{
		if(null != attributeMap)
		{
			mBodyAttributeMap.putAll(attributeMap);
		}
	}
	
	public void setRecordsAttribute(String sKey, String sValue)
	{
		// No null checks here: a null key or value is stored as given, and toString later skips
		// null values.
		mRecordsAttributeMap.put(sKey, sValue);
	}
	
	public void setRecordsAttribute(Map<String, String> attributeMap)
	{
		if(null != attributeMap)
		{
			mRecordsAttributeMap.putAll(attributeMap);
		}
	}
	
	/**
	 * 添加记录里表
	 * @param recordAttributeMap
	 */
	public void addRecordList(Map<String, String> recordAttributeMap)
	{
		// Stores the caller's map itself, so later changes to that map change the output.
		mRecordList.add(recordAttributeMap);
	}
	
	/**
	 * 清除数据内容
	 */
	public Boolean cleanDatas()
	{
		mHeadAttributeMap.clear();
		mBodyAttributeMap.clear();
		mRecordsAttributeMap.clear();
		mRecordList.clear();
		
		// Always returns true.
		return true;
	}
	
	private String headToString()
	{
		// Example: head {sessionid=5, ver=2} gives <head sessionid="5" ver="2"/>, and an empty map
		// gives <head/>. Values are inserted as they are.
		if(mHeadAttributeMap.size() > 0)
		{
			String strHead = "<head";
			for(String key : mHeadAttributeMap.keySet())
			{
				strHead += " " + key + "=\"" + mHeadAttributeMap.get(key) + "\"";
			}
			strHead += "/>";
			return strHead;
		}
		
		return "<head/>";
	}
	
	private String bodyToString()
	{
		String strBody = "<body";
		for(String key : mBodyAttributeMap.keySet())
		{
			strBody += " " + key + "=\"" + mBodyAttributeMap.get(key) + "\"";
		}
		
		// A records element is written when either the records attributes or the row list is
		// non-empty. Example: body {cmdid=3} with one row {id=7} gives <body
		// cmdid="3"><records><record id="7"/></records></body>. With no records data the body
		// self-closes as <body cmdid="3"/>.
		if(mRecordsAttributeMap.size() > 0 || mRecordList.size() > 0)
		{
			strBody += ">";
			strBody += "<records";
			for(String key : mRecordsAttributeMap.keySet())
			{
				strBody += " " + key + "=\"" + mRecordsAttributeMap.get(key) + "\"";
			}
			
			if(mRecordList.size() > 0)
			{
				strBody += ">";
				for(int nLoop = 0; nLoop < mRecordList.size(); nLoop++)
				{
					Map<String, String> attributeMap = mRecordList.get(nLoop);
					strBody += "<record";
					for(String key : attributeMap.keySet())
					{
						strBody += " " + key + "=\"" + attributeMap.get(key) + "\"";
					}
					strBody += "/>";
				}
				strBody += "</records>";
			}
			else
			{
				// With records attributes but no rows, the records element self-closes inside the
				// body, e.g. <records count="0"/></body>.
				strBody += "/>";
			}
			strBody += "</body>";
		}
		else
		{
			strBody += "/>";	
		}
		
		return strBody;
	}
	
	/**
	 * Produces the same element shape as toString, built by plain concatenation, so no XML
	 * declaration is involved.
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
	
	public String toString()
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try
		{
			xmlSerializer.setOutput(stringWriter);
			// startDocument writes an XML declaration, and that declaration is cut off after
			// serialization.
			xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", "message");
					xmlSerializer.startTag("", "head");
					
					for(String key : mHeadAttributeMap.keySet())
					{
						String strValue = mHeadAttributeMap.get(key);
						if(null == strValue)
						{
							EvLog.v(key + " value = null");
						}
						else
						{
							xmlSerializer.attribute("", key, mHeadAttributeMap.get(key));
						}
					}
					xmlSerializer.endTag("", "head");
					
					xmlSerializer.startTag("", "body");
					for(String key : mBodyAttributeMap.keySet())
					{
						String strValue = mBodyAttributeMap.get(key);
						if(null == strValue)
						{
							EvLog.v(key + " value = null");
						}
						else
						{
							xmlSerializer.attribute("", key, mBodyAttributeMap.get(key));
						}
					}
					
					// Same condition as bodyToString, so both renderers decide the presence of
					// records identically.
					if(mRecordList.size() > 0 || mRecordsAttributeMap.size() > 0)
					{
						//records节点	
						xmlSerializer.startTag("", "records");
						for(String key : mRecordsAttributeMap.keySet())
						{
							String strValue = mRecordsAttributeMap.get(key);
							if(null == strValue)
							{
								EvLog.v(key + " value = null");
							}
							else
							{
								xmlSerializer.attribute("", key, strValue);
							}					
						}
						
						//records列表写入
						for(Map<String, String> mapObject : mRecordList)
						{
							xmlSerializer.startTag("", "record");									
							for(String key : mapObject.keySet())
							{
								String strValue = mapObject.get(key);
								if(null == strValue)
								{
									EvLog.v(key + " value = null");
								}
								else
								{
									xmlSerializer.attribute("", key, strValue);
								}					
							}
							xmlSerializer.endTag("", "record");
						}
						xmlSerializer.endTag("", "records");				
					}
					xmlSerializer.endTag("", "body");
				xmlSerializer.endTag("", "message");
										
			xmlSerializer.endDocument();
			
			// 去掉XML声明
			String strTmp = stringWriter.toString();
			// Keeps only the text after the first "?>", which is where the declaration written by
			// startDocument ends. What remains starts at <message>.
			int nPos = strTmp.indexOf("?>");

			return strTmp.substring(nPos + 2);
		}
		catch (Exception e) {
			EvLog.e("toString error");
			// Any serializer exception yields null rather than partial text.
			return null;
		}
	}
	
	public String toJsonString()
	{
		// A HashMap, so JSON key order does not follow insertion order. Only body attributes are
		// included.
		Map<String, String> packetInfoMap = new HashMap<String, String>();
		for(String key : mBodyAttributeMap.keySet())
		{
			String strValue = mBodyAttributeMap.get(key);
			if(null == strValue)
			{
				EvLog.v(key + " value = null");
			}
			else
			{
				packetInfoMap.put(key, mBodyAttributeMap.get(key));
			}
		}
		
		if(packetInfoMap.size() == 0)
		{
			// Returns null rather than "{}" when the body has no non-null values.
			return null;
		}	
			
		// Example: body {cmdid=3} gives {"cmdid":"3"}, with values kept as JSON strings.
		JSONObject json = new JSONObject(packetInfoMap);
		return json.toString();
	}
	
	public String toJsonString2()
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		boolean bFirstTag = true;
		stringBuilder.append("{");
		for(String key : mBodyAttributeMap.keySet())
		{
			String strValue = mBodyAttributeMap.get(key);
			if(null == strValue)
			{
				EvLog.v(key + " value = null");
			}
			else if(bFirstTag)
			{
				bFirstTag = false;
				stringBuilder.append(key + ":" + mBodyAttributeMap.get(key));
			}
			else
			{
				stringBuilder.append("," + key + ":" + mBodyAttributeMap.get(key));
			}
		}
		
		//拼接记录级联关系
		if(mRecordList.size() > 0 || mRecordsAttributeMap.size() > 0)
		{
			if(!bFirstTag)
			{
				stringBuilder.append(",");
			}
			
			stringBuilder.append("records:{");
			bFirstTag = true;
			for(String key : mRecordsAttributeMap.keySet())
			{
				String strValue = mRecordsAttributeMap.get(key);
				if(null == strValue)
				{
					EvLog.v(key + " value = null");
				}
				else if(bFirstTag)
				{
					bFirstTag = false;
					stringBuilder.append(key + ":" + mRecordsAttributeMap.get(key));
				}
				else
				{
					stringBuilder.append("," + key + ":" + mRecordsAttributeMap.get(key));
				}
			}
			
			if(mRecordList.size() > 0)
			{
				if(!bFirstTag)
				{
					stringBuilder.append(",");
				}
				
				stringBuilder.append("record:[");
			}
			
			boolean bFirst = true;
			for(Map<String, String> mapObject : mRecordList)
			{
				if(bFirst)
				{
					bFirst = false;
					stringBuilder.append("{");
				}
				else
				{
					stringBuilder.append(",{");
				}
					
				boolean bFirstRecordTag = true;
				for(String key : mapObject.keySet())
				{
					String strValue = mapObject.get(key);
					if(null == strValue)
					{
						EvLog.v(key + " value = null");
					}
					else if(bFirstRecordTag)
					{
						bFirstRecordTag = false;
						stringBuilder.append(key + ":" + strValue);
					}
					else
					{
						stringBuilder.append(":" + key + ":" + strValue);
					}
				}
				
				stringBuilder.append("}");				
			}
			
			if(mRecordList.size() > 0)
			{
				stringBuilder.append("]");
			}
			
			stringBuilder.append("}");
		}
		
		stringBuilder.append("}");
			
		return null;
	}
}
