// Stand-in for the head unit that hosts the app: not a real device. Starts MainActivity under
// Robolectric on a landscape 1024x600 screen with the DAB module stand-in plugged in, saves
// target/screen.png and prints the texts on the screen (README: "Start").
//   mvn -B -q test -Dtest=DabHost -Dsurefire.failIfNoSpecifiedTests=false [-Dtable=FILE | -Dtable=none]
package com.renvanor.dab.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvanor.dab.MainActivity;
import com.renvanor.dab.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DabHost {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        String table = System.getProperty("table", DabModule.SAMPLE.getPath());
        DabModule module = "none".equals(table) ? null : DabModule.plugIn(new File(table), true);
        MyApp.getInstance().setScanned(module != null); // the module's stations were scanned before
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // three seconds for the module to answer: list, playing station, its DLS and slideshow
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        View root = controller.get().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png; texts shown:");
        print(root);
        controller.pause().stop().destroy();
        if (module != null) {
            module.unplug();
        }
    }

    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
