/*
 * Receives the outcome of a request on the worker thread that ran it. HttpTask calls
 * dispatchSuccess for status 200 and dispatchResponse for anything else. A subclass turns a
 * successful response into T through parse before onSuccess sees it, and the two nested subclasses
 * either read the body as text or hand the raw response through.
 */
package com.alibaba.cloudgame.plugin.httpclient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class HttpCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(int errcode, String message);

    public abstract T parse(HttpResponse2 response);

    void dispatchSuccess(HttpResponse2 resp) {
        // An exception thrown by parse propagates out of the worker thread's run, and onSuccess is
        // then not called.
        onSuccess(parse(resp));
    }

    void dispatchResponse(HttpResponse2 resp) {
        String errorMsg;

        // Prefers the body, then the error body, then the exception's message, and falls back to
        // an empty string. For a failed connection the status is 0, so onFailure gets 0 and the
        // exception message; the message can still be null if reading fails.
        if(resp.inputStream != null) {
            errorMsg = readStream(resp.inputStream);
        }
        else if(resp.errorStream != null) {
            errorMsg = readStream(resp.errorStream);
        }
        else if(resp.exception != null) {
            errorMsg = resp.exception.getMessage();
        }
        else {
            errorMsg = "";
        }

        onFailure(resp.statusCode, errorMsg);
    }

    /**
     * Decodes as UTF-8 and appends "\n" after every line, so "a\r\nb" becomes "a\nb\n". Any error
     * returns null and leaves the stream unclosed.
     */
    private static String readStream(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            StringBuilder bodyBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                bodyBuilder.append(line + "\n");
            }
            inputStream.close();

            return bodyBuilder.toString();
        }
        catch (Exception e) {
            return null;
        }
    }


    /**
     *
     * parse response to string
     */
    public static abstract class StringCallback2 extends HttpCallback {

        @Override
        public Object parse(HttpResponse2 response) {
            // readStream catches its own errors, so a null or unreadable stream yields null here
            // rather than an exception.
            return readBody(response);
        }

        public String readBody(HttpResponse2 response) {
            try {
                return readStream(response.inputStream);
            } catch (Exception e) {
                throw new RuntimeException("failure");
            }
        }
    }


    /**
     *
     * pass response through without processing
     */
    public static abstract class ResponseCallback extends HttpCallback {

        @Override
        public Object parse(HttpResponse2 response) {
            return passThrough(response);
        }

        public HttpResponse2 passThrough(HttpResponse2 response) {
            // onSuccess receives the response with its stream still open, so that callback must
            // read and close it.
            return response;
        }
    }

}
