package com.calbetra.agileplugin.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.calbetra.agileplugin.dynamic.DynamicProxyManager2;

import java.util.List;

public class ProcessUtils {
    private static String processName;

    public static String getProcessName(Context context) {
        if (processName != null) {
            return processName;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName;
    }

    /**
     * 宿主的主进程
     */
    public static boolean isMainProcess(Context context) {
        String mainProcess = context.getApplicationInfo().processName;
        return (mainProcess != null ? mainProcess : context.getPackageName()).equals(getProcessName(context));
    }

    /**
     * 第三方插件的主进程：动态代理的第一个进程
     */
    public static boolean isDynamicMainProcess(Context context) {
        List<String> processes = DynamicProxyManager2.getInstance().listProxyNames();
        return !processes.isEmpty() && processes.get(0).equals(getProcessName(context));
    }

    /**
     * 组件运行在其应用的默认进程（宿主进程）中
     */
    public static boolean isHostComponent(ComponentInfo info) {
        if (TextUtils.isEmpty(info.processName)) {
            return true;
        }
        String defaultProcess = info.applicationInfo != null && info.applicationInfo.processName != null
                ? info.applicationInfo.processName : info.packageName;
        return info.processName.equals(defaultProcess);
    }

    /**
     * 结束列表中的进程（当前进程除外）
     */
    public static void recycleComponents(Context context, List<String> processNames) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null || processNames == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid != Process.myPid() && processNames.contains(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
