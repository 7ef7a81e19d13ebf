package com.lordalia.ysdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * 删除文件或目录（递归）
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean isExternalStorageExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 内置存储里的安装包要让安装器可读
     */
    public static void chmodFile(Context context, File file) {
        for (File f = file; f != null && !f.equals(context.getFilesDir().getParentFile()); f = f.getParentFile()) {
            f.setReadable(true, false);
            f.setExecutable(f.isDirectory(), false);
        }
    }
}
