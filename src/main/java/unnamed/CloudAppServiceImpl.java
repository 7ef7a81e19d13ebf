/*
 * Connects an Android client to a native cloud-app session through the JniHelper singleton.
 * Lifecycle calls go to the native side, and its status comes back as a boolean. Touch, key and
 * gamepad input is translated and sent on. setContext must supply an Activity before any touch or
 * updateResolution call, because both cast it and read its requested orientation. updateResolution
 * fills the shared DisplayConfig, whose screen size and scale factors sendTouch uses to map local
 * pixels into server coordinates; until it runs, the defaults apply. Gamepad axis readings are
 * kept in fields between handleJoystick calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.eldero.cas.common.CloudAppSdkConstants;
import com.eldero.cas.entity.MediaConfigInfo;
import com.eldero.cas.entity.SystemConnectInfo;
import com.eldero.cas.jni.JniHelper;
import com.eldero.cas.manager.CloudAppManager;
import com.eldero.cas.utils.LogUtils;

/**
 * CloudApp service interface implementation class
 */
public class CloudAppServiceImpl implements CloudAppService {
    final String TAG = "CloudAppServiceImpl";
    /**
     * Must hold an Activity, because sendTouch and the windowed path of updateResolution cast it;
     * it is set only through setContext.
     */
    private Context context = null;
    /**
     * Current physical resolution of the phone and the scale to the server resolution
     */
    private final DisplayConfig displayConfig = new DisplayConfig();

    /**
     * Last reported gamepad axis values
     */
    private float lastLeftX = 0.0f;
    private float lastLeftY = 0.0f;
    private float lastRightX = 0.0f;
    private float lastRightY = 0.0f;
    private float lastHatX = 0.0f;
    private float lastHatY = 0.0f;
    private float lastLeftTrigger = 0.0f;
    private float lastRightTrigger = 0.0f;

    @Override
    public boolean init2(Context context, SystemConnectInfo connectInfo) {

        // Callbacks are registered only after native init succeeds; on failure none are set and
        // false is returned. Here and in the other lifecycle wrappers only GAME_OPERATE_FAILED
        // counts as failure, so any other return code is reported as true.
        if (JniHelper.getJniHelper().init(connectInfo) == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            LogUtils.e(TAG, "init cloud game failed! connectInfo = " + connectInfo.toString());
            return false;
        }

        JniHelper.getJniHelper().setVideoCallBack();
        LogUtils.i("set VideoCallBack success!");

        JniHelper.getJniHelper().setAudioCallBack();
        LogUtils.i("set AudioCallBack success!");

        JniHelper.getJniHelper().setCloudAppDataCallBack();
        LogUtils.i("set CloudAppDataCallBack success!");

        JniHelper.getJniHelper().setStatusCallBack();
        LogUtils.i("set StatusCallBack success!");

        return true;
    }

