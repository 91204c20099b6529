/*
 * Robolectric tests of the cover-ad flow against a local HttpServer that records the appkey header
 * and the request body, and answers with a configurable status and text. The answer is encrypted
 * with the abbreviated key unless plainAnswer is set. The tests point ApiUrls at this server
 * through its system property and fake the active network through the ConnectivityManager shadow.
 * Background loads are awaited with waitLoaded, and started ad pages with nextAdPage. tearDown
 * destroys the component and clears the properties, so each test starts again from init.
 */
package com.zl.cover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zl.ttpk.c.net.CryptUtils;
import com.zl.ttpk.config.AdConstants;
import com.zl.ttpk.device.url.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoverAdComponentTest {
	static final String KEY = "abcd1234wxyz";
	static final String ADS = "[{\"url\":\"http://127.0.0.1:9/first\"},{\"url\":\"http://127.0.0.1:9/second\"}]";

	Application app;
	HttpServer server;
	volatile String answer = ADS;
	volatile int answerStatus = 200;
	volatile boolean plainAnswer;
	volatile String seenKey;
	volatile String seenBody;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		setWifi(app, true);
		// Port 0 lets the system pick a free port; it is read back below to build the server
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cover/list", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			seenKey = exchange.getRequestHeaders().getFirst("appkey");
			seenBody = body.toString("UTF-8");
			String text = plainAnswer ? answer : CryptUtils.encrypt(answer, CryptUtils.abbreviate(KEY), false);
			byte[] out = text.getBytes("UTF-8");
			// The status is sent whatever it is, so a 500 answer still carries a body.
			exchange.sendResponseHeaders(answerStatus, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		// After destory the next init builds a new component, as closeAndDestoryEndTheComponent
		// checks.
		CoverAdComponent.destory(app);
		server.stop(0);
		System.clearProperty(ApiUrls.SERVER_PROPERTY);
		// The proxy properties are JVM-wide, so the proxy test would otherwise leak into later
		// tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A WIFI network as the device reports it, or none. */
	public static void setWifi(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = null;
		if (connected) {
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			// The type name is set by reflection so that code reading the network by name sees
			// WIFI.
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		}
		// Passing null makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** The url of the next ad page started within five seconds, or null. */
	String nextAdPage() throws InterruptedException {
		// 100 rounds of 50 ms give the five-second limit; the main looper is idled in each round,
		// so broadcasts and posted work run before the check.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				assertEquals(WebPageActivity.class.getName(), intent.getComponent().getClassName());
				return intent.getDataString();
			}
			Thread.sleep(50);
		}
		return null;
	}

	void waitLoaded(CoverAdComponent c) throws InterruptedException {
		// Polls up to 100 times 50 ms for the background load to clear loading, then fails if it
		// is still set.
		for (int i = 0; i < 100 && c.loading; i++) {
			Thread.sleep(50);
		}
		assertFalse(c.loading);
	}

	@Test
	public void initChecksItsArguments() {
		try {
			// init rejects a null context and the seven-character key with the messages checked
			// below; a second init returns the first component and keeps its key.
			CoverAdComponent.init(null, KEY);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("context is null", e.getMessage());
		}
		try {
			CoverAdComponent.init(app, "1234567");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("appkey is error", e.getMessage());
		}
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		assertSame(c, CoverAdComponent.init(app, "another-key"));
		assertEquals(KEY, c.getAppKey());
	}

	@Test
	public void loadSendsTheEncryptedRequestAndCachesTheAnswer() throws Exception {
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		c.loadAd();
		waitLoaded(c);
		assertEquals(KEY, seenKey);
		// The package must not appear in plain text on the wire; decrypted with the same
		// abbreviated key, the body gives back the type and the package that RequestBuilder puts
		// in.
		assertFalse(seenBody.contains("package"));
		JSONObject request = new JSONObject(CryptUtils.decrypt(seenBody, CryptUtils.abbreviate(KEY)));
		assertEquals(AdConstants.AD_REQUEST_TYPE, request.getInt("type"));
		assertEquals(app.getPackageName(), request.getString("package"));
		// Both ads of ADS are cached.
		assertEquals(2, c.adCache.length());
		assertNotNull(c.cacheTime);
	}

	@Test
	public void aFailingAnswerCachesNothing() throws Exception {
		// A 500 answer leaves the cache null, even though its body holds a valid ad list.
		answerStatus = 500;
		answer = "[{\"url\":\"http://127.0.0.1:9/x\"}]";
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		c.loadAd();
		waitLoaded(c);
		assertNotNull(seenBody);
		assertNull(c.adCache);
		assertNull(c.cacheTime);

		// an error page that is not encrypted also ends the load, so the next one can start
		plainAnswer = true;
		answer = "Internal Server Error";
		seenBody = null;
		c.loadAd();
		waitLoaded(c);
		assertNotNull(seenBody);
		assertNull(c.adCache);
	}

	@Test
	public void aMobileNetworkWithAProxySendsThroughIt() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a mobile network active, the load is expected to go through the proxy set in the
		// system properties below, which is the test server.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// the ad server is out of reach but for the proxy, which is the test server
		System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		c.loadAd();
		waitLoaded(c);
		// The server saw the request although the ad server address cannot be reached, so the
		// request went through the proxy.
		assertEquals(KEY, seenKey);
		assertEquals(2, c.adCache.length());
	}

	@Test
	public void showAdAnswersAndOpensTheAdPage() throws Exception {
		// The return codes this test expects: 1 before init, 2 while offline or while a load
		// starts, 0 when a cached ad opens, and 4 when the cached ad has no url.
		assertEquals(1, CoverAdComponent.showAd(app));
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		setWifi(app, false);
		assertEquals(2, CoverAdComponent.showAd(app));
		setWifi(app, true);
		// nothing cached: the load starts and, once it lands, the page opens by itself
		assertEquals(2, CoverAdComponent.showAd(app));
		assertEquals("http://127.0.0.1:9/first", nextAdPage());
		// The load filled the cache, so this show opens the first ad at once.
		assertEquals(0, CoverAdComponent.showAd(app));
		assertEquals("http://127.0.0.1:9/first", nextAdPage());
		c.adCache = new JSONArray("[{\"title\":\"no url\"}]");
		assertEquals(4, CoverAdComponent.showAd(app));
	}

	@Test
	public void aCacheOlderThanTwelveHoursIsLoadedAgain() throws Exception {
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		c.adCache = new JSONArray("[{\"url\":\"http://127.0.0.1:9/stale\"}]");
		// Thirteen hours old, past the twelve-hour limit this test checks, so showAd answers 2,
		// loads again and opens the freshly loaded first ad instead of the stale one.
		c.cacheTime = new Date(System.currentTimeMillis() - 13L * 3600 * 1000);
		assertEquals(2, CoverAdComponent.showAd(app));
		assertEquals("http://127.0.0.1:9/first", nextAdPage());
	}

	@Test
	public void aShowWhileOfflineGoesOnWhenTheNetworkComesBack() throws Exception {
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		c.adCache = new JSONArray(ADS);
		c.cacheTime = new Date();
		setWifi(app, false);
		// With ads cached but no network, showAd answers 2 and opens nothing. The connectivity
		// broadcast then reaches AdComponent's receiver, which calls onResume once the network is
		// connected, and the page opens.
		assertEquals(2, CoverAdComponent.showAd(app));
		assertNull(shadowOf(app).getNextStartedActivity());
		setWifi(app, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("http://127.0.0.1:9/first", nextAdPage());
	}

	@Test
	public void showAtScreenOnIsStoredAndShowsOnScreenOn() throws Exception {
		// Before init the setting has no effect: the flag stays false.
		CoverAdComponent.setShowAtScreenOn(true);
		assertFalse(AdComponent.showAtScreenOn);
		CoverAdComponent c = CoverAdComponent.init(app, KEY);
		// init reads the stored value, still false, so the call made before init stored nothing.
		assertFalse(AdComponent.showAtScreenOn);
		CoverAdComponent.setShowAtScreenOn(true);
		c.adCache = new JSONArray(ADS);
		c.cacheTime = new Date();
		// Screen-on with the setting on and ads cached opens the first ad.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("http://127.0.0.1:9/first", nextAdPage());
		CoverAdComponent.destory(app);
		// Clearing the static by hand shows that the next init restores true from Prefs.
		AdComponent.showAtScreenOn = false;
		CoverAdComponent.init(app, KEY);
		assertTrue(AdComponent.showAtScreenOn);
		CoverAdComponent.setShowAtScreenOn(false);
		// With the setting off, screen-on starts no page.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	ActivityController<WebPageActivity> openPage(String url) {
		Intent intent = new Intent(app, WebPageActivity.class).setData(Uri.parse(url));
		return Robolectric.buildActivity(WebPageActivity.class, intent).setup();
	}

	@Test
	public void closeAndDestoryEndTheComponent() {
		CoverAdComponent first = CoverAdComponent.init(app, KEY);
		WebPageActivity page = openPage("http://127.0.0.1:9/first").get();
		// close makes the open page finish once the main looper runs.
		CoverAdComponent.close(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		CoverAdComponent.destory(app);
		// After destory, showAd answers 1 as it does before init, and init builds a new component.
		assertEquals(1, CoverAdComponent.showAd(app));
		assertNotSame(first, CoverAdComponent.init(app, KEY));
	}

	@Test
	public void theAdPageLoadsTheUrlAndHandlesErrors() {
		String url = "http://127.0.0.1:9/first";
		WebPageActivity page = openPage(url).get();
		ShadowWebView web = shadowOf(page.webView);
		assertEquals(url, web.getLastLoadedUrl());
		// Network images stay blocked until onPageFinished unblocks them.
		assertTrue(page.webView.getSettings().getBlockNetworkImage());
		web.getWebViewClient().onPageFinished(page.webView, url);
		assertFalse(page.webView.getSettings().getBlockNetworkImage());

		// back goes back in the history while it can
		web.setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());

		// an error on another url only shows the message
		web.getWebViewClient().onReceivedError(page.webView, -2, "failed", url + "/logo.png");
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertNull(web.getLastLoadData());

		// an error on the main url shows the error page, and back then closes
		web.getWebViewClient().onReceivedError(page.webView, -2, "failed", url + "/");
		assertTrue(web.getLastLoadData().data.contains("Page load Error"));
		page.onBackPressed();
		// Back now finishes the page without a second goBack.
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(page.isFinishing());
	}
}
