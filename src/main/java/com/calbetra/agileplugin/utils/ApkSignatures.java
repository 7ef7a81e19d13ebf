/*
 * Reads an APK's signing certificate from its META-INF/CERT.RSA entry. Before returning it,
 * getSignatures uses JarFile verification to check that every entry outside META-INF carries that
 * certificate. getSignatures returns a one-element Signature array on success, and null when the
 * entry is absent, parsing fails or any content entry is unsigned. hasSignature only checks that
 * the entry exists.
 */
package com.calbetra.agileplugin.utils;

import android.content.pm.Signature;
import android.os.Build;

import com.calbetra.agileplugin.log.PluginLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkSignatures {
    public static Signature[] getSignatures(String apkPath) {
        Signature[] signatures = null;
        ZipFile zipFile = null;
        InputStream inputStream = null;
        Enumeration zipEntries;
        try {
            zipFile = new ZipFile(apkPath);
            zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if(entry == null) {
                    continue;
                }
                String entryName = entry.getName();
                // Only this exact entry name is examined; an APK whose certificate block has
                // another name yields null.
                if("META-INF/CERT.RSA".equals(entryName)) {
                    inputStream = zipFile.getInputStream(entry);
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
                    // The Signature holds the certificate's DER encoding.
                    Signature signature = new Signature(x509Certificate.getEncoded());
                    inputStream.close();
                    // A single unsigned or differently signed content entry makes the whole result
                    // null rather than a partial answer.
                    if(!isContentSignedBy(apkPath, x509Certificate)) {
                        PluginLog.e(LogTagUtils.tag("ApkSignatures"), "apk content not signed by certificate: " + apkPath);
                        return null;
                    }
                    signatures = new Signature[] {signature};
                    return signatures;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            PluginLog.e(LogTagUtils.tag("ApkSignatures"), "get signatures fail: ", e);
        } finally {
            if (Build.VERSION.SDK_INT >= 19) {
                IoUtils.close(zipFile);
            }
        }
        return signatures;
    }

    private static boolean isContentSignedBy(String apkPath, X509Certificate certificate) throws IOException {
        // Opening with verify set to true makes JarFile check each entry against the signature
        // files as it is read.
        JarFile jarFile = new JarFile(apkPath, true);
        try {
            byte[] buffer = new byte[8192];
            boolean hasContent = false;
            Enumeration<JarEntry> entries = jarFile.entries();
            while(entries.hasMoreElements()) {
                JarEntry jarEntry = entries.nextElement();
                if(jarEntry.isDirectory() || jarEntry.getName().startsWith("META-INF/")) {
                    continue;
                }
                InputStream in = jarFile.getInputStream(jarEntry);
                try {
                    // Each entry must be read to the end, because JarEntry.getCertificates only
                    // reports certificates once the whole entry has been read and verified.
                    while(in.read(buffer) != -1) {
                    }
                } finally {
                    in.close();
                }
                Certificate[] certificates = jarEntry.getCertificates();
                // contains relies on Certificate.equals, which compares encoded forms, so the
                // entry must carry this exact certificate; a null array means the entry is
                // unsigned.
                if(certificates == null || !Arrays.asList(certificates).contains(certificate)) {
                    return false;
                }
                hasContent = true;
            }
            // An archive with no content outside META-INF counts as not signed.
            return hasContent;
        } finally {
            jarFile.close();
        }
    }

    /**
     * Unlike getSignatures, this does no parsing or verification; exceptions are printed and give
     * false.
     */
    public static boolean hasSignature(String apkPath) {
        ZipFile zipFile = null;
        Enumeration zipEntries;
        try {
            zipFile = new ZipFile(apkPath);
            zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if(entry == null) {
                    continue;
                }
                String entryName = entry.getName();
                if("META-INF/CERT.RSA".equals(entryName)) {
                    return true;
                }
            }
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= 19) {
                IoUtils.close(zipFile);
            }
        }
        return false;
    }
}
