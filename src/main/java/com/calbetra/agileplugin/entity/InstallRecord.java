/*
 * Tracks one plugin's installation as it moves through InstallStep values, timing each step and
 * keeping a text log of step durations. setStep both starts an attempt, when leaving NOP or FAIL,
 * and closes the previous step. fail records an error code and exception. reset returns the step
 * to NOP but keeps the log, the install time and the counters.
 */
package com.calbetra.agileplugin.entity;

/** 
 * 插件安装记录
 * 
 */
public class InstallRecord {
    private String mPluginName;
    private long mStepStartTime = 0;
    private long mInstallTime = 0;
    private InstallStep mStep = InstallStep.INSTALL_NOP;
    private int mRepeatCount = 0;
    private int mErrorCode = 0;
    private Exception mException = null;
    private StringBuilder mLog = new StringBuilder();

    public InstallRecord(String pluginName) {
        mPluginName = pluginName;
    }

    /**
     * 设置状态
     */
    public void setStep(InstallStep step) {
        // INSTALL_FAIL precedes INSTALL_NOP in the enum, so leaving either one begins a new
        // attempt. Example: PRE_INIT at t=1000 sets the repeat count to 1, then APK at t=1050 logs
        // "[INSTALL_PRE_INIT:50ms]" and makes the install time 50.
        if(mStep.compareTo(InstallStep.INSTALL_NOP) > 0) {
            long end = System.currentTimeMillis();
            String prevItem = "[" + mStep.name() + ":" + (end-mStepStartTime) + "ms]";
            mLog.append(prevItem);
            mInstallTime+=(end-mStepStartTime);
            mStepStartTime = end;
        } else {
            mStepStartTime = System.currentTimeMillis();
            ++mRepeatCount;
            //一次新的安装记录，时间配置为0
            mInstallTime = 0;
        }
        this.mStep = step;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public InstallStep getStep() {
        return mStep;
    }

    /**
     * 置为fail状态
     */
    public void fail(int errorCode, Exception e) {
        // Going through setStep logs the duration of any step in progress before the step becomes
        // INSTALL_FAIL.
        setStep(InstallStep.INSTALL_FAIL);
        mErrorCode = errorCode;
        mException = e;
    }

    /**
     * 重置为no_op状态
     */
    public void reset() {
        // Only the step changes, so the next setStep counts as a new attempt.
        mStep = InstallStep.INSTALL_NOP;
    }

    /**
     * 获取异常信息
     */
    public Exception getException() {
        return mException;
    }

    /**
     * 获取错误码
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * 是否完成
     */
    public boolean isComplete() {
        return mStep == InstallStep.INSTALL_COMPLETE;
    }

    public String getLog() {
        return mLog.toString() + "[state: " +mStep + "]";
    }

    /**
     * 安装花费多少时间
     */
    public long getInstallTime() {
        return mInstallTime;
    }

    /**
     * 安装了多少次
     */
    public int getRepeatCount() {
        return mRepeatCount;
    }
}
