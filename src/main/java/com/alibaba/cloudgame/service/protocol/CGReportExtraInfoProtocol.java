package com.alibaba.cloudgame.service.protocol;

import java.util.Map;

public interface CGReportExtraInfoProtocol {
    Map<String, Object> getReportExtraInfoMap(String mixGameId);

    void addParam(String mixGameId, String key, Object value);

    void addParams(String mixGameId, Map<String, Object> params);

    String getReportExtraInfoStr(String mixGameId);

    void addGlobalParam(String key, Object value);

    Map<String, Object> getGloabalParams();

    void clearData();
}
