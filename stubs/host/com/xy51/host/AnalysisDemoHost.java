/*
 * Stand-in for an Android device running the stats library's demo screen, com.lordalia.analysis.MainActivity, on
 * Robolectric against the stats server stand-in (StatsServer) on loopback; the library's settings analysis.config.host
 * and analysis.stat.host point it there. Three starts of the app, each printing what the library wrote and what the
 * server received: 1. the day's events are logged; 2. a day later the next start uploads that log, then an uncaught
 * exception (network off) is saved; 3. the next start uploads the crash log.
 */
package com.xy51.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lordalia.analysis.Analysis;
import com.lordalia.analysis.MainActivity;
import com.lordalia.analysis.handle.AnalysisHandler;
import com.lordalia.analysis.handle.UncaughtExceptionHandler;
import com.lordalia.analysis.model.AnalysisModel;
import com.lordalia.analysis.model.ExceptionFileModel;
import com.lordalia.analysis.net.AnalysiApiContext;
import com.lordalia.analysis.net.impl.AnalsiApi;
import com.lordalia.analysis.net.impl.AnalsiApiTask;
import com.lordalia.analysis.onlineconfig.OnlineConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalysisDemoHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatsServer server = new StatsServer("stubs/data/stats.json");
        pointAt(server.start(0));
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        File logDir = new File(AnalysisModel.getAnalysisLogDir(app));
        File crashDir = new File(ExceptionFileModel.getExecptionLogDir(app));
        try {
            System.out.println("[start 1] " + MainActivity.class.getName());
            startDemo();
            File log = new File(logDir, AnalysisModel.getAnalysisLogName());
            System.out.println("[log] " + log.getName() + " events "
                    + AnalysisModel.getInstanceFromJson(new String(Files.readAllBytes(log.toPath()), "UTF-8")).event_info.events.size());
            System.out.println("[online config] " + Analysis.getOnlineConfig());
            System.out.println("[server] events " + server.events());

            String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
            log.renameTo(new File(logDir, yesterday + ".log"));
            System.out.println("[start 2] a day later: logs " + Arrays.toString(logDir.list()));
            startDemo();
            System.out.println("[server] events " + server.events());
            System.out.println("[logs] " + Arrays.toString(logDir.list()));
            shadowOf(network).setAvailableStatus(false);
            Thread crash = new Thread(() -> {
                throw new IllegalStateException("demo crash");
            });
            int exit = AppHost.exitStatus(() -> {
                crash.start();
                crash.join();
            });
            System.out.println("[crash, network off] exit " + exit + ", saved " + Arrays.toString(crashDir.list()));

            shadowOf(network).setAvailableStatus(true);
            System.out.println("[start 3]");
            startDemo();
            System.out.println("[server] exceptions " + server.exceptions());
            System.out.println("[crash logs] " + Arrays.toString(crashDir.list()));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
            server.stop();
        }
    }

    public static void pointAt(String base) {
        System.setProperty("analysis.config.host", base);
        System.setProperty("analysis.stat.host", base);
    }

    /** Starts the demo screen as in a new process, as far as the library's state goes, and waits for its work. */
    public static void startDemo() throws Exception {
        for (Class<?> c : new Class<?>[] {Analysis.class, AnalysisHandler.class, UncaughtExceptionHandler.class,
                OnlineConfig.class, AnalsiApi.class, AnalysiApiContext.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || f.getName().equals("mQueue"))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        flush();
    }

    /** Waits until the library's queue has run all it was given, and for the requests it started. */
    @SuppressWarnings("unchecked")
    public static void flush() throws Exception {
        Field queue = Analysis.class.getDeclaredField("mQueue");
        Field worker = Analysis.class.getDeclaredField("mHandelThread");
        queue.setAccessible(true);
        worker.setAccessible(true);
        CountDownLatch done = new CountDownLatch(1);
        ((BlockingQueue<Runnable>) queue.get(null)).put(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the library's queue did not run");
        }
        while (((Thread) worker.get(null)).getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof AnalsiApiTask) {
                t.join(30000);
            }
        }
    }
}
