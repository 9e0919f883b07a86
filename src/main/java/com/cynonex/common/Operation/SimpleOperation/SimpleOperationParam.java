/*
 * Builds the RequestParam that SimpleOperation sends from a command id, a map of string fields, a
 * sync flag and an optional extra object.
 */
package com.cynonex.common.Operation.SimpleOperation;

import com.cynonex.EvFramework.util.EvOperation;
import com.cynonex.common.net.RequestParam;

import java.util.Iterator;
import java.util.Map;

public class SimpleOperationParam extends EvOperation.EvOperationParam {
	public String mCmdId = null;
	public RequestParam mRequestParam = null;
	public boolean mIsSync = false;

	public SimpleOperationParam(String cmdId, Map<String, String> paramMap,
			Boolean isSync, Object exMsg) {
		mCmdId = cmdId;
		// isSync is unboxed, so a null Boolean throws NullPointerException.
		mIsSync = isSync;
		ParseParam(paramMap, exMsg);
	}

	public SimpleOperationParam() {

	}

	private void ParseParam(Map<String, String> paramMap, Object exMsg) {
		// A null or empty map leaves mRequestParam null, and the command id and exMsg are then
		// never stored.
		if (paramMap == null || paramMap.size() == 0) {
			return;
		}

		if (mRequestParam == null) {
			mRequestParam = new RequestParam();
		}

		mRequestParam.mMsgID = mCmdId;

		Iterator<String> i = paramMap.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next();
			String value = paramMap.get(key);

			// Null or empty values are dropped; for example, {"a":"1","b":""} sends only a=1.
			if (value != null && value.length() > 0) {
				mRequestParam.mRequestMap.put(key, value);
			}

		}
		if (exMsg != null) {
			mRequestParam.exMsg = exMsg;
		}
	}
}
