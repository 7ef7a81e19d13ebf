/* Stand-in for ijkplayer's player interface (tv.danmaku.ijk IMediaPlayer, here tv.privilin.ijk). */
package tv.privilin.ijk.media.player;

public interface IMediaPlayer {
    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);

        boolean onErrorMsg(IMediaPlayer mp, int framework_err, int impl_err, String msg);
    }

    void setDataSource(String path);

    void prepareAsync();

    void start();

    void stop();

    void release();

    boolean isPlaying();

    void setVolume(float left, float right);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);
}
