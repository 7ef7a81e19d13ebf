/*
 * Shared vocabulary for structured monitoring reports: string constants supply attribute keys, the
 * module name, phases and entities, and three report methods take them. The chain reports carry
 * module, entity, phase, a chain id, a code, a message and an attribute map, in init and gaming
 * variants. reportMonitorEvent instead carries an event name, data, instance id and timestamp
 * string.
 */
package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGGameEventReportProtocol {

    /**
     * The constants from here to EVENT_PARAM_CHAINID are attribute names that fit as keys in the
     * attr maps passed to the report methods.
     */
    String EVENT_PARAM_STUTTER = "stutter";

    String EVENT_PARAM_JANKDATA = "jankData";

    String EVENT_VALUE_RESTART_REASON = "byDesign";

    String EVENT_VALUE_GAME_ID = "gameId";

    String EVENT_PARAM_GAME_ISV = "gameIsv";

    String EVENT_PARAM_GAME_SESSION = "gameSession";

    String EVENT_PARAM_START_SEQ = "startSeq";

    String EVENT_PARAM_RESTART_TYPE = "restartType";

    /**
     * Key spellings are mixed: most are camelCase, but game_stage and monitor_networkAccess use
     * underscores, so use the constant rather than retyping the text.
     */
    String EVENT_PARAM_GAME_STAGE = "game_stage";

    String EVENT_PARAM_RESTART_REASON = "restartReason";

    String EVENT_PARAM_MONITOR_NETWORK_ACCESS = "monitor_networkAccess";

    String EVENT_PARAM_ISP = "isp";

    String EVENT_PARAM_AREAID = "areaId";

    String EVENT_PARAM_DISPATCH_MODE = "dispatchMode";

    String EVENT_PARAM_VMID = "vmID";

    String EVENT_PARAM_TRACK_INFO = "trackInfo";

    String EVENT_PARAM_API = "api";

    String EVENT_PARAM_CODE = "code";

    String EVENT_PARAM_MSG = "msg";

    String EVENT_PARAM_INSTANCEID = "instanceId";

    String EVENT_PARAM_TIMESTAMP = "timestamp";

    String EVENT_PARAM_REQUESTID = "requestId";

    String EVENT_PARAM_TIMESTAMP_OFFSET = "timestampOffset";

    String EVENT_PARAM_REGIONID = "regionId";

    String EVENT_PARAM_PARAMS = "params";

    String EVENT_PARAM_CLIENT_TIMESTAMP = "clientTimestamp";

    String EVENT_PARAM_REAL_RESOLUTION = "realResolution";

    String EVENT_PARAM_CLIENT_RESOLUTION = "clientResolution";

    /**
     * The leading underscore is part of the key.
     */
    String EVENT_PARAM_STATE = "_state";

    String EVENT_PARAM_CHAINID = "chainId";


    /**
     * The only module constant here, for the module argument.
     */
    String EVENT_MODULE_ALICGPAAS = "alicgPaaS";

    /**
     * Phase values for the phase argument.
     */
    String EVENT_PHASE_FLOW = "flow";

    String EVENT_PHASE_INIT = "init";

    String EVENT_PHASE_START = "start";

    String EVENT_PHASE_RUNNING = "running";

    String EVENT_PHASE_QUIT = "quit";

    String EVENT_PHASE_RESTART = "restart";

    String EVENT_PHASE_OTHER = "other";

    String EVENT_PHASE_EVENT = "event";

    String EVENT_PHASE_CHANGENET = "changeNet";

    String EVENT_PHASE_SHEDULE = "shedule";

    String EVENT_PHASE_GAME_GET_EVENT = "gameGetEvent";

    String EVENT_PHASE_LOADPLUGIN = "loadPlugin";

    String EVENT_PHASE_PING = "ping";


    /**
     * Entity values for the entity argument.
     */
    String EVENT_ENTITY_ISV = "isv";

    String EVENT_ENTITY_PAAS = "paas";

    String EVENT_ENTITY_MTOP = "mtop";

    String EVENT_ENTITY_ACCS = "accs";

    String EVENT_ENTITY_NODE = "node";

    String EVENT_ENTITY_LAUNCH = "launch";

    String EVENT_ENTITY_CONFIG = "config";

    String EVENT_ENTITY_BROADCAST = "broadCast";


    /**
     * chainId is typed Object, so any identifier type passes; code is a String, not an int.
     */
    void reportMonitorChainInitEvent(String module, String entity, String phase, Object chainId, String code, String msg, Map<String, Object> attr);

    void reportMonitorChainGamingEvent(String module, String entity, String phase, Object chainId, String code, String msg, Map<String, Object> attr);

    /**
     * Unlike the chain methods, this takes no code or msg, and the timestamp is passed as a
     * string.
     */
    void reportMonitorEvent(String module, String entity, String phase, String event, Object data, String instanceId, String timestamp, Map<String, Object> attr);
}
