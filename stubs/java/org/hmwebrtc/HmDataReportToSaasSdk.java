/* Stand-in for the Haima WebRTC engine's SEI reporter (org.hmwebrtc.HmDataReportToSaasSdk): keeps the switch, the
   interval and the receiver; the stand-in engine decodes no frames, so it has no SEI to hand on. */
package org.hmwebrtc;

public class HmDataReportToSaasSdk {
    private static final HmDataReportToSaasSdk INSTANCE = new HmDataReportToSaasSdk();
    private boolean enable;
    private int interval;
    private SeiDataReportEvent event;

    public static HmDataReportToSaasSdk getInstance() {
        return INSTANCE;
    }

    public void initInstance(boolean enable, int interval, SeiDataReportEvent event) {
        this.enable = enable;
        this.interval = interval;
        this.event = enable ? event : null;
    }
}
