/*
 * Builds the plugin system's directory tree under one root and creates each directory on demand.
 * There are two lazily made singletons: one rooted in the app's private storage, and one rooted in
 * app-specific external storage when that is usable. Every getter first calls the getter for its
 * parent directory, so one call makes the whole chain: root, then execute/{subdir}/{pkg} for code,
 * or data/{pluginKey} for plugin data. A directory that cannot be created is only logged, and its
 * path is still returned. Directories on the root and execute paths, and the data directory
 * itself, are opened up by setPermissions. The per-plugin data, dynamic_proxy and version_manager
 * directories keep default permissions.
 */
package com.calbetra.agileplugin.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.AbiUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.io.File;

/**
 * 管理插件系统的磁盘结构.
 */
public class PathManager {

    private static final String TAG = LogTagUtils.buildTag("PathManager");

    /**
     * Set once by the first caller of the matching getter. The Context passed on later calls is
     * ignored.
     */
    private static PathManager externalInstance = null;
    private static PathManager internalInstance = null;

    private static final String DIR_NAME = "agile_plugin";

    public static PathManager getInternal(Context context) {
        if (internalInstance == null) {
            synchronized (PathManager.class) {
                if (internalInstance == null) {
                    // 0 selects internal storage; only 1 lets the constructor try external
                    // storage.
                    internalInstance = new PathManager(context, 0);
                }
            }
        }
        return internalInstance;
    }

    public static PathManager getExternal(Context context) {
        if (externalInstance == null) {
            synchronized (PathManager.class) {
                if (externalInstance == null) {
                    externalInstance = new PathManager(context, 1);
                }
            }
        }
        return externalInstance;
    }

    private String rootDir;

    private PathManager(Context context, int dataType) {
        // External storage is used only for dataType 1 when the volume is mounted, or is not
        // removable, and the app's external cache dir exists. If any check fails it falls back to
        // internal storage, so getExternal can still return an internal root.
        if (dataType == 1
                && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            // The parent of the external cache dir is the app's own external folder. The root sits
            // beside cache, for example .../Android/data/{pkg}/agile_plugin.
            rootDir = context.getExternalCacheDir().getParentFile().getAbsolutePath() + File.separator + DIR_NAME;
        } else {
            // Context.getDir creates the directory and adds the "app_" prefix, giving
            // app_agile_plugin. Mode 0 is MODE_PRIVATE.
            rootDir = context.getDir(DIR_NAME, 0).getAbsolutePath();
        }
    }

    /**
     * sdcard/Android/data/{包名}/agile_plugin 或 /data/data/{包名}/app_agile_plugin
     *
     * @return 返回外置储存或/data/data/包内根目录
     */
    public String getRootDir() {
        // rootDir is only a path until a getter calls this. The directory is created on first use,
        // and again if it is later deleted.
        File root = new File(rootDir);
        if (!root.exists()) {
            if (root.mkdirs()) {
                setPermissions(root);
            } else {
                PluginLog.e(TAG, "mkdirs for " + root.getAbsolutePath() + " fail.");
            }
        }
        return rootDir;
    }

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * {根目录}/execute
     *
     * @return 插件文件的直接存放目录
     */
    public String getExecuteDir() {
        // Shadows the field; this local holds the execute path, not the root.
        String rootDir = getRootDir() + File.separator + "execute";
        File executeDir = new File(rootDir);
        if (!executeDir.exists()) {
            if (executeDir.mkdirs()) {
                setPermissions(executeDir);
            } else {
                PluginLog.e(TAG, "mkdirs for " + executeDir.getAbsolutePath() + " fail.");
            }
        }
        return rootDir;
    }

    /**
     * {根目录}/execute/{subdir}
     *
     * @param subdir 子目录的名称
     * @return 返回子目录
     */
    public String getExecuteSubDir(String subdir) {
        // subdir is joined as given. A value holding separators makes nested directories, because
        // mkdirs creates every missing level.
        String apiDir = getExecuteDir() + File.separator + subdir;
        File apiDirFile = new File(apiDir);
        if (!apiDirFile.exists()) {
            if (apiDirFile.mkdirs()) {
                setPermissions(apiDirFile);
            } else {
                PluginLog.e(TAG, "mkdirs for " + apiDirFile.getAbsolutePath() + " fail.");
            }
        }
        return apiDir;
    }

    /**
     * {根目录}/execute/{subdir}/{pkg}
     *
     * @param subdir 子目录的名称
     * @param pkg    插件包名
     * @return 返回版本目录
     */
    public String getVersionDir(String subdir, String pkg) {
        // Despite the name, this is {root}/execute/{subdir}/{pkg}; no version part is added.
        String pkgDir = getExecuteSubDir(subdir) + File.separator + pkg;
        File pkgDirFile = new File(pkgDir);
        if (!pkgDirFile.exists()) {
            if (pkgDirFile.mkdirs()) {
                setPermissions(pkgDirFile);
            } else {
                PluginLog.e(TAG, "mkdirs for " + pkgDirFile.getAbsolutePath() + " fail.");
            }
        }
        return pkgDir;
    }

