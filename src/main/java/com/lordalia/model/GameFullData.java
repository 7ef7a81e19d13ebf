package com.lordalia.model;

/**
 * 游戏爆满（排队）接口的结果
 */
public class GameFullData {
    private int code;
    private int status;
    private String message;

    public GameFullData(int code, int status, String message) {
        this.code = code;
        this.status = status;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "GameFullData{code=" + code + ", status=" + status + ", message='" + message + "'}";
    }
}
