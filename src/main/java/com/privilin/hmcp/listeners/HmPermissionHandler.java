package com.privilin.hmcp.listeners;

/**
 * Asks the app for a permission the engine needs, and hands the answer back.
 */
public interface HmPermissionHandler {

    boolean request(String desc, HmPermissionCallback callback);

    void handlePermissionResult(String desc, boolean succeed);
}
