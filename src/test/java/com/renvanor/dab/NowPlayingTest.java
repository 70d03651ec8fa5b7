/*
 * Tests of the now-playing panel with two stations, A and B, that share one ensemble and
 * frequency. They run in Robolectric's native graphics mode so that text is measured and images
 * are decoded at real sizes. Three tests start on A, move to B with the next button and check that
 * the DLS text, slide show and RSSI icon follow. The others check the linking overlay against the
 * module's link setting, teardown during the volume ramp, and how audio focus changes stop and
 * restart PCM writes.
 */
package com.renvanor.dab;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest extends DabScreen {
    /**
     * Long enough that one line of the DLS view cannot hold it.
     */
    private static final String LONG = "Morning Pop with Ana and Leo: the best new songs until ten, then the chart show";

    /** Plays A (RSSI 1, DLS "Hi A", slide.jpg); B (RSSI 5, no image) has this DLS. */
    private void startAB(String dlsB) throws Exception {
        // Only A's line has an image field, resolved against the working directory.
        start(table("A | E | 1 | 225.648 | 1 | Hi A | " + new File("stubs/slide.jpg").getAbsolutePath(),
                "B | E | 2 | 225.648 | 5 | " + dlsB), true);
    }

    private static void poll() {
        // Moves the main looper's clock 1 s ahead and runs the work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dlsShowsScrollsAndIsClearedByTheNextStation() throws Exception {
        startAB(LONG);
        waitFor(() -> "Hi A".contentEquals(binding.dls.getText()));
        // Records every DLS text set from here on.
        List<String> shown = new ArrayList<>();
        binding.dls.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) {}
        });
        binding.next.performClick();
        waitFor(() -> LONG.contentEquals(binding.dls.getText()));
        // The DLS is first cleared and then set to B's text, with nothing in between.
        assertEquals(Arrays.asList("", LONG), shown);
        // one line too narrow for the text: it scrolls
        assertEquals(TextUtils.TruncateAt.MARQUEE, binding.dls.getEllipsize());
        assertTrue(binding.dls.isSingleLine());
        int w = binding.dls.getWidth();
        // The measured text is wider than the laid-out view, which needs a nonzero width from the
        // native layout.
        assertTrue(w > 0 && binding.dls.getPaint().measureText(LONG) > w);
    }

    private Bitmap slide() {
        // Assumes the slide view holds a BitmapDrawable.
        return ((BitmapDrawable) binding.slideShow.getDrawable()).getBitmap();
    }

    @Test
    public void slideShowIsRebuiltFromPacketsAndResetByTheNextStation() throws Exception {
        startAB("Hi B");
        poll(); // the first answer after PLAY only clears the slots
        waitFor(() -> slide().getWidth() == 200); // not the placeholder's 320
        assertEquals(150, slide().getHeight());
        binding.next.performClick();
        // B has no image, so the view returns to the ic_slide_show resource.
        waitFor(() -> shadowOf(binding.slideShow.getDrawable()).getCreatedFromResId() == R.drawable.ic_slide_show);
    }

    @Test
    public void rssiSetsTheIconLevel() throws Exception {
        startAB("Hi B");
        // The level follows each station's table RSSI: 1 for A, then 5 for B.
        waitFor(() -> binding.rssi.getDrawable().getLevel() == 1);
        binding.next.performClick();
        waitFor(() -> binding.rssi.getDrawable().getLevel() == 5);
    }

    @Test
    public void linkingOverlayShowsWhileTheModuleLinks() throws Exception {
        startAB("Hi B");
        waitFor(() -> "Hi A".contentEquals(binding.dls.getText()));
        assertEquals(View.GONE, binding.linking.getVisibility());
        // setup, Linking page, On
        binding.setup.performClick();
        RecyclerView menu = controller.get().findViewById(R.id.rv_menu);
        // Waits until the menu has laid out row 2, so that its holder exists.
        waitFor(() -> menu.findViewHolderForAdapterPosition(2) != null);
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        controller.get().findViewById(R.id.r10).performClick();
        // The radio click reaches the module before any looper time passes.
        assertTrue(module.linkSetting());
        poll();
        waitFor(() -> binding.linking.getVisibility() == View.VISIBLE);
        // isShown also requires every ancestor to be visible.
        assertTrue(binding.progress.isShown() && binding.title.isShown());
        // r11 turns the setting off; the overlay hides after the next poll.
        controller.get().findViewById(R.id.r11).performClick();
        assertFalse(module.linkSetting());
        poll();
        waitFor(() -> binding.linking.getVisibility() == View.GONE);
    }

    @Test
    public void closingDuringTheVolumeRamp() throws Exception {
        AtomicInteger pcm = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> pcm.addAndGet(bytes.length));
        ShadowChoreographer.setPaused(true); // frames wait for the clock
        startAB("Hi B");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the first frame lays the list out
        waitFor(() -> pcm.get() > 0); // playing: the 1 s volume ramp has begun
        // The activity is destroyed while the ramp still has frames pending; the test passes if
        // nothing throws.
        controller.pause().stop().destroy();
        // Cleared so that the @After stop() does not destroy the activity a second time.
        controller = null;
        poll(); // the rest of the ramp finds the track released
    }

    @Test
    public void audioFocusLossStopsPcmAndGainBringsItBack() throws Exception {
        AtomicInteger pcm = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> pcm.addAndGet(bytes.length));
        startAB("Hi B");
        waitFor(() -> pcm.get() > 0);
        ShadowAudioManager am = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
        ShadowAudioManager.AudioFocusRequest asked = am.getLastAudioFocusRequest(); // by onResume
        assertEquals(AUDIOFOCUS_GAIN, asked.durationHint);
        // Each kind of loss is tried in turn, and each is followed by a regain.
        for (int loss : new int[]{AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
            asked.listener.onAudioFocusChange(loss);
            Thread.sleep(100); // a write under way may still land
            pcm.set(0);
            // These sleeps are wall-clock, not looper time: 200 ms with no bytes written shows
            // that writing has stopped.
            Thread.sleep(200);
            assertEquals(0, pcm.get());
            asked.listener.onAudioFocusChange(AUDIOFOCUS_GAIN);
            // Writes must resume after the regain before the next loss is tried.
            waitFor(() -> pcm.get() > 0);
        }
    }
}
