/*
 * Receives the answer of an ad-list request for a CoverAdComponent: a successful, non-null answer
 * that parses as a non-empty JSON array becomes the component's adCache, stamped with cacheTime,
 * and only then does onResume run. An empty array or text that is not JSON leaves the old cache in
 * place. The loading flag is cleared on every answer, failed or not.
 */
package com.zl.cover;

import com.zl.ttpk.c.net.ResultCallback;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Caches the ads of a successful answer, then lets a pending show go on.
 */
final class CoverLoadListener implements ResultCallback {
	private final CoverAdComponent component;

	CoverLoadListener(CoverAdComponent component) {
		this.component = component;
	}

	@Override
	public void onResult(boolean isSuccess, String result) {
		boolean cached = false;
		if (isSuccess && result != null) {
			try {
				JSONArray ads = new JSONArray(result);
				if (ads.length() > 0) {
					component.adCache = ads;
					component.cacheTime = new Date();
					cached = true;
				}
			} catch (JSONException e) {
			}
		}
		component.loading = false;
		if (cached) {
			component.onResume();
		}
	}
}
