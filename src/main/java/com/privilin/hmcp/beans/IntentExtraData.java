package com.privilin.hmcp.beans;

/**
 * Extra data the cloud app is started with.
 */
public class IntentExtraData {
}
