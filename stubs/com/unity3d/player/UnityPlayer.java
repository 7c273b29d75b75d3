// Stand-in for Unity's player, the host that loads this plug-in: prints each message on one line.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + " " + method + " " + message);
    }
}
