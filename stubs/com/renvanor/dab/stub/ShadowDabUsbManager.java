// Stand-in for the system's USB permission dialog and device opening (Robolectric shadow of UsbManager):
// not the real system service; used by tests and the README start together with DabModule.
package com.renvanor.dab.stub;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Answers requestPermission as the user chose in {@link #grant}: the PendingIntent comes back with
 * the device and the answer, and a grant is remembered.
 */
@Implements(UsbManager.class)
public class ShadowDabUsbManager extends ShadowUsbManager {

    /** What the user taps in the permission dialog. */
    public static volatile boolean grant = true;

    /** As the system does, a device that is no longer attached does not open. */
    @Implementation
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return getDeviceList().containsKey(device.getDeviceName()) ? super.openDevice(device) : null;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        boolean granted = grant;
        if (granted) {
            grantPermission(device);
        }
        Intent answer = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        try {
            pi.send(RuntimeEnvironment.getApplication(), 0, answer);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }
}
