/*
 * Serializable description of one song category and its group. All fields are nullable strings.
 */
package com.cynonex.common.data;

import java.io.Serializable;

public class SongTypeInfo implements Serializable
{
	/**
	 * Fixed serialization version. Changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 966572999766414684L;
	
	public String typeName = null;
	public String typeId = null;
	public String desc = null;
	public String fId = null;
	public String updateDateTime = null;
	public String groupPicId = null;
	public String groupId = null;
	public String groupName = null;
	public String searchFlag = null;
	
	//记录对应的编码类别
	public String typeCode = null;
}
