/*
 * Keeps extra report parameters for each game's analytics chain, plus one shared set of global
 * parameters. Every per-game call first maps mixGameId to a chain id through CGAnalyticsService,
 * then reads or updates a map in an LRU cache keyed by that id. getReportExtraInfoStr returns the
 * JSON of that same map. The global parameters are seeded from the analytics service's normal
 * arguments when the object is built.
 */
package com.alibaba.cloudgame.plugin;

import android.util.LruCache;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.CGAnalyticsService;
import com.alibaba.cloudgame.service.protocol.CGReportExtraInfoProtocol;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ReportExtraInfoImpl implements CGReportExtraInfoProtocol {

    private Map<String, Object> globalParams;

    private LruCache<String, Map<String, Object>> reportExtraCache;

    public ReportExtraInfoImpl(){
        globalParams = new HashMap<>();
        // Holds at most 20 chains; adding a 21st drops the map of the least recently used chain.
        reportExtraCache = new LruCache<>(20);
        // A failure while fetching the global arguments is only printed, so construction still
        // finishes.
        try {
            globalParams.putAll(CGAnalyticsService.getInstance().getGloabalNormalArgs());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getReportExtraInfoMap(String mixGameId) {
        String chainId = CGAnalyticsService.getInstance().getChainId(mixGameId);
        Map<String, Object> result = null;
        // An empty chain id skips the cache. Either way the caller gets a map and never null, and
        // the fresh empty map made on a miss is not stored.
        if(!TextUtils.isEmpty(chainId)){
            result = reportExtraCache.get(chainId);
        }
        if(result == null){
            result = new HashMap<>();
        }
        return result;
    }

    @Override
    public void addParam(String mixGameId, String key, Object value) {
        String chainId = CGAnalyticsService.getInstance().getChainId(mixGameId);
        if(!TextUtils.isEmpty(chainId)){
            Map<String, Object> dataMap = reportExtraCache.get(chainId);
            if(dataMap == null){
                dataMap = new HashMap<>();
            }
            dataMap.put(key, value);
            // Putting the map back is needed for a newly created map, and it also refreshes the
            // entry's place in the LRU order.
            reportExtraCache.put(chainId, dataMap);
        }
    }

    @Override
    public void addParams(String mixGameId, Map<String, Object> params) {
        String chainId = CGAnalyticsService.getInstance().getChainId(mixGameId);
        // Null params or an empty chain id make this call do nothing.
        if(!TextUtils.isEmpty(chainId) && params != null){
            Map<String, Object> dataMap = reportExtraCache.get(chainId);
            if(dataMap == null){
                dataMap = new HashMap<>();
            }
            dataMap.putAll(params);
            reportExtraCache.put(chainId, dataMap);
        }
    }

    @Override
    public String getReportExtraInfoStr(String mixGameId) {
        Map<String, Object> dataMap = getReportExtraInfoMap(mixGameId);
        return JSON.toJSONString(dataMap);
    }

    @Override
    public void addGlobalParam(String key, Object value) {
        if(!TextUtils.isEmpty(key) && value != null){
            // Null values and empty keys are ignored, so a stored global never has a null value.
            globalParams.put(key, value);
        }
    }

    @Override
    public Map<String, Object> getGloabalParams(){
        // Returns a copy, so changes made by the caller do not reach the stored globals.
        return new HashMap<>(globalParams);
    }

    @Override
    public void clearData() {
        // Drops only the per-chain maps; the global parameters survive.
        reportExtraCache.evictAll();
    }
}
