package com.lordalia.ysdk.utils;

import java.util.Observable;

/**
 * 宿主发给插件的事件
 */
public class HostObservable extends Observable {

    public void setChangeByData(String data) {
        setChanged();
        notifyObservers(data);
    }
}
