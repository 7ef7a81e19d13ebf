/*
 * Installs a plugin through AgilePluginManager and runs a caller's Runnable once the install
 * reports success. It also provides static reflective helpers for activities and component names.
 * startAndDoInit stores a fresh InstallListener in mPluginInitListener and passes it to install,
 * using either the full PluginInfo or only the plugin name. removeRunnable unregisters that same
 * listener under mPluginName, so it belongs after startAndDoInit. isPluginActivity and
 * isProxyActivity read a public getActivityType method by reflection. getOptComponentName rewrites
 * a class name by checking each enclosing class against the plugin's declared components.
 */
package com.calbetra.agileplugin.proxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.PluginInfo;

import java.lang.reflect.Method;

public class PluginProxy {
    /**
     * Bound to the main looper, so every posted initRunnable runs on the main thread whichever
     * thread delivers the install callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private InstallListener mPluginInitListener;
    private String mPluginName = null;
    private PluginInfo mPluginInfo = null;

    /**
     * This is the only constructor that sets mPluginInfo, and only then does install receive the
     * full PluginInfo rather than the name.
     */
    public PluginProxy(PluginInfo info) {
        mPluginInfo = info;
        mPluginName = info.name;
    }

    public PluginProxy(String pluginName) {
        mPluginName = pluginName;
    }

    /**
     * 启动一个插件，并在启动完成后执行 initRunnable
     * 如果回调在主线程，则直接执行 initRunnable，否则投递到主线程执行
     *
     * @param initRunnable 插件启动完成后执行的方法
     */
    public void startAndDoInit(Runnable initRunnable) {
        startAndDoInit(initRunnable, true);
    }

    /**
     * 启动一个插件，并在启动完成后执行 initRunnable
     * 如果回调在主线程且 sync 为 true，则直接执行 initRunnable，否则投递到主线程执行
     *
     * @param initRunnable 插件启动完成后执行的方法
     * @param sync         initRunnable 执行是否同步，只在回调在主线程的时候有效
     */
    public void startAndDoInit(final Runnable initRunnable, final boolean sync) {
        mPluginInitListener = new InstallListener() {
            @Override
            public void onInitSuccess(InstallRecord record) {
                // Compares the current thread with the main looper's thread to decide whether the
                // runnable can run in place.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    if (sync) {
                        initRunnable.run();
                    } else {
                        // Posting even on the main thread delays the runnable until the current
                        // message finishes, so it runs after onInitSuccess has returned.
                        mHandler.post(initRunnable);
                    }
                } else {
                    mHandler.post(initRunnable);
                }
            }

            @Override
            public void onInitSuspend(InstallRecord record) {

            }

            @Override
            public void onInitFailure(InstallRecord record) {

            }
        };

        if (mPluginInfo != null) {
            AgilePluginManager.instance().install(mPluginInfo, mPluginInitListener, null);
        } else {
            AgilePluginManager.instance().install(mPluginName, mPluginInitListener, null);
        }
    }

    /**
     * Removes the init listener registered by startAndDoInit.
     */
    public void removeRunnable() {
        AgilePluginManager.instance().removePluginInitListener(mPluginName, mPluginInitListener);
    }

    /**
     * 插件是否已经就绪，可以被加载
     */
    public boolean isPluginReady(String pluginName) {
        return AgilePluginManager.instance().isPluginReady(pluginName);
    }

    /**
     * Any reflection failure yields false: a missing method, a result that is not an Integer, or a
     * null result that fails unboxing. Only the value 1 counts as a plugin activity.
     */
    public static boolean isPluginActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        int type = -1;
        try {
            Method method = activity.getClass().getMethod("getActivityType");
            type = (Integer) method.invoke(activity);
        } catch (Exception e) {
            return false;
        }
        return type == 1;
    }

    public static boolean isProxyActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        int type = -1;
        try {
            Method method = activity.getClass().getMethod("getActivityType");
            type = (Integer) method.invoke(activity);
        } catch (Exception e) {
            return false;
        }
        // Only the value 2 counts as a proxy activity.
        return type == 2;
    }

    /**
     * 调用代理 activity 的 initCallback 方法进行初始化
     */
    public static void initCallback(
        ActivityInfo activityInfo,
        Activity proxyActivity,
        Activity pluginActivity,
        boolean isProxy) {
        if (proxyActivity == null) {
            return;
        }
        try {
            Class clazz = proxyActivity.getClass();
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly. Any failure is printed and swallowed, so the caller gets
            // no signal.
            Method method = clazz.getMethod("initCallback", ActivityInfo.class, Activity.class, boolean.class);
            method.setAccessible(true);
            method.invoke(proxyActivity, activityInfo, pluginActivity, isProxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在组件名后追加 "_"，外部类本身也是已声明组件时同样追加
    protected static String getOptComponentName(String pluginName, String componentName) {
        // Example: componentName "a.B$C$D", where only "a.B" is declared. start begins as
        // "a.B$C$D_". The first pass trims to "a.B$C", which is not declared. The second pass
        // trims to "a.B", which is declared, so start becomes "a.B_$C$D_". The loop then stops
        // because no "$" is left.
        String start = componentName + "_";
        // Each pass removes the innermost nesting level, so every enclosing class is checked, from
        // the innermost outward.
        while (componentName.contains("$")) {
            componentName = componentName.substring(0, componentName.lastIndexOf("$"));
            if (hasComponentInfo(pluginName, componentName)) {
                // String.replace changes every occurrence of the enclosing name in start, not only
                // its first one.
                start = start.replace(componentName, componentName + "_");
            }
        }
        return start;
    }

    /**
     * 判断插件是否声明了该名称的组件
     */
    private static boolean hasComponentInfo(String pluginName, String componentName) {
        // Any exception during the lookup is swallowed, and the method returns false.
        try {
            PluginInstance plugin = AgilePluginManager.instance().getPlugin(pluginName);
            if (plugin == null) {
                return false;
            }

            PackageInfo packageInfo = plugin.getPackageInfo();
            if (packageInfo == null) {
                return false;
            }

            ActivityInfo[] list = packageInfo.activities;
            // Null component arrays are replaced by empty ones. Activities, services, receivers
            // and providers are searched in that order, and the first exact name match returns
            // true.
            for (ActivityInfo aInfo : list != null ? list : new ActivityInfo[0]) {
                if (aInfo.name.equals(componentName)) {
                    return true;
                }
            }

            ServiceInfo[] servicesList = packageInfo.services;
            for (ServiceInfo ser : servicesList != null ? servicesList : new ServiceInfo[0]) {
                if (ser.name.equals(componentName)) {
                    return true;
                }
            }

            ActivityInfo[] receivers = packageInfo.receivers;
            for (ActivityInfo receiveInfo : receivers != null ? receivers : new ActivityInfo[0]) {
                if (receiveInfo.name.equals(componentName)) {
                    return true;
                }
            }

            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo providerInfo : providers != null ? providers : new ProviderInfo[0]) {
                if (providerInfo.name.equals(componentName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
