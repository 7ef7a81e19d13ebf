package com.privilin.hmcp.beans;

/**
 * A record command of the ws-server: {"cmd":0 enable|1 start|2 stop|3 error, "msg":..., "parm":...}.
 */
public class RecordCmdResult {
    public int cmd;
    public String msg;
    public String parm;

    public int getCmd() {
        return cmd;
    }

    public String getMsg() {
        return msg;
    }

    public String getParm() {
        return parm;
    }

    /**
     * The command's parameters as reported.
     */
    public String getParameter() {
        return "cmd=" + cmd + ",parm=" + parm;
    }
}
