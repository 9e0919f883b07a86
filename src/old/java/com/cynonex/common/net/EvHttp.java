/*
 * Wraps a single HTTP POST made with the Apache HttpClient. openUrl creates the request and its
 * timeout parameters, and the header methods add to that request. requestByString then attaches a
 * form body and executes it on a client built for that call, and shutdownHttpClient releases that
 * client's connections. Calls need this order, because every header method and requestByString use
 * the request that openUrl made. read is static and turns any response body into a string,
 * unzipping it when the server marks it as gzip.
 */
package com.cynonex.common.net;

import com.cynonex.EvFramework.util.EvLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/** 
 * http协议相关类
 *
 */
public class EvHttp
{
    /** HTTP参数 */
    public static final String KEY_CONTENT_LENGTH = "Content-Length";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_CHARSET = "Charset";
    public static final String KEY_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String KEY_ACCEPT_CHARSET = "Accept-Charset";
    public static final String KEY_CONTENT_ENCODING = "Content-Encoding";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_RETRANSMIT = "Retransmit";
    public static final String KEY_DESTADDR = "DestAddr";
    public static final String KEY_SESSIONID = "sessionid";
    public static final String KEY_VALIDECODE = "validcode";

    public static final String VALUE_USER_AGENT_DIANGE = "diange/1.0";
    public static final String VALUE_USER_AGENT_KGE = "Kge/1.0";

    public static final String VALUE_CONTENT_TYPE_XML = "text/xml";
    public static final String VALUE_CONTENT_TYPE_JSON = "text/json";

    public static final String VALUE_ACCEPT_CHARSET = "UTF-8";

    public static final String VALUE_ACCEPT = "application/json";
    public static final String VALUE_CONTENT_ENCODING = "gzip";
    public static final String VALUE_ACCEPT_ENCODING = "gzip, deflate";

    public static final String VALUE_FALSE = "False";
    public static final String VALUE_TRUE = "True";

    /** LOGGER TAG */
    public static final String TAG = EvHttp.class.getName();

    /**
     * Created by requestByString and kept only so shutdownHttpClient can shut down its connection
     * manager; null until a request has been executed.
     */
    private DefaultHttpClient mClient = null;
    /** POST发送对象 */
    private HttpPost mHttpRequest = null;
    /** 发消息的参数 */
    private HttpParams mParams = null;
    /** 连接超时设置 */
    private int mConnectTimeOut = 4000;
    /** 响应超时设置 */
    private int mSoTimeOut = 4000;

    /**
     * 设置超时时间
     * @param connectTimeOut 连接超时
     * @param soTimeout 响应超时
     */
    public void setTimeOut(float connectTimeOut, float soTimeout) {
        // Converts seconds to milliseconds, cutting off fractions: 8.0f gives 8000 and 0.5f gives
        // 500.
        mConnectTimeOut = (int) (connectTimeOut * 1000);
        mSoTimeOut = (int) (soTimeout * 1000);
        // Before openUrl only the fields change, and openUrl applies them later; after it, the
        // request's params are updated in place.
        if (null != mParams) {
            HttpConnectionParams.setConnectionTimeout(mParams, mConnectTimeOut);
            HttpConnectionParams.setSoTimeout(mParams, mSoTimeOut);
            mHttpRequest.setParams(mParams);
        }
    }

