// Example of the client library against the two stand-in services (README); run it with
//   mvn -B -q test -Dtest=CarExample -Dsurefire.failIfNoSpecifiedTests=false
package com.renvanor.stub;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.SensorEvent;
import android.location.Location;

import com.renvanor.data.model.UserInfo;
import com.renvanor.ipc.CarManager;
import com.renvanor.ipc.ExecCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarExample {
    @Test
    public void run() {
        // The two services of other apps, here stand-ins bound under their component names.
        Application app = RuntimeEnvironment.getApplication();
        DataServiceStub data = new DataServiceStub();
        data.serial.userInfo = new UserInfo();
        data.serial.userInfo.imei = "860000000000017";
        data.serial.userInfo.vin = "WDB00000000000042";
        data.install(app);
        UvcServiceStub uvc = new UvcServiceStub(2).install(app);

        CarManager car = CarManager.getInstance();
        car.init(new CarManager.Callback() {
            public void onInitSuccess() {
                System.out.println("init success");
            }

            public void onLocation(boolean ok, int type, Location loc) {
                System.out.println("location " + loc);
            }

            public void onCheatType(int type) {
                System.out.println("cheat type " + type);
            }

            public void onCarInfo(int type, int v) {
                System.out.println("car info " + type + " " + v);
            }

            public void onCellInfo(String iccid, int date, int csq, int card) {
                System.out.println("cell info " + iccid);
            }

            public void onEncodeResult(byte[] data, int w, int h, long pts, int len) {
                System.out.println("frame " + new String(data) + " pts " + pts);
            }

            public void onEncodeData(byte[] data, int size, int type, long pts, int interval) {
            }

            public void onSensorChanged(SensorEvent event) {
            }
        });
        shadowOf(getMainLooper()).idle(); // both services connect on the main thread

        System.out.println("imei " + car.getImei() + ", vin " + car.getVin());
        car.train(true);
        car.lockDevice(true);
        System.out.println("service: training " + data.serial.training + ", locked " + data.serial.locked);
        data.serial.sendCarInfo(72, 2100);
        shadowOf(getMainLooper()).idle();

        ExecCallback print = new ExecCallback() {
            public void onSuccess(String data) {
                System.out.println("success " + data);
            }

            public void onFailure(String message) {
                System.out.println("failure " + message);
            }
        };
        car.startPreview(1, print);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // frames at 0, 40, 80 ms
        car.takePicture(print);
        car.stopPreview();
        car.startPreview(7, print);
        car.release();
        System.out.println("released; clients left: " + data.serial.callbacks.size() + " + " + uvc.callbacks.size());
    }
}
