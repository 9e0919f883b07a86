/*
 * Wraps the platform serializer from Xml.newSerializer and forwards each XmlSerializer call to it
 * unchanged, so output, escaping and state checks are all the platform's. The only added behavior
 * is that the chaining methods return this wrapper rather than the inner result. Calls follow the
 * XmlPull order: setOutput, then startDocument, then tags with their attributes and text, then
 * endDocument.
 */
package com.cynonex.common.net.Format.Xml;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * XmlSerializer that writes the box messages; it hands every call on to the platform serializer.
 */
public class KXmlSerializer implements XmlSerializer
{
	/**
	 * Created with the wrapper and never replaced, so each setOutput call redirects this same
	 * instance and its nesting state.
	 */
	private final XmlSerializer mSerializer = Xml.newSerializer();

	public void setFeature(String name, boolean state) { mSerializer.setFeature(name, state); }
	public boolean getFeature(String name) { return mSerializer.getFeature(name); }
	public void setProperty(String name, Object value) { mSerializer.setProperty(name, value); }
	public Object getProperty(String name) { return mSerializer.getProperty(name); }
	/**
	 * Must come before startDocument or any tag, since an XmlPull serializer has nowhere to write
	 * until then.
	 */
	public void setOutput(OutputStream os, String encoding) throws IOException { mSerializer.setOutput(os, encoding); }
	public void setOutput(Writer writer) throws IOException { mSerializer.setOutput(writer); }
	public void startDocument(String encoding, Boolean standalone) throws IOException { mSerializer.startDocument(encoding, standalone); }
	public void endDocument() throws IOException { mSerializer.endDocument(); }
	public void setPrefix(String prefix, String namespace) throws IOException { mSerializer.setPrefix(prefix, namespace); }
	public String getPrefix(String namespace, boolean generatePrefix) { return mSerializer.getPrefix(namespace, generatePrefix); }
	public int getDepth() { return mSerializer.getDepth(); }
	public String getNamespace() { return mSerializer.getNamespace(); }
	public String getName() { return mSerializer.getName(); }
	/**
	 * Returns this, not the inner serializer's return value, so chained calls keep going through
	 * the wrapper.
	 */
	public XmlSerializer startTag(String namespace, String name) throws IOException { mSerializer.startTag(namespace, name); return this; }
	/**
	 * XmlPull accepts attributes only directly after startTag, before any text or child tag.
	 */
	public XmlSerializer attribute(String namespace, String name, String value) throws IOException { mSerializer.attribute(namespace, name, value); return this; }
	public XmlSerializer endTag(String namespace, String name) throws IOException { mSerializer.endTag(namespace, name); return this; }
	public XmlSerializer text(String text) throws IOException { mSerializer.text(text); return this; }
	public XmlSerializer text(char[] buf, int start, int len) throws IOException { mSerializer.text(buf, start, len); return this; }
	public void cdsect(String text) throws IOException { mSerializer.cdsect(text); }
	public void entityRef(String text) throws IOException { mSerializer.entityRef(text); }
	public void processingInstruction(String text) throws IOException { mSerializer.processingInstruction(text); }
	public void comment(String text) throws IOException { mSerializer.comment(text); }
	public void docdecl(String text) throws IOException { mSerializer.docdecl(text); }
	public void ignorableWhitespace(String text) throws IOException { mSerializer.ignorableWhitespace(text); }
	/**
	 * Pushes buffered output to the stream or writer; under XmlPull, endDocument closes open tags
	 * and flushes too.
	 */
	public void flush() throws IOException { mSerializer.flush(); }
}
