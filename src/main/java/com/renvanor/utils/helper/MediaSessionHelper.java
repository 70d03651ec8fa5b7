/*
 * Creates a platform MediaSession that claims media buttons and transport controls and forwards
 * play, pause, skip and stop events to a Callback. Registering releases any earlier session first,
 * so at most one session is held. Nothing happens below API 21.
 */
package com.renvanor.utils.helper;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.SystemClock;

/**
 * 蓝牙多媒体MediaSession
 */

public class MediaSessionHelper {
    private static final String TAG = "_MediaSessionHelper";
    private Context mContext;
    private MediaSession mMediaSession;

    /**
     * Actions advertised through the playback state; controllers read this set to know which
     * commands the session accepts.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackState.ACTION_PLAY
            | PlaybackState.ACTION_PAUSE
            | PlaybackState.ACTION_PLAY_PAUSE
            | PlaybackState.ACTION_SKIP_TO_PREVIOUS
            | PlaybackState.ACTION_SKIP_TO_NEXT
            | PlaybackState.ACTION_STOP;

    private Callback mCallback;

    public MediaSessionHelper(Context context, Callback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * 注册蓝牙多媒体MediaSession处理
     */
    public void registerMediaButtonEventReceiver() {
        // Releasing first means a second register call replaces the session instead of leaving the
        // old one active.
        unregisterMediaButtonEventReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaSession = new MediaSession(mContext, TAG);
            // 想要使用 onMediaButtonEvent 方法，必须设置此flag
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS
                                   | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            // Each override forwards directly to mCallback; events not overridden keep the default
            // handling of MediaSession.Callback.
            mMediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPlay() {
                    mCallback.onPlay();
                }

                @Override
                public void onPause() {
                    mCallback.onPause();
                }

                @Override
                public void onSkipToNext() {
                    mCallback.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    mCallback.onSkipToPrevious();
                }

                @Override
                public void onStop() {
                    mCallback.onStop();
                }
            });
            // A session receives media button and transport events only while active.
            if (!mMediaSession.isActive()) {
                mMediaSession.setActive(true);
            }
            // The state is reported as playing, with an unknown position, at the current
            // elapsed-realtime timestamp, together with the action set above.
            mMediaSession.setPlaybackState(new PlaybackState.Builder()
                                                   .setActions(MEDIA_SESSION_ACTIONS)
                                                   .setState(PlaybackState.STATE_PLAYING,
                                                             PlaybackState.PLAYBACK_POSITION_UNKNOWN,
                                                             SystemClock.elapsedRealtime())
                                                   .build());
        }
    }

    /**
     * 销毁蓝牙多媒体MediaSession
     */
    public void unregisterMediaButtonEventReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mMediaSession) {
                // The callback is detached before deactivating and releasing, so no further events
                // reach mCallback; the field is then cleared so a later unregister does nothing.
                mMediaSession.setCallback(null);
                mMediaSession.setActive(false);
                mMediaSession.release();
                mMediaSession = null;
            }
        }
    }

    public interface Callback {

        void onPlay();

        void onPause();

        void onSkipToNext();

        void onSkipToPrevious();

        void onStop();
    }
}
