/*
 * Keeps one process-wide registry of plugins, installs them on request, reports the results to
 * listeners, and schedules update checks in the background. initPluginInfo reads the host's plugin
 * list into mPluginList as PluginInstance entries. Install requests for unknown names that arrive
 * before that are parked in mWaitPlugins and replayed once the names are registered. Each install
 * runs as a task on the plugin's PluginTaskQueue, and its result fans out to the init listeners
 * and the event dispatcher. After a result that is not a suspend, postPluginUpdate puts a
 * repeating check on the main-thread handler, which reaches PluginUpdater through updatePlugin.
 */
package com.calbetra.agileplugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.download.Downloader;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginStatus;
import com.calbetra.agileplugin.event.PluginEvent;
import com.calbetra.agileplugin.event.PluginEventDispatcher;
import com.calbetra.agileplugin.event.PluginEventListener;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.log.ILog;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.proxy.ServiceIntercept;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.VersionTagUtil;
import com.calbetra.agileplugin.task.PluginTaskQueue;
import com.calbetra.agileplugin.task.TaskExecutor;
import com.calbetra.agileplugin.update.PluginUpdater;
import com.calbetra.agileplugin.update.UpdateCallback;
import com.calbetra.agileplugin.utils.ClassLoaderHelper;
import com.calbetra.agileplugin.utils.DebugFlag;
import com.calbetra.agileplugin.utils.FileUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.utils.ProcessUtils;
import com.calbetra.agileplugin.utils.ServiceChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AgilePluginManager {

    private static final int HALF_HOUR = 30 * 60 * 1000;
    private static final int ONE_HOUR = 60 * 60 * 1000;
    /**
     * 120 * 60 * 1000 = 7,200,000 ms. Only TWO_HOUR serves as a default, for mUpdateDelayTime.
     */
    private static final int TWO_HOUR = 120 * 60 * 1000;

    /**
     * Created lazily by instance(). Every public entry point works on this single object.
     */
    private static AgilePluginManager instance;

    /**
     * Set once by initPluginInfo. A non-null value makes any later initPluginInfo call return
     * early, and the value is also used for process checks and for path lookups.
     */
    private Application mHostApplication;
    /**
     * Milliseconds to wait before repeating the update check. A successful check uses the full
     * value and a failed one uses half, so the default 7,200,000 gives 3,600,000 after an error.
     */
    private int mUpdateDelayTime = TWO_HOUR;

    /**
     * 被引用的 ClassLoader
     */
    private ClassLoader mHostClassLoader;

    private LoadingViewProvider mLoadingViewProvider = null;
    /**
     * Bound to the main looper, so each plugin's pending update runnable is posted, removed and
     * run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set to code -300 when reading the plugin list fails. installPlugin later wraps it as the
     * cause of the -301 error it reports for names that were never registered.
     */
    private AgilePluginException mInitPluginException = null;
    /**
     * Set under the mPluginList lock in initPluginInfo. Until it is true, an install for an
     * unknown name is queued instead of failing.
     */
    private boolean mHasInitPluginInfo = false;
    /**
     * Install requests whose plugin name was not yet registered. Both registerPlugin and
     * initPluginInfo drain it while holding the mPluginList lock.
     */
    private final List<PendingInstall> mWaitPlugins = new ArrayList<>();
    
    /**
     * Init listeners per plugin name. Entries are added and removed inside PluginTaskQueue tasks
     * for that name, so these changes are ordered with that plugin's installs.
     */
    private ConcurrentHashMap<String, ArrayList<InstallListener>> mPluginInitListeners = new ConcurrentHashMap<>();

    /**
     * Update callbacks per plugin name. Each list is read and changed only while the map's own
     * monitor is held.
     */
    private final ConcurrentHashMap<String, ArrayList<UpdateCallback>> mPluginUpdateListeners
            = new ConcurrentHashMap<>();
    /**
     * Plugin name to PluginInstance. Its monitor also guards mWaitPlugins, mHasInitPluginInfo and
     * mPluginInfoList during registration. Plain lookups such as getPlugin do not take the lock.
     */
    private final HashMap<String, PluginInstance> mPluginList = new HashMap<>();
    /**
     * Created on the first registration, so getPluginInfoList returns null until a plugin list has
     * been registered.
     */
    private List<PluginInfo> mPluginInfoList;
    /**
     * The latest failed InstallRecord for each plugin name. A later successful install removes the
     * entry, and getInstallFailPlugins hands out this same map.
     */
    private HashMap<String, InstallRecord> mInstallFailPluginMaps = new HashMap<>();
    /**
     * Collects update statuses whose type is 1. hasUpdate reports whether the list is non-empty,
     * and getUpdatePluginList returns the list itself.
     */
    private ArrayList<PluginStatus> mUpdatePluginList = new ArrayList<>();

    private AgilePluginManager() {
    }
    /**
     * Double-checked creation: the first caller builds the instance inside the class lock, and
     * later callers return it without locking.
     */
    public static AgilePluginManager instance() {
        if (instance == null) {
            synchronized (AgilePluginManager.class) {
                if (instance == null) {
                    instance = new AgilePluginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 检查并卸载
     */
    public void recycleDynamicComponent(Context context) {
        // Takes the current proxy names before clearing them, so ProcessUtils still receives the
        // names it has to recycle.
        ProcessUtils.recycleComponents(context, DynamicProxyManager2.getInstance().listProxyNames());
        DynamicProxyManager2.getInstance().clearProxies();
    }

    public void startActivityForResult(PluginInfo pluginInstance, Activity activity, Intent intent, int requestCode, Bundle options) {
        DynamicProxyHelper.startActivityForResult(pluginInstance, activity, intent, requestCode, options);
    }

    public void startActivity(PluginInfo pluginInstance, Intent intent, Context baseContext) {
        // Passes null options to the four-argument overload.
        startActivity(pluginInstance, intent, baseContext, null /*options*/);
    }

    public void startActivity(PluginInfo pluginInstance, Intent intent, Context baseContext, Bundle options) {
        DynamicProxyHelper.startActivity(pluginInstance, intent, baseContext, options);
    }

    public boolean bindService(PluginInfo pluginInstance, Intent intent, ServiceConnection conn, int flag, Context baseContext) {
        return DynamicProxyHelper.bindService(pluginInstance, intent, conn, flag, baseContext);
    }

    public ComponentName startService(PluginInfo pluginInstance, Intent intent, Context baseContext) {
        return DynamicProxyHelper.startService(pluginInstance, intent, baseContext);
    }

    public Uri contentResolverUriConvert(String pluginName, Uri uri) {
        PluginInstance pluginInstance = getPlugin(pluginName);

        // An unregistered plugin name leaves the URI unchanged. Otherwise the plugin's PluginInfo
        // decides the rewritten URI.
        if (pluginInstance == null) return uri;

        return DynamicProxyHelper.resolveProviderUri(pluginInstance.getPluginInfo(), uri);
    }

    /**
     * 初始化插件配置
     */
    public void initPluginInfo(Application hostApplication) {
        // Same as the two-argument form with no host ClassLoader.
        initPluginInfo(hostApplication, null /*hostClassloader*/);
    }

    public Application getHostApplication() {
        return this.mHostApplication;
    }

    /**
     * 初始化插件配置
     */
    public void initPluginInfo(Application hostApplication, ClassLoader hostClassLoader) {
        // Only the first call takes effect. Any later call, even with a different application, is
        // logged and ignored.
        if (this.mHostApplication != null) {
            Log.e(LogTagUtils.tag("init"), "had init plugin info...");
            return;
        }
        AgilePluginHost.init(hostApplication);
        Log.e(LogTagUtils.tag("init"), "init plugin info, for " + ProcessUtils.getProcessName(hostApplication));
        mHostApplication = hostApplication;
        mHostClassLoader = hostClassLoader;

        // Registration runs before mHasInitPluginInfo is set, so installs already queued for the
        // loaded names start inside registerPlugin.
        addPluginInfo(mHostApplication, mHostClassLoader);

        // Any pending entry left here had a name missing from the loaded list. Replaying it goes
        // through installPlugin, which finds no plugin and reports -301 to its listener, with
        // mInitPluginException as the cause (null if loading succeeded).
        synchronized (mPluginList) {
            mHasInitPluginInfo = true;
            Iterator<PendingInstall> pendingIter = mWaitPlugins.iterator();
            while (pendingIter.hasNext()) {
                PendingInstall pending = pendingIter.next();
                pendingIter.remove();
                installPlugin(pending.name, pending.installStep, pending.initListener, pending.updateListener);
            }
        }

        // 初始化动态代理相关
        try{
            // A failure anywhere from here on is only logged. Plugins registered above stay
            // registered and installable.
            hookService(mHostApplication, mHostClassLoader);
            // The three queries are merged into one PackageInfo: activities from the second,
            // services, receivers and providers from the first, and the metadata query's object as
            // the carrier passed to DynamicProxyManager2.
            PackageInfo originPackage = hostApplication.getPackageManager().getPackageInfo(hostApplication.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
            PackageInfo commonPackage = hostApplication.getPackageManager().getPackageInfo(hostApplication.getPackageName(), PackageManager.GET_ACTIVITIES);
            PackageInfo enterPackage =  hostApplication.getPackageManager().getPackageInfo(hostApplication.getPackageName(), PackageManager.GET_META_DATA);
            enterPackage.activities = commonPackage.activities;
            enterPackage.services = originPackage.services;
            enterPackage.receivers = originPackage.receivers;
            enterPackage.providers = originPackage.providers;

            DynamicProxyManager2.getInstance().registerPackage(mHostApplication, enterPackage);
            Log.e(LogTagUtils.tag("initPlugin"), "init dynamic plugin manager success!");
        } catch (Exception e) {
            Log.e(LogTagUtils.tag("initPlugin"), "init dynamic plugin manager error: ", e);
        }
    }

    /**
     * 仅在顶层 ClassLoader 上拦截 Service
     */
    public void hookService(Application hostApplication, ClassLoader hostClassLoader) {
        ClassLoader hostPathClassLoader = ClassLoaderHelper.getHostClassLoader(hostApplication, hostClassLoader);
        // Interception happens only when the resolved host loader is the top-level loader reported
        // by ServiceChecker; any other loader is skipped without a log.
        if (hostPathClassLoader == ServiceChecker.findTopLevelClassLoader(hostPathClassLoader)) {
            PluginLog.d(LogTagUtils.tag("hookService")
                    , "ServiceIntercept intercept, in: " + this + ", application: " + hostApplication);
            ServiceIntercept.intercept(hostPathClassLoader);
        }
    }

    private void addPluginInfo(Application application, ClassLoader classLoader) {
        PluginLog.e(LogTagUtils.tag("init"), "add plugin info for application: " + application + ", classloader: " + classLoader);
        try {
            List<PluginInfo> pluginInfoList = ClassLoaderHelper.loadPluginInfoList(application);
            // If loading or registering throws, the error is kept as code -300 and nothing is
            // rethrown. Plugins registered before the throw stay in place.
            registerPlugin(pluginInfoList, application, classLoader);
        } catch (Exception e) {
            mInitPluginException = new AgilePluginException(-300, e);
        }
    }

    private void registerPlugin(List<PluginInfo> pluginInfoList, Application hostApp, ClassLoader hostClassLoader) {
        synchronized (mPluginList) {
            if (this.mPluginInfoList == null) {
                this.mPluginInfoList = new ArrayList<>();
            }
            for (PluginInfo pluginInstance: pluginInfoList) {
                // A name that is already registered is skipped, so the first PluginInfo seen for a
                // name wins and later duplicates are ignored.
                if (!mPluginList.containsKey(pluginInstance.name)) {
                    PluginInstance plugin = new PluginInstance(hostClassLoader, hostApp, pluginInstance.name, pluginInstance);
                    mPluginList.put(pluginInstance.name, plugin);
                    this.mPluginInfoList.add(pluginInstance);
                }
            }
            // Starts queued installs whose names are now known and removes them from the queue;
            // the rest stay for initPluginInfo to drain.
            Iterator<PendingInstall> iter = mWaitPlugins.iterator();
            while(iter.hasNext()) {
                PendingInstall pending = iter.next();
                if (mPluginList.containsKey(pending.name)) {
                    installPlugin(pending.name, pending.installStep, pending.initListener, pending.updateListener);
                    iter.remove();
                }
            }
        }
    }

    /**
     * 安装插件
     */
    public void install(PluginInfo pluginInfo, InstallListener initListener, UpdateCallback updateListener) {
        // Defaults the stop step to InstallStep.INSTALL_APPLICATION.
        install(pluginInfo, InstallStep.INSTALL_APPLICATION, initListener, updateListener);
    }

    public void install(PluginInfo pluginInfo, InstallStep installStep, InstallListener initListener, UpdateCallback updateListener) {

        synchronized (mPluginList) {
            // An unknown PluginInfo is registered on the spot with the stored host application and
            // loader. The name-based install then finds it, so the request is never queued.
            if (!mPluginList.containsKey(pluginInfo.name)) {
                List<PluginInfo> pluginInfoList = new ArrayList<>(1);
                pluginInfoList.add(pluginInfo);
                registerPlugin(pluginInfoList, mHostApplication, mHostClassLoader);
            }
        }

        install(pluginInfo.name, installStep, initListener, updateListener);
    }

    /**
     * 安装插件
     */
    public void install(String pluginName, InstallListener initListener, UpdateCallback updateListener) {
        // Defaults the stop step to InstallStep.INSTALL_APPLICATION.
        install(pluginName, InstallStep.INSTALL_APPLICATION, initListener, updateListener);
    }

    public void install(String pluginName, InstallStep installStep, InstallListener initListener, UpdateCallback updateListener) {
        synchronized (mPluginList) {
            // A request is queued only when the name is unknown and init has not finished. After
            // init, an unknown name goes straight to installPlugin and fails with -301.
            if (!mPluginList.containsKey(pluginName) && !mHasInitPluginInfo) {
                PendingInstall pending = new PendingInstall(pluginName, installStep, initListener, updateListener);
                mWaitPlugins.add(pending);
                return;
            }
        }
        installPlugin(pluginName, installStep, initListener, updateListener);
    }

    private void installPlugin(final String pluginName, final InstallStep stopStep, final InstallListener pluginInitListener, final UpdateCallback pluginUpdateListener) {

        // Read without the mPluginList lock; a missing entry leads to an immediate -301 failure on
        // the caller's thread, with no task queued.
        final PluginInstance agilePlugin = mPluginList.get(pluginName);
        if (agilePlugin == null) {
            PluginLog.e(LogTagUtils.tag(pluginName), "install plugin fail, can not find the plugin.");
            InstallRecord record = new InstallRecord(pluginName);
            AgilePluginException exception = new AgilePluginException(-301, mInitPluginException);
            record.fail(exception.exceptionId, exception);
            if (pluginInitListener != null) {
                pluginInitListener.onInitFailure(record);
            }
            return;
        }

        // Event type 6 goes out on the caller's thread with the current install info, before the
        // task is queued.
        PluginEventDispatcher.dispatch(PluginEvent.create(pluginName, 6, agilePlugin.getInstallInfo()));
        // Work runs on the plugin's own task queue, so listener changes, the state check and the
        // install are ordered against other tasks for the same name.
        PluginTaskQueue.post(pluginName, new Runnable() {
            @Override
            public void run() {
                // Passing false means a listener that arrives while the plugin is STATE_FAILED is
                // stored rather than told of the old failure, so it hears the result of this
                // retry.
                addPluginInitListener(agilePlugin.getPluginName(), pluginInitListener, false);
                addPluginUpdateListener(agilePlugin.getPluginName(), pluginUpdateListener);
                // 仅在未初始化、挂起或失败状态下安装
                if (!(agilePlugin.getState() == PluginInstance.STATE_LOADED
                    || agilePlugin.getState() == PluginInstance.STATE_FAILED
                    || agilePlugin.getState() == PluginInstance.STATE_IDLE)) {
                    // Any other state returns here. For STATE_APPLICATION_READY the listener above
                    // has already received onInitSuccess.
                    return;
                }
                final Context context = agilePlugin.getHostApplication().getApplicationContext();
                if (agilePlugin.getPendingTask() != null) {
                    // Cancels the scheduled update check so it cannot fire during the install; the
                    // result callback schedules a fresh one unless the install ends suspended.
                    mHandler.removeCallbacks(agilePlugin.getPendingTask());
                }

                agilePlugin.install(stopStep, new PluginInstance.InstallCallback() {
                    @Override
                    public void onResult(InstallRecord record) {
                        try {
                            // The plugin's state after the install decides which notification each
                            // stored init listener receives.
                            int state = agilePlugin.getState();
                            // 安装成功
                            if (state == PluginInstance.STATE_APPLICATION_READY) {
                                PluginLog.d(LogTagUtils.tag(pluginName), "install plugin success, version: " + agilePlugin.getVersionCode() + ", init time: " + record.getLog());
                                // A success clears any earlier failure record for this name.
                                // Listeners stay registered, so a later install of the same name
                                // notifies them again.
                                mInstallFailPluginMaps.remove(pluginName);
                                // 触发初始化监听
                                if (mPluginInitListeners.containsKey(pluginName)) {
                                    ArrayList<InstallListener> initListeners = mPluginInitListeners.get(pluginName);
                                    if (initListeners != null) {
                                        for (InstallListener l : initListeners) {
                                            l.onInitSuccess(record);
                                        }
                                    }
                                }
                                PluginEventDispatcher.dispatch(PluginEvent.create(pluginName, 4, record));
                            } else if (state == PluginInstance.STATE_LOADED) {
                                if (mPluginInitListeners.containsKey(pluginName)) {
                                    ArrayList<InstallListener> initListeners = mPluginInitListeners.get(pluginName);
                                    if (initListeners != null) {
                                        for (InstallListener l : initListeners) {
                                            l.onInitSuspend(record);
                                        }
                                    }
                                }
                            } else {
                                // Any state other than ready or loaded counts as a failure: the
                                // record is kept for getInstallFailPlugins and event type 4 is
                                // sent, as on success.
                                mInstallFailPluginMaps.put(pluginName, record);
                                PluginLog.e(LogTagUtils.tag(pluginName), "install plugin fail, error code: " + record.getErrorCode(), record.getException());
                                if (mPluginInitListeners.containsKey(pluginName)) {
                                    ArrayList<InstallListener> initListeners = mPluginInitListeners.get(pluginName);
                                    if (initListeners != null) {
                                        for (InstallListener l : initListeners) {
                                            l.onInitFailure(record);
                                        }
                                    }
                                }
                                PluginEventDispatcher.dispatch(PluginEvent.create(pluginName, 4, record));
                            }

                            // Success and failure both lead to update scheduling; only the
                            // suspended case skips it.
                            if (state != PluginInstance.STATE_LOADED) {
                                postPluginUpdate(context, agilePlugin);
                            }
                        } catch (Exception e) {
                            // An exception thrown by a listener stops the remaining listeners in
                            // that loop and skips update scheduling; it is only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void postPluginUpdate(final Context context, final PluginInstance agilePlugin) {
        final String pluginName = agilePlugin.getPluginName();
        // Bundle plugins are never scheduled. Third-party plugins are scheduled only in the
        // dynamic main process, and all others only in the main process.
        if (agilePlugin.getPluginInfo().isBundle) {
            PluginLog.e(LogTagUtils.tag(agilePlugin.getPluginName()), "is bundle, do not update.");
            return;
        }
        if (agilePlugin.getPluginInfo().isThird) {
            if (!ProcessUtils.isDynamicMainProcess(mHostApplication)) {
                PluginLog.e(LogTagUtils.tag(agilePlugin.getPluginName()), "is not dynamic main process, do not update.");
                return;
            }
        } else {
            if (!ProcessUtils.isMainProcess(mHostApplication)) {
                PluginLog.e(LogTagUtils.tag(agilePlugin.getPluginName()), "is not main process, do not update.");
                return;
            }
        }
        // The runnable is kept on the plugin so installs and update results can cancel it or post
        // it again. Each call replaces the runnable held before.
        agilePlugin.setPendingTask(new Runnable() {
            @Override
            public void run() {
                if (Downloader.isNetworkAvailable(context)) {
                    // Setting loadMode to 1 when the network is available resets the retry count
                    // used by the offline branch.
                    agilePlugin.setLoadMode(1);
                    updatePlugin(context, pluginName);
                } else {
                    PluginLog.e(LogTagUtils.tag(agilePlugin.getPluginName()), "network is unavailable, try again...");
                    int loadMode = agilePlugin.getLoadMode();
                    // Example starting at loadMode 1 with no network: the runs see 1, 2, 3 and 4
                    // and each posts a new attempt, then the run that sees 5 stops. That makes
                    // five checks, 15 s apart.
                    if (loadMode >= 5) {
                        return;
                    } else {
                        agilePlugin.setLoadMode(loadMode + 1);
                        // 没有网络，稍后重试；最多重试5次
                        postPluginUpdate(context, agilePlugin);
                    }
                }
            }
        });
        // The first check runs 15,000 ms after scheduling, on the main thread.
        mHandler.postDelayed(agilePlugin.getPendingTask(), 15000L);
    }

    private void updatePlugin(final Context context, final String pluginName) {
        // Debug mode blocks all update checks, including the repeats posted by earlier results.
        if (DebugFlag.isDebugMode()) {
            PluginLog.e(LogTagUtils.tag(pluginName), "is debug mode, forbid plugin update.");
            return;
        }
        if (context == null || pluginName == null) return;
        final Context appContext = context.getApplicationContext();
        final PluginInstance agilePlugin = mPluginList.get(pluginName);
        if (agilePlugin == null) return;
        // The force-reinstall flag marks a check in progress: it is set before the check and
        // cleared in both callbacks, so overlapping calls for a plugin return here.
        if (agilePlugin.isForceReinstall()) {
            PluginLog.e(LogTagUtils.tag(pluginName), "the plugin is updating.");
            return;
        }
        // A plugin that already holds a downloaded update is not checked again.
        if (agilePlugin.hasUpdate()) {
            PluginLog.e(LogTagUtils.tag(pluginName), "the plugin has update wait to install.");
            return;
        }
        agilePlugin.setForceReinstall(true);

        // The check moves off the main thread to TaskExecutor, starting after 100 ms.
        TaskExecutor.executeDelayed(new Runnable() {

            @Override
            public void run() {
                PluginUpdater.checkUpdate(appContext, agilePlugin, new UpdateCallback() {
                    @Override
                    public void onSuccess(PluginStatus status) {

                        PluginLog.d(LogTagUtils.tag(pluginName), "update plugin success.");
                        agilePlugin.setForceReinstall(false);
                        // 更新成功但未安装更新
                        if (status.type == 1) {
                            mUpdatePluginList.add(status);
                        } else {
                            if (agilePlugin.getPendingTask() != null) {
                                mHandler.removeCallbacks(agilePlugin.getPendingTask());
                                mHandler.postDelayed(agilePlugin.getPendingTask(), mUpdateDelayTime);
                            }
                        }
                        // Callbacks run while the map's monitor is held, so listener add and
                        // remove calls from other threads wait until all callbacks return.
                        synchronized (mPluginUpdateListeners) {

                            // 触发更新监听
                            ArrayList<UpdateCallback> updateCallbacks = mPluginUpdateListeners.get(agilePlugin.getPluginName());
                            if (updateCallbacks != null) {
                                for (UpdateCallback callback : updateCallbacks) {
                                    callback.onSuccess(status);
                                }
                            }
                        }

                        // Event type 5 is sent after the callbacks, on success and on error alike.
                        PluginEventDispatcher.dispatch(PluginEvent.create(pluginName, 5, status));
                    }

                    @Override
                    public void onError(PluginStatus status) {
                        PluginLog.e(LogTagUtils.tag(pluginName), "update plugin fail, error code: " + status.errorCode, status.exception);
                        agilePlugin.setForceReinstall(false);
                        if (agilePlugin.getPendingTask() != null) {
                            mHandler.removeCallbacks(agilePlugin.getPendingTask());
                            // A failed check retries after half the delay, for example 3,600,000
                            // ms with the default.
                            mHandler.postDelayed(agilePlugin.getPendingTask(), mUpdateDelayTime / 2);
                        }

                        synchronized (mPluginUpdateListeners) {

                            // 触发更新监听
                            ArrayList<UpdateCallback> updateCallbacks = mPluginUpdateListeners.get(agilePlugin.getPluginName());
                            if (updateCallbacks != null) {
                                for (UpdateCallback callback : updateCallbacks) {
                                    callback.onError(status);
                                }
                            }
                        }

                        PluginEventDispatcher.dispatch(PluginEvent.create(pluginName, 5, status));
                    }
                });
            }


        }, 100);
    }

    public int checkPluginState(String pluginName) {
        // A null or unregistered name reports STATE_IDLE, the same as a registered plugin that has
        // not been installed.
        if (pluginName == null) return PluginInstance.STATE_IDLE;
        PluginInstance agilePlugin = mPluginList.get(pluginName);
        if (agilePlugin == null) return PluginInstance.STATE_IDLE;
        return agilePlugin.getState();
    }

    public boolean isPluginReady(String pluginName) {
        int state = checkPluginState(pluginName);
        // Only STATE_APPLICATION_READY counts as ready; a suspended plugin is not ready.
        return state == PluginInstance.STATE_APPLICATION_READY;
    }

    public void addPluginInitListener(final String pluginName, final InstallListener initStatusListener) {
        // An empty name or null listener is ignored. Otherwise registration is queued with
        // reportFailure set to true, so a listener added after a failure hears it at once.
        if (TextUtils.isEmpty(pluginName) || initStatusListener == null) return;
        PluginTaskQueue.post(pluginName, new Runnable() {
            @Override
            public void run() {
                addPluginInitListener(pluginName, initStatusListener, true);
            }
        });
    }
    
    private void addPluginInitListener(String pluginName, InstallListener initStatusListener, boolean reportFailure) {
        if (initStatusListener == null) return;
        ArrayList<InstallListener> initListeners = null;
        if (mPluginInitListeners.containsKey(pluginName)) {
            initListeners = mPluginInitListeners.get(pluginName);
            // A listener already in the list for this name is not added or notified again; the
            // check uses the list's contains.
            if (initListeners != null && initListeners.contains(initStatusListener)) return;
        }
        PluginInstance agilePlugin = mPluginList.get(pluginName);
        if (agilePlugin != null) {
            int state = agilePlugin.getState();
            // A ready plugin notifies at once and does not store the listener, so it receives no
            // later results unless it is added again.
            if (state == PluginInstance.STATE_APPLICATION_READY) {
                initStatusListener.onInitSuccess(agilePlugin.getInstallInfo());
                return;
            } else if (state == PluginInstance.STATE_FAILED && reportFailure) {
                initStatusListener.onInitFailure(agilePlugin.getInstallInfo());
                return;
            } else if (state == PluginInstance.STATE_LOADED) {
                initStatusListener.onInitSuspend(agilePlugin.getInstallInfo());
            }
        }
        // A listener for an unregistered name is stored too, and receives results once that name
        // is installed.
        if (mPluginInitListeners.containsKey(pluginName)) {
            initListeners = mPluginInitListeners.get(pluginName);
        }
        if (initListeners == null) {
            initListeners = new ArrayList<>();
            mPluginInitListeners.put(pluginName, initListeners);
        }
        initListeners.add(initStatusListener);
    }
    
    public void removePluginInitListener(final String pluginName, final InstallListener initStatusListener) {
        PluginInstance agilePlugin = mPluginList.get(pluginName);
        // Returns without doing anything when the name is unregistered or the listener is null.
        // Otherwise removal is queued behind earlier tasks for that name.
        if (agilePlugin == null || initStatusListener == null) return;
        
        PluginTaskQueue.post(pluginName, new Runnable() {
            @Override
            public void run() {
                if (mPluginInitListeners.containsKey(pluginName)) {
                    ArrayList<InstallListener> initStatusListeners = mPluginInitListeners.get(pluginName);
                    if (initStatusListeners != null) {
                        initStatusListeners.remove(initStatusListener);
                    }
                }
            }
        });
    }

    private void addPluginUpdateListener(String pluginName, UpdateCallback updateCallback) {
        if (updateCallback == null) return;
        synchronized (mPluginUpdateListeners) {
            ArrayList<UpdateCallback> updateCallbacks = null;
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                updateCallbacks = mPluginUpdateListeners.get(pluginName);
                // Duplicate callbacks are ignored, so each callback appears at most once per
                // plugin.
                if (updateCallbacks != null && updateCallbacks.contains(updateCallback)) return;
            }
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                updateCallbacks = mPluginUpdateListeners.get(pluginName);
            }
            if (updateCallbacks == null) {
                updateCallbacks = new ArrayList<>();
                mPluginUpdateListeners.put(pluginName, updateCallbacks);
            }
            updateCallbacks.add(updateCallback);
        }
    }

    public void removePluginUpdateListener(String pluginName, UpdateCallback updateCallback) {
        synchronized (mPluginUpdateListeners){
            // Removing a callback that was never added, or from an unknown name, changes nothing.
            if (mPluginUpdateListeners.containsKey(pluginName)) {
                ArrayList<UpdateCallback> updateCallbacks = mPluginUpdateListeners.get(pluginName);
                if (updateCallbacks != null) {
                    updateCallbacks.remove(updateCallback);
                }
            }
        }
    }

    public void setEventListener(PluginEventListener eventListener) {
        PluginEventDispatcher.setListener(eventListener);
    }

    public long getInternalDiskUsage(Context context, String pluginName) {
        long size = 0L;
        // Internal usage is the folder size of the plugin's data directory plus the file size of
        // its execute subdirectory.
        size += FileUtils.getFolderSize(PathManager.getInternal(context).getPluginDataFile(pluginName));
        size += FileUtils.getFileSize(PathManager.getInternal(context).getExecuteSubDir(pluginName));
        return size;
    }

    public long getExternalDiskUsage(Context context, String pluginName) {
        long size = 0L;
        // Same sum as the internal version, taken from the external paths.
        size += FileUtils.getFolderSize(PathManager.getExternal(context).getPluginDataFile(pluginName));
        size += FileUtils.getFileSize(PathManager.getExternal(context).getExecuteSubDir(pluginName));
        return size;
    }

    @Deprecated
    public void initGlobalParams(String processName, String shellClassLoaderName, String internalDirName) {
    }

    public boolean uninstallPlugin(Context context, String pluginName) {

        // A null context or name returns false without touching storage.
        if (context == null || pluginName == null) return false;
        Log.e("APlugin", "uninstall plugin: " + pluginName);
        // 插件已加载则不卸载
        PluginInstance agilePlugin = getPlugin(pluginName);
        if (agilePlugin != null) {
            // A registered plugin must be STATE_IDLE to be removed. An unregistered name is
            // cleaned from storage without this check.
            if (agilePlugin.getState() != PluginInstance.STATE_IDLE) {
                return false;
            }
        }

        boolean isSuccess = true;

        // 删除sp文件
        File sharedDir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        // The prefix replaces dots with underscores, so a plugin named "a.b" removes preference
        // files starting with "agile_plugin_a_b_".
        String prefsPrefix = "agile_plugin_" + pluginName.replace(".", "_") + "_";
        // The deletions are chained with &&, so the first failed step skips every later step and
        // the method returns false with that data left in place.
        isSuccess = isSuccess && FileUtils.deleteFilesWithPrefix(sharedDir, prefsPrefix);

        // 删除内部存储插件数据目录
        isSuccess = isSuccess && FileUtils.deleteFiles(PathManager.getInternal(context).getPluginDataFile(pluginName), null);
        isSuccess = isSuccess && FileUtils.deleteFiles(PathManager.getInternal(context).getExecuteSubDir(pluginName), null);

        // 删除外部存储插件目录
        isSuccess = isSuccess && FileUtils.deleteFiles(PathManager.getExternal(context).getPluginDataFile(pluginName), null);
        isSuccess = isSuccess && FileUtils.deleteFiles(PathManager.getExternal(context).getExecuteSubDir(pluginName), null);

        // 删除保存的插件版本信息
        isSuccess = isSuccess && FileUtils.deleteFiles(PathManager.getInternal(context).getVersionManagerFile(pluginName), null);

        return isSuccess;
    }

    public void deleteInvalidPluginPath(Context context) {
        HashSet<String> whiteList = new HashSet<>();
        // Everything under the internal root is deleted except these four directories.
        whiteList.add(PathManager.getInternal(context).getVersionManagerDir());
        whiteList.add(PathManager.getInternal(context).getExecuteDir());
        whiteList.add(PathManager.getInternal(context).getDataDir());
        whiteList.add(PathManager.getInternal(context).getDynamicProxyDir());

        // 删除无效的插件目录
        FileUtils.deleteFiles(PathManager.getInternal(context).getRootDir(), whiteList);
    }

    /**
     * 获取所有插件
     */
    @Deprecated
    public List<PluginInstance> getAllAgilePlugins() {
        return new ArrayList<>(mPluginList.values());
    }
    public List<PluginInstance> getAllPlugins() {
        // Returns a new list copied from the registry's values, so callers can change it without
        // touching mPluginList.
        return new ArrayList<>(mPluginList.values());
    }

    public boolean hasUpdate() {
        return mUpdatePluginList.size() > 0;
    }

    public ArrayList<PluginStatus> getUpdatePluginList() {
        // Returns the live list, not a copy.
        return mUpdatePluginList;
    }

    public boolean hasInstallFail() {
        return mInstallFailPluginMaps.size() > 0;
    }

    public HashMap<String, InstallRecord> getInstallFailPlugins() {
        // Returns the live map, not a copy.
        return mInstallFailPluginMaps;
    }

    public void setUpdateDelayTime(int delayTime) {
        // The value is read when the next check is re-posted, so checks already on the handler
        // keep their old delay.
        mUpdateDelayTime = delayTime;
    }


    public PluginInstance getPlugin(String pluginName) {
        return mPluginList.get(pluginName);
    }

    public void setLogout(ILog logout) {
        PluginLog.setLogger(logout);
    }

    public void setDebugMode(boolean enable) {
        DebugFlag.setDebugMode(enable);
    }

    /**
     * 是否为插件首次安装或被清除数据
     */
    public boolean isFirstInstall(String pluginName) {
        // Looks in the oat directory for the plugin's current version tag.
        String oatDir = PathManager.getInternal(mHostApplication).getOatDir(pluginName, VersionTagUtil.getVersionTag(mHostApplication, pluginName));
        File[] files = new File(oatDir).listFiles();
        // A missing or unreadable directory makes listFiles return null, which counts as not a
        // first install.
        if (files==null) {
            return false;
        }
        // Only an existing but empty directory counts as a first install.
        return files.length <= 0;
    }

    /**
     * 获取SDK指定的插件版本与已安装的是否不同
     */
    public boolean isNeedReinstall(PluginInfo pluginInfo) {
        // Missing input never triggers a reinstall.
        if (pluginInfo == null || pluginInfo.name == null || pluginInfo.md5 == null) return false;

        if (isFirstInstall(pluginInfo.name)) return true;

        String currentMD5 = ClassLoaderHelper.readPluginMd5(mHostApplication, PathManager.getInternal(mHostApplication).getVersionCheckPath(pluginInfo.name));
        // Any difference from the stored md5 triggers a reinstall, including when nothing is
        // stored and the read returns null.
        return !pluginInfo.md5.equals(currentMD5);
    }

    public void setLoadingViewProvider(LoadingViewProvider viewProvider) {
        mLoadingViewProvider = viewProvider;
    }

    public LoadingViewProvider getLoadingViewProvider() {
        return mLoadingViewProvider;
    }

    public List<PluginInfo> getPluginInfoList() {
        return mPluginInfoList;
    }

    /**
     * Holds an install request made before its plugin name was registered, until registration or
     * initPluginInfo replays it.
     */
    private static class PendingInstall{

        String name;
        InstallListener initListener;
        UpdateCallback updateListener;
        InstallStep installStep;

        PendingInstall(String name, InstallStep installStep, InstallListener initListener, UpdateCallback updateListener) {
            this.name = name;
            this.initListener = initListener;
            this.updateListener = updateListener;
            this.installStep = installStep;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PendingInstall)) return false;
            PendingInstall another = (PendingInstall) o;

            // Two requests are equal when their plugin names match, or when both names are null;
            // the listeners and step are ignored.
            return name == null ? another.name == null : name.equals(another.name);
        }
    }
}
