package com.calbetra.agileplugin.utils;

import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArscReader {

    /**
     * Returns the value readTableSize reads from the APK's resources.arsc. Returns 0 when the path
     * is null, the entry is missing or reading fails.
     */
    public static int readResourceTableSize(String apkPath) {
        if(apkPath == null) {
            return 0;
        }
        ZipFile zipFile = null;
        InputStream inputStream = null;
        Enumeration zipEntries;
        try {
            zipFile = new ZipFile(apkPath);
            zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if (entry == null) {
                    continue;
                } else {
                   String entryName = entry.getName();
                    if ("resources.arsc".equals(entryName)) {
                        inputStream = zipFile.getInputStream(entry);
                        return readTableSize(inputStream);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(Build.VERSION.SDK_INT >= 19) {
                IoUtils.close(zipFile);
            }
            IoUtils.close(inputStream);
        }
        return 0;
    }
    /**
     * Expects the stream positioned at the first byte of resources.arsc. Returns 0 on null or
     * failure.
     */
    public static int readTableSize(InputStream stream) {
        if(stream == null) {
            return 0;
        }
        try {
        DataInputStream dataInputStream = new DataInputStream(stream);
        // Skips the 12-byte table header plus the type and header-size fields of the global string
        // pool, stopping at the pool's size field.
        long skip = dataInputStream.skip(16);
        // The file is little-endian while DataInputStream reads big-endian, hence reverseBytes.
        int stringPoolSize = Integer.reverseBytes(dataInputStream.readInt());
        // 跳过全局字符串池，定位到其后数据块偏移8处
        dataInputStream.skip(stringPoolSize + 12 - (skip + 4) + 8);

        // Example: a pool size of 1000 spans bytes 12..1011 and the position is 20. The skip is
        // then 1000+12-20+8 = 1000, and this reads at 1020.
        return Integer.reverseBytes(dataInputStream.readInt());
        } catch (Exception e) {
            Log.e("APlugin", "exception: ", e);
        }
        return 0;
    }

    static class EntryChunk {
        static final int HEADER_SIZE = 12;

        ChunkHeader header;
        int chunkSize;
    }

    static class StringPool {
        ChunkHeader header;
        int charCount;
        int startIndex;
        int endIndex;
        char[] chars;
        int offset;
        int length;
    }

    static class TypeChunk {
        ChunkHeader header;
        int flags;
        int entryCount;
        int entriesOffset;
        int dataSize;
        int dataOffset;
    }

    static class ChunkHeader {
        static final int SIZE_BYTES = 8;

        public short type;
        public short headerSize;
        public int size;
    }
}
