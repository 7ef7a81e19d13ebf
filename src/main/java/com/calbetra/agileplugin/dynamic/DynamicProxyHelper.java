package com.calbetra.agileplugin.dynamic;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.InstallListener;
import com.calbetra.agileplugin.entity.InstallRecord;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.utils.ClassLoaderHelper;
import com.calbetra.agileplugin.utils.LogTagUtils;

public class DynamicProxyHelper {
    private static final String TAG = LogTagUtils.buildTag(DynamicProxyHelper.class.getSimpleName());

    /**
     * Wraps the final framework call so launchActivity can share its lookup, install and proxy
     * steps across plain, for-result, from-child and from-fragment launches.
     */
    interface IntentLauncher {
        void launch(Intent intent);
    }

    /**
     * Returns true when the intent resolves to no installed activity at all, or when it resolves
     * to the plugin application's own package. Intents that resolve to the host package or to any
     * other package are launched normally, and nothing is proxied while dynamic proxying is
     * disabled for the plugin.
     */
    private static boolean shouldProxyActivity(Intent intent, final Context context, PluginInstance pluginInstance) {
        if (!pluginInstance.isDynamicProxyEnabled()) {
            return false;
        }

        ComponentInfo componentInfo = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (componentInfo == null) {
            return true;
        }

        // The host check runs first, so if host and plugin report the same package name the intent
        // is left to the host.
        if (pluginInstance.getHostApplication().getPackageName().equals(componentInfo.packageName)) {
            return false;
        } else if (pluginInstance.getApplication().getPackageName().equals(componentInfo.packageName)) {
            return true;
        }

        return false;
    }

    /**
     * Makes the same decision as shouldProxyActivity, but resolves through resolveService. A null
     * ResolveInfo, or one without serviceInfo, counts as an unresolved intent and is proxied.
     */
    private static boolean shouldProxyService(Intent intent, final Context context, PluginInstance pluginInstance) {
        if (!pluginInstance.isDynamicProxyEnabled()) {
            return false;
        }

        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
        if (resolveInfo == null || resolveInfo.serviceInfo == null) {
            return true;
        }

        if (pluginInstance.getHostApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return false;
        } else if (pluginInstance.getApplication().getPackageName().equals(resolveInfo.serviceInfo.packageName)) {
            return true;
        }

        return false;
    }
    /**
     * Returns true once the intent has been handed to the proxy path, even if the launch later
     * fails inside launchActivity and is only logged. False tells the caller to do the ordinary
     * launch itself, and any null argument also gives false.
     */
    public static boolean tryStartActivity(PluginInstance pluginInstance, Context context, Intent intent, Bundle options) {
        if (pluginInstance == null || intent == null || context == null) {
            return false;
        }

        final boolean shouldProxy = shouldProxyActivity(intent,context,pluginInstance);
        if (shouldProxy) {
            startActivity(pluginInstance.getPluginInfo(),intent,context,options);
            return true;
        }

        return false;
    }
    /**
     * Has the same contract as tryStartActivity: the proxy decision is resolved against the
     * activity, and the result comes back through requestCode.
     */
    public static boolean tryStartActivityForResult(PluginInstance pluginInstance,
            final Activity activity, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInstance == null || intent == null || activity == null) {
            return false;
        }

        final boolean shouldProxy = shouldProxyActivity(intent, activity, pluginInstance);
        if (shouldProxy) {
            startActivityForResult(pluginInstance.getPluginInfo(), activity,intent,requestCode,options);
            return true;
        }

