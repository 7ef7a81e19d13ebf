/*
 * Manages up to five WebSocket links for one session: an access link, an instance input link that
 * carries app-level ping/pong timing, a ws-server link with observers and a heartbeat recorder,
 * and upload and download links for text and binary transfer, plus a separate transfer helper.
 * Each connect2X method lazily creates its WebSocketConnection, tags it with the current time, and
 * wraps the caller's handler so that statistics payloads go to CountlyUtil instead of the handler.
 * A per-link "stop by user" flag, set by the matching disconnect2X, decides whether a later close
 * reaches the handler. Outgoing traffic is routed by WebSocketType, and disconnects are posted to
 * a background handler thread through closeOnThread. While the instance link is open, PingTask
 * repeats on mHandler and its replies feed the clock-offset estimate.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ReportPingPong;
import com.privilin.hmcp.beans.WebSocketConfig;
import com.privilin.hmcp.enums.ErrorType;
import com.privilin.hmcp.listeners.WebSocketObserver;
import com.privilin.hmcp.utils.CountlyUtil;
import com.privilin.hmcp.utils.FrameNetDelayInfo;
import com.privilin.hmcp.utils.HandlerThreadManager;
import com.privilin.hmcp.utils.JsonUtil;
import com.eldero.cas.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.interfaces.IWebSocketConnectionHandler;
import com.privilin.hmcp.websocket.types.WebSocketOptions;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: BaseWebSocketManager
 * @Description: ws连接管理类
 */
public abstract class BaseWebSocketManager extends BaseManager implements IWebSocket {

  private static final String TAG = "BaseWebSocketManager";

  /**
   * Set by connect2Transfer; disconnect2Transfer tells it to disconnect and clears its callback,
   * but the reference itself is kept.
   */
  private TransferHelper mTransferHelper;

  /**
   * Delay in milliseconds between plain "ping:" messages when no interval strategy exists;
   * setConfig and setPingIntervalAndDelayTime replace non-positive inputs with
   * PING_DEFAULT_INTERVAL.
   */
  private int mPingInterval = 60 * 1000;
  /**
   * Delay between PingTask runs whenever intervalUtils exists;
   * changeSendPingIntervalByPingpongTime rewrites it from measured round trips.
   */
  private int mPing2Interval = 60 * 1000;
  /**
   * Round-trip threshold in milliseconds above which a ping/pong time is also recorded as event
   * 10033.
   */
  private int mPingDelay = 100;
  private int mTraceDelay = 300;
  /**
   * The one scheduled ping runnable; startSendPing and changeSendPingIntervalByPingpongTime store
   * each new task here, and stopSendPing removes and clears it.
   */
  private PingTask mPingTask;
  /**
   * Last estimated offset between the server screen clock and local time in milliseconds; set in
   * the non-RTC pong2 branch and reset to 0 by sendPing2.
   */
  private long clockDiffTime = 0;
  /**
   * Timestamp sent in the latest "ping:" message; a "pong:" reply echoing any other value is
   * dropped, and -1 means nothing has been sent yet.
   */
  private long sendPingTime = -1;

  /**
   * Cleared by sendPing2, so the next accepted pong2 reply fires onFirstDiffClockSuccess again.
   */
  private boolean isClockDiffSuccess = false;//是否是首次至差同步成功

  /**
   * Set when an access heartbeat ping fails and passed to onConnect on the next access open; the
   * access onClose sets it back to false.
   */
  private boolean isReconnect;
  //WebSocket access连接的管理类
  private WebSocketConnection mAccessSocket;
  //Instance实例连接的管理类
  private WebSocketConnection mInstanceSocket;
  // ws server连接的管理类
  private WebSocketConnection mInstanceSocketWsServer;
  /**
   * The upload and download links get default options apart from TLS, with no auto-ping settings,
   * unlike the access, instance and ws-server links.
   */
  private WebSocketConnection mUploadSocket;
  private WebSocketConnection mDownloadSocket;
  /**
   * The no-argument Handler binds to the Looper of the constructing thread, so PingTask runs and
   * sends on that thread; that thread must have a Looper.
   */
  private final Handler mHandler = new Handler();
  //用户主动操作的时间戳
  private long mLastUserOperationTimestamp;
  private static final int PING_DEFAULT_INTERVAL = 60 * 1000;
  private static final int PING_DEFAULT_DELAY = 100;
  private static final int TRACE_DEFAULT_DELAY = 300;
  /**
   * Observer lists keyed by link type; only the ws-server callbacks notify them, and a list can
   * stay in the map after all its observers are removed.
   */
  private Map<WebSocketType, List<WebSocketObserver>> mObservers;

  //是否主动断开access
  private boolean isAccessStopByUser;
  //是否主动断开upload
  private boolean isUploadStopByUser;
  //是否主动断开download
  private boolean isDownloadStopByUser;
  //是否主动断开instance
  private boolean isInputStopByUser;
  //是否主动断开wsserver
  private boolean isInputStopByUserWsServer;

  // 长连接心跳间隔秒数
  private int mWebSocketHeartBeatInterval = PING_INTERVAL;
  // 长连接心跳超时次数
  private int mWebSocketHeartBeatTimeOutCountMax = PING_TIME_OUT_COUNT_MAX;

  /**
   * Ping2 interval strategy; when present and initialised, PingTask sends "ping2:" and the reply
   * is parsed as pong2, otherwise timestamped "ping:" messages are used.
   */
  private IntervalUtils intervalUtils;
  /**
   * Background thread for closeOnThread; closeOnThread recreates it when it is missing or no
   * longer working.
   */
  private HandlerThreadManager.HandlerThreadWrapper mHanlerWrapper;
  /**
   * 默认公网ping间隔
   */
  public static final int PING_INTERVAL = 10;
  /**
   * 默认公网ping超时次数
   * 设置公网ping次数
   */
  public static final int PING_TIME_OUT_COUNT_MAX = 3;

  // ws-server：心跳响应正常
  private WebSocketHeartBeatRecorder wsServerHeartBeat;

  public BaseWebSocketManager(Context context) {
    super(context);
    // Without the debug flag, intervalUtils stays null until setPing2Interval receives a non-empty
    // strategy.
    if (Constants.isDebugFrameDelay) {
      intervalUtils = new IntervalUtils("20,10;10,20;0,60");
    }
    mObservers = new HashMap<>();
    // The close thread is started here, so the first disconnect can post to it without creating it
    // first.
    mHanlerWrapper = HandlerThreadManager.getInstance().create("web-socket");
    if (mHanlerWrapper != null) {
      mHanlerWrapper.start();
    }
  }


