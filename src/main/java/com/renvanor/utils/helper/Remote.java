package com.renvanor.utils.helper;

/**
 * Provides try/catch error handling for remote process calls and enforces that this is done in
 * exactly one place instead of distributing try/catch blocks over the code base.
 * exec converts RemoteExceptions to IllegalArgumentExceptions; tryExec prints them.
 */
public abstract class Remote {

    /**
     * For calls whose failure can be ignored. A RemoteException is printed and the caller
     * continues.
     */
    public static void tryExec(final RemoteVoidFunction function) {
        try {
            function.call();
        } catch (android.os.RemoteException e) {
            e.printStackTrace();
        }
    }

    public static <V> V exec(final RemoteFunction<V> function) {
        try {
            return function.call();
        } catch (android.os.RemoteException re) {
            // Rethrown unchecked, so lambda callers need no throws clause. Runtime exceptions from
            // the call pass through unchanged.
            throw new IllegalArgumentException("Failed to execute remote call" + re);
        }
    }

    public interface RemoteFunction<V> {
        V call() throws android.os.RemoteException;
    }

    public interface RemoteVoidFunction {
        void call() throws android.os.RemoteException;
    }
}
