package com.pingdiguo.pixelpainter.wxapi;

import android.app.Activity;
import android.os.Bundle;

import w0.PlatformManager;
import w0.WxManager;

// WeChat answers the app through this activity; the answer goes on to the WxManager.
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((WxManager) PlatformManager.getInstance()).handleIntent(getIntent());
        finish();
    }
}
