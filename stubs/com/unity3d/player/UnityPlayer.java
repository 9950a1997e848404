// Stand-in for the Unity engine, not rebuilt: a plain view; UnitySendMessage prints and keeps each message.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "\t" + method + "\t" + message;
        System.out.println("Unity <- " + line);
        messages.add(line);
    }
}
