/*
 * Checks a server for a newer plugin package, then reuses a matching local file or downloads one,
 * and reports the result through UpdatePluginCallback. init chains four Rx stages on a new thread:
 * query the update URL, read the remote size, pick a local file of that size and clean up stale
 * partial files, then reuse or download. State passes between stages through shared fields:
 * updateInfo from the query, url, and downloadSdkFile from the last stage. A main-looper Handler
 * shows and hides the loading dialog, because most stages run off the UI thread.
 */
package com.lordalia.ysdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.ysdk.business.UMEvent;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.GsonUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.lordalia.ysdk.window.ShowDialogRunnable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateHelper {
    private static UpdateHelper instance;

    public static UpdateHelper getInstance() {
        if (null == instance) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    private OkHttpClient mOkHttpClient;
    private String url;
    private ShowDialogRunnable loadingDialog;
    private Context mContext;
    private static final int DISMISS_DIALOG = 3;
    private static final int SHOW_DIALOG = 4;
    private static final int HAS_DOWNLOAD = 0;
    private static final int DOWNLOAD_COMPLETE = 1;
    /**
     * State codes emitted by nextAction and read in init's onNext.
     */
    private static final int DOWNLOAD_READY = 2;
    private File downloadSdkFile;
    private UpdateInfo updateInfo;
    private PropertiesInfo propertiesInfo;
    /**
     * Bound to the main looper, so SHOW_DIALOG and DISMISS_DIALOG sent from the worker-thread
     * stages are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_DIALOG:
                    dismissLoadingDialog();
                    break;
                case SHOW_DIALOG:
                    showLoadingDialog();
                    break;
            }
        }
    };

    public static final String TAG = "UpdateHelper";

    /**
     * All three OkHttp timeouts are 30 seconds, for both the update query and the size request.
     */
    private UpdateHelper() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
    }

    public interface UpdatePluginCallback {
        void onIsNewest();

        void onCompleteLastVersion(File file);

        void onIsForceUpdate(String isForce);

        void onError();
    }

    /**
     * The first flatMap runs on the worker thread, because observeOn only moves the Subscriber;
     * onIsForceUpdate is therefore called off the UI thread, before the remote size is fetched.
     * onCompleted is reached only when the query yields no update URL, since the other stages
     * never signal completion.
     */
    public void init(final Context context, PropertiesInfo propertiesInfo, final UpdatePluginCallback callback) {
        LOG.i(TAG, "开始初始化更新助手");
        this.propertiesInfo = propertiesInfo;
        mContext = context;
        // Sent through the handler because init may be called from any thread.
        handler.sendEmptyMessage(SHOW_DIALOG);
        getUpdateUrl(context).flatMap(new Func1<String, Observable<Long>>() {
            @Override
            public Observable<Long> call(String updateUrl) {
                LOG.i(TAG, "插件更新地址updateUrl:"+updateUrl);
                url = updateUrl;
                handler.sendEmptyMessage(DISMISS_DIALOG);
                if (null != callback) {
                    //弹出强制更新
                    callback.onIsForceUpdate(checkIsForceUpdate());
                }
                return getRemoteFileLength(updateUrl);
            }
        }).flatMap(new Func1<Long, Observable<File>>() {
            @Override
            public Observable<File> call(Long remoteFileLength) {
                return searchSuitableFile(context, remoteFileLength);
            }
        }).flatMap(new Func1<File, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(File suitableFile) {
                // Uses the url field set in the first stage, since this stage only receives the
                // chosen file.
                return nextAction(url, context.getApplicationContext(), suitableFile);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

                LOG.i(TAG, "回调插件检查更新3");
                dismissLoadingDialog();
                LOG.i(TAG, "SDK为最新,无需升级");
                if (null != callback) {
                    callback.onIsNewest();
                }

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                dismissLoadingDialog();
                LOG.i("下载失败", "init");
                Toast.makeText(context, "插件更新失败", Toast.LENGTH_SHORT).show();
                if (null != callback) {
                    callback.onError();
                }
                //遇到异常,统计下
                try {
                    // The analytics call is wrapped in try/catch so that a failure while reporting
                    // cannot escape from the error handler.
                    if (SDKCore.mParameter != null && SDKCore.mParameter.getSdkInterface() != null) {
                        UMEventKey.onEvent(SDKCore.mParameter.getSdkInterface(), "DOWNLOAD_PLUGIN_user_stop");
                    }

                } catch (Throwable ex) {
                    LOG.i("统计下载中断", "插件统计异常");
                }
            }

            @Override
            public void onNext(Integer state) {
                LOG.i(TAG, state + "");
                // Codes 0 and 1 both mean downloadSdkFile now points to a usable package.
                if (state == DOWNLOAD_COMPLETE || state == HAS_DOWNLOAD) {
                    //已下载直接回调给中间层升级
                    dismissLoadingDialog();
                    if (null != callback) {
                        callback.onCompleteLastVersion(downloadSdkFile);
                    }
                } else if (state == DOWNLOAD_READY) {
                    LOG.i(TAG, "准备更新");
                    //判断下载的是否是强更
                    if (checkIsForceUpdate().equals("1")) {
                        handler.sendEmptyMessage(SHOW_DIALOG);
                    }
                }
            }
        });
    }

    private void showLoadingDialog() {
        // Hides any previous dialog first, so at most one ShowDialogRunnable is referenced at a
        // time.
        dismissLoadingDialog();
        loadingDialog = new ShowDialogRunnable(mContext);
        handler.post(loadingDialog);
    }

    private void dismissLoadingDialog() {
        // Drops a queued SHOW_DIALOG so a show that is still pending cannot reopen the dialog
        // after this dismiss.
        handler.removeMessages(SHOW_DIALOG);
        handler.removeCallbacks(loadingDialog);
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingView();
        }
    }


    private Observable<String> getUpdateUrl(final Context context) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Request.Builder builder = new Request.Builder();
                builder.addHeader("Accept-Encoding", "identity");
                // The plugin version code from propertiesInfo is sent, so init must set
                // propertiesInfo before this runs.
                ApiContext apiContext = new ApiContext.ApiContextBuilder(context).versionName("").versionCode(propertiesInfo.getPluginCode()).channel(SDKCore.mChannel).build();
                LOG.i(TAG,"getUpdateUrl--> verInt="+propertiesInfo.getPluginCode()+"&channel="+SDKCore.mChannel);
                Map<String, String> heades = apiContext.getHeaders();

                LOG.i(TAG, "插件更新：" + heades.toString());
                if (heades.keySet().size() > 0) {
                    for (String key : heades.keySet()) {
                        builder.addHeader(key, heades.get(key));
                    }
                }
                Map<String, String> maps = new HashMap<>();
                maps.put("appId", String.valueOf(ApiConstant.getAppid(context)));
                // Query parameters are appId and resType fixed at 2, joined onto UPDATE_URL by
                // getUrl.
                maps.put("resType", String.valueOf(2));
                LOG.i(TAG, "PluginAppId:" + maps.get("appId"));
                String url = getUrl(ApiConstant.UPDATE_URL, maps);
                LOG.i(TAG, "getUpdateUrl-->" + url);
                Request request = builder.url(url).build();
                try {
                    Response mResponse = mOkHttpClient.newCall(request).execute();
                    String result = mResponse.body().string();
                    LOG.i(TAG, "result-->" + result);
                    // Stores the parsed response in the shared field that checkIsForceUpdate and
                    // getUpdateUrl() read later.
                    updateInfo = GsonUtil.json2Bean(result, UpdateInfo.class);
                    // A missing or undecodable URL makes getUpdateUrl() return null, which isEmpty
                    // treats as empty, so the stream completes with no item and the caller reports
                    // the SDK as newest.
                    if (!TextUtils.isEmpty(getUpdateUrl())) {
                        subscriber.onNext(getUpdateUrl());
                    } else {
                        LOG.i(TAG, "回调插件检查更新1");
                        subscriber.onCompleted();
                        LOG.i(TAG, "回调插件检查更新2");
                    }

                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Returns "1" only when a response has been parsed and its isForce is exactly "1"; before the
     * query finishes, or for any other value, it returns "0".
     */
    public String checkIsForceUpdate() {
        if (null != updateInfo && "1".equals(updateInfo.getIsForce())) {
            LOG.i(TAG,"插件检查更新isForce:1");
            return "1";
        } else {
            LOG.i(TAG,"插件检查更新isForce: null or 0");
            return "0";
        }
    }

    private String getUpdateUrl() {
        if (null == updateInfo || TextUtils.isEmpty(updateInfo.getUpdateUrl())) {
            return null;
        }
        try {
            // The server sends the download URL percent-encoded, so it is decoded before use.
            return URLDecoder.decode(updateInfo.getUpdateUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.i(TAG,"插件更新地址updateUrl: 转换格式不对");
            return null;
        }
    }

    private void outPutThreadName(String where) {
        LOG.i("outPutThreadName", where);
    }

    private Observable<String> test(final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                outPutThreadName(Thread.currentThread().getName());
                if (url != null && !url.equals("")) {
                    subscriber.onNext(url);
                } else {
                    subscriber.onError(new Exception("更新地址为空"));
                }

            }
        });
    }

    /**
     * 得到服务器元文件长度
     *
     * @param url 下载地址
     * @return 元文件长度
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                outPutThreadName(Thread.currentThread().getName());
                Request.Builder builder = new Request.Builder();
                // Asks for identity encoding so that contentLength is the raw byte count of the
                // file, which is compared with local file lengths; an unknown length (-1) matches
                // no local file.
                builder.addHeader("Accept-Encoding", "identity");
                Request request = builder.url(url).build();
                try {
                    Response mResponse = mOkHttpClient.newCall(request).execute();
                    subscriber.onNext(mResponse.body().contentLength());
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * 寻找合适的文件：不符合大小的删除
     *
     * @param context        上下文
     * @param remoteFileSize 元文件长度
     */
    private Observable<File> searchSuitableFile(final Context context, final long remoteFileSize) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                // Local packages live in filesDir/sdk, which is created if missing so that
                // listFiles can be called on it.
                File filesDir = context.getFilesDir();
                File sdkDir = new File(filesDir, "sdk");
                if (!sdkDir.exists() || !sdkDir.isDirectory()) {
                    sdkDir.mkdirs();
                }
                File[] files = sdkDir.listFiles();
                File suitableFile = null;
                // An empty or unreadable directory yields a null file, which nextAction treats as
                // a signal to download.
                if (files == null || files.length <= 0) {
                    subscriber.onNext(suitableFile);
                    return;
                }
                for (File file : files) {
                    if (file.getName().contains(".part")) {
                        continue;
                    }
                    // A complete package must split on underscores into exactly five fields
                    // beginning with "plugin", for example plugin_a_b_c_d, and its length must
                    // equal the remote size.
                    String[] split = file.getName().split("_");
                    if (split.length != 5 || !split[0].equals("plugin")) {
                        continue;
                    }
                    if (file.length() == remoteFileSize) {
                        suitableFile = file;
                        break;
                    }
                }
                for (File file : files) {
                    if (file != suitableFile) {
                        // A partial file survives only if its fourth underscore field equals the
                        // remote size; with a remote size of 2048, plugin_x_y_1024_z.part is
                        // deleted, while plugin_x_y_2048_z.part is kept for resuming.
                        if (file.getName().contains(".part") && Long.valueOf(file.getName().split("_")[3]) != remoteFileSize) {
                            FileUtil.delete(file);
                        }
                    }
                }
                subscriber.onNext(suitableFile);
            }
        });
    }

    /**
     * 下一步动作
     *
     * @param url          下载地址
     * @param context      上下文
     * @param suitableFile 可下载位置 断点续传的文件,不存在则为新建
     * @return 状态(0:已存在, 1:下载完成, 2:开始下载)
     */
    private Observable<Integer> nextAction(final String url, final Context context, final File suitableFile) {
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                if (suitableFile == null || !suitableFile.exists() || !suitableFile.isFile()) {
                    // The analytics event name depends on whether UPDATE_URL contains ".com",
                    // which separates production events from test events.
                    UMEvent.onEvent(mContext, ApiConstant.UPDATE_URL.contains(".com") ? "DOWNLOAD_DAT_start" : "DOWNLOAD_DAT_test_start");
                    UpdateDownloader.getInstance().download(url, context, context.getFilesDir(), new UpdateDownloader.DownloadCallback() {
                        @Override
                        public void onComplete(File file) {
                            //下载完成
                            UMEvent.onEvent(mContext, ApiConstant.UPDATE_URL.contains(".com") ? "DOWNLOAD_DAT_end" : "DOWNLOAD_DAT_test_end");
                            downloadSdkFile = file;
                            // Emits 1 (DOWNLOAD_COMPLETE) only after downloadSdkFile is set, so
                            // onNext can pass the file to the callback.
                            subscriber.onNext(1);
                        }

                        @Override
                        public void onError(Throwable e) {
                            //下载失败
                            UMEvent.onEvent(mContext, ApiConstant.UPDATE_URL.contains(".com") ? "DOWNLOAD_DAT_fail" : "DOWNLOAD_DAT_test_fail");
                            subscriber.onError(e);
                            LOG.i("下载失败", "nextAction信息：" + e.getMessage());
                        }
                    });
                    // Emitted right after the download call returns, so the subscriber can show
                    // the forced-update dialog while the download is in progress.
                    subscriber.onNext(DOWNLOAD_READY);
                } else {
                    // A reused file is moved to Global.sdkFile, and downloadSdkFile is set to that
                    // path before HAS_DOWNLOAD is emitted.
                    suitableFile.renameTo(Global.sdkFile(context));
                    downloadSdkFile = Global.sdkFile(context);
                    subscriber.onNext(HAS_DOWNLOAD);
                }

            }
        });
    }

    /**
     * Adds each parameter with '?' before the first and '&' before the rest, and URL-encodes the
     * values; a base with no '?' becomes base?appId=7&resType=2, with the pairs in the map's
     * iteration order.
     */
    private String getUrl(String url, Map<String, String> mMaps) {
        String appUrl = url;
        try {
            for (String key : mMaps.keySet()) {
                if (!appUrl.contains("?")) {
                    appUrl += ("?" + key + "=" + URLEncoder.encode(mMaps.get(key), "UTF-8"));
                } else {
                    appUrl += ("&" + key + "=" + URLEncoder.encode(mMaps.get(key), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return appUrl;
    }

}