    /**
     * {根目录}/execute/{subdir}/{pkg}/plugin.apk
     *
     * @param subdir 子目录的名称
     * @param pkg    插件包名
     * @return 返回apk完整路径
     */
    public String getApkPath(String subdir, String pkg) {
        // getVersionDir has already created this directory, so the mkdirs step below only runs if
        // it failed there.
        String dir = getVersionDir(subdir, pkg);
        if (dir == null) {
            return null;
        }
        File pkgDirFile = new File(dir);
        if (!pkgDirFile.exists()) {
            if (pkgDirFile.mkdirs()) {
                setPermissions(pkgDirFile);
            } else {
                Log.e(TAG, "mkdirs for " + pkgDirFile.getAbsolutePath() + " fail.");
            }
        }
        // Only the path is built; plugin.apk itself is not created or checked.
        return dir + File.separator + "plugin.apk";
    }

    /**
     * 获取版本校验记录文件路径.
     */
    @SuppressWarnings("WeakerAccess")
    public String getVersionCheckPath(String subDir) {
        // Same directory as getExecuteSubDir(subDir), but built without it. The check file sits
        // beside the per-package folders.
        String versionCheckDir = getExecuteDir() + File.separator + subDir;
        File versionCheckDirFile = new File(versionCheckDir);
        if (!versionCheckDirFile.exists()) {
            if (versionCheckDirFile.mkdirs()) {
                setPermissions(versionCheckDirFile);
            } else {
                PluginLog.e(TAG, "mkdirs for " + versionCheckDirFile.getAbsolutePath() + " fail.");
            }
        }
        return versionCheckDir + File.separator + "version_check.code";
    }

    /**
     * {根目录}/execute/{subdir}/{pkg}/oat
     */
    @SuppressWarnings("WeakerAccess")
    public String getOatDir(String subdir, String pkg) {
        String oatDir = getVersionDir(subdir, pkg) + File.separator + "oat";
        File oatDirFile = new File(oatDir);
        if (!oatDirFile.exists()) {
            if (oatDirFile.mkdirs()) {
                setPermissions(oatDirFile);
            } else {
                PluginLog.e(TAG, "mkdirs for " + oatDirFile.getAbsolutePath() + " fail.");
            }
        }
        return oatDir;
    }

    /**
     * {根目录}/execute/{subdir}/{pkg}/lib/{abi}
     */
    @SuppressWarnings("WeakerAccess")
    public String getLibDir(String subdir, String pkg) {
        // The last level is whatever AbiUtils.getArchName() returns, so each ABI gets its own lib
        // folder.
        String libDir = getVersionDir(subdir, pkg) + File.separator + "lib"
                + File.separator + AbiUtils.getArchName();
        File libDirFile = new File(libDir);
        if (!libDirFile.exists()) {
            if (libDirFile.mkdirs()) {
                setPermissions(libDirFile);
            } else {
                PluginLog.e(TAG, "mkdirs for " + libDirFile.getAbsolutePath() + " fail.");
            }
        }
        return libDir;
    }

    /**
     * {根目录}/data
     *
     * @return 返回插件内数据存放所在目录的根目录
     */
    public String getDataDir() {
        // Root of all per-plugin data folders. It gets the same permission change as the execute
        // tree, but its children do not.
        String dataDirPath = getRootDir() + File.separator + "data";
        File dataDir = new File(dataDirPath);
        if (!dataDir.exists()) {
            if (dataDir.mkdirs()) {
                setPermissions(dataDir);
            } else {
                PluginLog.e(TAG, "mkdirs for " + dataDir.getAbsolutePath() + " fail.");
            }
        }
        return dataDirPath;
    }

