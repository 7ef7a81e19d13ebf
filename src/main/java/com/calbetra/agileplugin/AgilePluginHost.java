/*
 * Records the host Application and hands it to HostRedirect at startup, and finds which loaded
 * plugin owns a resource ID so that plugin's Resources can be returned.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.calbetra.agileplugin.redirect.HostRedirect;
import com.calbetra.agileplugin.runtime.PluginRuntime;

public class AgilePluginHost {
    private static Application sApplication;

    @Deprecated
    public static void init(Context context) {
        if (context instanceof Application) {
            sApplication = (Application) context;
            HostRedirect.init((Application) context);
        }
    }

    public static void init(Application app) {
        sApplication = app;
        HostRedirect.init(app);
    }

    public static Resources getResourcesByPackageId(int pkgId) {
        // The mask keeps only the top byte and reverseBytes moves it to the low byte, e.g.
        // 0x7F010001 becomes 0x7F, which is compared with each plugin's packageId.
        int pluginId = Integer.reverseBytes(pkgId & -16777216);
        for (PluginInstance plugin : AgilePluginManager.instance().getAllPlugins()) {
            if (pluginId == plugin.getPackageId()) {
                PluginRuntime appContext = plugin.getPluginContext();
                if (appContext != null) {
                    return appContext.getResources();
                }
            }
        }
        return null;
    }
}
