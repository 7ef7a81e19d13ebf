package com.alibaba.cloudgame.plugin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.calbetra.agileplugin.download.FileDownloader;
import com.taobao.downloader.util.Md5Util;
import com.xy51.host.PluginUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Plugin APK downloads through the download queue: into its cache, then copied where the framework asked. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderHelperTest {

    @Test
    public void downloadApkQueuesTheDownloadCopiesItAndOnPluginsReadyDropsTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/paas-plugins.json");
        String base = server.start().replace("update/resource", "download/");
        try {
            DownloaderHelper helper = new DownloaderHelper(app);
            File dir = app.getDir("plugin", Context.MODE_PRIVATE);
            Object result = download(helper, base + "gamecore-plugin/2/plugin.apk", dir);
            assertArrayEquals(Files.readAllBytes(new File("target/test-plugin/plugin-v2.apk").toPath()), Files.readAllBytes(((File) result).toPath()));
            File cached = new File(app.getDir("acgdownload", Context.MODE_PRIVATE), Md5Util.computeMD5(base + "gamecore-plugin/2/plugin.apk") + ".apk");
            assertTrue(cached.isFile());
            helper.onPluginsReady();
            assertFalse(cached.exists());

            result = download(helper, base + "none/1/plugin.apk", dir);
            assertTrue(((Exception) result).getMessage().contains("\"mHttpCode\":404"));
        } finally {
            server.stop();
        }
    }

    /** The downloaded file, or the error. */
    private static Object download(DownloaderHelper helper, String url, File dir) throws InterruptedException {
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        helper.downloadApk(url, dir.getAbsolutePath(), "plugin.apk", new FileDownloader.DownloadListener() {
            @Override
            public void onFinished(File file) {
                result[0] = file;
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                result[0] = e;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }
}
