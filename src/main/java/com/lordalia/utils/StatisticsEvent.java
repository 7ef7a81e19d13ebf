/*
 * Holds the names of analytics events as string constants, each equal to its field name. They
 * cover login start and end, game restart, exit, payment start and result, target app and app
 * start, loading time, stream play and stream errors, plus MQTT initialization, connection,
 * publish and reconnect outcomes. The class has no state or behavior. Each value is a plain
 * literal, so renaming a field leaves the reported name unchanged, while editing a literal changes
 * it.
 */
package com.lordalia.utils;

public class StatisticsEvent {

    public static final String start_xiaoy_login= "start_xiaoy_login";
    public static final String end_xiaoy_login= "end_xiaoy_login";
    public static final String game_restart = "game_restart";
    public static final String exit = "exit";
    public static final String start_pay = "start_pay";
    public static final String pay_success = "pay_success";
    public static final String pay_failed = "pay_failed";
    public static final String start_target_app = "start_target_app";
    public static final String loading_time = "loading_time";
    public static final String start_app = "start_app";
    public static final String start_play_stream = "start_play_stream";

    public static final String play_stream_error = "play_stream_error";
    // mqtt 相关
    // 初始化异常
    public static final String mqtt_init_exception = "mqtt_init_exception";
    // 初始化成功
    public static final String mqtt_init_success = "mqtt_init_success";
    // 连接丢失
    public static final String mqtt_connect_lost = "mqtt_connect_lost";
    // 连接失败
    public static final String mqtt_connect_failure = "mqtt_connect_failure";
    // 连接异常
    public static final String mqtt_connect_exception = "mqtt_connect_exception";
    // 连接成功
    public static final String mqtt_connect_success = "mqtt_connect_success";
    // 发布消息失败
    public static final String mqtt_publish_failure = "mqtt_publish_failure";
    // 发布消息异常
    public static final String mqtt_publish_exception = "mqtt_publish_exception";
    // 重连
    public static final String mqtt_reconnect = "mqtt_reconnect";

}
