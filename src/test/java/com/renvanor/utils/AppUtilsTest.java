/*
 * A single Robolectric test that walks through the AppUtils helpers against shadowed framework
 * services. It covers process and system-service lookups, system properties, the click-interval
 * guard, running-service and top-task queries, and starting activities by package, action or home.
 * It also checks resolving an implicit service intent, media-key broadcasts and listing mounted
 * storage volumes. Each block sets up the shadow state it needs right before calling the helper.
 * The assertions pin down intent flags and the empty or unmatched cases.
 */
package com.renvanor.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void appUtilsWork() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppUtils.getApplication());
        // Under Robolectric the current process is the JVM, so its name contains "java"; a pid of
        // -1 gives "unknown".
        assertTrue(AppUtils.getProcessName((int) ProcessHandle.current().pid()).contains("java"));
        assertEquals("unknown", AppUtils.getProcessName(-1));
        assertNotNull(AppUtils.getService(Context.AUDIO_SERVICE));
        assertNull(AppUtils.getService("no.such.service"));
        assertEquals("def", AppUtils.getSystemProperty("test.utils.prop", "def"));
        AppUtils.setSystemProperty("test.utils.prop", "on");
        assertEquals("on", AppUtils.getSystemProperty("test.utils.prop", "def"));
        // The first call records the click and returns false, and a second call within 10 s counts
        // as fast. With a 0 ms window nothing counts as fast.
        assertFalse(AppUtils.isFastClick(10_000));
        assertTrue(AppUtils.isFastClick(10_000));
        assertFalse(AppUtils.isFastClick(0));

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo s = new ActivityManager.RunningServiceInfo();
        s.service = new ComponentName("p", "p.Svc");
        shadowOf(am).setServices(Collections.singletonList(s));
        // The service is matched by its class name.
        assertTrue(AppUtils.isServiceRunning(app, "p.Svc"));
        assertFalse(AppUtils.isServiceRunning(app, "p.Other"));
        // With no running tasks the top package is an empty string, not null.
        assertEquals("", AppUtils.getTopPackageName(app));
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName("top.pkg", "top.pkg.A");
        shadowOf(am).setTasks(Collections.singletonList(t));
        assertEquals("top.pkg", AppUtils.getTopPackageName(app));

        PackageManager pm = app.getPackageManager();
        assertTrue(AppUtils.isAppInstalled(app, app.getPackageName()));
        assertFalse(AppUtils.isAppInstalled(app, "no.such.pkg"));
        ComponentName main = new ComponentName("p", "p.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, f);
        // Finds the package's MAIN/LAUNCHER activity and starts it in a new task. The mask check
        // allows other flags on the intent.
        assertTrue(AppUtils.startActivityFromPackageName(app, "p"));
        Intent i = shadowOf(app).getNextStartedActivity();
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        assertEquals(main, i.getComponent());
        assertEquals(newTask, i.getFlags() & newTask);
        // An unknown package returns false and starts nothing.
        assertFalse(AppUtils.startActivityFromPackageName(app, "no.such.pkg"));
        assertNull(shadowOf(app).getNextStartedActivity());
        AppUtils.startActivity(app, "a.X", Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("a.X", i.getAction());
        // The string becomes the action, and the flags are exactly the new-task pair plus the ones
        // passed in.
        assertEquals(newTask | Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
        Activity activity = Robolectric.buildActivity(Activity.class).get(); // no NEW_TASK: needs an Activity
        AppUtils.startActivityHome(activity);
        i = shadowOf(activity).getNextStartedActivity();
        assertTrue(i.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());

        // Registers p.One for act.one, and both p.Two and p.Three for act.two.
        for (String cls : new String[]{"p.One", "p.Two", "p.Three"}) {
            ComponentName cn = new ComponentName("p", cls);
            shadowOf(pm).addServiceIfNotPresent(cn);
            shadowOf(pm).addIntentFilterForService(cn, new IntentFilter(cls.equals("p.One") ? "act.one" : "act.two"));
        }
        i = AppUtils.createExplicitFromImplicitIntent(app, "act.one");
        assertEquals(new ComponentName("p", "p.One"), i.getComponent());
        assertEquals("act.one", i.getAction());
        // An action matched by two services gives null, and so does an action matched by none.
        // Only a single match becomes an explicit intent.
        assertNull(AppUtils.createExplicitFromImplicitIntent(app, "act.two"));
        assertNull(AppUtils.createExplicitFromImplicitIntent(app, "act.none"));

        AppUtils.sendMediaKeyCode(app, KeyEvent.KEYCODE_MEDIA_NEXT, "m.pkg");
        AppUtils.sendMediaKeyCode(app, KeyEvent.KEYCODE_MEDIA_PLAY, "");
        // The second call's broadcast sits at index 1, so each call sends one broadcast, carrying
        // the key-up event.
        Intent b = shadowOf(app).getBroadcastIntents().get(0);
        KeyEvent k = b.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, b.getAction());
        assertEquals(KeyEvent.ACTION_UP, k.getAction());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, k.getKeyCode());
        assertEquals("m.pkg", b.getPackage());
        // An empty package leaves the broadcast without a target package.
        assertNull(shadowOf(app).getBroadcastIntents().get(1).getPackage());

        String primary = Environment.getExternalStorageDirectory().getPath();
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Adds a removable mounted volume, then the primary one, then a removable unmounted
        // volume.
        shadowOf(sm).addStorageVolume(volume("/mnt/usb1", true, Environment.MEDIA_MOUNTED));
        shadowOf(sm).addStorageVolume(volume(primary, false, Environment.MEDIA_MOUNTED));
        shadowOf(sm).addStorageVolume(volume("/mnt/usb2", true, Environment.MEDIA_UNMOUNTED));
        // Unmounted volumes are skipped. With true the primary volume is included and comes first,
        // though it was added second; with false only removable ones are returned.
        assertEquals(Arrays.asList(primary, "/mnt/usb1"), AppUtils.getVolumePaths(app, true));
        assertEquals(Arrays.asList("/mnt/usb1"), AppUtils.getVolumePaths(app, false));
    }

    private static StorageVolume volume(String path, boolean removable, String state) {
        // Uses the framework's full constructor. The volume is primary exactly when it is not
        // removable, and it carries the given mount state.
        return new StorageVolume(path, new File(path), new File(path), path, !removable, removable,
                false, false, false, 0, Process.myUserHandle(), null, null, state);
    }
}
