/* Stand-in for the Haima WebRTC engine's player callback (org.webrtc.haima.HmPlayerCallback). */
package org.webrtc.haima;

public interface HmPlayerCallback {
    void onIDRArrived(long time);
    void onIDRDecoded(long time);
    void onIDRRendered(long time);
    void onFps(int fps);
    void onBitrate(long bitrate);
    void onFrameDecode(int decodeTime);
    void onFrameResolution(long width, long height);
}
