/*
 * Stand-in for the Unity engine's player class (com.unity3d.player): the game's Java side reaches
 * Unity only through currentActivity and UnitySendMessage. Messages are printed, one per line, so
 * a test or the example can see what Unity would receive.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The Activity Unity runs in; set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;

    /** Prints exactly one line: {@code UnitySendMessage <obj> <method> <msg>}. */
    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println("UnitySendMessage " + obj + " " + method + " " + msg);
    }
}
