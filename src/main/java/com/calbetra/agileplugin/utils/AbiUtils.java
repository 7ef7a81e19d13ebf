/*
 * Maps the running device to one of the public architecture names and tests native library paths
 * against it. getArchName picks the 64- or 32-bit branch from java.library.path and narrows it
 * with isAbiSupported, which reads the ABI list the device reports. isCompatibleLibrary calls
 * getArchName on every use and matches the path against the ABI directory names for that result.
 */
package com.calbetra.agileplugin.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;

public class AbiUtils {

    /**
     * Architecture names returned by getArchName; the private ABI names below are what device
     * lists and library paths are matched against.
     */
    public static final String ARM = "arm";
    public static final String ARM_V7A = "arm_v7a";
    public static final String ARM64 = "arm64";
    public static final String X86 = "x86";
    public static final String X86_64 = "x86_64";
    public static final String MIPS = "mips";
    public static final String MIPS64 = "mips64";

    private static final String ARMEABI = "armeabi";
    private static final String ARMEABI_V7A = "armeabi-v7a";
    private static final String ARM64_V8A = "arm64-v8a";
    private static final String X86_ABI = "x86";
    private static final String X86_64_ABI = "x86_64";
    private static final String MIPS_ABI = "mips";
    private static final String MIPS_64_ABI = "mips_64";

    public static String getArchName() {
        // Falls back to "/system/lib" when the property is unset, so a missing property takes the
        // 32-bit branch.
        String nativeLibraryPath = System.getProperty("java.library.path", "/system/lib");
        if (nativeLibraryPath == null) {
            return ARM;
        }
        // The lib64 test must come first, since any path containing "/system/lib64" also contains
        // "/system/lib".
        if (nativeLibraryPath.contains("/system/lib64")) {
            if (isAbiSupported(X86_64_ABI)) {
                return X86_64;
            }
            return ARM64;
        } else if (nativeLibraryPath.contains("/system/lib")) {
            if (isAbiSupported(X86_ABI)) {
                return X86;
            }
            if (isAbiSupported(ARMEABI_V7A)) {
                return ARM_V7A;
            }
            return ARM;
        } else {
            return ARM;
        }
    }

    private static boolean isAbiSupported(String abi) {
        if(abi == null) {
            return false;
        }
        HashSet<String> abis = new HashSet<String>();
        // From API 21 the device's own ABI list is used. Older builds only expose CPU_ABI, so the
        // set gets that ABI plus the older ABIs it can also run; for example, CPU_ABI "x86" yields
        // x86, armeabi and armeabi-v7a. An unlisted CPU_ABI leaves the set empty.
        if(Build.VERSION.SDK_INT >= 21) {
            abis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        } else {
            if(ARM64_V8A.equals(Build.CPU_ABI)) {
                abis.add(ARM64_V8A);
                abis.add(ARMEABI_V7A);
                abis.add(ARMEABI);
            } else if(ARMEABI_V7A.equals(Build.CPU_ABI)) {
                abis.add(ARMEABI_V7A);
                abis.add(ARMEABI);
            } else if(ARMEABI.equals(Build.CPU_ABI)) {
                abis.add(ARMEABI);
            } else if(X86_64_ABI.equals(Build.CPU_ABI)) {
                abis.add(X86_64_ABI);
                abis.add(X86_ABI);
                abis.add(ARMEABI);
                abis.add(ARMEABI_V7A);
            } else if(X86_ABI.equals(Build.CPU_ABI)) {
                abis.add(X86_ABI);
                abis.add(ARMEABI);
                abis.add(ARMEABI_V7A);
            } else if(MIPS_64_ABI.equals(Build.CPU_ABI)) {
                abis.add(MIPS_64_ABI);
                abis.add(MIPS_ABI);
            } else if(MIPS_ABI.equals(Build.CPU_ABI)) {
                abis.add(MIPS_ABI);
            }
        }
        return abis.contains(abi);
    }

    public static boolean isCompatibleLibrary(String libraryFile) {
        if(libraryFile == null) {
            return false;
        }
            String archName = AbiUtils.getArchName();
            if(ARM.equals(archName)) {
                // Plain arm accepts armeabi paths but rejects armeabi-v7a ones, which would
                // otherwise match the shorter "armeabi" substring.
                return libraryFile.contains(ARMEABI) && !libraryFile.contains(ARMEABI_V7A) && libraryFile.endsWith(".so");
            } else if(ARM_V7A.equals(archName)) {
                // Here "armeabi" matches both armeabi and armeabi-v7a paths, so both are accepted.
                return libraryFile.contains(ARMEABI) && libraryFile.endsWith(".so");
            } else if(ARM64.equals(archName)) {
                return libraryFile.contains(ARM64_V8A) && libraryFile.endsWith(".so");
            } else if(X86.equals(archName)) {
                // The trailing slash keeps x86_64 paths out: "lib/x86_64/a.so" does not contain
                // "x86/".
                return libraryFile.contains(X86_ABI + "/") && libraryFile.endsWith(".so");
            } else if(X86_64.equals(archName)) {
                return libraryFile.contains(X86_64_ABI) && libraryFile.endsWith(".so");
            } else if(MIPS.equals(archName)) {
                return true;
            } else if(MIPS64.equals(archName)) {
                return true;
            }
            return false;
    }
}
