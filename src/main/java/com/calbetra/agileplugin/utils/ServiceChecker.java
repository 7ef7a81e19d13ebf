/*
 * Decides, for a host service whose AGILE_PLUGIN meta-data names a plugin, whether that plugin
 * must be installed first. The public entry points use reflection to reach ServiceChecker_ or
 * ServiceChecker in the topmost class loader and call checkFromTop there. checkFromTop resolves
 * the service, reads the plugin name and calls checkInner. checkInner either descends into a ready
 * plugin through checkNextLevelReady, which may chain on through that plugin's class loader, or
 * starts an asynchronous install and returns at once.
 */
package com.calbetra.agileplugin.utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.log.PluginLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ServiceChecker {

    /**
     * Meta-data key whose value names the plugin a service depends on; it is read from the host's
     * and each plugin's service entries.
     */
    public static final String META_KEY = "AGILE_PLUGIN";

    public static ComponentName checkServiceReady(ServiceInfo serviceInfo, ClassLoader classLoader, final Runnable callback) {
        return checkServiceReady(null, serviceInfo, classLoader, callback);
    }

    public static ComponentName checkServiceReady(Intent intent, ClassLoader classLoader, final Runnable callback) {
        return checkServiceReady(intent, null, classLoader, callback);
    }

    private static ComponentName checkServiceReady(Intent intent, ServiceInfo serviceInfo, ClassLoader classLoader, final Runnable callback) {
        // Any reflection failure, including a missing class or method, is swallowed and yields
        // null.
        ClassLoader targetLoader = findTopLevelClassLoader(classLoader);
        Class ServiceChecker_ = loadClass(targetLoader, "com.calbetra.agileplugin.utils.ServiceChecker_");
        if(null == ServiceChecker_) {
            ServiceChecker_ = loadClass(targetLoader, "com.calbetra.agileplugin.utils.ServiceChecker");
        }
        Method m = getMethod(ServiceChecker_, "checkFromTop", Intent.class, ServiceInfo.class, Runnable.class);
        return (ComponentName) invokeMethod(m, null, intent, serviceInfo, callback);

    }

    private static ComponentName checkFromTop(Intent intent, ServiceInfo serviceInfo, final Runnable callback) {
        Application application = AgilePluginManager.instance().getHostApplication();
        if(null == serviceInfo) {
            PackageManager packageManager = application.getPackageManager();
            // With no ServiceInfo given, the intent is resolved and only the first matching
            // service is used; meta-data is requested so the plugin key can be read.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA);
            if(null != resolveInfoList && resolveInfoList.size() > 0) {
                serviceInfo = resolveInfoList.get(0).serviceInfo;
            }
        }
        // Only services declared by the host package itself, with a name and meta-data, are
        // considered; anything else returns null.
        if(null != serviceInfo
                && application.getApplicationInfo().packageName.equals(serviceInfo.packageName)
                && !TextUtils.isEmpty(serviceInfo.name)
                && null != serviceInfo.metaData) {
            String pluginName = serviceInfo.metaData.getString(META_KEY);
            if(TextUtils.isEmpty(pluginName)) {
                return null;
            }
            String serviceName = serviceInfo.name;
            return checkInner(pluginName, serviceName, application.getApplicationInfo().packageName, callback);
        }
        return null;
    }

    /**
     * Returns the component from a deeper plugin when one is found, and the host component while
     * an install is pending. It returns null when the plugin is ready but adds no further level,
     * or on error.
     */
    private static ComponentName checkInner(final String pluginName, final String serviceName, final String packageName, final Runnable callback) {
        try{
            if(AgilePluginManager.instance().isPluginReady(pluginName)) {
                ComponentName componentName = checkNextLevelReady(AgilePluginManager.instance().getPlugin(pluginName), serviceName, packageName, callback);
                if(null != componentName) {
                    return componentName;
                }
            } else {
                PluginLog.d("APlugin", "start install plugin: " + pluginName);
                // The install runs asynchronously, and this method returns the host component
                // straight away. On success the next level is checked, and callback runs only if
                // that check returns null; when a deeper plugin is found, callback has been passed
                // down to its checkInner instead. Failure is only logged, and callback is not run.
                AgilePluginManager.instance().install(pluginName, new InstallListener() {
                    @Override
                    public void onInitSuspend(InstallRecord installRecord) {

                    }

                    @Override
                    public void onInitSuccess(InstallRecord installRecord) {
                        ComponentName componentName = checkNextLevelReady(AgilePluginManager.instance().getPlugin(pluginName), serviceName, packageName, callback);
                        if(null == componentName) {
                            callback.run();
                        }
                    }

                    @Override
                    public void onInitFailure(InstallRecord installRecord) {
                        PluginLog.e("APlugin", "check plugin install:" + pluginName + " for service:" + serviceName + " fail. error：" + installRecord.getErrorCode());
                    }
                }, null);
                return new ComponentName(packageName, serviceName);
            }
        } catch (Exception e) {
            PluginLog.e("APlugin", "check plugin install fail: " + pluginName, e);
        }
        return null;
    }

    private static ComponentName checkNextLevelReady(PluginInstance pluginInstance, String serviceName, String packageName, final Runnable callback) {
        // Looks for the same service name among the plugin's declared services, and the first
        // match ends the search. If that entry names another plugin, checkInner runs through the
        // ServiceChecker loaded by this plugin's class loader. For example, host service S tagged
        // with plugin A, where A's S is tagged with B, leads to checkInner for B.
        if(null != pluginInstance.getPackageInfo().services) {
            for(ServiceInfo info : pluginInstance.getPackageInfo().services) {
                if(serviceName.equals(info.name)) {
                    if(null != info.metaData) {
                        String pluginName = info.metaData.getString(META_KEY);
                        if(!TextUtils.isEmpty(pluginName)) {
                            Class serviceChecker = loadClass(pluginInstance.getPluginClassLoader(), "com.calbetra.agileplugin.utils.ServiceChecker");
                            Method m = getMethod(serviceChecker, "checkInner", String.class, String.class, String.class, Runnable.class);
                            return (ComponentName) invokeMethod(m, null, pluginName, serviceName, packageName, callback);
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    private static Class loadClass(ClassLoader classLoader, String className) {
        Class clzz = null;
        try {
            clzz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
        }
        return clzz;
    }

    @SuppressWarnings({"JavaReflectionMemberAccess"})
    public static ClassLoader findTopLevelClassLoader(ClassLoader originClassLoader) {
        // getDeclaredField only sees fields declared by the loader's own class, not its
        // superclasses. The chain is followed until a loader lacks the field or holds a null or
        // non-ClassLoader value.
        Field field = getField(originClassLoader.getClass(), "mParentClassLoader");
        if(null != field) {
            try {
                Object parent = field.get(originClassLoader);
                if(parent instanceof ClassLoader) {
                    return findTopLevelClassLoader((ClassLoader) parent);
                }
            } catch (IllegalAccessException e) {
            }
        }
        return originClassLoader;
    }

    /**
     * Returns null both for a void or null result and for any exception from the call.
     */
    private static Object invokeMethod(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
        }
        return null;
    }

    private static Method getMethod(Class clazz, String name, Class... paramTypes) {
        try {
            Method m = clazz.getDeclaredMethod(name, paramTypes);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
        }
        return null;
    }

    private static Field getField(Class clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
        }
        return null;
    }
}
