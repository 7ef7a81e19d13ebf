/*
 * Takes one plugin from an APK to a running plugin Application through ordered InstallStep stages:
 * install the APK, read package info and resources, optionally parse the manifest for dynamic
 * proxying, extract native libraries, load dex, build a PluginRuntime, then create the
 * Application. install advances installInfo one stage at a time and returns through
 * InstallCallback once the requested target is reached or a stage fails. Most paths come from
 * PathManager keyed by plugin name and installedVersion, so changing installedVersion moves the
 * APK, lib and odex locations together. verifyInstalled is a separate pass that checks and
 * rebuilds an installed version.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;
import com.calbetra.agileplugin.dynamic.PluginPackage;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.multidex.MultiDexInstaller;
import com.calbetra.agileplugin.resolver.ResolverBridge;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginRuntime;
import com.calbetra.agileplugin.runtime.ThirdPluginRuntime;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.utils.ArscReader;
import com.calbetra.agileplugin.utils.AssetLoader;
import com.calbetra.agileplugin.utils.ClassLoaderHelper;
import com.calbetra.agileplugin.utils.DebugFlag;
import com.calbetra.agileplugin.utils.FileUtils;
import com.calbetra.agileplugin.utils.HashUtils;
import com.calbetra.agileplugin.utils.IoUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.utils.PackageInfos;
import com.calbetra.agileplugin.utils.ZipUtils2;
import com.calbetra.agileplugin.log.PluginLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PluginInstance {
    private String TAG;
    private int loadMode;
    /**
     * Parent for every PluginClassLoader built here, derived from the host loader by
     * ClassLoaderHelper in the constructor; a null value makes dex loading and verifyInstalled
     * fail.
     */
    private ClassLoader baseClassLoader;
    private InstallRecord installInfo; //install progress record.
    private Application hostApplication;
    private String mPluginName;
    private String pluginVersion;
    /**
     * Version whose directories hold the APK, libs and odex files; it falls back to pluginVersion
     * when the stored tag is "0" and is set back to it by reset().
     */
    private String installedVersion;
    private PluginInfo pluginInfo;
    /**
     * Goes to INSTALLING during install, LOADED when install stops early at a target,
     * APPLICATION_READY after the Application starts, or FAILED on a stage error.
     */
    private int state = STATE_IDLE; //plugin current state.
    private boolean updateAvailable = false; //plugin has new version.
    private boolean forceReinstall = false;
    private Runnable pendingTask = null;

    /**
     * Set in attachResources from the plugin APK; AgilePluginHost compares it with the top byte of
     * a resource ID to find the owning plugin, so it stays 0 until the context stage runs.
     */
    private int packageId = 0; //resource package id.
    private PluginRuntime pluginContext = null; //plugin context.
    private PluginPackage dynamicProxy = null; //plugin activity dynamic proxy.
    private PackageInfo packageInfo = null; //plugin apkfile information. load after plugin installed.
    private Resources pluginResources = null; //plugin apkfile resources. load after plugin installed.
    private PluginClassLoader pluginClassLoader = null; //plugin classloader. load after plugin installed.
    private Application pluginApplication = null; //plugin application. init after plugin installed.
    /**
     * Set only by checkDebugLocalApk when a debug APK from external storage is used; it turns off
     * isOptimizedStartup.
     */
    private boolean usingLocalApk = false;

    public PluginInstance(ClassLoader baseLoader, Application base, String pluginName, PluginInfo pluginInfo) {
        this.baseClassLoader = ClassLoaderHelper.createBaseClassLoader(base, baseLoader);
        this.hostApplication = base;
        this.mPluginName = pluginName;
        this.TAG = LogTagUtils.tagOf(mPluginName);
        this.pluginVersion = pluginInfo.version;
        this.installedVersion = VersionTagUtil.getVersionTag(hostApplication, mPluginName);
        // A stored tag of "0" counts as nothing installed, so e.g. bundled version "3" with tag
        // "0" gives installedVersion "3".
        if ("0".equals(installedVersion)) {
            installedVersion = pluginVersion;
        }
        this.pluginInfo = pluginInfo;
        this.installInfo = new InstallRecord(this.mPluginName);
    }

    /**
     * Empty string when there is no PluginInfo; installApk treats an empty or null path as no
     * local APK and downloads instead.
     */
    private String getLocalPath() {
        if (pluginInfo == null) {
            return "";
        } else {
            return pluginInfo.path;
        }
    }

    private String getRemoteUrl() {
        if (pluginInfo == null) {
            return "";
        } else {
            return pluginInfo.url;
        }
    }

    public PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    private void setLocalPath(String path) {
        if (pluginInfo != null) {
            pluginInfo.path = path;
        }
    }

    public void setLoadMode(int mode) {
        this.loadMode = mode;
    }

    public int getLoadMode() {
        return this.loadMode;
    }

    public InstallRecord getInstallInfo() {
        return this.installInfo;
    }

    /**
     * Runs stages until installInfo's step reaches target; steps are compared by enum order, so
     * each stage runs only while the recorded step is still before it, and results go through
     * callBack rather than being thrown.
     */
    public void install(final InstallStep target, final InstallCallback callBack) {
        // Already at or past the target: report the existing record and do no work.
        if (installInfo.getStep().compareTo(target) >= 0) {
            callBack.onResult(installInfo);
            return;
        }
        // Only a previous call that stopped early at a target leaves STATE_LOADED, and then the
        // stages resume from the recorded step; otherwise the step drops to INSTALL_PRE_INIT and
        // the checks below rerun, which may wipe files and change installedVersion.
        if (state != STATE_LOADED) {
            installInfo.setStep(InstallStep.INSTALL_PRE_INIT);
            checkDebugLocalApk();
            checkBaseApkChange();
            cleanStaleFiles();
            // Re-read after the checks above, which can reset the stored version tag, using the
            // same "0" fallback as the constructor.
            installedVersion = VersionTagUtil.getVersionTag(hostApplication, mPluginName);
            if ("0".equals(installedVersion)) {
                installedVersion = pluginVersion;
            }
        }
        state = STATE_INSTALLING;

        try {
            //make sure plugin copy into private.
            if (installInfo.getStep().compareTo(InstallStep.INSTALL_APK) < 0) {
                installInfo.setStep(InstallStep.INSTALL_APK);
                installApk();
                if (tryFinishStep(target, callBack)) { //check
                    return;
                }
            }

            //read package info and resources.
            if (installInfo.getStep().compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                installInfo.setStep(InstallStep.INSTALL_PACKAGE_INFO);
                readPackageInfo();
                if (tryFinishStep(target, callBack)) { //check
                    return;
                }
            }

            //plugin activity dynamic proxy.
            if (isDynamicProxyEnabled()) {
                Log.e(TAG, "this plugin support dynamic proxy.");
                //load all activity from manifest.
                if (installInfo.getStep().compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    installInfo.setStep(InstallStep.INSTALL_LOADED_APK);
                    initDynamicProxy();
                    if (tryFinishStep(target, callBack)) { //check
                        return;
                    }
                }
            }

            //extract so libs.
            if (installInfo.getStep().compareTo(InstallStep.INSTALL_SO) < 0) {
                installInfo.setStep(InstallStep.INSTALL_SO);
                extractSoLibs();
                if (tryFinishStep(target, callBack)) { //check
                    return;
                }
            }

            //optimize dex and load classes.
            if (installInfo.getStep().compareTo(InstallStep.INSTALL_DEX) < 0) {
                // Needs packageInfo.applicationInfo.nativeLibraryDir from readPackageInfo, so this
                // stage depends on the package-info stage having run.
                installInfo.setStep(InstallStep.INSTALL_DEX);
                loadDexClasses();
                if (tryFinishStep(target, callBack)) { //check
                    return;
                }
            }

            //createContext
            if (installInfo.getStep().compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                // The context's resources need pluginResources from readPackageInfo and the class
                // loader from the dex stage.
                installInfo.setStep(InstallStep.INSTALL_CONTEXT);
                pluginContext = createPluginContext();
                if (tryFinishStep(target, callBack)) { //check
                    return;
                }
            }
        } catch (AgilePluginException e) {
            onInstallError(e, callBack);
            return;
        } catch (Exception e) {
            // Anything that is not already an AgilePluginException is reported with code -1000.
            onInstallError(new AgilePluginException(-1000, e), callBack);
            return;
        }

        // The Application stage sits outside the try so it can run on another thread; its own
        // failures are handled inside run.
        final Runnable plugin = new Runnable() {
            @Override
            public void run() {
                try {
                    if (installInfo.getStep().compareTo(InstallStep.INSTALL_APPLICATION) < 0) { //install application
                        installInfo.setStep(InstallStep.INSTALL_APPLICATION);
                        createApplication(pluginContext);
                        // APPLICATION_READY is set only when this run created the Application, not
                        // when the step was already past it.
                        state = STATE_APPLICATION_READY;
                    }
                    installInfo.setStep(InstallStep.INSTALL_COMPLETE);
                    callBack.onResult(installInfo);
                } catch (AgilePluginException e) {
                    onInstallError(e, callBack);
                }
            }
        };

        // With synchronousInstall the callback fires before install returns; otherwise it fires
        // later from TaskExecutor and state stays INSTALLING until then.
        if (AgilePluginConfig.synchronousInstall) {
            plugin.run();
        } else {
            TaskExecutor.execute(plugin);
        }
    }

    /**
     * Reports success once the stage just run meets the target, marking STATE_LOADED so a later
     * install with a higher target resumes instead of restarting.
     */
    private boolean tryFinishStep(InstallStep step, InstallCallback callback) {
        if (installInfo.getStep().compareTo(step) >= 0) {
            state = STATE_LOADED;
            callback.onResult(installInfo);
            return true; // finish
        }
        return false;
    }

    /**
     * Records the failure, deletes the installed-version directory and its version prefix, then
     * reports; the next install restarts from INSTALL_PRE_INIT because state is no longer LOADED.
     */
    private void onInstallError(AgilePluginException e, InstallCallback callBack) {
        state = STATE_FAILED;
        installInfo.fail(e.exceptionId, e);
        cleanupOnFailure();
        callBack.onResult(installInfo);
    }

    /**
     * In debug mode an APK named by pluginInfo.file, or "<plugin name>.apk", in external storage
     * replaces the configured path; clearing md5 makes checkBaseApkChange hash this local file
     * instead.
     */
    private void checkDebugLocalApk() {
        if (!DebugFlag.isDebugMode() || pluginInfo == null) {
            return;
        }

        String localFileName = TextUtils.isEmpty(pluginInfo.file)
                ? getPluginName() + ".apk" : pluginInfo.file;
        String localPath = PathManager.getExternalStorageDir() + File.separator + localFileName;
        File local = new File(localPath);
        if (local.exists() && local.isFile()) {
            setLocalPath(localPath);
            pluginInfo.md5 = null;
            usingLocalApk = true;
        }
    }

    /**
     * Resets the plugin when the version-check file is missing, or when the value
     * ClassLoaderHelper.md5OfApk derives from it differs from pluginInfo.md5, or from the local
     * APK's hash when pluginInfo has no md5.
     */
    private void checkBaseApkChange() {
        File baseMark = new File(getBaseMarkPath());
        //check base version.
        if (baseMark.exists()) {
            String md5 = ClassLoaderHelper.md5OfApk(hostApplication, getBaseMarkPath());
            if (pluginInfo.md5 != null) {
                if (!pluginInfo.md5.equals(md5)) {
                    reset();
                    PluginLog.e(TAG, "base apk file has change, reset plugin version to " + installedVersion);
                }
            } else {
                PluginLog.e(TAG, "no md5 in plugin info.");
                String localMd5 = HashUtils.md5OfResource(hostApplication, getLocalPath());
                if (!localMd5.equals(md5)) {
                    reset();
                    PluginLog.e(TAG, "base apk file has change, reset plugin version to " + installedVersion);
                }
            }
        } else {
            // No version-check file means nothing has been recorded yet, e.g. on a first install,
            // so the plugin dir is wiped.
            reset();
            PluginLog.e(TAG, "is first install app, reset plugin version to " + installedVersion);
        }
    }

    /**
     * Writes the MD5 of the bundled-version APK into the version-check file only if that file does
     * not exist yet; a write error is just logged. synchronized keeps two callers on one instance
     * from writing at once.
     */
    private synchronized void recordBaseApkCheckCode() {
        File store = new File(getBaseMarkPath());
        if (store.exists()) {
            return;
        }
        // Uses getBaseApkPath, keyed by pluginVersion, so nothing is recorded when the installed
        // APK sits under a different version.
        File baseApk = new File(getBaseApkPath());
        if (!baseApk.exists()) {
            return;
        }
        String apkMD5 = HashUtils.md5OfFile(baseApk);
        PluginLog.e(TAG, "record base apk check code: " + apkMD5 + ", check code path: " + store);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(store);
            out.write(apkMD5.getBytes());
        } catch (Exception e) { //ignore
            PluginLog.e(TAG, "record base apk check code error: ", e);
        } finally {
            IoUtils.close(out);
        }
    }

    //private method.
    private void installApk() throws AgilePluginException {
        try {
            // An APK already at the installedVersion path counts as installed. Otherwise reset()
            // wipes the plugin dir and sets installedVersion to pluginVersion, so e.g.
            // installedVersion "5" with no file installs to the version "3" path when
            // pluginVersion is "3"; a non-empty local path is copied, else the URL is downloaded.
            File plugin = new File(getApkPath());
            if (plugin.exists()) {
                return; //has installed.
            }
            //install apk.
            reset();
            if (getLocalPath() != null && !"".equals(getLocalPath())) {
                PluginLog.e(TAG, "install local plugin: " + getLocalPath());
                ClassLoaderHelper.installLocalApk(this, hostApplication, getLocalPath(), getApkPath());
            } else {
                PluginLog.e(TAG, "install remote plugin: " + getRemoteUrl());
                ClassLoaderHelper.downloadApk(this, hostApplication, getRemoteUrl(), getApkPath());
            }
            // Recorded after the APK is in place so the next checkBaseApkChange has a check code
            // to compare.
            recordBaseApkCheckCode();
        } catch (Exception e) {
            if (e instanceof AgilePluginException) {
                throw (AgilePluginException) e;
            } else {
                throw new AgilePluginException(-100, e);
            }
        }
    }

    /**
     * Builds packageInfo from the installed APK but gives it the host's permissions, flags and uid
     * and points its source dirs at the installed copy, then loads pluginResources from that
     * ApplicationInfo; any failure becomes code -104.
     */
    private void readPackageInfo() throws AgilePluginException {
        try {
            // The flag must make the host info carry requestedPermissions and permissions, because
            // both are copied onto the plugin below.
            PackageInfo hostInfo = PackageInfos.getHostPackageInfo(hostApplication, 4096);
            packageInfo = PackageInfos.getArchiveInfoWithSignatures(hostApplication.getPackageManager(), getApkPath());
            PluginLog.e(TAG, "read signatures from apk, signatures is null?: " + (packageInfo.signatures == null));
            packageInfo.requestedPermissions = hostInfo.requestedPermissions;
            // requestedPermissionsFlags exists only from API 16.
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                packageInfo.requestedPermissionsFlags = hostInfo.requestedPermissionsFlags;
            }
            packageInfo.permissions = hostInfo.permissions;
            packageInfo.applicationInfo.flags = hostApplication.getApplicationInfo().flags;
            packageInfo.applicationInfo.publicSourceDir = getApkPath();
            packageInfo.applicationInfo.sourceDir = getApkPath();
            packageInfo.applicationInfo.flags = hostApplication.getApplicationInfo().flags;
            // Third plugins get their own data dir and only their own lib dir; others share the
            // host data dir and search the plugin lib dir first, then the host's, joined by ':'.
            if (isThirdPlugin()) {
                packageInfo.applicationInfo.dataDir = getPathManager().getPluginDataDir(mPluginName);
                packageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            } else {
                packageInfo.applicationInfo.dataDir = hostApplication.getApplicationInfo().dataDir;
                packageInfo.applicationInfo.nativeLibraryDir = getSoLibPath() + ":" + hostApplication.getApplicationInfo().nativeLibraryDir;
            }
            Log.e(TAG, "private data path is: " + packageInfo.applicationInfo.dataDir);
            packageInfo.applicationInfo.uid = hostApplication.getApplicationInfo().uid;
            // Resources are created before adjustApplicationInfo runs, so they are built from the
            // paths set above.
            pluginResources = hostApplication.getPackageManager().getResourcesForApplication(packageInfo.applicationInfo);
            if (isThirdPlugin()) {
                ClassLoaderHelper.adjustApplicationInfo(packageInfo.applicationInfo);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-104, e);
        }
    }

    /**
     * Extraction runs only while the .mark file is missing, and the mark is created after
     * extraction, so an interrupted extraction is redone; the lib dir must already exist. Errors
     * become code -101.
     */
    private void extractSoLibs() throws AgilePluginException {
        try {
            File soLibDir = new File(getSoLibPath());
            if (!soLibDir.isDirectory()) {
                throw new IOException("so lib is not a directory");
            }

            File soMark = new File(soLibDir, ".mark");
            if (!soMark.exists()) {
                File apk = new File(getApkPath());
                ZipUtils2.extractLibs(apk, getSoLibPath());
                if (!soMark.createNewFile()) {
                    throw new IOException("create file: " + apk + " fail.");
                }
            }
        } catch (Exception e) {
            throw new AgilePluginException(-101, e);
        }
    }

    /**
     * Failures, including a missing base loader, become code -102.
     */
    private void loadDexClasses() throws AgilePluginException {
        try {
            if (baseClassLoader == null) {
                throw new NullPointerException("base classloader is null, please check init.");
            }
            // 初始化classloader
            pluginClassLoader = new PluginClassLoader(getApkPath(), getOdexPath(), packageInfo.applicationInfo.nativeLibraryDir, baseClassLoader);

            // install dex， 如果优化启动，从宿主的apk安装dex
            if (isOptimizedStartup()) {
                // With optimized startup the dex files are installed from the host's own code path
                // instead of the plugin APK, into the same odex dir and loader.
                PluginLog.e(TAG, "isOptStartUp, install multi dex from host: " + hostApplication.getPackageCodePath());
                MultiDexInstaller.install(hostApplication, hostApplication.getPackageCodePath(), getOdexPath(), pluginClassLoader, mPluginName);
                PluginLog.e(TAG, "isOptStartUp, install complete, classloader: " + pluginClassLoader);
            } else {
                MultiDexInstaller.install(hostApplication, getApkPath(), getOdexPath(), pluginClassLoader, mPluginName);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-102, e);
        }
    }

    /**
     * Third plugins get a ThirdPluginRuntime, others a plain PluginRuntime; both then receive
     * resources and packageId through attachResources, and failures become code -103.
     */
    private PluginRuntime createPluginContext() throws AgilePluginException {
        try {
            PluginRuntime context = null;
            if (isThirdPlugin()) { //third plugin
                context = new ThirdPluginRuntime(hostApplication, pluginClassLoader, this);
            } else {
                context = new PluginRuntime(hostApplication, pluginClassLoader, this);
            }
            attachResources(context);
            return context;
        } catch (Exception e) {
            throw new AgilePluginException(-103, e);
        }
    }

    /**
     * Parses the installed APK's manifest using the packageInfo already read; failures become code
     * -107.
     */
    private void initDynamicProxy() throws AgilePluginException {
        try {
            dynamicProxy = new PluginPackage(hostApplication, getApkPath(), mPluginName, isThirdPlugin(), packageInfo);
            dynamicProxy.parseManifest();
        } catch (Exception e) {
            throw new AgilePluginException(-107, e);
        }
    }

    /**
     * Deletes everything in the plugin dir except the installed version's dir, the version-check
     * file and, when no local path is set, the bundled-version APK; the stored tag is first
     * renamed to installedVersion.
     */
    private void cleanStaleFiles() {
        HashSet<String> ignorePaths = new HashSet<String>();
        ignorePaths.add(getPathManager().getVersionDir(mPluginName, installedVersion));
        if (hasNoLocalPath()) {
            ignorePaths.add(getBaseApkPath());
        }

        ignorePaths.add(getPathManager().getVersionCheckPath(mPluginName));
        VersionTagUtil.renameVersion(hostApplication, mPluginName, installedVersion);
        FileUtils.cleanDirExcept(getPluginDir(), ignorePaths);
    }

    /**
     * Checks run in order and the first failure clears the installed-version dir and version
     * prefix and returns its code: -200 no APK, -203 version mismatch, -201 library extraction,
     * -202 dex; otherwise RESULT_SUCCESS.
     */
    public int verifyInstalled() {
        if (!baseApkExists()) {
            cleanupOnFailure();
            return -200;
        }
        if (!isVersionMatched()) {
            cleanupOnFailure();
            return -203;
        }
        if (!prepareSoLibs()) {
            cleanupOnFailure();
            return -201;
        }
        if (!prepareDexOptimized()) {
            cleanupOnFailure();
            return -202;
        }
        return RESULT_SUCCESS;
    }

    private boolean baseApkExists() {
        File apkFile = new File(getApkPath());
        if (apkFile.exists()) {
            return true;
        }
        return false;
    }

    private boolean isVersionMatched() {
        // Replaces the packageInfo field with a plain archive read, without the host values
        // readPackageInfo copies in; e.g. versionCode 42 matches only installedVersion "42".
        packageInfo = hostApplication.getPackageManager().getPackageArchiveInfo(getApkPath(), 0);
        if (packageInfo == null) {
            return false;
        }
        return String.valueOf(packageInfo.versionCode).equals(installedVersion);
    }

    /**
     * Unlike extractSoLibs this always re-extracts: the lib dir is emptied first, so the .mark
     * made afterwards is new and createNewFile returning false means failure.
     */
    private boolean prepareSoLibs() {
        FileUtils.cleanDirExcept(getSoLibPath(), null);
        File soLibDir = new File(getSoLibPath());
        if (!soLibDir.isDirectory()) {
            return false;
        }
        File apk = new File(getApkPath());
        try {
            ZipUtils2.extractLibs(apk, getSoLibPath());
            File soMark = new File(soLibDir, ".mark");
            if (!soMark.createNewFile()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Empties the odex dir and installs dex into a local loader only so the optimized files are
     * regenerated; that loader is not stored.
     */
    private boolean prepareDexOptimized() {
        if (baseClassLoader == null) {
            return false;
        }
        try {
            FileUtils.cleanDirExcept(getOdexPath(), null); //CLEAR DATA.
            PluginClassLoader classloader = new PluginClassLoader(getApkPath(), getOdexPath(), getSoLibPath(), baseClassLoader);
            MultiDexInstaller.install(hostApplication, getApkPath(), getOdexPath(), classloader, mPluginName);
            return true;
        } catch (Exception e) {
            PluginLog.e(TAG, "prepare plugin dex fail: ", e);
            return false;
        }
    }

    public boolean removeInstalledPlugin() {
        return VersionTagUtil.removeVersionPrefix(hostApplication, mPluginName);
    }

    public boolean clearPluginData() {
        return VersionTagUtil.deleteVersion(hostApplication, mPluginName);
    }

    /**
     * Drops back to the bundled version, wipes the whole plugin dir including the version-check
     * file, then deletes the stored version tag and returns that deletion's result.
     */
    private boolean reset() {
        installedVersion = pluginVersion;
        FileUtils.cleanDirExcept(getPluginDir(), null);
        return clearPluginData();
    }

    private boolean isBaseVersionInstalled() {
        return pluginVersion.equals(installedVersion);
    }

    public String getPluginVersion() {
        return this.pluginVersion;
    }

    /**
     * Deletes the installed-version dir; the version prefix is removed only if that succeeded,
     * since && short-circuits.
     */
    private boolean cleanupOnFailure() {
        boolean cleanSuccess = FileUtils.cleanDirExcept(getInstalledApkPath(), null);
        return cleanSuccess && removeInstalledPlugin();
    }

    /**
     * Picks the Application class from the APK manifest, then pluginInfo.application, then
     * AgilePluginApplication, and creates it through the plugin class loader with its no-arg
     * constructor; load or construction failure is code -105.
     */
    private void createApplication(PluginRuntime appContext) throws AgilePluginException {
        Class appClazz;
        try {
            String applicationClazz = null;
            if (packageInfo.applicationInfo != null) {
                applicationClazz = packageInfo.applicationInfo.className;
            }
            if (TextUtils.isEmpty(applicationClazz)) {
                applicationClazz = pluginInfo.application;
            }

            if (TextUtils.isEmpty(applicationClazz)) {
                applicationClazz = "com.calbetra.agileplugin.component.AgilePluginApplication";
            }

            PluginLog.e(TAG, "application class: " + applicationClazz);
            appClazz = pluginClassLoader.loadClass(applicationClazz);
            pluginApplication = (Application) appClazz.newInstance();
        } catch (Exception e) {
            throw new AgilePluginException(-105, "can not load application class.", e);
        }

        //set host application
        try {
            // These hooks are found with getMethod, so they must be public but may be inherited; a
            // missing hook is only logged and the remaining steps still run.
            Method setBase = appClazz.getMethod("setHostApplication", new Class[]{Application.class});
            setBase.setAccessible(true);
            setBase.invoke(pluginApplication, new Object[]{hostApplication});
        } catch (Exception e) {
            PluginLog.e(TAG, "no setHostApplication");
        }

        //set package info
        try {
            Method setPkgInfo = appClazz.getMethod("setPackageInfo", PackageInfo.class);
            setPkgInfo.setAccessible(true);
            setPkgInfo.invoke(pluginApplication, new Object[]{packageInfo});
        } catch (Exception e) {
            PluginLog.e(TAG, "no setPackageInfo");
        }

        // set plugin info
        try {
            Method setInfo = appClazz.getMethod("setPluginInfo", Map.class);
            setInfo.setAccessible(true);
            Map<String, Object> pluginInfo = new HashMap<String, Object>();
            // Keys the plugin Application receives; dynamic_processes is added only when dynamic
            // proxying is on, as an Object[] of proxy names.
            pluginInfo.put("is_opt_startup", isOptimizedStartup());
            pluginInfo.put("is_third_plugin", isThirdPlugin());
            pluginInfo.put("agile_plugin_name", getPluginName());
            pluginInfo.put("agile_plugin_bridge", new ResolverBridge());
            pluginInfo.put("dynamic_proxy_enable", isDynamicProxyEnabled());
            if (isDynamicProxyEnabled()) {
                pluginInfo.put("dynamic_processes", new ArrayList<>(DynamicProxyManager2.getInstance().listProxyNames()).toArray());
            }
            setInfo.invoke(pluginApplication, new Object[]{pluginInfo});
        } catch (Exception e) {
            PluginLog.e(TAG, "no setPluginInfo");
        }

        //initial application
        try {
            // Same order as the framework uses: attachBaseContext with the plugin context first,
            // then onCreate, so the Application already has its context when it starts.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[]{Context.class});
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(pluginApplication, new Object[]{appContext});
            // Before KitKat the plugin ApplicationInfo is also patched into the Application,
            // between attach and onCreate.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                ClassLoaderHelper.patchApplicationInfo(pluginApplication, packageInfo.applicationInfo);
            }
            Method onCreate = Application.class.getDeclaredMethod("onCreate", new Class[]{});

            onCreate.setAccessible(true);
            onCreate.invoke(pluginApplication, new Object[]{});
        } catch (Exception e) {
            throw new AgilePluginException(-105, "init application error.", e);
        }
    }

    /**
     * Bundle plugins build an AssetManager from host resources plus the APK, others use
     * pluginResources' assets; packageId is read here. Requires readPackageInfo to have set
     * pluginResources.
     */
    private void attachResources(PluginRuntime appContext) throws Exception {
        Resources hostResource = hostApplication.getResources();
        if (pluginResources == null) {
            throw new NullPointerException("resources is null.");
        }
        AssetManager assets = pluginInfo.isBundle ? AssetLoader.loadAssets(hostResource, getApkPath()) : pluginResources.getAssets();
        //getting resource id.
        packageId = ArscReader.readResourceTableSize(getApkPath());
        PluginLog.e(TAG, "plugin: " + mPluginName + ", package id: " + packageId);
        // Display metrics and configuration come from pluginResources, and the host resources are
        // passed along as well.
        appContext.attach(assets, pluginResources.getDisplayMetrics(), pluginResources.getConfiguration(), hostResource);
    }

    public Resources getResources() {
        return pluginResources;
    }

    public String getBaseApkPath() {
        return getPathManager().getApkPath(mPluginName, pluginVersion);
    }

    /*internal*/
    private String getDataPath() {
        return getPathManager().getPluginDataDir(mPluginName);
    }

    private String getPluginDir() {
        return getPathManager().getExecuteSubDir(mPluginName);
    }

    private String getInstalledApkPath() {
        return getPathManager().getVersionDir(mPluginName, installedVersion);
    }

    private String getApkPath() {
        return getPathManager().getApkPath(mPluginName, installedVersion);
    }

    private String getBaseMarkPath() {
        return getPathManager().getVersionCheckPath(mPluginName);
    }

    private String getOdexPath() {
        return getPathManager().getOatDir(mPluginName, installedVersion);
    }

    private String getSoLibPath() {
        return getPathManager().getLibDir(mPluginName, installedVersion);
    }

    private PathManager getPathManager() {
        return PathManager.getInternal(hostApplication);
    }
    //end internal

    //getters
    public String getPluginName() {
        return this.mPluginName;
    }

    /**
     * Before package info is read this reports installedVersion, afterwards the APK's versionCode.
     */
    public String getVersionCode() {
        return packageInfo == null ? installedVersion : String.valueOf(packageInfo.versionCode);
    }

    /**
     * Reports "0" until package info has been read.
     */
    public String getVersionName() {
        return packageInfo == null ? String.valueOf(0) : packageInfo.versionName;
    }

    /**
     * Null is rejected and leaves the version unchanged; any other value moves every
     * installedVersion-based path.
     */
    public boolean setInstalledVersion(String installedVersion) {
        if (installedVersion == null) {
            return false;
        }
        this.installedVersion = installedVersion;
        return true;
    }

    public int getState() {
        return this.state;
    }

    public InstallStep getInstallStep() {
        return this.installInfo.getStep();
    }

    public void setForceReinstall(boolean force) {
        forceReinstall = force;
    }

    public boolean isForceReinstall() {
        return forceReinstall;
    }

    public boolean hasUpdate() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public Runnable getPendingTask() {
        return pendingTask;
    }

    public void setPendingTask(Runnable r) {
        pendingTask = r;
    }

    public PluginClassLoader getPluginClassLoader() {
        return pluginClassLoader;
    }

    public Application getApplication() {
        return pluginApplication;
    }

    /**
     * True only when the installed version is the bundled one, pluginInfo.optStartUp is set and no
     * debug local APK is in use; it switches dex loading to the host code path.
     */
    public boolean isOptimizedStartup() {
        return isBaseVersionInstalled() && pluginInfo.optStartUp && !usingLocalApk;
    }

    public boolean isThirdPlugin() {
        return pluginInfo.isThird;
    }

    public boolean isDynamicProxyEnabled() {
        // Third plugins always use dynamic proxying, whatever dynamicProxyEnable says.
        return pluginInfo.isThird || pluginInfo.dynamicProxyEnable;
    }

    public boolean isExternalAssets() {
        return pluginInfo.isBundle;
    }

    public boolean hasNoLocalPath() {
        return TextUtils.isEmpty(pluginInfo.path);
    }

    /**
     * Builds a fresh instance with IDLE state and a new InstallRecord that shares the same
     * PluginInfo object; the already-derived base loader goes through createBaseClassLoader again.
     */
    public PluginInstance copy() {
        return new PluginInstance(baseClassLoader, hostApplication, mPluginName, pluginInfo);
    }

    public Application getHostApplication() {
        return hostApplication;
    }

    public int getPackageId() {
        return packageId;
    }

    public PluginInfo getPluginInfo() {
        return this.pluginInfo;
    }

    public PluginPackage getDynamicProxy() {
        return this.dynamicProxy;
    }

    public PluginRuntime getPluginContext() {
        return pluginContext;
    }

    //constants
    public static final int RESULT_SUCCESS = 2;

    public static final int STATE_IDLE = 11;               //表示plugin当前还没有初始化
    public static final int STATE_APPLICATION_READY = 12;  //表示plugin初始化完成并且插件的application已经执行oncreate
    public static final int STATE_INSTALLING = 13;         //表示plugin正在初始化
    public static final int STATE_LOADED = 14;             //表示plugin已初始化完成
    public static final int STATE_FAILED = 15;             //表示plugin初始化失败

    /*plugin installed callback*/
    interface InstallCallback {
        void
        onResult(InstallRecord info);
    }
}
