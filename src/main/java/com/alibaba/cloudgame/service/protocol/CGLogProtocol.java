/*
 * Leveled logger in which every call takes a module, tag and message, with Throwable overloads for
 * warnings and errors. isGloabalSwitchOpenLog reports a global on or off switch.
 */
package com.alibaba.cloudgame.service.protocol;

public interface CGLogProtocol {
    /**
     * Module name available for the module argument.
     */
    String MODULE = "ACGGamePaaS_Log";

    boolean isGloabalSwitchOpenLog();

    void i(String module, String tag, String info);

    void w(String module, String tag, String info);

    void w(String module, String tag, Throwable throwable);

    void e(String module, String tag, String info, Throwable throwable);

    void e(String module, String tag, String info);

    void d(String module, String tag, String info);

    void v(String module, String tag, String info);
}
