// Stand-in for the car data service (com.renvanor.data / com.renvanor.data.BinderPoolService): not the
// real service of that other app; used by tests and the README example. An IBinderPool whose code 0 is
// a serial service keeping what its clients send, and sending them the events its user asks for.
package com.renvanor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

import com.renvanor.data.IBinderPool;
import com.renvanor.data.model.UserInfo;
import com.renvanor.data.serial.ISerial;
import com.renvanor.data.serial.ISerialCallback;
import com.renvanor.ipc.DataBinderConnector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataServiceStub extends IBinderPool.Stub {
    public final Serial serial = new Serial();
    private final List<DeathRecipient> deathRecipients = new CopyOnWriteArrayList<>();

    /** Robolectric: the app's bindService of this component connects to this object. */
    public DataServiceStub install(Application app) {
        ComponentName name = new ComponentName("com.renvanor.data", "com.renvanor.data.BinderPoolService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, this);
        return this;
    }

    @Override
    public IBinder queryBinder(int code) {
        return code == DataBinderConnector.binder.SERIAL ? serial : null;
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        deathRecipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return deathRecipients.remove(recipient);
    }

    /** The service process dies: every client linked to this binder hears binderDied. */
    public void die() {
        for (DeathRecipient recipient : deathRecipients) {
            recipient.binderDied();
        }
    }

    public record Command(int code, byte[] buffer, long delay) {
    }

    public static class Serial extends ISerial.Stub {
        public final List<ISerialCallback> callbacks = new CopyOnWriteArrayList<>();
        public final List<Command> commands = new CopyOnWriteArrayList<>();
        public volatile boolean training, locked, allowHalt;
        public volatile int simCount;
        public volatile UserInfo userInfo;

        @Override
        public void register(ISerialCallback callback) {
            if (find(callback) == null) {
                callbacks.add(callback);
            }
        }

        @Override
        public void unregister(ISerialCallback callback) {
            callbacks.remove(find(callback));
        }

        /** A client is known by its binder (across processes each call brings a new proxy). */
        private ISerialCallback find(ISerialCallback callback) {
            for (ISerialCallback c : callbacks) {
                if (c.asBinder() == callback.asBinder()) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public void sendCommand(int command, byte[] buffer, long delay) {
            commands.add(new Command(command, buffer, delay));
        }

        @Override
        public UserInfo getUserInfo() {
            return userInfo;
        }

        @Override
        public void train(boolean train) {
            training = train;
        }

        @Override
        public void lockDevice(boolean lock) {
            locked = lock;
        }

        @Override
        public void setAllowHalt(boolean isAllow) {
            allowHalt = isAllow;
        }

        @Override
        public int getSimCount() {
            return simCount;
        }

        public void sendLocation(boolean valid, int usedInFix, Location location) {
            each(c -> c.onLocation(valid, usedInFix, location));
        }

        public void sendCheatType(int cheatType) {
            each(c -> c.onCheatType(cheatType));
        }

        public void sendCarInfo(int speed, int rpm) {
            each(c -> c.onCarInfo(speed, rpm));
        }

        public void sendCellInfo(String operatorName, int dbm, int cid, int lac) {
            each(c -> c.onCellInfo(operatorName, dbm, cid, lac));
        }

        public void sendCallback(int message, byte[] buffer) {
            each(c -> c.onCallback(message, buffer));
        }

        private interface Call {
            void to(ISerialCallback callback) throws RemoteException;
        }

        /** Calls every registered client; one whose process is gone is dropped. */
        private void each(Call call) {
            for (ISerialCallback c : callbacks) {
                try {
                    call.to(c);
                } catch (RemoteException e) {
                    callbacks.remove(c);
                }
            }
        }
    }
}
