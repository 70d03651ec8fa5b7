/*
 * Builds command frames for the module, hands them to Sender, and rebuilds answer frames from raw
 * reads in parseBuffer before passing each one to onMessage. onMessage updates the shared
 * Dab.State and reports through Callback. After a version answer it asks for the link setting,
 * then either asks for the service list (if MyApp reports a scan) or shows a scan tip. The list
 * answer plays the saved service, and a successful PLAY answer starts a poll that repeats four
 * queries every POLL_MS. scan, play, release and any version answer stop that poll; callbacks run
 * on the thread calling parseBuffer, the poll and noAnswer on the main looper.
 */
package com.renvanor.dab;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renvanor.dab.protocol.Dab;
import com.renvanor.dab.protocol.Protocol;
import com.renvanor.utils.ConvertUtils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Talks to the module. A frame, either way:
 *   SYNC_HEAD 0xAA | code | payload length (2 bytes, big-endian) | payload | SYNC_TAIL 0xBB
 * Commands carry Protocol.command codes, answers Protocol.message codes (command | 0x80); the
 * payload layouts are in Dab. Bytes that do not start a whole frame are skipped.
 */
public class CommandParser {

    /**
     * Delay in milliseconds between two poll rounds, as passed to postDelayed.
     */
    private static final int POLL_MS = 1000;
    /**
     * How long after the last GET_VER is sent noAnswer waits before showing its tip.
     */
    private static final int VERSION_TIMEOUT_MS = 3000;

    public interface Callback {
        void onScanResult(Dab.ScanResult sr);

        void onDLS(String txt);

        void onVersion(String version);

        void onShowTip(String txt);

        void onSlideShow(Bitmap bmp);

        void onCurrentState(Dab.State state);

        void onRssiChanged(int rssi);

        void onPlayChanged(int index);

        void onPlayResult(boolean success);

        void onServices(Dab.Service[] services);

        void onLinkInfo(boolean linking);

        void onIapStatus(int status);
    }

    public interface Sender {
        int send(byte[] data, int len);
    }

    private final Callback callback;
    private final Sender sender;
    /**
     * One instance for the parser's life: play() sets its index and GET_CURRENT_STATE answers
     * overwrite it in place, so the object returned by getDabState always shows the latest values.
     */
    private final Dab.State state = new Dab.State();
    private final SlideShows slideShows = new SlideShows();
    /**
     * Bound to the main looper, so poll and noAnswer run on the main thread whatever thread
     * schedules them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds bytes not yet parsed, starting at index 0; rxLen counts them. It only grows, in
     * parseBuffer.
     */
    private byte[] rx = new byte[1024];
    private int rxLen;
    private String version;
    /**
     * Last DLS text reported; resetting it to null makes the next DLS answer be reported even if
     * the text is unchanged.
     */
    private String dls;
    private volatile boolean linking;
    // set from play() until the module answers PLAY: states still on their way are of the old service
    private volatile boolean playSent;

