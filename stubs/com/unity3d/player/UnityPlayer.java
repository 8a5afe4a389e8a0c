/*
 * Stand-in for Unity's UnityPlayer, the engine that loads this plug-in and is not rebuilt here.
 * UnitySendMessage would call a method on a game object in the running game; this stand-in prints
 * one line per message to standard output and does nothing else.
 */
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }
}
