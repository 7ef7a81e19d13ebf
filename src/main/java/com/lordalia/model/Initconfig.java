package com.lordalia.model;

/**
 * 初始化配置：{code, status, data:{decodeType, startThird, packageName}}
 */
public class Initconfig {
    private int code;
    private int status;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        //华为云解码类型
        private String decodeType;
        //云游戏厂商：hwy 华为云，hmy 海马云
        private String startThird;
        private String packageName;

        public String getDecodeType() {
            return decodeType;
        }

        public void setDecodeType(String decodeType) {
            this.decodeType = decodeType;
        }

        public String getStartThird() {
            return startThird;
        }

        public void setStartThird(String startThird) {
            this.startThird = startThird;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }
}
