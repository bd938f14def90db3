package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** For the tests: the Unity player's message entry, which the Unity bridges find by reflection; it keeps each message. */
public class UnityPlayer {
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(object + " " + method + " " + message);
    }
}
