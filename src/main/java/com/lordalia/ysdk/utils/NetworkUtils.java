/*
 * Classifies the device's current connection through ConnectivityManager into a NetworkState
 * value, and reports the active connection's type name and extra info. getNetworkState checks in a
 * fixed order: first whether any network is active, then ethernet, then wifi, then the mobile
 * subtype. The first connected match decides the result. hasNetwork is built on getNetworkState,
 * while getNetworkDetailState reads the active network directly and fills a two-slot string array.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	/**
	 * Each constant carries an integer code in mValut, from 0 for NETWORN_NONE up to 5 for
	 * ETHERNET.
	 */
	public enum NetworkState {
		NETWORN_NONE(0x0000), NETWORN_WIFI(0x0001), TWO_G(0x0002), THREE_G(0x0003), AVAILABLE(
				0x0004),ETHERNET(0x0005);

		public int  mValut;

		NetworkState(int valut) {
			this.mValut = valut;
		}
	}

	/**
	 * Get the current network state: ethernet, wifi, 2G, 3G, available or
	 * none
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkState getNetworkState(Context context) {
		// A null context returns null rather than NETWORN_NONE.
		if (context == null) {
			return null;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
		// No active network, or it is not available
		if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
			return NetworkState.NETWORN_NONE;
		}
		// Ethernet is checked before wifi, so a device connected on both reports ETHERNET.
		NetworkInfo ethernetNetInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		if(ethernetNetInfo!=null&&ethernetNetInfo.getState()==State.CONNECTED){
			return NetworkState.ETHERNET;
		}
		NetworkInfo wifiNetworkInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null && wifiNetworkInfo.getState() == State.CONNECTED) {
			return NetworkState.NETWORN_WIFI;
		}

		NetworkInfo mobileNetworkInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device that is connected but has no mobile network info at all is reported as
		// AVAILABLE.
		if (null == mobileNetworkInfo) {
			return NetworkState.AVAILABLE;
		}
		// GPRS, EDGE, CDMA and 1xRTT map to TWO_G, and UMTS, the EVDO and the HSPA variants map to
		// THREE_G. Any other subtype, LTE among them, falls through to AVAILABLE.
		switch (mobileNetworkInfo.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return NetworkState.TWO_G;

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return NetworkState.THREE_G;

		default:
			return NetworkState.AVAILABLE;
		}
	}

	/**
	 * 判断是否有网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasNetwork(Context context) {
		// Only NETWORN_NONE counts as offline. A null context makes getNetworkState return null,
		// which is not NETWORN_NONE, so this returns true.
		if(getNetworkState(context) != NetworkState.NETWORN_NONE){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * 获取网络模式状态
	 * 
	 * @param context
	 * @return *NetTypeName *extraInfo 如extraInfo为cmwap则说明是wap, GPRS
	 */
	public static String[] getNetworkDetailState(Context context) {
		String nullString = "";
		// Both slots stay null unless the active network is CONNECTED. Slot 0 then holds the type
		// name, and slot 1 holds the extra info, or nullString for wifi.
		String[] state = new String[2];
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			NetworkInfo.State mstate = networkInfo.getState();
			if (NetworkInfo.State.CONNECTED == mstate) {
				// To define wifi state
				if ("WIFI".equals(networkInfo.getTypeName().toUpperCase())) {
					state[0] = networkInfo.getTypeName();
					state[1] = nullString;
				} else {
					state[0] = networkInfo.getTypeName();
					state[1] = networkInfo.getExtraInfo();
				}
			}
		}
		return state;
	}

}
