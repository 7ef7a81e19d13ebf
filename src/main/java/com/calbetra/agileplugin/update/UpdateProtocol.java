/*
 * Builds the update-check request for a plugin and turns the server's reply text into an
 * UpdateResponse.
 */
package com.calbetra.agileplugin.update;

import android.content.Context;

import com.calbetra.agileplugin.PluginInstance;

public interface UpdateProtocol {

    UpdateRequest buildRequest(Context context, PluginInstance plugin);

    UpdateResponse parseResponse(String responseStr);
}
