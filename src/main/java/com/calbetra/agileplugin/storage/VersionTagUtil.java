/*
 * Keeps a plugin's version state in the name of the only file in the plugin's version_manager
 * folder, which comes from the internal PathManager. The name holds one version, or two joined by
 * "-", and EMPTY_MARKER stands for no version. Each operation first finds that file through
 * findVersionFile, then reads its name or renames it. Updates are not atomic across calls: each
 * method lists the folder again, and the rename is the only write it makes.
 */
package com.calbetra.agileplugin.storage;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class VersionTagUtil {
    /**
     * Name of the placeholder file that means no version is stored.
     */
    public static final String EMPTY_MARKER = "0";

    /**
     * Returns the single tag file. In an empty folder it creates the "0" marker and returns that
     * file. It returns null when the folder has more than one file, when the marker cannot be
     * created, or when the path is not a directory.
     */
    private static File findVersionFile(Context context, String pkg) {
        PathManager pathManager = PathManager.getInternal(context);
        File versionFileFather = pathManager.getVersionManagerFile(pkg);
        if (versionFileFather.isDirectory()) {
            File[] versionFileList = versionFileFather.listFiles();
            if (versionFileList.length > 0) {
                if (versionFileList.length > 1) {
                    //数据坏了，有两个tag文件
                    return null;
                } else {
                    return versionFileList[0];
                }
            } else {
                //还没有tag文件
                File emptyMarkFile = new File(versionFileFather, EMPTY_MARKER);
                boolean result = true;
                try {
                    result = emptyMarkFile.createNewFile();
                } catch (IOException e) {
                    result = false;
                }
                if (result) {
                    return emptyMarkFile;
                }
            }
        }
        return null;
    }

    public static String[] getVersionParts(Context context, String pkg) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return null;
        } else {
            // For a file named "3-5" this gives ["3","5"]; for "0" it gives ["0"].
            return storedVersion.getName().split("-");
        }

    }

    /**
     * @param context 上下文
     * @param pkg     插件包名
     * @return 该包名下的存储的版本信息（排除了动态版本的前缀）
     */
    public static String getVersionTag(Context context, String pkg) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return null;
        } else {
            String[] versionPieces = storedVersion.getName().split("-");
            // The last piece is taken, so "3-5" gives "5" and "3" gives "3".
            return versionPieces[versionPieces.length - 1];
        }
    }

    /**
     * 删除版本。
     *
     * @param context 上下文
     * @param pkg     插件包名
     * @param version 要删除的版本
     * @return 成功与否
     */
    public static boolean removeVersion(Context context, String pkg, String version) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return false;
        }
        // Only the second piece is compared in the two-piece case. With file "3-5", removing "5"
        // renames it to "3", while removing "3" keeps "3-5".
        String[] versionPieces = storedVersion.getName().split("-");
        String newName = "";
        //只有一项，肯定是动态版本或者完全版本
        if (versionPieces.length == 1) {
            if (versionPieces[0].equals(version)) {
                //同一个版本，变为空标识
                newName += EMPTY_MARKER;
            } else {
                //不同版本，不变
                newName += versionPieces[0];
            }
        }
        //有两项，全版本+“-”+动态版本
        if (versionPieces.length == 2) {
            newName += versionPieces[0];
            if (!versionPieces[1].equals(version)) {
                newName = newName + "-" + versionPieces[1];
            }
        }
        return storedVersion.renameTo(new File(storedVersion.getParent(), newName));
    }

    public static boolean renameVersion(Context context, String pkg, String newName) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return false;
        } else {
            return storedVersion.renameTo(new File(storedVersion.getParent(), newName));
        }
    }

    public static boolean appendVersion(Context context, String pkg, String newPostfix) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return false;
        } else {
            String[] versionPieces = storedVersion.getName().split("-");
            // Only the last piece is kept before the new postfix. For "3-5" with postfix "7" the
            // result is "5-7"; for "0" it is "0-7".
            String newName = versionPieces[versionPieces.length - 1];
            newName = newName + "-" + newPostfix;
            return storedVersion.renameTo(new File(storedVersion.getParent(), newName));
        }
    }

    public static boolean removeVersionPrefix(Context context, String pkg) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return false;
        } else {
            String[] versionPieces = storedVersion.getName().split("-");
            // "3-5" becomes "3", and a single piece such as "3" becomes the empty marker "0".
            String targetFileName = versionPieces[0];
            if (versionPieces.length == 1) {
                targetFileName = EMPTY_MARKER;
            }
            return storedVersion.renameTo(new File(storedVersion.getParent(), targetFileName));
        }
    }

    public static boolean deleteVersion(Context context, String pkg) {
        File storedVersion = VersionTagUtil.findVersionFile(context, pkg);
        if (storedVersion == null) {
            return false;
        } else {
            // After deleting the file, findVersionFile runs again, and on the now empty folder it
            // creates a fresh "0" marker. The result is whether that marker could be made.
            if (storedVersion.delete()) {
                return VersionTagUtil.findVersionFile(context, pkg) != null;
            } else {
                return false;
            }
        }
    }


}
