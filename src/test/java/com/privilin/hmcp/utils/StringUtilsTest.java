package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void saasTextsAreFilledPlaceholderByPlaceholder() {
        String text = StringUtils.replaceString("%s users ahead, about %s", "5");
        assertEquals("5 users ahead, about %s", text);
        assertEquals("5 users ahead, about 3 min", StringUtils.replaceString(text, "3 min"));
        // an empty value keeps the placeholder for the next fill
        assertEquals("%s left", StringUtils.replaceString("%s left", ""));
        assertEquals("", StringUtils.replaceString(null, "x"));
        assertEquals("{\"a\":1}", StringUtils.replaceSpecialStr("{\"a\":\t1}\r\n"));
        assertEquals("eyJvcCI6NX0=", StringUtils.encodeToBase64String("{\"op\":5}"));
    }
}
