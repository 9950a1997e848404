/*
 * Hosts the game: a UnityPlayer fills the whole window, and each lifecycle step and activity
 * result is passed on to the single bridge from BridgeHolder after the framework's own handling.
 * initialize runs in onCreate, before any of the forwarded callbacks can arrive.
 */
package com.pingdiguo.pixelpainter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

import unity.bridge.BridgeHolder;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer player = new UnityPlayer(this);
        setContentView(player);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread.
        BridgeHolder.getInstance().initialize(this, new Handler(), player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeHolder.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BridgeHolder.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeHolder.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ answers in BridgeTest come back to the app only through this forwarding.
        BridgeHolder.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
