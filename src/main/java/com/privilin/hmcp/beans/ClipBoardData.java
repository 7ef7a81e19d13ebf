package com.privilin.hmcp.beans;

import java.util.List;

/**
 * The clipboard entries exchanged with the instance.
 */
public class ClipBoardData {
    public List<ClipBoardItemData> data;
}
