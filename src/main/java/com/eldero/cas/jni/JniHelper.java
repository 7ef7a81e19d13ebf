/*
 * Bridges Java and native code. A lazily created singleton holds a state listener and declares the
 * native control, input and media calls, while static methods forward audio buffers, status codes
 * and pass-through data to their Java receivers. systemLoadLibrary chooses one of three native
 * libraries from CloudAppConfig.DECODE_TYPE, so the decode type must be set before it runs. Status
 * messages go to this class's listener first and then to the one registered on CloudAppManager;
 * data goes only to the manager's data listener.
 */
package com.eldero.cas.jni;

import com.eldero.cas.common.CloudAppConfig;
import com.eldero.cas.entity.MediaConfigInfo;
import com.eldero.cas.entity.SystemConnectInfo;
import com.eldero.cas.listener.CloudAppStateListener;
import com.eldero.cas.manager.CloudAppManager;
import com.eldero.cas.utils.LogUtils;

import unnamed.DataReceiver;

public class JniHelper {

    private static final String TAG = "JniHelper";
    private static JniHelper jniHelper = null;
    private CloudAppStateListener mSystemAppStateListener;

    private JniHelper() {

    }

    /**
     * Creates the instance lazily; the second null check inside the class lock stops two threads
     * that both saw null from each building one. After onDestroy a new instance without any
     * listener is made.
     */
    public static JniHelper getJniHelper() {
        if (jniHelper == null) {
            synchronized (JniHelper.class) {
                if (jniHelper == null) {
                    jniHelper = new JniHelper();
                }
            }
        }
        return jniHelper;
    }

    /**
     * 按解码类型加载so文件
     */
    public void systemLoadLibrary() {
        LogUtils.i("JniHelper", "decode-type: "+ CloudAppConfig.DECODE_TYPE);
        // Any value other than 1 or 2 loads the plain casgame library.
        if (CloudAppConfig.DECODE_TYPE == 1) { //软解
            System.loadLibrary("casgame_soft");
        } else if (CloudAppConfig.DECODE_TYPE == 2) { //硬解
            System.loadLibrary("casgame_hw");
        } else {
            System.loadLibrary("casgame");
        }
    }

    public static void onDestroy() {
        // Only drops the singleton, so the listener set on it is lost and the next getJniHelper
        // call builds a fresh one.
        jniHelper = null;
    }

    /**
     * 云应用状态监听类
     * @param mSystemAppStateListener
     */
    public void setSystemAppStateListener(CloudAppStateListener mSystemAppStateListener) {
        this.mSystemAppStateListener = mSystemAppStateListener;
    }

    /**
     * 声卡的音频数据传入
     * @param data
     */
    public static void setReceiveSoftData(byte[] data) {
        // Both audio forwarders pass the array straight to the DataReceiver singleton; this one
        // takes bytes, the next one shorts.
        DataReceiver.getInstance().receiveSoftData(data);
    }

    /**
     * 声卡的音频数据传入
     * @param data
     */
    public static void setReceiveData(short[] data) {
        DataReceiver.getInstance().receiveData(data);
    }

    /**
     * 云应用状态回调
     * @param msg
     * @param type
     */
    public static void statusCallBackHelper(String msg, int type) {
        LogUtils.d(TAG, "statusCallBackHelper: hexType=" + Integer.toHexString(type) + ",msg=" + msg + ",type=" + type);

        // Calling getJniHelper here recreates the singleton after onDestroy, in which case its
        // listener is null and only the manager's listener is told.
        if (getJniHelper().mSystemAppStateListener != null) {
            getJniHelper().mSystemAppStateListener.onNotify(type, msg);
        }

        //云应用SDK回调
        if (CloudAppManager.getInstance().getCloudAppStateListener() != null) {
            CloudAppManager.getInstance().getCloudAppStateListener().onNotify(type, msg);
        }

    }

    /**
     * 透传数据回调
     * @param data
     */
    public static void setReceiveCloudAppData(byte[] data) {
        // With no data listener registered on the manager the payload is dropped.
        if (CloudAppManager.getInstance().getCloudAppDataListener() != null) {
            CloudAppManager.getInstance().getCloudAppDataListener().onReceiveCloudAppData(data);
        }

    }

    /***********************JAVA对应jni方法***********************/
    // 运行SDK
    public native int start();

    // 暂停SDK
    public native int pause();

    // resume SDK
    public native int resume();

    // 停止SDK
    public native int stop();

    // 销毁SDK
    public native int destory();

    // 发送键值
    public native int sendKeyEvent(int keyCode, int eventType);

    // 透传数据
    public native int sendDataToCloudApp(byte[] data);

    // 透传监听
    public native void setCloudAppDataCallBack();

    // 视频回调
    public native void setVideoCallBack();

    // 音频回调
    public native void setAudioCallBack();

    // 状态回调
    public native void setStatusCallBack();

    // 触摸事件
    public native int sendTouchEvent(int eventType, int pointerId, float x, float y, float pressure);

    // Joystick事件
    public native int sendMotionEvent(int eventType, int x, int y, int aixsTingle);

    // 设置分辨率
    public native int setMediaConfig(MediaConfigInfo mediaConfig);

    // 刷新连接
    public native int reconnect();

    // 强制编码关键帧
    public native int ForceIFrame();

    // 判断是否连接
    public native boolean isConnect();

    // 初始化
    public native int init(SystemConnectInfo connectInfo);

}
