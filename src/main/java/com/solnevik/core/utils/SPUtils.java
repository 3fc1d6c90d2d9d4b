package com.solnevik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/**
 * Key-value store in the app's SharedPreferences, reached through the activity Unity runs in.
 */
public class SPUtils {

    public static final String NAME = "solnevik";

    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        return new SPUtils(UnityPlayer.currentActivity);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
