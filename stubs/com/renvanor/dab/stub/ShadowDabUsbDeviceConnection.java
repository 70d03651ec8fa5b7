// Stand-in for the USB link to the DAB module (Robolectric shadow of UsbDeviceConnection): not a
// real connection; hands each bulk transfer to the plugged-in DabModule by endpoint address.
package com.renvanor.dab.stub;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowDabUsbDeviceConnection extends ShadowUsbDeviceConnection {

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return DabModule.transfer(endpoint.getAddress(), buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        return DabModule.transfer(endpoint.getAddress(), buffer, offset, length, timeout);
    }
}
