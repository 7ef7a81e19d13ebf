package com.eldero.cas.entity;

import unnamed.CryptoUtils2;

/**
 * 云手机连接信息（引擎init时按字段名读取）
 */
public class SystemConnectInfo {
    private String ip;
    private String port;
    private String token;
    private String ticket;
    private String packageName;
    private String launcherActivity;
    private String appId;
    private String sessionId;
    private String aesKey;
    private String authTs;
    private String gameTimeout;
    private String availablePlaytime;
    private String touchTimeout;
    private String userId;
    private String aesIv;
    private String encryptedData;
    private String verifyData;
    private String virtualWidth;
    private String virtualHeight;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLauncherActivity(String launcherActivity) {
        this.launcherActivity = launcherActivity;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setAuthTs(String authTs) {
        this.authTs = authTs;
    }

    public void setGameTimeout(String gameTimeout) {
        this.gameTimeout = gameTimeout;
    }

    public void setAvailablePlaytime(String availablePlaytime) {
        this.availablePlaytime = availablePlaytime;
    }

    public void setTouchTimeout(String touchTimeout) {
        this.touchTimeout = touchTimeout;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAesIv(String aesIv) {
        this.aesIv = aesIv;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }

    public void setVerifyData(String verifyData) {
        this.verifyData = verifyData;
    }

    public void setVirtualWidth(String virtualWidth) {
        this.virtualWidth = virtualWidth;
    }

    public void setVirtualHeight(String virtualHeight) {
        this.virtualHeight = virtualHeight;
    }

    /**
     * 鉴权数据：token、ticket、会话和时间戳以aes_key、aes_iv做AES/GCM加密（hex）
     */
    public String makeEncryptedData() {
        String plain = "token=" + token + "&ticket=" + ticket + "&session_id=" + sessionId
                + "&auth_ts=" + authTs + "&user_id=" + userId;
        return CryptoUtils2.encryptAes(plain, aesKey, aesIv);
    }

    /**
     * 校验数据：明文字段、密文和aes_key拼接后的SHA-256（hex）
     */
    public String makeVerifyData() {
        return CryptoUtils2.sha256Hex(sessionId + authTs + aesIv + encryptedData + aesKey);
    }

    @Override
    public String toString() {
        return "SystemConnectInfo{ip=" + ip + ", port=" + port + ", packageName=" + packageName
                + ", launcherActivity=" + launcherActivity + ", appId=" + appId + ", sessionId=" + sessionId
                + ", ticket=" + ticket + ", authTs=" + authTs + ", gameTimeout=" + gameTimeout
                + ", availablePlaytime=" + availablePlaytime + ", touchTimeout=" + touchTimeout
                + ", userId=" + userId + ", aesIv=" + aesIv + ", encryptedData=" + encryptedData
                + ", verifyData=" + verifyData + ", virtualWidth=" + virtualWidth
                + ", virtualHeight=" + virtualHeight + "}";
    }
}
