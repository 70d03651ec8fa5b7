// Stand-in for the USB DAB radio module (1a86:5537): not the real device; used by tests and the
// README start. Answers the wire protocol (codes in protocol/Protocol, frame in CommandParser's frame comment)
// from a station table file and its state.
package com.renvanor.dab.stub;

import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.renvanor.dab.protocol.Protocol;
import com.renvanor.dab.protocol.Protocol.command;
import com.renvanor.dab.protocol.Protocol.message;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Table file: one station a line, "name | ensemble | PTY id | MHz | RSSI 0..5 | DLS | image path"
 * (image optional, relative to the table's folder); lines starting with # are comments.
 */
public class DabModule {

    /** A frame the module received. */
    public record Command(byte code, byte[] payload) {}

    public static final File SAMPLE = new File("stubs/stations.txt");
    static final String VERSION = "DAB module stand-in 1.0";
    private static final int RATE = 48000, LAST_CHUNK = 57, BODY = 1024;

    private static volatile DabModule current;

    private static final class Station {
        String name, ensemble, dls;
        int pty, khz, rssi;
        byte[] image;
    }

    private final List<Station> table = new ArrayList<>();
    private final List<Station> services = new ArrayList<>();
    private final TreeSet<Integer> favors = new TreeSet<>();
    private final List<Command> commands = new ArrayList<>();
    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> answers = new ArrayDeque<>();
    private final UsbDevice device;
    private byte[] rx = new byte[0];
    private int playing = -1, tag, scanId;
    private boolean link;
    private long samples, playStart;

    /** scanned: the module holds its table's stations as if a scan had run before. */
    public DabModule(File file, boolean scanned) throws IOException {
        Path dir = file.getAbsoluteFile().toPath().getParent();
        for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Station s = new Station();
            s.name = f[0].trim();
            s.ensemble = f[1].trim();
            s.pty = Integer.parseInt(f[2].trim());
            s.khz = (int) Math.round(Double.parseDouble(f[3].trim()) * 1000);
            s.rssi = Integer.parseInt(f[4].trim());
            s.dls = f[5].trim();
            if (f.length > 6 && !f[6].isBlank()) {
                s.image = Files.readAllBytes(dir.resolve(f[6].trim()));
            }
            table.add(s);
        }
        if (scanned) {
            services.addAll(table);
        }
        UsbInterface intf = new UsbInterface(0, 0, "DAB", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[]{endpoint(0x02), endpoint(0x82), endpoint(0x81)});
        UsbConfiguration config = new UsbConfiguration(1, "DAB", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        // The device node path, serial "0001" and version "1.0" are fixed values here, whereas a
        // real UsbDevice carries the values the system reads from the attached hardware.
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x5537, 0, 0, 0, "stand-in",
                "DAB module", "1.0", new UsbConfiguration[]{config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    private static UsbEndpoint endpoint(int address) {
        return new UsbEndpoint(address, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
    }

    /** Plugs a module with this table in; USBHelper has to ask for permission. */
    public static DabModule plugIn(File table, boolean scanned) throws IOException {
        DabModule m = new DabModule(table, scanned);
        current = m;
        usbManager().addOrUpdateUsbDevice(m.device, false);
        return m;
    }

    /** Pulls the plug: the device goes and the system announces it. */
    public void unplug() {
        synchronized (this) {
            scanId++;
            playing = -1;
        }
        if (current == this) {
            current = null;
        }
        usbManager().removeUsbDevice(device);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private static ShadowUsbManager usbManager() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
    }

    public synchronized List<Command> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<Byte> codes() {
        List<Byte> codes = new ArrayList<>();
        commands.forEach(c -> codes.add(c.code()));
        return codes;
    }

    public synchronized byte[] firmware() {
        return firmware.toByteArray();
    }

    /** Indexes of the services marked favourite. */
    public synchronized List<Integer> favors() {
        return new ArrayList<>(favors);
    }

    public synchronized boolean linkSetting() {
        return link;
    }

    /** One bulk transfer of the plugged-in module; -1 when none is plugged in or nothing came. */
    static int transfer(int address, byte[] buf, int off, int len, int timeout) {
        DabModule m = current;
        if (m != null && address == 0x02) {
            return m.receive(buf, off, len);
        }
        if (m != null && address == 0x82) {
            return m.readAnswer(buf, off, len, timeout);
        }
        if (m != null && address == 0x81) {
            return m.readAudio(buf, off, len, timeout);
        }
        if (address != 0x02) {
            sleep(timeout); // a read waits its timeout
        }
        return -1;
    }

    private synchronized int receive(byte[] buf, int off, int len) {
        int pos = rx.length;
        rx = Arrays.copyOf(rx, pos + len);
        System.arraycopy(buf, off, rx, pos, len);
        pos = 0;
        while (rx.length - pos >= 5) {
            int size = ((rx[pos + 2] & 0xff) << 8) | (rx[pos + 3] & 0xff);
            if (rx[pos] == Protocol.SYNC_HEAD && rx.length - pos < size + 5) {
                break;
            }
            if (rx[pos] != Protocol.SYNC_HEAD || rx[pos + 4 + size] != Protocol.SYNC_TAIL) {
                pos++;
                continue;
            }
            handle(rx[pos + 1], Arrays.copyOfRange(rx, pos + 4, pos + 4 + size));
            pos += size + 5;
        }
        rx = Arrays.copyOfRange(rx, pos, rx.length);
        return len;
    }

    private void handle(byte code, byte[] p) {
        commands.add(new Command(code, p));
        Station s = playing < 0 ? null : services.get(playing);
        int index = p.length >= 2 ? ((p[0] & 0xff) << 8) | (p[1] & 0xff) : -1;
        boolean valid = index >= 0 && index < services.size();
        switch (code) {
            case command.GET_VER -> answer(message.GET_VER, new Buf().text(VERSION, 0));
            case command.SCAN -> scan();
            case command.GET_SERVICES -> {
                Buf b = new Buf().u(services.size(), 2);
                for (int i = 0; i < services.size(); i++) {
                    Station t = services.get(i);
                    b.u(i, 2).u(t.pty, 1).u(favors.contains(i) ? 1 : 0, 1).u(t.khz, 4)
                            .text(t.name, 1).text(t.ensemble, 1);
                }
                answer(message.GET_SERVICES, b);
            }
            case command.PLAY -> {
                if (valid) {
                    playing = index;
                    samples = 0;
                    playStart = System.currentTimeMillis();
                    notifyAll();
                }
                answer(message.PLAY, new Buf().u(valid ? 1 : 0, 1));
            }
            case command.FAVOR -> {
                if (valid && p.length > 3 && p[3] != 0) {
                    favors.add(index);
                } else if (valid) {
                    favors.remove(index);
                }
                answer(message.FAVOR, new Buf().u(valid ? 1 : 0, 1));
            }
            // nothing playing: no state, no answer
            case command.GET_CURRENT_STATE -> {
                if (s != null) {
                    answer(message.GET_CURRENT_STATE,
                            new Buf().u(playing, 2).u(s.pty, 1).u(s.rssi, 1).u(s.khz, 4).text(s.ensemble, 1));
                }
            }
            case command.GET_DLS -> answer(message.GET_DLS, new Buf().text(s == null ? "" : s.dls, 0));
            case command.GET_SLIDE_SHOW -> slideShow(s);
            // Linking (following the service to another source) runs while the setting is on and
            // the playing station's signal is weak: RSSI 0 or 1.
            case command.GET_LINK_TAG ->
                    answer(message.LINK_TAG, new Buf().u(link && s != null && s.rssi <= 1 ? 1 : 0, 1));
            case command.SET_LINK_TAG -> {
                if (p.length > 0) {
                    link = p[0] != 0;
                }
                answer(message.SET_LINK_TAG, new Buf().u(link ? 1 : 0, 1));
            }
            case command.RESET -> {
                scanId++;
                services.clear();
                favors.clear();
                playing = -1;
                answer(message.GET_VER, new Buf().text(VERSION, 0));
            }
            case command.UPD_READY -> answer(message.UPD_READY, new Buf().u(1, 1));
            case command.UPD_DATA -> {
                firmware.writeBytes(p);
                if (p.length < LAST_CHUNK) {
                    answer(message.UPD_DATA, new Buf().u(11, 1));
                }
            }
            default -> { }
        }
    }

    /** Progress 0, 25 .. 100 every 100 ms; the stations found so far join the list. */
    private void scan() {
        int id = ++scanId;
        playing = -1;
        services.clear();
        favors.clear();
        Thread t = new Thread(() -> {
            for (int progress = 0; progress <= 100; progress += 25) {
                synchronized (this) {
                    if (id != scanId) {
                        return;
                    }
                    while (services.size() < table.size() * progress / 100) {
                        services.add(table.get(services.size()));
                    }
                    answer(message.SCAN, new Buf().u(progress, 1).u(services.size(), 2));
                }
                sleep(100);
            }
        }, "DabModule scan");
        t.setDaemon(true);
        t.start();
    }

    /** The whole image again: a head, then bodies of at most BODY bytes, all with a new tag. */
    private void slideShow(Station s) {
        if (s == null || s.image == null) {
            answer(message.GET_SLIDE_SHOW, new Buf());
            return;
        }
        byte[] img = s.image;
        tag = (tag + 1) & 0xff;
        answer(message.GET_SLIDE_SHOW, new Buf().u(0x7300, 2).u(img.length, 4).u(tag, 1));
        for (int i = 0, off = 0; off < img.length; i++, off += BODY) {
            int n = Math.min(BODY, img.length - off);
            Buf b = new Buf().u(0x7400, 2).u(off + n == img.length ? 0x80 : 0, 1).u(i, 1).u(0, 2).u(tag, 1).u(n, 2);
            b.write(img, off, n);
            answer(message.GET_SLIDE_SHOW, b);
        }
    }

    private void answer(byte code, Buf payload) {
        Buf frame = new Buf().u(0xAA, 1).u(code, 1).u(payload.size(), 2);
        frame.writeBytes(payload.toByteArray());
        for (byte b : frame.u(0xBB, 1).toByteArray()) {
            answers.add(b);
        }
        notifyAll();
    }

    private synchronized int readAnswer(byte[] buf, int off, int len, int timeout) {
        if (!waitFor(() -> !answers.isEmpty(), timeout)) {
            return -1;
        }
        int n = 0;
        while (n < len && !answers.isEmpty()) {
            buf[off + n++] = answers.poll();
        }
        return n;
    }

    /** A sine tone of 440 Hz * (index + 1), 16-bit stereo at 48 kHz, paced at real time. */
    private int readAudio(byte[] buf, int off, int len, int timeout) {
        long due;
        synchronized (this) {
            if (!waitFor(() -> playing >= 0, timeout)) {
                return -1;
            }
            len &= ~3;
            double step = 2 * Math.PI * 440 * (playing + 1) / RATE;
            for (int i = 0; i < len; i += 4) {
                short v = (short) (8000 * Math.sin(step * samples++));
                buf[off + i] = buf[off + i + 2] = (byte) v;
                buf[off + i + 1] = buf[off + i + 3] = (byte) (v >> 8);
            }
            due = playStart + samples * 1000 / RATE;
        }
        sleep(due - System.currentTimeMillis());
        return len;
    }

    private boolean waitFor(BooleanSupplier ready, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            for (long left = timeout; !ready.getAsBoolean(); left = end - System.currentTimeMillis()) {
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Big-endian numbers and UTF-8 text with a length prefix of prefix bytes (0: none). */
    private static final class Buf extends ByteArrayOutputStream {
        Buf u(long v, int bytes) {
            for (int i = bytes - 1; i >= 0; i--) {
                write((int) (v >> 8 * i));
            }
            return this;
        }

        Buf text(String s, int prefix) {
            byte[] b = s.getBytes(UTF_8);
            u(b.length, prefix).writeBytes(b);
            return this;
        }
    }
}
