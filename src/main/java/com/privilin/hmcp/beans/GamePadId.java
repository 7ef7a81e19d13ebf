package com.privilin.hmcp.beans;

/**
 * USB ids of a gamepad.
 */
public class GamePadId {
    public int vendorId;
    public int productId;

    public GamePadId(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }
}
