package com.solnevik.core;

import com.unity3d.player.UnityPlayer;

/**
 * The one way results reach the game: a message to a method of a Unity object.
 */
public class UnityPlayerBridge {

    public static void sendMsg(String object, String method, String message) {
        UnityPlayer.UnitySendMessage(object, method, message);
    }
}
