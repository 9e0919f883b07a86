/*
 * Parses an XML reply whose root holds head and body elements into PacketInfo. Head attributes
 * become head attributes and body attributes become body attributes. The first "rs" or "records"
 * element under body supplies records attributes. Each "r" or "record" element inside it adds one
 * map of its attributes to the record list, "r" for the short "rs" form and "record" for the long
 * one. External entity features are switched off before each parse, and a parser that lacks them
 * is used as is. getVersion separately reads md5, version and zipflag text from a local XML file.
 */
package com.cynonex.common.net.Format.Xml;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.net.PacketInfo;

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

/**
 * XML解析的辅助类
 * <br>解析xml
 * <br>获取解析信息
 *
 */
public class XmlParseHelper {
	private Element mHeadElement = null;                // 解析XML中的包头信息
	private Element mBodyElement = null;                // 解析XML中的包体信息
	private Element mRecordElement = null;              // 解析XML中的包records信息
	private PacketInfo mPacketInfo = null;              // 保存解析的信息
	private static String tagString = "XmlParseHelper"; // 用于日志打印所用的tag值

	/** 构造函数  */
	public XmlParseHelper() {
		mPacketInfo = new PacketInfo();
	}

	/**
	 * 读取描述XML的字符串
	 * <br>将字符串转换为包含XML描述的输入流
	 * 
	 * @param str   待解析的字符串
	 * @return    如果解析成功则返回true，否则为false
	 * @see #readXmlStream(InputStream)
	 */
	public boolean readXmlString(String str) {
		// getBytes uses the platform default charset to encode the text before parsing.
		boolean result = readXmlStream(new ByteArrayInputStream(str.getBytes()));
		if(!result){
			EvLog.w(tagString, "str="+str);
		}
		return result;
	}

