/*
 * Stand-in for Play licensing's obfuscator (the library is not served by the registries here).
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
