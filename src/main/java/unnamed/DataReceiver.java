package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * 声卡音频数据接收：引擎送来的PCM（16位，48kHz，双声道）写入AudioTrack播放
 */
public class DataReceiver {
    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    private static DataReceiver instance;
    private AudioTrack audioTrack;

    private DataReceiver() {
    }

    public static synchronized DataReceiver getInstance() {
        if (instance == null) {
            instance = new DataReceiver();
        }
        return instance;
    }

    private AudioTrack getAudioTrack() {
        if (audioTrack == null) {
            int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL, ENCODING,
                    bufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        return audioTrack;
    }

    // 软解so送来的PCM字节
    public synchronized void receiveSoftData(byte[] data) {
        getAudioTrack().write(data, 0, data.length);
    }

    // PCM采样
    public synchronized void receiveData(short[] data) {
        getAudioTrack().write(data, 0, data.length);
    }
}
