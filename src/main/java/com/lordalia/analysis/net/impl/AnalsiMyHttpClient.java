/*
 * HttpClient wrapper that owns one DefaultHttpClient built by the static factory, and forwards
 * every execute overload, getParams and getConnectionManager to it unchanged. The factory fixes
 * timeouts, buffer size and connection caps, turns off redirects and sets an optional user agent;
 * AnalsiApiTask creates one client per request through the context-only factory. Extra helpers
 * install a cookie store, switch a default proxy on or off, and shut down the connection manager.
 */
package com.lordalia.analysis.net.impl;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class AnalsiMyHttpClient implements HttpClient {
	private DefaultHttpClient httpClient;
	/**
	 * Becomes true once loadCookies has installed a caller's cookie store; nothing resets it.
	 */
	private boolean mLoadCooies = false;

	public static AnalsiMyHttpClient newInstance(String userAgent, Context ctx) {
		
		// Settings are fixed at build time, and each call makes a new client with its own
		// connection manager.
		BasicHttpParams params = new BasicHttpParams();

		/** 设置是否检查连接可用性 */
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		/** 设置连接超时和 Socket 超时，以及 Socket 缓存大小 */
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		// Together with the connect timeout above, reads wait at most 20 seconds (20 * 1000 ms);
		// on expiry execute throws an IOException, which AnalsiApiTask reports as
		// STATUS_CONNECT_TIMEOUT.
		HttpConnectionParams.setSoTimeout(params, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		/**
		 * 设置连接管理器的最大连接数、
		 * 同时与一个route(一台机器的一个端口算一个单独的route，当然同一机器的http与https是不同的)
		 * 连接的最大并发
		 */
		ConnManagerParams.setMaxTotalConnections(params, 60);
		// At most 60 connections overall and 20 per route by default; the explicit route below
		// gets the same cap of 20.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(20);
		HttpHost router = new HttpHost("locahost", 80);
		connPerRoute.setMaxForRoute(new HttpRoute(router), 20);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		/** 设置为访问地址是否重定向 */
		HttpClientParams.setRedirecting(params, false);

		/** 设置浏览器代理信息 */
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AnalsiMyHttpClient(params);
	}

	public static AnalsiMyHttpClient newInstance(Context ctx) {

		// Same settings as the two-argument factory, with a null user agent.
		return newInstance(null,ctx);
	}

	private AnalsiMyHttpClient(HttpParams params) {

		this.httpClient = new DefaultHttpClient(params);
	}

	public void loadCookies(CookieStore cookie) {
		mLoadCooies = true;
		// Replaces the client's cookie store, so cookies from later responses are kept in the
		// given store and sent from it.
		httpClient.setCookieStore(cookie);
	}

	public boolean isLoadOwnCookies() {
		return mLoadCooies;
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	public void shutdown() {
		// Closes the pooled connections; the client should not be used for requests afterwards.
		getConnectionManager().shutdown();
	}

	public void useProxyConnection(HttpHost proxy) {
		// Routes all later requests through the given proxy host until useDefaultConnection
		// removes it.
		this.httpClient.getParams().setParameter(
				ConnRoutePNames.DEFAULT_PROXY, proxy);
	}

	public void useDefaultConnection() {
		// Removing the parameter returns to direct connections.
		this.httpClient.getParams().removeParameter(
				ConnRoutePNames.DEFAULT_PROXY);
	}

	@Override
	public HttpParams getParams() {
		return this.httpClient.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return this.httpClient.getConnectionManager();
	}

	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException,
			ClientProtocolException {
		// Each execute overload passes its arguments straight to the wrapped client, so its
		// responses and exceptions are those of DefaultHttpClient.
		return this.httpClient.execute(request);
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context)
			throws IOException, ClientProtocolException {

		return this.httpClient.execute(request, context);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request)
			throws IOException, ClientProtocolException {
		return this.httpClient.execute(target, request);
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request,
			HttpContext context) throws IOException, ClientProtocolException {

		return this.httpClient.execute(target, request, context);
	}

	@Override
	public Object execute(HttpUriRequest request, ResponseHandler responseHandler)
			throws IOException, ClientProtocolException {
		return this.httpClient.execute(request, responseHandler);
	}

	@Override
	public Object execute(HttpUriRequest request,
			ResponseHandler responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {

		return this.httpClient.execute(request, responseHandler, context);
	}

	@Override
	public Object execute(HttpHost target, HttpRequest request,
			ResponseHandler responseHandler) throws IOException,
			ClientProtocolException {

		return this.httpClient.execute(target, request, responseHandler);
	}

	@Override
	public Object execute(HttpHost target, HttpRequest request,
			ResponseHandler responseHandler, HttpContext context)
			throws IOException, ClientProtocolException {

		return this.httpClient.execute(target, request, responseHandler,context);
	}
}
