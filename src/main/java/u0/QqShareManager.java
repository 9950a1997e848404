/*
 * Drives QQ sign-in and sharing through the Tencent instance made in init. Each request starts the
 * QQ app. The answer comes back through onActivityResult, which must be forwarded here. The
 * request's listener then sends the game OnLogin or OnUserInfo through PlatformManager.reply,
 * while sharing sends no reply.
 */
package u0;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;
import com.unity3d.player.UnityPlayer;

import w0.PlatformManager;

public class QqShareManager extends ShareManager {

    private Tencent tencent;

    @Override
    public void init(Context context) {
        tencent = Tencent.createInstance(ShareConfig.appId, context, ShareConfig.fileProviderAuthority);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    public void login() {
        tencent.login(answer -> PlatformManager.reply("OnLogin", "qq", () -> {
            // answer.call() must run before the getters. On a cancelled login it throws, and that
            // becomes the reply's error; only on success does it store the openid and access token
            // the getters read.
            answer.call();
            return new String[]{"openid", tencent.getOpenId(), "refresh", tencent.getAccessToken()};
        }));
    }

    public void logout() {
        tencent.logout();
        UnityPlayer.UnitySendMessage("Platform", "OnLogout", "qq");
    }

    public void refreshUserInfo(String token) {
        // The refresh value is the token passed in, unchanged.
        tencent.getUserInfo(token, answer -> PlatformManager.reply("OnUserInfo", "qq", () -> new String[]{
                "openid", tencent.getOpenId(), "nickname", answer.call().getString("nickname"), "refresh", token}));
    }

    @Override
    public void shareUrl(String url, String title, String desc, String scene) {
        Bundle params = new Bundle();
        params.putString("targetUrl", url);
        share(params, title, desc, scene);
    }

    @Override
    public void shareImage(String path, String title, String desc, String scene) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", path);
        share(params, title, desc, scene);
    }

    private void share(Bundle params, String title, String desc, String scene) {
        params.putString("title", title);
        params.putString("summary", desc);
        // Only scene "1" goes to Qzone; any other value, null included, shares to QQ.
        if ("1".equals(scene)) {
            tencent.shareToQzone(params);
        } else {
            tencent.shareToQQ(params);
        }
    }
}
