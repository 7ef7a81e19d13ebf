package com.lordalia.analysis.net;

public interface AnalysiTaskCallback<T> {

	void onSuccess(T value);

	// error: one of AnalsiNetConstants' codes
	void onError(int error);
}