        return false;
    }
    /**
     * Has the same contract as tryStartActivityForResult, but both the parent activity and the
     * child must be non-null.
     */
    public static boolean tryStartActivityFromChild(PluginInstance pluginInstance,
            final Activity activity, final Activity child, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInstance == null || intent == null || activity == null || child == null) {
            return false;
        }

        final boolean shouldProxy = shouldProxyActivity(intent, activity, pluginInstance);
        if (shouldProxy) {
            startActivityFromChild(pluginInstance.getPluginInfo(), activity,child,intent,requestCode,options);
            return true;
        }

        return false;
    }
    /**
     * Has the same contract as tryStartActivityForResult, launching on behalf of an
     * android.app.Fragment.
     */
    public static boolean tryStartActivityFromFragment(PluginInstance pluginInstance,
            final Activity activity, final Fragment fragment, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInstance == null || intent == null || activity == null || fragment == null) {
            return false;
        }

        final boolean shouldProxy = shouldProxyActivity(intent, activity, pluginInstance);
        if (shouldProxy) {
            startActivityFromFragment(pluginInstance.getPluginInfo(), activity,fragment,intent,requestCode,options);
            return true;
        }

        return false;
    }
    /**
     * Returns the ComponentName produced by startService when the intent is proxied. Null means
     * the caller should start the service normally, and null is also returned for null arguments.
     */
    public static ComponentName tryStartService(PluginInstance pluginInstance, Intent intent, Context context) {
        if (pluginInstance == null || intent == null || context == null) {
            return null;
        }

        final boolean shouldProxy = shouldProxyService(intent, context, pluginInstance);
        if (shouldProxy) {
            return startService(pluginInstance.getPluginInfo(), intent, context);
        }

        return null;
    }
    /**
     * False covers three cases: no proxying applies, the proxied bind itself returned false, or
     * the bind was deferred behind an install.
     */
    public static boolean tryBindService(PluginInstance pluginInstance, Intent intent, ServiceConnection conn, int flags, Context context) {
        if (pluginInstance == null || intent == null || context == null) {
            return false;
        }

        final boolean shouldProxy = shouldProxyService(intent, context, pluginInstance);
        if (shouldProxy) {
            return bindService(pluginInstance.getPluginInfo(), intent, conn, flags, context);
        }

        return false;
    }
    /**
     * The Bundle overload of Context.startActivity exists from API 16 (JELLY_BEAN). Below that, or
     * when options is null, the plain call is used and options are dropped.
     */
    public static void startActivity(PluginInfo pluginInfo, Intent intent, final Context context, final Bundle options) {
        if (pluginInfo == null || intent == null || context == null) {
            return;
        }

        launchActivity(pluginInfo, context, intent,new IntentLauncher(){

            @Override
            public void launch(Intent intent) {
                if (options != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, options);
                } else {
                    context.startActivity(intent);
                }
            }
        });
    }
    /**
     * Unlike startActivity, this uses the Bundle overload whenever API 16+ is available, even with
     * null options, which the framework accepts.
     */
    public static void startActivityForResult(PluginInfo pluginInfo, final Activity activity, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInfo == null || intent == null || activity == null) {
            return;
        }

        launchActivity(pluginInfo, activity, intent,new IntentLauncher(){

            @Override
            public void launch(Intent intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityForResult(intent, requestCode, options);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }
    /**
     * Launches through the parent activity on behalf of the child; options are passed only on API
     * 16+.
     */
    public static void startActivityFromChild(PluginInfo pluginInfo, final Activity activity, final Activity child, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInfo == null || intent == null || activity == null || child == null) {
            return;
        }

        launchActivity(pluginInfo, activity, intent,new IntentLauncher(){

            @Override
            public void launch(Intent intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityFromChild(child, intent, requestCode, options);
                } else {
                    activity.startActivityFromChild(child, intent, requestCode);
                }
            }
        });
    }
    /**
     * Launches through the activity on behalf of the fragment; options are passed only on API 16+.
     */
    public static void startActivityFromFragment(PluginInfo pluginInfo, final Activity activity, final Fragment fragment, Intent intent, final int requestCode, final Bundle options) {
        if (pluginInfo == null || intent == null || activity == null || fragment == null) {
            return;
        }

        launchActivity(pluginInfo, activity, intent,new IntentLauncher(){

            @Override
            public void launch(Intent intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.startActivityFromFragment(fragment, intent, requestCode, options);
                } else {
                    activity.startActivityFromFragment(fragment, intent, requestCode);
                }
            }
        });
    }
    /**
     * Mutates the caller's intent first, so the serialized plugin info also travels inside the
     * original intent that the proxy intent wraps. A lookup miss defers the launch to
     * installThenRun, where a second miss is only logged. Exceptions from building or launching
     * the proxy intent are caught and logged, so callers never see a launch failure.
     */
    private static void launchActivity(final PluginInfo pluginInfo, final Context context, final Intent intent, final IntentLauncher launcher) {
        intent.putExtra("agile_plugin_info",pluginInfo.toJsonString());
        final ReceiverRecord info = findActivityInfo(context,pluginInfo.name, intent);
        if (info == null) {
            PluginLog.e(TAG,"start activity: " + intent + ", dynamic activity info is null, try to load plugin info.");
            DynamicProxyHelper.installThenRun(pluginInfo,new Runnable() {
                @Override
                public void run() {
                    // The lookup is repeated because the plugin's PluginPackage becomes available
                    // only once installation has loaded the APK.
                    ReceiverRecord activityInfo = findActivityInfo(context, pluginInfo.name, intent);
                    if (activityInfo != null) {
                        PluginLog.e(TAG,"start activity: " + intent + ", dynamic activity info: " + activityInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(activityInfo, intent,pluginInfo);
                            launcher.launch(proxyIntent);
                        } catch (Exception e) {
                            PluginLog.e(TAG,"start activity fail, intent: " + intent + ", activity name: " + activityInfo.componentInfo.name + ", plugin: " + activityInfo.plugin.pluginId,e);
                        }
                    } else {
                        PluginLog.e(TAG,"start activity: " + intent + ", dynamic activity info is null, maybe not exist.");
                    }
                }
            });
        } else {
            PluginLog.e(TAG,"start activity: " + intent + ", dynamic activity info: " + info.componentInfo.name + ", start it.");
            try {
                Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(info, intent,pluginInfo);
                launcher.launch(proxyIntent);
            } catch (Exception e) {
                PluginLog.e(TAG,"start activity fail, intent: " + intent + ", activity name: " + info.componentInfo.name + ", plugin: " + info.plugin.pluginId,e);
            }
        }
    }

    /**
     * When the component is found straight away, returns the plugin component that was actually
     * requested, not the proxy that gets started. On a lookup miss it returns a name for the
     * host's AgileTransitService0 straight after requesting the deferred start, whatever that
     * start's outcome.
     */
    public static ComponentName startService(final PluginInfo pluginInfo, final Intent intent, final Context context)
    {
        if(pluginInfo == null || intent == null  || context == null)
        {
            return null;
        }
        intent.putExtra("agile_plugin_info",pluginInfo.toJsonString());
        final ReceiverRecord info = findServiceInfo(context,pluginInfo.name, intent);
        if(info == null)
        {
            PluginLog.e(TAG,"start service: " + intent + ", dynamic service info is null, try to load plugin info.");
            DynamicProxyHelper.installThenRun(pluginInfo,new Runnable(){
                public void run() {
                    final ReceiverRecord serviceInfo = findServiceInfo(context,pluginInfo.name,intent);
                    if(serviceInfo != null) {
                        PluginLog.e(TAG,"start service: " + intent + ", dynamic service info: " + serviceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(serviceInfo,intent,pluginInfo);
                            // Starts through the application context rather than the context that
                            // was passed in.
                            context.getApplicationContext().startService(proxyIntent);
                        } catch (Exception e) {
                            PluginLog.e(TAG,"start service fail, intent:"+intent+" service name:" + serviceInfo.componentInfo.name + " plugin:" + serviceInfo.plugin.pluginId,e);
                        }
                    } else {
                        PluginLog.e(TAG,"start service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });
            return new ComponentName(context.getPackageName(), "com.calbetra.agileplugin.dynamic.transit.AgileTransitService0");
        } else {
            PluginLog.e(TAG,"start service: " + intent + ", dynamic service info: " + info.componentInfo.name + ", start it.");
            try {
                Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(info,intent,pluginInfo);
                context.getApplicationContext().startService(proxyIntent);
            } catch (Exception e) {
                PluginLog.e(TAG,"start service fail, intent:"+intent+" service name:" + info.componentInfo.name + " plugin:" + info.plugin.pluginId,e);
            }
            // Start failures caught above are only logged, and this return value does not reflect
            // them.
            return new ComponentName(info.componentInfo.packageName, info.componentInfo.name);
        }
    }
    /**
     * The binding is made on the application context, not on the passed context. On a lookup miss
     * it returns false at once, even though the deferred bind may still succeed later and deliver
     * callbacks to conn.
     */
    public static boolean bindService(final PluginInfo pluginInfo, final Intent intent,final ServiceConnection conn,final int flags,final Context context)
    {
        if(pluginInfo == null || intent == null  || context == null)
        {
            return false;
        }
        intent.putExtra("agile_plugin_info",pluginInfo.toJsonString());
        final ReceiverRecord info = findServiceInfo(context,pluginInfo.name, intent);
        if(info == null)
        {
            PluginLog.e(TAG,"bind service: " + intent + ", dynamic service info is null, try to load plugin info.");
            DynamicProxyHelper.installThenRun(pluginInfo,new Runnable(){

                public void run() {
                    final ReceiverRecord serviceInfo = findServiceInfo(context,pluginInfo.name,intent);
                    if(serviceInfo != null) {
                        PluginLog.e(TAG,"bind service: " + intent + ", dynamic service info: " + serviceInfo.componentInfo.name + ", start it.");
                        try {
                            Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(serviceInfo,intent,pluginInfo);
                            context.getApplicationContext().bindService(proxyIntent, conn, flags);
                        } catch (Exception e) {
                            PluginLog.e(TAG,"bind service fail, intent:"+intent+" service name:" + serviceInfo.componentInfo.name + " plugin:" + serviceInfo.plugin.pluginId,e);
                        }
                    } else {
                        PluginLog.e(TAG,"bind service: " + intent + ", dynamic service info is null, maybe not exist.");
                    }
                }
            });
            return false;
        } else {
            PluginLog.e(TAG,"bind service: " + intent + ", dynamic service info: " + info.componentInfo.name + ", start it.");
            try {
                Intent proxyIntent = DynamicProxyManager2.getInstance().createProxyIntent(info,intent,pluginInfo);
                return context.getApplicationContext().bindService(proxyIntent, conn, flags);
            } catch (Exception e) {
                PluginLog.e(TAG,"bind service fail, intent:"+intent+" service name:" + info.componentInfo.name + " plugin:" + info.plugin.pluginId,e);
                return false;
            }
        }
    }
    /**
     * Delivery goes through ReceiverDispatcher against the plugin's PluginPackage. When
     * installation is needed, the broadcast waits for full initialization in onInitSuccess, unlike
     * installThenRun, which stops at INSTALL_LOADED_APK. An install failure drops the broadcast
     * after logging.
     */
    public static void dispatchToStaticReceiver(final PluginInfo pluginInfo, final Intent intent, final Context context) {
        if (pluginInfo == null || intent == null || context == null) {
            return;
        }
        //发广播给静态receiver。
        if (!pluginInfo.isThird) {
            //不是三方插件，不需要再往下送broadcast了。
            return;
        }

        //如果已经安装就直接发送
        if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            dispatchInstalledPlugin(pluginInfo, intent, context);
        } else {//没安装需要先安装。
            AgilePluginManager.instance().install(pluginInfo,new InstallListener(){
                @Override
                public void onInitSuspend(InstallRecord record) {
                }

                @Override
                public void onInitSuccess(InstallRecord record) {
                    dispatchInstalledPlugin(pluginInfo, intent, context);
                }

                @Override
                public void onInitFailure(InstallRecord record) {
                    PluginLog.e(TAG, "send broadcast to static receiver, install third " + pluginInfo.name + " fail, installResult: " + record.toString());
                }
            },null);
            // Logged right after the install request, which may be before the listener has
            // dispatched anything.
            PluginLog.d(TAG, "send broadcast to static receiver,  plugin install: " + pluginInfo.name + " intent: " + intent);
        }
    }

    /**
     * Drops the broadcast without logging when the plugin or its PluginPackage cannot be found.
     */
    private static void dispatchInstalledPlugin(final PluginInfo pluginInfo, final Intent intent, final Context context) {
        PluginInstance instance = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        if (instance == null) {
            return;
        }
        PluginPackage pkg = instance.getDynamicProxy();
        if (pkg == null) {
            return;
        }
        ReceiverDispatcher.sendBroadcast(intent,context,pkg,pluginInfo);
    }

    /**
     * Targets one named receiver class. Unlike dispatchToStaticReceiver there is no isThird check,
     * so any plugin is installed if it is not ready. A null or empty className returns before
     * anything happens.
     */
    public static void dispatchToReceiver(final PluginInfo pluginInfo, final String className, final Intent intent, final Context context)
    {
        if (pluginInfo == null || TextUtils.isEmpty(className) || intent == null || context == null) {
            return;
        }

        if (AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            dispatchToPluginReceiver(pluginInfo, className, intent, context);
        } else {
            AgilePluginManager.instance().install(pluginInfo,new InstallListener(){
                @Override
                public void onInitSuspend(InstallRecord record) {
                }

                @Override
                public void onInitSuccess(InstallRecord record) {
                    dispatchToPluginReceiver(pluginInfo, className, intent, context);
                }

                @Override
                public void onInitFailure(InstallRecord record) {
                    PluginLog.e(TAG,"send broadcast to one receiver, install third " + pluginInfo.name + " fail, installResult: " + record.toString());

                }
            },null);
            PluginLog.d(TAG, "send broadcast to one receiver, plugin install: " + pluginInfo.name + " intent: " + intent);
        }
    }

    /**
     * Public and unguarded: pluginInfo must be non-null. Nothing is sent if the plugin or its
     * PluginPackage cannot be found.
     */
    public static void dispatchToPluginReceiver(final PluginInfo pluginInfo, final String className, final Intent intent, final Context context) {
        PluginInstance plugin = AgilePluginManager.instance().getPlugin(pluginInfo.name);
        if (plugin == null) {
            return;
        }
        PluginPackage pkg = plugin.getDynamicProxy();
        if (pkg == null) {
            return;
        }
        ReceiverDispatcher.sendBroadcast(intent,className,context,pkg,pluginInfo);
    }

    /**
     * Each missing link yields null: a null intent, an empty plugin name, an unregistered plugin
     * or no PluginPackage. launchActivity reads null as a reason to install first.
     */
    private static ReceiverRecord findActivityInfo(Context context,String pluginName, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }
        PluginInstance pluginInstance = AgilePluginManager.instance().getPlugin(pluginName);
        if (pluginInstance == null) {
            return null;
        }
        PluginPackage dProxy = pluginInstance.getDynamicProxy();
        if (dProxy == null) {
            return null;
        }
        return dProxy.findActivity(intent,context);
    }
    /**
     * Service counterpart of findActivityInfo with the same null rules; startService and
     * bindService read null as a reason to install first.
     */
    private static ReceiverRecord findServiceInfo(Context context,String pluginName, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (TextUtils.isEmpty(pluginName)) {
            return null;
        }
        PluginInstance pluginInstance = AgilePluginManager.instance().getPlugin(pluginName);
        if (pluginInstance == null) {
            return null;
        }
        PluginPackage dProxy = pluginInstance.getDynamicProxy();
        if (dProxy == null) {
            return null;
        }
        return dProxy.findService(intent,context);
    }
    //改写为代理 provider 的 authority，并在原路径前加上插件名
    public static Uri resolveProviderUri(PluginInfo pluginInfo,Uri uri) {
        // Null inputs, a plugin that is not ready, or an authority with no proxy provider all
        // return uri unchanged.
        if(pluginInfo == null || uri == null) {
            return uri;
        }
        if(AgilePluginManager.instance().isPluginReady(pluginInfo.name)) {
            final ProviderInfo providerInfo = findProviderInfo(pluginInfo,uri);
            if(providerInfo == null) {
                PluginLog.e(TAG,"call plugin provider dynamic provider not find, plugin: " + pluginInfo.name + " uri: " + uri);
                return uri;
            }
            String uriString=uri.toString();
            int index=uriString.indexOf("://");
            String providerAuthorities=providerInfo.authority;
            String scheme=uriString.substring(0,index+3);
            String realUrl=scheme+providerAuthorities+"/"+pluginInfo.name+"/" + uriString.substring(scheme.length());
            return Uri.parse(realUrl);
        } else {
            PluginLog.e(TAG,"call plugin provider plugin not install: " + pluginInfo.name + " uri: " + uri);
            return uri;
        }
    }

    /**
     * Looks up a plugin's provider record by authority. It returns null for empty arguments, an
     * unregistered plugin, or a plugin without a PluginPackage.
     */
    public static ReceiverRecord findComponent(String pluginName, String cpName)
    {
        if(TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(cpName)) {
            return null;
        }
        PluginInstance pluginInstance = AgilePluginManager.instance().getPlugin(pluginName);
        if (pluginInstance == null) {
            return null;
        }
        PluginPackage dProxy = pluginInstance.getDynamicProxy();
        if (dProxy == null) {
            return null;
        }
        return dProxy.findProviderByAuthority(cpName);
    }

    /**
     * Maps the uri's authority to the plugin's provider record, then to the host proxy provider
     * that DynamicProxyManager2 holds for that record. Returns null when no record is found.
     */
    private static ProviderInfo findProviderInfo(final PluginInfo pluginInfo, Uri uri) {
        final String authority = ClassLoaderHelper.parseAuthority(uri.toString());
        final ReceiverRecord cpRecord = findComponent(pluginInfo.name,authority);
        if(cpRecord == null) {
            return null;
        }
        return DynamicProxyManager2.getInstance().getProxyProvider(cpRecord);
    }

    /**
     * Runs task once installation reaches INSTALL_LOADED_APK, reported either as a suspend at or
     * past that step or as success. The listener unregisters itself before running task. On
     * failure, task never runs and nothing is logged here.
     */
    private static void installThenRun(final PluginInfo pluginInfo, final Runnable task) {
        //只需安装到 INSTALL_LOADED_APK 阶段即可查找组件，不必等待初始化完成。
        AgilePluginManager.instance().install(pluginInfo,InstallStep.INSTALL_LOADED_APK,new InstallListener(){
            @Override
            public void onInitSuspend(InstallRecord record) {
                PluginLog.e(TAG, "plugin install by step: " + record.getStep());
                // Steps compare by their natural ordering, so a suspend at any step ordered at or
                // after INSTALL_LOADED_APK triggers the task. Earlier suspends are only logged.
                if (record.getStep().compareTo(InstallStep.INSTALL_LOADED_APK) >= 0) {
                    AgilePluginManager.instance().removePluginInitListener(record.getPluginName(),this);
                    task.run();
                }
            }

            @Override
            public void onInitSuccess(InstallRecord record) {
                AgilePluginManager.instance().removePluginInitListener(record.getPluginName(),this);
                task.run();
            }

            @Override
            public void onInitFailure(InstallRecord record) {
            }
        },null);
    }
}
