/*
 * Holds one request's outcome; which fields are set depends on the status and on failure.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import java.io.InputStream;

public class HttpResponse2 {

    public InputStream inputStream;

    public InputStream errorStream;

    public int statusCode;

    public long contentLength;

    public Exception exception;

}
