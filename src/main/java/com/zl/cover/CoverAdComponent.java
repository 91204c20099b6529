/*
 * Keeps one process-wide ad component, created by init only after the context is non-null and the
 * trimmed app key has at least eight characters. loadAd builds a request, queues a network task on
 * the shared RequestQueue and hands the response to a CoverLoadListener. showAd calls tryShow,
 * which checks the network and the cached ad list, dropping a cache older than twelve hours. When
 * tryShow cannot go ahead, it records the time so that onResume can retry once. destory sends the
 * close broadcast and then releases the singleton.
 */
package com.zl.cover;

import android.content.Context;
import android.content.Intent;

import com.zl.ttpk.config.AdConstants;
import com.zl.ttpk.device.url.ApiUrls;
import com.zl.ttpk.device.url.RequestBuilder;
import com.zl.ttpk.c.net.NetworkRequestTask;
import com.zl.ttpk.c.net.NetworkUtils;
import com.zl.ttpk.c.net.RequestQueue;
import com.zl.ttpk.image.Prefs;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告组件类
 */
public final class CoverAdComponent extends AdComponent {

	/** 单例对象 */
	private static CoverAdComponent instance;

	private CoverAdComponent(Context context, String appKey) {
		super(context, appKey);
	}

	/**
	 * The cached ad list and the time it was cached are volatile, so a write from another thread
	 * is seen by tryShow. tryShow treats a cache older than 43200000 ms (12 hours) as expired.
	 */
	volatile JSONArray adCache = null;
	volatile Date cacheTime = null;
	/**
	 * This is the time of the last attempt that could not go ahead; together with pendingRetry it
	 * arms a single retry in onResume.
	 */
	private long requestTime;
	private boolean pendingRetry = false;

	@Override
	protected final void onRelease() {
		super.onRelease();
		// 释放绑定的静态字段
		instance = null;
		adCache = null;
	}

	// 释放
	public static void destory(Context context) {
		// 释放组件
		if (instance != null && context != null) {
			// The broadcast goes out first; onRelease then clears the singleton, so a later init
			// builds a new one.
			close(context);
			instance.onRelease();
		}
	}

	public static void close(Context context) {
		Intent intent = new Intent(AdConstants.CLOSE_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * 初始化组件
	 */
	public static CoverAdComponent init(Context context, String appKey) {
		// 单例检测
		if (instance != null)
			return instance;
		// 检测全局上下文
		if (context == null)
			throw new IllegalArgumentException(
					"context is null_zl.cs".replace("_zl.cs", ""));
		// 检测应用密钥
		if (appKey == null || appKey.trim().length() < 8)
			throw new IllegalArgumentException(
					"appkey is error_zl.cs".replace("_zl.cs", ""));
		// 建立核心对象
		instance = new CoverAdComponent(context, appKey);

		return instance;
	}

	public static CoverAdComponent getInstance() {
		return instance;
	}

	/**
	 * 请求广告数据
	 */
	@Override
	protected final void loadAd() {
		// The call is skipped while the loading flag is set, so repeated calls do not queue extra
		// requests.
		if (loading) {
			return;
		}
		loading = true;
		JSONObject requestData = RequestBuilder.buildRequest(getContext(),
				AdConstants.AD_REQUEST_TYPE);
		NetworkRequestTask runnable = new NetworkRequestTask();
		runnable.configure(getContext(), ApiUrls.getCoverScreenAdListUrl(),
				getAppKey(), requestData.toString());
		runnable.setCallback(new CoverLoadListener(this));
		RequestQueue.getInstance().add(runnable);
	}

	public static void setShowAtScreenOn(boolean showAtScreenOn) {
		// With no instance, the setting is neither kept in the static field nor persisted.
		if (instance != null) {
			CoverAdComponent.showAtScreenOn = showAtScreenOn;
		} else {
			return;
		}
		Prefs.putBoolean(instance.getContext(),
				AdConstants.SCREEN_ON_KEY,
				AdConstants.SCREEN_ON_SHOW_KEY, CoverAdComponent.showAtScreenOn);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		// The flag is cleared before the check, so one resume retries at most once. For example, a
		// resume 4 s after the failed attempt shows the ad, while one 12 s later drops it.
		if (pendingRetry) {
			pendingRetry = false;
			// 恢复时，判断恢复的时间是10秒内，如果超过10秒钟期间一直无法联网，则取消本次展示，为下次做准备。
			if (new Date().getTime() - requestTime <= 10000) {
				this.tryShow(getContext());
			}
		}
	}

	/**
	 * Returns 0 when ready, 2 when offline or the cache is empty (a retry is then armed), and 4
	 * when checkAdData rejects the cached JSON.
	 */
	private int tryShow(Context context) {
		// 检查网络状态
		if (context == null || !NetworkUtils.isNetworkConnected(context)) {
			this.requestTime = new Date().getTime();
			pendingRetry = true;
			return 2;
		}
		// 广告缓存时间是否超过十二小时
		if ((this.cacheTime != null && (new Date().getTime() - this.cacheTime
				.getTime()) > 43200000L)) {
			this.adCache = null;
		}
		// An empty cache still marks the ad ready, and it arms the retry just like the offline
		// case.
		if (this.adCache == null || adCache.length() == 0) {
			this.requestTime = new Date().getTime();
			pendingRetry = true;
			super.setAdReady(true);
			return 2;
		}
		// 检测响应的广告数据
		if (!checkAdData(this.adCache.toString())) {
			return 4;
		}

		this.setAdReady(true);
		return 0;
	}

	/**
	 * A result of 1 means init was never called; any exception thrown by tryShow becomes 4.
	 */
	public static int showAd(Context context) {
		if (instance == null)
			return 1;
		try {
			return instance.tryShow(context);
		} catch (Exception e) {
			return 4;
		}
	}

}
