/*
 * Sends one HTTPS POST per request. openUrl builds a POST with its timeout parameters, and the
 * header methods add headers to that stored request. requestByString wraps the payload as a form
 * field and executes it over a connection whose server certificate is checked against one
 * certificate loaded from the app's assets. The instance holds the current request, its parameters
 * and the last client, so openUrl must run before any header or send call. read turns a response
 * body into a String, unpacking gzip, and shutdownHttpClient closes the last client's connections.
 */
package com.cynonex.common.net.EvHttp;

import android.content.res.AssetManager;

import com.cynonex.EvFramework.util.EvAppContext;
import com.cynonex.EvFramework.util.EvLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class EvHttp {

    public static final String TAG = EvHttp.class.getName();

    // HTTP 请求数据格式
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_ACCEPT = "Accept";
    public static final String KEY_ACCEPT_CHARSET = "Accept-Charset";
    public static final String KEY_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_CONTENT_LENGTH = "Content-Length";
    public static final String KEY_CONTENT_ENCODING = "Content-Encoding";
    public static final String KEY_CHARSET = "Charset";

    /**
     * Non-standard header names; setHeaderCustom sends the first three of them.
     */
    public static final String KEY_RETRANSMIT = "Retransmit";
    public static final String KEY_DESTADDR = "DestAddr";
    public static final String KEY_SESSIONID = "sessionid";
    public static final String KEY_VALIDECODE = "validcode";
    public static final String KEY_DEVICE_TAG = "devicetag";
    public static final String KEY_DEVICE_IMEI = "deviceimei";

    public static final String KEY_ROOMIP = "roomip";
    
    public static final String VALUE_TRUE = "True";
    public static final String VALUE_FALSE = "False";

    public static final String VALUE_USER_AGENT_KGE = "Kge/1.0";
    public static final String VALUE_USER_AGENT_DIANGE = "diange/1.0";
    public static final String VALUE_ACCEPT = "application/json";
    public static final String VALUE_ACCEPT_CHARSET = "UTF-8";
    public static final String VALUE_ACCEPT_ENCODING = "gzip, deflate";
    public static final String VALUE_CONTENT_ENCODING = "gzip";

    public static final String VALUE_CONTENT_TYPE_JSON = "text/json";
    public static final String VALUE_CONTENT_TYPE_XML = "text/xml";

    /**
     * Replaced on every requestByString call, so only the client of the latest request is kept for
     * shutdownHttpClient.
     */
    private DefaultHttpClient mClient = null;
    /**
     * The request that every header and send method works on; it is null until openUrl runs, and
     * calling addHeader, setHeader, setHeaderCustom or requestByString before then throws
     * NullPointerException.
     */
    private HttpPost mHttpRequest = null;
    private HttpParams mParams = null;

    /**
     * Defaults in milliseconds, applied by openUrl to each new request unless setTimeOut changed
     * them.
     */
    private int mConnectTimeOut = 4000;
    private int mSoTimeOut = 4000;

    /**
     * Takes seconds and stores whole milliseconds, truncating: setTimeOut(2.5f, 0.0015f) gives
     * 2500 and 1. Called before openUrl it only stores the values; after it, it also rewrites the
     * current request's parameters.
     */
    public void setTimeOut(float connTimeOut, float socketTimeOut) {
        mConnectTimeOut = (int) (connTimeOut * 1000);
        mSoTimeOut = (int) (socketTimeOut * 1000);
        if (mParams != null) {
            HttpConnectionParams.setConnectionTimeout(mParams, mConnectTimeOut);
            HttpConnectionParams.setSoTimeout(mParams, mSoTimeOut);
            mHttpRequest.setParams(mParams);
        }
    }

    /**
     * Starts a fresh POST, so headers and body from any earlier request are dropped, and attaches
     * new parameters with the current timeouts.
     */
    public HttpUriRequest openUrl(String urlStr) {
        mHttpRequest = new HttpPost(urlStr);

        mParams = new BasicHttpParams();
        // 设置接连超时和Socket超时
        HttpConnectionParams.setConnectionTimeout(mParams, mConnectTimeOut);
        HttpConnectionParams.setSoTimeout(mParams, mSoTimeOut);
        mHttpRequest.setParams(mParams);

        return mHttpRequest;
    }

    /**
     * Returns null when there is no request or it has no header of that name; otherwise it logs
     * the first value and returns an empty string.
     */
    public String getHeader(String httpHeader) {
        String headerStr = null;
        if (mHttpRequest != null) {
            if (mHttpRequest.getHeaders(httpHeader).length > 0) {
                Header[] h1 = mHttpRequest.getHeaders(httpHeader);
                EvLog.i("send", "httpHeader:" + httpHeader + "=" + h1[0].getValue());
                headerStr = "";

            }
        }

        return headerStr;
    }

    /**
     * Sends the string as the single URL-encoded form field body, so the wire body is body=
     * followed by the UTF-8 percent-encoded text. Returns null if anything in building or
     * executing the request throws.
     */
    public HttpResponse requestByString(String request) {
        // Holds one entry, so the loop below yields exactly one name-value pair.
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("body", request);

        ArrayList<BasicNameValuePair> ks = new ArrayList<BasicNameValuePair>();
        Set<String> keys = parmas.keySet();
        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {
            String k = i.next();
            ks.add(new BasicNameValuePair(k, parmas.get(k)));
        }

        // 把表单放到HttpPost对象中
        HttpResponse myLittleHttpResponse = null;

        try {
            UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(ks, HTTP.UTF_8);

            mHttpRequest.setEntity(p_entity);

            // The certificate file is read from assets on every call; a missing asset throws and
            // ends with a null result.
            AssetManager am = EvAppContext.getAppContext().getResources().getAssets();
            InputStream ins = am.open("mobile.ktvme.com.crt");

            // 证书工厂类
            CertificateFactory cerFactory = CertificateFactory.getInstance("X.509");
            // 证书生成类
            Certificate cer;
            try {
                cer = cerFactory.generateCertificate(ins);
            } finally {
                // The stream is closed even when parsing fails, before the exception reaches the
                // outer catch.
                ins.close();
            }
            
            // 获取密钥库实例
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            
            // 初始化空的密钥库
            keyStore.load(null, null);
            // 根据别名设置证书
            keyStore.setCertificateEntry("trust", cer);
            
            
            final SSLSocketFactory sslType;

            // 只信任上面加载的证书
            sslType = new SSLSocketFactory(keyStore);

            // Server certificates for https URLs on port 443 are checked against this keystore
            // alone.
            Scheme sch = new Scheme("https", sslType, 443);

            // A new client on each call; mClient then refers only to it.
            mClient = new DefaultHttpClient();
            mClient.getConnectionManager().getSchemeRegistry().register(sch);
            //执行请求,然后取得响应
            myLittleHttpResponse = mClient.execute(mHttpRequest);

        } catch (Exception e) {
            // Errors are only logged, so callers see every failure as a null response.
            EvLog.w(TAG, "Exception: " + e);
        }
        return myLittleHttpResponse;
    }

    /**
     * A null name or value is ignored rather than added.
     */
    public void addHeader(String headerType, String headerValue) {
        if (headerType != null && headerValue != null) {
            mHttpRequest.addHeader(headerType, headerValue);
        }
    }
    
    /**
     * Adds rather than replaces, so calling it twice on one request sends each header twice.
     */
    public void setHeader(String contentType, String userAgent) {
        mHttpRequest.addHeader(KEY_ACCEPT_CHARSET, VALUE_ACCEPT_CHARSET);
        mHttpRequest.addHeader(KEY_CONTENT_TYPE, contentType);
        mHttpRequest.addHeader(KEY_USER_AGENT, userAgent);
    }

    public void setHeaderCustom(String retransmit, String destAddr, String sessionID) {
        mHttpRequest.addHeader(KEY_RETRANSMIT, retransmit);
        mHttpRequest.addHeader(KEY_DESTADDR, destAddr);
        mHttpRequest.addHeader(KEY_SESSIONID, sessionID);
    }

    /**
     * Reads the whole body into memory and needs the response to carry an entity. Returns null on
     * read errors or if closing the stream fails.
     */
    public static String read(HttpResponse response) {
        String result = null;
        HttpEntity entity = response.getEntity();
        InputStream inputStream;
        try {
            inputStream = entity.getContent();
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // Read response into a buffered stream
            Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
            // Matches gzip anywhere in the header value, ignoring case, so GZIP or x-gzip also
            // switch on decompression.
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                 inputStream = new GZIPInputStream(inputStream);
            }
            // Copies in 512-byte chunks until read returns -1 at end of stream.
            byte[] sBuffer = new byte[512];
            int readBytes = 0;
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }
            // Return result from buffered stream
            result = new String(content.toByteArray());
            try {
                inputStream.close();
            } catch (IllegalStateException | IOException e) {
                result = null;
            }

        } catch (IllegalStateException e1) {

        } catch (IOException e) {

        }

        return result;
    }


    /**
     * Closes only the client made by the latest requestByString, and does nothing if no request
     * has been sent.
     */
    public void shutdownHttpClient() {
        if (mClient != null && mClient.getConnectionManager() != null) {
            mClient.getConnectionManager().shutdown();

        }
    }

}
