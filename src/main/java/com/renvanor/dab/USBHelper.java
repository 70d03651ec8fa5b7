/*
 * Finds one of a fixed list of USB devices by vendor and product ID, opens it through UsbManager
 * and exposes its bulk endpoints for blocking or request-based transfers. Callers get the single
 * instance and call init before anything else; init sets up the permission intent, the manager and
 * a broadcast receiver. If permission is missing, open only asks for it, and the receiver finishes
 * the open once the user grants it. The endpoints of interface 0 are sorted into SPI out, SPI in
 * and I2S in, and the send, receive and request methods return -1 or null until a connection
 * exists. close clears all of this state, and release also unregisters the receiver, so init and
 * release must be paired.
 */
package com.renvanor.dab;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class USBHelper {

    private static final String TAG = "System.out";
    public interface OnUSBListener {
        void onOpened(String deviceName, String serialNumber);
        void onClosed();
    }

    // VID:PID in hex
    private static final String[] DEVICE_FILTER = {
            "1a86:5537",
            "16c0:05dc",
    };

    /**
     * Action of the broadcast that the permission PendingIntent sends back; the receiver matches
     * the same string to learn whether the user granted access.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";

    /**
     * Timeout in milliseconds for every synchronous bulkTransfer in this class.
     */
    private static final int TIME_OUT = 1000;

    /** 当前设备是否已经打开 */
    private boolean isOpened;

    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection conn;
    private UsbInterface usbInterface;

    private UsbEndpoint epBulkOut;
    private UsbEndpoint epBulkIn;
    /**
     * Bulk IN endpoint whose endpoint number is 1, used for I2S input; any other bulk IN endpoint
     * becomes epBulkIn.
     */
    private UsbEndpoint epBulkInI2S;
    private UsbEndpoint epControl;
    private UsbEndpoint epIntOut;
    private UsbEndpoint epIntIn;

    /**
     * Reusable asynchronous read on epBulkIn, paired with spiBuffer, created by initUsbRequest and
     * dropped by close.
     */
    private UsbRequest spiRequest;
    private ByteBuffer spiBuffer;
    /**
     * Same pattern for the I2S endpoint, created by initI2SUsbRequest.
     */
    private UsbRequest i2sRequest;
    private ByteBuffer i2sBuffer;

    private Context context;
    private OnUSBListener listener;

    private PendingIntent pendingIntent;

    private static USBHelper sInstance;
    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still
     * share one object.
     */
    public static USBHelper getInstance() {
        synchronized (USBHelper.class) {
            if (sInstance == null) {
                sInstance = new USBHelper();
            }
            return sInstance;
        }
    }

    private USBHelper() { }

    /**
     * Must run before open, getUsbDevices or hasUsbFeature, because it sets usbManager and
     * context; the receiver it registers handles permission replies and detach events until
     * release.
     */
    public void init(Context context, OnUSBListener listener) {
        this.context = context;
        this.listener = listener;

        pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED); //Open receive USB plug in event
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED); //Open receive USB unplug event
        this.context.registerReceiver(receiver, filter);
    }

    /**
     * Closes the device first so onClosed fires while the listener is still set, then unregisters
     * the receiver from init; init must have run before this.
     */
    public void release() {
        close();
        context.unregisterReceiver(receiver);
        this.context = null;
    }

    public boolean hasUsbFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public boolean isOpened() {
        return isOpened;
    }

    /** 获取设备列表 */
    public List<UsbDevice> getUsbDevices() {
        //通过UsbManager获取所有的设备列表,返回一个list
        HashMap<String, UsbDevice> allDevices = usbManager.getDeviceList();
        // Copies every attached device into a new list and logs each VID and PID in hex, so
        // callers also see devices that do not match DEVICE_FILTER.
        List<UsbDevice> usbDeviceList=new ArrayList<>();
        Iterator<UsbDevice> usbDeviceIterator=allDevices.values().iterator();
        while (usbDeviceIterator.hasNext()){
            //以迭代器的形式获取Vendor ID 和 Product ID
            UsbDevice usbDevice=usbDeviceIterator.next();
            Log.i(TAG, "vid: 0x" + Integer.toHexString(usbDevice.getVendorId()) + ", pid: 0x" + Integer.toHexString(usbDevice.getProductId()));
            usbDeviceList.add(usbDevice);
        }
        return  usbDeviceList;
    }

    /**
     * Returns the first attached device whose two IDs both match, or null when none does; with
     * several identical devices, the winner depends on the map's iteration order.
     */
    public UsbDevice getUsbDevice(int vid, int pid) {
        HashMap<String, UsbDevice> allDevices = usbManager.getDeviceList();
        Iterator<UsbDevice> usbDeviceIterator=allDevices.values().iterator();
        while (usbDeviceIterator.hasNext()){
            UsbDevice usbDevice = usbDeviceIterator.next();
            if(usbDevice.getVendorId() == vid && usbDevice.getProductId() == pid) {
                return usbDevice;
            }
        }
        return null;
    }

    /**
     * Tries DEVICE_FILTER in order and stops at the first entry with an attached device; for
     * example "1a86:5537" parses to vid 6790 and pid 21815. Returns true as soon as such a device
     * exists, even when it only requested permission; in that case the open happens later in the
     * receiver, and onOpened signals success.
     */
    public boolean open() {
        for (String device : DEVICE_FILTER) {
            String[] vp = device.split(":");
            // Entries without a colon are skipped.
            if (vp.length >= 2) {
                UsbDevice usbDevice = getUsbDevice(Integer.valueOf(vp[0], 16), Integer.valueOf(vp[1], 16));
                if (usbDevice != null) {
                    if (!usbManager.hasPermission(usbDevice)) {
                        //申请USB权限，执行该方法后，屏幕上会弹出usb授权窗口
                        usbManager.requestPermission(usbDevice, pendingIntent);
                    } else {
                        open(usbDevice);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the device, sorts the endpoints of interface 0 by transfer type and direction, then
     * opens the connection. When there are several endpoints of the same kind, the later one
     * overwrites the earlier.
     */
    public void open(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
        usbInterface = usbDevice.getInterface(0);
        //获取接口0的所有端点，按类型和方向分配
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint uep = usbInterface.getEndpoint(i);
            switch (uep.getType()) {
                case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
                    epControl = uep;
                    break;
                case UsbConstants.USB_ENDPOINT_XFER_INT:
                    if (uep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epIntOut = uep;
                    }
                    if (uep.getDirection() == UsbConstants.USB_DIR_IN) {
                        epIntIn = uep;
                    }
                    break;
                case UsbConstants.USB_ENDPOINT_XFER_BULK:
                    if (uep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        epBulkOut = uep;
                        Log.d(TAG, String.format("SPI out address %d", uep.getAddress()));
                    } else {
                        // 端点号1为I2S输入，其余为SPI输入
                        if (uep.getEndpointNumber() != 1) {
                            epBulkIn = uep;
                            Log.d(TAG, String.format("SPI in address %d", uep.getAddress()));
                        } else {
                            epBulkInI2S = uep;
                            Log.e(TAG, String.format("I2S in address %d", uep.getAddress()));
                        }
                    }
                    break;
            }
        }

        // Endpoints must be assigned before this call, because the claim and later transfers use
        // usbInterface and the endpoint fields.
        afterGetUsbPermission(usbDevice);
    }

    private void afterGetUsbPermission(UsbDevice usbDevice) {
        //打开设备，获取 UsbDeviceConnection 对象，连接设备，用于后面的通讯
        conn = usbManager.openDevice(usbDevice);
        // Passing true lets the kernel driver be detached so the interface can be claimed.
        // isOpened and onOpened are only set on success.
        // openDevice gives null when the device is gone, for example unplugged just after the
        // permission was granted.
        if (conn != null && conn.claimInterface(usbInterface, true)) {
            isOpened = true;
            listener.onOpened(usbDevice.getDeviceName(), usbDevice.getSerialNumber());
        } else {
            Log.e(TAG, "open USB failed!");
            if (conn != null) {
                // Closes a connection that opened but could not claim interface 0.
                conn.close();
            }
        }
    }

    /**
     * Notifies the listener only when a connection existed and releases the interface before
     * closing the connection. It then nulls every device and endpoint field, so the size getters
     * return 0 and transfers return -1 or null until the next open. A second call finds conn null
     * and only clears fields.
     */
    public void close() {
        if (conn != null) {
            listener.onClosed();
            if (usbInterface != null) {
                conn.releaseInterface(usbInterface);
            }
            conn.close();
            conn = null;
            isOpened = false;
        }
        if (spiRequest != null) {
            spiRequest = null;
        }
        if (i2sRequest != null) {
            i2sRequest = null;
        }
        usbDevice = null;
        usbInterface = null;
        epBulkOut = null;
        epBulkIn = null;
        epBulkInI2S = null;
        epControl = null;
        epIntOut = null;
        epIntIn = null;
    }

    public int getMaxPacketSize() {
        if (epBulkIn == null) {
            return 0;
        }
        return epBulkIn.getMaxPacketSize();
    }

    public int getI2SMaxPacketSize() {
        if (epBulkInI2S == null) {
            return 0;
        }
        // Sizes the I2S read buffer as 32 packets; for example, a 512-byte max packet gives 16384
        // bytes per request.
        return epBulkInI2S.getMaxPacketSize() * 32;
    }

    /** 发送数据 */
    public int sendData(byte[] data, int len) {
        if (conn == null || epBulkOut == null) {
            return -1;
        }
        // Blocking write of the first len bytes; bulkTransfer returns the number of bytes sent, or
        // a negative value on error or after TIME_OUT.
        return conn.bulkTransfer(epBulkOut, data, len, TIME_OUT);
    }

    public void initUsbRequest() {
        if (conn == null || epBulkIn == null) {
            return;
        }
        // The buffer holds exactly one max-size packet, and recvData reuses it on every call.
        spiBuffer = ByteBuffer.allocate(epBulkIn.getMaxPacketSize());
        spiRequest = new UsbRequest();
        spiRequest.initialize(conn, epBulkIn);
    }

    public ByteBuffer recvData() {
        if (conn == null || spiRequest == null) {
            return null;
        }
        // Queues a read of the whole buffer, then blocks in requestWait until any request on this
        // connection completes; the result is null when the completed request is not this one.
        spiRequest.queue(spiBuffer, spiBuffer.capacity());
        if (conn.requestWait() == spiRequest) {
            // Returns the shared buffer itself, so the next recvData call replaces its contents.
            return spiBuffer;
        }
        return null;
    }

    public int recvData(byte[] data, int len) {
        if (conn == null || epBulkIn == null) {
            return -1;
        }
        // Synchronous alternative to the request-based read; it needs no initUsbRequest call.
        return conn.bulkTransfer(epBulkIn, data, len, TIME_OUT);
    }

    public void initI2SUsbRequest() {
        if (conn == null || epBulkInI2S == null) {
            return;
        }
        // Uses the 32-packet size from getI2SMaxPacketSize, so one request can take in several
        // packets.
        i2sBuffer = ByteBuffer.allocate(getI2SMaxPacketSize());
        i2sRequest = new UsbRequest();
        i2sRequest.initialize(conn, epBulkInI2S);
    }

    public byte[] recvI2SData() {
        if (conn == null || i2sRequest == null) {
            return null;
        }
        i2sRequest.queue(i2sBuffer, i2sBuffer.capacity());
        if (conn.requestWait() == i2sRequest) {
            // Hands back the backing array of the reused buffer; it is always the full capacity
            // long and is overwritten by the next call.
            return i2sBuffer.array();
        }
        return null;
    }

    public int recvI2SData(byte[] data, int offset, int len) {
        if (conn == null || epBulkInI2S == null) {
            return -1;
        }
        // Reads into data starting at offset, up to len bytes, with the same timeout as the other
        // bulk transfers.
        return conn.bulkTransfer(epBulkInI2S, data, offset, len, TIME_OUT);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            //通过intent获取监听的usb设备
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Attach events also arrive here because init registers them, but only the permission
            // and detach actions are handled.
            switch (intent.getAction()) {
                case ACTION_USB_PERMISSION:
                    // Opens only when the user granted access; a denial leaves the helper closed
                    // and makes no listener call.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            //已获取到授权，进行通讯操作
                            open(device);
                        }
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED: //USB设备拔出
                    // Ignores the removal of other devices; equals compares against the currently
                    // opened device, which is null after close.
                    if (device != null && device.equals(usbDevice)) {
                        close();
                    }
                    break;
            }
        }
    };

}
