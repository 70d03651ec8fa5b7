/*
 * Keeps two app-wide settings in memory, a scanned flag and a play index, and writes each change
 * through MySp so that they survive restarts. onCreate publishes the instance and then loads both
 * values from storage, with false and 0 when nothing is stored. Both setters need sp, so they can
 * only be used once onCreate has run.
 */
package com.renvanor.dab;

import android.app.Application;

/**
 * Holds the last created instance; getInstance and loadString see null before onCreate has run.
 */
public class MyApp extends Application {
    private static MyApp instance;
    private MySp sp;

    public static MyApp getInstance() {
        return instance;
    }
    public static String loadString(int id) { return instance.getString(id); }
    private boolean scanned;
    public boolean isScanned() { return scanned; }
    public void setScanned(boolean enabled) {
        // Storage is written only when the value really changes, so setting the same value again
        // costs no disk write.
        if (enabled != scanned) {
            scanned = enabled;
            sp.putBoolean("scan", scanned);
        }
    }
    private int playIndex;
    public int getPlayIndex() { return playIndex; }
    public void setPlayIndex(int index) {
        if (index != playIndex) {
            playIndex = index;
            sp.putInt("index", playIndex);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        System.out.println("23/12/20 11:35");
        instance = this;

        // sp has to exist before the two reads below, and before any setter is called.
        sp = new MySp(this);
        scanned = sp.getBoolean("scan", false);
        playIndex = sp.getInt("index", 0);
    }
}