    // Asks for what changes while a service plays.
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            sendCommand(Protocol.command.GET_CURRENT_STATE, null);
            sendCommand(Protocol.command.GET_DLS, null);
            sendCommand(Protocol.command.GET_SLIDE_SHOW, null);
            sendCommand(Protocol.command.GET_LINK_TAG, null);
            // Reschedules itself, so the poll runs until something calls removeCallbacks(poll).
            handler.postDelayed(this, POLL_MS);
        }
    };

    // The module did not answer GET_VER.
    private final Runnable noAnswer = new Runnable() {
        @Override
        public void run() {
            // Reached only when no GET_VER answer arrives within VERSION_TIMEOUT_MS of the last
            // GET_VER sent.
            callback.onShowTip(MyApp.loadString(R.string.tip_no_usb_again));
        }
    };

    public CommandParser(Callback callback, Sender sender) {
        this.callback = callback;
        this.sender = sender;
    }

    public Dab.State getDabState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLinking() {
        return linking;
    }

    /**
     * Stops both timers and drops any partial frame; rxLen is cleared under the same lock
     * parseBuffer holds, so a read in progress cannot interleave with it.
     */
    public void release() {
        handler.removeCallbacks(poll);
        handler.removeCallbacks(noAnswer);
        synchronized (this) {
            rxLen = 0;
        }
        dls = null;
    }

    public void scan() {
        // Polling stays off during the scan and restarts only after a later successful PLAY
        // answer.
        handler.removeCallbacks(poll);
        sendCommand(Protocol.command.SCAN, null);
    }

    public void play(Dab.Service service) {
        handler.removeCallbacks(poll);
        // The index is stored before the answer so the PLAY handler can save it with setPlayIndex.
        state.index = service.index;
        dls = null;
        // Clearing dls and the slide show state lets the new service's first text and image be
        // reported.
        slideShows.reset();
        playSent = true;
        sendCommand(Protocol.command.PLAY, service.bytes());
    }

    public void linking(boolean on) {
        sendCommand(Protocol.command.SET_LINK_TAG, new byte[]{(byte) (on ? 1 : 0)});
    }

    public void sendCommand(byte code, byte[] payload) {
        int len = payload == null ? 0 : payload.length;
        // Five bytes besides the payload: head, code, two length bytes, tail. A one-byte payload x
        // gives AA code 00 01 x BB.
        byte[] frame = new byte[len + 5];
        frame[0] = Protocol.SYNC_HEAD;
        frame[1] = code;
        ConvertUtils.intToBytesLarge(len, 2, frame, 2);
        if (len > 0) {
            System.arraycopy(payload, 0, frame, 4, len);
        }
        frame[len + 4] = Protocol.SYNC_TAIL;
        // Each GET_VER re-arms the timeout, so only the most recent request counts.
        if (code == Protocol.command.GET_VER) {
            handler.removeCallbacks(noAnswer);
            handler.postDelayed(noAnswer, VERSION_TIMEOUT_MS);
        }
        sender.send(frame, frame.length);
    }

    /**
     * Takes whatever one read returned; a frame may span reads and one read may hold several.
     */
    public synchronized void parseBuffer(byte[] buf, int len) {
        // Grows to the larger of double the size or exactly what is needed: 1000 held plus 100
        // arriving in 1024 bytes gives 2048.
        if (rxLen + len > rx.length) {
            rx = Arrays.copyOf(rx, Math.max(rx.length * 2, rxLen + len));
        }
        System.arraycopy(buf, 0, rx, rxLen, len);
        rxLen += len;

        int pos = 0;
        // Five bytes is the smallest frame, one with an empty payload, so fewer cannot be checked
        // yet.
        while (rxLen - pos >= 5) {
            // Bytes before a head are dropped one at a time until the stream is in step again.
            if (rx[pos] != Protocol.SYNC_HEAD) {
                pos++;
                continue;
            }
            int size = (int) ConvertUtils.bytesToNumberLarge(rx, pos + 2, 2);
            // The frame is not complete yet: a header announcing 10 payload bytes needs 15 bytes
            // from pos, and the loop stops to keep them for the next read.
            if (rxLen - pos < size + 5) {
                break;
            }
            // A head with no tail where the length points is treated as a stray byte; moving on by
            // one lets a later head be found.
            if (rx[pos + 4 + size] != Protocol.SYNC_TAIL) {
                pos++;
                continue;
            }
            // The payload is copied because rx is compacted and overwritten after this loop.
            onMessage(rx[pos + 1], Arrays.copyOfRange(rx, pos + 4, pos + 4 + size));
            pos += size + 5;
        }
        // Moves the unconsumed rest to the front: with rxLen 20 and pos 15, five bytes move and
        // rxLen becomes 5.
        System.arraycopy(rx, pos, rx, 0, rxLen - pos);
        rxLen -= pos;
    }

    /**
     * Runs inside the lock of parseBuffer, so every callback below is made on the reading thread
     * while that lock is held.
     */
    private void onMessage(byte code, byte[] payload) {
        MyApp app = MyApp.getInstance();
        switch (code) {
            case Protocol.message.GET_VER:
                // also sent unasked after a RESET, when nothing plays any more
                handler.removeCallbacks(noAnswer);
                handler.removeCallbacks(poll);
                version = new String(payload, StandardCharsets.UTF_8);
                callback.onVersion(version);
                // an empty SET_LINK_TAG asks for the module's setting
                sendCommand(Protocol.command.SET_LINK_TAG, null);
                if (app.isScanned()) {
                    sendCommand(Protocol.command.GET_SERVICES, null);
                } else {
                    callback.onShowTip(MyApp.loadString(R.string.tip_scan));
                }
                break;
            case Protocol.message.SCAN:
                Dab.ScanResult sr = new Dab.ScanResult(payload);
                callback.onScanResult(sr);
                // A scan counts as finished at progress 100; the scanned flag is set only when at
                // least one station was found, but the list is requested either way.
                if (sr.progress >= 100) {
                    app.setScanned(sr.station > 0);
                    sendCommand(Protocol.command.GET_SERVICES, null);
                }
                break;
            case Protocol.message.GET_SERVICES:
                Dab.Service[] services = Dab.Service.list(payload);
                // the saved service is chosen first, so the list shows it as the playing one
                if (services.length > 0) {
                    int index = app.getPlayIndex();
                    // A saved index past the end falls back to the first service: saved 7 with 5
                    // services plays services[0]. PLAY is sent before onServices is called.
                    play(services[index < services.length ? index : 0]);
                }
                callback.onServices(services);
                break;
            case Protocol.message.PLAY:
                // Only a first byte of 1 counts as success; an empty payload counts as failure.
                boolean ok = payload.length > 0 && payload[0] == 1;
                playSent = false;
                if (ok) {
                    app.setPlayIndex(state.index);
                    // post starts the first poll round at once; later rounds follow every POLL_MS.
                    handler.post(poll);
                }
                callback.onPlayResult(ok);
                break;
            case Protocol.message.GET_CURRENT_STATE:
                if (playSent) {
                    break;
                }
                int playing = state.index;
                state.read(payload);
                // onPlayChanged is called only when the module reports a service other than the
                // one held in state.
                if (state.index != playing) {
                    callback.onPlayChanged(state.index);
                }
                callback.onCurrentState(state);
                callback.onRssiChanged(state.rssi);
                break;
            case Protocol.message.GET_DLS:
                String txt = new String(payload, StandardCharsets.UTF_8);
                // Unchanged text is not reported again; since equals(null) is false, the first
                // text after a reset always is.
                if (!txt.equals(dls)) {
                    dls = txt;
                    callback.onDLS(txt);
                }
                break;
            case Protocol.message.GET_SLIDE_SHOW:
                if (slideShows.process(payload)) {
                    Bitmap bmp = slideShows.decode();
                    // A null decode result is dropped without a callback.
                    if (bmp != null) {
                        callback.onSlideShow(bmp);
                    }
                }
                break;
            case Protocol.message.LINK_TAG:
                callback.onLinkInfo(payload.length > 0 && payload[0] == 1);
                break;
            case Protocol.message.SET_LINK_TAG:
                // Unlike LINK_TAG, this answer is only stored, for isLinking to read.
                linking = payload.length > 0 && payload[0] == 1;
                break;
            case Protocol.message.UPD_READY:
            case Protocol.message.UPD_DATA:
                // The status is the first byte read as unsigned, 0 to 255, or -1 for an empty
                // payload.
                callback.onIapStatus(payload.length > 0 ? payload[0] & 0xFF : -1);
                break;
            default:
                break;
        }
    }
}
