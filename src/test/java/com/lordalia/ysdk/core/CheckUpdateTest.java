package com.lordalia.ysdk.core;

import static com.lordalia.ysdk.GameRun.newProcess;
import static com.lordalia.ysdk.GameRun.run;
import static com.lordalia.ysdk.GameRun.runUntil;
import static com.lordalia.ysdk.GameRun.startGame;
import static com.lordalia.ysdk.GameRun.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.lordalia.ysdk.GameRun;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.ysdk.window.ComfirmDialog;
import com.lordalia.ysdk.window.UpdateFromStore;
import com.xy51.game.GameMainActivity;
import com.xy51.yts.stream.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

/** CheckUpdate from the game's YTSSDK.launch: the whole-app update the backend offers for the app's version. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    @AfterClass
    public static void stopBackend() {
        GameRun.stopBackend();
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private File apkDir() {
        return new File(FileUtil.isExternalStorageExist() ? FileUtil.getSDPath() : app.getFilesDir().getPath(), "lordalia/apk");
    }

    /** An earlier run (another process) got the first part of the file; the game then starts and the user goes on with the update. */
    private GameMainActivity downloadAfterAnEarlierRun(File apkDir, byte[] part, long length) throws Exception {
        FileUtil.delete(apkDir);
        apkDir.mkdirs();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo info : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            processName = info.pid == Process.myPid() ? info.processName : processName;
        }
        Files.write(new File(apkDir, "tvGame_" + processName + "_99999_" + length + "_.dat.part").toPath(), part);

        GameMainActivity game = startGame().get();
        run(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComfirmDialog);
        assertEquals("您正在使用移动网络", ((TextView) dialog.findViewById(R.id.tv_speed)).getText().toString());
        dialog.findViewById(R.id.btn_go_on).performClick();
        return game;
    }

    @Test
    public void anOfferedVersionIsDownloadedFromWhereAnEarlierRunStoppedAndInstalledThroughTheFileProvider() throws Exception {
        newProcess("1004");
        UpdateInfo offer = GsonUtil.json2Bean(new String(get(ApiConstant.UPDATE_URL + "?appId=1004&resType=1"), "UTF-8"), UpdateInfo.class);
        byte[] apk = get(offer.getUpdateUrl());
        File apkDir = apkDir();
        GameMainActivity game = downloadAfterAnEarlierRun(apkDir, Arrays.copyOf(apk, 100000), apk.length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        run(3000);

        assertEquals("下载完成", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        File downloaded = new File(apkDir, offer.getMd5() + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        assertArrayEquals(new String[]{downloaded.getName()}, apkDir.list());  // the earlier part was carried on
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.xy51.yts.stream.fileprovider", install.getData().getAuthority());
        try (Cursor file = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(downloaded.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the app is being replaced: the SDK does not start
        assertEquals("SDK 启动中", status(game));
    }

    @Test
    public void aDownloadOfTheRightLengthButOtherContentIsNotInstalledAndTheSdkGoesOn() throws Exception {
        newProcess("1004");
        UpdateInfo offer = GsonUtil.json2Bean(new String(get(ApiConstant.UPDATE_URL + "?appId=1004&resType=1"), "UTF-8"), UpdateInfo.class);
        byte[] apk = get(offer.getUpdateUrl());
        byte[] altered = Arrays.copyOf(apk, 100000);
        altered[0] ^= 1;
        File apkDir = apkDir();
        GameMainActivity game = downloadAfterAnEarlierRun(apkDir, altered, apk.length);

        assertTrue(runUntil(game, "已登录").startsWith("已登录"));
        assertEquals("更新应用异常", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[0], apkDir.list());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void cancellingTheOfferedUpdateGoesOnToTheSdk() throws Exception {
        newProcess("1004");
        GameMainActivity game = startGame().get();
        run(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ComfirmDialog);
        dialog.findViewById(R.id.btn_exist).performClick();
        assertTrue(runUntil(game, "已登录").startsWith("已登录"));
    }

    @Test
    public void aForbiddenVersionShowsTheStoresNoteThenGoesOnToTheSdk() throws Exception {
        newProcess("1005");
        GameMainActivity game = startGame().get();
        run(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateFromStore);
        UpdateInfo offer = GsonUtil.json2Bean(new String(get(ApiConstant.UPDATE_URL + "?appId=1005&resType=1"), "UTF-8"), UpdateInfo.class);
        assertEquals(URLDecoder.decode(offer.getNote(), "UTF-8"), ((TextView) dialog.findViewById(R.id.tv_update_info)).getText().toString());
        assertEquals("SDK 启动中", status(game));

        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(runUntil(game, "已登录").startsWith("已登录"));
    }
}
