package com.renvanor.dab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.renvanor.dab.databinding.ActivityMainBinding;
import com.renvanor.dab.stub.DabModule;
import com.renvanor.dab.stub.ShadowDabUsbManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: the app on a head-unit screen with the DAB module stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public abstract class DabScreen {
    protected DabModule module;
    protected ActivityController<MainActivity> controller;
    protected ActivityMainBinding binding;

    /** A station table of these lines ("name | ensemble | pty | MHz | rssi | dls | image"). */
    protected static File table(String... lines) throws Exception {
        File f = File.createTempFile("stations", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        return f;
    }

    /** Plugs a module with this table in (null: none), then starts the app as the launcher does. */
    protected void start(File table, boolean scanned) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        if (table != null) {
            module = DabModule.plugIn(table, scanned);
            MyApp.getInstance().setScanned(scanned);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        binding = controller.get().binding;
    }

    /** Runs main-thread work, without moving the clock, until the condition holds (5 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (module != null) {
            module.unplug();
        }
        ShadowDabUsbManager.grant = true;
    }
}
