package com.lordalia.analysis.onlineconfig;

import android.content.Context;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.pay.virtual.utils.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class OnlineConfig {

	private static OnlineConfig mInstance;
	private Context mAppContext;
	private volatile Map<String, String> mValues = new HashMap<String, String>();

	private OnlineConfig(Context context) {
		this.mAppContext = context;
	}

	public static OnlineConfig getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OnlineConfig(context);
		}
		return mInstance;
	}

	// Fetches this app's online parameters: {"return":"success","data":{"key":"value",...}}
	public void init() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", Analysis.getStvAppID());
		params.put("channel", Analysis.getChannel());
		AnalsiApi.getInstance(mAppContext).getOnlineConfig(params, new AnalysiTaskCallback<String>() {

			@Override
			public void onSuccess(String value) {
				try {
					JSONObject json = new JSONObject(value);
					if (!"success".equals(json.optString("return"))) {
						return;
					}
					JSONObject data = json.getJSONObject("data");
					Map<String, String> values = new HashMap<String, String>();
					Iterator<String> keys = data.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						values.put(key, data.getString(key));
					}
					mValues = values;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int error) {
				if (LOG.DEBUG) {
					LOG.CC("OnlineConfig.init onError:" + error);
				}
			}
		});
	}

	public Map<String, String> getValues() {
		return mValues;
	}
}
