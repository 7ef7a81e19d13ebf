/* Stand-in for the Haima WebRTC engine's SEI report callback (org.hmwebrtc.SeiDataReportEvent). */
package org.hmwebrtc;

import java.util.List;

public interface SeiDataReportEvent {
    void onFrameSeiDataReportCallback(List<SeiData> seiDataList);
}
