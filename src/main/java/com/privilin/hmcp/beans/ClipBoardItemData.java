package com.privilin.hmcp.beans;

/**
 * One clipboard entry: its type ("text") and content.
 */
public class ClipBoardItemData {
    public String type;
    public String content;
}
