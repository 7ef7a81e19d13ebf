package com.calbetra.agileplugin.parser.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calbetra.agileplugin.PluginTestBase;
import com.calbetra.agileplugin.dynamic.ManifestParser;
import com.calbetra.agileplugin.dynamic.PluginPackage;
import com.calbetra.agileplugin.utils.ZipUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The fallback manifest reader: the plugin's intent filters straight from the APK's binary AndroidManifest.xml. */
@RunWith(RobolectricTestRunner.class)
public class BinaryXmlParserTest extends PluginTestBase {

    @Test
    public void readsThePluginsIntentFiltersFromTheBinaryManifest() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(APK_V1,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
        PluginPackage plugin = new PluginPackage(app, APK_V1, PLUGIN, false, info);
        BinaryXmlParser parser = new BinaryXmlParser();
        parser.open(ZipUtils2.openEntryStream(new File(APK_V1), "AndroidManifest.xml"));

        assertTrue(ManifestParser.parseManifest(parser, plugin));
        parser.close();

        Intent main = new Intent("com.calbetra.testplugin.action.MAIN").addCategory(Intent.CATEGORY_DEFAULT);
        assertEquals("com.calbetra.testplugin.PluginMainActivity", plugin.findActivity(main, app).componentInfo.name);
        assertEquals("com.calbetra.testplugin.PluginReceiver",
                plugin.getReceiversForAction("com.calbetra.testplugin.action.PING").get(0).componentInfo.name);
    }
}
