/*
 * Keeps a memory-mapped file, shared by several processes, that records which proxy activity or
 * service slot is assigned to which plugin component. Activity and service declarations are first
 * sorted into per-process (and, for activities, per-launch-mode) index ranges. `findActivity` and
 * `findService` hash the plugin component key and claim or reuse a slot inside the matching range.
 * `release` gives an activity slot back. Each slot holds a reference count byte followed by the
 * key. Byte-range file locks coordinate the processes, and `synchronized` coordinates threads.
 * `setProcessCount` must run before `open`, and the `add*` methods must run before any lookup.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.calbetra.agileplugin.log.PluginLog;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.utils.HashUtils;
import com.calbetra.agileplugin.utils.LogTagUtils;

import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicMappingTable {
    private static final String TAG = LogTagUtils.buildTag("DynamicMappingTable");

    /**
     * Half-open index range [start, end) into the sorted activity or service list; its entries
     * share one mapping key.
     */
    static class SlotRange {

        int start;
        int end;
    }

    /**
     * One reference count byte, where 0 means the slot is empty, followed by 32 bytes for the MD5
     * hex key.
     */
    private static final int SLOT_SIZE = 1 + 32;
    /**
     * Used as both the file length and the mapped length; 32768 / 33 gives room for at most 992
     * whole slots.
     */
    private static final int MAX_SIZE = 32 * 1024;

    private FileChannel channel = null;
    private MappedByteBuffer buffer = null;
    private List<ActivityInfo> activities;
    /**
     * Keyed by processName + "_" + launchMode, for example "com.x:p1_0".
     */
    private Map<String, SlotRange> activityRanges;
    private List<ServiceInfo> services;
    private Map<String, SlotRange> serviceRanges;
    /**
     * Bytes skipped at the start of the file before the first slot; these are the per-process lock
     * bytes that `recoverIfStale` tries.
     */
    private int baseOffset;
    private int processCount;
    /**
     * The one lock byte this process keeps for as long as it runs, so other processes see the
     * table as in use.
     */
    private FileLock headerLock;

    {
        this.activities = new ArrayList<ActivityInfo>();
        this.activityRanges = new HashMap<String, SlotRange>();
        this.services = new ArrayList<ServiceInfo>();
        this.serviceRanges = new HashMap<String, SlotRange>();
        baseOffset = 0;
    }

    /**
     * `recoverIfStale` reads `processCount`, so `setProcessCount` must already have been called.
     * On failure the error is only logged, and `channel` and `buffer` can stay null.
     */
    public void open(Context context) {
        //mmap
        String mapPath = PathManager.getInternal(context).getDynamicProxyDir();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mapPath + "/" + "dynamic_mapping.mmap", "rw");
            // Grows the file to the full size so the mapping below never covers bytes beyond its
            // end.
            raf.setLength(MAX_SIZE);
            channel = raf.getChannel();
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, MAX_SIZE);
            recoverIfStale();
        } catch (Exception e) {
            PluginLog.e(TAG, "init dynamic mapping fail: ", e);
        }
    }

    /**
     * Adds to `baseOffset` rather than setting it, so each call shifts the slot area further. For
     * example, a count of 8 puts slot 0 at byte 8.
     */
    public void setProcessCount(int processCount) {
        this.processCount = processCount;
        // reserved the first several bytes
        baseOffset += processCount;
    }

    /**
     * Tries every header byte. If all can be locked, no other process is alive holding the table,
     * so the leftover contents are stale and are zeroed.
     */
    private void recoverIfStale() {
        boolean shouldReset = true;
        FileLock lock = null;
        // try lock all process locks
        for (int i = 0; i < processCount; ++ i) {
            try {
                // The lock covers a single byte, `i`. A null result means another process holds
                // that byte, and an exception (such as an overlapping lock in this JVM) is treated
                // the same way.
                lock = channel.tryLock(i, 1, false);
            } catch (Exception e) {
                lock = null;
            }
            if (lock == null) {
                shouldReset = false;
            } else {
                try {
                    // the first lock hold by this process
                    if (headerLock == null) {
                        headerLock = lock;
                    } else {
                        lock.release();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "lock mapping table fail: ", e);
                }
            }
        }
        Log.e(TAG, "is need reset: " + shouldReset);
        // Skipped as soon as any byte was held elsewhere, so a table still in use by another
        // process keeps its assignments.
        if (shouldReset) {
            reset();
        }
    }

    /**
     * Zeroes the whole mapping, which empties every slot and every count, starting from position
     * 0.
     */
    public void reset() {
        if (buffer != null) {
            byte[] data = new byte[MAX_SIZE];
            Arrays.fill(data, (byte) 0);
            buffer.position(0);
            buffer.put(data);
        }
    }

    /**
     * Appends to the existing list and re-sorts it. The ranges are then rebuilt from the new
     * order, so the slot indexes used by lookups are positions in this sorted list.
     */
    public void addActivities(List<ActivityInfo> activities) {
        this.activities.addAll(activities);
        // sort and record activities range
        Collections.sort(this.activities, new Comparator<ActivityInfo>() {
            @Override
            public int compare(ActivityInfo l, ActivityInfo r) {
                if (l.processName.compareTo(r.processName) > 0) {
                    return 1;
                } else if (l.processName.compareTo(r.processName) == 0) {
                    if (l.launchMode > r.launchMode) {
                        return 1;
                    } else if (l.launchMode == r.launchMode) {
                        if (l.name.compareTo(r.name) > 0) {
                            return 1;
                        } else if (l.name.compareTo(r.name) == 0) {
                            return 0;
                        }
                    }
                }
                return -1;
            }
        });
        int index = 0;
        String key = null;
        // Example: sorted keys [p1_0, p1_0, p2_0] produce p1_0 → [0, 2) and p2_0 → [2, 3).
        for (ActivityInfo ai : this.activities) {
            String p = ai.processName + "_" + ai.launchMode;
            if (!p.equals(key)) {
                key = p;
                SlotRange range = new SlotRange();
                range.start = index;
                range.end = index + 1;
                activityRanges.put(key, range);
            } else {
                SlotRange range = activityRanges.get(key);
                if (range != null) {
                    range.end = index + 1;
                }
            }
            ++ index;
        }
    }

    /**
     * Same scheme as for activities, but the range key is the processName alone.
     */
    public void addServices(List<ServiceInfo> services) {
        this.services.addAll(services);
        // sort and record services range
        Collections.sort(this.services, new Comparator<ServiceInfo>() {
            @Override
            public int compare(ServiceInfo l, ServiceInfo r) {
                if (l.processName.compareTo(r.processName) > 0) {
                    return 1;
                } else if (l.processName.compareTo(r.processName) == 0) {
                    if (l.name.compareTo(r.name) > 0) {
                        return 1;
                    } else if (l.name.compareTo(r.name) == 0) {
                        return 0;
                    }
                }
                return -1;
            }
        });
        int index = 0;
        String key = null;
        for (ServiceInfo si : this.services) {
            String p = si.processName;
            if (!p.equals(key)) {
                key = p;
                SlotRange range = new SlotRange();
                range.start = index;
                range.end = index + 1;
                serviceRanges.put(key, range);
            } else {
                SlotRange range = serviceRanges.get(key);
                if (range != null) {
                    range.end = index + 1;
                }
            }
            ++ index;
        }
    }

    /**
     * Only LAUNCH_MULTIPLE (standard) activities are released; every other launch mode returns -1
     * and leaves the table unchanged.
     */
    public int release(
        String pluginId, String componentName, String processName, int launchMode) {
        if (launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            return -1;
        }
        SlotRange sr = activityRanges.get(processName + "_" + launchMode);
        String key = (pluginId + "_" + componentName
            + "_" + processName + "_" + launchMode);
        // The MD5 hex digest is exactly 32 characters, which fills the key part of a slot.
        key = HashUtils.md5Hex(key.getBytes());
        return releaseSlot(0, sr, key);
    }

    /**
     * Returns the activity at the claimed index. It returns null when there is no range for the
     * process and mode, when the range has no free or matching slot, or when locking fails.
     */
    public ActivityInfo findActivity(ReceiverRecord component, String processName, int launchMode) {
        SlotRange sr = activityRanges.get(processName + "_" + launchMode);
        String key = (component.plugin.pluginId + "_" + component.componentInfo.name
            + "_" + processName + "_" + launchMode);
        key = HashUtils.md5Hex(key.getBytes());
        int c = acquireSlot(0, sr, key);
        if (c >= 0) {
            return activities.get(c);
        }
        return null;
    }

    public ServiceInfo findService(ReceiverRecord component, String processName) {
        SlotRange sr = serviceRanges.get(processName);
        String key = (component.plugin.pluginId + "_" + component.componentInfo.name
            + "_" + processName);
        key = HashUtils.md5Hex(key.getBytes());
        // Service slots sit after all activity slots in the file. For example, with 3 activities,
        // service slot 0 starts at baseOffset + 3 * 33.
        int c = acquireSlot(activities.size(), sr, key);
        if (c >= 0) {
            return services.get(c);
        }
        return null;
    }

    /**
     * `synchronized` is needed because the position of the shared buffer is moved here, and
     * because overlapping FileLocks inside one JVM throw. The file lock then serializes access
     * across processes.
     */
    private synchronized int acquireSlot(int offset, SlotRange range, String key) {
        if (range == null) {
            return -1;
        }
        if ((offset + range.end) * SLOT_SIZE > MAX_SIZE) {
            return -1;
        }
        FileLock lock = null;
        int found = -1;
        int size = (range.end - range.start) * SLOT_SIZE;
        // Example: with baseOffset 8, offset 0 and range.start 2, the position is 8 + 2 * 33 = 74,
        // and a range of length 3 locks 99 bytes.
        int position = baseOffset + (offset + range.start) * SLOT_SIZE;
        try {
            // Exclusive lock over only this range; it blocks until no other process holds an
            // overlapping region.
            lock = channel.lock(position, size, false);
            if (lock != null) {
                buffer.position(position);
                byte[] slots = new byte[size];
                buffer.get(slots, 0, size);
                // A slot whose key matches wins over an empty one, so a component that asks again
                // gets its earlier slot back. Otherwise the first empty slot in the range is used.
                for (int i = 0; i < range.end - range.start; ++i) {
                    int pos = i * SLOT_SIZE;
                    if (slots[pos] == 0) {
                        // find empty slot
                        if (found == -1) {
                            found = i + range.start;
                        }
                    } else {
                        String value = new String(slots, pos + 1, 32);
                        if (key.equals(value)) {
                            // found same activity
                            found = i + range.start;
                            break;
                        }
                    }
                }

                if (found >= 0) {
                    buffer.position(baseOffset + (offset + found) * SLOT_SIZE);
                    byte c = buffer.get();
                    buffer.position(buffer.position() - 1);
                    // The count stops at 127, because 127 + 1 cast to a byte would wrap to -128.
                    buffer.put(c == Byte.MAX_VALUE ? c : (byte) (c + 1));
                    // Writes the key right after the count byte; rewriting the same key into a
                    // reused slot leaves it unchanged.
                    buffer.put(key.getBytes());
                }
            }
        } catch (Exception e) {
            PluginLog.e(TAG, "search mapping table fail, when lock [" +
                position + ", " + (position + size) + "]", e);
            return -1;
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    PluginLog.e(TAG, "release lock fail: ", e);
                }
            }
        }
        return found;
    }

    /**
     * Searches for the matching key only, never an empty slot, and returns its index or -1.
     */
    private synchronized int releaseSlot(int offset, SlotRange range, String key) {
        if (range == null) {
            return -1;
        }
        if ((offset + range.end) * SLOT_SIZE > MAX_SIZE) {
            return -1;
        }
        FileLock lock = null;
        int found = -1;
        int size = (range.end - range.start) * SLOT_SIZE;
        int position = baseOffset + (offset + range.start) * SLOT_SIZE;
        try {
            lock = channel.lock(position, size, false);
            if (lock != null) {
                buffer.position(position);
                byte[] slots = new byte[size];
                buffer.get(slots, 0, size);
                for (int i = 0; i < range.end - range.start; ++i) {
                    int pos = i * SLOT_SIZE;
                    if (slots[pos] == 0) {
                        // empty slot, nothing to release
                    } else {
                        String value = new String(slots, pos + 1, 32);
                        if (key.equals(value)) {
                            // found same activity
                            found = i + range.start;
                            break;
                        }
                    }
                }

                if (found >= 0) {
                    buffer.position(baseOffset + (offset + found) * SLOT_SIZE);
                    byte c = buffer.get();
                    buffer.position(buffer.position() - 1);
                    // At a count of 1 or less, the whole slot is zeroed so that both the count and
                    // the key are cleared; otherwise the count drops by one, for example from 3 to
                    // 2.
                    if (c <= 1) {
                        byte[] empty = new byte[SLOT_SIZE];
                        Arrays.fill(empty, (byte) 0);
                        buffer.put(empty);
                    } else {
                        buffer.put((byte) (c - 1));
                    }
                }
            }
        } catch (Exception e) {
            PluginLog.e(TAG, "search mapping table fail, when lock [" +
                position + ", " + (position + size) + "]", e);
            return -1;
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception e) {
                    PluginLog.e(TAG, "release lock fail: ", e);
                }
            }
        }
        return found;
    }
}
