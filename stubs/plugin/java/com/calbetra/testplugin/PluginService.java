/*
 * Stand-in for a plugin's service (stubs/plugin): keeps the intents it was started with.
 */
package com.calbetra.testplugin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class PluginService extends Service {
    public static final List<Intent> started = new ArrayList<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started.add(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
