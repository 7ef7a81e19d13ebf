package com.calbetra.agileplugin.dynamic.transit;

/**
 * 代理进程 p0 的中转 Service
 */
public class AgileTransitService1 extends AgileTransitService {
}
