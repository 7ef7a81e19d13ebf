/*
 * Stand-in for a plugin's broadcast receiver (stubs/plugin): keeps the contexts and intents it received.
 */
package com.calbetra.testplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PluginReceiver extends BroadcastReceiver {
    public static final List<Context> contexts = new ArrayList<>();
    public static final List<Intent> intents = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        contexts.add(context);
        intents.add(intent);
    }
}