  @Override
  public void connect2Access(String accessUrl, SimpleAccessConnectionHandler connectionHandler) {
    // Uses the heartbeat interval and miss count from setConfig, with PING_INTERVAL and
    // PING_TIME_OUT_COUNT_MAX as the starting values, and reuses an existing connection object;
    // unlike the other connect methods it has no early return for a link that is already
    // connected.
    LogUtils.i(TAG, "========connect2Access========" + accessUrl);

    final WebSocketOptions options = new WebSocketOptions();
    options.setAutoPingInterval(mWebSocketHeartBeatInterval);
    options.setAutoPingTimeout(mWebSocketHeartBeatInterval);
    options.setAutoPingTimeoutCountMax(mWebSocketHeartBeatTimeOutCountMax);
    setTLSEnabledProtocols(options);
    if (mAccessSocket == null) {
      mAccessSocket = new WebSocketConnection("access", mContext);
    }
    // A fresh millisecond tag for each connect attempt is included in the heartbeat analytics
    // events, so events can be matched to one connection.
    mAccessSocket.setTag(Long.toString(System.currentTimeMillis()));
    mAccessSocket.setReconnected(true);
    if (Constants.ENABLE_PING_DEBUG) {
      mAccessSocket.setPingerDebug(true);
    }

    // Called with zeros before each access connect and again in disconnect2Access; it pairs with
    // pingCountPlus1 and pongCountPlus1 in onHeartBeat below.
    HmcpVideoView.setPingPong(0, 0);
    
    try {
      mAccessSocket.connect(accessUrl, new WebSocketConnectionHandler() {

        @Override
        public void onOpen() {
          LogUtils.d(TAG, "Ping-Debug mAccessSocket onOpen  current thread==" + Thread
                  .currentThread().getName());
          LogUtils.i(TAG, "==onOpen  current thread==" + Thread.currentThread().getName());
          if (connectionHandler != null) {
            // isReconnect is true here only if a heartbeat ping failed on the access link since
            // the last access close.
            connectionHandler.onConnect(isReconnect);
          }

          // Cleared on open, so after an earlier disconnect2Access a later server-side close is
          // again reported as reconnectable.
          isAccessStopByUser = false;
          if (Constants.ENABLE_PING_DEBUG) {
            Toast.makeText(mContext, "Access长连接成功", Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onClose(int code, String reason) {
          LogUtils.i(TAG, "connectToAccessService=>onClose=code=>" + code + "=reason=>" + reason);
          LogUtils.i(TAG, " == onClose current thread==" + Thread.currentThread().getName());
          if (connectionHandler != null) {
             // The third argument is true unless disconnect2Access started this close, so the
             // handler can choose to reconnect; isReconnect is reset only when a handler exists.
             connectionHandler.onDisconnect(code,reason,!isAccessStopByUser);
            isReconnect = false;
          }
        }

        @Override
        public void onMessage(String message) {
          LogUtils.i(TAG, "==onTextMessage  current thread==" + Thread.currentThread().getName());
          // 统计监控
          if (countlyMessage(WebSocketInstanceType.ACCESS, message)) {
            return;
          }

          if (connectionHandler != null) {
            connectionHandler.onTextMessage(message);
          }
        }

        @Override
        public void onHeartBeat(IWebSocketConnectionHandler.HeartBeatState state, String msg) {
          // A failed ping only records the socket's tag and connection state and marks the next
          // open as a reconnect; it neither closes nor reconnects the link itself.
          if (state.equals(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_FAIL)) {
            LogUtils.d(TAG, "Ping-Debug mAccessSocket onHeartBeat SEND_PING_FAIL !");
            if (mAccessSocket != null) {
              if (Constants.ENABLE_PING_DEBUG) {
                Toast.makeText(mContext, "乒乓心跳超时", Toast.LENGTH_SHORT).show();
              }
              boolean isConnected = mAccessSocket.isConnected();
              CountlyUtil.recordEvent("13503",
                      "tag:" + mAccessSocket.getTag() + ";mAccessSocket connected:" + isConnected);
              isReconnect = true;
            } else {
              CountlyUtil.recordEvent("13503", "mAccessSocket is null");
            }
          } else if (state
                  .equals(IWebSocketConnectionHandler.HeartBeatState.SEND_PING_SUCCESS)) {
            String tag = "null";
            if (mAccessSocket != null) {
              tag = mAccessSocket.getTag();
            }
            CountlyUtil.recordEvent("14004", "tag:" + tag
                    + ";SEND_PING_SUCCESS");
            // Together with pongCountPlus1 below, this gives HmcpVideoView a tally of sent pings
            // and received pongs since the last setPingPong(0, 0).
            HmcpVideoView.pingCountPlus1();

          } else if (state
                  .equals(IWebSocketConnectionHandler.HeartBeatState.RECEIVE_PANG_SUCCESS)) {
            long pingPongCostTime = -1;
            String tag = "null";
            if (mAccessSocket != null) {
              pingPongCostTime = mAccessSocket.getPingPongCostTime();
              tag = mAccessSocket.getTag();
            }
            String useTime = "use time : " + pingPongCostTime;
            CountlyUtil.recordEvent("14004", "tag:" + tag
                    + ";RECEIVE_PANG_SUCCESS " + useTime);
            HmcpVideoView.pongCountPlus1();
            // Only a received pong, not a sent ping, counts as heartbeat success for the handler.
            if (connectionHandler != null) {
              connectionHandler.onHeartBeatSuccess();
            }
          }
        }

      }, options);
    } catch (Exception e) {
      // Connect failures are logged and recorded as an error event; the handler receives no
      // callback.
      e.printStackTrace();
      CountlyUtil.recordErrorEvent(
          "WebSocketManager::connect2Access::" + android.util.Log.getStackTraceString(e));
      LogUtils.e(TAG, "connect2Access Exception" + e.getMessage() + ", accessUrl=" + accessUrl);
    }
  }

  @Override
  public void connect2Instance(String instanceUrl,
      SimpleInstanceConnectionHandler connectionHandler) {
    // Uses the fixed PING_INTERVAL and PING_TIME_OUT_COUNT_MAX rather than the setConfig values,
    // over the subprotocol given in the connect call.
    LogUtils.i(TAG, "timeframe--========connectToInstance========" + instanceUrl);
    // Cleared before connecting, so a close of the new link reaches the handler again.
    isInputStopByUser = false;

    final WebSocketOptions options = new WebSocketOptions();
    options.setAutoPingInterval(PING_INTERVAL);
    options.setAutoPingTimeout(PING_INTERVAL);
    options.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
    setTLSEnabledProtocols(options);
    if (mInstanceSocket == null) {
      mInstanceSocket = new WebSocketConnection("input", mContext);
    }
    mInstanceSocket.setTag(Long.toString(System.currentTimeMillis()));
    mInstanceSocket.setReconnected(true);
    if (Constants.ENABLE_PING_DEBUG) {
      mInstanceSocket.setPingerDebug(true);
    }
    // The tag and reconnect flag are refreshed even for a live link, but a second connect is
    // skipped.
    if (mInstanceSocket.isConnected()) {
      return;
    }
    try {
      LogUtils.e(WebSocketConnection.TAG,"start connect2Instance, Url="+instanceUrl);
      mInstanceSocket.connect(instanceUrl, new String[]{"privilin-cloud-protocol"},

          new WebSocketConnectionHandler() {

            @Override
            public void onOpen() {

              LogUtils.i(TAG, "timeframe--connectToInstance=>onOpen");
              // PingTask is started on each open and removed in onClose and disconnect2Instance.
              startSendPing();
              if (connectionHandler != null) {
                connectionHandler.onConnect(false);
              }
            }

            @Override
            public void onClose(int code, String reason) {
              /**
               * server close ws, client receive onClose and mInstanceSocket is disconnected in
               * ws-client side
               */
              LogUtils.i(TAG, "timeframe--connectToInstance=>onClose=code=>" + code + "=reason=>"
                  + reason);
              stopSendPing();
              // A close that follows disconnect2Instance is not reported; the instance link always
              // passes false as the reconnect argument.
              if (connectionHandler != null && !isInputStopByUser) {
                connectionHandler.onDisconnect(code, reason, false);
              }
            }

            @Override
            public void onMessage(String message) {
              LogUtils
                  .i(TAG, "timeframe--connectToInstance=>onTextMessage==>" + message);
              if (!TextUtils.isEmpty(message)) {
                // A pong2 reply is "pong2:" followed by four comma-separated fields: ping time,
                // server screen time, screen start time (which may be empty) and pong time. Only
                // the text between the first and second colon is read, and fewer than four fields
                // are ignored. Each numeric field goes through Long.valueOf, so it must be a
                // decimal number.
                if (message.startsWith("pong2:")) {
                  String[] split = message.split(":");
                  if (split != null && split.length > 1) {
                    split = split[1].split(",");
                    if (split != null && split.length > 3) {
                      long pingTime = Long.valueOf(split[0]);
                      long serverScreenTime = Long.valueOf(split[1]);
                      String screenStartTimeStr = split[2];
                      // An empty screen start field leaves -1, which fails the screenStartTime > 0
                      // test in the non-RTC branch and falls through to the error log.
                      long screenStartTime = -1;
                      if (!TextUtils.isEmpty(screenStartTimeStr)) {
                        screenStartTime = Long.valueOf(screenStartTimeStr);
                      }
                      long pongTime = Long.valueOf(split[3]);
                      // Round trip from the two timestamps carried in the reply; for example, ping
                      // 1000 and pong 1040 give 40 ms.
                      long pingPongTime = pongTime - pingTime;
                      // For RTC streams no offset is computed: the first reply after a reset
                      // reports an offset of 0 once, and every reply passes 0 with the round trip
                      // to onClockDiffChange and may retune the ping2 interval.
                      if(HmcpManager.getInstance().isRtcStream()){
                        //先去除clockDiff计算
                        if (!isClockDiffSuccess) {
                          LogUtils.d(TAG, "==clockDiffTime first time connectionHandler is null?"+(connectionHandler == null));
                          isClockDiffSuccess = true;
                          connectionHandler.onFirstDiffClockSuccess(0);
                        }
                        changeSendPingIntervalByPingpongTime(pingPongTime);
                        connectionHandler.onClockDiffChange(0, (int)pingPongTime);
                        LogUtils.e("RTC:", ">:clockDiffTime " + clockDiffTime);
                      }else if (pingPongTime > 0 && pingPongTime < 10000 && screenStartTime > 0) {
                        // 首次、弱网、或者屏幕流开始时间改变，可重新获取并覆盖差值
                        if (pingPongTime < FrameNetDelayInfo.getInstance().getPingPongTime()
                                || FrameNetDelayInfo.getInstance().getPingPongTime() == 0
                                || FrameNetDelayInfo.getInstance().getScreenStreamStartTime() != screenStartTime
                                || FrameNetDelayInfo.getInstance().isResetDiffTime()) {

                          // Reached only for round trips of 1 to 9999 ms with a positive start
                          // time, and only when the new round trip beats the stored one, nothing
                          // is stored yet, the screen start time changed, or a reset was
                          // requested. For example, a stored 50 ms is replaced by 30 ms but kept
                          // against 80 ms with the same start time. The offset is elapsed server
                          // screen time minus the midpoint of ping and pong: serverScreenTime
                          // 5000, screenStartTime 3000, ping 1000 and pong 1040 give 2000 - 1020 =
                          // 980.
                          clockDiffTime = serverScreenTime - screenStartTime
                                  - ((pingTime + pongTime) / 2);
                          FrameNetDelayInfo.getInstance().setDiffTime(clockDiffTime,
                                  (int) pingPongTime, screenStartTime);

                          // In this branch the interval is retuned only when a new offset is
                          // taken.
                          changeSendPingIntervalByPingpongTime(pingPongTime);
                          LogUtils.e("IJKMEDIA:", ">:clockDiffTime " + clockDiffTime);
                        }
                        // The first success reports the offset stored in FrameNetDelayInfo, which
                        // may come from an earlier sample if this reply did not replace it.
                        if (!isClockDiffSuccess) {
                          isClockDiffSuccess = true;
                          connectionHandler.onFirstDiffClockSuccess(
                                  FrameNetDelayInfo.getInstance().getClockDiffTime());

                        }
                      } else {
                        LogUtils.e(TAG,
                          "clock diff error pingTime" + pingTime + " pongTime :" + pongTime);
                      }
                      // Every parsed pong2 reply is recorded as event 10050, and also as 10033
                      // when the round trip is strictly greater than mPingDelay.
                      String logEvent = JsonUtil
                        .toJsonString(new ReportPingPong("" + pingPongTime));
                      CountlyUtil.recordEvent("10050", logEvent);
                      if (pingPongTime > mPingDelay) {
                        CountlyUtil.recordEvent("10033", "" + pingPongTime);
                      }
                    }
                  }
                } else if (message.startsWith("pong:")) {
                  // The receipt time is read before parsing, so parsing time is not part of the
                  // round trip.
                  long pongTime = System.currentTimeMillis();
                  String[] split = message.split(":");
                  if (split != null && split.length > 1) {
                    long pingTime = Long.valueOf(split[1]);
                    // Only the echo of the latest PingTask timestamp is measured; with
                    // sendPingTime 1700, only "pong:1700" is accepted and older replies are
                    // dropped.
                    if (pingTime != sendPingTime) {
                      LogUtils.e(TAG, "sendPingTime = " + sendPingTime + " Pong contain sendPingTime : " + pingTime);
                      return;
                    }
                    long pingPongTime = pongTime - pingTime;
                    LogUtils.i(TAG,
                      "connectToInstance=>onTextMessage==lagTime===>" + pingPongTime);
                    String logEvent = "" + pingPongTime;
                    CountlyUtil.recordEvent("10050", logEvent);
                    // Uses >= here, where the pong2 branch uses >.
                    if (pingPongTime >= mPingDelay) {
                      CountlyUtil.recordEvent("10033", "" + pingPongTime);
                    }
                  }
                } else {
                  // 统计监控
                  if (countlyMessage(WebSocketInstanceType.INPUT, message)) {
                    return;
                  }

                  if (connectionHandler != null) {
                    connectionHandler.onTextMessage(message);
                  }
                }
              }
            }
          }, options, null);
    } catch (Exception e) {
      e.printStackTrace();
      CountlyUtil.recordErrorEvent(
          "timeframe--WebSocketManager::connect2Instance::" + android.util.Log.getStackTraceString(e));
    }
  }

  @Override
  public void connect2InstanceWsServer(String instanceUrl,
      SimpleInstanceConnectionHandler connectionHandler) {
    // Besides the handler, observers registered for TYPE_INSTANCE_WS_SERVER receive state 1 on
    // open, state 2 on close and every message that is not a statistics payload.
    LogUtils.i(TAG, "timeframe--========connect2InstanceWsServer========" + instanceUrl);
    isInputStopByUserWsServer = false;
    final WebSocketOptions options = new WebSocketOptions();
    options.setAutoPingInterval(PING_INTERVAL);
    options.setAutoPingTimeout(PING_INTERVAL);
    options.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
    setTLSEnabledProtocols(options);
    if (mInstanceSocketWsServer == null) {
      mInstanceSocketWsServer = new WebSocketConnection("screen", mContext);
    }
    mInstanceSocketWsServer.setTag(Long.toString(System.currentTimeMillis()));
    mInstanceSocketWsServer.setReconnected(true);
    if (Constants.ENABLE_PING_DEBUG) {
      mInstanceSocketWsServer.setPingerDebug(true);
    }
    if (mInstanceSocketWsServer.isConnected()) {
      Log.e(TAG,"connect2InstanceWsServer already connect："+instanceUrl);
      return;
    }
    // A new heartbeat recorder for each connect attempt, so counts from an earlier link are not
    // carried over; none is created when the already-connected return above is taken.
    wsServerHeartBeat = new WebSocketHeartBeatRecorder();
    try {
      mInstanceSocketWsServer.connect(instanceUrl, new String[]{"privilin-cloud-protocol"},
          new WebSocketConnectionHandler() {

            @Override
            public void onOpen() {
              LogUtils.i(TAG, "timeframe--connect2InstanceWsServer=>onOpen");
              if (connectionHandler != null) {
                connectionHandler.onConnect(false);
              }

              List<WebSocketObserver> kindWebSocketObservers = mObservers
                  .get(WebSocketType.TYPE_INSTANCE_WS_SERVER);
              // With no observer list for this type, only the handler is told.
              if (kindWebSocketObservers == null) {
                return;
              }
              for (WebSocketObserver property : kindWebSocketObservers) {
                property.onObserver(WebSocketType.TYPE_INSTANCE_WS_SERVER, 1);
              }
            }

            @Override
            public void onClose(int code, String reason) {
              LogUtils
                  .i(TAG,
                      " timeframe--connectWsServer "
                          + "connect2InstanceWsServer=>onClose=code=>" + code
                          + "=reason=>" + reason + " isInputStopByUserWsServer = "
                          + isInputStopByUserWsServer);
              // Closes that follow disconnect2InstanceWsServer are not passed to the handler, but
              // observers still receive state 2.
              if (connectionHandler != null && !isInputStopByUserWsServer) {
                connectionHandler.onDisconnect(code, reason, false);
              }

              List<WebSocketObserver> kindWebSocketObservers = mObservers
                  .get(WebSocketType.TYPE_INSTANCE_WS_SERVER);
              if (kindWebSocketObservers == null) {
                return;
              }
              for (WebSocketObserver property : kindWebSocketObservers) {
                property.onObserver(WebSocketType.TYPE_INSTANCE_WS_SERVER, 2);
              }
            }

            @Override
            public void onMessage(String message) {
              LogUtils.i(TAG, " timeframe--connectWsServer "
                  + "connect2InstanceWsServer=>onMessage=" + message);

              // 统计监控
              if (countlyMessage(WebSocketInstanceType.SCREEN, message)) {
                return;
              }

              if (connectionHandler != null) {
                connectionHandler.onTextMessage(message);
              }

              List<WebSocketObserver> kindWebSocketObservers = mObservers
                  .get(WebSocketType.TYPE_INSTANCE_WS_SERVER);
              if (kindWebSocketObservers == null) {
                return;
              }
              for (WebSocketObserver property : kindWebSocketObservers) {
                property.onMessage(WebSocketType.TYPE_INSTANCE_WS_SERVER, message);
              }
            }

            @Override
            public void onHeartBeat(IWebSocketConnectionHandler.HeartBeatState state, String msg) {
              // Only successfully sent pings and received pongs are recorded; isHearBeatNormal
              // reads the result.
              if (state == IWebSocketConnectionHandler.HeartBeatState.SEND_PING_SUCCESS) {
                LogUtils.i(TAG, "ws-server send ping");
                wsServerHeartBeat.ping();
              }
            }

            @Override
            public void onPing() {
              LogUtils.i(TAG, "ws-server onPing");
            }

            @Override
            public void onPing(byte[] payload) {
              LogUtils.i(TAG, "ws-server onPing::payload");
            }

            @Override
            public void onPong() {
              LogUtils.i(TAG, "ws-server onPong");
              wsServerHeartBeat.pong();
            }

            @Override
            public void onPong(byte[] payload) {
              LogUtils.i(TAG, "ws-server onPong::payload");
            }
          }, options, null);
    } catch (WebSocketException e) {
      // Only WebSocketException is caught here; other exceptions thrown by connect propagate to
      // the caller.
      e.printStackTrace();
      CountlyUtil.recordErrorEvent(
          "timeframe--WebSocketManager::connect2InstanceWsServer::" + android.util.Log.getStackTraceString(e));
    }
  }

  /**
   * upload wssocket
   */
  @Override
  public void connect2Upload(String uploadUrl, SimpleTransmissionConnectionHandler uploadHandler) {
    // Text and binary frames, and the close, are forwarded only while isUploadStopByUser is false,
    // so anything arriving after disconnect2Upload is dropped.
    LogUtils.i(TAG, "========connect2Upload========" + uploadUrl);
    isUploadStopByUser = false;
    final WebSocketOptions options = new WebSocketOptions();
    setTLSEnabledProtocols(options);
    if (mUploadSocket == null) {
      mUploadSocket = new WebSocketConnection("upload", mContext);
    }
    mUploadSocket.setTag(Long.toString(System.currentTimeMillis()));
    if (Constants.ENABLE_PING_DEBUG) {
      mUploadSocket.setPingerDebug(true);
    }
    if (mUploadSocket.isConnected()) {
      return;
    }
    try {
      mUploadSocket.connect(uploadUrl, new String[]{"privilin-cloud-protocol"},
          new WebSocketConnectionHandler() {

            @Override
            public void onOpen() {
              LogUtils.i(TAG, "connect2Upload=>onOpen");
              if (uploadHandler != null) {
                uploadHandler.onConnect(false);
              }
            }


            @Override
            public void onClose(int code, String reason) {
              LogUtils
                  .i(TAG, " connect2Upload onClose=code=>" + code
                      + "=reason=>" + reason + " isInputStopByUserWsServer = "
                      + isInputStopByUserWsServer);
              if (uploadHandler != null && !isUploadStopByUser) {
                uploadHandler.onDisconnect(code, reason, false);
              }
            }

            @Override
            public void onMessage(byte[] data, boolean isBinary) {
              if (uploadHandler != null && !isUploadStopByUser) {
                uploadHandler.onMessage(data, isBinary);
              }
            }

            @Override
            public void onMessage(String message) {
              if (uploadHandler != null && !isUploadStopByUser) {
                uploadHandler.onMessage(message);
              }
            }

          }, options, null);
    } catch (WebSocketException e) {
      e.printStackTrace();
      CountlyUtil.recordErrorEvent(
          "WebSocketManager::connect2Upload::" + android.util.Log.getStackTraceString(e));
    }
  }

  /**
   * download wssocket
   */
  @Override
  public void connect2Download(String downloadUrl, SimpleTransmissionConnectionHandler downloadHandler) {
    // Follows the same pattern as connect2Upload, with its own socket and isDownloadStopByUser
    // flag.
    LogUtils.i(TAG, "========connect2Download========" + downloadUrl);
    isDownloadStopByUser = false;
    final WebSocketOptions options = new WebSocketOptions();
    setTLSEnabledProtocols(options);
    if (mDownloadSocket == null) {
      mDownloadSocket = new WebSocketConnection("download", mContext);
    }
    mDownloadSocket.setTag(Long.toString(System.currentTimeMillis()));
    if (Constants.ENABLE_PING_DEBUG) {
      mDownloadSocket.setPingerDebug(true);
    }
    if (mDownloadSocket.isConnected()) {
      return;
    }
    try {
      mDownloadSocket.connect(downloadUrl, new String[]{"privilin-cloud-protocol"},
          new WebSocketConnectionHandler() {

            @Override
            public void onOpen() {
              LogUtils.i(TAG, "connect2Download=>onOpen");
              if (downloadHandler != null) {
                downloadHandler.onConnect(false);
              }
            }


            @Override
            public void onClose(int code, String reason) {
              LogUtils
                  .i(TAG, " connect2Download onClose=code=>" + code
                      + "=reason=>" + reason + " isInputStopByUserWsServer = "
                      + isInputStopByUserWsServer);
              if (downloadHandler != null && !isDownloadStopByUser) {
                downloadHandler.onDisconnect(code, reason, false);
              }
            }

            @Override
            public void onMessage(byte[] data, boolean isBinary) {
              if (downloadHandler != null && !isDownloadStopByUser) {
                downloadHandler.onMessage(data, isBinary);
              }
            }

            @Override
            public void onMessage(String message) {
              if (downloadHandler != null && !isDownloadStopByUser) {
                downloadHandler.onMessage(message);
              }
            }

          }, options, null);
    } catch (WebSocketException e) {
      e.printStackTrace();
      CountlyUtil.recordErrorEvent(
          "WebSocketManager::connect2Download::" + android.util.Log.getStackTraceString(e));
    }
  }

  public void sendPing2() {
    // Sends one ping2 outside the PingTask schedule, and only when a ping2 strategy is
    // initialised.
    if (intervalUtils == null || !intervalUtils.isInitSuccess()) {
      return;
    }
    // Clearing the success flag and the offset makes the next accepted pong2 reply count as a
    // first sync; passing false keeps the send from updating the last user operation time.
    isClockDiffSuccess = false;
    // 重置clock差值
    clockDiffTime = 0;

    sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping2:", false);
  }

  private void setTLSEnabledProtocols(WebSocketOptions options) {
    // From API level 21 the options keep their defaults; below that, only TLSv1.2 is offered.
    if (Build.VERSION.SDK_INT >= 21) {
      return;
    }
    options
        .setTLSEnabledProtocols(new String[]{"TLSv1.2"});
  }

  //开始周期性发送ping
  private void startSendPing() {
    LogUtils.i(TAG, "===startSendPing===");
    if (mHandler != null) {
      mPingTask = new PingTask();
      // With a delay of 0 the first ping goes out as soon as the handler's thread runs it;
      // PingTask then reposts itself.
      mHandler.postDelayed(mPingTask, 0);
    }
  }

  //停止周期性发送ping
  private void stopSendPing() {
    LogUtils.i(TAG, "===stopSendPing===");
    if (mHandler != null && mPingTask != null) {
      // Removal is by reference and cancels only the runnable held in mPingTask, which is why
      // every reschedule stores its new task there.
      mHandler.removeCallbacks(mPingTask);
      mPingTask = null;
    }
  }

  //根据网络延迟情况调整发送频率
  private void changeSendPingIntervalByPingpongTime(long pingpongTime) {
    // Without a strategy the interval never changes. When the strategy maps the round trip to a
    // different interval, the pending task is cancelled and a new one is posted after the full new
    // interval, rather than after the rest of the old one.
    if (intervalUtils != null) {
      int mPing2IntervalTemp = intervalUtils.getIntervalTimeByUseTime(pingpongTime);
      if (mPing2IntervalTemp == mPing2Interval) {
        return;
      }
      mPing2Interval = mPing2IntervalTemp;
      LogUtils.d(TAG, "pingpongTime : " + pingpongTime + " changeSendPingIntervalByPingpongTime : " + mPing2Interval);
      if (mHandler != null) {
        mHandler.removeCallbacks(mPingTask);
        mPingTask = new PingTask();
        mHandler.postDelayed(mPingTask, mPing2Interval);
      }
    }
  }

  /**
   * Returns true when msg is a JSON object with a "countly" key, and callers then drop the
   * message; text that is not JSON makes JSONObject throw and returns false, so the caller
   * forwards it. The "countly" value is parsed as JSON again and, when event_id is non-empty,
   * recorded as "<link type>;<data>". An empty or unparseable inner value still returns true, so
   * the message is consumed and no event is recorded.
   */
  private boolean countlyMessage(WebSocketInstanceType type, String msg) {
    if (TextUtils.isEmpty(msg)) {
      return false;
    }
    boolean isCountlyMsg = false;
    try {
      JSONObject obj = new JSONObject(msg);
      if (!obj.has("countly")) {
        return false;
      }
      isCountlyMsg = true;
      String countlyString = obj.getString("countly");
      if (TextUtils.isEmpty(countlyString)) {
        return isCountlyMsg;
      }
      obj = new JSONObject(countlyString);
      String eventId = obj.optString("event_id", "");
      String eventData = obj.optString("data", "");
      if (!TextUtils.isEmpty(eventId)) {
        CountlyUtil.recordEvent(eventId, type.getType() + ";" + eventData);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Throwable e) {
    }
    return isCountlyMsg;
  }

  @Override
  public void sendTextMessage(WebSocketType type, String data) {
    // The two-argument form counts an instance send as user activity.
    sendTextMessage(type, data, true);
  }

  @Override
  public void sendTextMessage(WebSocketType type, String data, boolean isdolog) {
    // Access is the only link whose failed send is reported, through mPlayerListener as
    // ErrorType.OTHER; the other links only log.
    if (type == WebSocketType.TYPE_ACCESS) {
      if (mAccessSocket != null && mAccessSocket.isConnected()) {
        mAccessSocket.sendMessage(data);
      } else {
        if (mPlayerListener != null) {
          mPlayerListener.onError(ErrorType.OTHER, "websocket connection error");
        }
      }
    }

    if (type == WebSocketType.TYPE_INSTANCE) {
      if (mInstanceSocket != null && mInstanceSocket.isConnected()) {
        LogUtils.i(TAG, "sendTextMessage==send success:  " + data);
        // Only instance sends update the last user operation time, and only when isdolog is true;
        // pings pass false, so they do not move it.
        if (isdolog) {
          setLastUserOperationTimestamp(System.currentTimeMillis());
        }
        mInstanceSocket.sendMessage(data);
      } else {
        LogUtils.i(TAG, "mInstanceSocket==send failed");
      }
    }

    if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
      if (mInstanceSocketWsServer != null && mInstanceSocketWsServer.isConnected()) {
        LogUtils.i(TAG, "ws server sendTextMessage==send success:  " + data);
        mInstanceSocketWsServer.sendMessage(data);
      } else {
        LogUtils.i(TAG, "mInstanceSocketWsServer==send failed");
      }
    }

    if (type == WebSocketType.TYPE_UPLOAD) {
      if (mUploadSocket != null && mUploadSocket.isConnected()) {
        LogUtils.i(TAG, "upload sendTextMessage==send success:  " + data);
        mUploadSocket.sendMessage(data);
      } else {
        LogUtils.i(TAG, "mUploadSocket==send failed");
      }
    }

    if (type == WebSocketType.TYPE_DOWNLOAD) {
      if (mDownloadSocket != null && mDownloadSocket.isConnected()) {
        LogUtils.i(TAG, "download sendTextMessage==send success:  " + data);
        mDownloadSocket.sendMessage(data);
      } else {
        LogUtils.i(TAG, "mDownloadSocket==send failed");
      }
    }
  }

  @Override
  public void sendBinaryMessage(WebSocketType type, byte[] payload) {
    // Binary frames go only to the ws-server, upload or download links; access and instance types
    // are neither sent nor logged.
    if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
      if (mInstanceSocketWsServer != null && mInstanceSocketWsServer.isConnected()) {
        LogUtils.i(TAG, "sendBinaryMessage==send success:  " + payload.length);
        mInstanceSocketWsServer.sendMessage(payload, true);
      } else {
        LogUtils.i(TAG, "mInstanceSocketWsServer==send failed");
      }
    } else if (type == WebSocketType.TYPE_UPLOAD) {
      if (mUploadSocket != null && mUploadSocket.isConnected()) {
        mUploadSocket.sendMessage(payload, true);
      } else {
        LogUtils.i(TAG, "mUploadSocket==send failed");
      }
    } else if (type == WebSocketType.TYPE_DOWNLOAD) {
      if (mDownloadSocket != null && mDownloadSocket.isConnected()) {
        mDownloadSocket.sendMessage(payload, true);
      } else {
        LogUtils.i(TAG, "mDownloadSocket==send failed");
      }
    }
  }

  @Override
  public void disconnect() {
    // Closes each link in a fixed order and then the transfer helper; each step sets its own stop
    // flag first, so the resulting closes are either not reported or reported with reconnect
    // false.
    LogUtils.i(TAG, "=== connectWsServer disconnect() ===");
    disconnect2Access();
    disconnect2Instance();
    disconnect2InstanceWsServer();
    disconnect2Upload();
    disconnect2Download();
    disconnect2Transfer();
  }

  @Override
  public void disconnect2Instance() {
    LogUtils.i(TAG, "===disconnect2Instance===");
    // The flag is set and pinging stopped before the null check, so a late onClose from an earlier
    // link is not reported and no pings are sent even when no socket is held.
    isInputStopByUser = true;
    stopSendPing();
    if (mInstanceSocket == null) {
      return;
    }
    // A link that is not connected is simply released without a cutOff.
    if (!mInstanceSocket.isConnected()) {
      mInstanceSocket = null;
      return;
    }
    // The field is copied into a final local because it is set to null right after posting, before
    // the background thread runs the job.
    final WebSocketConnection instanceSocket = mInstanceSocket;
    boolean isDisconnected = closeOnThread(()->{
      instanceSocket.cutOff();
      LogUtils.i(TAG, "===mInstanceSocket  disconnect===");
    });
    if (isDisconnected) {
      mInstanceSocket = null;
      LogUtils.i(TAG, "mInstanceSocket  disconnect on thread");
      return;
    }
    // Fallback when closeOnThread could not post: the link is cut off on the calling thread.
    mInstanceSocket.cutOff();
    LogUtils.i(TAG, "===mInstanceSocket  disconnect===");
    mInstanceSocket = null;
  }

  @Override
  public void disconnect2InstanceWsServer() {
    LogUtils.i(TAG, "===disconnect2InstanceWsServer=== " + mInstanceSocketWsServer);
    // Follows the same pattern as disconnect2Instance, without the ping handling.
    isInputStopByUserWsServer = true;
    if (mInstanceSocketWsServer == null) {
      return;
    }
    if (!mInstanceSocketWsServer.isConnected()) {
      mInstanceSocketWsServer = null;
      return;
    }
    final WebSocketConnection instanceSocketWsServer = mInstanceSocketWsServer;
    boolean isDisconnected = closeOnThread(()->{
      instanceSocketWsServer.cutOff();
      LogUtils.i(TAG, "===mInstanceSocketWsServer  disconnect===");
    });
    if (isDisconnected) {
      mInstanceSocketWsServer = null;
      LogUtils.i(TAG, "mInstanceSocketWsServer  disconnect on thread");
      return;
    }
    mInstanceSocketWsServer.cutOff();
    LogUtils.i(TAG, "===mInstanceSocketWsServer  disconnect===");
    mInstanceSocketWsServer = null;
  }


  /**
   * 断开Acess连接
   */
  @Override
  public void disconnect2Access() {
    LogUtils.i(TAG, "===disconnect2Access===");
    // Zeroes the HmcpVideoView tallies even when no access socket is held; setting
    // isAccessStopByUser makes the coming onClose report reconnect false.
    HmcpVideoView.setPingPong(0, 0);
    isAccessStopByUser = true;
    if (mAccessSocket == null) {
      return;
    }
    if (!mAccessSocket.isConnected()) {
      mAccessSocket = null;
      return;
    }
    final WebSocketConnection accessSocket = mAccessSocket;
    boolean isDisconnected = closeOnThread(()->{
      accessSocket.cutOff();
      LogUtils.i(TAG, "===mAccessSocket  disconnect===");
    });
    if (isDisconnected) {
      mAccessSocket = null;
      LogUtils.i(TAG, "mAccessSocket  disconnect on thread");
      return;
    }
    mAccessSocket.cutOff();
    LogUtils.i(TAG, "===mAccessSocket  disconnect===");
    mAccessSocket = null;
  }

  @Override
  public void disconnect2Upload() {
    // Set before the null check, so frames from a link that is still closing are dropped at once.
    isUploadStopByUser = true;
    if (mUploadSocket == null) {
      return;
    }
    if (!mUploadSocket.isConnected()) {
      mUploadSocket = null;
      return;
    }
    final WebSocketConnection uploadSocket = mUploadSocket;
    boolean isDisconnected = closeOnThread(()->{
      uploadSocket.cutOff();
      LogUtils.i(TAG, "===mUploadSocket  disconnect===");
    });
    if (isDisconnected) {
      mUploadSocket = null;
      LogUtils.i(TAG, "mUploadSocket  disconnect on thread");
      return;
    }
    mUploadSocket.cutOff();
    LogUtils.i(TAG, "===mUploadSocket  disconnect===");
    mUploadSocket = null;
  }

  @Override
  public void disconnect2Download() {
    // Set before the null check, so frames from a link that is still closing are dropped at once.
    isDownloadStopByUser = true;
    if (mDownloadSocket == null) {
      return;
    }
    if (!mDownloadSocket.isConnected()) {
      mDownloadSocket = null;
      return;
    }
    final WebSocketConnection downloadSocket = mDownloadSocket;
    boolean isDisconnected = closeOnThread(()->{
      downloadSocket.cutOff();
      LogUtils.i(TAG, "===mDownloadSocket  disconnect===");
    });
    if (isDisconnected) {
      mDownloadSocket = null;
      LogUtils.i(TAG, "mDownloadSocket  disconnect on thread");
      return;
    }
    mDownloadSocket.cutOff();
    LogUtils.i(TAG, "===mDownloadSocket  disconnect===");
    mDownloadSocket = null;
  }

  @Override
  public void connect2Transfer(String transferUrl, TransferHelper transferHelper) {
    LogUtils.d(TAG, " Transfer connect2Transfer  url =" + transferUrl);
    // A null helper only clears the stored reference; otherwise the helper receives the URL and is
    // asked to connect.
    mTransferHelper = transferHelper;
    if(mTransferHelper != null){
      mTransferHelper.setWsUri(transferUrl);
      mTransferHelper.innerConnect();
    }
  }

  @Override
  public void disconnect2Transfer() {
    if (mTransferHelper != null) {
      mTransferHelper.innerDisconnect(true);
      mTransferHelper.setCallback(null);
    }
  }

  @Override
  public boolean isConnect(WebSocketType type) {
    // Returns false for any link that was never opened or was released by its disconnect2X call.
    if (type == WebSocketType.TYPE_ACCESS) {
      if (mAccessSocket != null) {
        return mAccessSocket.isConnected();
      }
    } else if (type == WebSocketType.TYPE_INSTANCE) {
      if (mInstanceSocket != null) {
        return mInstanceSocket.isConnected();
      }
    } else if (type == WebSocketType.TYPE_UPLOAD) {
      if (mUploadSocket != null) {
        return mUploadSocket.isConnected();
      }
    } else if (type == WebSocketType.TYPE_DOWNLOAD) {
      if (mDownloadSocket != null) {
        return mDownloadSocket.isConnected();
      }
    } else if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
      if (mInstanceSocketWsServer != null) {
        return mInstanceSocketWsServer.isConnected();
      }
    }
    return false;
  }

  @Override
  public void setPingIntervalAndDelayTime(int interval, int delay, int trace) {
    LogUtils
        .i(TAG, "===setPingIntervalAndDelayTime===interval==" + interval + "==delay==" + delay
            + "==trace==" + trace);
    // Non-positive inputs fall back to the defaults; for example, an interval of 0 or -5 becomes
    // 60000.
    mPingInterval = interval <= 0 ? PING_DEFAULT_INTERVAL : interval;
    mPingDelay = delay <= 0 ? PING_DEFAULT_DELAY : delay;
    mTraceDelay = trace <= 0 ? TRACE_DEFAULT_DELAY : trace;
  }

  @Override
  public void setConfig(WebSocketConfig config) {
    if (config == null) {
      // A null config falls back to the defaults of a new WebSocketConfig.
      config = new WebSocketConfig();
    }
    int interval = config.getInterval();
    int delay = config.getDelay();
    int trace = config.getTrace();
    int webSocketHeartBeatInterval = config.getPingInterval();
    int webSocketHeartBeatTimeOutCountMax = config.getPingTimeOutCountMax();
    LogUtils
        .i(TAG, "===setConfig===interval==" + interval + "==delay==" + delay
            + "==trace==" + trace + "==WebSocketHeartBeatInterval=="
            + webSocketHeartBeatInterval + "==WebSocketHeartBeatTimeOutCountMax=="
            + webSocketHeartBeatTimeOutCountMax);
    mPingInterval = interval <= 0 ? PING_DEFAULT_INTERVAL : interval;
    mPingDelay = delay <= 0 ? PING_DEFAULT_DELAY : delay;
    mTraceDelay = trace <= 0 ? TRACE_DEFAULT_DELAY : trace;
    // The heartbeat values are copied without a fallback and are read only by connect2Access, so
    // they take effect at the next access connect; the instance and ws-server links keep the fixed
    // constants.
    mWebSocketHeartBeatInterval = webSocketHeartBeatInterval;
    mWebSocketHeartBeatTimeOutCountMax = webSocketHeartBeatTimeOutCountMax;
  }

  @Override
  public void setPing2Interval(String pingStrategy) {
    // An empty strategy keeps the current intervalUtils. A new one changes which message PingTask
    // sends on its next run, while mPing2Interval keeps its value until a round trip retunes it.
    if(!TextUtils.isEmpty(pingStrategy))
      intervalUtils = new IntervalUtils(pingStrategy);
  }

  /**
   * Sends one ping and reposts itself on mHandler until stopSendPing or a reschedule removes it.
   * With an initialised strategy it sends "ping2:" without a timestamp, and the pong2 reply
   * carries the times; otherwise it stores sendPingTime and sends "ping:<millis>". The next delay
   * is mPing2Interval whenever intervalUtils is non-null and mPingInterval otherwise.
   */
  private class PingTask implements Runnable {

    @Override
    public void run() {
      if (intervalUtils != null && intervalUtils.isInitSuccess()) {
        sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping2:", false);
      } else {
        sendPingTime = System.currentTimeMillis();
        sendTextMessage(WebSocketType.TYPE_INSTANCE, "ping:" + sendPingTime, false);
      }
      if (mHandler != null) {
          mHandler.postDelayed(this, intervalUtils != null ? mPing2Interval : mPingInterval);
      }
    }
  }

  @Override
  public long getLastUserOperationTimestamp() {
    return mLastUserOperationTimestamp;
  }

  @Override
  public void setLastUserOperationTimestamp(long mLastUserOperationTimestamp) {
    // Also called by sendTextMessage for instance sends with isdolog true.
    this.mLastUserOperationTimestamp = mLastUserOperationTimestamp;
  }

  @Override
  public void addObserver(WebSocketType type, WebSocketObserver property) {
    if (mObservers == null) {
      mObservers = new HashMap<WebSocketType, List<WebSocketObserver>>();
    }
    if (mObservers.containsKey(type)) {
      List<WebSocketObserver> kindWebSocketObservers = mObservers.get(type);
      if (kindWebSocketObservers == null) {
        kindWebSocketObservers = new ArrayList<WebSocketObserver>();
        mObservers.put(type, kindWebSocketObservers);
      }
      kindWebSocketObservers.add(property);
      return;
    } else {
      List<WebSocketObserver> kindWebSocketObservers = new ArrayList<>();
      kindWebSocketObservers.add(property);
      mObservers.put(type, kindWebSocketObservers);
    }
  }

  @Override
  public void removeObserver(WebSocketType type, WebSocketObserver property) {
    if (mObservers == null || mObservers.size() == 0) {
      return;
    }
    if (!mObservers.containsKey(type)) {
      return;
    }
    List<WebSocketObserver> kindWebSocketObservers = mObservers.get(type);
    if (kindWebSocketObservers == null || kindWebSocketObservers.size() == 0) {
      return;
    }
    kindWebSocketObservers.remove(property);
  }

  @Override
  public void cleanOberver() {
    if (mObservers == null || mObservers.size() == 0) {
      return;
    }
    mObservers.clear();
  }

  @Override
  public boolean isHearBeatNormal(WebSocketType type) {
    // Only the ws-server link has a heartbeat recorder, and every other type returns false; the
    // recorder is created once connect2InstanceWsServer gets past its already-connected check.
    if (type == WebSocketType.TYPE_INSTANCE_WS_SERVER) {
      return wsServerHeartBeat.isNormal();
    }
    return false;
  }

  /**
   * Callbacks shared by all wrapped links; the last argument of onDisconnect is true only from the
   * access link, when the close was not started by disconnect2Access.
   */
  public interface SimpleConnectionHandler {

    public void onConnect(boolean isReconnect);

    public void onDisconnect(int code, String reason, boolean isReconnect);

    public void onHeartBeatSuccess();
  }

  public interface SimpleAccessConnectionHandler
    extends SimpleConnectionHandler {

    /**
     * Receives access text frames that are not statistics payloads.
     */
    public void onTextMessage(String payload);
  }

  public interface SimpleInstanceConnectionHandler
      extends SimpleConnectionHandler {

    /**
     * Receives instance or ws-server text frames that are neither pong replies nor statistics
     * payloads; the clock callbacks below fire only from the instance link's pong2 handling.
     */
    public void onTextMessage(String payload);

    /**
     * Fires once after construction or after each sendPing2 reset: with 0 for RTC streams, and
     * otherwise with the offset stored in FrameNetDelayInfo.
     */
    public void onFirstDiffClockSuccess(long time);
    // 同步成功后的每次差值
    public void onClockDiffChange(long time, int pingpongTime);
  }

  //上传、下载的接口
  public interface SimpleTransmissionConnectionHandler
      extends SimpleConnectionHandler {

    /**
     * Binary and text frames from the upload or download link, delivered only until the matching
     * disconnect2X.
     */
    public void onMessage(byte[] payload, boolean isBinary);

    public void onMessage(String message);
  }

  /**
   * Selects which socket sendTextMessage, sendBinaryMessage and isConnect act on, and keys the
   * observer map.
   */
  public enum WebSocketType {
    //实例连接
    TYPE_INSTANCE,
    //登录连接
    TYPE_ACCESS,
    //WsServer 实例连接
    TYPE_INSTANCE_WS_SERVER,
    //upload
    TYPE_UPLOAD,
    //download
    TYPE_DOWNLOAD
  }

  /**
   * 主动切线程断开类，防阻塞
   * @param job
   * @return
   */
  private boolean closeOnThread(Runnable job) {
    // Returns false only for a null job or when no wrapper is held; otherwise it queues the job
    // and returns true before cutOff runs, so callers cannot assume the link is closed on return.
    if (job == null) {
      return false;
    }
    // A wrapper that has stopped working is replaced by a newly created and started one.
    if (mHanlerWrapper == null || !mHanlerWrapper.isWorking()) {
      mHanlerWrapper = HandlerThreadManager.getInstance().create("web-socket");
      mHanlerWrapper.start();
    }
    if (mHanlerWrapper == null) {
      return false;
    }
    //切线程断开，防阻塞
    mHanlerWrapper.post(job);
    return true;
  }

}
