// Part of the QQ SDK stand-in (see Tencent): hears the QQ app's answer to one request.
package com.tencent.tauth;

import org.json.JSONObject;

import java.util.concurrent.Callable;

public interface IUiListener {

    // answer gives the answer's JSON, or throws when the request failed or was cancelled.
    void onAnswer(Callable<JSONObject> answer);
}
