package com.privilin.hmcp.cloud;

import android.content.Context;

import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.CloudFile;
import com.privilin.hmcp.business.BaseWebSocketManager;
import com.privilin.hmcp.business.IWebSocket;
import com.privilin.hmcp.enums.CloudOperation;
import com.privilin.hmcp.listeners.WebSocketObserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Moves files between the device and the instance over the upload and download connections.
 * <p>
 * Upload: {"type":"upload","name","size","cid","bid"}, the file as binary frames, {"type":"upload_end","name"};
 * the instance answers {"type":"upload","name","code":0|error,"message"}.
 * Download: {"type":"download","name","cid","bid"}; the instance sends the file as binary frames, then
 * {"type":"download_end","name","code":0|error,"message"}.
 * A connection lost in a task is made again up to MAX_RETRY times; then the task is hung up until a
 * fresh token comes (IUpDownloadListener.onHangUp).
 */
public class CloudFileManager implements WebSocketObserver {
    private static final String TAG = "CloudFileManager";
    private static final int MAX_RETRY = 3;
    private static final int CHUNK_SIZE = 64 * 1024;
    private static volatile CloudFileManager sInstance;

    private Context mContext;
    private final Map<CloudOperation, Task> mTasks = new EnumMap<>(CloudOperation.class);
    private final Map<CloudOperation, CloudFile> mHangUps = new EnumMap<>(CloudOperation.class);
    private final Map<CloudOperation, Integer> mRetries = new EnumMap<>(CloudOperation.class);

