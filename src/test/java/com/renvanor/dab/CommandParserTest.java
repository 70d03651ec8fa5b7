/*
 * Robolectric tests of CommandParser that feed it raw reads and watch both of its outputs. A
 * dynamic-proxy callback logs each call as its method name plus its first argument, and a send
 * function logs each outgoing frame. The assertions compare those logs with the expected sequences
 * and read back the parser's version, its state and the app's saved play index.
 */
package com.renvanor.dab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommandParserTest {
    private final List<String> events = new ArrayList<>();
    private final List<String> sent = new ArrayList<>();
    /**
     * The proxy logs an array argument by its length, a String, Number or Boolean by its value,
     * and anything else by the method name alone; for example, onServices with two entries logs
     * "onServices 2".
     */
    private final CommandParser parser = new CommandParser((CommandParser.Callback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{CommandParser.Callback.class},
            (p, m, a) -> events.add(m.getName() + (a[0] instanceof Object[] ? " " + ((Object[]) a[0]).length
                    : a[0] instanceof String || a[0] instanceof Number || a[0] instanceof Boolean ? " " + a[0] : ""))),
            (data, len) -> {
                // Only the first len bytes are kept; Java bytes are signed, so 0xAA prints as -86.
                sent.add(Arrays.toString(Arrays.copyOf(data, len)));
                // Returning len reports every byte as written.
                return len;
            });

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        // The cast keeps the low 8 bits, so literals up to 0xFF fit.
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private void feed(int... v) {
        parser.parseBuffer(bytes(v), v.length);
    }

    @Test
    public void framesSpanReadsShareReadsAndSkipOutsideBytes() {
        feed(0x01, 0x02, 0xAA, 0xB0, 0x00);                  // junk, then half a GET_VER frame
        feed(0x02, 'V', '1', 0xBB, 0x55,                     // its rest, junk
                0xAA, 0xB2, 0x00, 0x01, 0x01, 0x00,          // LINK_TAG without its tail: skipped
                0xAA, 0xA1, 0x00, 0x02, 'H', 'i', 0xBB,      // DLS and LINK_TAG in one read
                0xAA, 0xB2, 0x00, 0x01, 0x01, 0xBB);
        feed(0xAA, 0xA1, 0x00, 0x02, 'H', 'i', 0xBB);        // the same DLS again is not repeated
        assertEquals(Arrays.asList("onVersion V1", "onShowTip " + MyApp.loadString(R.string.tip_scan),
                "onDLS Hi", "onLinkInfo true"), events);
        // The version text was assembled from a frame that was split across the first two reads.
        assertEquals("V1", parser.getVersion());
        // the version answer asks for the link setting
        assertEquals(Arrays.asList("[-86, 12, 0, 0, -69]"), sent);
    }

    @Test
    public void scanListPlayAndStateFlow() {
        // A saved index of 5 lies past the two-service list that follows, which is what forces the
        // fallback to index 0.
        MyApp.getInstance().setPlayIndex(5);
        feed(0xAA, 0x81, 0x00, 0x03, 50, 0x00, 0x01, 0xBB);  // scan at 50 %, one station
        feed(0xAA, 0x81, 0x00, 0x03, 100, 0x00, 0x02, 0xBB); // done: the list is asked for
        assertTrue(MyApp.getInstance().isScanned());
        feed(0xAA, 0xC7, 0x00, 0x1A, 0x00, 0x02,             // two services: A (pty 1, favourite), B
                0x00, 0x00, 0x01, 0x01, 0x00, 0x03, 0x71, 0x70, 0x01, 'A', 0x01, 'E',
                0x00, 0x01, 0x0A, 0x00, 0x00, 0x03, 0x71, 0x70, 0x01, 'B', 0x01, 'E', 0xBB);
        assertEquals(0, parser.getDabState().index);         // the saved index is past the list: the first plays
        byte[] state = bytes(0xAA, 0xC0, 0x00, 0x0A, 0x00, 0x01, 0x04, 0x03, 0x00, 0x03, 0x71, 0x70, 0x01, 'E', 0xBB);
        parser.parseBuffer(state, state.length);             // still of the service before: skipped
        feed(0xAA, 0xC4, 0x00, 0x01, 0x01, 0xBB);
        shadowOf(Looper.getMainLooper()).idle();             // polls once now
        // Fed again after the play result and one poll, the same frame is now taken as the current
        // state.
        parser.parseBuffer(state, state.length);
        assertEquals("12B 225.648 MHz", parser.getDabState().getFrequency());
        feed(0xAA, 0xCA, 0x00, 0x01, 11, 0xBB);
        assertEquals(Arrays.asList("onScanResult", "onScanResult", "onServices 2", "onPlayResult true",
                "onPlayChanged 1", "onCurrentState", "onRssiChanged 3", "onIapStatus 11"), events);
        assertEquals(Arrays.asList("[-86, 71, 0, 0, -69]",
                "[-86, 68, 0, 12, 0, 0, 1, 1, 0, 3, 113, 112, 1, 65, 1, 69, -69]",
                "[-86, 64, 0, 0, -69]", "[-86, 33, 0, 0, -69]", "[-86, 49, 0, 0, -69]", "[-86, 50, 0, 0, -69]"), sent);
        // The fallback index was also stored back as the saved play index.
        assertEquals(0, MyApp.getInstance().getPlayIndex());
        // no version answer within 3 s: the tip says so
        parser.release();
        parser.sendCommand((byte) 0x30, null);
        // idleFor moves the paused main-looper clock 3 s ahead and runs the delayed tasks that
        // fall due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the last event is checked, because the earlier ones are still in the log.
        assertEquals("onShowTip " + MyApp.loadString(R.string.tip_no_usb_again), events.get(events.size() - 1));
    }
}
