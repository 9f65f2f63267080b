package com.android.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.chaoxing.fanya.common.AppConfig;
import com.chaoxing.fanya.common.AppFlags;
import com.chaoxing.fanya.common.AppPaths;
import com.fanzhou.util.Logger;
import com.fanzhou.util.Md5Utils;

public class HttpHelper {
	/**
	 * Default connect and read timeout in milliseconds (30 s), used by the convenience wrappers
	 * and by httpPut.
	 */
	private static final int TIMEOUT_MS = 30000;
	
	/**
	 * Static shared context read by getCookies, clearCookies and every user-agent line, so it has
	 * to be assigned before the first request is made.
	 */
	public static Context appContext;
	
	/**
	 * Matched case-insensitively as a substring of the response Content-Encoding in httpGet to
	 * decide whether the body must be gunzipped.
	 */
	public static final String GZIP_ENCODING = "gzip";
	
	/**
	 * Returns the body only for a 2xx status; a blank url, any other status, or any exception
	 * (network, timeout, decoding) gives null. timeout is in milliseconds and covers both
	 * connecting and reading. When needSaveCookie is true, the Set-Cookie headers of a successful
	 * response are stored before the body is read.
	 */
	public static String httpGet(String url, Bundle urlData, Bundle reqHeaders, int timeout, boolean needSaveCookie) {
		
		String strResult = null;
	
		if (!TextUtils.isEmpty(url)) {
			
			// The query is appended with a bare "?", so url must not already carry one; a non-null
			// but empty Bundle leaves a trailing "?" because buildQueryString then returns an
			// empty string.
			if(urlData != null){
				String strUrlData = HttpHelper.buildQueryString(urlData);
				url += "?" + strUrlData;
			}
			
			LogUtils.logDebug(url);
			
			HttpClient httpClient = createClient(url);
			try {
				HttpParams params = httpClient.getParams();
				HttpConnectionParams.setConnectionTimeout(params, timeout);
				HttpConnectionParams.setSoTimeout(params, timeout);
				params.setParameter(CoreProtocolPNames.USER_AGENT, AppConfig.userAgentPrefix+UserAgentUtils.getUserAgentSuffix(appContext));

				HttpGet httpGet = new HttpGet(url);
				
				// Stored WebView cookies for this url are sent first; a null or blank cookie
				// string sends no Cookie header.
				String cookie = getCookies(url);
				if(cookie!=null && !"".equals(cookie.trim())){
					httpGet.addHeader("Cookie", cookie);
				}
				
				// addHeader does not replace, so a "Cookie" key here produces a second Cookie
				// header next to the stored one.
				if (reqHeaders != null){
					Set<String> keys = reqHeaders.keySet();
					for (String key : keys){
						String value = reqHeaders.getString(key);
						httpGet.addHeader(key, value);
					}
				}
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode < 200 || statusCode >= 300) {
					LogUtils.logError(url + " failed: " + response.getStatusLine());
				}else{
					if(needSaveCookie){
						// With AppFlags.syncBaseCookies set, the response cookies are stored under
						// AppPaths.baseUrl as well as under the request url.
						if(AppFlags.syncBaseCookies)saveCookies(AppPaths.baseUrl, response);
						saveCookies(url, response);
					}
					
					HttpEntity entity = response.getEntity();
					
					// A gzip body is decompressed here and decoded as UTF-8 by readStream;
					// otherwise EntityUtils decodes it with the response charset, falling back to
					// UTF-8.
					if(entity.getContentEncoding() != null && entity.getContentEncoding().getValue() != null
							&& entity.getContentEncoding().getValue().toLowerCase().contains(GZIP_ENCODING)){
						LogUtils.logInfo(entity.getContentEncoding().getValue()+":"+url);
						strResult = readStream(new GZIPInputStream(entity.getContent()));
					}else{ 
						strResult = EntityUtils.toString(entity, HTTP.UTF_8);
					}
				}
			}catch (Exception e){
				LogUtils.logException(url, e);
				strResult = null;
			}
		}
		return strResult;
	}
	
    /**
     * Reads the stream to its end one byte at a time into memory, then decodes the bytes as UTF-8;
     * any read or decode error is logged and null is returned. The stream is not closed here.
     */
    private static String readStream(InputStream is) {
        String strResult = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            strResult = bo.toString("UTF-8");
        } catch (Exception e) {
        	LogUtils.logException(e.toString(), e);
            strResult = null;
        }
        return strResult;
    }
    
	/**
	 * GET with extra headers, the default 30 s timeout and no cookie saving.
	 */
	public static String httpGetWithHeaders(String url, Bundle urlData, Bundle reqHeaders) {
		return httpGet(url, urlData, reqHeaders, TIMEOUT_MS, false);
	}
	
	public static String httpGetWithParams(String url, Bundle urlData) {
		return httpGet(url, urlData, null, TIMEOUT_MS, false);
	}

	/**
	 * GET without query data or extra headers; with needSaveCookie true, the Set-Cookie headers of
	 * a 2xx response are stored.
	 */
	public static String httpGetLogged(String url, boolean needSaveCookie) {
		return httpGet(url, null, null, TIMEOUT_MS, needSaveCookie);
	}

	/**
	 * Joins key=value pairs with "&", URL-encoding both sides, in the Bundle's key iteration
	 * order. Example: {q: "a b", n: "1"} can give "q=a+b&n=1". A value that is not a String reads
	 * as null from getString and is encoded as an empty value, giving "n=".
	 */
	public static String buildQueryString(Bundle urlData) {
		String queryString = "";

		if (urlData == null || urlData.isEmpty()) {
			return queryString;
		}

		StringBuffer buf = new StringBuffer();
		if (urlData != null) {
			int i = 0;
			Set<String> keys = urlData.keySet();
			for (String key : keys) {
				if (i == 0) {
					buf.append("");
				} else {
					buf.append("&");
				}
				buf.append(urlEncode(key)).append("=").append(urlEncode(urlData.getString(key)));
				i++;
			}
		}
		queryString = buf.toString();

		return queryString;
	}

	/**
	 * Returns "" for null or empty input, otherwise the form-urlencoded UTF-8 form (a space
	 * becomes "+", "/" becomes "%2F"); the one-argument fallback uses the platform default
	 * encoding.
	 */
	public static String urlEncode(String url) {
		String result = null;
		if (TextUtils.isEmpty(url)){
			result = "" ;
		} else {
			try {
				result = URLEncoder.encode(url, "UTF-8");
			} catch (Exception e) {
				LogUtils.logException(e.toString(), e);
				result = URLEncoder.encode(url);
			}
		}

		return result;
	}

	public static HttpClient createClient(String url){
		if(url.startsWith("https://")){
			return createHttpsClient() ;
		}
		return  new DefaultHttpClient();
	}

	/**
	 * Builds a client whose "https" scheme on port 443 uses TlsSocketFactory with
	 * browser-compatible hostname checks, a thread-safe connection manager, HTTP/1.1 and a UTF-8
	 * content charset. If any step throws, the error is logged and a default client is returned,
	 * so the request still proceeds.
	 */
	private static HttpClient createHttpsClient()
	{
		DefaultHttpClient client;
		try
		{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, which is only handed to the
			// SSLSocketFactory superclass; the sockets themselves come from TlsSocketFactory's own
			// SSLContext.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			client = new DefaultHttpClient(ccm, params);
		}
		catch (Exception e)
		{
			LogUtils.logError(e.getMessage());
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Form POST with the 30 s timeout, sending the stored cookies for url.
	 */
	public static String httpPostDefault(String url, Bundle postData) {
		return httpPostWithTimeout(url, postData, TIMEOUT_MS);
	}

	public static String httpPostWithTimeout(String url, Bundle postData, int timeout) {
		return httpPost(url, postData, null, timeout,getCookies(url));
	}

	/**
	 * Unlike httpGet, a non-200 status is only logged and the body is still returned, so an error
	 * page reaches the caller as an ordinary string. Returns null for a blank url or on any
	 * exception. An empty or null postData sends no body.
	 */
	public static String httpPost(String url, Bundle postData, Bundle reqHeaders, int timeout,String cookie) {
		String strResult = null;
		if(!TextUtils.isEmpty(url)){

			LogUtils.logDebug(url+" "+postData);
			HttpClient httpClient = createClient(url);
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, timeout);
			HttpConnectionParams.setSoTimeout(params, timeout);
			params.setParameter(CoreProtocolPNames.USER_AGENT, AppConfig.userAgentPrefix+UserAgentUtils.getUserAgentSuffix(appContext));
			try {
				HttpPost httpost = new HttpPost(url);
				if (postData != null && !postData.isEmpty()){
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					Set<String> keys = postData.keySet();
					for (String key : keys) {
						nameValuePairs.add(new BasicNameValuePair(key, postData.getString(key)));
					}
					httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				}
				
				// setHeader replaces any earlier Cookie header, but the reqHeaders loop below uses
				// addHeader, so a "Cookie" key there is added alongside it.
				if(!TextUtils.isEmpty(cookie)){
					httpost.setHeader("Cookie", cookie);
				}
				if (reqHeaders != null){
					Set<String> keys = reqHeaders.keySet();
					for (String key : keys){
						String value = reqHeaders.getString(key);
						httpost.addHeader(key, value);
					}
				}
				
				HttpResponse response = httpClient.execute(httpost);
				if(response.getStatusLine().getStatusCode() != 200){
					LogUtils.logError("HttpPost Method failed: " + response.getStatusLine());
				}
				HttpEntity entity = response.getEntity();
				// The charset comes from the response, or UTF-8 when the response does not name one.
				strResult = EntityUtils.toString(entity, HTTP.UTF_8);
			} catch (Exception e) {
				LogUtils.logException(url, e);
				strResult = null;
			}
		}
		return strResult;
	}
	
	public static Map<String,String> httpPostForMap(String url, Bundle postData) {
		return httpPostForResult(url,postData, null, TIMEOUT_MS,getCookies(url));
	}
	
	/**
	 * Returns a map with "response" (the body) and "status" (the code as a string) for any status;
	 * a 404, for example, gives status "404" with the error body. A blank url returns null, while
	 * an exception returns an empty map, so callers test for the "status" key.
	 */
	public static Map<String,String> httpPostForResult(String url, Bundle postData, Bundle reqHeaders, int timeout,String cookie) {
		Map<String,String> result = new HashMap<String, String>();
		if(TextUtils.isEmpty(url)){
			return null;
		}

		LogUtils.logDebug(url+" "+postData);
		HttpClient httpClient = createClient(url);
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		params.setParameter(CoreProtocolPNames.USER_AGENT, AppConfig.userAgentPrefix+UserAgentUtils.getUserAgentSuffix(appContext));
		try {
			HttpPost httpost = new HttpPost(url);
			if (postData != null && !postData.isEmpty()){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				Set<String> keys = postData.keySet();
				for (String key : keys) {
					nameValuePairs.add(new BasicNameValuePair(key, postData.getString(key)));
				}
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
			}
			if(!TextUtils.isEmpty(cookie)){
				httpost.setHeader("Cookie", cookie);
			}
			if (reqHeaders != null){
				Set<String> keys = reqHeaders.keySet();
				for (String key : keys){
					String value = reqHeaders.getString(key);
					httpost.addHeader(key, value);
				}
			}
			HttpResponse response = httpClient.execute(httpost);
			if(response.getStatusLine().getStatusCode() != 200){
				LogUtils.logError("HttpPost Method failed: " + response.getStatusLine());
			}
			HttpEntity entity = response.getEntity();
			String s = EntityUtils.toString(entity, HTTP.UTF_8);
			
			result.put("response", s);
			result.put("status", String.valueOf(response.getStatusLine().getStatusCode()));
		} catch (Exception e) {
			LogUtils.logException(url, e);
		}
		return result;
	}

	/**
	 * PUTs content as a UTF-8 string body with the default timeout, sending no stored cookies and
	 * no user agent, unlike the other methods. The body is returned even for a non-200 status; a
	 * blank url, a response without an entity, or any exception gives null.
	 */
	public static String httpPut(String url, String content, Bundle reqHeaders){
		String strResult = null;
		if(!TextUtils.isEmpty(url)){
			LogUtils.logDebug(url+" "+content);
			HttpClient httpClient = createClient(url);
			HttpParams params = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
			try {
				HttpPut httpPut = new HttpPut(url);
				if(reqHeaders != null){
					Set<String> keys = reqHeaders.keySet();
					for(String key :keys){
						String value = reqHeaders.getString(key);
						httpPut.addHeader(key, value);
					}
				}
				httpPut.setEntity(new StringEntity(content, HTTP.UTF_8));
				
				HttpResponse response = httpClient.execute(httpPut);
				
				if(response.getStatusLine().getStatusCode() != 200){
					LogUtils.logError("httpPut Method failed: " + response.getStatusLine());
				}
				HttpEntity entity = response.getEntity();
				if(entity != null){
					strResult = EntityUtils.toString(entity, HTTP.UTF_8); 
				}else{
					LogUtils.logError("entity is null");
				}
			} catch (Exception e) {
				LogUtils.logException(url, e);
				strResult = null;
			}
		}
		return strResult;
	}

	/**
	 * Syncs the WebView cookie store, then returns the cookie string the CookieManager holds for
	 * url, or null when it holds none.
	 */
	public static String getCookies(String url){
		CookieSyncManager.createInstance(appContext).sync();
		CookieManager cookieManager = CookieManager.getInstance();
		return cookieManager.getCookie(url);
	}
	
	/**
	 * Removes every cookie from the shared WebView store, so later requests from this class and
	 * from WebViews go out without cookies.
	 */
	@SuppressWarnings("deprecation")
	public static void clearCookies() {
		CookieSyncManager.createInstance(appContext).sync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
	
	/**
	 * Stores each Set-Cookie header under url in the WebView CookieManager, then syncs once and
	 * logs the resulting cookie string; a response without Set-Cookie headers changes nothing.
	 * CookieSyncManager.getInstance requires that createInstance has already run, as getCookies
	 * does.
	 */
	public static void saveCookies(String url, HttpResponse response) {
		Header[] cookies = response.getHeaders("Set-Cookie");
		if(cookies!=null && cookies.length>0){
			CookieManager cookieManager = CookieManager.getInstance();
			for(Header c: cookies){
				cookieManager.setCookie(url, c.getValue());
				Logger.log(c.toString());
			}

			CookieSyncManager.getInstance().sync();
			Logger.log(url+" : "+cookieManager.getCookie(url));
		}
	}
	
	/**
	 * MD5 of a fixed string, today's date as yyyy-MM-dd in the device's default time zone, and the
	 * fixed string again; every call on one local calendar day gives the same value.
	 */
	public static String dailySignature() {
		String signature = "";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		signature = Md5Utils.md5("YOUR_EXPORT_SECRET" + sdf.format(date) + "YOUR_EXPORT_SECRET");
		return signature;
	}

	/**
	 * MD5 of a fixed string followed by today's local date as yyyy-MM-dd, so it also changes once
	 * a day; it differs from dailySignature by its prefix and by having no suffix.
	 */
	public static String apiAccessToken() {
		String signature = "";
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		signature = Md5Utils.md5("YOUR_API_ACCESS_SECRET" + sdf.format(date));
		return signature;
	}

	/**
	 * SSLSocketFactory whose sockets all come from its own TLS SSLContext, both layered sockets
	 * wrapped around an existing connection and fresh unconnected ones.
	 */
	static class TlsSocketFactory extends SSLSocketFactory
	{
		/**
		 * Field initializers run before the constructor body, so the init call below acts on this
		 * context; getInstance may throw NoSuchAlgorithmException, which the constructor declares.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TlsSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
		{
			super(truststore);

			// Default trust managers: server certificates are checked against the system trust store
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException
		{
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket()
			throws IOException
		{
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
