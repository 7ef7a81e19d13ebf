package com.lordalia.analysis.net;

import android.content.Context;

import com.lordalia.analysis.Analysis;

import java.util.HashMap;
import java.util.Map;

public class AnalysiApiContext {

	private static AnalysiApiContext mInstance;
	private Context mContext;

	private AnalysiApiContext(Context ctx) {
		this.mContext = ctx.getApplicationContext();
	}

	public static synchronized AnalysiApiContext getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new AnalysiApiContext(ctx);
		}
		return mInstance;
	}

	// Headers of every stats request: which app and channel send it
	public Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("appId", Analysis.getStvAppID());
		headers.put("channel", Analysis.getChannel());
		headers.put("packageName", mContext.getPackageName());
		headers.put("analysisVersion", String.valueOf(Analysis.VERSION));
		return headers;
	}
}
