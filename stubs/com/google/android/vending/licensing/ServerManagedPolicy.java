/*
 * Stand-in for Play licensing's policy (the library is not served by the registries here); the
 * stand-in checker refuses whatever it holds.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
