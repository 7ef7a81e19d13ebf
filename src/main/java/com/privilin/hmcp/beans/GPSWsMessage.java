package com.privilin.hmcp.beans;

/**
 * A location for the instance; data is GPSData.
 */
public class GPSWsMessage extends BaseWsMessage {
}
