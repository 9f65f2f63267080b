package com.android.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.chaoxing.fanya.common.AppConfig;
import com.chaoxing.fanya.common.AppFlags;
import com.chaoxing.fanya.common.AppPaths;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private HttpServer server;
	private String url;

	@Before
	public void setUp() throws IOException {
		HttpHelper.appContext = RuntimeEnvironment.getApplication();
		// Port 0 picks a free port, and binding to loopback keeps the server off other interfaces.
		server = start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		AppPaths.baseUrl = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
		AppFlags.syncBaseCookies = false;
	}

	/** Echoes method, query, Cookie, X-Test, User-Agent and body; /gzip zips it, /missing is a 404, /choices a 300. */
	private static <T extends HttpServer> T start(T server) {
		// One handler at the root context serves every path; the path only picks gzip and the
		// status code.
		server.createContext("/", exchange -> {
			String text = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
					+ " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
					+ " x=" + exchange.getRequestHeaders().getFirst("X-Test")
					+ " ua=" + exchange.getRequestHeaders().getFirst("User-Agent")
					+ " body=" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(body);
				}
				body = zipped.toByteArray();
				// This header tells the client to gunzip; the gzip test expects plain text back.
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			// Every response sets token=t1, which the cookie tests look for.
			exchange.getResponseHeaders().add("Set-Cookie", "token=t1");
			// The length is that of the bytes actually sent, zipped or not.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : path.equals("/choices") ? 300 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static Bundle bundle(String key, String value) {
		Bundle b = new Bundle();
		b.putString(key, value);
		return b;
	}

	@Test
	public void getSendsQueryHeadersCookiesAndSavesResponseCookies() {
		CookieManager.getInstance().setCookie(url + "/echo", "sid=abc");
		AppFlags.syncBaseCookies = true;

		// The space in "a b" arrives encoded as a+b, and the second bundle becomes the X-Test
		// request header.
		String result = HttpHelper.httpGet(url + "/echo", bundle("q", "a b"), bundle("X-Test", "1"), 5000, true);

		// The agent is the configured prefix followed by UserAgentUtils' suffix for this test app,
		// package com.android.common.utils at version 1.0.
		assertTrue(result, result.startsWith("GET q=a+b cookie=sid=abc x=1 ua=" + AppConfig.userAgentPrefix
				+ " com.android.common.utils/1.0 body="));
		assertTrue(HttpHelper.getCookies(url + "/echo?q=a+b").contains("token=t1"));
		// With syncBaseCookies set, the same cookie is also stored under the base url's localhost
		// host.
		assertTrue(HttpHelper.getCookies(AppPaths.baseUrl).contains("token=t1"));
	}

	@Test
	public void getKeepsBaseCookiesOnlyWhenAsked() {
		// The flag decides whether response cookies are kept; false stores none.
		HttpHelper.httpGetLogged(url + "/echo", false);
		assertNull(HttpHelper.getCookies(url + "/echo"));

		HttpHelper.httpGetLogged(url + "/echo", true);
		assertTrue(HttpHelper.getCookies(url + "/echo").contains("token=t1"));
		// Without syncBaseCookies, nothing reaches the base url host.
		assertNull(HttpHelper.getCookies(AppPaths.baseUrl));
	}

	@Test
	public void getUnzipsGzipAndRejectsBadStatusOrEmptyUrl() {
		// The client gunzips the body; null params mean no query, which echoes as null.
		assertTrue(HttpHelper.httpGetWithParams(url + "/gzip", null).startsWith("GET null"));
		assertNull(HttpHelper.httpGetWithHeaders(url + "/missing", null, null));
		// A 300 gives null just as a 404 does, so a status in the redirect range is not taken as
		// success.
		assertNull(HttpHelper.httpGetWithHeaders(url + "/choices", null, null));
		// An empty url gives null instead of throwing.
		assertNull(HttpHelper.httpGet("", null, null, 5000, false));
	}

	@Test
	public void postSendsFormWithCookiesAndPutSendsBody() {
		CookieManager.getInstance().setCookie(url, "sid=abc");

		// Form values are UTF-8 percent-encoded with + for a space, as the echoed body shows, and
		// the stored cookie for the url is sent along.
		String post = HttpHelper.httpPostDefault(url + "/echo", bundle("name", "张 三"));
		assertTrue(post, post.startsWith("POST null cookie=sid=abc"));
		assertTrue(post, post.endsWith("body=name=%E5%BC%A0+%E4%B8%89"));

		// Unlike the GET helpers, the map keeps both status and body for a 404. The JDK server's
		// getQuery shows the query decoded.
		Map<String, String> map = HttpHelper.httpPostForMap(url + "/missing?n=%E5%BC%A0", bundle("a", "1"));
		assertEquals("404", map.get("status"));
		assertTrue(map.get("response"), map.get("response").startsWith("POST n=张 "));
		assertTrue(map.get("response").endsWith("body=a=1"));

		// The headers bundle is sent on posts too, with null form data.
		assertTrue(HttpHelper.httpPost(url + "/echo", null, bundle("X-Test", "3"), 5000, null).contains(" x=3 "));
		assertTrue(HttpHelper.httpPostForResult(url + "/echo", null, bundle("X-Test", "4"), 5000, null).get("response").contains(" x=4 "));

		// PUT sends no Cookie header although sid=abc is stored for this host, and the JSON body
		// goes out without form encoding.
		String put = HttpHelper.httpPut(url + "/echo?n=%E5%BC%A0", "{\"a\":1}", bundle("X-Test", "2"));
		assertTrue(put, put.startsWith("PUT n=张 cookie=null x=2"));
		assertTrue(put, put.endsWith("body={\"a\":1}"));
	}

	@Test
	public void clearCookiesEmptiesTheStore() {
		CookieManager.getInstance().setCookie(url, "sid=abc");
		// After clearing, getCookies gives null, not an empty string.
		HttpHelper.clearCookies();
		assertNull(HttpHelper.getCookies(url));
	}

	/** Without Conscrypt, whose first TLS context caches the trust store, so the one set here is read. */
	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void httpsClientTrustsTheSystemTrustStore() throws Exception {
		File keystore = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret")
				.inheritIO().start();
		// Exit code 0 means the keystore was written.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, "secret".toCharArray());
		}
		// A separate store holding only the certificate becomes the JVM trust store, which the
		// client must use to accept this server.
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("server", ks.getCertificate("server"));
		File truststore = new File(keystore.getParentFile(), "trust.p12");
		try (FileOutputStream out = new FileOutputStream(truststore)) {
			trusted.store(out, "secret".toCharArray());
		}
		// Set before the first TLS connection, so the default trust managers read it.
		System.setProperty("javax.net.ssl.trustStore", truststore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// The server only needs its key; the null trust managers fall back to the defaults.
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		start(https);
		try {
			String result = HttpHelper.httpGetWithParams("https://127.0.0.1:" + https.getAddress().getPort() + "/echo",
					bundle("q", "1"));
			assertTrue(result, result.startsWith("GET q=1"));
		} finally {
			https.stop(0);
			// Cleared so later tests in the same JVM use the normal trust store.
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}

	@Test
	public void signaturesAreTodaysMd5() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(md5("YOUR_EXPORT_SECRET" + today + "YOUR_EXPORT_SECRET"), HttpHelper.dailySignature());
		assertEquals(md5("YOUR_API_ACCESS_SECRET" + today), HttpHelper.apiAccessToken());
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		// BigInteger with sign 1 treats the digest as positive, and %032x pads leading zeros,
		// matching the per-byte hex form.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
