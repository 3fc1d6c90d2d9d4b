/*
 * Stand-in for Play licensing's callback (the library is not served by the registries here).
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
