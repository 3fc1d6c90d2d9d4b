/*
 * Stand-in for the Unity engine's player (not served by any registry): a plain view in the place of
 * the game's, the activity it runs in, and UnitySendMessage, which prints each message the game
 * receives and logs it under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + " " + message;
        System.out.println(line);
        Log.i("Unity", line);
    }
}
