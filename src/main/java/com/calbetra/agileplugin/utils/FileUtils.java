package com.calbetra.agileplugin.utils;

import java.io.File;
import java.util.Set;

public class FileUtils {

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static long getFileSize(String path) {
        return path == null ? 0L : getFolderSize(new File(path));
    }

    /**
     * 删除目录下以 prefix 开头的文件
     */
    public static boolean deleteFilesWithPrefix(File dir, String prefix) {
        boolean success = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().startsWith(prefix)) {
                    success &= deleteFiles(child, null);
                }
            }
        }
        return success;
    }

    public static boolean deleteFiles(String path, Set<String> keep) {
        return path == null || deleteFiles(new File(path), keep);
    }

    /**
     * 删除文件或目录，keep 中的路径（及其上级目录）保留
     */
    public static boolean deleteFiles(File file, Set<String> keep) {
        if (file == null || !file.exists()) {
            return true;
        }
        String path = file.getAbsolutePath();
        if (keep != null && keep.contains(path)) {
            return true;
        }
        boolean success = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                success &= deleteFiles(child, keep);
            }
        }
        if (!holdsKeptPath(path, keep)) {
            success &= file.delete();
        }
        return success;
    }

    /**
     * 清空目录内容，keep 中的路径（可以是更深层的文件）保留，目录本身保留
     */
    public static boolean cleanDirExcept(String dir, Set<String> keep) {
        boolean success = true;
        File[] children = dir == null ? null : new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                success &= deleteFiles(child, keep);
            }
        }
        return success;
    }

    private static boolean holdsKeptPath(String dir, Set<String> keep) {
        if (keep != null) {
            for (String path : keep) {
                if (path != null && path.startsWith(dir + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }
}
