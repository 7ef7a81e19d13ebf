/*
 * Downloads an update package over HTTP into a resumable temporary file, then verifies it and
 * renames it to an .apk. download() chains three Observables on a new thread. A request reads the
 * remote length, buildTargetFile picks or creates a temporary file whose name records process
 * name, pid and expected length, and downloadFile fetches the bytes and strips the .part suffix.
 * The subscriber checks the recorded length and an optional MD5 before the final rename, then
 * reports through Callback. UpdateState is shared by every step and exposed for progress polling;
 * resetState replaces it.
 */
package com.lordalia.ysdk.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lordalia.ysdk.exception.UpdateException;
import com.lordalia.ysdk.model.UpdateInfo;
import com.lordalia.ysdk.utils.FileUtil;
import com.lordalia.ysdk.utils.Security;
import com.lordalia.pay.virtual.utils.LOG;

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

public class CheckUpdateDownloader {

    public static final String TAG = "CheckUpdateDownloader";

    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain one.
     */
    private static CheckUpdateDownloader instance;

    /**
     * One client serves both the length probe and the download; its 30 second timeouts are set in
     * the constructor.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Must be the first underscore-separated field of a temporary file's name, or
     * pickFile2ContinueDownload will not resume it.
     */
    public static final String TEMP_PREFIX = "tvGame";
    /**
     * Marks a file whose body has not been fully read; downloadFile removes it after the stream
     * ends.
     */
    public static final String TEMP_SUFFIX = ".part";

    public static final String REAL_FILE_NAME = "";
    public static final String REAL_FILE_SUFFIX = ".apk";
    /**
     * Subdirectory of the caller's rootDir that holds both the temporary files and the finished
     * .apk files.
     */
    public static final String ROOT_DIR = "apk";

    public static CheckUpdateDownloader getInstance() {
        if (instance == null) {
            instance = new CheckUpdateDownloader();
        }
        return instance;
    }

    /**
     * Written from the background download thread and read by callers through getUpdateState.
     */
    private UpdateState updateState;

    /**
     * Set before the pipeline starts and cleared on completion, on error or in onNext; while it is
     * true, download only shows a toast and returns.
     */
    private boolean isDownloading;
    private File mRootDir;
    private Callback callback;
    private UpdateInfo mUpdateInfo;

