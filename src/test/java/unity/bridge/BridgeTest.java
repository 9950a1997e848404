/*
 * Robolectric tests that run MainActivity against StubServer and drive the bridge as the game
 * would. Each test dispatches an operation, lets the main looper run, then checks the returned
 * code, the server's stored objects or the messages UnityPlayer recorded. Messages sent from
 * background threads are awaited by polling.
 */
package unity.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pingdiguo.pixelpainter.MainActivity;
import com.pingdiguo.pixelpainter.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private static int port;
    private ActivityController<MainActivity> controller;
    private UnityBridge bridge;

    @Before
    public void start() throws Exception {
        // Port 0 means no server is running yet; start(0) takes a free port, which is kept for
        // later tests.
        if (port == 0) {
            port = StubServer.start(0);
        }
        System.setProperty("oss.endpoint", "http://127.0.0.1:" + port);
        // WeChat's API goes to the same server, which answers /sns/ paths with OAuth JSON.
        System.setProperty("wx.api", System.getProperty("oss.endpoint"));
        // messages is static, so it is cleared to let message(n) count from this test.
        UnityPlayer.messages.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bridge = BridgeHolder.getInstance();
    }

    private int call(String operation, String tag) {
        int code = bridge.dispatch(operation, 7, tag).code;
        // Runs whatever the dispatch posted to the main thread before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    // Waits for the n-th message to Unity and returns it without "Platform\t".
    private String message(int n) throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 seconds; if the message never comes, get throws
        // IndexOutOfBoundsException. 9 is the length of "Platform\t".
        for (int i = 0; i < 100 && UnityPlayer.messages.size() < n; i++) {
            Thread.sleep(50);
        }
        return UnityPlayer.messages.get(n - 1).substring(9);
    }

    private void touch(int source, int action) {
        // A one-pointer event at (1,1), sent to the content view's first child, the UnityPlayer
        // set in onCreate.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        event.setSource(source);
        ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(event);
    }

    @Test
    public void stylusDrawsOnlyWhileDrawing() {
        assertEquals("20261001 MI", bridge.getVersion() + " " + bridge.getChannel());
        call("draw_enter", "1");
        touch(InputDevice.SOURCE_STYLUS, MotionEvent.ACTION_DOWN);
        touch(InputDevice.SOURCE_STYLUS, MotionEvent.ACTION_UP);
        touch(InputDevice.SOURCE_TOUCHSCREEN, MotionEvent.ACTION_DOWN);
        call("draw_exit", "");
        touch(InputDevice.SOURCE_STYLUS, MotionEvent.ACTION_DOWN);
        // Only the stylus down and up while drawing reach Canvas; the finger touch and the stylus
        // after draw_exit send nothing.
        assertEquals("[Canvas\tOnMotionEvent\tDN, Canvas\tOnMotionEvent\tUP]", UnityPlayer.messages.toString());
    }

    @Test
    public void ossStoresDeletesAndSigns() throws Exception {
        File file = File.createTempFile("pic", ".png");
        Files.write(file.toPath(), new byte[3]);
        // Content is JSON with a name and either data or a file path; 0 is expected for each
        // successful operation.
        assertEquals(0, call("oss_put_object", "{'name':'a.json','data':'{}'}"));
        assertEquals(0, call("oss_put_object", "{'name':'b.png','file':'" + file + "'}"));
        // The server keys objects by path, so the bucket square-draw is the first segment.
        assertEquals("{}", new String(StubServer.objects.get("/square-draw/a.json")));
        assertEquals(3, StubServer.objects.get("/square-draw/b.png").length);
        assertEquals(-1, call("oss_put_object", "{'data':'x'}"));
        assertEquals(0, call("oss_del_object", "a.json"));
        assertNull(StubServer.objects.get("/square-draw/a.json"));
        // An empty name is expected to return 7, the number call passes to dispatch.
        assertEquals(7, call("oss_del_object", ""));

        String url = bridge.getOssUrl("oss_url", "x", "b.png").value;
        assertTrue(url, url.startsWith(System.getProperty("oss.endpoint") + "/square-draw/b.png?"));
        long expires = Long.parseLong(url.replaceAll(".*Expires=(\\d+).*", "$1"));
        // The link should expire 600 seconds from now, give or take 5 seconds.
        assertEquals(System.currentTimeMillis() / 1000 + 600, expires, 5);
    }

    @Test
    public void wxSignsInAndOut() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        Bundle extras = new Bundle();
        // Puts the auth response with code "c1" into the extras of the intent that WXEntryActivity
        // hands to WxManager.handleIntent.
        resp.toBundle(extras);
        // WeChat's answer as it reaches WXEntryActivity
        Intent answer = new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "wx").putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a("wx", 0, "com.tencent.mm")).putExtra("_wxapi_command_type", 1);
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        // Pause and resume bring MainActivity.onResume, after which the code is expected to be
        // exchanged and OnLogin sent.
        controller.pause().resume();
        String openid = "oc1"; // as the stub derives it from the code
        assertEquals("OnLogin\t{\"plat\":\"wx\",\"openid\":\"" + openid + "\",\"refresh\":\"r." + openid + "\"}", message(1));
        // The refresh token from the login answer should yield the nickname "user-oc1".
        call("user_info", "{'plat':'wx','refresh':'r." + openid + "'}");
        assertTrue(message(2).contains("\"nickname\":\"user-" + openid));
        // The server rejects a refresh token not starting with "r.", so the reply carries an
        // error.
        call("user_info", "{'plat':'wx','refresh':'forged'}");
        assertTrue(message(3).startsWith("OnUserInfo\t{\"plat\":\"wx\",\"error\""));
        call("logout", "wx");
        assertEquals("OnLogout\twx", message(4));
    }

    @Test
    public void qqAnswersComeBackThroughTheActivity() throws Exception {
        ShadowActivity qq = shadowOf(controller.get());
        call("login", "qq");
        // Cancelling the QQ activity that login started is expected to bring an OnLogin error.
        qq.receiveResult(qq.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(message(1).startsWith("OnLogin\t{\"plat\":\"qq\",\"error\""));
        call("login", "qq");
        // The response extra sets openid q7 and token t7; the token comes back as "refresh".
        qq.receiveResult(qq.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("response", "{'openid':'q7','access_token':'t7'}"));
        assertEquals("OnLogin\t{\"plat\":\"qq\",\"openid\":\"q7\",\"refresh\":\"t7\"}", message(2));

        // Scene 1 starts QQ's Qzone share activity; scene 0 below starts the plain QQ share with
        // imageLocalUrl.
        call("qq_share_url", "{'scene':'1','title':'T','desc':'D','url':'http://u'}");
        Intent share = qq.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.share_qzone T http://u",
                share.getAction() + " " + share.getStringExtra("title") + " " + share.getStringExtra("targetUrl"));
        call("qq_share_gif", "{'scene':'0','title':'T','desc':'D','path':'/p.gif'}");
        share = qq.getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.share_qq /p.gif", share.getAction() + " " + share.getStringExtra("imageLocalUrl"));
    }
}
