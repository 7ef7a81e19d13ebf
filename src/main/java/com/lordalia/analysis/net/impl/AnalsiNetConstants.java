/*
 * Status codes passed to task callbacks: 200 for HTTP success, 100x values for kinds of local
 * failure.
 */
package com.lordalia.analysis.net.impl;

public interface AnalsiNetConstants {
	int STATUS_CODE_OK = 200;

	/**
	 * 网络连接正常，但获取数据异常
	 */
	int STATUS_HTTP_DATA_ERROR = 1001;

	/**
	 * 网络连接异常
	 */
	int STATUS_CONNECT_ERROR = 1003;

	/**
	 * 网络连接超时
	 */
	int STATUS_CONNECT_TIMEOUT = 1002;

	/**
	* 异常
	*/
	int STATUS_ERROR = 1005;
}
