package com.lordalia.analysis.net;

import java.util.Map;

public interface IAnalsiApi {

	void getOnlineConfig(Map<String, String> params, AnalysiTaskCallback<String> callback);

	void postStackTrance(byte[] params, AnalysiTaskCallback<String> callback);

	void postAnalysisLog(byte[] params, AnalysiTaskCallback<String> callback);
}
