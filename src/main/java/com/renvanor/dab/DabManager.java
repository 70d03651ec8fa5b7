/*
 * Drives a USB-attached DAB receiver. `init` sets up an audio player, a command parser that sends
 * its bytes over the USB helper, and an audio-focus helper that pauses and resumes the player.
 * Each time the USB device opens, two worker threads start: one streams I2S audio into the player,
 * the other feeds command-endpoint data into the parser, and a version request follows. On close,
 * the owner is notified, the player stops, the parser is released and both threads are asked to
 * quit. The remaining public methods forward UI actions to the parser and need `init` to have run
 * first.
 */
package com.renvanor.dab;

import android.content.Context;
import android.util.Log;

import com.renvanor.dab.audio.AudioPlayer;
import com.renvanor.dab.audio.IPlayer;
import com.renvanor.dab.protocol.Dab;
import com.renvanor.dab.protocol.Protocol;
import com.renvanor.utils.helper.AudioFocusHelper;

public class DabManager {

    private static final String TAG = "System.out";


    /**
     * The two thread fields are set only while a device is open and are nulled again in
     * `onClosed`.
     */
    private Callback mCallback;
    private IPlayer player;
    private CommandThread commandThread;
    private PlayerThread playerThread;

    private AudioFocusHelper afHelper;
    private CommandParser parser;


    /**
     * Call once before anything else. `onInitSuccess` fires synchronously here with the parser's
     * state, before any device is open.
     */
    public void init(Context context, Callback callback, CommandParser.Callback pcb) {
        mCallback = callback;
        player = new AudioPlayer();
        player.prepare();

        // Sender for the parser: each command it builds is written to the USB helper singleton
        // along with its byte length.
        parser = new CommandParser(pcb, (data, len) -> USBHelper.getInstance().sendData(data, len));
        mCallback.onInitSuccess(parser.getDabState());

        // Gaining focus resumes playback. Both focus-loss cases only pause, so the player stays
        // prepared for the next gain.
        afHelper = new AudioFocusHelper(context, new AudioFocusHelper.Callback() {
            @Override
            public void _start() {
                player.resume();
            }

            @Override
            public void _pause() {
                player.pause();
            }

            @Override
            public void _stop() {
                player.pause();
            }
        });

        USBHelper.getInstance().init(context, new USBHelper.OnUSBListener() {
            @Override
            public void onOpened(String name, String serialNo) {
                Log.e(TAG, String.format("onOpened --> Name: %s, serialNo: %s", name, serialNo));
                // Fresh thread objects are made on every open because a Java `Thread` cannot be
                // started twice.
                playerThread = new PlayerThread();
                playerThread.start();

                commandThread = new CommandThread();
                commandThread.start();

                // Sent after the command reader is running so that the reply can be received and
                // parsed.
                version();
            }

            @Override
            public void onClosed() {
                Log.e(TAG, "onClosed");
                mCallback.onClosed();
                player.stop();
                parser.release();

                // `quit` only raises a flag, so each thread ends after its current receive call
                // returns. The null checks cover a close with no matching open.
                if (playerThread != null) {
                    playerThread.quit();
                    playerThread = null;
                }
                if (commandThread != null) {
                    commandThread.quit();
                    commandThread = null;
                }
            }
        });
    }



    public void release() {
        // Closing USB first quits the worker threads and stops the player before it is released.
        USBHelper.getInstance().release();
        player.release();
        afHelper.abandonFocus();
    }

    public boolean isUsbOpened() {
        return USBHelper.getInstance().isOpened();
    }

    /**
     * Returns tip text: "not supported" without USB host support, "loading" when opening starts,
     * otherwise "no USB".
     */
    public String openUsbAttach() {
        if (!USBHelper.getInstance().hasUsbFeature())
            return MyApp.loadString(R.string.tip_not_support);
        return USBHelper.getInstance().open()
                ? MyApp.loadString(R.string.tip_loading)
                : MyApp.loadString(R.string.tip_no_usb);
    }

    /**
     * The player is resumed whatever the focus request returns.
     */
    public void requestAudioFocus() {
        afHelper.requestAudioFocus();
        player.resume();
    }


    public void playAudio() {
        player.play();
    }

    public String getVersion() {
        return parser.getVersion();
    }

    /**
     * Ignored while no device is open. Audio is paused for the duration of the scan.
     */
    public void scan() {
        if (isUsbOpened()) {
            parser.scan();
            player.pause();
        }
    }

    public void version() {
        parser.sendCommand(Protocol.command.GET_VER, null);
    }

    public void play(Dab.Service service) {
        parser.play(service);
    }

    public void favor(Dab.Service station) {
        parser.sendCommand(Protocol.command.FAVOR, station.bytes());
    }

    public boolean isLinking() {
        return parser.isLinking();
    }

    public void linking(boolean linking) {
        parser.linking(linking);
    }

    public void reset() {
        parser.sendCommand(Protocol.command.RESET, null);
    }

    public void requestIap() {
        // The payload is the seven ASCII bytes of the word "upgrade".
        parser.sendCommand(Protocol.command.UPD_READY, new byte[]{'u', 'p', 'g', 'r', 'a', 'd', 'e'});
    }

    public void sendIap(byte[] data) {
        parser.sendCommand(Protocol.command.UPD_DATA, data);
    }

    public interface Callback {
        void onInitSuccess(Dab.State state);

        void onClosed();
    }


    /**
     * `bQuit` is volatile so that a `quit` called from another thread is seen by the running loop.
     */
    private class BaseThread extends Thread {
        protected volatile boolean bQuit;

        public void quit() {
            bQuit = true;
        }

    }


    private final class PlayerThread extends BaseThread {
        @Override
        public void run() {
            // The buffer is sized once to the I2S endpoint's maximum packet. A read of zero or
            // less is skipped and the loop simply retries.
            int size = USBHelper.getInstance().getI2SMaxPacketSize();
            byte[] buff = new byte[size];

            while (!bQuit) {
                int read = USBHelper.getInstance().recvI2SData(buff, 0, size);
                if (read > 0) {
                    player.write(buff, 0, read);
                }
            }

            Log.e(TAG, "~~~PlayerThread exit!");
        }
    }


    private final class CommandThread extends BaseThread {

        @Override
        public void run() {
            final int size = USBHelper.getInstance().getMaxPacketSize();
            byte[] buff = new byte[size];
            while (!bQuit) {
                // `read` is the count of valid bytes. The same buffer is overwritten by the next
                // receive.
                int read = USBHelper.getInstance().recvData(buff, size);
                if (read > 0) {
                    parser.parseBuffer(buff, read);
                }
            }
            Log.e(TAG, "~~~CommandThread exit!");
        }
    }
}
