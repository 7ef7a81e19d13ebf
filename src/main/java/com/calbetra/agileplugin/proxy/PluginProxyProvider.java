package com.calbetra.agileplugin.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginRuntime;
import com.calbetra.agileplugin.utils.LogTagUtils;
import com.calbetra.agileplugin.view.ViewProvider;

import java.io.FileNotFoundException;

/**
 * Provider 类型的代理.
 */
public abstract class PluginProxyProvider extends ContentProvider {

    private ContentProvider mRealProviderObject;
    private boolean mInitSuccess = false;
    private PluginProxy mPluginProxy;
    private ProviderInfo mProviderInfo = null;
    /**
     * A placeholder tag used until the constructor builds a tag for the plugin, and kept for good
     * if the constructor returns early.
     */
    private String TAG = "APlugin";

    public abstract String getPluginName();

    public abstract String getProviderName();

    /**
     * When ViewProvider.isProviderSet() is true, this returns before initBeforeConstructor runs
     * and leaves TAG at its default. getPluginName is called here before subclass fields are
     * initialized, so implementations should not depend on those fields.
     */
    public PluginProxyProvider() {
        if (ViewProvider.isProviderSet()) {
            return;
        }
        initBeforeConstructor();
        TAG = LogTagUtils.buildTag(getPluginName());
    }

    /**
     * An empty hook that subclasses may override. It runs before TAG is rebuilt.
     */
    protected void initBeforeConstructor() {
    }

    @Override
    public void attachInfo(Context privateContext, ProviderInfo info) {
        // The info is stored before super.attachInfo because the platform's attachInfo calls
        // onCreate. Storing it afterwards would leave mProviderInfo null when init runs
        // synchronously.
        mProviderInfo = info;
        super.attachInfo(privateContext, info);
    }

    public boolean isPluginReady() {
        return AgilePluginManager.instance().isPluginReady(getPluginName());
    }

    public void init() {
        try {
            // If getPlugin returns null, the NullPointerException is caught below and the provider
            // stays uninitialized.
            PluginClassLoader classLoader = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginClassLoader();

            final PluginRuntime context = AgilePluginManager.instance().getPlugin(getPluginName()).getPluginContext();

            Class clazz = null;
            // With optimized startup, the class name is rewritten by getOptComponentName and
            // loaded with loadClass. Otherwise the original name goes through loadOwnClass.
            if (AgilePluginManager.instance().getPlugin(getPluginName()).isOptimizedStartup()) {
                clazz = classLoader.loadClass(
                    PluginProxy.getOptComponentName(getPluginName(), getProviderName()));
            } else {
                clazz = classLoader.loadOwnClass(getProviderName());
            }
            mRealProviderObject = (ContentProvider) clazz.newInstance();
            // The real provider gets the plugin runtime context but the proxy's own ProviderInfo,
            // so it receives the same authority and metadata. Its attachInfo also triggers its own
            // onCreate.
            mRealProviderObject.attachInfo(context, mProviderInfo);
            mInitSuccess = true;
        } catch (Exception e) {
            PluginLog.e(TAG, "provider init fail: ", e);
            mInitSuccess = false;
        }
    }

    @Override
    public boolean onCreate() {
        // In this mode init never runs, so every data call returns the fallback values.
        if (ViewProvider.isProviderSet()) {
            return true;
        }
        if (this.isPluginReady()) {
            init();
        } else {
            mPluginProxy = new PluginProxy(this.getPluginName());
            // This uses startAndDoInit's synchronous default. Calls that arrive before init
            // succeeds get the fallback results.
            mPluginProxy.startAndDoInit(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
        }
        // Returns true whether init succeeded, is pending, or failed.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (mInitSuccess) {
            return mRealProviderObject.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        if (mInitSuccess) {
            return mRealProviderObject.getType(uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mInitSuccess) {
            return mRealProviderObject.insert(uri, values);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mInitSuccess) {
            return mRealProviderObject.delete(uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (mInitSuccess) {
            return mRealProviderObject.update(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (mInitSuccess) {
            return mRealProviderObject.openFile(uri, mode);
        }

        throw new FileNotFoundException("No files supported by provider at " + uri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        if (mInitSuccess) {
            // Forwards to the two-argument openFile, so the CancellationSignal is not passed on to
            // the real provider.
            return mRealProviderObject.openFile(uri, mode);
        }

        throw new FileNotFoundException("No files supported by provider at " + uri);
    }
}
