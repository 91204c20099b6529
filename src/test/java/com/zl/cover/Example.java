package com.zl.cover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zl.ttpk.device.url.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, under Robolectric: init with an app key, show the ad, wait for the ad page.
 * Start the ad-server stand-in first (see README.md); run with
 * mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The simulated device is on WIFI.
		CoverAdComponentTest.setWifi(app, true);
		System.out.println("ad server: " + ApiUrls.getCoverScreenAdListUrl());

		CoverAdComponent.init(app, "example-app-key");
		for (int i = 1; i <= 2; i++) {
			System.out.println("showAd -> " + CoverAdComponent.showAd(app));
			String url = null;
			for (int wait = 0; wait < 200 && url == null; wait++) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent page = shadowOf(app).getNextStartedActivity();
				url = page == null ? null : page.getDataString();
				Thread.sleep(50);
			}
			assertNotNull("no ad page opened: is the ad server stand-in running?", url);
			System.out.println("ad page opened: " + url);
		}
		CoverAdComponent.destory(app);
	}
}
