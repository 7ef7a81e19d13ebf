package com.xy51.channel;

import android.os.Bundle;

/**
 * 双向通道的一端，收对方发来的消息
 */
public interface MessageServer {

    void onMessage(Bundle bundle);
}
