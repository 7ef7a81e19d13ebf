package com.calbetra.agileplugin.dynamic.transit;

/**
 * 宿主主进程的中转 Service
 */
public class AgileTransitService0 extends AgileTransitService {
}
