package com.alibaba.cloudgame.service.protocol.jsbridge;

public interface CGJSCoreProtocol {
    void publicEvent(String code, String data);
}
