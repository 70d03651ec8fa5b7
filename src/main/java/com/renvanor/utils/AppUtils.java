/*
 * Static Android helpers for the app context, process and service lookup, activity launching,
 * media keys, click throttling, storage volumes and system properties. Many reach hidden framework
 * classes by reflection and swallow failures. In those cases they return null, a default or a
 * partial result instead of throwing. The only shared state is lastClickTime, used by isFastClick.
 */
package com.renvanor.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    private AppUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Tries ActivityThread.currentApplication first and falls back to
     * AppGlobals.getInitialApplication; returns null if both reflective calls fail or yield null.
     */
    public static Application getApplication() {
        Application application = null;
        // method 1
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getDeclaredMethod("currentApplication");
            currentApplication.setAccessible(true);
            application = (Application) currentApplication.invoke(null);
        } catch (Exception e) {
        }

        if (application != null) {
            return application;
        }

        // method 2
        try {
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method getInitialApplication = appGlobals.getDeclaredMethod("getInitialApplication");
            getInitialApplication.setAccessible(true);
            application = (Application) getInitialApplication.invoke(null);
        } catch (Exception e) {
        }
        return application;
    }

    /**
     * Looks up a system service binder by name through the hidden ServiceManager.getService; any
     * reflection failure yields null.
     */
    public static IBinder getService(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method getService = clazz.getMethod("getService", String.class);
            return (IBinder) getService.invoke(null, name);
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds no newline, so readLine returns the whole content, and trim strips
            // edge characters up to space, trailing NUL bytes included. An empty file makes
            // readLine return null, which is returned as is. "unknown" comes back only when
            // opening or reading throws.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable ignored) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
        return "unknown";
    }

    public static boolean isServiceRunning(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 40 running services and matches on the class name alone, whatever its
        // package.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(40)) {
            if (name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // NameNotFoundException means the package is absent and leaves installed false.
            installed = pm.getApplicationInfo(pkg, 0) != null;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return installed;
    }

    public static boolean startActivityFromPackageName(Context context, String pkg) {
        // Returns false without starting anything when the package has no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return true;
        }
        System.out.println("---> start Activity err: " + pkg);
        return false;
    }

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String action, int flags) {
        Intent intent = new Intent(action);
        // Caller flags are OR'd onto NEW_TASK and RESET_TASK_IF_NEEDED, so they add to those two
        // and cannot remove them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | flags);
        context.startActivity(intent);
    }

    public static Intent createExplicitFromImplicitIntent(Context context, String action) {
        Intent implicitIntent = new Intent(action);
        // Above KITKAT, the action is resolved against installed services. An explicit intent
        // comes back only when exactly one service matches, and null for zero or several. On
        // KITKAT or lower the implicit intent is returned unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
            // Make sure only one match was found
            if (resolveInfo == null || resolveInfo.size() != 1) {
                return null;
            }
            ResolveInfo serviceInfo = resolveInfo.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);
            Intent explicitIntent = new Intent(implicitIntent);
            explicitIntent.setComponent(component);
            return explicitIntent;
        }

        return implicitIntent;
    }

    public static void startActivityHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // setFlags replaces all flags with CLEAR_TOP and no NEW_TASK is added, so the context is
        // expected to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Sends only an ACTION_UP key event as an ordered MEDIA_BUTTON broadcast, limited to
     * packageName when it is non-empty.
     */
    public static void sendMediaKeyCode(Context context, int keyCode, String packageName) {
        Intent it = new Intent("android.intent.action.MEDIA_BUTTON");
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        it.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        if (!TextUtils.isEmpty(packageName)) {
            it.setPackage(packageName);
        }
        context.sendOrderedBroadcast(it, null);
    }

    private static long lastClickTime;

    /**
     * With interval 500, a click at 1000 ms after an accepted one at 0 returns false and moves the
     * reference to 1000. A click at 1300 then returns true and leaves it at 1000. Rapid clicks
     * stay blocked until 500 ms after the last slow one.
     */
    public static boolean isFastClick(long interval) {
        long time = System.currentTimeMillis();
        boolean isFast = (time - lastClickTime) < interval;
        // only a slow click resets the reference time
        if (!isFast) {
            lastClickTime = time;
        }
        return isFast;
    }

    /**
     * Package of the top activity in the most recent task, or an empty string when no task is
     * reported.
     */
    public static String getTopPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            return taskInfo.get(0).topActivity.getPackageName();
        }
        return "";
    }

    /**
     * Primary external storage directory path; getVolumePaths removes exactly this string when all
     * is false.
     */
    public static String getInternalStoragePath () {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Lists mounted volume paths by reflection on StorageVolume: getStorageVolumes above M,
     * getVolumeList at M or below. Non-removable volumes go to the front and removable ones are
     * appended, so mounted [sd card, internal] yields [internal, sd card]. A reflection failure is
     * printed, and the paths collected up to that point are returned.
     */
    public static List<String> getVolumePaths(Context context, boolean all) {
        List<String> paths = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Method getVolumes;
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getState = storageVolumeClazz.getMethod("getState");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            List<Object> storageVolumes;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                getVolumes = StorageManager.class.getMethod("getStorageVolumes");
                storageVolumes = (List<Object>) getVolumes.invoke(storageManager);
            } else {
                getVolumes = StorageManager.class.getMethod("getVolumeList");
                Object[] vols = (Object[]) getVolumes.invoke(storageManager);
                storageVolumes = new ArrayList<>(Arrays.asList(vols));
            }

            for (Object v : storageVolumes) {
                if (Environment.MEDIA_MOUNTED.equals(getState.invoke(v))) {
                    if ((boolean) isRemovable.invoke(v)) {
                        paths.add((String) getPath.invoke(v));
                    } else {
                        paths.add(0, (String) getPath.invoke(v));
                    }
                }
            }

            if (!all) {
                String internal = getInternalStoragePath();
                // Removes the internal path by exact string match; a differently spelled path for
                // the same volume stays in the list.
                paths.remove(internal);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return paths;
    }

    /**
     * Reads through the hidden SystemProperties.get and returns def when the value is empty or any
     * reflection step fails.
     */
    public static String getSystemProperty(String propName, String def) {
        String str;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("get", String.class);
            str = (String) method.invoke(null, propName);
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Writes through the hidden SystemProperties.set; any failure is silently ignored.
     */
    public static void setSystemProperty(String name, String val) {
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getDeclaredMethod("set", String.class, String.class);
            method.invoke(null, name, val);
        } catch (Exception ignored) {
        }
    }
}
