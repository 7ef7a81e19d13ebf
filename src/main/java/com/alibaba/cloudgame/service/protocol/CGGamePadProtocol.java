/*
 * Builds and drives an on-screen gamepad. fillGamePadContent lays out controls from CGKeyBoardData
 * into a FrameLayout of the given width and height and wires four listeners for keys, sticks,
 * mouse and text input. getGamePadView then returns the resulting view. Clicks reach an
 * OnClickEventListener as an event code with a key model.
 */
package com.alibaba.cloudgame.service.protocol;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.cloudgame.service.model.gamepad.CGKeyBoardData;
import com.alibaba.cloudgame.service.model.gamepad.CGKeyModel;
import com.alibaba.cloudgame.service.plugin_protocol.IRcInputEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcKeyEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcMouseEventListener;
import com.alibaba.cloudgame.service.plugin_protocol.IRcStickEventListener;

public interface CGGamePadProtocol {
    void initGamepad(Context context);
    void fillGamePadContent(CGKeyBoardData keyBoardData, FrameLayout game_board_content, int width, int height, IRcKeyEventListener iRcKeyEventListener, IRcStickEventListener iRcStickEventListener, IRcMouseEventListener mouseEventListener, IRcInputEventListener iRcInputEventListener);
    void setKeyBoardData(CGKeyBoardData keyBoardData);
    /**
     * leftStick picks which stick the x and y values apply to.
     */
    void sendStickEvent(boolean leftStick, int x, int y);
    void sendMouseEvent(int mouseKey, int action, int x, int y, int offset);
    View getGamePadView();
    void setOnClickEventListener(OnClickEventListener onClickEventListener);
    void reset();
    void setPlayerIdx(int playerIdx);
    String getKeyLayoutInfo();
    void onKeyEvent(int eventCode, CGKeyModel keyModel);

    /**
     * Takes the same event code and key model pair as onKeyEvent above.
     */
    interface OnClickEventListener{
        void onClick(int eventCode,CGKeyModel keyModel);
    }
}
