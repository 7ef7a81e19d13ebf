package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorInfoTest {

    @Test
    public void chainedFieldsKeepTheirOrder() {
        ErrorInfo info = new ErrorInfo()
                .put("errorCode", "100099010-c1")
                .put("errorMessage", "net error")
                .put("rootCause", "(0:lost)")
                .put("errorCode", "100099011");

        assertEquals("{errorCode=100099011, errorMessage=net error, rootCause=(0:lost)}", info.getErrorMap().toString());
    }
}
