package com.calbetra.agileplugin.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.PluginTestBase;
import com.calbetra.agileplugin.R;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.runtime.PluginRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The static wrappers that rewritten plugin code calls: resources by package id, host layouts with the host. */
@RunWith(RobolectricTestRunner.class)
public class RedirectTest extends PluginTestBase {

    @Test
    public void pluginResourcesAreFoundByPackageIdAndHostLayoutsInflateWithTheHost() throws Exception {
        AgilePluginManager.instance().initPluginInfo(app);
        install(plugin(""), InstallStep.INSTALL_APPLICATION);
        PluginRuntime plugin = AgilePluginManager.instance().getPlugin(PLUGIN).getPluginContext();

        assertEquals("Hello from the test plugin", Resources.getString(app.getResources(), com.calbetra.testplugin.R.string.plugin_hello));

        View view = LayoutInflater.inflate(android.view.LayoutInflater.from(plugin), R.layout.agileplugin_activity_proxy, null);
        assertNotNull(view.findViewById(R.id.hint));
        assertSame(app, view.getContext());
    }
}
