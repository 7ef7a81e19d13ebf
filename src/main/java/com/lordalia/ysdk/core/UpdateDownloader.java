/*
 * Downloads a plugin file from a URL with resume support and installs it as sdk/plugin.dat under
 * the app's files directory. download chains three Rx steps: getRemoteFileLength reads the server
 * length, buildTargetFile picks or creates a temp file under rootDir/sdk, and downloadFile fills
 * it with a Range request and strips its ".part" suffix. The subscriber then checks the temp name
 * and length, moves the file into place and deletes sdk/config.properties, reporting success only
 * if both steps succeed. Each download call replaces the shared updateState and callback fields,
 * which all steps read and write.
 */
package com.lordalia.ysdk.core;

import android.app.ActivityManager;
import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Internal;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.pay.virtual.utils.LOG;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UpdateDownloader {

    /**
     * Replaced by each download call; it is null until the first call, and the steps write lengths
     * and the final file into it.
     */
    private UpdateState updateState;
    public static final String TAG = "UpdateDownloader";
    /**
     * Also read by downloadCallback, so it must be set before the chain starts.
     */
    private DownloadCallback callback;

    /**
     * Every request in this class goes through this client.
     */
    private com.squareup.okhttp.OkHttpClient mOkHttpClient = new com.squareup.okhttp.OkHttpClient();

    private static UpdateDownloader instance;

    /**
     * Creates the single shared instance on first use.
     */
    public static UpdateDownloader getInstance() {
        if (null == instance) {
            instance = new UpdateDownloader();
        }
        return instance;
    }

    /**
     * Sets 30-second connect, read and write timeouts and adds a logging interceptor, so every
     * request is logged with its elapsed time.
     */
    private UpdateDownloader() {
        //添加连接超时和读写超时
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        //添加拦截器,可以打印log信息
        mOkHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long t1 = System.nanoTime();
                Internal.logger.info(String.format("Sending request %s on %s%n%s",
                        request.url(), chain.connection(), request.headers()));

                // The rest of the chain, including the network call, runs here, so t2 - t1 covers
                // the whole exchange.
                Response response = chain.proceed(request);

                long t2 = System.nanoTime();
                // Elapsed nanoseconds are divided by 1e6 for milliseconds; 12,500,000 ns is logged
                // as 12.5ms.
                Internal.logger.info(String.format("Received response for %s in %.1fms%n%s",
                        response.request().url(), (t2 - t1) / 1e6d, response.headers()));
                return response;
            }
        });

        // A second client, from the okhttp3 library, with the same timeouts and its own logging
        // interceptor.
        okHttpClient = new okhttp3.OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new LoggerInterceptor("wj",true))
                .build();
    }

    /**
     * Work runs on a new thread via subscribeOn with no observeOn, so the callback is invoked on
     * that background thread, not the caller's.
     */
    public void download(final String url, final Context context, final File rootDir, final DownloadCallback callback) {
        updateState = new UpdateState();
        this.callback = callback;
        /**
         * 1.获取远程文件长度，需要绑定链接建立下载开始节点
         */
        getRemoteFileLength(url).flatMap(new Func1<Long, Observable<File>>() {
            /**
             * 2.寻找或者创建一个合适的本地文件，用于分段下载
             */
            @Override
            public Observable<File> call(Long length) {
                LOG.i(TAG, "plugin length:" + length);

                // The length is passed on so the temp file name can record it for the check after
                // download.
                return buildTargetFile(context, rootDir, length);
            }
        }).flatMap(new Func1<File, Observable<File>>() {
            /**
             * 3.根据文件下载过程，判断任务状态
             */
            @Override
            public Observable<File> call(final File targetFile) {
                return downloadFile(url, targetFile);
            }
        }).subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<File>() {
                    // Results come only through onNext and onError; nothing is done on completion.
                    @Override
                    public void onCompleted() {
                    }

                    /**
                     *
                     * @param e
                     * e.getMessage = 下载失败
                     * e.getMessage = 正在下载
                     */
                    @Override
                    public void onError(Throwable e) {
                        // Errors from any stage arrive here: the length request, temp file
                        // creation, or downloadFile, including its "正在下载" error when the temp file
                        // is already held.
                        LOG.i("下载失败", "download");
                        if (null != e) {
                            e.printStackTrace();
                        }
                        if (null != callback) {
                            callback.onError(e);
                        }


                    }

                    @Override
                    public void onNext(File targetFile) {
                        /**
                         * 4.如果文件下载完成，校验文件长度，并通知上层完成
                         */
                        String name = targetFile.getName();
                        LOG.i(TAG, "校验文件名-->" + name);
                        // A finished name such as "plugin_proc_1234_5000_.dat" splits into plugin,
                        // process name, pid, length and ".dat"; a process name containing "_"
                        // yields more parts and is rejected.
                        String[] split = name.split("_");
                        if (split.length != 5) {
                            FileUtil.delete(targetFile);
                            /**
                             * 文件标识修改
                             */
                            updateState.updateFail = true;
                            downloadCallback("下载的temp文件名由五部分组成，现在不符合规则");
                            return;
                        }
                        if (split[0].equals("plugin")) {

                            // Field 3 is the server length written into the name by
                            // buildTargetFile.
                            String recodeLength = split[3];

                            LOG.i(TAG, "记录文件长度-->" + recodeLength + "--真实文件长度-->" + targetFile.length());
                            /**
                             * 长度一致开始迁移文件
                             */
                            if (Long.valueOf(recodeLength) == targetFile.length()) {
                                // Reached only when both the recorded and the actual length are 0.
                                if (targetFile.exists() && targetFile.length() == 0) {
                                    downloadCallback("文件长度为零，空文件");
                                    return;
                                }
                                File sdkFile = sdkFile(context);
                                // The old plugin is deleted first so the rename into its place can
                                // succeed.
                                if (sdkFile.exists() || sdkFile.isFile()) {
                                    FileUtil.delete(sdkFile);
                                }
                                // The temp file lives under rootDir/sdk and the target under the
                                // files directory; renameTo returns false if the move cannot be
                                // made.
                                boolean renameTo = targetFile.renameTo(sdkFile(context));
                                LOG.i(TAG, "renameTo-->" + renameTo);
                                boolean sdkdown = false;
                                if (renameTo) {
                                    File cfgFile = cfgFile(context);

                                    LOG.i(TAG,"cfgFile-->"+(cfgFile.exists() || cfgFile.isFile()));
                                    // Success needs both the move and the deletion of an existing
                                    // config.properties; if the config file is absent, the update
                                    // is reported as failed.
                                    if (cfgFile.exists() || cfgFile.isFile()) {
                                        boolean delete = FileUtil.delete(cfgFile);
                                        LOG.i(TAG, "delete-->" + delete);
                                        if (delete) {
                                            sdkdown = true;
                                            LOG.i(TAG,"sdk 升级完毕");
                                        }
                                    }
                                }
                                // Set whether or not the move succeeded.
                                updateState.apkFile = sdkFile;
                                LOG.i(TAG, "xiaoy下载完成文件-->" + sdkFile.getName() + "--位置-->" + sdkFile.getAbsolutePath());
                                if (sdkdown) {
                                    if (null != callback) {
                                        callback.onComplete(sdkFile);
                                    }
                                } else {
                                    downloadCallback("最终校验没有完成");
                                    //通知下载失败
                                }
                                return;
                            } else {
                                /**
                                 *删除覆写过的文件
                                 */
                                FileUtil.delete(targetFile);
                                // The temp file is deleted so the next run starts a fresh download
                                // instead of resuming a corrupt one.
                                LOG.i(TAG, "文件长度不一致,文件被复写过");
                                //通知下载失败
                                updateState.updateFail = true;
                                downloadCallback("文件长度不一致,文件被复写过");
                                return;
                            }
                        } else {
                            //通知下载失败
                            /**
                             * 删除文件
                             */
                            FileUtil.delete(targetFile);
                            updateState.updateFail = true;
                            downloadCallback("下载的temp文件名由五部分组成，现在不符合规则");
                            return;
                        }
                    }
                });
    }

    /**
     * Wraps a message in an Exception and passes it to the callback's onError.
     */
    private void downloadCallback(String msg) {
        if (null != callback) {
            callback.onError(new Exception(msg));
        }
    }

    /**
     * Issues a full GET and reads the body's reported length without reading the body.
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                Request.Builder builder = new Request.Builder();

                // Requests unencoded bytes so the reported length matches the bytes later written
                // to disk.
                builder.addHeader("Accept-Encoding", "identity");

                Request request = builder
                        .url(url)
                        .build();

                try {
                    Response response = mOkHttpClient.newCall(request).execute();
                    // contentLength is -1 when the server sends no length, and that value then
                    // flows into the file name and progress.
                    long contentLength = response.body().contentLength();
                    updateState.fileLength = contentLength;
                    subscriber.onNext(contentLength);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Chooses a temp file to resume, or creates a new ".part" file named after this process, pid
     * and the server length.
     */
    private Observable<File> buildTargetFile(final Context context, final File rootDir, final long fileLength) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {

                ActivityManager systemService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // One snapshot of running processes is used for every candidate file, so files
                // owned by live processes are skipped.
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = systemService.getRunningAppProcesses();
                /**
                 * 找到当前更新器应该继续更新的文件
                 */
                final File baseDir = new File(rootDir, "sdk");
                File targetDownloadFile = null;
                // Makes sure rootDir/sdk exists before listing it.
                if (!baseDir.exists() || !baseDir.isDirectory()) {
                    baseDir.mkdirs();
                }
                File[] files = baseDir.listFiles();
                if (null != files && files.length > 0) {
                    for (File tempDownloadFile : files) {
                        if (pickFile2ContinueDownload(tempDownloadFile, runningAppProcesses, fileLength)) {
                            // the last matching file wins
                            targetDownloadFile = tempDownloadFile;
                        }
                    }
                }

                // With process "proc", pid 1234 and length 5000 this gives
                // "plugin_proc_1234_5000_.dat".
                String name = "plugin_" +
                        getProcessName(android.os.Process.myPid(), context) + "_" +
                        android.os.Process.myPid() +
                        "_" +
                        fileLength +
                        "_" +
                        "." +
                        "dat";
                /**
                 * 如果找到合适的文件就延续下载
                 */
                if (null != targetDownloadFile) {
                    File tempTarget = null;

                    // A leftover file keeps its ".part" state, so a finished but uninstalled file
                    // is renamed without it.
                    if (targetDownloadFile.getName().contains(".part")) {
                        name = name + ".part";
                    }
                    tempTarget = new File(baseDir, name);
                    // Renaming to this process's name makes the file look owned by a live process
                    // to other callers.
                    targetDownloadFile.renameTo(tempTarget);
                    targetDownloadFile = tempTarget;
                } else {
                    File file = null;
                    try {
                        String filePath = name + ".part";

                        // If this process's ".part" file already exists, another download in this
                        // process holds it, so null is emitted and downloadFile reports "正在下载".
                        if (!new File(baseDir, filePath).exists()) {
                            file = new File(baseDir, filePath);
                            file.createNewFile();
                        } else {
                            file = null;
                        }
                    } catch (IOException e) {
                        subscriber.onError(e);
                        e.printStackTrace();
                    }
                    targetDownloadFile = file;
                }
                subscriber.onNext(targetDownloadFile);
            }
        });
    }

    /**
     * 强力过滤
     */
    private boolean pickFile2ContinueDownload(File file, List<ActivityManager.RunningAppProcessInfo> runningAppProcesses, long serverLength) {
        // Accepts only a regular file named in the five-field "plugin" form whose recorded length
        // equals the server length and whose process and pid do not match a running process.
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        String name = file.getName();
        LOG.i(TAG, "校验文件名-->" + name);
        String[] split = name.split("_");
        if (split.length != 5) {
            return false;
        }
        if (!split[0].equals("plugin")) {
            return false;
        }
        String fileLength = split[3];

        LOG.i(TAG, "文件长度-->" + fileLength + "--服务器文件长度-->" + serverLength);
        // A leftover file from a different server version is never resumed.
        if (Long.valueOf(fileLength) != serverLength) {
            LOG.i(TAG, "文件长度不一致");
            return false;
        }
        String processName = split[1];
        String pid = split[2];
        // A match by both name and pid means that process may still be writing to the file.
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
            if (runningAppProcess.processName.equals(processName) && Integer.valueOf(pid) == runningAppProcess.pid) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the name of the running process with this pid, or null if none matches, in which
     * case the file name contains "null".
     */
    private String getProcessName(int pid, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        String processName = null;
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            try {
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * Appends to the temp file from its current length and emits the file renamed without ".part".
     */
    private Observable<File> downloadFile(final String url, final File targetFile) {
        return Observable.create(new Observable.OnSubscribe<File>() {

            @Override
            public void call(Subscriber<? super File> subscriber) {
                // buildTargetFile emits null when this process's temp file is already in use.
                if (null == targetFile) {
                    LOG.i(TAG, "正在下载");
                    subscriber.onError(new Exception("正在下载"));
                    return;
                }
                /**
                 * 获取需要续传的文件大小
                 */
                updateState.currentLength = targetFile.length();
                // rangeLength keeps the starting offset while currentLength grows during the read
                // loop.
                updateState.rangeLength = targetFile.length();
                FileOutputStream fos;
                InputStream is;
                try {

                    byte[] buf = new byte[8192];
                    int len;

                    Request.Builder builder = new Request.Builder();

                    // Only a non-empty file sends a Range header; a file of 5000 bytes asks for
                    // "bytes=5000-".
                    if (targetFile.length() > 0) {
                        builder.addHeader("Range", "bytes=" + targetFile.length() + "-");
                        // An empty Accept-Encoding requests unencoded bytes so the byte offset in
                        // Range matches the file on disk.
                        builder.addHeader("Accept-Encoding", "");
                    }
                    Request request = builder.url(url).build();

                    Response response = mOkHttpClient.newCall(request).execute();
                    if (response == null) {
                        return;
                    }
                    // 416 (range not satisfiable, as when the file already holds the full length)
                    // is accepted along with successful codes.
                    if (!response.isSuccessful() && response.code() != 416) {
                        response.body().close();
                        subscriber.onError(new Exception("下载失败"));
                        return;
                    }
                    // Only 206 or 416 keeps existing bytes; a 200 means the server sent the whole
                    // body.
                    boolean append = response.code() == 206 || response.code() == 416;
                    if (!append) {
                        // The counters restart because the file is about to be overwritten from
                        // byte 0.
                        updateState.currentLength = 0;
                        updateState.rangeLength = 0;
                    }
                    is = response.body().byteStream();
                    LOG.i("downloadFile response",response.headers().toString());
                    fos = new FileOutputStream(targetFile.getAbsoluteFile(), append);
                    while ((len = is.read(buf)) != -1) {
                        LOG.i("readLength",String.valueOf(len));
                        // currentLength is what buildProgressInt reports while the loop runs.
                        updateState.currentLength += len;
                        fos.write(buf, 0, len);
                    }
                    LOG.i("readLength",String.valueOf(len));
                    fos.close();
                    is.close();
                    // "plugin_proc_1234_5000_.dat.part" becomes "plugin_proc_1234_5000_.dat", the
                    // form onNext checks.
                    String finalName = targetFile.getName().replace(".part", "");
                    File finalFile = new File(targetFile.getParentFile(), finalName);
                    // If the rename fails, the ".part" file stays, so a later run can resume it.
                    boolean renameSucc = targetFile.renameTo(finalFile);
                    if (renameSucc) {
                        subscriber.onNext(finalFile);
                    } else {
                        subscriber.onError(new Exception("下载失败"));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null before the first download call.
     */
    public UpdateState getUpdateState() {
        return updateState;
    }

    /**
     * Paths under the app's files directory, all inside its "sdk" folder.
     */
    private static File dexFile(Context context) {
        return new File(baseDir(context), "/sdk/dex");
    }

    private static File resFile(Context context) {
        return new File(baseDir(context), "/sdk/res");
    }

    private static File cfgFile(Context context) {
        return new File(baseDir(context), "/sdk/config.properties");
    }

    /**
     * The installed plugin's final location, replaced on each successful update.
     */
    private static File sdkFile(Context context) {
        return new File(baseDir(context), "/sdk/plugin.dat");
    }

    private static File baseDir(Context context) {
        return context.getFilesDir();
    }


    /**
     * Built in the constructor with the same timeouts as mOkHttpClient.
     */
    private okhttp3.OkHttpClient okHttpClient;


    /**
     * Both methods are called on the download thread; onError receives either a stage's exception
     * or an Exception carrying a check message.
     */
    public interface DownloadCallback {

        public void onComplete(File file);

        public void onError(Throwable e);

    }


    /**
     * Lengths and result of the current download, shared by the Rx steps and read by callers
     * through getUpdateState.
     */
    public static class UpdateState {

        public File apkFile;

        public long fileLength;
        public long currentLength;

        public long rangeLength;
        public int progress;
        /**
         * Set when a downloaded temp file failed the name or length check and was deleted.
         */
        public boolean updateFail = false;

        /**
         * Percentage as an int: 2500 of 5000 bytes gives 50; with fileLength 0, a currentLength of
         * 0 gives NaN, which casts to 0.
         */
        public int buildProgressInt() {
            return (int) ((currentLength * 100.0) / fileLength);
        }
    }

}
