/*
 * Maps Android audio focus onto a three-method playback callback. The two request methods register
 * this object as the focus listener, either for the voice-call stream or for music. The system
 * then reports focus changes to onAudioFocusChange, which turns them into start, stop or pause
 * calls. abandonFocus passes the same object, so it releases whichever request was made.
 */
package com.renvanor.utils.helper;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private AudioManager mAM;
    private Callback    mCallback;

    public AudioFocusHelper(Context appCtx, Callback callback) {
        mAM = (AudioManager) appCtx.getSystemService(Context.AUDIO_SERVICE);
        mCallback = callback;
    }

    /**
     * 通话时请求焦点，流类型为AudioManager.STREAM_VOICE_CALL
     */
    public boolean requestCallFocus() {
        // Asks for transient gain on the voice-call stream and returns true only when the result
        // equals the granted constant; any other result gives false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL,
                                      AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 请求焦点
     */
    public boolean requestAudioFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                      AudioManager.AUDIOFOCUS_GAIN
                                     );
    }

    /**
     * 放弃焦点
     */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    //当电话呼入时播放会移除焦点
    public void onAudioFocusChange(int focusChange) {
        // Without a callback, focus changes still arrive here but have no effect.
        if (null == mCallback) { return; }
        // Values not listed below, such as transient gains, fall through with no callback call.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                mCallback._start();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Lost focus: stop playback
                mCallback._stop();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Lost focus for a short time: pause playback
                mCallback._pause();
                break;
        }
    }

    public interface Callback {
        void _pause();

        void _start();

        void _stop();
    }
}
