package com.privilin.hmcp.listeners;

import com.privilin.hmcp.beans.RtcSeiData;

import java.util.List;

public interface ISeiListener {

    void onData(List<RtcSeiData> seiDataList);
}
