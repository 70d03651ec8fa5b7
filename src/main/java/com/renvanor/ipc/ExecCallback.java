/*
 * Reports an asynchronous command's result string or its failure message.
 */
package com.renvanor.ipc;

public interface ExecCallback {
    void onSuccess(String data);

    void onFailure(String message);
}
