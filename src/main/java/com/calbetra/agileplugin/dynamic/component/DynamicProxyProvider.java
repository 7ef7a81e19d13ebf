/*
 * Routes every query, getType, insert, delete and update that the host provider receives to a
 * provider instance inside a plugin. The first two path segments of the incoming URI name the
 * plugin and the plugin provider's authority. getPluginProvider uses them as a cache key and
 * builds the instance through createPluginProvider on a miss. getPluginProviderUri strips the
 * proxy prefix to give the URI the plugin provider is addressed with. Each call pairs both in a
 * ProviderRecord, and when either cannot be built the call returns null, or 0 for delete and
 * update.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.dynamic.ReceiverRecord;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginRuntime;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态代理代理ContentProvider
 *
 */
@SuppressWarnings("ALL")
public class DynamicProxyProvider extends ContentProvider {
    private static String TAG = LogTagUtils.getTag("DynamicProxyProvider");

    /**
     * Plugin provider instances keyed by "pluginName/authority", so each one is created once and
     * reused. A failed creation is stored as null, which get reports as a miss, so the next call
     * tries to create it again.
     */
    private Map<String, ContentProvider> mProviders = new HashMap();

    /**
     * 根据外部请求uri，从uri中解析出插件信息以及真实组件的信息，根据主键从缓存/创建插件实例，并进行返回
     * @param uri 外部访问的uri
     * @see #createPluginProvider(String, String)
     */
    private ContentProvider getPluginProvider(Uri uri) {
        if (uri == null) {
            PluginLog.e(TAG, "getPluginProvider uri null!");
            return null;
        }
        List<String> params = uri.getPathSegments();
        if (params != null && params.size() >= 2) {
            //插件名称
            String pluginName = params.get(0);
            //authority
            String authority = params.get(1);
            if (!TextUtils.isEmpty(pluginName) && !TextUtils.isEmpty(authority)) {
                //缓存key
                String key = pluginName + "/" + authority;

                //优先从缓存里面获取
                ContentProvider provider = mProviders.get(key);
                if (provider != null) {
                    return provider;
                }

                //没获取到，则创建
                if (!AgilePluginManager.instance().isPluginReady(pluginName)) {
                    PluginLog.e(TAG, "getPluginProvider plugin not ready!, uri:" + uri);
                }

                provider = createPluginProvider(pluginName, authority);
                mProviders.put(key, provider);
                return provider;
            } else {
                PluginLog.e(TAG, "getPluginProvider pluginName or authority null, uri:" + uri);
                return null;
            }
        } else {
            PluginLog.e(TAG, "getPluginProvider pathSegments null, uri:" + uri);
            return null;
        }
    }

    /**
     * 从插件中创建provider实例
     * @param pluginName 插件名称
     * @param authority 真实组件的authority
     */
    private static ContentProvider createPluginProvider(String pluginName, String authority) {
        // Any exception while looking up the plugin, loading the class, instantiating it or
        // attaching it is logged and turns into a null result.
        try {
            //插件类加载器
            PluginClassLoader pluginClassLoader = AgilePluginManager.instance().getPlugin(pluginName).getPluginClassLoader();
            //插件runtime
            PluginRuntime pluginRuntime = AgilePluginManager.instance().getPlugin(pluginName).getPluginContext();

            //从插件信息里面获取真实的组件信息
            ReceiverRecord record = DynamicProxyHelper.findComponent(pluginName, authority);
            // findComponent supplies the plugin's declared component info for this authority;
            // without it there is no class name to load.
            if (record == null) {
                PluginLog.e(TAG, "init fail, DynamicComponentInfo null!");
                return null;
            }

            ContentProvider provider = null;

            //插件的真正组件类名
            String className = record.componentInfo.name;
            Class clazz = null;

            // Optimized-startup plugins load the class name with "_" appended through loadClass,
            // for example com.demo.DataProvider becomes com.demo.DataProvider_. Other plugins use
            // loadOwnClass with the plain name.
            if (AgilePluginManager.instance().getPlugin(pluginName).isOptimizedStartup()) {
                //动态代理方式
                clazz = pluginClassLoader.loadClass(className + "_");
            } else {
                //插桩方式
                clazz = pluginClassLoader.loadOwnClass(className);
            }

            // newInstance needs a public no-argument constructor. attachInfo then binds the
            // instance to the plugin's runtime context and provider info, and
            // ContentProvider.attachInfo runs the instance's onCreate.
            provider = (ContentProvider) clazz.newInstance();

            //attach info
            provider.attachInfo(pluginRuntime, (ProviderInfo) record.componentInfo);

            return provider;
        } catch (Exception e) {
            PluginLog.e(TAG, "provider init fail: ", e);
        }
        return null;
    }

    /**
     * 根据外部的请求uri，创建ProviderRecord，作为后续真实provider和uri
     * @param uri 外部访问的uri
     * @see ProviderRecord
     */
    private ProviderRecord getProviderRecord(Uri uri) {
        // The provider is looked up first, so a plugin provider may be created and cached even
        // when the URI rewrite below fails.
        ContentProvider provider = getPluginProvider(uri);
        if (provider == null) {
            return null;
        }
        Uri tempUri = getPluginProviderUri(uri);
        if (tempUri == null) {
            return null;
        }

        return new ProviderRecord(provider, tempUri);
    }

    /**
     * 真实的provider和uri
     */
    private static class ProviderRecord {
        ContentProvider provider;
        Uri uri;

        public ProviderRecord(ContentProvider provider, Uri uri) {
            this.provider = provider;
            this.uri = uri;
        }
    }

    @Override
    public boolean onCreate() {
        // Does no work here; plugin providers are created lazily on the first request that names
        // them.
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ProviderRecord record = getProviderRecord(uri);
        if (record != null) {
            // The plugin provider receives the rewritten URI, not the proxy one, and its cursor is
            // returned directly.
            return record.provider.query(record.uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        ProviderRecord record = getProviderRecord(uri);
        if (record != null) {
            return record.provider.getType(record.uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProviderRecord record = getProviderRecord(uri);
        if (record != null) {
            return record.provider.insert(record.uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ProviderRecord record = getProviderRecord(uri);
        if (record != null) {
            return record.provider.delete(record.uri, selection, selectionArgs);
        }
        // Reports 0 affected rows when no plugin provider could be resolved.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        ProviderRecord record = getProviderRecord(uri);
        if (record != null) {
            return record.provider.update(record.uri, values, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * 外部访问代理ContentProvider的Uri带有插件和真实组件的前缀信息，需要去掉获取真实组件可以访问的Uri
     * @param uri 外部访问的Uri
     */
    private static Uri getPluginProviderUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        List<String> params = uri.getPathSegments();
        if (params != null && params.size() >= 2) {
            String authority = params.get(1);
            String uriStr = uri.toString();
            int position = uriStr.indexOf(authority);

            uriStr = uriStr.substring(position);

            return Uri.parse("content://" + uriStr);
        } else {
            PluginLog.e(TAG, "getPluginProviderUri pathSegments null, uri:" + uri);
        }
        return null;
    }
}
