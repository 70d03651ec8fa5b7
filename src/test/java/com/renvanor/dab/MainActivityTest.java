/*
 * Screen tests of MainActivity, driven through a module plugged in from a station table. They
 * check the tip text with no module or no USB host, and the commands sent and row selected when a
 * saved station resumes after a late permission grant. They also cover an unplug that races the
 * grant, scan progress with empty and two-station tables, and playback of a tapped row down to the
 * PCM written out. The last test checks that the list is cleared on unplug.
 */
package com.renvanor.dab;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.renvanor.dab.stub.DabModule;
import com.renvanor.dab.stub.ShadowDabUsbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends DabScreen {
    /**
     * Table lines follow the order name | ensemble | pty | MHz | rssi | dls, with no image field.
     */
    private static final String A = "Aurora | North Mux | 10 | 225.648 | 4 | Hi";
    private static final String B = "Metro | Metro DAB | 1 | 222.064 | 3 | Yo";
    /**
     * The info line expected while station B plays.
     */
    private static final String INFO_B = "Metro DAB | News | 11D 222.064 MHz";

    private String tip() {
        return binding.tip.getText().toString();
    }

    private int rows() {
        return binding.rv.getAdapter().getItemCount();
    }

    /**
     * Idling first lets pending layout run; findViewHolderForAdapterPosition returns null for a
     * row that has not been laid out.
     */
    private View row(int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return binding.rv.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void tipWithoutModuleOrUsbHost() throws Exception {
        start(null, false);
        assertEquals(MyApp.loadString(R.string.tip_no_usb), tip());
        // The first activity is torn down before a new one is built with the USB host feature
        // switched off, which start() had switched on.
        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        binding = controller.get().binding;
        assertEquals(MyApp.loadString(R.string.tip_not_support), tip());
    }

    @Test
    public void connectRestoresListAndResumesSavedStation() throws Exception {
        // With the grant refused, the module gets no commands and the tip stays on loading.
        ShadowDabUsbManager.grant = false;
        MyApp.getInstance().setPlayIndex(1);
        start(table(A, B), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyApp.loadString(R.string.tip_loading), tip());
        assertTrue(module.commands().isEmpty());

        ShadowDabUsbManager.grant = true; // plugged in again: the attach intent reaches the activity
        controller.newIntent(new Intent());
        waitFor(() -> binding.dabInfo.getText().toString().equals(INFO_B));
        assertEquals(List.of((byte) 0x30, (byte) 0x0C, (byte) 0x47, (byte) 0x44), module.codes().subList(0, 4));
        // The fourth command's second payload byte equals the play index of 1 saved above.
        assertEquals(1, module.commands().get(3).payload()[1]);
        assertEquals("", tip());
        assertEquals(2, rows());
        assertFalse(row(0).findViewById(R.id.item_title).isSelected());
        assertTrue(row(1).findViewById(R.id.item_title).isSelected());
    }

    @Test
    public void unpluggedBeforeTheGrantArrives() throws Exception {
        ShadowDabUsbManager.grant = false;
        start(table(A), true);
        ShadowDabUsbManager.grant = true;
        controller.get().onNewIntent(new Intent()); // asks again; the answer waits on the main thread
        // The module is unplugged before idle() runs the queued answer; afterwards no command has
        // reached it.
        module.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(module.commands().isEmpty());
        assertEquals(MyApp.loadString(R.string.tip_loading), tip());
    }

    @Test
    public void scanShowsProgressThenListOrScanTip() throws Exception {
        List<String> tips = new ArrayList<>();
        String scanTip = MyApp.loadString(R.string.tip_scan);
        start(table(), false);
        // The watcher keeps every tip text, including short-lived progress texts that the polling
        // in waitFor could miss.
        binding.tip.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) {
                tips.add(s.toString());
            }
            public void afterTextChanged(Editable s) { }
        });
        waitFor(() -> tip().equals(scanTip));
        binding.scan.performClick();
        // With an empty table, the scan ends at 100 % with no stations and the scan tip comes
        // back.
        waitFor(() -> tips.contains(scanFmt(100, 0)) && tip().equals(scanTip));

        module.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        // A second module with two stations is reached through a new intent, as on a replug.
        module = DabModule.plugIn(table(A, B), false);
        controller.newIntent(new Intent());
        waitFor(() -> tip().equals(scanTip));
        binding.scan.performClick();
        waitFor(() -> rows() == 2);
        // Progress 0/0, 50/1 and 100/2 must all have been shown during the two-station scan.
        assertTrue(tips.containsAll(List.of(scanFmt(0, 0), scanFmt(50, 1), scanFmt(100, 2))));
        assertEquals("", tip());
    }

    private String scanFmt(int progress, int stations) {
        return MyApp.getInstance().getString(R.string.scan_fmt, progress, stations);
    }

    @Test
    public void tappingRowPlaysIt() throws Exception {
        start(table(A, B), true);
        // station 0 resumed and its polled state has come back
        waitFor(() -> binding.dls.getText().toString().equals("Hi"));
        // Collects every byte written to any AudioTrack through the shadow's static listener.
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, bytes, format) -> pcm.write(bytes, 0, bytes.length);
        ShadowAudioTrack.addAudioDataListener(audio);
        // the start of station 1's tone, 880 Hz
        short v = (short) (8000 * Math.sin(2 * Math.PI * 880 / 48000));
        // 8000 × sin(2π·880/48000) is about 919, stored low byte first. ISO-8859-1 maps each byte
        // to one char, so the pattern of two zero samples followed by two samples of that value
        // can be found with contains.
        String tone = new String(new byte[]{0, 0, 0, 0, (byte) v, (byte) (v >> 8), (byte) v, (byte) (v >> 8)}, ISO_8859_1);

        row(1).performClick();
        waitFor(() -> binding.dabInfo.getText().toString().equals(INFO_B)
                && new String(pcm.toByteArray(), ISO_8859_1).contains(tone));
        // The listener was registered statically, so it is removed before the test ends.
        ShadowAudioTrack.removeAudioDataListener(audio);
        // Tapping row 1 also saved it as the play index.
        assertEquals(1, MyApp.getInstance().getPlayIndex());
    }

    @Test
    public void unplugClearsList() throws Exception {
        start(table(A), true);
        waitFor(() -> rows() == 1);
        module.unplug();
        waitFor(() -> tip().equals(MyApp.loadString(R.string.tip_no_usb)));
        assertEquals(0, rows());
    }
}
