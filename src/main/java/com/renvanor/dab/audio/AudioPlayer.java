/*
 * Plays 48 kHz stereo 16-bit PCM through a streaming AudioTrack behind a small state machine.
 * prepare builds the track once, and play starts it with a one-second volume fade-in. write
 * forwards data only while the state is playing, so bytes written while paused or stopped are
 * dropped rather than queued. pause and stop change only the state and leave the AudioTrack itself
 * untouched; release stops the player, cancels the fade and frees the track.
 */
package com.renvanor.dab.audio;

import android.animation.ValueAnimator;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class AudioPlayer implements IPlayer {

    // 播放器状态
    private static final int STATE_IDLE = 0x00;     // 空闲
    private static final int STATE_PREPARED = 0x01; // 初始化完成
    private static final int STATE_PLAYING = 0x02;  // 正在播放
    private static final int STATE_PAUSED = 0x03;   // 暂停
    private static final int STATE_STOPPED = 0x04;  // 停止

    /** 是否准备好播放 */
    private boolean isReady = false;
    /** 播放器状态 */
    private int playState = STATE_IDLE;
    /** 预播放字节数 */
    private int primePlaySize;
    /** 音频播放对象 */
    private AudioTrack mAudioTrack;
    /** The running volume ramp, cancelled by release and by the next ramp */
    private ValueAnimator mVolumeAnimator;

    /** 播放器初始化 */
    public boolean prepare() {
        // Repeat calls return true without building a second track.
        if (isReady) return true;
        try {
            createAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        isReady = true;
        setPlayState(STATE_PREPARED);
        return true;
    }

    /** 播放器释放 */
    public void release() {
        stop();
        destroyAudioTrack();
        isReady = false;
        setPlayState(STATE_IDLE);
    }

    /** 开始播放 */
    public boolean play() {
        if (!isReady) return false;
        // Calling play while already playing changes nothing and still returns true.
        if (playState == STATE_PREPARED || playState == STATE_PAUSED || playState == STATE_STOPPED) {
            // Restarts the fade from zero before the track plays, so a restart after pause or stop
            // begins silent and reaches full volume over 1000 ms.
            growVolume(1000);
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.play();
            }
            setPlayState(STATE_PLAYING);
        }
        return true;
    }

    /** 恢复播放 */
    public boolean resume() {
        if (!isReady) return false;
        // Only a paused player resumes, and unlike play there is no volume fade.
        if (playState == STATE_PAUSED) {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.play();
            }
            setPlayState(STATE_PLAYING);
        }
        return true;
    }

    /** 暂停播放 */
    public boolean pause() {
        if (!isReady) return false;
        if (playState == STATE_PLAYING) {
            // Only the state changes; the AudioTrack is not paused, but write now discards
            // incoming data.
            setPlayState(STATE_PAUSED);
        }
        return true;
    }

    public boolean stop() {
        if (!isReady) return false;
        // Sets stopped from any prepared state without stopping the track, and play can start
        // again from here.
        setPlayState(STATE_STOPPED);
        return true;
    }

    /** 写入数据到播放队列 */
    public void write(byte[] data, int offsetInBytes, int sizeInBytes) {
        // This check is what silences pause and stop: no new data reaches the track.
        if (isPlaying()) {
            mAudioTrack.write(data, offsetInBytes, sizeInBytes);
        }
    }

    @Override
    public int getPrimePlaySize() {
        return primePlaySize;
    }

    private synchronized void setPlayState(int playState) {
        this.playState = playState;
    }

    private boolean isPlaying() {
        return STATE_PLAYING == playState;
    }

    private void createAudioTrack() throws Exception {
        AudioFormat audioFormat = new AudioFormat.Builder()
                .setSampleRate(48000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .build();
        // 获得构建对象的最小缓冲区大小
        int minBufSize = AudioTrack.getMinBufferSize(
                audioFormat.getSampleRate(),
                audioFormat.getChannelMask(),
                audioFormat.getEncoding()
        );
        // Twice the platform minimum, so a 3840-byte minimum gives 7680 bytes, which callers read
        // through getPrimePlaySize; the track itself is built with only the minimum.
        primePlaySize = minBufSize * 2;
        System.out.println("primePlaySize: " + primePlaySize);

        // AudioTrack.Builder exists from API 23; older releases use the stream-type constructor
        // with the same format and buffer size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAudioTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build())
                    .setAudioFormat(audioFormat)
                    .setBufferSizeInBytes(minBufSize)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
        } else {
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    audioFormat.getSampleRate(),
                    audioFormat.getChannelMask(),
                    audioFormat.getEncoding(),
                    minBufSize,
                    AudioTrack.MODE_STREAM
            );
        }
    }

    private void destroyAudioTrack() {
        // The fade is cancelled first because its update callback writes to mAudioTrack, which is
        // nulled below.
        if (mVolumeAnimator != null) {
            mVolumeAnimator.cancel();
        }
        if (mAudioTrack != null) {
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void growVolume(int duration) {
        // Cancelling the previous ramp keeps two animators from setting the volume at once.
        if (mVolumeAnimator != null) {
            mVolumeAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Each animation frame sets the track gain to a value between 0 and 1.
            mAudioTrack.setVolume(value);
        });
        valueAnimator.setDuration(duration);
        mVolumeAnimator = valueAnimator;
        valueAnimator.start();
    }
}
