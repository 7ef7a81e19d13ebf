package com.privilin.hmcp.cloud;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file coming down the download connection, written as it arrives.
 */
public class DownloadTask {
    /**
     * where a file goes when the app gives no folder
     */
    public static final String DOWNLOAD_FILE_PATH =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator;

    private final File mFile;
    private FileOutputStream mOut;

    DownloadTask(String path, String name) {
        mFile = new File(path, name);
    }

    void write(byte[] data) throws IOException {
        if (mOut == null) {
            mOut = new FileOutputStream(mFile);
        }
        mOut.write(data);
    }

    void finish() throws IOException {
        if (mOut == null) {
            mOut = new FileOutputStream(mFile);
        }
        mOut.close();
    }

    /**
     * Stops the download and drops the part written.
     */
    void abort() {
        try {
            if (mOut != null) {
                mOut.close();
            }
        } catch (IOException ignored) {
        }
        mFile.delete();
    }
}
