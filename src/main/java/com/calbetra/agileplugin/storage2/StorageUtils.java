/*
 * Checks free storage against a requested size and reports shortfalls to one static listener.
 * ensureSpace walks up from the target path to its nearest existing ancestor, measures that
 * filesystem's available bytes through StatFs, and calls the listener with a freshly measured
 * figure only when it is below the request. Exceptions are logged, not thrown.
 */
package com.calbetra.agileplugin.storage2;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.calbetra.agileplugin.PluginInstance;
import com.calbetra.agileplugin.log.PluginLog;

import java.io.File;

public class StorageUtils {

    /**
     * Shared by all callers and replaced on each setSpaceListener call; while null, shortfalls are
     * only logged.
     */
    private static SpaceListener spaceListener;

    private static final String AGILE_PLUGIN = "APlugin";

    public static void setSpaceListener(SpaceListener spaceListener) {
        StorageUtils.spaceListener = spaceListener;
    }

    public static void ensureSpace(PluginInstance plugin, long applySpace, String dir) {
        try {
            String dirExists = findExistingParent(dir);
            long availableSpace = getAvailableSpace(dirExists);
            PluginLog.e(AGILE_PLUGIN, "available space: " + availableSpace + ", apply space: " + applySpace);
            if (availableSpace < applySpace) {
                String dirExists1 = findExistingParent(dir);
                if (spaceListener != null) {
                    spaceListener.onSpaceChanged(getAvailableSpace(dirExists1));
                }
            }
        } catch (Exception e) {
            PluginLog.e(AGILE_PLUGIN, "apply space fail: ", e);
        }
    }

    private static String findExistingParent(String file) {
        File existingParent = new File(file);
        // Climbing to an existing ancestor lets a path not yet created be measured, e.g. a/b/c.tmp
        // with only a present measures a.
        while (existingParent != null && !existingParent.exists()) {
            existingParent = existingParent.getParentFile();
        }
        if (existingParent == null) {
            return null;
        }
        return existingParent.getAbsolutePath();
    }

    public static long getAvailableSpace(String applyDir) {
        StatFs statFs = new StatFs(applyDir);
        long availableSpace;
        // Below API 18, free blocks times block size gives bytes, e.g. 1000 × 4096 = 4,096,000.
        if (Build.VERSION.SDK_INT < 18) {
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getFreeBlocks();
            availableSpace = blockCount * blockSize;
        } else {
            availableSpace = statFs.getAvailableBytes();
        }
        return availableSpace;
    }

    public static long getTotalSpace() {
        // Covers the whole data partition, unrelated to any directory passed to the other methods.
        return Environment.getDataDirectory().getTotalSpace();
    }

}
