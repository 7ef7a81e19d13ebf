package com.calbetra.agileplugin.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils2 {

    /**
     * 把 apk 中与当前 abi 匹配的 lib/<abi>/*.so 平铺解压到 dir
     */
    public static void extractLibs(File apk, String dir) throws IOException {
        ZipFile zipFile = new ZipFile(apk);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith("lib/") || !AbiUtils.isCompatibleLibrary(name)) {
                    continue;
                }
                File target = new File(dir, name.substring(name.lastIndexOf('/') + 1));
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out);
                } finally {
                    IoUtils.close(in);
                    IoUtils.close(out);
                }
            }
        } finally {
            IoUtils.close(zipFile);
        }
    }

    /**
     * 读取 apk 中的一个条目
     */
    public static InputStream openEntryStream(File apk, String entryName) throws IOException {
        ZipFile zipFile = new ZipFile(apk);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName + " not found in " + apk);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(zipFile.getInputStream(entry), out);
            return new ByteArrayInputStream(out.toByteArray());
        } finally {
            IoUtils.close(zipFile);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        out.flush();
    }
}
