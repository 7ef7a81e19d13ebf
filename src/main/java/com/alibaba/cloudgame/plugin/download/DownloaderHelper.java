/*
 * Downloads plugin APKs through the Taobao downloader queue and delivers each one to a path the
 * caller chooses. The constructor sets up the downloader's shared factory with a queue that
 * connects through HttpNetConnection, uses 20000 timeouts and retries once. downloadApk finds a
 * private cache directory the first time it is needed, queues a request named after the MD5 of the
 * URL, and on completion copies the file out to savePath/fileName before reporting it.
 * onPluginsReady then deletes that cache directory with the recursive static delete helpers.
 */
package com.alibaba.cloudgame.plugin.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.plugin.network.ErrorResponse;
import com.calbetra.agileplugin.download.FileDownloader;
import com.taobao.downloader.api.DLFactory;
import com.taobao.downloader.api.QueueConfig;
import com.taobao.downloader.api.Request;
import com.taobao.downloader.inner.IEnLoaderListener;
import com.taobao.downloader.inner.IRetryPolicy;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloaderHelper {
    private final String cacheDirName = "acgdownload";
    Context mContext;
    private String cachePath;
    private final static String TAG = "CGDownloaderHelper";

    /**
     * The result only shows whether an exception was thrown; the boolean from File.delete is not
     * checked, so a missing file still returns true.
     */
    public static boolean deleteFile(String filePath){
        try {
            File file = new File(filePath);
            file.delete();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    //删除目录及其下所有文件
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            // Adding the separator does not change which directory is opened; it only changes the
            // path text written to the log on success.
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a plain file returns false without deleting anything.
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // listFiles returns null on an I/O error; then no children are removed, but deleting the
        // directory itself is still tried.
        if(files != null){
            for (int i = 0; i < files.length; i++) {
                //删除子文件
                if (files[i].isFile()) {
                    // The first child that fails stops the loop, leaving later entries in place
                    // and making the whole call return false.
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag) break;
                }
                //删除子目录
                else if (files[i].isDirectory()) {
                    // Recursion goes depth first, so each subdirectory is emptied and removed
                    // before the next sibling is handled.
                    flag = deleteDirectory(files[i]
                            .getAbsolutePath());
                    if (!flag) break;
                }
            }
        }

        // A child failure returns false before the directory itself is tried; otherwise the result
        // is whether the now-empty directory was deleted.
        if (!flag) {
            LogUtil.e(TAG, "删除目录失败！");
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            LogUtil.e(TAG, "删除目录" + dir + "成功！");
            return true;
        } else {
            return false;
        }

    }

    /**
     * Does nothing until downloadApk has set cachePath, so calling it before any download deletes
     * nothing.
     */
    public void clearCache(){
        if(TextUtils.isEmpty(cachePath)){
            return;
        }
        //移除所有缓存文件
        deleteDirectory(cachePath);
    }

    /**
     * Completed downloads were already copied out to their save paths, so this removes only the
     * cached copies.
     */
    public void onPluginsReady() {
        clearCache();
    }

    /**
     * The factory is set up only when the context and its application context are both non-null,
     * but mContext is stored either way. With a null context, getCacheDir later catches the
     * failure and returns null, so downloads fall back to savePath.
     */
    public DownloaderHelper(Context context) {
        if(context != null && context.getApplicationContext() != null){
            DLFactory.getInstance().init(context, createQueueConfig());
        }
        mContext = context;
    }

    /**
     * Context.getDir creates the app-private directory if it is missing. Any failure is printed
     * and gives null, which makes downloadApk write straight into savePath.
     */
    private String  getCacheDir(Context context){
        try {
            File dir = context.getDir(cacheDirName, Context.MODE_PRIVATE);
            File dirFile = new File(dir, "");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }

            String cacheDir = dirFile.getAbsolutePath();

            return cacheDir;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These settings apply to the whole queue: connections are made by HttpNetConnection, and
     * every request gets the retry policy built below.
     */
    private QueueConfig createQueueConfig(){
        QueueConfig queueConfig = new QueueConfig.Build()
                .setAllowStop(false)
                .setAutoResumeLimitReq(true)
                .setNetworkConnection(HttpNetConnection.class)
                .setNetwork(Request.Network.MOBILE)
                .setRetryPolicy(new IRetryPolicy() {
                    @Override
                    public int getConnectTimeout() {
                        // The connect and read timeouts are both 20 * 1000 = 20000.
                        return 20 * 1000;
                    }

                    @Override
                    public int getReadTimeout() {
                        return 20 * 1000;
                    }

                    @Override
                    public int getRetryCount() {
                        // The retry count handed to the downloader is 1.
                        return 1;
                    }
                }).build();
        return queueConfig;
    }

    /**
     * Queues a download and returns at once; the listener is told of completion, error or cancel
     * through onFinished or onError, and gets nothing if it is null. The file is written to the
     * cache directory when one exists, otherwise straight into savePath.
     */
    public void downloadApk(final String url, final String savePath, final String fileName, final FileDownloader.DownloadListener listener){
        if(TextUtils.isEmpty(cachePath)){
            cachePath = getCacheDir(mContext);
        }
        // The stored name is the MD5 of the URL plus ".apk", so the same URL always maps to the
        // same cache file, while the final name comes from fileName.
        String fl = Md5Util.computeMD5(url) + ".apk";
        Request request = new Request.Build()
                .setUrl(url)
                .setUseCache(false)
                .setPriority(Request.Priority.IMMEDIATE)
                .setName(fl)
                .setCachePath(TextUtils.isEmpty(cachePath)?savePath:cachePath)
                .setNetwork(Request.Network.MOBILE)
                .setListener(new IEnLoaderListener() {
                    @Override
                    public void onStart() {
                        LogUtil.e(TAG, "onStart");
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Gives a percentage that is only logged; for example, current 512 of
                        // total 2048 gives 51200 / 2048 = 25. Multiplying before dividing keeps
                        // the integer result from rounding down to 0.
                        int rate = (int) ((current * 100) / total);
                        LogUtil.e(TAG, url + " onProgress = " + rate);
                    }

                    @Override
                    public void onCanceled() {
                        if(null!=listener) {
                            // A cancel reaches the listener as an error with code -55 and the
                            // message downloadCancel.
                            listener.onError(new ErrorResponse(-55,"downloadCancel"));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        if(null!=listener) {
                            listener.onError(new ErrorResponse(errorCode, msg));
                        }
                    }

                    @Override
                    public void onCompleted(boolean fromDiskCache, long fileSize, String filePath) {
                        if(null!=listener) {
                            LogUtil.e(TAG, "onCompleted:");
                            // With no cache directory the request was written under savePath, so
                            // the file is reported where the downloader left it.
                            if(TextUtils.isEmpty(cachePath)){
                                listener.onFinished(new File(filePath));
                            }else{
                                // With a cache directory the file is copied to savePath/fileName;
                                // for example, savePath /a and fileName p.apk give /a/p.apk. The
                                // cached copy stays until clearCache runs.
                                String toFile = savePath + File.separator + fileName;
                                LogUtil.e(TAG, "onCompleted:" + "startcopy from:" + filePath + " to:" + toFile);
                                int copyResult = copyFile(filePath,toFile);
                                LogUtil.e(TAG, "onCompleted:" + "endcopy");
                                // A failed copy returns -1 and is reported as an error with that
                                // code in place of onFinished.
                                if (copyResult != 0) {
                                    listener.onError(new ErrorResponse(copyResult, "copyFileError"));
                                    return;
                                }
                                listener.onFinished(new File(savePath + File.separator + fileName));
                            }
                        }
                    }

                    @Override
                    public void onPaused(boolean cancel) {

                    }
                })
                .build();
        DLFactory.getInstance().getRequestQueue().add(request);
    }

    /**
     * Copies byte for byte and returns 0 on success, or -1 on any exception, such as a missing
     * source or a target that cannot be written. Both streams are closed in finally whatever
     * happens.
     */
    private int copyFile(String fromFile, String toFile)
    {
        InputStream fosfrom = null;
        OutputStream fosto = null;
        try
        {
            //new a file input stream
            fosfrom = new FileInputStream(fromFile);
            //new a file output stream
            fosto = new FileOutputStream(toFile);
            // Copies in chunks of 1024 bytes, and the loop ends once read returns no more bytes.
            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0)
            {
                //copy content
                fosto.write(bt, 0, c);
            }
            return 0;
        }
        catch (Exception ex)
        {
            LogUtil.e(TAG, "copySdcardFile: toFile " + toFile + " ex  " + ex.getMessage());
            return -1;
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (fosfrom != null){

                try {
                    fosfrom.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fosto != null){
                try {
                    fosto.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