    public static CloudFileManager getInstance() {
        if (sInstance == null) {
            synchronized (CloudFileManager.class) {
                if (sInstance == null) {
                    sInstance = new CloudFileManager();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public void upload(ArrayList<CloudFile> files, IUpDownloadListener listener) {
        start(CloudOperation.UPLOAD, files, listener);
    }

    public void download(ArrayList<CloudFile> files, IUpDownloadListener listener) {
        start(CloudOperation.DOWNLOAD, files, listener);
    }

    /**
     * Stops the task without a report: the caller reports.
     */
    public void cancel(CloudOperation operation) {
        Task task;
        synchronized (this) {
            task = mTasks.remove(operation);
        }
        if (task != null) {
            task.close();
        }
    }

    public synchronized boolean isRunning(CloudOperation operation) {
        return mTasks.containsKey(operation);
    }

    public synchronized boolean hasHangUpTask(CloudOperation operation) {
        return mHangUps.containsKey(operation);
    }

    /**
     * Takes the hung-up file of the operation away.
     */
    public synchronized CloudFile getHandUpContent(CloudOperation operation) {
        return mHangUps.remove(operation);
    }

    public synchronized void hangUp(CloudOperation operation, CloudFile file) {
        mHangUps.put(operation, file);
    }

    /**
     * Whether the connection addresses, handed out at the given time, are still good.
     */
    public boolean checkTokenValid(long urlTimeStamp) {
        return System.currentTimeMillis() - urlTimeStamp < Constants.REFRESH_STOKEN_VALID_TIME * 1000L;
    }

    public synchronized void resetUploadRetry() {
        mRetries.put(CloudOperation.UPLOAD, 0);
    }

    public synchronized void resetDownloadRetry() {
        mRetries.put(CloudOperation.DOWNLOAD, 0);
    }

    @Override
    public void onObserver(BaseWebSocketManager.WebSocketType type, int state) {
        LogUtils.d(TAG, "cloud-file: " + type + " state " + state);
    }

    @Override
    public void onMessage(BaseWebSocketManager.WebSocketType type, String message) {
        LogUtils.d(TAG, "cloud-file: " + type + " message " + message);
    }

    private void start(CloudOperation operation, ArrayList<CloudFile> files, IUpDownloadListener listener) {
        IWebSocket webSocket = listener.getWebSocket();
        String url = operation == CloudOperation.UPLOAD ? listener.getUploadUrl() : listener.getDownloadUrl();
        if (webSocket == null || url == null || url.isEmpty()) {
            listener.onStop(operation, "no " + operation.name().toLowerCase() + " connection", files);
            return;
        }
        Task task = new Task(operation, files, listener, webSocket, url);
        synchronized (this) {
            mTasks.put(operation, task);
        }
        task.connect();
    }

    private synchronized boolean isCurrent(Task task) {
        return mTasks.get(task.operation) == task;
    }

    private synchronized boolean retry(CloudOperation operation) {
        Integer count = mRetries.get(operation);
        int retries = count == null ? 0 : count;
        if (retries >= MAX_RETRY) {
            return false;
        }
        mRetries.put(operation, retries + 1);
        return true;
    }

    private synchronized void finish(Task task) {
        if (mTasks.get(task.operation) == task) {
            mTasks.remove(task.operation);
        }
    }

    private class Task implements BaseWebSocketManager.SimpleTransmissionConnectionHandler {
        final CloudOperation operation;
        final List<CloudFile> files;
        final IUpDownloadListener listener;
        final IWebSocket webSocket;
        final String url;
        final BaseWebSocketManager.WebSocketType type;
        int index;
        DownloadTask downloadTask;
        String writeError;

        Task(CloudOperation operation, List<CloudFile> files, IUpDownloadListener listener, IWebSocket webSocket, String url) {
            this.operation = operation;
            this.files = new ArrayList<>(files);
            this.listener = listener;
            this.webSocket = webSocket;
            this.url = url;
            this.type = operation == CloudOperation.UPLOAD ? BaseWebSocketManager.WebSocketType.TYPE_UPLOAD
                    : BaseWebSocketManager.WebSocketType.TYPE_DOWNLOAD;
        }

        void connect() {
            if (operation == CloudOperation.UPLOAD) {
                webSocket.connect2Upload(url, this);
            } else {
                webSocket.connect2Download(url, this);
            }
        }

        void close() {
            if (downloadTask != null) {
                downloadTask.abort();
                downloadTask = null;
            }
            if (operation == CloudOperation.UPLOAD) {
                webSocket.disconnect2Upload();
            } else {
                webSocket.disconnect2Download();
            }
        }

        @Override
        public void onConnect(boolean isReconnect) {
            if (isCurrent(this)) {
                sendCurrent();
            }
        }

        @Override
        public void onDisconnect(int code, String reason, boolean isReconnect) {
            if (!isCurrent(this)) {
                return;
            }
            if (downloadTask != null) {
                downloadTask.abort();
                downloadTask = null;
            }
            if (retry(operation)) {
                LogUtils.d(TAG, "cloud-file: " + operation + " connection lost (" + reason + "), connect again");
                connect();
            } else {
                finish(this);
                listener.onHangUp(true);
            }
        }

        @Override
        public void onHeartBeatSuccess() {
        }

        @Override
        public void onMessage(byte[] payload, boolean isBinary) {
            if (!isCurrent(this) || downloadTask == null) {
                return;
            }
            try {
                downloadTask.write(payload);
            } catch (IOException e) {
                downloadTask.abort();
                downloadTask = null;
                writeError = String.valueOf(e.getMessage());
            }
        }

        @Override
        public void onMessage(String message) {
            if (!isCurrent(this)) {
                return;
            }
            try {
                JSONObject answer = new JSONObject(message);
                int code = answer.optInt("code", -1);
                CloudFile file = files.get(index);
                if (operation == CloudOperation.DOWNLOAD && downloadTask != null) {
                    if (code == 0) {
                        downloadTask.finish();
                    } else {
                        downloadTask.abort();
                    }
                    downloadTask = null;
                }
                if (code == 0 && writeError == null) {
                    listener.onSuccess(operation, file);
                } else {
                    listener.onFail(file, writeError != null ? writeError : answer.optString("message", "error " + code));
                }
                writeError = null;
                next();
            } catch (JSONException | IOException e) {
                finish(this);
                close();
                listener.onError(operation, e.getMessage());
            }
        }

        private void next() {
            index++;
            if (index < files.size()) {
                sendCurrent();
            } else {
                finish(this);
                close();
                listener.onComplete(operation);
            }
        }

        private void sendCurrent() {
            CloudFile file = files.get(index);
            try {
                JSONObject head = new JSONObject();
                head.put("type", operation == CloudOperation.UPLOAD ? "upload" : "download");
                head.put("name", file.getName());
                head.put("cid", listener.getCid());
                head.put("bid", listener.getBid());
                if (operation == CloudOperation.DOWNLOAD) {
                    writeError = null;
                    downloadTask = new DownloadTask(file.getPath(), file.getName());
                    webSocket.sendTextMessage(type, head.toString());
                    return;
                }
                File local = new File(file.getPath(), file.getName());
                head.put("size", local.length());
                InputStream in = new FileInputStream(local);
                try {
                    webSocket.sendTextMessage(type, head.toString());
                    byte[] buffer = new byte[CHUNK_SIZE];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        webSocket.sendBinaryMessage(type, Arrays.copyOf(buffer, read));
                    }
                } finally {
                    in.close();
                }
                JSONObject end = new JSONObject();
                end.put("type", "upload_end");
                end.put("name", file.getName());
                webSocket.sendTextMessage(type, end.toString());
            } catch (JSONException | IOException e) {
                listener.onFail(file, e.getMessage());
                next();
            }
        }
    }
}
