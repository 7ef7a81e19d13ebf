package com.privilin.hmcp.beans;

/**
 * One resolution the SaaS serves; resolution is "WIDTHxHEIGHT", defaultChoice "1" marks the default.
 */
public class ResolutionInfo {
    public String id;
    public String resolution;
    public String bitRate;
    public String peakBitRate;
    public String frameRate;
    public String defaultChoice;

    @Override
    public String toString() {
        return "ResolutionInfo{id=" + id + ", resolution=" + resolution + ", bitRate=" + bitRate
                + ", peakBitRate=" + peakBitRate + ", frameRate=" + frameRate + ", defaultChoice=" + defaultChoice + "}";
    }
}
