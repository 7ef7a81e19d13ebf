package com.calbetra.agileplugin.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xy51.host.PluginProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The version tag: "<installed>" or "<installed>-<update waiting for the next start>"; "0" is the base version. */
@RunWith(RobolectricTestRunner.class)
public class VersionTagUtilTest {

    @Test
    public void updatesAreAppendedAndRolledBack() throws Exception {
        PluginProcess.restart();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(VersionTagUtil.EMPTY_MARKER, VersionTagUtil.getVersionTag(app, "p"));

        assertTrue(VersionTagUtil.renameVersion(app, "p", "1"));
        assertTrue(VersionTagUtil.appendVersion(app, "p", "2"));
        assertArrayEquals(new String[]{"1", "2"}, VersionTagUtil.getVersionParts(app, "p"));
        assertEquals("2", VersionTagUtil.getVersionTag(app, "p"));
        assertTrue(VersionTagUtil.appendVersion(app, "p", "3"));
        assertArrayEquals(new String[]{"2", "3"}, VersionTagUtil.getVersionParts(app, "p"));

        assertTrue(VersionTagUtil.removeVersionPrefix(app, "p"));
        assertEquals("2", VersionTagUtil.getVersionTag(app, "p"));
        assertTrue(VersionTagUtil.removeVersion(app, "p", "2"));
        assertEquals(VersionTagUtil.EMPTY_MARKER, VersionTagUtil.getVersionTag(app, "p"));
        assertTrue(VersionTagUtil.appendVersion(app, "p", "4"));
        assertTrue(VersionTagUtil.deleteVersion(app, "p"));
        assertEquals(VersionTagUtil.EMPTY_MARKER, VersionTagUtil.getVersionTag(app, "p"));
    }
}
