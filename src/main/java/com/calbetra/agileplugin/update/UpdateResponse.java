/*
 * Parsed update-check reply: a success flag, the server's error code and message, and the upgrade
 * details when one is offered.
 */
package com.calbetra.agileplugin.update;

public class UpdateResponse {
    public boolean success = false;
    public int errorCode = 0;
    public String errorMessage = "";
    /**
     * Null means no upgrade entry, which a successful reply reports as already up to date.
     */
    public UpdateInfo2 updateInfo;

    /**
     * 升级信息
     */
    public static class UpdateInfo2 {
        /**
         * 升级类型，1:回滚到上一版本 2:回滚到基础版本
         */
        public int upgradeType;
        /**
         * 下载包的MD5
         */
        public String downloadMd5;
        /**
         * 下载链接
         */
        public String downloadUrl;
        /**
         * 下载大小
         */
        public int size;
        /**
         * 发布日志
         */
        public String releaseNote;
        /**
         * 版本号
         */
        public long version;
        /**
         * Read from the reply with optInt, so it holds an int range value.
         */
        public long timeStamp;
        public String versionName;
        /**
         * Raw JSON text; only its forceUpdate key is read.
         */
        public String extend;
        /**
         * Taken from extend; false when extend is empty or lacks the key.
         */
        public boolean forceUpdate;
    }
}