    @Override
    public boolean start2() {
        if (JniHelper.getJniHelper().start() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean stop2() {
        if (JniHelper.getJniHelper().stop() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean destroy() {
        if (JniHelper.getJniHelper().destory() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }

        // The static teardown runs only when native destroy did not return GAME_OPERATE_FAILED;
        // otherwise it is skipped.
        JniHelper.onDestroy();
        return true;
    }

    @Override
    public boolean pause2() {
        if (JniHelper.getJniHelper().pause() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean resume2() {
        if (JniHelper.getJniHelper().resume() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean reconnect2() {
        if (JniHelper.getJniHelper().reconnect() == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean setMediaConfig2(MediaConfigInfo mediaConfigInfo) {
        if (JniHelper.getJniHelper().setMediaConfig(mediaConfigInfo) == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            LogUtils.e(TAG, "set MediaConfig failed!");
            return false;
        }
        return true;
    }

    @Override
    public boolean sendData(byte [] data) {
        if( JniHelper.getJniHelper().sendDataToCloudApp(data) == CloudAppSdkConstants.GAME_OPERATE_FAILED) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return JniHelper.getJniHelper().isConnect();
    }

    @Override
    public void sendKeyEvent2(KeyEvent event) {
        // Only the key code and action are forwarded; repeat count, meta state and timing are not
        // sent.
        JniHelper.getJniHelper().sendKeyEvent(event.getKeyCode(), event.getAction());
    }

    /**
     * Force to request a keyframe
     */
    @Override
    public int forceIFrame() {
        return JniHelper.getJniHelper().ForceIFrame();
    }

    @Override
    public void handleMotion(MotionEvent event) {
        int eventAction = event.getActionMasked();

        // Down, up, pointer down/up and cancel each concern one acting pointer, so only that
        // pointer is sent.
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pressure is divided by 0.0125, so a pressure of 0.5 becomes 40 and 1.0 becomes
                // 80.
                sendMotionTouch(event, 0.0125);
                break;

            case MotionEvent.ACTION_MOVE: {
                int historySize = event.getHistorySize();
                int pointerCount = event.getPointerCount();
                // Batched historical samples are sent oldest first, before the current positions,
                // so the native side receives every intermediate point in time order; each one
                // carries ACTION_MOVE.
                for (int h = 0; h < historySize; h++) {
                    for (int p = 0; p < pointerCount; p++) {
                        sendTouch(event.getPointerId(p), eventAction, (int) event.getHistoricalX(p, h), (int) event.getHistoricalY(p, h),
                                (int) (event.getHistoricalPressure(p, h) / (0.0125)));
                    }
                }
                for (int p = 0; p < pointerCount; ++p) {
                    sendTouch(event.getPointerId(p), eventAction, (int) event.getX(p), (int) event.getY(p), (int) (event.getPressure(p) / (0.0125)));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * send touch data to cloud game
     *
     * @param event event
     * @param step  mPressurefactor
     * @return whether the touch event was sent successfully
     **/
    private boolean sendMotionTouch(MotionEvent event, double step) {
        int eventAction = event.getActionMasked();
        // getActionIndex picks the pointer that changed, which for POINTER_DOWN or POINTER_UP need
        // not be index 0.
        int index = event.getActionIndex();
        return sendTouch(event.getPointerId(index), eventAction, (int)event.getX(index), (int)event.getY(index),
                (int)(event.getPressure(event.getActionIndex()) / step ));
    }

    /*
     * send touch event to Server
     */
    private boolean sendTouch(int pointerID, int action, int posX, int posY, int pressure) {
        int x, y;
        // Requested orientations 0, 1, 8 and 9 are ActivityInfo's landscape, portrait, reverse
        // landscape and reverse portrait. Each case rotates or mirrors the local point and then
        // divides by the scale. For example, in landscape with screenWidth 1080 and scales of 1.5,
        // a touch at (200, 300) maps to x = (1080-300)/1.5 = 520 and y = 200/1.5 = 133.
        switch (((Activity)context).getRequestedOrientation()){
            case 0:
                x = (int) ((displayConfig.screenWidth - posY)/displayConfig.scaleX);
                y = (int) (posX/displayConfig.scaleY);
                break;
            case 1:
                x = (int) (posX/displayConfig.scaleX);
                y = (int) (posY/displayConfig.scaleY);
                break;
            case 8:
                x = (int) (posY/displayConfig.scaleX);
                y = (int) ((displayConfig.screenHeight - posX)/displayConfig.scaleY);
                break;
            case 9:
                x = (int) ((displayConfig.screenWidth - posX)/displayConfig.scaleX);
                y = (int) ((displayConfig.screenHeight - posY)/displayConfig.scaleY);
                break;

            // Any other orientation, such as unspecified, uses the same mapping as portrait.
            default:
                x = (int) (posX/displayConfig.scaleX);
                y = (int) (posY/displayConfig.scaleY);
                break;
        }
        // Unlike the lifecycle wrappers, this returns true only for exactly GAME_OPERATE_SUCCESS.
        return JniHelper.getJniHelper().sendTouchEvent(action, pointerID, x, y, pressure) == CloudAppSdkConstants.GAME_OPERATE_SUCCESS;
    }

    /**
     * Update display resolution according to current screen resolution
     */
    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void updateResolution(int x, int y, boolean isFullscreen) {

        if (isFullscreen) {
            // Fullscreen uses the display's real size, including system decorations, and ignores
            // the x and y arguments.
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Without a window manager the method returns early, leaving the size and scales
            // unchanged.
            if (windowManager == null) return;
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            displayConfig.screenWidth = dm.widthPixels;
            displayConfig.screenHeight = dm.heightPixels;
        }else {
            int orientation = ((Activity)context).getRequestedOrientation();

            // In the two landscape orientations the given x and y are swapped before being stored.
            if(  orientation !=  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    &&  orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                displayConfig.screenWidth = x;
                displayConfig.screenHeight = y;
            }else {
                displayConfig.screenWidth = y;
                displayConfig.screenHeight = x;
            }
        }
        // According to physical resolution and server resolution, calculate the conversion ratio
        float serverWidth = 0.0f;
        float serverHeight = 0.0f;
        // The finally block computes scales from whatever was parsed. If the resolution lookup or
        // parsing hits a null, the catch overwrites them with a 720 by 1280 fallback, so a 1080 by
        // 1920 screen gets scales of 1.5 and 1.5. Other exceptions, such as NumberFormatException
        // from a non-numeric string, leave the finally's values in place and reach the caller.
        try {
            try {
                serverWidth = Float.parseFloat(CloudAppManager.getInstance().getServerResolution().getWidth());
                serverHeight = Float.parseFloat(CloudAppManager.getInstance().getServerResolution().getHeight());
            } finally {
                // scaleX divides the screen width by the server's height value, and scaleY divides
                // the screen height by the server's width value.
                displayConfig.scaleX = displayConfig.screenWidth / serverHeight;
                displayConfig.scaleY = displayConfig.screenHeight / serverWidth;
            }
        } catch (NullPointerException e) {
            displayConfig.scaleX = displayConfig.screenWidth / 720.0f;
            displayConfig.scaleY = displayConfig.screenHeight / 1280.0f;
        }
    }

    @Override
    public void handleJoystick(MotionEvent event) {
        // Stick axes in -1..1 are scaled by 127, so full deflection gives ±127 and 0.5 gives 63.
        // The fixed integers passed alongside the values go to the native side unchanged.
        float left_x = event.getAxisValue(MotionEvent.AXIS_X);
        float left_y = event.getAxisValue(MotionEvent.AXIS_Y);

        if (Math.abs(lastLeftX - left_x) >= 0.0 || Math.abs(lastLeftY - left_y) >= 0.0) {
            lastLeftX = left_x;
            lastLeftY = left_y;


            JniHelper.getJniHelper().sendMotionEvent(0,
                    (int) (left_x * 127),
                    1,
                    (int) (left_y * 127));
        }

        float right_x = event.getAxisValue(MotionEvent.AXIS_Z);
        float right_y = event.getAxisValue(MotionEvent.AXIS_RZ);

        if (Math.abs(lastRightX - right_x) >= 0.0 || Math.abs(lastRightY - right_y) >= 0.0) {
            lastRightX = right_x;
            lastRightY = right_y;


            JniHelper.getJniHelper().sendMotionEvent(2,
                    (int) (right_x * 127),
                    5,
                    (int) (right_y * 127));
        }

        // Triggers in 0..1 are scaled by 255 (0.5 gives 127) and are sent only on ACTION_MOVE
        // events, unlike the sticks and hats.
        float left_trigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        float right_trigger = event.getAxisValue(MotionEvent.AXIS_GAS);

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            JniHelper.getJniHelper().sendMotionEvent(10,
                    (int) (left_trigger * 255),
                    9,
                    (int) (right_trigger * 255));
        }

        // Hat values are truncated to int, so -1.0, 0.0 and 1.0 become -1, 0 and 1. The HAT_X and
        // HAT_Y readings are stored in lastLeftTrigger and lastRightTrigger.
        float hatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);

        if (Math.abs(lastLeftTrigger - hatX) >= 0.0) {
            lastLeftTrigger = hatX;

            JniHelper.getJniHelper().sendMotionEvent(16, (int) (hatX), 0, 0);
        }

        float hatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        if (Math.abs(lastRightTrigger - hatY) >= 0.0) {
            lastRightTrigger = hatY;

            JniHelper.getJniHelper().sendMotionEvent(17, (int) (hatY), 0, 0);
        }
    }

    @Override
    public void setContext(Context handle) {
        this.context = handle;
    }

    /**
     * Game resolution configuration, including server, physical, etc.
     */
    static class DisplayConfig {
        /**
         * These scales of 1.0 and the 1080 by 1920 size stay in effect until updateResolution
         * runs, so earlier touches pass through unscaled.
         */
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        // Effective display resolution of the phone
        int screenWidth = 1080;
        int screenHeight = 1920;

        int designWidth = 720;
        int designHeight = 1280;
        int altWidth = 736;
        int altHeight = 1280;

        /**
         * Although the constructor is private, the enclosing class can still create the instance
         * it holds in its field.
         */
        private DisplayConfig() {}
    }
}
