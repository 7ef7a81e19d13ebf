/*
 * Builds PackageInfo for an archive and for the host app. getArchiveInfoWithSignatures parses the
 * archive's components and meta-data with PackageManager and substitutes signatures taken from
 * ApkSignatures. getHostPackageInfo queries the calling app's own package with the given flags.
 */
package com.calbetra.agileplugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class PackageInfos {

    public static PackageInfo getArchiveInfoWithSignatures(PackageManager pm, String archivePath) {
        Signature[] signatures = ApkSignatures.getSignatures(archivePath);
        // GET_SIGNATURES is not requested; signatures are supplied from ApkSignatures below.
        PackageInfo info = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA
                | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS
                | PackageManager.GET_CONFIGURATIONS);
        // This is null when the archive's CERT.RSA is missing or its content fails verification.
        info.signatures = signatures;
        return info;
    }

    public static PackageInfo getHostPackageInfo(Context context, int flag) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(context.getPackageName(), flag);
    }
}
