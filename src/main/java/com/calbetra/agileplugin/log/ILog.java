package com.calbetra.agileplugin.log;

/**
 * 外部日志输出
 */
public interface ILog {
    void d(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