	/**
	 * 从输入流中读取包含XML描述的数据
	 * 
	 * @param is   待解析的输入流
	 * @return   如果解析成功则返回true,否则为false
	 * @see #readXmlString(String)
	 */
	public boolean readXmlStream(InputStream is) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体，解析器不支持时忽略
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// not supported
		}
		DocumentBuilder builder;

		try {
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();
			boolean isSimpleTag = false;

			if (root == null) {
				EvLog.e(tagString, "can not found <root>");
				return false;
			} else {
				mHeadElement = (Element) root.getElementsByTagName("head").item(0);
				mBodyElement = (Element) root.getElementsByTagName("body").item(0);
				// If head or body is missing, the later dereference throws NullPointerException,
				// which the catch below turns into a false result.
				mRecordElement = (Element) mBodyElement.getElementsByTagName("rs").item(0);
				// "rs" is looked up first; only when it is absent is "records" tried.
				if (mRecordElement != null) {
					isSimpleTag = true;
				} else {
					mRecordElement = (Element) mBodyElement.getElementsByTagName("records").item(0);
				}
			}
			// 解析head下面的属性，保存到PacketInfo
			NamedNodeMap map = mHeadElement.getAttributes();
			int nSize = map.getLength();
			int nCount;
			for (nCount = 0; nCount < nSize; ++nCount) {
				Node tmp = map.item(nCount);
				mPacketInfo.setHeadAttribute(tmp.getNodeName(), tmp.getNodeValue());
			}

			map = mBodyElement.getAttributes();
			nSize = map.getLength();
			for (nCount = 0; nCount < nSize; ++nCount) {
				Node tmp = map.item(nCount);
				mPacketInfo.setBodyAttribute(tmp.getNodeName(), tmp.getNodeValue());
			}
			// 存在records
			if (mRecordElement != null) {
				map = mRecordElement.getAttributes();
				nSize = map.getLength();
				for (nCount = 0; nCount < nSize; ++nCount) {
					Node tmp = map.item(nCount);
					mPacketInfo.setRecordsAttribute(tmp.getNodeName(), tmp.getNodeValue());
				}

				NodeList list = null;
				if (isSimpleTag) {
					// getElementsByTagName matches descendants at any depth, not just direct
					// children of the records element.
					list = mRecordElement.getElementsByTagName("r");
				} else {
					list = mRecordElement.getElementsByTagName("record");
				}
				nSize = list.getLength();

				for (nCount = 0; nCount < nSize; ++nCount) {
					Node tmp = list.item(nCount);
					Map<String, String> record = new HashMap<>();
					NamedNodeMap attrs = tmp.getAttributes();
					int attrsLen = attrs.getLength();
					for (int j = 0; j < attrsLen; j++) {
						Node attr = attrs.item(j);
						record.put(attr.getNodeName(), attr.getNodeValue());
					}
					// Record elements without attributes add nothing.
					if (record.size() > 0) {
						mPacketInfo.addRecordList(record);
					}
				}
			}

			return true;
		} catch (Exception e) {
			// Any failure while parsing or storing is logged and ends with false; values already
			// copied into mPacketInfo are kept.
			e.printStackTrace();
			EvLog.i(tagString, is + " open error or:");
		}

		EvLog.i(tagString, " mHeadElement = " + mHeadElement + " mBodyElement " + mBodyElement);
		return false;
	}

	/**
	 * 返回保存数据的对象
	 * 
	 * @return 存储返回数据的{@code PacketInfo}对象
	 */
	public PacketInfo getPacketInfo() {
		return mPacketInfo;
	}

	/**
	 * 返回命令ID
	 * 
	 * @return 命令ID
	 */
	public String getPacketRetMsg() {
		String ret = null;
		if (mPacketInfo != null) {
			ret = mPacketInfo.getBodyAttribute("cmdid");
		}
		return ret;
	}

	/**
	 * 获得会话ID
	 * 
	 * @return 会话ID
	 */
	public String getPacketSessionID() {
		String ret = null;
		if (mPacketInfo != null) {
			// The session ID comes from the head element's attributes, unlike the other getters,
			// which read body attributes.
			ret = mPacketInfo.getHeadAttribute("sessionid");
		}
		return ret;
	}

	/**
	 * 获得错误码
	 * 
	 * @return 错误码
	 */
	public String getErrorCode() {
		String ret = null;
		if (mPacketInfo != null) {
			ret = mPacketInfo.getBodyAttribute("errorcode");
		}
		return ret;
	}

	/**
	 * 获得错误信息
	 * 
	 * @return 错误信息
	 */
	public String getErrorMsg() {
		String ret = null;
		if (mPacketInfo != null) {
			ret = mPacketInfo.getBodyAttribute("errormessage");
		}
		return ret;
	}
	
	/** MD5散列 */
    private static final String TAG_MD5 = "md5";
    /** xml版本号 */
    private static final String TAG_VERSION = "version";
    /** 压缩标志 */
    private static final String TAG_ZIPFLAG = "zipflag";

	/**
	 * 从本地文件获得版本信息
	 * 
	 * @param filePath  文件路径
	 * @return  MD5散列,文件版本号,压缩标志
	 */
	public static String[] getVersion(String filePath) {
		String[] result = null;
		
		// The try-with-resources closes the file stream on every path.
		try (InputStream is = new FileInputStream(filePath)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体，解析器不支持时忽略
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// not supported
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(is);
			Element root = doc.getDocumentElement();

			if (root == null) {
				EvLog.e(tagString, "can not found <root>");
			} else {

				// Takes the first md5 element anywhere under the root and reads the value of its
				// first child node, normally its text.
				Element node = (Element) root.getElementsByTagName(TAG_MD5).item(0);
				// Slots are md5, version and zipflag in that order; a missing or empty element
				// leaves its slot null.
				result = new String[3];

				if (node != null && node.getChildNodes().item(0) != null) {
					result[0] = node.getChildNodes().item(0).getNodeValue();
				}
				node = (Element) root.getElementsByTagName(TAG_VERSION).item(0);

				if (node != null && node.getChildNodes().item(0) != null) {
					result[1] = node.getChildNodes().item(0).getNodeValue();
				}
				node = (Element) root.getElementsByTagName(TAG_ZIPFLAG).item(0);
				if (node != null && node.getChildNodes().item(0) != null) {
					result[2] = node.getChildNodes().item(0).getNodeValue();
				}
				// Without md5 text the whole result is discarded, e.g. a file with a version and
				// zipflag but an empty md5 returns null.
				if (result[0] == null || result[0].length() == 0) {
					result = null;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null also comes back when the file can't be opened or parsed, since result is only
		// assigned after a successful parse.
		return result;
	}

}
