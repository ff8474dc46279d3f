package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's UnityPlayer, which the Unity host supplies at run time. It holds only the
 * member this plug-in uses: the game's activity, set by the host.
 */
public class UnityPlayer {
    /**
     * Nothing in this stub assigns it, so it stays null until a test does.
     */
    public static Activity currentActivity;
}