    private CheckUpdateDownloader() {
        mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);
        mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
        updateState = new UpdateState();
    }

    /**
     * Starts a download unless one is already running; the arguments are stored in fields so later
     * steps and the subscriber can reach them.
     */
    public void download(UpdateInfo updateInfo, final Context context, final File rootDir, final Callback callback) {
        if (isDownloading) {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = updateInfo.getUpdateUrl();
        this.mUpdateInfo = updateInfo;
        isDownloading = true;
        this.callback = callback;
        this.mRootDir = rootDir;
        // Length probe, then target file selection, then transfer; subscribeOn(newThread) runs all
        // of it, and the Callback methods, off the calling thread.
        getRemoteFileLength(url)
                .flatMap(new Func1<Long, Observable<File>>() {
                    @Override
                    public Observable<File> call(Long fileLength) {
                        return buildTargetFile(context, rootDir, fileLength);
                    }
                }).flatMap(new Func1<File, Observable<File>>() {
            @Override
            public Observable<File> call(File targetFile) {
                return downloadFile(url, targetFile);
            }
        }).subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        isDownloading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        isDownloading = false;
                        if (e != null)
                            e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(File file) {
                        final String name = file.getName();
                        LOG.i(TAG,"校验文件名-->" + name);
                        // A name such as "tvGame_app_1234_5000_.dat" splits into five fields, so
                        // index 3 is the expected length, 5000.
                        String[] split1 = name.split("_");
                        String substring = split1[3];
                        LOG.i(TAG,"记录文件长度-->" + substring + "--真实文件长度-->" + file.length());
                        // The byte count must equal the recorded length, and the MD5 must match
                        // case-insensitively unless updateInfo has no MD5, in which case only the
                        // length is checked.
                        if (Long.valueOf(substring) == file.length()
                                && (TextUtils.isEmpty(updateInfo.getMd5()) || updateInfo.getMd5().equalsIgnoreCase(Security.md5(file)))) {
                            File newTargetFile = null;
                            // The final name is the MD5 when given, otherwise the decimal hashCode
                            // of the update URL, placed in the same apk directory as the temporary
                            // file.
                            final String filename = TextUtils.isEmpty(updateInfo.getMd5()) ? String.valueOf(updateInfo.getUpdateUrl().hashCode()) : updateInfo.getMd5();
                            newTargetFile = new File(mRootDir, ROOT_DIR + "/" + filename + REAL_FILE_SUFFIX);
                            final boolean success = file.renameTo(newTargetFile);
                            LOG.i(TAG,"renameTo-->" + success);
                            // Recorded before the rename result is checked, so apkFile is set even
                            // when onError is reported.
                            updateState.apkFile = newTargetFile;
                            LOG.i(TAG,"xiaoy" + "下载完成文件-->" + newTargetFile.getName() + "--位置-->" + newTargetFile.getAbsolutePath());
                            isDownloading = false;
                            if (success) {
                                if (callback != null) {
                                    callback.onComplete(newTargetFile);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(new Exception("最终校验没有完成"));
                                }
                            }
                        } else {
                            //删除文件
                            FileUtil.delete(file);
                            LOG.i(TAG,"文件长度或md5不一致,文件被复写过");
                            updateState.updateFail = true;
                            isDownloading = false;
                            if (callback != null) {
                                callback.onError(new Exception("最终校验没有完成"));
                            }
                        }
                    }
                });

    }


    /**
     * Emits the server's Content-Length once; "identity" encoding makes that value the raw byte
     * count that the download will write to disk.
     */
    private Observable<Long> getRemoteFileLength(final String url) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(Subscriber<? super Long> subscriber) {
                com.squareup.okhttp.Request.Builder requestBuilder = new com.squareup.okhttp.Request.Builder();
                requestBuilder.addHeader("Accept-Encoding", "identity"); // 防止自动被zip的干扰。
                Request request = requestBuilder.url(url).build();
                try {
                    long contentLength = mOkHttpClient.newCall(request).execute().body().contentLength();
                    updateState.fileLength = contentLength;
                    subscriber.onNext(contentLength);
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Scans the apk directory for a partial download of the same length and renames it to this
     * process's unique name, so its bytes are resumed. Otherwise it creates a fresh empty .part
     * file. If that fresh name already exists, targetFile stays null and downloadFile reports an
     * error.
     */
    private Observable<File> buildTargetFile(final Context context, final File rootDir, final long fileLength) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> plist = am.getRunningAppProcesses();
                File rootFile = new File(rootDir, ROOT_DIR);
                if (!rootFile.exists() || !rootFile.isDirectory()) {
                    rootFile.mkdirs();
                }
                File[] existedDownloadFiles = rootFile.listFiles();
                File maxExistFile = null;
                if (existedDownloadFiles != null && existedDownloadFiles.length > 0) {
                    for (File existedFile : existedDownloadFiles) {
                        if (pickFile2ContinueDownload(existedFile, plist, fileLength)) {
                            if (maxExistFile != null) {
                                // the comparison result is not used; the last matching file is taken
                                Long.compare(maxExistFile.length(), existedFile.length());
                            }
                            maxExistFile = existedFile;
                        }
                    }
                }
                // For process "app", pid 1234 and length 5000 this yields
                // "tvGame_app_1234_5000_.dat", which has the five fields pickFile2ContinueDownload
                // requires; an unknown process name appears as "null".
                String fileUniqueName = TEMP_PREFIX + "_" + getProcessName(Process.myPid(), context) + "_" + Process.myPid() + "_" + fileLength + "_" + ".dat";
                File targetFile = null;
                if (maxExistFile != null) {
                    // A reused file keeps its suffix state: a file that was already fully read
                    // stays unsuffixed, and downloadFile then sends a Range starting at its full
                    // length.
                    String targetFileName = maxExistFile.getName().contains(TEMP_SUFFIX) ? fileUniqueName + TEMP_SUFFIX : fileUniqueName;
                    targetFile = new File(rootFile, targetFileName);
                    maxExistFile.renameTo(targetFile);
                } else {
                    try {
                        String targetFileName = fileUniqueName + TEMP_SUFFIX;
                        if (!new File(rootFile, targetFileName).exists()) {
                            targetFile = new File(rootFile, targetFileName);
                            targetFile.createNewFile();
                        }
                    } catch (IOException e) {
                        subscriber.onError(e);
                        e.printStackTrace();
                    }
                }
                if (targetFile != null)
                    LOG.i(TAG,"downloadFile:" + targetFile.getAbsolutePath());
                subscriber.onNext(targetFile);
            }
        });
    }

    /**
     * True only for an existing regular file whose name splits into exactly five fields with
     * "tvGame" first and the server length fourth. For example "tvGame_app_1234_5000_.dat.part"
     * passes for length 5000 and fails for 6000.
     */
    private boolean pickFile2ContinueDownload(File existedFile, List<ActivityManager.RunningAppProcessInfo> plist, long fileLength) {
        if (existedFile.exists() && existedFile.isFile()) {
            final String name = existedFile.getName();
            LOG.i(TAG,"校验文件名-->" + name);
            String[] split1 = name.split("_");
            if (split1.length == 5 && split1[0].equals(TEMP_PREFIX)) {
                //看下文件长度是否一样
                String substring = split1[3];
                LOG.i(TAG,"文件长度-->" + substring + "--服务器文件长度-->" + fileLength);
                if (Long.valueOf(substring) != fileLength) {
                    LOG.i(TAG,"文件长度不一致");
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the name of the running process with this pid, or null when none of the listed
     * processes matches.
     */
    private String getProcessName(int pid, Context context) {
        String processName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : pids) {
            try {
                if (info.pid == pid) {
                    processName = info.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return processName;
    }

    /**
     * Fetches the body into targetFile, resuming from its current size, and emits the file with
     * the .part suffix removed.
     */
    private Observable<File> downloadFile(final String url, final File targetFile) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                if (targetFile == null) {
                    LOG.i(TAG,"正在下载");
                    subscriber.onError(new Exception("正在下载"));
                    return;
                } else {
                    // Both counters start at the bytes already on disk, so progress includes data
                    // from an earlier attempt.
                    updateState.currentLength = targetFile.length();
                    updateState.rangeLength = targetFile.length();
                }
                try {
                    byte[] buf = new byte[8192];
                    Request.Builder builder = new Request.Builder();
                    // Resumes from the next unread byte; with 2000 bytes on disk the header is
                    // "bytes=2000-".
                    if (targetFile.length() > 0) {
                        builder.addHeader("Range", "bytes=" + targetFile.length() + "-");
                        builder.addHeader("Accept-Encoding", "");
                    }
                    Request request = builder.url(url).build();
                    Response response = mOkHttpClient.newCall(request).execute();
                    if (response == null) {
                        return;
                    }
                    // A 416 means the requested range starts past the end and is not treated as a
                    // failure; any other non-2xx code closes the body and fails.
                    if (!response.isSuccessful() && response.code() != 416) {
                        response.body().close();
                        subscriber.onError(new Exception("下载失败"));
                        return;
                    }
                    // A 206 or 416 response appends to the existing bytes. A plain 200 carries the
                    // whole body, so the file is overwritten and the counters restart at zero to
                    // avoid double counting.
                    boolean append = response.code() == 206 || response.code() == 416;
                    if (!append) {
                        updateState.currentLength = 0;
                        updateState.rangeLength = 0;
                    }
                    InputStream is = response.body().byteStream();
                    FileOutputStream output = new FileOutputStream(targetFile.getAbsoluteFile(), append);
                    int len;
                    // currentLength grows per chunk so that buildProgressInt reflects the read in
                    // progress while the loop runs.
                    while ((len = is.read(buf)) != -1) {
                        updateState.currentLength = updateState.currentLength + len;
                        output.write(buf, 0, len);
                    }
                    output.close();
                    is.close();
                    // Removing the suffix marks the body as fully read; a name without the suffix
                    // is left unchanged.
                    final String name = targetFile.getName().replace(TEMP_SUFFIX, "");
                    final File newTargetFile = new File(targetFile.getParentFile(), name);
                    if (targetFile.renameTo(newTargetFile)) {
                        subscriber.onNext(newTargetFile);
                    } else {
                        subscriber.onError(new Exception("下载失败"));
                    }
                } catch (IOException e) {
                    // Read and write failures are reported as UpdateException(1) instead of the
                    // raw IOException.
                    subscriber.onError(new UpdateException(1));
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Replaces the shared state with fresh zeroed values; the finished file and failure flag are
     * dropped with it.
     */
    public void resetState() {
        updateState = new UpdateState();
    }

    public UpdateState getUpdateState() {
        return updateState;
    }

    /**
     * Mutable progress record filled in by the download steps; all fields are public so callers
     * can poll them.
     */
    public static class UpdateState {

        /**
         * Set only when the final length or MD5 check fails.
         */
        public boolean updateFail = false;

        /**
         * The server length from getRemoteFileLength, used as the progress denominator.
         */
        public long fileLength;

        /**
         * Bytes on disk so far, including any bytes resumed from an earlier attempt.
         */
        public long currentLength;

        /**
         * Size of the file before this request, so the offset the Range header resumed from, or
         * zero after a full 200 response.
         */
        public long rangeLength;

        public int progress;

        /**
         * The renamed .apk set in onNext after the length and MD5 checks pass.
         */
        public File apkFile;

        /**
         * Truncated percentage; 2500 of 5000 gives 50. While fileLength is still 0, 0/0 is NaN and
         * casts to 0.
         */
        public int buildProgressInt() {
            return (int) (currentLength * 100.0 / fileLength * 1.0);
        }
    }

    /**
     * Invoked on the download thread: onComplete receives the renamed .apk, and onError receives
     * any failure, including a failed final check.
     */
    public interface Callback {
        void onComplete(File file);

        void onError(Throwable throwable);
    }
}
