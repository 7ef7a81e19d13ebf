package com.privilin.hmcp.business;

import com.privilin.hmcp.beans.IntroImageInfo;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the SaaS requests share: the client's network place as the app gave it, the archive time, and the
 * callback through which the SaaS client drives the video view.
 */
public class HmcpRequestManager {
    public static String clientISP = "";
    public static String clientProvince = "";
    public static String clientCity = "";
    /**
     * seconds of play the instance keeps as an archive when the app stops the play
     */
    public static int mArchiveMinSeconds;

    public interface OnHmcpSaasRequestListener {

        /**
         * A cloud instance was given: its id, whether this is the play's first, and the resolution it streams.
         */
        void onGetCloudServiceSuccess(String cloudId, boolean isFirst, String resolutionId);

        /**
         * The SaaS's settings for the play; code 0xFF00FF00 (-16711936) is a full set.
         */
        void onReceiveMetaInfos(int code, HashMap<String, String> metaInfos, List<TipsInfo> tips,
                                Map<String, List<ResolutionInfo>> resolutions, List<IntroImageInfo> images);

        /**
         * Access connection events: -1 lost, 0 connected for a token refresh, 1 connected, 2 heartbeat answered;
         * 201 a resolution switch refused.
         */
        void onResponse(int code, String payload);

        /**
         * A text frame of the access connection.
         */
        void handleMessage(String message);

        void playPreparation(int apkType, PlayStreamPayloadData data);

        void waitStreamUrl(String message);

        /**
         * A request failed for good: the play stops with this error.
         */
        void showRetryPrompt(String tipKey, String errorCode, String errorMsg);
    }
}
