package com.lordalia.ysdk.model;

public class StartResp {
    private Start data;

    public Start getData() {
        return data;
    }
}
