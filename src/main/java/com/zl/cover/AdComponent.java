package com.zl.cover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zl.ttpk.c.net.NetworkUtils;
import com.zl.ttpk.config.AdConstants;
import com.zl.ttpk.core.util.StringUtils;
import com.zl.ttpk.image.Prefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告组件基类：保存上下文和应用密钥，监听亮屏和网络恢复，打开广告页面。
 */
public abstract class AdComponent {

	private final Context context;
	private final String appKey;
	/** True while an ad request runs. */
	protected volatile boolean loading = false;
	/** Whether a screen-on broadcast shows the ad; kept in Prefs. */
	protected static boolean showAtScreenOn = false;
	/** The ad that passed checkAdData, opened by the next setAdReady(true). */
	private volatile JSONObject readyAd = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (showAtScreenOn) {
					CoverAdComponent.showAd(context);
				}
			} else if (NetworkUtils.isNetworkConnected(context)) {
				onResume();
			}
		}
	};

	protected AdComponent(Context context, String appKey) {
		this.context = context.getApplicationContext();
		this.appKey = appKey;
		showAtScreenOn = Prefs.getBoolean(this.context, AdConstants.SCREEN_ON_KEY,
				AdConstants.SCREEN_ON_SHOW_KEY, false);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.context.registerReceiver(receiver, filter);
	}

	public final Context getContext() {
		return context;
	}

	public final String getAppKey() {
		return appKey;
	}

	protected abstract void loadAd();

	protected void onRelease() {
		context.unregisterReceiver(receiver);
	}

	protected void onResume() {
	}

	/**
	 * Opens the kept ad's url in WebPageActivity; with no ad kept it loads one.
	 */
	protected void setAdReady(boolean ready) {
		if (!ready) {
			return;
		}
		JSONObject ad = readyAd;
		if (ad == null) {
			loadAd();
			return;
		}
		readyAd = null;
		Intent intent = new Intent(context, WebPageActivity.class);
		intent.setData(Uri.parse(ad.optString("url")));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * True when the text is a JSON array whose first ad has a url; that ad is kept.
	 */
	protected boolean checkAdData(String text) {
		try {
			JSONObject ad = new JSONArray(text).optJSONObject(0);
			if (ad == null || StringUtils.isEmpty(ad.optString("url"))) {
				return false;
			}
			readyAd = ad;
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
