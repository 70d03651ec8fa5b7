/*
 * Drives the helper classes under Robolectric and records what their callbacks and the faked
 * system services see in a shared log, whose final text three of the tests compare. The media
 * session test swaps the system session manager's binder for proxies so it can fire transport
 * commands itself. The toast tests replace Toast.makeText with shadows that give a message view or
 * none. The audio focus test reads the requests that ShadowAudioManager recorded.
 */
package com.renvanor.utils.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit 4 makes a new instance for every test method, so the log starts empty in each test.
     */
    private final StringBuilder log = new StringBuilder();

    @Test
    public void poolsArraysAndWrapsRemoteCalls() {
        // The pool holds at most 400 bytes in all.
        ByteArrayPool pool = new ByteArrayPool(400);
        byte[] a128 = new byte[128], a256 = new byte[256], big = new byte[401];
        pool.put(a256);
        pool.put(a128);
        pool.put(big);
        // get hands out the smallest pooled array at least as long as asked, so a128 comes before
        // a256 even though it was put later.
        assertSame(a128, pool.get(100));
        assertSame(a256, pool.get(100));
        // With the pool empty, a new array of exactly the asked length is made.
        assertEquals(100, pool.get(100).length);
        // An array longer than the whole 400-byte limit is not kept.
        assertNotSame(big, pool.get(401));
        pool.put(a256);
        pool.put(new byte[200]); // 456 bytes > 400: a256 is evicted
        // Only the 200-byte array remains, too short for 250, so a new one is made; the 200-byte
        // array then serves the request for 150.
        assertEquals(250, pool.get(250).length);
        assertEquals(200, pool.get(150).length);

        // tryExec swallows the RemoteException, while exec rethrows it as
        // IllegalArgumentException.
        Remote.tryExec(() -> { throw new RemoteException("x"); });
        assertEquals("v", Remote.exec(() -> "v"));
        assertThrows(IllegalArgumentException.class, () -> Remote.exec(() -> { throw new RemoteException("x"); }));
    }

    @Test
    public void mediaSessionReachesCallback() throws Exception {
        // The system session service's part: keeps the callback binder that transport controls reach.
        ISessionCallback[] cb = new ISessionCallback[1];
        // Logs setActive with its flag and logs destroySession, the calls that show a session's
        // life; getController is answered with a deep proxy rather than null.
        ISession session = (ISession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ISession.class},
                (p, m, a) -> {
                    if (m.getName().equals("getController")) { return ReflectionHelpers.createDeepProxy(ISessionController.class); }
                    if (m.getName().matches("setActive|destroySession")) { log.append(m.getName()).append(a == null ? "" : a[0]).append(' '); }
                    return null;
                });
        // Every call on this manager proxy is treated as session creation: its second argument is
        // kept as the callback and the session proxy is returned.
        ReflectionHelpers.setField(app.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService",
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{ISessionManager.class}, (p, m, a) -> {
                    cb[0] = (ISessionCallback) a[1];
                    return session;
                }));
        MediaSessionHelper helper = new MediaSessionHelper(app, new MediaSessionHelper.Callback() {
            public void onPlay() { log.append("play "); }
            public void onPause() { log.append("pause "); }
            public void onSkipToNext() { log.append("next "); }
            public void onSkipToPrevious() { log.append("prev "); }
            public void onStop() { log.append("stop "); }
        });
        // The second register ends the first session (setActive false, then destroySession) before
        // opening a new one, as the expected log shows.
        helper.registerMediaButtonEventReceiver();
        helper.registerMediaButtonEventReceiver();
        cb[0].onPlay("c", 1, 1);
        cb[0].onPause("c", 1, 1);
        cb[0].onNext("c", 1, 1);
        cb[0].onPrevious("c", 1, 1);
        cb[0].onStop("c", 1, 1);
        // The helper's callbacks run once the main looper is drained, so it is idled before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        helper.unregisterMediaButtonEventReceiver();
        // After unregister this command must not reach the callback, so no second play follows in
        // the log.
        cb[0].onPlay("c", 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Each transport command maps to one callback, onNext to next and onPrevious to prev, and
        // the unregister ends the second session.
        assertEquals("setActivetrue setActivefalse destroySession setActivetrue play pause next prev stop setActivefalse destroySession ", log.toString());
    }

    /** Robolectric's Toast.makeText fails on null text and gives no view; this one gives the message view. */
    @Implements(Toast.class)
    public static class TextToastShadow extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // The view carries android.R.id.message so the test can read back the size ToastHelper
            // applied; the text itself is not set here.
            Toast toast = new Toast(context);
            TextView tv = new TextView(context);
            tv.setId(android.R.id.message);
            toast.setView(tv);
            return toast;
        }
    }

    @Test
    @Config(qualifiers = "xhdpi", shadows = TextToastShadow.class)
    public void toastIsReused() {
        ToastHelper toast = new ToastHelper(app).setTextSize(40f);
        toast.show("a");
        assertEquals("a", ShadowToast.getTextOfLatestToast());
        toast.show("b", Toast.LENGTH_LONG);
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        // Both shows reuse the same Toast object: the first shown toast is also the latest.
        assertSame(shadowOf(app).getShownToasts().get(0), ShadowToast.getLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        TextView tv = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(40f, tv.getTextSize(), 0f); // 20 sp at density 2
    }

    /** Android 11 and later, for an app that targets API 30 or later: a text toast has no view. */
    @Implements(Toast.class)
    public static class ViewlessToastShadow extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // A toast with no view, so ToastHelper's text size and color have nothing to style.
            return new Toast(context);
        }
    }

    @Test
    @Config(shadows = ViewlessToastShadow.class)
    public void toastWithoutView() {
        // Styling a viewless toast must not throw, and the text is still shown.
        new ToastHelper(app).setTextSize(40f).setTextColor(0xff000000).show("a");
        assertEquals("a", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioFocusReachesCallback() {
        AudioFocusHelper helper = new AudioFocusHelper(app, new AudioFocusHelper.Callback() {
            public void _pause() { log.append("pause "); }
            public void _start() { log.append("start "); }
            public void _stop() { log.append("stop "); }
        });
        ShadowAudioManager am = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // Plain focus asks for STREAM_MUSIC with AUDIOFOCUS_GAIN.
        assertTrue(helper.requestAudioFocus());
        assertEquals(AudioManager.STREAM_MUSIC, am.getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, am.getLastAudioFocusRequest().durationHint);
        AudioManager.OnAudioFocusChangeListener l = am.getLastAudioFocusRequest().listener;
        for (int c : new int[]{AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT}) {
            l.onAudioFocusChange(c);
        }
        // GAIN starts, LOSS and LOSS_TRANSIENT stop, LOSS_TRANSIENT_CAN_DUCK pauses, and
        // GAIN_TRANSIENT calls nothing.
        assertEquals("start stop stop pause ", log.toString());
        assertTrue(helper.abandonFocus());
        // Abandoning uses the same listener the request registered.
        assertSame(l, am.getLastAbandonedAudioFocusListener());
        am.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // Call focus asks for STREAM_VOICE_CALL with AUDIOFOCUS_GAIN_TRANSIENT and gives false
        // when the manager answers AUDIOFOCUS_REQUEST_FAILED.
        assertFalse(helper.requestCallFocus());
        assertEquals(AudioManager.STREAM_VOICE_CALL, am.getLastAudioFocusRequest().streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, am.getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void mainHandlerDropsUnknownKeys() {
        // asInterface gives null and no service is bound; only the main handler's dispatch is
        // exercised.
        BaseBinderConnector<IInterface> connector = new BaseBinderConnector<IInterface>() {
            protected IInterface asInterface(IBinder service) { return null; }
            protected String getServiceClassName() { return "c"; }
            protected String getServicePackageName() { return "p"; }
        };
        for (int key : new int[]{3, 6}) {
            connector.addOnServiceListener(key, new BaseBinderConnector.OnServiceListener() {
                public void initService() { }
                public void onServiceConnected() { }
                public void onServiceDisconnected() { }
                public void onHandleCallback(int cmd, Object data) { log.append(key).append(cmd).append(data).append(' '); }
            });
        }
        for (int key : new int[]{4, 9, 6}) {
            // The message's what picks the listener by key, arg1 becomes cmd and obj becomes data,
            // so key 6 sends cmd 60.
            connector.getMainHandler().obtainMessage(key, key * 10, 0, "d").sendToTarget();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only key 6 has both a listener and a message, so messages 4 and 9 are dropped and
        // listener 3 gets nothing.
        assertEquals("660d ", log.toString());
    }
}
