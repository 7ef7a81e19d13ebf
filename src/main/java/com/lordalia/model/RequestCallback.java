package com.lordalia.model;

/**
 * 接口请求的结果
 */
public interface RequestCallback<T> {
    void success(T data, String msg);

    void fail(String error);
}
