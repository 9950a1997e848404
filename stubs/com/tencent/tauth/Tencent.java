// Stand-in for the QQ SDK (no registry serves it): sign-in and share are not rebuilt. Each call starts the
// QQ app for a result; its answer, back through the activity's onActivityResult, goes to the request's
// listener: the JSON of extra "response", or an error when cancelled. It makes up no user and no answer.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;

    private final Map<Integer, IUiListener> listeners = new HashMap<>();
    private final String appId;
    private final Activity activity;
    private String openId;
    private String accessToken;

    private Tencent(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, (Activity) context);
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void login(IUiListener listener) {
        start(REQUEST_LOGIN, "login", new Bundle(), listener);
    }

    public void logout() {
        openId = null;
        accessToken = null;
    }

    public void getUserInfo(String token, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("access_token", token);
        params.putString("openid", openId);
        start(11102, "user_info", params, listener);
    }

    public void shareToQQ(Bundle params) {
        start(10103, "share_qq", params, null);
    }

    public void shareToQzone(Bundle params) {
        start(10104, "share_qzone", params, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = listeners.remove(requestCode);
        if (listener == null) {
            return;
        }
        listener.onAnswer(() -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                throw new IOException("cancelled");
            }
            JSONObject response = new JSONObject(data.getStringExtra("response"));
            if (requestCode == REQUEST_LOGIN) {
                openId = response.getString("openid");
                accessToken = response.getString("access_token");
            }
            return response;
        });
    }

    private void start(int requestCode, String action, Bundle params, IUiListener listener) {
        listeners.put(requestCode, listener);
        activity.startActivityForResult(new Intent("com.tencent.mobileqq." + action)
                .setPackage("com.tencent.mobileqq").putExtras(params).putExtra("appid", appId), requestCode);
    }
}
