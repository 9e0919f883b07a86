/*
 * Parses protocol XML text into a PacketInfo. readXmlStream builds a DOM and takes the first head
 * and body elements, plus the first rs element under body or else the first records element. It
 * copies their attributes, and each r or record row's attributes, into the helper's PacketInfo.
 * The getters then read fixed keys (cmdid, sessionid, errorcode, errormessage) from it. The same
 * PacketInfo is reused and never cleared here, so parsing twice merges both messages' attributes
 * and appends both row lists. getVersion is a separate static reader for a version file.
 */
package com.cynonex.common.xml;

import com.cynonex.EvFramework.util.EvLog;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParseHelper {
    private static String tagString = "XmlParseHelper";

    private Element mHeadElement = null;		//应答属性集合
    private Element mBodyElement = null;		//包体属性集合
    /**
     * Holds either the rs or the records element, whichever was found first.
     */
    private Element mRecordElement = null;		//记录属性集合
    
    private PacketInfo mPacketInfo = null;;		//报文信息
    
    public XmlParseHelper() {
        mPacketInfo = new PacketInfo();
    }
    public boolean reasXmlString(String str) {
    	// getBytes uses the platform default charset. On failure the whole input string is logged
    	// at warn level.
    	boolean ret = readXmlStream(new ByteArrayInputStream(str.getBytes()));
    	if (!ret) {
    		EvLog.w(tagString, "str="+str);    		
    	}
        return ret;
    }
    
    public boolean readXmlStream(InputStream is) {
        //文档解析对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE声明, 防止外部实体注入
            try {
                // If the parser lacks this feature, the exception is swallowed and parsing goes on
                // with the parser's default DOCTYPE handling.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(is);
            Element rootElement = doc.getDocumentElement();
            
            if (null != rootElement) {
                // getElementsByTagName searches all descendants, so the first head anywhere under
                // the root is taken. item(0) gives null when none exists, which makes the
                // attribute loop below throw, so the method returns false through the catch.
                mHeadElement = (Element) rootElement.getElementsByTagName("head").item(0);
                mBodyElement = (Element) rootElement.getElementsByTagName("body").item(0);
                boolean isSimpleTag = false;
                
                // 优先使用简写标签 rs/r, 否则使用 records/record
                mRecordElement = (Element) mBodyElement.getElementsByTagName("rs").item(0);
                if (null != mRecordElement) {
                	isSimpleTag = true;
                } else {
                	mRecordElement = (Element) mBodyElement.getElementsByTagName("records").item(0);
                }
                
                NamedNodeMap nameNodeMap;
                Node tmpNode;
                int nSize;
                //应答头
                nameNodeMap = mHeadElement.getAttributes();
                nSize = nameNodeMap.getLength();
                for (int nLoop = 0; nLoop < nSize; nLoop++) {
                    tmpNode = nameNodeMap.item(nLoop);
                    mPacketInfo.setHeadAttribute(tmpNode.getNodeName(), tmpNode.getNodeValue());
                }
                
                //包体
                nameNodeMap = mBodyElement.getAttributes();
                nSize = nameNodeMap.getLength();
                for (int nLoop = 0; nLoop < nSize; nLoop++) {
                    tmpNode = nameNodeMap.item(nLoop);
                    mPacketInfo.setBodyAttribute(tmpNode.getNodeName(), tmpNode.getNodeValue());
                }
                
                //记录头
                if (null != mRecordElement) {
                	nameNodeMap = mRecordElement.getAttributes();
                    nSize = nameNodeMap.getLength();
                    for (int nLoop = 0; nLoop < nSize; nLoop++) {
                        tmpNode = nameNodeMap.item(nLoop);
                        mPacketInfo.setRecordsAttribute(tmpNode.getNodeName(), tmpNode.getNodeValue());
                    }
                    
                    //将记录添加到hashMap
                    NodeList recordListNodes = null;
                    if (isSimpleTag) {
                    	// Rows are matched at any depth under the container, and the row tag
                    	// follows the container: rs uses r, records uses record. Example: <rs><r
                    	// id="1"/></rs> gives one row {id=1}.
                    	recordListNodes = mRecordElement.getElementsByTagName("r");
                    } else {
                    	recordListNodes = mRecordElement.getElementsByTagName("record");
                    }

                    {
                        nSize = recordListNodes.getLength();
                        for (int i = 0; i < nSize; i++) {
                            tmpNode = recordListNodes.item(i);
                            // A HashMap per row, so a row's attribute order is not kept when
                            // PacketInfo serializes it.
                            Map<String, String> attributeMap = new HashMap<String, String>();

                            NamedNodeMap attributeNodeMap = tmpNode.getAttributes();
                            int nLen = attributeNodeMap.getLength();
                            for (int nLoop = 0; nLoop < nLen; nLoop++) {
                                Node attributeNode = attributeNodeMap.item(nLoop);
                                attributeMap.put(attributeNode.getNodeName(),
                                        attributeNode.getNodeValue());
                            }
                            // Rows without attributes are dropped, so the row list can be shorter
                            // than the number of row elements.
                            if (attributeMap.size() > 0) {
                                mPacketInfo.addRecordList(attributeMap);
                            }
                        }
                    }
                }
                
                // True means no exception was thrown. A message without rs or records still
                // succeeds, with an empty row list.
                return true;
            } else {
                EvLog.e(tagString, "can not found <root>");
                return false;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	// Attributes copied before the failure stay in mPacketInfo. The stream is logged
        	// through its toString, not its content.
        	EvLog.i(tagString, is +" open error or:");
        	EvLog.i(tagString, " mHeadElement = "+mHeadElement + " mBodyElement "+mBodyElement);
        }
        return false;
    }
    
    /**
     * 获得应答返回信息
     * @return
     */
    public PacketInfo getPacketInfo()
    {
        return mPacketInfo;
    }

    /**
     * 获得处理结果ID号
     * @return
     */
    public String getPacketRetMsg() {
        // Reads the body attribute cmdid, which is null when absent or when nothing has been
        // parsed yet.
        return  mPacketInfo != null ? mPacketInfo.getBodyAttribute("cmdid") : null;
    }

    /**
     * 获得会话ID
     * @return
     */
    public String getPacketSessionID() {
        // Reads the head attribute sessionid.
        return mPacketInfo != null ? mPacketInfo.getHeadAttribute("sessionid") : null;
    }

    public String getErrorCode() {
        return mPacketInfo != null ? mPacketInfo.getBodyAttribute("errorcode") : null;
    }
    
    /**
     * 获得错误信息
     * @return
     */
    public String getErrorMsg() {
        return mPacketInfo != null ? mPacketInfo.getBodyAttribute("errormessage") : null;
    }
    
    private static final String TAG_VERSION = "version";
    private static final String TAG_MD5 = "md5";
    private static final String TAG_ZIPFLAG = "zipflag";
    
    /**
     * Reads a version file and returns [md5, version, zipflag]. zipflag may be null. Returns null
     * when md5 is empty or missing, or on parse or I/O errors. A missing md5 or version element
     * throws a NullPointerException that is not caught here.
     */
    public static String[] getVersion(String fileName) {
		// try-with-resources closes the file stream on every exit, including a thrown
		// NullPointerException.
		try (InputStream is = new FileInputStream(fileName)) {
			// 文档解析对象
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				Element rootElement = doc.getDocumentElement();

				if (null != rootElement) {

					// This local is reused in turn for the md5, version and zipflag elements. Only
					// the first matching element at any depth is used, and only its first child
					// node's value.
					Element mHeadElement = (Element) rootElement.getElementsByTagName(
							TAG_MD5).item(0);
					String[] s = new String[3];
					s[0] = mHeadElement.getChildNodes().item(0)
							.getNodeValue();

					mHeadElement = (Element) rootElement.getElementsByTagName(
							TAG_VERSION).item(0);
					NodeList l = mHeadElement.getChildNodes();
					s[1] = l.item(0).getNodeValue();

					mHeadElement = (Element) rootElement.getElementsByTagName(
							TAG_ZIPFLAG).item(0);
					// zipflag is optional: s[2] stays null when the element is absent.
					if (null != mHeadElement) {
						l = mHeadElement.getChildNodes();
						s[2] = l.item(0).getNodeValue();
					}

					// Only md5 decides the result. Example:
					// <root><md5>ab12</md5><version>3</version></root> returns {"ab12", "3",
					// null}.
					if (s[0] != null && s[0].length() != 0) {
						return s;
					}

				} else {
					EvLog.e(tagString, "can not found <root>");
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Every caught parse or I/O error falls through to this null.
        return null;
    }
}
