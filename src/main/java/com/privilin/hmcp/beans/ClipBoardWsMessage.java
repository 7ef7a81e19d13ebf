package com.privilin.hmcp.beans;

/**
 * Clipboard entries; data is ClipBoardData.
 */
public class ClipBoardWsMessage extends BaseWsMessage {
}
