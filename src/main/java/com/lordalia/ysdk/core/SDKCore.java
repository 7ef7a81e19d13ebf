/*
 * Bootstraps a plugin SDK that is shipped as a zip inside the host app and loaded at runtime. main
 * records the launch parameter. If the plugin Launcher class is already reachable and an
 * InjectClassLoader exists, main launches at once; otherwise it runs update. update is an RxJava
 * chain that reads the local config, checks the dex/res MD5s, asks UpdateHelper for a newer build
 * or re-extracts the bundled plugin.dat, loads the dex with a DexClassLoader and splices an
 * InjectClassLoader into the context's class loader fields. launchSDK then calls Launcher.launch
 * reflectively and keeps the returned PluginInterface. Shared static state (injectClassLoader,
 * pluginInterface, hasComplete) holds back events from sendEvent and a pending TV option until
 * launch completes, then posts them to the main thread.
 */
package com.lordalia.ysdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.PluginInterface;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.exception.SDKException;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.HostObservable;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.ysdk.utils.Smith;
import com.lordalia.ysdk.utils.TVOptionUtil;
import com.lordalia.ysdk.utils.ZipUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SDKCore {
    private static final String TAG = "PluginLauncher";
    public static String mChannel;
    public static int mAppId;
    /**
     * Handed to the plugin through setOthers in main; sendEvent pushes event JSON into it, so host
     * and plugin share this single instance.
     */
    private static HostObservable eventObservable = new HostObservable();
    public static PluginInterface pluginInterface;
    /**
     * Bound to the main looper, so every deferred event and TV option runnable runs on the UI
     * thread, whatever thread queued it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
    };
    /**
     * Set only by resetSystemClassLoader or resetManagerClassLoader. While it is null, launchSDK
     * does nothing and invokeSDK returns null.
     */
    private static InjectClassLoader injectClassLoader;
    public static LaunchParameter mParameter;
    /**
     * FIFO of event runnables added by sendEvent. It keeps growing until launch completes, then
     * managerQueue empties it.
     */
    private static LinkedList<Runnable> queues = new LinkedList<>();
    private static boolean isBackground = true;
    /**
     * Becomes true only in launchSDK, after the plugin returned a non-null interface and a
     * listener was supplied. It decides whether setIsTvOpt and sendEvent act now or defer.
     */
    private static boolean hasComplete;
    /**
     * Holds the last PropertiesInfo built by verifySDKMd5.
     */
    private static PropertiesInfo info;
    private static LaunchListener mLaunchListener;
    /**
     * A TV option requested before launch completed. Only the latest request is kept, and runTVOpt
     * posts it once and clears it.
     */
    public static TVOptRunnable tvOptRunnable;


    /**
     * initValue must run first, because update, checkCfg and luanchError all read mParameter. The
     * others array gives the plugin the shared event observable and the host's SDK interface.
     */
    public static void main(final LaunchParameter parameter, final LaunchListener resultListener) {
        mLaunchListener = resultListener;
        initValue(parameter);
        UMEvent.setTalkingDataAccount(parameter.getActivity());
        UMEvent.onEvent(parameter.getActivity(), "YSDK_init");
        parameter.setOthers(new Object[]{eventObservable, parameter.getSdkInterface()});
        // True only when an earlier main in the same process has already spliced in the inject
        // loader, so the download and extract chain can be skipped.
        boolean sdkLoaded = isSDKLoaded(parameter.getActivity());
        LOG.i(TAG, "是否加载过->sdkLoaded" + sdkLoaded);
        if (sdkLoaded) {
            launchSDK(parameter, resultListener);
            LOG.i(TAG, "加载过直接启动插件");
        } else {
            update();
        }
    }

    private static void initValue(LaunchParameter parameter) {
        mChannel = parameter.getChannel();
        mAppId = parameter.getAppId();
        mParameter = parameter;
    }

    /**
     * @日志打印 1、本地配置中拿到sdk版本、dex、res文件md5
     * @日志打印 2、与第一步在本地计算的值比较，判断是否合法
     * @日志打印 3、不合法的话-》直接释放原始SDK
     * @日志打印 4、合法的话-》执行自动更新的代码
     */
    private static void update() {
        // The chain runs as follows. checkCfg emits Properties or null. verifySDKMd5 turns that
        // into a PropertiesInfo, where null means illegal. getDexFile emits a dex file, or null
        // after a first release from assets. loadSDK loads it. A non-null onNext launches the
        // plugin, and any onError falls back to onFail.
        final Activity activity = mParameter.getActivity();
        checkCfg(Global.cfgFile(activity))
                .flatMap(new Func1<Properties, Observable<PropertiesInfo>>() {
                    @Override
                    public Observable<PropertiesInfo> call(Properties cfg) {
                        return verifySDKMd5(cfg, activity.getApplicationContext());
                    }
                }).flatMap(new Func1<PropertiesInfo, Observable<File>>() {
            @Override
            public Observable<File> call(PropertiesInfo propertiesInfo) {
                return getDexFile(propertiesInfo, activity);
            }
        }).subscribeOn(Schedulers.newThread())
                .flatMap(new Func1<File, Observable<String>>() {
                    @Override
                    public Observable<String> call(File apkFile) {
                        return loadSDK(activity, apkFile);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        LOG.i(TAG, "onComplete 这个onComplete 只在释放完原始sdk时候调用");

                    }

                    @Override
                    public void onError(Throwable e) {

                        LOG.i(TAG, "还没启动之前的启动失败->" + e.getMessage());
                        luanchError();

                    }

                    @Override
                    public void onNext(String result) {
                        LOG.i(TAG, result);
                        // A null result arrives only when getDexFile emitted null, which happens
                        // after extractSdk has already started a fresh update. Launching here
                        // would duplicate that second chain's launch.
                        if (result != null) {
                            launchSDK(mParameter, mLaunchListener);
                        }
                    }
                });
    }

    /**
     * Reports failure only when a listener was passed to main, so the host can fall back to its
     * own login.
     */
    private static void luanchError() {
        if (mLaunchListener != null) {
            LOG.i(TAG, "使用默认游戏中的登录方式");
            mLaunchListener.onFail();
            UMEvent.onEvent(mParameter.getActivity(), "YSDK_initFail");
        }
    }

    /**
     * Does nothing, and never calls the listener, if no class loader was injected. The plugin's
     * static launch(LaunchParameter) receives the inject loader through the parameter first. A
     * null return, or any reflection failure, goes to luanchError.
     */
    private static void launchSDK(LaunchParameter parameter, LaunchListener resultListener) {
        if (injectClassLoader != null) {
            try {
                LOG.i(TAG, "start");
                Class<?> aClass = injectClassLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher");
                Method startMethod = aClass.getMethod("launch", LaunchParameter.class);
                parameter.setClassLoader(injectClassLoader);
                Object result = startMethod.invoke(null, parameter);
                if (result != null) {
                    pluginInterface = (PluginInterface) result;
                    if (resultListener != null) {
                        resultListener.onComplete();
                        UMEvent.onEvent(mParameter.getActivity(), "YSDK_initSuccess");
                        // hasComplete is set before the deferred work is flushed, so setIsTvOpt or
                        // sendEvent calls made after this point post directly instead of queueing.
                        hasComplete = true;
                        runTVOpt();
                        managerQueue();
                    }
                } else {
                    luanchError();
                }
                LOG.i(TAG, "end");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                luanchError();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                luanchError();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                luanchError();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                luanchError();
            }
        }

    }


    public static interface LaunchListener {
        void onComplete();

        void onFail();
    }

    /**
     * Before launch, repeated calls overwrite the stored runnable, so only the last value reaches
     * the plugin. After launch, each call posts its own runnable.
     */
    public static void setIsTvOpt(boolean isTvOpt) {
        if (hasComplete) {
            handler.post(new TVOptRunnable(isTvOpt));
        } else {
            tvOptRunnable = new TVOptRunnable(isTvOpt);
        }
    }

    public static class TVOptRunnable implements Runnable {
        boolean isTvOpt;

        public TVOptRunnable(boolean isTvOpt) {
            this.isTvOpt = isTvOpt;
        }

        @Override
        public void run() {
            // Throwable is caught so a failing plugin call cannot crash the main-thread loop that
            // runs this runnable.
            try {
                if (pluginInterface != null) {
                    pluginInterface.setIsTvOpt(isTvOpt);
                }
            } catch (Throwable e) {
                LOG.i("wj", "调用插件方法异常");
            }
        }


    }

    /**
     * Clearing after posting means the deferred option is applied exactly once, even if launchSDK
     * runs again.
     */
    private static void runTVOpt() {
        if (tvOptRunnable != null) {

            handler.post(tvOptRunnable);
            tvOptRunnable = null;
        }
    }


    /**
     * 1）本地config文件存在才读取，否则返回null
     * 2）读取config文件
     * 3）判断config文件里面是否有sdk版本号、dex文件、res文件md5
     * 4）缺少的话返回null
     * 5）assets中的插件版本比当前版本高时删除sdk文件并返回null，否则返回config
     */

    private static Observable<Properties> checkCfg(final File cfgFile) {
        // Emits exactly one onNext and never onCompleted or onError. It emits null when the file
        // is missing, when a required key is absent, or when the bundled plugin is newer;
        // otherwise it emits the loaded config.
        return Observable.create(new Observable.OnSubscribe<Properties>() {
            @Override
            public void call(Subscriber<? super Properties> subscriber) {
                //1）
                if (cfgFile != null && cfgFile.exists()) {
                    //2）
                    Properties cfg = new Properties();
                    try {
                        // On a read failure cfg stays empty, so the key check below turns it into
                        // a null emission.
                        cfg.load(new FileInputStream(cfgFile));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //3）
                    if (!cfg.containsKey("sdk_version") || !cfg.containsKey("dex_md5") || !cfg.containsKey("res_md5")) {
                        //4）
                        LOG.i(TAG, "!cfg.containsKey(\"sdk_version\") || !cfg.containsKey(\"dex_md5\") || !cfg.containsKey(\"res_md5\")-->" + (!cfg.containsKey("sdk_version") || !cfg.containsKey("dex_md5") || !cfg.containsKey("res_md5")));
                        subscriber.onNext(null);
                        return;
                    }
                    //5）
                    String sdkVersion = cfg.getProperty("sdk_version");
                    long time = System.currentTimeMillis();
                    // Example: a local sdk_version of 5 and a bundled sdk_version of 7 make need
                    // true. The local package is then deleted, verifySDKMd5 reports illegal, and
                    // extractSdk copies plugin.dat again.
                    boolean need = needUnzipPlugin(mParameter.getActivity(), sdkVersion);
                    LOG.i(TAG, "检查时间：" + (System.currentTimeMillis() - time) + " need:" + need);
                    if (need) {   // 需要重新解压插件
                        // Deleting the package file sends extractSdk down its missing-file branch,
                        // which re-copies the asset.
                        File sdkFile = Global.sdkFile(mParameter.getActivity());
                        if (sdkFile.exists()) {
                            sdkFile.delete();
                        }
                        subscriber.onNext(null);
                        return;
                    } else {
                        subscriber.onNext(cfg);
                        return;
                    }
                }
                LOG.i(TAG, "cfgFile == null || !cfgFile.isFile()-->" + (cfgFile == null || !cfgFile.isFile()));
                subscriber.onNext(null);
            }
        });
    }


    /**
     * assets中的插件版本是否高于当前版本，即是否需要重新解压插件
     *
     * @param context
     * @param version 当前插件的版本号
     * @return
     */
    private static boolean needUnzipPlugin(Context context, String version) {
        // Reads the asset plugin.dat as a zip and scans its entries for one whose name contains
        // config.properties. Returns true only when that sdk_version, parsed as an integer, is
        // strictly greater than version. For example 12 against 10 gives true and 10 against 10
        // gives false. A missing asset, or a non-numeric or null version, throws inside the try
        // and yields false.
        try {
            AssetManager assets = context.getResources().getAssets();
            InputStream inputStream = assets.open("plugin.dat");
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry entry = zipInputStream.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    if (name.contains("config.properties")) {
                        LOG.i(TAG, "name:" + name);
                        Properties cfg = new Properties();
                        String newVersion = null;
                        try {
                            // The zip stream is positioned at the current entry, so load reads
                            // only that entry's bytes.
                            cfg.load(zipInputStream);
                            newVersion = cfg.getProperty("sdk_version");
                            LOG.i(TAG, "new_sdk_version:" + newVersion);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(newVersion)) {
                            Integer newVersionInt = Integer.valueOf(newVersion);
                            Integer versionInt = Integer.valueOf(version);
                            if (newVersionInt > versionInt) {
                                return true;
                            }
                        }
                    }
                }
                entry = zipInputStream.getNextEntry();
            }
            zipInputStream.close();
        } catch (Exception e) {
            LOG.i(TAG, "检查是否需要重新解压缩插件错误");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 1)config为null时返回不合法的PropertiesInfo
     * 2)从properties中拿到sdk版本号、dex、res文件md5
     * 3）通过本地配置的全局变量对象，拿到当前目录下面dex、res文件
     * 4）把3）里的dex、res文件计算md5
     * 5）判断dex、res的md5值和2）里面拿到的值相不相同，生成PropertiesInfo对象
     * 6）返回PropertiesInfo对象
     */
    private static Observable<PropertiesInfo> verifySDKMd5(final Properties cfg, final Context context) {
        // Emits one PropertiesInfo. It is legal only when both computed MD5s are non-empty and
        // equal the config values. For example, a matching dex with a changed res file gives false
        // and triggers re-extraction. The config's sdk_version is stored as the plugin code for
        // UpdateHelper.
        return Observable.create(new Observable.OnSubscribe<PropertiesInfo>() {
            @Override
            public void call(Subscriber<? super PropertiesInfo> subscriber) {
                //1)
                if (cfg == null) {
                    // A null config comes from any rejection in checkCfg, so the chain moves
                    // straight to extraction.
                    subscriber.onNext(new PropertiesInfo(false));
                    return;
                }
                //2)
                String dexMd5 = cfg.getProperty("dex_md5");
                String resMd5 = cfg.getProperty("res_md5");
                String sdkVersion = cfg.getProperty("sdk_version");
                //3)
                File dexFile = Global.dexFile(context);
                File resFile = Global.resFile(context);
                //4）
                String dexRealMd5 = Security.md5(dexFile);
                String resRealMd5 = Security.md5(resFile);
                //5)
                boolean result = !TextUtils.isEmpty(dexRealMd5)
                        && !TextUtils.isEmpty(resRealMd5)
                        && dexRealMd5.equals(dexMd5)
                        && resRealMd5.equals(resMd5);
                LOG.i("verifySDKMd5", "result->" + result);
                info = new PropertiesInfo(result);
                info.setPluginCode(sdkVersion);
                //6）
                subscriber.onNext(info);
            }
        });
    }

    /**
     * sdk合法时通过UpdateHelper检查更新，否则重新释放sdk
     */
    private static Observable<File> getDexFile(final PropertiesInfo propertiesInfo, final Context context) {
        // A legal SDK is checked by UpdateHelper, whose callbacks decide what to emit; an illegal
        // SDK is re-extracted. onIsNewest and onError load the current dex. onIsForceUpdate emits
        // only when the flag is "0".
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                if (propertiesInfo.isSDKLegal()) {  //判断对应的dex、res文件是否有被篡改
                    UpdateHelper.getInstance().init(context, propertiesInfo, new UpdateHelper.UpdatePluginCallback() {

                        @Override
                        public void onIsNewest() {  //本地存在最新版本SDK
                            File dexFile = Global.dexFile(context);
                            subscriber.onNext(dexFile);
                        }

                        @Override
                        public void onCompleteLastVersion(File file) {  //成功获取最新版本的sdk
                            // With a forced update ("1") the new package is extracted with the
                            // subscriber, so it loads now. Otherwise it is extracted without one:
                            // the files on disk change for a later start, but this callback emits
                            // nothing.
                            if (UpdateHelper.getInstance().checkIsForceUpdate().equals("1")) {//强更
                                extractSdk(context, subscriber);
                            } else {// 不强更则只释放sdk，不回调
                                extractSdk(context, null);
                            }
                        }

                        @Override
                        public void onError() { // 获取最新版本SDK失败，存在老版本
                            File dexFile = Global.dexFile(context);
                            subscriber.onNext(dexFile);
                        }

                        @Override
                        public void onIsForceUpdate(String isForce) {             //是否强更
                            if (isForce.equals("0")) {
                                File dexFile = Global.dexFile(context);
                                subscriber.onNext(dexFile);
                            }
                        }
                    });
                } else {
                    LOG.i(TAG, "sdk不合法");
                    //把sdk解压出来
                    extractSdk(context, subscriber);
                }
            }
        });
    }

    /**
     * Ensures the package zip exists, then rebuilds dex, res, config.properties and libs from it
     * in that order. A non-empty existing package is kept. An empty or absent one is copied from
     * assets, and needLoadAssets is set. A failed copy reports onError but extraction still
     * continues. With a null subscriber only the files change.
     */
    private static void extractSdk(Context context, Subscriber<? super File> subscriber) {
        File sdkFile = Global.sdkFile(context);
        boolean needLoadAssets = false;
        if (sdkFile.exists() && sdkFile.isFile()) {
            LOG.i(TAG, "SDK存在,当前dex、res和配置文件不合法,说明SDK已经升级");
            LOG.i(TAG, "sdkFile info->length:" + sdkFile.length() + " md5:" + Security.md5(sdkFile));
            // A zero-length file cannot be a valid zip, so it is replaced from the bundled asset.
            if (sdkFile.length() == 0) {
                sdkFile.delete();
                needLoadAssets = true;
                LOG.i(TAG, "SDK不存在,释放自身SDK");
                if (!releaseOriginalSDK(sdkFile, context)) {
                    if (subscriber != null) {
                        subscriber.onError(new SDKException(1003, "释放原始SDK异常"));
                    }
                    needLoadAssets = false;
                }
            }
        } else {
            // A directory in the package's place is removed before the asset can be copied there
            // as a file.
            if (sdkFile.isDirectory()) {
                FileUtil.delete(sdkFile);
            }
            needLoadAssets = true;
            LOG.i(TAG, "SDK不存在,释放自身SDK");
            if (!releaseOriginalSDK(sdkFile, context)) {
                if (subscriber != null) {
                    subscriber.onError(new SDKException(1003, "释放原始SDK异常"));
                }
                needLoadAssets = false;
            }
        }
        //删除并重新释放dex、res、config文件
        File dexFile = Global.dexFile(context);
        // Continues only when the target file is absent or was deleted. A file that exists but
        // cannot be deleted stops extraction with onError. The same rule applies to res and config
        // below.
        if ((!dexFile.exists() && !dexFile.isFile()) || FileUtil.delete(dexFile)) {

            releaseSDKItem(dexFile, sdkFile, "dex");
            //resFile
            File resFile = Global.resFile(context);
            if ((!resFile.exists() && !resFile.isFile()) || FileUtil.delete(resFile)) {
                releaseSDKItem(resFile, sdkFile, "res");
                //保存配置文件
                File cfgFile = Global.cfgFile(context);
                if ((!cfgFile.exists() && !cfgFile.isFile()) || FileUtil.delete(cfgFile)) {
                    releaseSDKItem(cfgFile, sdkFile, "config.properties");

                    File libs = Global.libsFile(context);
                    // The libs directory is removed first, so it ends up holding only what the
                    // libs entries of this package unzip into the SDK root.
                    if (libs.exists() || libs.isDirectory()) {
                        if (!FileUtil.delete(libs)) {
                            if (subscriber != null) {
                                subscriber.onError(new SDKException(1003, "删除libs文件出错"));
                            }
                            return;
                        }
                    }
                    // The unzip result is only logged; a failure here does not stop the dex from
                    // being loaded.
                    boolean zipResult = ZipUtils.zipToFile(sdkFile, "libs", Global.sdkRootFile(context).getAbsolutePath());
                    LOG.i(TAG, "libs zipResult：" + zipResult);

                    if (subscriber == null) {
                        return;
                    }
                    // After a release from assets the chain emits null and restarts update. The
                    // freshly written config is then verified and offered to UpdateHelper before
                    // anything loads. An already present package is loaded directly.
                    if (needLoadAssets) {
                        subscriber.onNext(null);
                        LOG.i(TAG, "释放完成原始sdk，检查版本是否为最新");
                        update();

                    } else {
                        subscriber.onNext(dexFile);
                    }
                } else {
                    if (subscriber != null) {
                        subscriber.onError(new SDKException(1003, "删除配置文件出错"));
                    }
                }
            } else {
                if (subscriber != null) {
                    subscriber.onError(new SDKException(1003, "删除res文件出错"));
                }
            }
        } else {
            if (subscriber != null) {
                subscriber.onError(new SDKException(1003, "删除dex文件出错"));
            }
        }
    }


    /**
     * A null file emits null and completes, ending this chain without a launch. Otherwise the dex
     * loader is spliced into the box host's loader or the app's package loader, and the non-null
     * message makes the subscriber launch. ClassNotFoundException and NameNotFoundException are
     * only printed, so nothing is emitted for them.
     */
    private static Observable<String> loadSDK(final Context context, final File dexFile) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (dexFile == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                ClassLoader classLoader = loadDex(context, dexFile);
                try {

                    boolean isBox = isBox();
                    LOG.i(TAG, "isBox:" + isBox);
                    if (isBox) {
                        resetManagerClassLoader(classLoader, context, dexFile);
                    } else {
                        resetSystemClassLoader(context, classLoader);
                    }
                    subscriber.onNext("加载SDK完成");
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    subscriber.onError(e);

                } catch (IllegalAccessException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True only when the SPlugin host class resolves through SDKCore's own loader; any failure
     * means the app runs standalone.
     */
    private static boolean isBox() {
        boolean isBox = false;
        try {
            ClassLoader classLoader = SDKCore.class.getClassLoader();
            classLoader.loadClass("com.xy51.box.host.SPlugin");
            isBox = true;
        } catch (Exception e) {

        }
        return isBox;
    }

    /**
     * Reads mBase of the given context and that base's own mClassLoader; a non-null value marks it
     * for replacement, and a read failure is logged and treated as absent. The package-info
     * object's mClassLoader is always replaced with an InjectClassLoader built from the current
     * runtime loader and the plugin loader. The base's loader is replaced too when it was set, so
     * both lookup routes see plugin classes.
     */
    private static void resetSystemClassLoader(Context context, ClassLoader classLoader) throws NoSuchFieldException, IllegalAccessException {
        Smith smith = new Smith(context, "mBase");

        Context mBase = (Context) smith.get();
        Smith smith2 = new Smith(mBase, "mClassLoader");

        ClassLoader mBaseAppRuntimeClassLoader = null;
        boolean needReset = false;
        try {
            mBaseAppRuntimeClassLoader = (ClassLoader) smith2.get();
            if (mBaseAppRuntimeClassLoader != null) {
                needReset = true;
            }
        } catch (Exception e) {
            LOG.i(TAG, "mBaseAppRuntimeClassLoader" + e.getMessage());
        }
        Smith smith3 = new Smith(mBase, "mPackageInfo");
        Object packageInfo = smith3.get();
        Smith smith4 = new Smith(packageInfo, "mClassLoader");

        // Without a context-level loader, the package loader becomes the base that the inject
        // loader wraps.
        if (mBaseAppRuntimeClassLoader == null) {
            mBaseAppRuntimeClassLoader = (ClassLoader) smith4.get();
        }

        injectClassLoader = new InjectClassLoader(mBaseAppRuntimeClassLoader, classLoader);
        smith4.set(injectClassLoader);

        if (needReset) {
            smith2.set(injectClassLoader);
        }


    }

    /**
     * In the box host only the given context's mClassLoader is wrapped and replaced.
     */
    private static void resetManagerClassLoader(ClassLoader classLoader, Context context, File dexFile)
            throws PackageManager.NameNotFoundException,
            ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        Smith smith = new Smith(context, "mClassLoader");
        injectClassLoader = new InjectClassLoader((ClassLoader) smith.get(), classLoader);
        smith.set(injectClassLoader);
    }

    /**
     * 把assets中的原始SDK释放到指定文件
     *
     * @param des
     * @param context
     * @return
     */
    private static boolean releaseOriginalSDK(File des, Context context) {
        // Copies the asset plugin.dat to des in 1 KB chunks, creating parent directories as
        // needed. Returns true only when the whole copy finished; any Throwable yields false. Both
        // streams are closed in finally, and close errors are ignored.
        OutputStream out = null;
        InputStream inputStream = null;
        boolean releaseResult = false;
        try {
            inputStream = context.getAssets().open("plugin.dat");
            File parentFile = des.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            out = new FileOutputStream(des);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            releaseResult = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Throwable ignored) {
            }
        }
        return releaseResult;
    }

    /**
     * Extracts one named zip entry from the package into desFile, creating parent directories.
     * Failures, including a missing entry, are only printed, and callers get no result. All three
     * resources are closed in finally.
     */
    private static void releaseSDKItem(File desFile, File sdkFile, String zipEntryName) {
        ZipFile zipFile = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File parentFile = desFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            zipFile = new ZipFile(sdkFile);
            ZipEntry dexEntry = zipFile.getEntry(zipEntryName);
            in = zipFile.getInputStream(dexEntry);
            out = new FileOutputStream(desFile);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Throwable ignored) {
            }

        }
    }

    /**
     * 加载sdk
     */
    @SuppressLint("NewApi")
    private static ClassLoader loadDex(Context context, File dexFile) {
        // The optimized-dex directory is the code cache dir from API 21 and a private external_dex
        // app dir before that. Native libraries are searched in Global.armFile, and the parent
        // loader is the context class's loader. Any exception returns null.
        try {
            File optimizedDirectory;
            if (Build.VERSION.SDK_INT >= 21) {
                optimizedDirectory = optimizedDirectory = context.getCodeCacheDir();
            } else {
                optimizedDirectory = context.getDir("external_dex", Context.MODE_PRIVATE);
            }
            String librarySearchPath = Global.armFile(context).getAbsolutePath();
            return new DexClassLoader(dexFile.getAbsolutePath(), optimizedDirectory.getAbsolutePath(),
                    librarySearchPath, context.getClass().getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks mBase, mPackageInfo and mClassLoader to the app's package loader and tries to load the
     * plugin Launcher there. The result is true only if that class resolves and injectClassLoader
     * is set; any exception gives false.
     */
    private static boolean isSDKLoaded(Context context) {
        try {
            Smith smith = new Smith(context, "mBase");

            Context mBase = (Context) smith.get();
            Smith smith2 = new Smith(mBase, "mPackageInfo");
            Object packageInfo = smith2.get();
            Smith smith4 = new Smith(packageInfo, "mClassLoader");
            ClassLoader classLoader = (ClassLoader) smith4.get();
            Class<?> aClass = classLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher");

            return aClass != null && injectClassLoader != null;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Any key event switches the option utility to TV mode before the event is forwarded. Returns
     * the interceptor's result, or false, meaning not consumed, when no interceptor is set.
     */
    public static boolean dispatchKeyEvent(KeyEvent event) {
        TVOptionUtil.setIsTv();
        if (mParameter != null) {
            if (mParameter.getDispatchKeyEventInterceptor() != null) {
                return mParameter.getDispatchKeyEventInterceptor().dispatchKeyEvent(event);
            }
        }
        return false;
    }

    /**
     * Only a finger on the acting pointer switches to phone mode; stylus or mouse input leaves the
     * mode unchanged.
     */
    public static boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getToolType(event.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER) {
            TVOptionUtil.setIsPhone();
        }

        if (mParameter != null) {
            if (mParameter.getDispatchTouchEventInterceptor() != null) {
                return mParameter.getDispatchTouchEventInterceptor().dispatchTouchEvent(event);
            }
        }
        return false;
    }

    public static HostObservable getEventObservable() {
        return eventObservable;
    }

    /**
     * Every call is queued, and the queue is flushed immediately only after launch completed. Null
     * or empty JSON is skipped when the runnable runs, and observer exceptions are printed.
     */
    public static void sendEvent(final String eventJson) {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    if (eventJson != null && !eventJson.equals("")) {
                        getEventObservable().setChangeByData(eventJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        queues.add(runnable);
        if (hasComplete) {
            managerQueue();
        }
    }

    /**
     * Removes the head and posts it with a 200 ms delay, then recurses until the queue is empty.
     * Example: three queued events give three postDelayed calls in FIFO order and a recursion
     * depth of three.
     */
    private static void managerQueue() {
        if (queues.size() > 0) {
            Runnable runnable = null;
            try {
                runnable = queues.removeFirst();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
            if (runnable != null) {
                handler.postDelayed(runnable, 200);
            }
            managerQueue();
        }
    }

    /**
     * Returns the plugin's static getVersion result, or null when no loader is injected or
     * reflection fails.
     */
    public static String getVersion() {
        Object result = invokeSDK("getVersion");
        if (result == null) {
            return null;
        } else {
            return (String) result;
        }
    }

    /**
     * Calls a public static no-argument method with this name on the plugin Launcher through the
     * inject loader. Every reflection failure, and a missing loader, gives null.
     */
    private static Object invokeSDK(String name) {
        if (injectClassLoader != null) {
            try {
                Class<?> aClass = injectClassLoader.loadClass("com.lordalia.stvgamesdk.plugin.Launcher");
                Method startMethod = aClass.getMethod(name);
                Object result = startMethod.invoke(null);
                LOG.i(TAG, name);
                return result;

            } catch (ClassNotFoundException e) {
                LOG.i(TAG, "没有找到类：");
                return null;
            } catch (NoSuchMethodException e) {
                LOG.i(TAG, "没有找到方法：" + name);
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Null until loadSDK has spliced a loader in.
     */
    public static InjectClassLoader getSystemClassLoader() {
        return injectClassLoader;
    }

    public static PluginInterface getPluginInterface() {
        return pluginInterface;
    }

    /**
     * Clears the CheckUpdate checked flag.
     */
    public static void logout() {
        CheckUpdate.getInstance().setChecked(false);
    }

    /**
     * The update dialog is dismissed on the host side even when the plugin call below does
     * nothing.
     */
    public static void releaseSDK() {
        CheckUpdate.getInstance().dismissDialog();
        invokeSDK("releaseSDK");
    }

    /**
     * Forwarded only after launch produced a plugin interface. Any Throwable from the plugin is
     * logged rather than propagated to the payment caller.
     */
    public static void thirdPayComplete(String gameOrderId, String outtradeno, boolean success) {
        try {
            if (pluginInterface != null) {
                pluginInterface.thirdPayComplete(gameOrderId, outtradeno, success);
            }
        } catch (Throwable e) {
            LOG.i("wj", "三方支付成功回调异常：" + e.getMessage());
        }
    }
}
