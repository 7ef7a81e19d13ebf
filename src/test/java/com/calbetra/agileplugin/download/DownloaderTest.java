package com.calbetra.agileplugin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xy51.host.PluginUpdateServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The framework's own HTTP client and file downloader, against the update server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadsAFileOrReportsTheServersRefusal() throws Exception {
        PluginUpdateServer server = PluginUpdateServer.fromFile("stubs/data/plugin-updates.json");
        String base = server.start().replace("/update/resource", "");
        try {
            final File[] finished = new File[1];
            final Exception[] error = new Exception[1];
            FileDownloader.DownloadListener listener = new FileDownloader.DownloadListener() {
                @Override
                public void onFinished(File file) {
                    finished[0] = file;
                }

                @Override
                public void onError(Exception e) {
                    error[0] = e;
                }
            };
            String dir = new File(folder.getRoot(), "v2").getPath();

            Downloader.getFileDownloader().download(base + "/download/test-plugin/2/plugin.apk", dir, "plugin.apk", listener);

            assertArrayEquals(Files.readAllBytes(new File("target/test-plugin/plugin-v2.apk").toPath()), Files.readAllBytes(finished[0].toPath()));
            assertNull(error[0]);
            assertEquals(100, Downloader.getFileDownloader().getProgress());

            finished[0] = null;
            Downloader.getFileDownloader().download(base + "/download/test-plugin/9/plugin.apk", dir, "missing.apk", listener);

            assertNull(finished[0]);
            assertTrue(error[0].getMessage(), error[0].getMessage().contains("response code 404"));
        } finally {
            server.stop();
        }
    }
}
