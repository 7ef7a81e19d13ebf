package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorInfoTest {

    @Test
    public void chainedFieldsKeepTheirOrder() {
        ErrorInfo info = new ErrorInfo()
                .put("errorCode", "100099010-c1")
                .put("errorMessage", "net error")
                .put("rootCause", "(0:lost)")
                .put("errorCode", "100099011");

        assertEquals("[errorCode, errorMessage, rootCause]", new ArrayList<>(info.getErrorMap().keySet()).toString());
        assertEquals("{\"errorCode\":\"100099011\",\"errorMessage\":\"net error\",\"rootCause\":\"(0:lost)\"}", info.toString());
    }
}
