/*
 * Contract for reporting an uncaught exception together with the thread it was thrown on.
 */
package com.lordalia.utils;

public interface CrashHandler {
    void handlerException(Thread t, Throwable ex);
}
