/*
 * Loads the exception configuration, builds handler objects by reflection from the configured
 * class names, and dispatches each message to every handler whose isCurException accepts the
 * matching item's handler list. init must run before handleException, since only init appends the
 * trailing ExceptionDefaultHandler. handleException returns the item's throw flag, or true
 * whenever the configuration map is null or empty.
 */
package com.cynonex.common.EvException;

import com.cynonex.EvFramework.util.EvLog;

import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

public class ExceptionManager {
	Map<String,ExceptionItem> mExceptionsMap = null;
	Vector<ExceptionHandlerAbstract> mHandlers = new Vector<ExceptionHandlerAbstract>();
	private static final String CURPACKAGE_NAME = ExceptionManager.class.getPackage().getName();
	public void init(InputStream configStream) {
		ExceptionConfig config = new ExceptionConfig();
		Vector<String> handlers = new Vector<String>();
		mExceptionsMap = config.readConfig(configStream,handlers);
		// A failed load only logs, so handlers are still created and handleException later falls
		// back to returning true.
		if (mExceptionsMap == null || mExceptionsMap.size() == 0) {
			EvLog.e("exceptions 初始化失败");
		}
		// InitHandlers clears mHandlers when any names were read, so it must run before the
		// default handler is added, which then ends up last.
		InitHandlers(handlers);
		ExceptionDefaultHandler defaultHandler = new ExceptionDefaultHandler();
		mHandlers.add(defaultHandler);
	}
	
	public boolean handleException(EvExceptionAbstract msg) {
		ExceptionItem exception = null;
		
		if (mExceptionsMap != null) {
			exception = mExceptionsMap.get(msg.mExceptionName);
		}
		// An unknown name gets an empty item, so only handlers that accept an empty list run, such
		// as the default one, and its throw flag is false.
		if (exception == null) {
			EvLog.e("没有找到异常："+msg.mExceptionName+" 对应的处理机制");
			exception = new ExceptionItem();
		}
		int nSize = mHandlers.size();
		for (int i = 0; i < nSize; i++) {
			ExceptionHandlerAbstract handler = mHandlers.get(i);
			if (handler.isCurException(exception.mHandlersName)) {
				handler.onExecute(msg);
			}
		}
		// This check follows dispatch, so handlers still run when loading failed, and then every
		// exception reports true.
		if ((mExceptionsMap == null) || (mExceptionsMap.size() == 0)) {
			EvLog.e("异常处理机制初始化出错");
			return true;
		}
		return exception.mbThrowException;
	}
	
	private void InitHandlers(Vector<String> handlerVector) {
		ExceptionHandlerAbstract handlerAbstract;
		
		if ((handlerVector == null) || (handlerVector.size() == 0)) {
			EvLog.e("handlerVector is null or size is 0");
			return;
		}
		mHandlers.clear();
		for ( int i = 0 ;i < handlerVector.size(); i++ ) {
			handlerAbstract = null;
			String className = handlerVector.get(i);
			if (className == null) {
				continue;
			}
			try {
				// Names resolve only inside this package, for example "LogHandler" becomes
				// com.cynonex.common.EvException.LogHandler; a class that cannot be found or built
				// is skipped.
				handlerAbstract = (ExceptionHandlerAbstract) Class.forName(CURPACKAGE_NAME+ "."+className).newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			if (handlerAbstract != null) {
				// The class name becomes the handler name that the base isCurException matches, so
				// an item listing "LogHandler" runs this LogHandler instance.
				handlerAbstract.setHandlerName(className);
				mHandlers.add(handlerAbstract);
			}
		}
	}
}
