package com.privilin.hmcp.beans;

/**
 * Answer to a stream-type switch request: the apk type and the new stream's address.
 */
public class GetSwitchStreamTypeResult {
    public String apkType;
    public PlayStreamPayloadData addressInfo;
}
