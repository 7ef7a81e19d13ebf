/*
 * Stand-in for the stream plugin (the cloud build's player-side plugin, not in this tree): the other end of the
 * host's DualFeedChannel. It joins the channel as "msg_plugin_server" and, once the host's "msg_host_server" is
 * there, sends 4116 with the package of the game to stream and yts_function_open. It sends what a test asks for
 * (4113 switch resolution, 4114 close the stream, 4115 exit the app, 12290 leave the queue) and keeps, in order,
 * each message the host sends it ("type key=value ...").
 */
package com.xy51.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xy51.channel.DualFeedChannel;
import com.xy51.channel.MessageServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

public class StreamPlugin implements MessageServer {
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String packageName;

    private StreamPlugin(String packageName) {
        this.packageName = packageName;
    }

    /** Joins the channel; sends 4116 once the host's side is up (looked for on the main looper every 100 ms). */
    public static StreamPlugin start(String packageName) {
        StreamPlugin plugin = new StreamPlugin(packageName);
        DualFeedChannel.getInstance().addServer("msg_plugin_server", plugin);
        plugin.startWhenHostIsUp();
        return plugin;
    }

    private void startWhenHostIsUp() {
        if (DualFeedChannel.getInstance().getServer("msg_host_server") == null) {
            handler.postDelayed(this::startWhenHostIsUp, 100);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4116);
        bundle.putString("packageName", packageName);
        bundle.putBoolean("yts_function_open", true);
        send(bundle);
    }

    public void send(Bundle bundle) {
        DualFeedChannel.getInstance().getServer("msg_host_server").onMessage(bundle);
    }

    public void send(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        send(bundle);
    }

    public void switchResolution(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 4113);
        bundle.putInt("index", index);
        send(bundle);
    }

    @Override
    public void onMessage(Bundle bundle) {
        StringBuilder message = new StringBuilder().append(bundle.getInt("type"));
        for (String key : new TreeSet<>(bundle.keySet())) {
            if (!key.equals("type")) {
                message.append(' ').append(key).append('=').append(bundle.get(key));
            }
        }
        received.add(message.toString());
    }
}
