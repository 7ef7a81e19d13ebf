package com.calbetra.agileplugin.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PluginInfo travels as JSON in the proxy intents and the plugin list. */
@RunWith(RobolectricTestRunner.class)
public class PluginInfoTest {

    @Test
    public void everyFieldSurvivesTheJsonRoundTripAndAMissingMd5StaysMissing() {
        PluginInfo info = PluginInfo.fromJson("{\"name\":\"p\",\"md5\":\"abc\",\"size\":12,\"url\":\"http://127.0.0.1/p.apk\","
                + "\"path\":\"asset://p.apk\",\"file\":\"p.apk\",\"application\":\"p.App\",\"version\":\"3\","
                + "\"optStartUp\":true,\"bundle\":true,\"isThird\":true,\"dynamicProxyEnable\":true}");

        PluginInfo copy = PluginInfo.fromJson(info.toJsonString());

        assertEquals("p", copy.name);
        assertEquals("abc", copy.md5);
        assertEquals(12, copy.size);
        assertEquals("http://127.0.0.1/p.apk", copy.url);
        assertEquals("asset://p.apk", copy.path);
        assertEquals("p.apk", copy.file);
        assertEquals("p.App", copy.application);
        assertEquals("3", copy.version);
        assertTrue(copy.optStartUp && copy.isBundle && copy.isThird && copy.dynamicProxyEnable);

        PluginInfo bare = PluginInfo.fromJson("{\"name\":\"p\"}");
        assertNull(bare.md5);
        assertEquals("0", bare.version);
        assertNull(PluginInfo.fromJson("not json"));
    }
}
