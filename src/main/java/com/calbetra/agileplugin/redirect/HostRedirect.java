/*
 * Keeps the host Application in a static field that only the first init call sets, for this
 * package's helpers to read; the getters return null before init.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.Context;

public class HostRedirect {
    private static Application sApplication;
    private static boolean sHasInit = false;

    public static synchronized void init(Application application) {
        if (!sHasInit) {
            sApplication = application;
            sHasInit = true;
        }
    }

    static Application getApplication() {
        return sApplication;
    }

    static Context getContext() {
        return sApplication;
    }
}
