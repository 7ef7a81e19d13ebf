package com.privilin.hmcp.business;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.enums.Source;
import com.privilin.hmcp.listeners.AudioRecordSourceCallback;

/**
 * The microphone that feeds the cloud when the ws-server asks ({cmd:1, parm:{"sampleRate","channels"}}).
 * With source SDK it records PCM itself and hands it to the data listener; with source APP the app sends the
 * PCM (sendAudioData) while the state is RECORDING.
 */
public class RecordHelper {
    private static final RecordHelper INSTANCE = new RecordHelper();

    public enum RecordState {
        IDLE, RECORDING, STOP, ERROR
    }

    public interface RecordDataListener {
        void onData(byte[] data);
    }

    private Source mSource = Source.SDK;
    private volatile RecordState mState = RecordState.IDLE;
    private boolean mEnable;
    private RecordDataListener mDataListener;
    private AudioRecordSourceCallback mAudioRecordCallback;
    private Thread mRecordThread;

    public static RecordHelper getsInstance() {
        return INSTANCE;
    }

    public void setSource(Source source) {
        mSource = source;
    }

    public Source getSource() {
        return mSource;
    }

    public RecordState getState() {
        return mState;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isPermissionAllowed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        mDataListener = listener;
    }

    public void setAudioRecordCallback(AudioRecordSourceCallback callback) {
        mAudioRecordCallback = callback;
    }

    public synchronized void start(String parm) {
        if (!mEnable) {
            mState = RecordState.ERROR;
            return;
        }
        if (mState == RecordState.RECORDING) {
            return;
        }
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        mState = RecordState.RECORDING;
        if (mSource == Source.SDK) {
            JSONObject json = null;
            try {
                // the record command's pattern cuts at the first '}', so parm is seldom whole JSON: defaults then
                json = parm == null ? null : JSON.parseObject(parm);
            } catch (RuntimeException ignored) {
            }
            final int rate = json != null && json.containsKey("sampleRate") ? json.getIntValue("sampleRate") : 16000;
            final int channel = json != null && json.getIntValue("channels") == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            mRecordThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record(rate, channel);
                }
            }, "hmcp-record");
            mRecordThread.start();
        }
    }

    private void record(int rate, int channel) {
        int size = Math.max(AudioRecord.getMinBufferSize(rate, channel, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channel, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] buffer = new byte[size];
            while (mState == RecordState.RECORDING) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read > 0 && mDataListener != null) {
                    byte[] data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    mDataListener.onData(data);
                }
            }
        } catch (RuntimeException e) {
            mState = RecordState.ERROR;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    /**
     * @param byServer the ws-server stopped it (or its connection went); else the SDK or the app did
     */
    public synchronized void stop(boolean byServer) {
        if (mState == RecordState.RECORDING) {
            mState = RecordState.STOP;
        }
    }
}
