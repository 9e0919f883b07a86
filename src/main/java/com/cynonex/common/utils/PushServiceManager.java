/*
 * Bridges a push service to the app. It configures the service's static client id, broker host and
 * port, starts and stops the service, and relays each incoming message through a Handler to one
 * registered listener. One instance is created by initInstance and read through instance(). Its
 * constructor stores the application context in a static field that the other methods use.
 * showPushMessageDialog turns a message into a notification: ParseMessageManager parses JSON, or
 * takes plain text as a default message, and saves it through DBManager. showNotification then
 * builds an intent that carries the parsed fields. The enabled and started flags are kept in
 * SharedPreferences.
 */
package com.cynonex.common.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.common.DB.DBManager;
import com.cynonex.common.Load.DataItem;
import com.cynonex.common.utils.PushService.PushService;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServiceManager
{
	/**
	 * Also serves as the name of the preferences file that holds the enabled flag.
	 */
	static private final String TAG = PushServiceManager.class.getSimpleName();

	private static final String IS_SERVICE_ENABLED = "is_service_enbaled";

	public static final String PUSH_MSG_KEY_ID = "id"; 
	public static final String PUSH_MSG_KEY_TYPE = "type"; 
	public static final String PUSH_MSG_KEY_MSG = "alert"; 
	public static final String PUSH_MSG_KEY_URL = "url";
	public static final String PUSH_MSG_KEY_VER = "ver"; 
	public static final String PUSH_MSG_KEY_SENDER = "s"; 
	public static final String PUSH_MSG_KEY_ICON_URL = "icon"; 
	public static final String PUSH_MSG_KEY_RESID = "resid"; 


	/**
	 * Values of the "type" field; showPushMessageDialog maps each one to a title, and any other
	 * value gets no notification.
	 */
	public static final String PUSH_MSG_TYPE_DEFAULT = "1"; 
	public static final String PUSH_MSG_TYPE_UPDATE = "2"; 
	public static final String PUSH_MSG_TYPE_HTML = "3"; 
	public static final String PUSH_MSG_TYPE_AD = "4"; 
	public static final String PUSH_MSG_TYPE_COUPON = "5"; 

	private static final String CLIENT_ID = "km-";
	private OnReceivePushMessageListener _listenerOnReceivePushMessage = null;
	private _OnReceivePushMessageHandler _onReceivePushMessageHandler = null;
	private PushService.OnReceiveMessageListener _pushMessageListener = null;
	private static PushServiceManager _instance = null;
	private String _deviceId = null;
	private static Context m_context=null;



	public interface OnReceivePushMessageListener 
	{
		public void onUpdate();
		public void onReceiveMessage(String message, byte[] orgByteArray);
	}




	public static void initInstance(Context context) 
	{ 
		// A second call only stops the running service and keeps the old instance with its
		// original context; it neither creates a new instance nor restarts the service.
		if(_instance != null){
			_instance.serviceStop();
		}else{
			_instance = new PushServiceManager(context.getApplicationContext()); 
		}
	}


	/**
	 * Null until initInstance has run.
	 */
	public static PushServiceManager instance() 
	{
		return _instance;
	}


	public static boolean isServiceEnabled(Context context) 
	{
		SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// A missing flag reads as true, so the service counts as enabled until it is set
		// otherwise.
		return preferences.getBoolean(PushServiceManager.IS_SERVICE_ENABLED, true);
	}


	public static void setServiceEnabled(Context context, boolean isEnabled) 
	{
		SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(IS_SERVICE_ENABLED, isEnabled);
		editor.commit();
	}

	private PushServiceManager(Context context) 
	{
		init(context);
		// These setters write static fields of PushService rather than instance state.
		setClientId(CLIENT_ID);
		setServerIp("203.0.113.10");
		setPort(1883);
	}

	public String getDeviceId() {
		return _deviceId;
	}	

	public boolean isServiceStarted() {
		// Reads a flag from the "PushService" preferences file, the same file init writes the
		// device id into; an absent flag means not started.
		SharedPreferences settings = m_context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
		return settings.getBoolean("isStarted", false);
	}

	public void setClientId(String cliendId) {
		PushService.MQTT_CLIENT_ID = cliendId;
	}

	public void setServerIp(String ip) {
		PushService.MQTT_HOST = ip;
	}

	public void setPort(int port) {
		PushService.MQTT_BROKER_PORT_NUM = port;
	}

	public void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		_listenerOnReceivePushMessage = listener;
	}




	public void serviceStart() 
	{
		PushService.setOnReceiveMessageListener(_pushMessageListener);
		PushService.actionStart(m_context);
	}

	public void serviceStop() {
		// Listener cleared before stopping so no message is delivered mid-shutdown; serviceStart
		// sets it again.
		PushService.setOnReceiveMessageListener(null);
		PushService.actionStop(m_context);

	}

	private void init(Context context)
	{
		m_context = context.getApplicationContext();
		// Created with Handler's no-argument constructor, so it binds to the Looper of the thread
		// running init; relayed callbacks run on that thread, which must have a Looper.
		_onReceivePushMessageHandler = new _OnReceivePushMessageHandler();
		_pushMessageListener = new PushService.OnReceiveMessageListener() {
			@Override
			public void onReceiveMessage(String message, byte[] orgByteArray) {
				// Messages are dropped while no listener is registered. Each message carries its
				// own text and byte array to the handler.
				if (_onReceivePushMessageHandler != null && _listenerOnReceivePushMessage != null) {
					// what is 0 and obj is an Object[] holding the text and then the bytes, the
					// layout that handleMessage casts back.
					_onReceivePushMessageHandler.sendMessage(_onReceivePushMessageHandler.obtainMessage(0, new Object[]{message, orgByteArray}));
				}
			}
		};
		PushService.setOnReceiveMessageListener(_pushMessageListener);

		// ANDROID_ID is read once here and copied to "deviceID" in the "PushService" preferences;
		// getDeviceId returns this cached value.
		_deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences settings = context.getSharedPreferences("PushService", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("deviceID", _deviceId);
		editor.commit();
	}

	/**
	 * Runs on the Looper chosen at creation, and checks the listener again because it may be
	 * cleared between posting and delivery.
	 */
	private class _OnReceivePushMessageHandler extends Handler {
		public String message = null;
		public byte[] orgByteArray = null;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (_listenerOnReceivePushMessage != null) {
				Object[] data = (Object[]) msg.obj;
				_listenerOnReceivePushMessage.onReceiveMessage((String) data[0], (byte[]) data[1]);
			}
		}

	}

	/**
	 * Parses one push payload and saves it as part of construction, so each instance adds one
	 * database row.
	 */
	private class ParseMessageManager{
		public String id = null;
		public String type = null;
		public String msg = null;
		public String url = null;
		public String ver = null;
		public String sender = null;
		public String iconUrl = null;
		public int resId = -1;

		public ParseMessageManager(String str, byte[] orgByteArray){
			try {
				JSONObject jsonRootObject = new JSONObject(str);

				Iterator<?> iter = jsonRootObject.keys();

				// Only the seven known keys are read; others, including "resid", are ignored, and
				// keys absent from the JSON leave their field null.
				while (iter.hasNext()){

					String key = (String)iter.next();
					if(key != null && key.length() > 0){
					
						if(key.equals(PUSH_MSG_KEY_ID)){
							
							// Values are read as strings; numbers and booleans are converted.
							id = jsonRootObject.getString(PUSH_MSG_KEY_ID);
							
						}else if(key.equals(PUSH_MSG_KEY_TYPE)){
							
							type = jsonRootObject.getString(PUSH_MSG_KEY_TYPE);
							
						}else if(key.equals(PUSH_MSG_KEY_MSG)){
							
							msg = jsonRootObject.getString(PUSH_MSG_KEY_MSG);
							
						}else if(key.equals(PUSH_MSG_KEY_URL)){
							
							url = jsonRootObject.getString(PUSH_MSG_KEY_URL);
						
						}else if(key.equals(PUSH_MSG_KEY_VER)){
							
							ver = jsonRootObject.getString(PUSH_MSG_KEY_VER);
						
						}else if(key.equals(PUSH_MSG_KEY_SENDER)){
							
							sender = jsonRootObject.getString(PUSH_MSG_KEY_SENDER);
						
						}else if(key.equals(PUSH_MSG_KEY_ICON_URL)){
							
							iconUrl = jsonRootObject.getString(PUSH_MSG_KEY_ICON_URL);
						
						}
					}
				}
				

			}catch (JSONException e) {
				
				// Text that is not a JSON object becomes a default-type message whose body is the
				// whole text, with every other field empty.
				EvLog.v("here=====================it is not json statement");
				
				id = "";
				type = PUSH_MSG_TYPE_DEFAULT;
				msg = str;
				url = "";
				ver = "";
				sender = "";
				iconUrl = "";

			}
			// When no database is open, the manager is opened just for this insert and closed
			// right after it.
			if(DBManager.getInstance() == null){
				
				EvLog.e("db is not inited");
				DBManager.initDBManager(m_context);
				saveToDB();
				DBManager.finiDBManager();
				
			}else{
				
				saveToDB();
				
			}
		}

		private void saveToDB(){
			//save to db

			DataItem.NotificationData note = new DataItem.NotificationData();

			note.m_type = type;
			note.m_content = msg;
			note.m_requestId = id;
			note.m_url = url;
			note.m_ver = ver;
			note.m_sender = sender;
			note.m_iconUrl = iconUrl;
			// Stored as unread; the time uses kk, the 1-24 hour field.
			note.m_readed = 0;

			CharSequence formattedTime = DateFormat.format("yyyy.MM.dd kk:mm:ss", System.currentTimeMillis());
			note.m_time = formattedTime.toString();

			// The row id returned by InsertNotification, narrowed to int, becomes the resid extra
			// of the click intent.
			resId = (int) DBManager.getInstance().InsertNotification(note);

			//update ui
			if(_listenerOnReceivePushMessage != null){
				// onUpdate runs on the caller's thread before any notification is shown.
				_listenerOnReceivePushMessage.onUpdate();
			}
		}

		public void putIntentExtra(Intent intent) {
			intent.putExtra(PUSH_MSG_KEY_RESID, resId);
			
			intent.putExtra(PUSH_MSG_KEY_ID, id);
			intent.putExtra(PUSH_MSG_KEY_TYPE, type);
			intent.putExtra(PUSH_MSG_KEY_MSG, msg);
			intent.putExtra(PUSH_MSG_KEY_URL, url);
			intent.putExtra(PUSH_MSG_KEY_VER, ver);
			intent.putExtra(PUSH_MSG_KEY_SENDER, sender);
			intent.putExtra(PUSH_MSG_KEY_ICON_URL, iconUrl);
		}
	}

	public static final String NOTICE_TITLE_DEFAULT = "提示消息";
	public static final String NOTICE_TITLE_UPDATE = "软件更新";
	public static final String NOTICE_TITLE_HTML = "提示消息";
	public static final String NOTICE_TITLE_AD = "广告消息";
	public static final String NOTICE_TITLE_COUPON = "优惠券消息";

	/**
	 * resId is the small icon resource, not the database row id that the parser stores.
	 */
	public void showNotification(int resId, String sTitle, ParseMessageManager parser, Class<?> activityToStartWhenClick) {

		Notification n = new Notification();

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL applies the default sound, vibration and lights.
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = resId;
		n.when = System.currentTimeMillis();

		Intent intent = new Intent(m_context, activityToStartWhenClick);
		parser.putIntentExtra(intent);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the activity and
		// overwrites its extras with this message's extras.
		PendingIntent pi = PendingIntent.getActivity(m_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(m_context, sTitle,
				"",
				pi);

		NotificationManager notificationManager = (NotificationManager) m_context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is always 0, so a new push replaces the one already shown.
		notificationManager.notify(0, n);
	}


	public void showPushMessageDialog(int resId, String message, byte[] orgByteArray, Class<?> activityToStartWhenClick) {

		// Constructing the parser already saves the message and fires onUpdate, so both happen
		// even when the type matches no branch below.
		ParseMessageManager parser = new ParseMessageManager(message, orgByteArray);
		
		if(parser.type != null){
			
			if(parser.type.equals(PUSH_MSG_TYPE_DEFAULT)){
				
				showNotification(resId, NOTICE_TITLE_DEFAULT, parser, activityToStartWhenClick);
				
			}else if(parser.type.equals(PUSH_MSG_TYPE_UPDATE)){
				
				showNotification(resId, NOTICE_TITLE_UPDATE, parser, activityToStartWhenClick);
				
			}else if(parser.type.equals(PUSH_MSG_TYPE_HTML)){
				
				showNotification(resId, NOTICE_TITLE_HTML, parser, activityToStartWhenClick);
				
			}else if(parser.type.equals(PUSH_MSG_TYPE_AD)){
				
				showNotification(resId, NOTICE_TITLE_AD, parser, activityToStartWhenClick);
				
			}else if(parser.type.equals(PUSH_MSG_TYPE_COUPON)){
				
				showNotification(resId, NOTICE_TITLE_COUPON, parser, activityToStartWhenClick);
				
			}
		}
	}
}
