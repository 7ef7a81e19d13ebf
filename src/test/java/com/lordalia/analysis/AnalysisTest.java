package com.lordalia.analysis;

import static com.xy51.host.AnalysisDemoHost.flush;
import static com.xy51.host.AnalysisDemoHost.pointAt;
import static com.xy51.host.AnalysisDemoHost.startDemo;
import static com.xy51.host.AppHost.exitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.analysis.model.EventModel;
import com.lordalia.analysis.model.ExceptionFileModel;
import com.xy51.host.StatsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stats library's jobs, started from its demo screen against the stand-in stats server. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private StatsServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StatsServer("stubs/data/stats.json");
        pointAt(server.start(0));
    }

    @After
    public void tearDown() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        System.clearProperty("analysis.config.host");
        System.clearProperty("analysis.stat.host");
    }

    @Test
    public void demoScreenLogsItsEventsForTheDayAndTheNextStartUploadsThem() throws Exception {
        startDemo();
        File log = new File(AnalysisModel.getAnalysisLogDir(app), AnalysisModel.getAnalysisLogName());
        EventModel day = AnalysisModel.getInstanceFromJson(read(log)).event_info;
        assertEquals("[start=main, countAnalysis=null, A=value]", events(day.events));
        assertEquals("{key1=key1, key2=key2, key3=key3}", String.valueOf(day.events.get(2).map));
        assertEquals("page_start MainActivity", day.lifecycles.get(0).type + " " + day.lifecycles.get(0).name);
        assertTrue("the day's own log is not sent", server.events().isEmpty());

        File yesterday = endTheDay(log);
        startDemo();
        assertEquals(3, server.events().size());
        assertEquals("start", server.events().get(0).get("name").getAsString());
        assertEquals("main", server.events().get(0).get("value").getAsString());
        assertEquals("key2", server.events().get(2).getAsJsonObject("map").get("key2").getAsString());
        assertFalse("a log the server took is deleted", yesterday.exists());
        assertTrue(log.exists());
    }

    @Test
    public void anUncaughtExceptionIsSavedAndUploadedAtTheNextStart() throws Exception {
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(network).setAvailableStatus(false);
        startDemo();
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("demo crash");
        });
        assertEquals("the crashed app ends", 0, exitStatus(() -> {
            crash.start();
            crash.join();
        }));
        File[] saved = crashLogs();
        assertEquals(1, saved.length);
        assertTrue(read(saved[0]).contains("demo crash"));

        shadowOf(network).setAvailableStatus(true);
        startDemo();
        assertEquals(1, server.exceptions().size());
        JsonObject ex = server.exceptions().get(0);
        assertEquals("java.lang.IllegalStateException", ex.get("name").getAsString());
        assertEquals("demo crash", ex.get("message").getAsString());
        assertEquals(0, crashLogs().length);
    }

    @Test
    public void eventTextKeepsItsSpaces() throws Exception {
        startDemo();
        Analysis.event("level", "level 2 cleared");
        Analysis.event("later");
        flush();
        File log = new File(AnalysisModel.getAnalysisLogDir(app), AnalysisModel.getAnalysisLogName());
        assertEquals("level 2 cleared", AnalysisModel.getInstanceFromJson(read(log)).event_info.events.get(3).value);
    }

    @Test
    public void onlineConfigValuesComeFromTheServer() throws Exception {
        startDemo();
        assertEquals("welcome", Analysis.getOnlineConfigParams("notice"));
        assertEquals("24", Analysis.getOnlineConfig().get("upload_interval_hours"));
    }

    @Test
    public void aLogTheServerDidNotTakeIsKeptAndSentAtMostOnceADay() throws Exception {
        startDemo();
        File yesterday = endTheDay(new File(AnalysisModel.getAnalysisLogDir(app), AnalysisModel.getAnalysisLogName()));
        server.stop();
        startDemo();
        assertTrue("kept after a failed upload", yesterday.exists());

        server = new StatsServer("stubs/data/stats.json");
        pointAt(server.start(0));
        Analysis.event("later");
        flush();
        assertTrue("no second upload the same day", server.events().isEmpty());
        assertTrue(yesterday.exists());

        startDemo();
        assertEquals(3, server.events().size());
        assertFalse(yesterday.exists());
    }

    /** The day is over: its log now bears an earlier date. */
    private static File endTheDay(File log) {
        File earlier = new File(log.getParentFile(), "20000101.log");
        assertTrue(log.renameTo(earlier));
        return earlier;
    }

    private File[] crashLogs() {
        return new File(ExceptionFileModel.getExecptionLogDir(app)).listFiles((dir, name) -> !name.equals("exceptionTime"));
    }

    private static String events(List<EventModel.Event> events) {
        List<String> out = new ArrayList<>();
        for (EventModel.Event e : events) {
            out.add(e.name + "=" + e.value);
        }
        return out.toString();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
