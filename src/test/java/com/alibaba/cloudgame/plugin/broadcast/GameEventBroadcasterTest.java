package com.alibaba.cloudgame.plugin.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Game events go out as local broadcasts, the message as a String or as bytes. */
@RunWith(RobolectricTestRunner.class)
public class GameEventBroadcasterTest {

    @Test
    public void gameEventsReachLocalReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_ACG_GAMEEVENT"));

        new GameEventBroadcaster().sendACGGameEvent(app, 30, "301020", "ready");
        new GameEventBroadcaster().sendACGGameEvent(app, 30, "301050", new byte[]{1, 2});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, received.size());
        assertEquals(30, received.get(0).getIntExtra("EVENT_TYPE", 0));
        assertEquals("301020", received.get(0).getStringExtra("EVENT_CODE"));
        assertEquals("ready", received.get(0).getStringExtra("EVENT_MESSAGE"));
        assertArrayEquals(new byte[]{1, 2}, received.get(1).getByteArrayExtra("EVENT_MESSAGE"));
    }
}
