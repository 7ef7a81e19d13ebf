package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.eldero.cas.entity.MediaConfigInfo;
import com.eldero.cas.entity.SystemConnectInfo;

/**
 * CloudApp service interface
 */
public interface CloudAppService {

    boolean init2(Context context, SystemConnectInfo connectInfo);

    boolean start2();

    boolean stop2();

    boolean destroy();

    boolean pause2();

    boolean resume2();

    boolean reconnect2();

    boolean setMediaConfig2(MediaConfigInfo mediaConfigInfo);

    boolean sendData(byte[] data);

    boolean isConnected();

    void sendKeyEvent2(KeyEvent event);

    int forceIFrame();

    void handleMotion(MotionEvent event);

    void updateResolution(int x, int y, boolean isFullscreen);

    void handleJoystick(MotionEvent event);

    void setContext(Context handle);
}
