/*
 * Holds a plugin code and a legality flag, fixed at construction and changeable through setters.
 */
package com.lordalia.ysdk.core;

public class PropertiesInfo {

	private String pluginCode;

	private boolean isSDKLegal;


	public boolean isSDKLegal() {
		return isSDKLegal;
	}

	public void setSDKLegal(boolean SDKLegal) {
		isSDKLegal = SDKLegal;
	}

	public String getPluginCode() {
		return pluginCode;
	}

	public void setPluginCode(String pluginCode) {
		this.pluginCode = pluginCode;
	}

	public PropertiesInfo(boolean isSDKLegal) {
		this.isSDKLegal = isSDKLegal;
	}

}
