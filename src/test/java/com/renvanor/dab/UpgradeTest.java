/*
 * Robolectric tests for the firmware upgrade. A temporary directory registered as a removable
 * volume holds the file, and the setup menu's first row followed by Yes starts the upgrade. The
 * tests then read the module's recorded commands and the progress panel. The main looper only
 * moves when a test idles it, so the 50 ms chunk timer, the panel's 3 s stay after a result and
 * the 10 s silence limit all run under the test's control. The tests cover the storage permission
 * request, which volumes are searched, chunk sizes and progress, and the ways an upgrade fails.
 */
package com.renvanor.dab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Collectors;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** Setup > Upgrade > Yes: the firmware file on a removable volume goes to the module. */
public class UpgradeTest extends DabScreen {
    private final Application app = RuntimeEnvironment.getApplication();
    private File usb;

    private void volume(File dir, boolean removable) {
        dir.mkdirs();
        // Removable volumes are built as non-primary and the others as primary. The directory's
        // name serves as the volume id.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume.Builder(
                dir.getName(), dir, "", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setRemovable(removable).setPrimary(!removable).build());
    }

    /** A removable volume, then the app with a module, storage allowed or not. */
    private void begin(boolean allowed) throws Exception {
        // A fresh temporary directory per test keeps one test's files out of another.
        usb = Files.createTempDirectory("usb").toFile();
        volume(usb, true);
        if (allowed) {
            shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE");
        }
        // Waiting for the module's first command means the app's opening exchange is under way
        // before a test starts clicking.
        start(table("A | E | 1 | 225.648 | 3 | Hi"), false);
        waitFor(() -> !module.codes().isEmpty());
    }

    private void upgrade() throws Exception {
        binding.setup.performClick();
        RecyclerView menu = binding.scv.findViewById(R.id.rv_menu);
        // Menu holders appear only after a layout pass, so the wait polls until row 0, the upgrade
        // entry, exists.
        waitFor(() -> menu.findViewHolderForAdapterPosition(0) != null);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        binding.scv.findViewById(R.id.yes).performClick();
        // Runs what the clicks posted to the main thread, so on return the permission request or
        // the upgrade's first step has happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long readies() {
        // Each started upgrade sends one 0x49 command, whose payload the chunk test reads as
        // "upgrade".
        return module.codes().stream().filter(c -> c == 0x49).count();
    }

    private TextView title() {
        return binding.iap.findViewById(R.id.title);
    }

    /** Runs the 50 ms chunk timer until the module's "done" shows. */
    private void finish() throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return title().getText().toString().equals(app.getString(R.string.iap_success));
        });
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void answer(int[] results) {
        ShadowActivity.PermissionsRequest r = shadowOf(controller.get()).getLastRequestedPermission();
        // Feeds the most recent permission request the given results, as the system would.
        controller.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    @Test
    public void storagePermission() throws Exception {
        begin(false);
        Files.write(new File(usb, "MCU_DAB220_Upgrade.bin").toPath(), new byte[100]);
        upgrade();
        answer(new int[]{-1, -1}); // denied, no rationale (Robolectric default): for good
        // EasyPermissions sends a request that was denied for good to its app-settings screen, so
        // the next started activity is its holder.
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, readies());
        upgrade();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        // An all-zero array grants both permissions, so this time the upgrade starts.
        answer(new int[2]);
        waitFor(() -> readies() == 1);
        finish();
        // Lets the success panel go away before the next attempt.
        idleFor(3000);
        upgrade(); // already granted: starts without asking
        waitFor(() -> readies() == 2);
    }

    @Test
    public void fileOnlyOnRemovableVolumesInAnyCase() throws Exception {
        File primary = Environment.getExternalStorageDirectory();
        volume(primary, false);
        // A file on the primary, non-removable volume is ignored.
        Files.write(new File(primary, "MCU_DAB220_Upgrade.bin").toPath(), new byte[100]);
        begin(true);
        upgrade();
        assertEquals(app.getString(R.string.toast_not_upgrade_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, binding.iap.getVisibility());
        assertEquals(0, readies());
        // This name differs from the usual one only in letter case and still starts the upgrade,
        // so the name is matched without regard to case.
        Files.write(new File(usb, "mcu_dab220_upgrade.BIN").toPath(), new byte[100]);
        upgrade();
        waitFor(() -> readies() == 1);
    }

    @Test
    public void sendsChunksShowsProgressAndSuccess() throws Exception {
        begin(true);
        byte[] data = new byte[1000];
        new Random().nextBytes(data);
        File file = new File(usb, "MCU_DAB220_Upgrade.bin");
        Files.write(file.toPath(), data);
        upgrade();
        ProgressBar sb = binding.iap.findViewById(R.id.sb);
        // 57 of 1000 bytes is 5.7 percent, which the bar shows as 5.
        waitFor(() -> sb.getProgress() == 5); // status 1: the first 57 of 1000 bytes
        assertEquals(app.getString(R.string.iap_progress_fmt, 5), title().getText().toString());
        // Back during an upgrade leaves the activity open.
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        finish();
        assertEquals(100, sb.getProgress());
        idleFor(3000);
        assertEquals(View.GONE, binding.iap.getVisibility());
        // 2 * 57 bytes: the last chunk is empty
        Files.write(file.toPath(), Arrays.copyOf(data, 114));
        upgrade();
        finish();
        // 17 chunks of 57 make 969 bytes, and a 31-byte chunk brings the total to 1000. The
        // 114-byte file splits into two full chunks followed by a zero-length one. Chunks are the
        // 0x4A commands, shown here by payload length.
        assertEquals("upgrade," + "57,".repeat(17) + "31,upgrade,57,57,0", module.commands().stream()
                .filter(c -> c.code() == 0x49 || c.code() == 0x4A)
                .map(c -> c.code() == 0x49 ? new String(c.payload()) : "" + c.payload().length)
                .collect(Collectors.joining(",")));
        // The module keeps every chunk it got: first the 1000 bytes of the first file, then the
        // first 114 bytes of the same data.
        byte[] all = Arrays.copyOf(data, 1114);
        System.arraycopy(data, 0, all, 1000, 114);
        assertArrayEquals(all, module.firmware());
    }

    @Test
    public void emptyOrUnreadableFileAfterAnotherNeverStartsAndFails() throws Exception {
        begin(true);
        File file = new File(usb, "MCU_DAB220_Upgrade.bin");
        Files.write(file.toPath(), new byte[100]);
        upgrade();
        finish();
        idleFor(3000);
        // An empty file fails at once, with no start command sent.
        Files.write(file.toPath(), new byte[0]);
        upgrade();
        assertEquals(app.getString(R.string.iap_fail), title().getText().toString());
        idleFor(3000);
        assertEquals(View.GONE, binding.iap.getVisibility());
        file.delete();
        file.mkdir(); // found by name, but cannot be opened
        upgrade();
        assertEquals(app.getString(R.string.iap_fail), title().getText().toString());
        idleFor(3000);
        // Only the first, good upgrade reached the module. Neither failure sent a start or any
        // data.
        assertEquals(1, readies());
        assertEquals(100, module.firmware().length);
    }

    @Test
    public void otherStatusOrSilenceFails() throws Exception {
        begin(true);
        Files.write(new File(usb, "MCU_DAB220_Upgrade.bin").toPath(), new byte[100]);
        module.unplug();
        upgrade();
        // Status 5 is neither progress nor success, so the panel shows failure right away.
        binding.iap.updateIapStatus(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.iap_fail), title().getText().toString());
        idleFor(3000);
        assertEquals(View.GONE, binding.iap.getVisibility());
        upgrade(); // nothing answers
        // With no answers the bar stays at 0 until 10 s after the start, then fails within the
        // last 100 ms.
        idleFor(9900);
        assertEquals(app.getString(R.string.iap_progress_fmt, 0), title().getText().toString());
        idleFor(100);
        assertEquals(app.getString(R.string.iap_fail), title().getText().toString());
        idleFor(3000);
        assertEquals(View.GONE, binding.iap.getVisibility());
    }
}
