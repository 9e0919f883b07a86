/*
 * Reads an XML exception configuration through the DOM parser into a map from exception name to
 * ExceptionItem, and can also collect the comma-separated handler names given under a handlers
 * element. readConfig only delegates to readFile, which fills each item's name, description,
 * handler list and throw flag from child elements via getSingleSubElemet. A parser setup, parse or
 * IO failure, a missing exceptions element, or a missing handlers element when names were
 * requested yields null instead of a partial map.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExceptionConfig {
	
	/**
	 * Matching uses getElementsByTagName, which searches all descendants, so a name tag nested
	 * deeper inside an exception still counts.
	 */
	private static class _ExXmlTag {
		public static final String EXCEPTIONS = "exceptions";
		public static final String EXCEPTION = "exception";
		public static final String CUR_HANDLRES = "curhandlers";
		public static final String NAME = "name";
		public static final String DESCRIBE = "describe";
		public static final String IS_THROW_EXCEPTION = "isthrowexception";
		public static final String HANDLERS = "handlers";
	}
	
	public ExceptionConfig(){
	}
	
	/*
	 * @brif 读取exception配置
	 * @param configStream 配置文件流
	 * @param handlers 用于保存读取到的handler名称，为null时不读取
	 */
	public Map<String,ExceptionItem> readConfig(InputStream configStream,Vector<String> handlers){
		// Gives null on failure, else a map that may be empty; handler names are appended to a
		// non-null handlers vector and stay there even if the read fails afterwards.
		return readFile(configStream,handlers);
	}
	
	/**
	 * Returns the text of the first matching descendant, or null if there is none; an empty
	 * element has no first child and also gives null.
	 */
	private String getSingleSubElemet(Element tmp,String tag) {
		String value = null;
		NodeList subList = null;
		subList = tmp.getElementsByTagName(tag);
		if ((subList != null) && (subList.getLength() > 0) && (subList.item(0).getFirstChild() != null)) {
			// Only the first child node is read, so if that child is a comment its text comes
			// back, and text split by other nodes stops at the first piece.
			value = subList.item(0).getFirstChild().getNodeValue();
		}
		return value;
	}
	
	//解析XML文件
	private Map<String,ExceptionItem> readFile(InputStream filePath,Vector<String> handlers){
    	Document doc;
    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();//第一步:取得解析器工厂
    	// 禁止DTD，防止外部实体注入；解析器不支持时沿用默认设置
    	try {
    		// Features must be set before newDocumentBuilder below, because only builders created
    		// afterwards carry them; with this feature on, a DOCTYPE makes parse throw
    		// SAXException.
    		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    	} catch (ParserConfigurationException e) {
    		EvLog.e("disallow-doctype-decl not supported");
    	}
    	DocumentBuilder builder = null;
		Map<String, ExceptionItem> exceptionMap = null;
		exceptionMap = new HashMap<String, ExceptionItem>();
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			EvLog.e("factory");
			return null;
		}//第二步:取得DOM解析器
		try {
			// The stream is read here but not closed, so the caller keeps ownership of it.
			doc = builder.parse(filePath);
			Element rootElement = doc.getDocumentElement();
	    	if (rootElement == null) {
	    		EvLog.e("can not found <root>");
	    		return null;
	    	}
	    	if (handlers != null) {
	    		EvLog.e("read handlers");
	    		Element handlersElement = (Element) rootElement.getElementsByTagName(_ExXmlTag.HANDLERS).item(0);
	    		if (handlersElement == null) {
	    			EvLog.e("cannot find handlers");
	    			return null;
	    		}
	    		String tmp = handlersElement.getFirstChild() == null ? null : handlersElement.getFirstChild().getNodeValue();
	    		// Names are split on commas and trimmed, so "LogHandler, WriteFileHandler" gives
	    		// two names, an empty element gives none, and "a,,b" gives an empty name between a
	    		// and b.
	    		String[]tmpHandlers= tmp == null ? new String[0] : tmp.split(",");
	    		for (int i = 0; i < tmpHandlers.length; i++) {
	    			handlers.add(tmpHandlers[i].trim());
	    		}
	    	}
	    	// Only the first exceptions element is used.
	    	Element exceptionsElement = (Element) rootElement.getElementsByTagName(_ExXmlTag.EXCEPTIONS).item(0);
	    	if (exceptionsElement == null) {
	    		EvLog.e("can not find tag:" +_ExXmlTag.EXCEPTIONS);
	    		return null;
	    	}
	    	NodeList list = exceptionsElement.getElementsByTagName(_ExXmlTag.EXCEPTION);
			if (list == null) {
				EvLog.e("can not find tag:" +_ExXmlTag.EXCEPTION);
				return null;
			}
			int nSize = list.getLength();
			ExceptionItem exception;
			for (int i = 0; i < nSize; i++) {
				exception = new ExceptionItem();
				Element tmp = (Element) list.item(i);
				exception.mNameString = getSingleSubElemet(tmp, _ExXmlTag.NAME);
				exception.mDescribeString = getSingleSubElemet(tmp, _ExXmlTag.DESCRIBE);
				String curHandlers = getSingleSubElemet(tmp, _ExXmlTag.CUR_HANDLRES);
				String tmpValue = getSingleSubElemet(tmp, _ExXmlTag.IS_THROW_EXCEPTION);
				// Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or
				// "1" leave the default false.
				if (tmpValue != null) {
					exception.mbThrowException = Boolean.parseBoolean(tmpValue);
				}
				if (curHandlers != null) {
					String[]tmpsStrings=curHandlers.split(",");
					for (int j = 0; j < tmpsStrings.length; j++) {
						exception.mHandlersName.add(tmpsStrings[j].trim());
					}
				}
				// Items are keyed by name, so a repeated name replaces the earlier item and an
				// item with no name is stored under the null key.
				exceptionMap.put(exception.mNameString, exception);
			}
		} catch (SAXException e) {
			e.printStackTrace();
			EvLog.e("sacEception");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			EvLog.e("ioException");
			return null;
		}
		return exceptionMap;
    }
}