    /**
     * 创建发往服务器的请求
     * @param urlString 服务器地址
     * @return 请求对象
     */
    public HttpUriRequest openUrl(String urlString) {
        // Each call replaces the previous request, along with any headers added to it.
        mHttpRequest = new HttpPost(urlString);
        mParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mParams, mConnectTimeOut);
        HttpConnectionParams.setSoTimeout(mParams, mSoTimeOut);
        mHttpRequest.setParams(mParams);
        return mHttpRequest;
    }

    /**
     * 向服务器发送字符串数据
     * @param request 待发送的字符串
     * @return 回复结果
     */
    public HttpResponse requestByString(String request)
    {
        HttpResponse retHttpResponse = null;
        // The whole text travels as one form field "body", URL-encoded as UTF-8; for example "a=b"
        // is sent as body=a%3Db.
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("body", request);

        // 转换参数到列表
        ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
        Set<String> keys = parmas.keySet();
        for (Iterator<String> i = keys.iterator(); i.hasNext();) {
            String key = i.next();
            pairs.add(new BasicNameValuePair(key, parmas.get(key)));
        }
        // 发送消息
        try {
            UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, "UTF-8");
            mHttpRequest.setEntity(p_entity);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // These client-level params set only the protocol version, charset and
            // expect-continue; the timeouts travel on the request params set in openUrl.
            HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
            HttpProtocolParams.setUseExpectContinue(params, true);

            // 设置连接管理器
            SchemeRegistry schReg = new SchemeRegistry();
            // Only plain HTTP is registered, and 8100 is the port used when the URL names none.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8100));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

            // Each request gets a new client and connection manager; mClient keeps only the
            // latest, so shutdownHttpClient releases only that one.
            mClient = new DefaultHttpClient(conMgr, params);
            retHttpResponse = mClient.execute(mHttpRequest);
        } catch (Exception ex) {
            // Any failure, such as a timeout or an unreachable host, is logged and becomes a null
            // response.
            EvLog.w(TAG, "Exception: " + ex);
        }
        return retHttpResponse;
    }

    /** 
     * 设置消息的消息头
     * @param key 消息头关键字
     * @param value 消息头的内容 
     */
    public void addHeader(String key, String value) {
        // Null keys or values are dropped without error instead of being passed to HttpClient.
        if (null != key && null != value) {
            mHttpRequest.addHeader(key, value);
        }
    }

    /** 
     * 设置消息的消息头
     * @param contentType 消息类型
     * @param userAgent 用户代理
     */
    public void setHeader(String contentType, String userAgent) {
        // These calls add rather than replace, so calling setHeader twice gives duplicate headers.
        mHttpRequest.addHeader(KEY_ACCEPT_CHARSET, VALUE_ACCEPT_CHARSET);
        mHttpRequest.addHeader(KEY_CONTENT_TYPE, contentType);
        mHttpRequest.addHeader(KEY_USER_AGENT, userAgent);
    }

    /**
     * 设置消息的自定义消息头
     * @param retransmit 是否重传的包
     * @param destAddr 目标地址
     * @param sessionID sesisonID
     */
    public void setHeaderCustom(String retransmit, String destAddr, String sessionID) {
        mHttpRequest.addHeader(KEY_RETRANSMIT, retransmit);
        mHttpRequest.addHeader(KEY_DESTADDR, destAddr);
        mHttpRequest.addHeader(KEY_SESSIONID, sessionID);
    }

    /**
     * 读取回复字符串
     * @param response 服务器的回复
     * @return 回复的字符串
     */
    public static String read(HttpResponse response) {
        String result = "";
        HttpEntity entity = response.getEntity();
        InputStream inputStream;
        try {
            inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            Header header = response.getFirstHeader("Content-Encoding");
            // A case-insensitive substring check, so "GZIP" or "x-gzip" also turn on
            // decompression.
            if (header != null && header.getValue().toLowerCase().indexOf("gzip") > -1) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // Read response into a buffered stream
            int readBytes = 0;
            byte[] sBuffer = new byte[512];
            // Reads 512 bytes at a time until the end of the stream, so an empty body gives "";
            // the bytes are then decoded with the platform default charset rather than the one the
            // response declares.
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            // Return result from buffered stream
            result = new String(content.toByteArray());
            inputStream.close();
        } catch (IllegalStateException e) {
            // Read failures return null, which callers treat as a broken reply.
            return null;
        } catch (IOException e) {
            return null;
        }

        return result;
    }

    /**
     * 关闭http客户端
     */
    public void shutdownHttpClient()
    {
        // Does nothing before requestByString has built a client.
        if (null != mClient && null != mClient.getConnectionManager())
        {
            mClient.getConnectionManager().shutdown();
        }
    }
}
