/* Stand-in for the Haima WebRTC engine's SEI record (org.hmwebrtc.SeiData): the timestamps one frame carries. */
package org.hmwebrtc;

public class SeiData {
    private final long frameId;
    private final long preEncoderTimestamp;
    private final long encodedTimestamp;
    private final long preDecoderTimestamp;
    private final long decodedTimestamp;

    public SeiData(long frameId, long preEncoderTimestamp, long encodedTimestamp, long preDecoderTimestamp, long decodedTimestamp) {
        this.frameId = frameId;
        this.preEncoderTimestamp = preEncoderTimestamp;
        this.encodedTimestamp = encodedTimestamp;
        this.preDecoderTimestamp = preDecoderTimestamp;
        this.decodedTimestamp = decodedTimestamp;
    }

    public long getFrameId() { return frameId; }
    public long getPreEncoderTimestamp() { return preEncoderTimestamp; }
    public long getEncodedTimestamp() { return encodedTimestamp; }
    public long getPreDecoderTimestamp() { return preDecoderTimestamp; }
    public long getDecodedTimestamp() { return decodedTimestamp; }
}
