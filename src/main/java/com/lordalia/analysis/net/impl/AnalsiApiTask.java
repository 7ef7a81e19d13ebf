/*
 * Worker thread that performs one HTTP POST and hands the outcome to a callback. The constructor
 * gathers the URL, headers from AnalysiApiContext, an optional form list or raw byte body, and a
 * fresh client. run then calls doInBackground, which reduces the response or failure to a single
 * status-code-to-body entry, and onPost, which turns that entry into onSuccess or onError. The
 * callback runs on this worker thread, so a caller that touches the UI must switch threads itself.
 */
package com.lordalia.analysis.net.impl;

import android.content.Context;

import com.lordalia.analysis.net.AnalysiApiContext;
import com.lordalia.analysis.net.AnalysiTaskCallback;
import com.lordalia.pay.virtual.utils.LOG;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AnalsiApiTask extends Thread {
	
	private static final String TAG = "AnalsiAnalsiApiTask";
	
	private Map<String, String> headers;

	private String mUrl;
	private AnalysiTaskCallback<String> mCallback;
	private List<NameValuePair> mParams;
	private byte[] mParams2;
	private String mContent;
	private AnalsiMyHttpClient myHttpClient;

	public AnalsiApiTask(Context ctx, String url,AnalysiTaskCallback<String> callback, List<NameValuePair> params, byte[] params2) {
		
		this.headers = AnalysiApiContext.getInstance(ctx).getHeaders();
		
		this.mUrl = url;
		this.mCallback = callback;
		this.mParams = params;
		this.mParams2 = params2;
		myHttpClient = AnalsiMyHttpClient.newInstance(ctx);

		if(LOG.DEBUG){
			LOG.CC("AnalsiApiTask url:" + mUrl);
		}
	}
	
	/**
	 * Form-only variant; with a null or empty list the POST is sent without a body.
	 */
	public AnalsiApiTask(Context ctx, String url,AnalysiTaskCallback<String> callback, List<NameValuePair> params) {
		
		this.headers = AnalysiApiContext.getInstance(ctx).getHeaders();
		
		this.mUrl = url;
		this.mCallback = callback;
		this.mParams = params;
		myHttpClient = AnalsiMyHttpClient.newInstance(ctx);

		if(LOG.DEBUG){
			LOG.CC("AnalsiApiTask url:" + mUrl);
		}
	}
	
	@Override
	public void run() {
		onPost(doInBackground());
		
		super.run();
	}
	
	protected Map<Integer, String> doInBackground() {
		Map<Integer, String> map = new HashMap<Integer, String>(1);
		
		try {
			
			HttpPost request = new HttpPost(mUrl);

			for (String key : headers.keySet()) {
				request.setHeader(key, headers.get(key));
			}
			
			if (mParams != null && mParams.size() > 0) {
				request.setEntity(new UrlEncodedFormEntity(mParams, HTTP.UTF_8));
			}
			
			if (mParams2 != null && mParams2.length > 0) {
				// Set after the form entity, so when both are given the raw bytes replace the form
				// body.
				request.setEntity(new ByteArrayEntity(mParams2));
			}
			HttpResponse response = myHttpClient.execute(request);
			
			int code = response.getStatusLine().getStatusCode();
			
			// Only 200 counts as success; any other status maps to STATUS_CONNECT_ERROR with no
			// body.
			if (code == AnalsiNetConstants.STATUS_CODE_OK) {
				//取得响应内容
				mContent = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				response.getEntity().consumeContent();
				// The body is URL-decoded after reading, e.g. a%3D1+b becomes a=1 b; a malformed %
				// sequence throws and ends as STATUS_HTTP_DATA_ERROR.
				mContent = URLDecoder.decode(mContent, HTTP.UTF_8);
				if(LOG.DEBUG){
					LOG.CC("AnalsiApiTask.doInBackground mContent : " + mContent);
				}
				map.put(AnalsiNetConstants.STATUS_CODE_OK, mContent);
			}else {
				if(LOG.DEBUG) LOG.e(TAG, "AnalsiApiTask.doInBackground HttpResponse.code:" + code);
				map.put(AnalsiNetConstants.STATUS_CONNECT_ERROR, null);
			}
			
		
		}catch(ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught first to map to
			// STATUS_CONNECT_ERROR rather than STATUS_CONNECT_TIMEOUT.
			if(LOG.DEBUG) e.printStackTrace();
			map.put(AnalsiNetConstants.STATUS_CONNECT_ERROR, null);
		}catch(IOException e) {
			// Every other I/O failure, not only timeouts, is reported as STATUS_CONNECT_TIMEOUT.
			if(LOG.DEBUG) e.printStackTrace();
			map.put(AnalsiNetConstants.STATUS_CONNECT_TIMEOUT, null);
		}catch(Exception e) {
			if(LOG.DEBUG) e.printStackTrace();
			map.put(AnalsiNetConstants.STATUS_HTTP_DATA_ERROR, null);
		}
		
		return map;
	}
	
	protected void onPost(Map<Integer, String> result) {
		if(LOG.DEBUG)LOG.CC("AnalsiApiTask.onPost result:" + result);
		// A callback is required; without one the worker thread ends with this exception after the
		// request has already been sent.
		if (mCallback == null) throw new NullPointerException("TaskCallback is null");
		
		// doInBackground always puts exactly one entry; any other map is reported as STATUS_ERROR.
		if (result != null && result.size() == 1) {
			int code = result.keySet().iterator().next();
			if(LOG.DEBUG)LOG.CC("AnalsiApiTask.onPost code:" + code);
			if (code != AnalsiNetConstants.STATUS_CODE_OK) {
				mCallback.onError(code);
			}else {
				String jsonStr = result.values().iterator().next();
				mCallback.onSuccess(jsonStr);
			}
		}else{
			if(LOG.DEBUG) LOG.e(TAG, "AnalsiApiTask.onPost map error");
			mCallback.onError(AnalsiNetConstants.STATUS_ERROR);
		}
	}
	
}
