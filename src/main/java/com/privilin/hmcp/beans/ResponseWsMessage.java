package com.privilin.hmcp.beans;

/**
 * The instance's answer to a message sent to it.
 */
public class ResponseWsMessage extends BaseWsMessage {
}
