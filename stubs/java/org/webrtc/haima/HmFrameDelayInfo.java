/* Stand-in for the Haima WebRTC engine's stream figures (org.webrtc.haima.HmFrameDelayInfo). */
package org.webrtc.haima;

public class HmFrameDelayInfo {
    private final String codecName;
    private final String codecImplementationName;

    public HmFrameDelayInfo(String codecName, String codecImplementationName) {
        this.codecName = codecName;
        this.codecImplementationName = codecImplementationName;
    }

    public String getCodecName() { return codecName; }
    public String getCodecImplementationName() { return codecImplementationName; }
}
