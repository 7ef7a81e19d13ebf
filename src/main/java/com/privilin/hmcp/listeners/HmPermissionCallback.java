package com.privilin.hmcp.listeners;

public interface HmPermissionCallback {

    void handlePermissionResult(boolean granted);
}
