package com.alibaba.cloudgame.service.protocol;

public interface CGStubCheckProtocol {
    void proxy(String method, Object... args);
}
