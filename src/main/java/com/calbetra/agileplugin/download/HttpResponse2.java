/*
 * Carries a successful response's body stream and declared length from the requester to its
 * consumer. When built from URLConnection.getContentLength, the length is -1 if unknown. The
 * consumer must close the stream; release does so and prints any IOException instead of throwing
 * it.
 */
package com.calbetra.agileplugin.download;

import java.io.IOException;
import java.io.InputStream;

public class HttpResponse2 {

    private final int length;

    private final InputStream inputStream;

    public HttpResponse2(InputStream inputStream, int length) {
        this.inputStream = inputStream;
        this.length = length;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getLength() {
        return length;
    }

    public void release() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
