/*
 * Singleton facade over the analytics HTTP endpoints: each call builds a URL from a host read from
 * a system property, falling back to a built-in default, then starts a new AnalsiApiTask thread
 * that posts the request and reports to the caller's callback. The config call puts its parameters
 * in the query string, while the two upload calls send the given bytes as the request body.
 */
package com.lordalia.analysis.net.impl;

import android.content.Context;

import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.IAnalsiApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AnalsiApi implements IAnalsiApi {
	
	/**
	 * Shared instance, created lazily under the class lock; destory clears it, so the next
	 * getInstance builds a fresh one.
	 */
	private static AnalsiApi mHttpHelper;
	private Context mContext;

	private AnalsiApi(Context ctx) {
		// Only the application context is kept, so the long-lived singleton does not hold on to an
		// Activity.
		this.mContext = ctx.getApplicationContext();
	}
	
	public static synchronized AnalsiApi getInstance(Context ctx) {
		
		if (mHttpHelper == null) {
			mHttpHelper = new AnalsiApi(ctx);
		}

		return mHttpHelper;
	}

	
	public void destory() {
		mHttpHelper = null;
	}

	/**
	 * Appends each pair as key=value, starting with ? and then using &; values are UTF-8
	 * URL-encoded but keys are not, e.g. url .../x.action with {a: "x y"} becomes
	 * .../x.action?a=x+y.
	 */
	private String getUrlWithParams(String url, Map<String, String> params) {
		try {
			if (params != null && params.size() != 0) {
				for (String key : params.keySet()) {
					if (!url.contains("?")) {
						url += ("?" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
					}else {
						url += ("&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8"));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public void getOnlineConfig(Map<String, String> params,
			AnalysiTaskCallback<String> callback) {
		String url = System.getProperty("analysis.config.host", "http://config.example:8899") + "/sdk/onlineParamAction_getParam.action";
		AnalsiApiTask task = new AnalsiApiTask(mContext, getUrlWithParams(url, params), callback, null);
		task.start();
	}

	@Override
	public void postStackTrance(byte []params,
			AnalysiTaskCallback<String> callback) {
		String url = System.getProperty("analysis.stat.host", "http://203.0.113.10:8888") + "/statistic/exceptionLogAction_uploadInfo";
		AnalsiApiTask task = new AnalsiApiTask(mContext, url, callback,null,params);
		task.start();
	}

	@Override
	public void postAnalysisLog(byte []params,
			AnalysiTaskCallback<String> callback) {
		String url = System.getProperty("analysis.stat.host", "http://203.0.113.10:8888") + "/statistic/mt2StaticLogAction_uploadInfo";
		AnalsiApiTask task = new AnalsiApiTask(mContext, url, callback,null,params);
		task.start();
	}
}
