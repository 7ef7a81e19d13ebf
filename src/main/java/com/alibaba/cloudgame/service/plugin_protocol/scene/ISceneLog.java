/*
 * Logging sink with debug, warning and error levels, each taking a tag and message text;
 * CGSceneProtocol.setLogout accepts one.
 */
package com.alibaba.cloudgame.service.plugin_protocol.scene;

public interface ISceneLog {
    void d(String tag, String content);

    void w(String tag, String content);

    void e(String tag, String content);
}
