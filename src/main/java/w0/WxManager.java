/*
 * Implements WeChat sign-in and sharing on the WeChat open SDK. login asks WeChat for an auth
 * code, which returns through handleIntent. onResp keeps a successful code until the next
 * onResume, which swaps it on a new thread for an openid and refresh token and sends OnLogin. Each
 * web call goes through get, and its failures become the reply's error field.
 */
package w0;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WxManager extends PlatformManager implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Set by onResp and cleared by onResume and logout; holds at most one code waiting to be
     * exchanged.
     */
    private String pendingCode;

    @Override
    public void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, WxConfig.appId, true);
        api.registerApp(WxConfig.appId);
    }

    public void handleIntent(Intent intent) {
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Share results and failed or cancelled sign-ins leave the pending code untouched.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            pendingCode = ((SendAuth.Resp) resp).code;
        }
    }

    @Override
    public void onResume() {
        // The code is copied and cleared before the thread starts, so a second resume cannot
        // exchange the same code twice.
        String code = pendingCode;
        if (code == null) {
            return;
        }
        pendingCode = null;
        new Thread(() -> reply("OnLogin", "wx", () -> {
            JSONObject token = get("/sns/oauth2/access_token?appid=" + WxConfig.appId + "&secret="
                    + WxConfig.appSecret + "&code=" + code + "&grant_type=authorization_code");
            return new String[]{"openid", token.getString("openid"), "refresh", token.getString("refresh_token")};
        })).start();
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public void logout() {
        // Drops a code not yet exchanged, so the next resume cannot sign back in.
        pendingCode = null;
        UnityPlayer.UnitySendMessage("Platform", "OnLogout", "wx");
    }

    // The OAuth calls run off the main thread.
    public void refreshUserInfo(String refreshToken) {
        // Two requests, in order: the refresh call yields a new access token and the openid that
        // the userinfo call needs. The reply carries the new refresh token, not the one passed in.
        // With BridgeTest's server, "r.oc1" gives openid "oc1", token "a.oc1" and nickname
        // "user-oc1".
        new Thread(() -> reply("OnUserInfo", "wx", () -> {
            JSONObject token = get("/sns/oauth2/refresh_token?appid=" + WxConfig.appId
                    + "&grant_type=refresh_token&refresh_token=" + refreshToken);
            String openid = token.getString("openid");
            JSONObject user = get("/sns/userinfo?access_token=" + token.getString("access_token") + "&openid=" + openid);
            return new String[]{"openid", openid, "nickname", user.getString("nickname"),
                    "refresh", token.getString("refresh_token")};
        })).start();
    }

    @Override
    public void shareUrl(String url, String title, String desc, String scene, Bitmap thumb) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.setThumbImage(thumb);
        // scene must be a decimal number; anything else, null included, makes parseInt throw
        // NumberFormatException.
        send(message, title, desc, Integer.parseInt(scene));
    }

    @Override
    public void shareImage(String path, String title, String desc, String scene) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(path);
        send(new WXMediaMessage(image), title, desc, Integer.parseInt(scene));
    }

    @Override
    public void shareGif(String path, String title, String desc) {
        // GIFs always go to the chat scene, WXSceneSession.
        send(new WXMediaMessage(new WXEmojiObject(path)), title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    private void send(WXMediaMessage message, String title, String desc, int scene) {
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }

    private static JSONObject get(String path) throws Exception {
        // The wx.api system property replaces the public API host; the tests point it at their
        // local server.
        URL url = new URL(System.getProperty("wx.api", "https://api.weixin.qq.com") + path);
        try (InputStream in = url.openStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            // An answer without errcode reads as 0 and counts as success; any other code throws
            // with errmsg, which reply turns into an error field.
            if (json.optInt("errcode") != 0) {
                throw new IOException(json.optString("errmsg"));
            }
            return json;
        }
    }
}
