package com.renvanor.ipc;

public final class R {
    private R() {
    }
}
