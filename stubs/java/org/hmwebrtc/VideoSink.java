/* Stand-in for the Haima WebRTC engine's video sink (org.hmwebrtc.VideoSink): what the renderers are to the engine. */
package org.hmwebrtc;

public interface VideoSink {
}
