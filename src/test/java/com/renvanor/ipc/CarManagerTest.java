/*
 * Robolectric tests for CarManager's bridge to two bound services, a data service with a serial
 * part and a camera service. Both are replaced by stubs installed into the application. Each test
 * begins with init using a recording callback and ends with release. Events are pushed into the
 * stubs, and the test checks the lines the callbacks wrote into got. idle drives the connectors'
 * loopers and then the main looper, and only then do queued events arrive. The tests also cover
 * calls while disconnected, rebinding after the service dies and unbinding on release.
 */
package com.renvanor.ipc;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_GYROSCOPE;
import static android.hardware.Sensor.TYPE_LIGHT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import com.renvanor.data.model.UserInfo;
import com.renvanor.data.serial.SerialManager;
import com.renvanor.stub.DataServiceStub;
import com.renvanor.stub.UvcServiceStub;
import com.renvanor.utils.helper.BaseBinderConnector;
import com.renvanor.uvc.UvcManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow sensor manager starts empty; start adds the three sensors the tests use.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
    private final DataServiceStub data = new DataServiceStub();
    private final UvcServiceStub uvc = new UvcServiceStub(2);
    /**
     * Every callback appends one line here in arrival order, shared by all Rec instances.
     */
    private final List<String> got = new ArrayList<>();
    private CarManager car;

    /**
     * One recorder for every callback interface the code calls, so each callback becomes a line in
     * got.
     */
    class Rec implements CarManager.Callback, UvcManager.Callback, ExecCallback {
        final String tag;

        Rec(String tag) {
            this.tag = tag;
        }

        void log(String s) {
            // Calls made off the main looper get an "off-main " prefix, so any delivery on the
            // wrong thread breaks the expected strings.
            got.add((Looper.myLooper() == getMainLooper() ? tag : "off-main " + tag) + s);
        }

        public void onInitSuccess() { log("init"); }
        public void onLocation(boolean ok, int type, Location l) { log("loc " + ok + type + l.getLatitude()); }
        public void onCheatType(int type) { log("cheat " + type); }
        public void onCarInfo(int type, int v) { log("car " + type + " " + v); }
        public void onCellInfo(String iccid, int date, int csq, int card) { log("cell " + iccid + date + csq + card); }
        public void onEncodeResult(byte[] d, int off, int len, long pts, int type) { log(new String(d, off, len) + " " + pts); }
        /**
         * Raw encoded data is not recorded; only onEncodeResult writes a line.
         */
        public void onEncodeData(byte[] data, int size, int type, long pts, int interval) { }
        public void onSensorChanged(SensorEvent e) { log("sensor " + e.sensor.getType()); }
        public void onSuccess(String d) { log("ok " + d); }
        public void onFailure(String m) { log("fail " + m); }
    }

    @Before
    public void start() {
        for (int type : new int[]{TYPE_ACCELEROMETER, TYPE_GYROSCOPE, TYPE_LIGHT}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        data.install(app);
        uvc.install(app);
        // getInstance returns the shared instance, and the release in the After method pairs with
        // this init.
        car = CarManager.getInstance();
        car.init(new Rec(""));
        // Lets the bindings complete, so each test starts with both services connected and init
        // reported.
        idle(0);
    }

    @After
    public void release() {
        car.release();
    }

    /** Advances the clock, runs what is due on the connectors' threads, then on the main thread. */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }
        // This second main-looper pass runs what the connectors' loopers just posted to it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void initBindsBothServices() {
        assertEquals("[init]", got.toString());
        // One callback on each stub shows that init bound both services and registered exactly
        // once.
        assertEquals(1, data.serial.callbacks.size());
        assertEquals(1, uvc.callbacks.size());
    }

    @Test
    public void eventsReachCallbackOnMainThread() throws Exception {
        Location loc = new Location("gps");
        loc.setLatitude(52.5);
        // The events are sent from a separate thread, not the main one.
        Thread t = new Thread(() -> {
            data.serial.sendLocation(true, 7, loc);
            data.serial.sendCheatType(3);
            data.serial.sendCarInfo(60, 2000);
            data.serial.sendCellInfo("op", 1, 2, 3);
        });
        t.start();
        t.join();
        for (int type : new int[]{TYPE_ACCELEROMETER, TYPE_GYROSCOPE, TYPE_LIGHT}) {
            Sensor s = sensors.getDefaultSensor(type);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[3]).build(), s);
        }
        // Sensor events reach the callback at once, and only the accelerometer (1) and gyroscope
        // (4) are forwarded, not light. The serial events are still waiting for the main looper.
        assertEquals("[init, sensor 1, sensor 4]", got.toString());
        idle(0);
        // "loc true752.5" is ok, type 7 and the latitude run together. The four serial events keep
        // the order in which they were sent.
        assertEquals("[init, sensor 1, sensor 4, loc true752.5, cheat 3, car 60 2000, cell op123]", got.toString());
    }

    @Test
    public void userInfo() {
        // The user info is set after init, so the getters read it from the service when called.
        data.serial.userInfo = new UserInfo();
        data.serial.userInfo.imei = "860000000000017";
        data.serial.userInfo.vin = "WDB00000000000042";
        assertEquals("860000000000017", car.getImei());
        assertEquals("WDB00000000000042", car.getVin());
    }

    @Test
    public void serialCallsReachService() {
        car.train(true);
        car.lockDevice(true);
        SerialManager.getInstance().sendCommand(0x21, new byte[]{1, 2}, 100);
        SerialManager.getInstance().setAllowHalt(true);
        data.serial.simCount = 2;
        assertTrue(data.serial.training && data.serial.locked && data.serial.allowHalt);
        // simCount is changed after init and still comes back, so the count is read from the
        // service on each call.
        assertEquals(2, SerialManager.getInstance().getSimCount());
        DataServiceStub.Command c = data.serial.commands.get(0);
        assertEquals(0x21, c.code());
        assertArrayEquals(new byte[]{1, 2}, c.buffer());
        assertEquals(100, c.delay());
    }

    @Test
    public void cameraCallsReachServiceAndAnswer() {
        Rec r = new Rec("");
        // Every answer here is logged without any idle, so the camera calls answer on the calling
        // main thread.
        car.takePicture(r);
        // The stub rejects device 5 and accepts device 1. A picture needs a running preview, and
        // it fails again after stopPreview.
        car.startPreview(5, r);
        car.startPreview(1, r);
        car.takePicture(r);
        car.stopPreview();
        car.takePicture(r);
        // The second preview and the recording show up in fields of the stub. Only the recording
        // has a callback, which gets the video path.
        car.startPreview2();
        assertEquals(0, uvc.preview2);
        car.stopPreview2();
        car.startRecordVideo2(1, r);
        assertEquals(1, uvc.recording);
        car.stopRecordVideo2();
        // Each stop sets its field back to -1.
        assertEquals("-1 -1 -1", uvc.preview + " " + uvc.preview2 + " " + uvc.recording);
        assertEquals("[init, fail no preview, fail unknown device 5, ok 1, ok /sdcard/DCIM/uvc/IMG_1_1.jpg, "
                + "fail no preview, ok /sdcard/DCIM/uvc/VID_1_1.mp4]", got.toString());
    }

    @Test
    public void encodeFramesReachCallbacks() throws Exception {
        car.startPreview(1, new Rec(""));
        // Frames come every 40 ms, with pts growing by 40000 per frame. So 50 ms yields frames at
        // 0 and 40000.
        idle(50);
        // Once UvcManager creates with its own callback, the third frame goes only to that
        // callback, tagged "uvc ".
        UvcManager.getInstance().create(new Rec("uvc "));
        idle(40);
        assertEquals("[init, ok 1, camera 1 frame 1 0, camera 1 frame 2 40000, uvc init, uvc camera 1 frame 3 80000]",
                got.toString());
        // two frames before the main thread gets to them
        uvc.callbacks.get(0).onEncodeResult("x".getBytes(), 0, 1, 1, 0);
        uvc.callbacks.get(0).onEncodeResult("y".getBytes(), 0, 1, 2, 0);
        idle(0);
        // Both results sent before the idle arrive in order and are not merged. The first six
        // entries are the ones already checked.
        assertEquals("[uvc x 1, uvc y 2]", got.subList(6, got.size()).toString());
    }

    /** The data connector's connection, to which the system says that the service is lost. */
    private static ServiceConnection dataConnection() throws Exception {
        // The field is declared on BaseBinderConnector, so the lookup goes through that class and
        // reads it from the DataBinderConnector singleton.
        Field f = BaseBinderConnector.class.getDeclaredField("mServiceConnection");
        f.setAccessible(true);
        return (ServiceConnection) f.get(DataBinderConnector.getInstance());
    }

    @Test
    public void callsWhileDisconnectedDoNothingAndEventsComeBackOnce() throws Exception {
        ServiceConnection connection = dataConnection();
        // Reports the service as lost, as the system would, without unbinding.
        connection.onServiceDisconnected(null);
        assertNull(car.getImei());
        car.train(true);
        SerialManager.getInstance().sendCommand(0x21, null, 0);
        // While disconnected, getters return null and calls never reach the stub.
        assertFalse(data.serial.training || !data.serial.commands.isEmpty());
        connection.onServiceConnected(null, data);
        data.serial.sendCheatType(2);
        idle(0);
        // Reconnecting with the same binder must not register the callback twice, so one event
        // gives exactly one line.
        assertEquals(1, got.stream().filter("cheat 2"::equals).count());
    }

    @Test
    public void releaseCancelsThePendingRebind() throws Exception {
        dataConnection().onServiceDisconnected(null); // the service process dies
        data.die();
        // Releasing before the delay is up cancels the rebind scheduled by the loss, so 5 s later
        // the connector is still unbound.
        car.release();
        idle(5000);
        assertFalse(DataBinderConnector.getInstance().isServiceConnected());
    }

    @Test
    public void rebindsAfterDeathAndReleaseUnbinds() {
        data.die();
        assertFalse(DataBinderConnector.getInstance().isServiceConnected());
        // The rebind comes between 4.9 s and 5 s after the death.
        idle(4900);
        assertFalse(DataBinderConnector.getInstance().isServiceConnected());
        idle(100);
        assertTrue(DataBinderConnector.getInstance().isServiceConnected());
        car.release();
        // Release unbinds both service connections and unregisters both callbacks.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(data.serial.callbacks.isEmpty() && uvc.callbacks.isEmpty());
        int heard = got.size();
        data.serial.sendCheatType(1);
        idle(0);
        // Events sent after release are no longer delivered.
        assertEquals(heard, got.size());
    }
}