    /**
     * {根目录}/data/插件key
     *
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    @SuppressWarnings("unused")
    public File getPluginDataFile(String pluginKey) {
        File pluginDataFile = new File(getPluginDataDir(pluginKey));
        if (!pluginDataFile.exists() && !pluginDataFile.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + pluginDataFile.getAbsolutePath() + " fail.");
        }
        return pluginDataFile;
    }

    /**
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    public String getPluginDataDir(String pluginKey) {
        // pluginKey is normally the value from getPluginKey, so each package and version pair gets
        // its own data folder.
        String pluginDataDir = getDataDir() + File.separator + pluginKey;
        File pluginDataFile = new File(pluginDataDir);
        if (!pluginDataFile.exists() && !pluginDataFile.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + pluginDataFile.getAbsolutePath() + " fail.");
        }
        return pluginDataDir;
    }

    /**
     * {根目录}/data/插件key/cache
     *
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    public File getCacheDir(String pluginKey) {
        // The cache, files, media, databases and app_ getters all share this pattern: the plugin
        // data dir, one fixed child, then mkdirs with only a log on failure.
        String dir = getPluginDataDir(pluginKey) + File.separator + "cache";
        File cacheDir = new File(dir);
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + cacheDir.getAbsolutePath() + " fail.");
        }
        return cacheDir;
    }

    /**
     * {根目录}/data/插件key/files
     *
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    public File getFilesDir(String pluginKey) {
        String dir = getPluginDataDir(pluginKey) + File.separator + "files";
        File filesDir = new File(dir);
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + filesDir.getAbsolutePath() + " fail.");
        }
        return filesDir;
    }

    /**
     * {根目录}/data/插件key/media
     *
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    public File getMediaDir(String pluginKey) {
        String dir = getPluginDataDir(pluginKey) + File.separator + "media";
        File mediaDir = new File(dir);
        if (!mediaDir.exists() && !mediaDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + mediaDir.getAbsolutePath() + " fail.");
        }
        return mediaDir;
    }

    /**
     * {根目录}/data/插件key/databases
     *
     * @param pluginKey execute 下文件夹，插件父文件夹
     * @return 返回空数据目录
     */
    public File getDatabasesDir(String pluginKey) {
        String dir = getPluginDataDir(pluginKey) + File.separator + "databases";
        File databasesDir = new File(dir);
        if (!databasesDir.exists() && !databasesDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + databasesDir.getAbsolutePath() + " fail.");
        }
        return databasesDir;
    }

    /**
     * 获取插件key.
     *
     * @param version 版本号
     * @param pkg     插件包名
     * @return 插件key
     */
    public String getPluginKey(String version, String pkg) {
        // Only the dots in pkg are replaced. For version "1.2" and pkg "com.a.b" the key is
        // "agile_plugin_com_a_b_1.2". A null pkg throws NullPointerException.
        return "agile_plugin_" + pkg.replace(".", "_") + "_" + version;
    }

    /**
     * app文件夹.
     *
     * @param pluginKey  execute 下文件夹，插件父文件夹
     * @param appSuffix  文件夹名称
     * @param createMode 文件权限
     * @return 返回空数据目录
     */
    public File getAppDir(String pluginKey, String appSuffix, int createMode) {
        // The folder name is "app_" plus appSuffix, the same naming Context.getDir uses.
        // createMode is not applied here.
        String dir = getPluginDataDir(pluginKey) + File.separator + "app_" + appSuffix;
        File appDir = new File(dir);
        if (!appDir.exists() && !appDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + appDir.getAbsolutePath() + " fail.");
        }
        return appDir;
    }

    /**
     * 插件内文件
     *
     * @param pluginKey  execute 下文件夹，插件父文件夹
     * @param pluginFile 文件名称
     * @return 返回空数据目录
     */
    public File getPluginFile(String pluginKey, String pluginFile) {
        // The path is resolved under the plugin's files folder, and mkdirs is then called on this
        // full path.
        String dir = getFilesDir(pluginKey) + File.separator + pluginFile;
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + dirFile.getAbsolutePath() + " fail.");
        }
        return dirFile;
    }

    /**
     * 动态代理存放目录.
     *
     * @return {根目录}/dynamic_proxy
     */
    public String getDynamicProxyDir() {
        String dynamicProxyDirPath = getRootDir() + File.separator + "dynamic_proxy";
        File dynamicProxyDir = new File(dynamicProxyDirPath);
        if (!dynamicProxyDir.exists() && !dynamicProxyDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + dynamicProxyDir.getAbsolutePath() + " fail.");
        }
        return dynamicProxyDirPath;
    }

    /**
     * version_manager的文件夹.
     *
     * @return {根目录}/version_manager
     */
    public String getVersionManagerDir() {
        String versionManagerDirPath = getRootDir() + File.separator + "version_manager";
        File versionManagerDir = new File(versionManagerDirPath);
        if (!versionManagerDir.exists() && !versionManagerDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + versionManagerDir.getAbsolutePath() + " fail.");
        }
        return versionManagerDirPath;
    }

    @SuppressWarnings("unused")
    public File getVersionManagerFile(String pluginName) {
        // One folder per plugin name under version_manager. VersionTagUtil stores a single tag
        // file inside it.
        File versionManagerDir = new File(getVersionManagerDir(), pluginName);
        if (!versionManagerDir.exists() && !versionManagerDir.mkdirs()) {
            PluginLog.e(TAG, "mkdirs for " + versionManagerDir.getAbsolutePath() + " fail.");
        }
        return versionManagerDir;
    }

    @SuppressLint({"SetWorldReadable"})
    private static void setPermissions(File file) {
        // Write access is set for the owner only, while read and execute are set for all users.
        // The && chain stops at the first call that fails, so later bits may not be applied. Both
        // outcomes are logged at error level.
        if (file.setWritable(true, true) && file.setReadable(true, false)
                && file.setExecutable(true, false)) {
            Log.e(TAG, "open permission success for: " + file.getAbsolutePath());
        } else {
            Log.e(TAG, "open permission fail for: " + file.getAbsolutePath());
        }
    }
}
