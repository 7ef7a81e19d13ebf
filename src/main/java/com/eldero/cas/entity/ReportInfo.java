package com.eldero.cas.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报的设备信息
 */
public class ReportInfo {
    private String deviceId;
    private String brand;
    private String model;
    private String releaseVersion;
    private String cpu;
    private String memory;
    private String sdkVersion;
    private String cpuMaxFreq;
    private String cpuCores;
    private String apiVersion;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setCpuMaxFreq(String cpuMaxFreq) {
        this.cpuMaxFreq = cpuMaxFreq;
    }

    public void setCpuCores(String cpuCores) {
        this.cpuCores = cpuCores;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("brand", brand);
            json.put("model", model);
            json.put("releaseVersion", releaseVersion);
            json.put("cpu", cpu);
            json.put("memory", memory);
            json.put("sdkVersion", sdkVersion);
            json.put("cpuMaxFreq", cpuMaxFreq);
            json.put("cpuCores", cpuCores);
            json.put("apiVersion", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "ReportInfo{deviceId=" + deviceId + ", brand=" + brand + ", model=" + model
                + ", releaseVersion=" + releaseVersion + ", cpu=" + cpu + ", memory=" + memory
                + ", sdkVersion=" + sdkVersion + ", cpuMaxFreq=" + cpuMaxFreq + ", cpuCores=" + cpuCores
                + ", apiVersion=" + apiVersion + "}";
    }
}
