/*
 * Loads a file into memory and hands it to a listener in 57-byte chunks, showing progress on a
 * seek bar and in the title. startIap must run first: it reads the file, arms a 10-second failure
 * timer and calls onStart. Each updateIapStatus(1) sends the next chunk, schedules itself again
 * after 50 ms and restarts the timer. Status 11 shows success and any other status shows failure.
 * Both success and failure end in stopIap after 3 seconds, which calls onStop and drops the
 * listener.
 */
package com.renvanor.dab.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.renvanor.dab.R;
import com.renvanor.dab.databinding.ViewControlIapBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class IapControlView extends FrameLayout {

    private ViewControlIapBinding binding;

    /**
     * Sets the chunk size used by getBuffer and by the progress calculation.
     */
    private byte[] packet = new byte[57];

    private byte[] buffer;

    /**
     * Number of chunks sent so far, which is also the index of the next chunk.
     */
    private int index;

    private onIapListener listener;

    /**
     * Besides being posted directly on failure, this serves as a watchdog. It is posted 10 s ahead
     * at start and pushed back after each chunk, so it runs if 10 s pass without a chunk or a
     * status 11.
     */
    private Runnable rFail = new Runnable() {
        @Override
        public void run() {
            binding.title.setText(getResources().getString(R.string.iap_fail));
            postDelayed(() -> {
                stopIap();
            }, 3000);
        }
    };
    public interface onIapListener {

        void onStart();

        void onStop();

        void onData(byte[] packet);
    }

    public IapControlView(Context context) {
        this(context, null);
    }

    public IapControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IapControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        binding = ViewControlIapBinding.inflate(LayoutInflater.from(context), this, true);

    }

    public void startIap(String path, onIapListener listener) {
        this.listener = listener;
        this.index = 0;
        // A file that is missing, empty, too big or unreadable leaves no buffer: the upload does
        // not start and failure shows at once.
        this.buffer = null;
        binding.title.setText(getResources().getString(R.string.iap_progress_fmt, 0));
        binding.sb.setProgress(0);
        File file = new File(path);
        if (file.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                int len = (int) file.length();
                // Accepts files of 1 to 524287 bytes.
                if (len > 0 && len < 512 * 1024) {
                    byte[] data = new byte[len];
                    fileInputStream.read(data, 0, len);
                    buffer = data;
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (buffer == null) {
            post(rFail);
            return;
        }
        postDelayed(rFail, 10 * 1000);
        this.listener.onStart();
    }

    /**
     * Clearing the listener makes any pending 50 ms repost return at once, so the send loop ends
     * here.
     */
    private void stopIap() {
        removeCallbacks(rFail);
        if (listener != null) {
            listener.onStop();
        }
        listener = null;
    }

    public void updateIapStatus(int state) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case 1:
                byte[] packet = getBuffer(index);
                // Once getBuffer returns null, nothing more is scheduled and the timer stays
                // armed, so status 11 must arrive within 10 s of the last chunk or failure is
                // shown.
                if (packet != null) {
                    listener.onData(packet);
                    postDelayed(() -> {
                        updateIapStatus(1);
                    }, 50);
                    // For a 1000-byte file, the first chunk gives 1 * 57 * 100 / 1000 = 5 in int
                    // math. The 18th chunk, a 31-byte tail, gives 1026 * 100 / 1000 = 102, which
                    // is capped to 100.
                    int progress = ++index * this.packet.length * 100 / buffer.length;
                    progress = progress <= 100 ? progress : 100;
                    binding.sb.setProgress(progress);
                    binding.title.setText(getResources().getString(R.string.iap_progress_fmt, progress));
                    removeCallbacks(rFail);
                    postDelayed(rFail, 10 * 1000);
                }
                break;
            case 11:
                removeCallbacks(rFail);
                binding.title.setText(getResources().getString(R.string.iap_success));
                postDelayed(() -> {
                    stopIap();
                }, 3000);
                break;
            default:
                // Removes the pending timer first so failure is not shown twice.
                removeCallbacks(rFail);
                post(rFail);
                break;
        }
    }

    /**
     * Returns the shared packet array, which the next call overwrites, so onData must copy it to
     * keep it. The last chunk is a new array of what remains, so packet stays 57 bytes long. No
     * length goes to the module, so a chunk under 57 bytes marks the end: a file whose length is a
     * multiple of 57 ends with an empty chunk.
     */
    private byte[] getBuffer(int index) {
        if (buffer == null) {
            return null;
        }
        int subLen = packet.length;
        int bufLen = buffer.length;
        int next = index * subLen;
        int end = next + subLen;
        if (next > bufLen) {
            return null;
        }
        if (end > bufLen) {
            return Arrays.copyOfRange(buffer, next, bufLen);
        }
        System.arraycopy(buffer, next, packet, 0, packet.length);
        return packet;
    }
}
