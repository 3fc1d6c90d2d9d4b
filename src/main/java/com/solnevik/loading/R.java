package com.solnevik.loading;

public final class R {
    private R() {
    }
}
