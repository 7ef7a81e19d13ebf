package com.calbetra.agileplugin.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.download.FileDownloader;
import com.calbetra.agileplugin.entity.PluginInfo;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ClassLoaderHelper {

    /**
     * 宿主内置的插件列表: assets/agile_plugins.json，内容为 PluginInfo json 的数组
     */
    public static final String PLUGIN_LIST_ASSET = "agile_plugins.json";

    private static final String ASSET_PREFIX = "asset://";

    public static List<PluginInfo> loadPluginInfoList(Application application) throws Exception {
        InputStream in = application.getAssets().open(PLUGIN_LIST_ASSET);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ZipUtils2.copy(in, out);
        } finally {
            IoUtils.close(in);
        }
        JSONArray array = new JSONArray(out.toString("UTF-8"));
        List<PluginInfo> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            PluginInfo info = PluginInfo.fromJson(array.getJSONObject(i).toString());
            if (info != null && !TextUtils.isEmpty(info.name)) {
                list.add(info);
            }
        }
        return list;
    }

    public static ClassLoader getHostClassLoader(Application application, ClassLoader classLoader) {
        return classLoader != null ? classLoader : application.getClassLoader();
    }

    /**
     * 插件 ClassLoader 的父 ClassLoader，委托给宿主
     */
    public static ClassLoader createBaseClassLoader(Application application, ClassLoader classLoader) {
        return new BaseClassLoader(getHostClassLoader(application, classLoader));
    }

    /**
     * 复制本地文件或 asset://name 到 apkPath
     */
    public static void installLocalApk(PluginInstance plugin, Application application, String localPath, String apkPath) throws IOException {
        InputStream in = localPath.startsWith(ASSET_PREFIX)
                ? application.getAssets().open(localPath.substring(ASSET_PREFIX.length()))
                : new FileInputStream(localPath);
        File target = new File(apkPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            ZipUtils2.copy(in, out);
        } catch (IOException e) {
            target.delete();
            throw e;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
        }
    }

    /**
     * 同步下载插件到 apkPath
     */
    public static void downloadApk(PluginInstance plugin, Application application, String url, String apkPath) throws Exception {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no url for plugin " + plugin.getPluginName());
        }
        final File target = new File(apkPath);
        final CountDownLatch latch = new CountDownLatch(1);
        final Exception[] error = new Exception[1];
        Downloader.getFileDownloader().download(url, target.getParent(), target.getName(), new FileDownloader.DownloadListener() {
            @Override
            public void onFinished(File file) {
                latch.countDown();
            }

            @Override
            public void onError(Exception e) {
                error[0] = e;
                latch.countDown();
            }
        });
        latch.await();
        if (error[0] != null) {
            target.delete();
            throw error[0];
        }
    }

    /**
     * 读取安装时记录的基础版本 md5
     */
    public static String md5OfApk(Context context, String markPath) {
        return readPluginMd5(context, markPath);
    }

    public static String readPluginMd5(Context context, String markPath) {
        File mark = new File(markPath);
        if (!mark.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(mark);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipUtils2.copy(in, out);
            return out.toString().trim();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * 第三方插件的所有数据目录都指向插件自己的目录
     */
    public static void adjustApplicationInfo(ApplicationInfo info) {
        info.deviceProtectedDataDir = info.dataDir;
    }

    /**
     * 旧系统上 Application 的 ApplicationInfo 不经过插件 Context，补上插件的路径
     */
    public static void patchApplicationInfo(Application application, ApplicationInfo info) {
        ApplicationInfo current = application.getApplicationInfo();
        if (current != null && current != info) {
            current.dataDir = info.dataDir;
            current.sourceDir = info.sourceDir;
            current.publicSourceDir = info.publicSourceDir;
            current.nativeLibraryDir = info.nativeLibraryDir;
        }
    }

    public static void attachClassLoader(Intent intent, ClassLoader classLoader) {
        if (intent != null) {
            intent.setExtrasClassLoader(classLoader);
        }
    }

    public static String parseAuthority(String uri) {
        return uri == null ? null : Uri.parse(uri).getAuthority();
    }

    /**
     * 记录父 ClassLoader，ServiceChecker.findTopLevelClassLoader 据此找到最顶层的宿主 ClassLoader
     */
    static class BaseClassLoader extends ClassLoader {
        private final ClassLoader mParentClassLoader;

        BaseClassLoader(ClassLoader parent) {
            super(parent);
            mParentClassLoader = parent;
        }
    }
}
