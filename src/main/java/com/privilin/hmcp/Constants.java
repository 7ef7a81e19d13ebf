package com.privilin.hmcp;

import android.graphics.Color;

/**
 * Settings of the SDK. Times are in milliseconds unless the name says otherwise.
 */
public class Constants {

    /**
     * kind of device the SDK runs on; 8 hides the input-method helper view
     */
    public static final int ANDROID_TYPE = 0;

    public static final boolean CONFIG_IS_COMPATIBLE_IPV6 = false;
    /**
     * whether a WebRTC stream that can't connect falls back to RTMP
     */
    public static final boolean CONFIG_RTC_CONNECT_FAILURE_TO_RTMP_SWITCH = false;
    public static final int CONFIG_RTC_RETRY_COUNT = 3;

    /**
     * how long the SaaS keeps a cloud id for a returning user; 0 keeps none
     */
    public static final long DEFAULT_CID_CACHE_INTERVAL = 0L;

    /**
     * test instance and interface ids, handed in through the play bundle
     */
    public static int DEMO_TEST_INSTANCE_ID = 0;
    public static int DEMO_TEST_INTERFACE_ID = 0;

    public static final boolean ENABLE_PING_DEBUG = false;
    public static final boolean isDebugFrameDelay = false;

    public static final long FIRST_FRAME_TIMEOUT = 15000L;
    public static final long wertcConnectTimeout = 10000L;
    public static final long webrtcSignalTimeout = 10000L;
    public static final long webrtcSignalReconnectionDelayMax = 5000L;
    public static final int webrtcSignalReconnectionAttempts = 3;

    /**
     * whether getInputUrl() and getQRCodeData() hand out the play's addresses
     */
    public static final boolean GET_INPUT = false;
    public static final boolean GET_QR_CODE_DATA = false;

    /**
     * default radius of the keyboard direction keys (WASD) around their point
     */
    public static final float KEYBOARD_RX = 0.1f;
    public static final float KEYBOARD_RY = 0.18f;

    public static final int LOADING_BG = Color.BLACK;

    /**
     * what the SaaS answers (response 102) when the measured speed is below the lowest bit rate
     */
    public static final String MINIMUM_BITRATE = "100099003";

    /**
     * set once the speed test has been weighed: a second result may end the play for a too low speed
     */
    public static boolean PLAY_PREPARE = false;

    /**
     * seconds to wait before refreshing the stream token
     */
    public static final int REFRESH_STOKEN_DELAY = 3;
    public static final int REFRESH_STOKEN_MAX_TIMES = 5;
    /**
     * seconds the websocket addresses of a stream stay valid
     */
    public static final int REFRESH_STOKEN_VALID_TIME = 600;

    /**
     * brightness (0..1] the instance screen is set to; any other value leaves it
     */
    public static float SCREEN_BRIGHTNESS = -1f;

    /**
     * delay before a released stick lifts its touch
     */
    public static final int TRACK_BALL_TASK_TIMER = 100;

    /**
     * seconds to wait for the stream address
     */
    public static final int VIDEO_URL_TIMER_INTVAL = 20;

    public static final int WS_RETRY_MAX_TIMES = 3;
}
