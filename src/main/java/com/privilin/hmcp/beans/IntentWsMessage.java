package com.privilin.hmcp.beans;

/**
 * An intent for the instance; data is the intent JSON.
 */
public class IntentWsMessage extends BaseWsMessage {
}
