/*
 * Bridges a Unity game to Android platform services: initialize configures the OSS storage client,
 * the WeChat platform manager and the QQ share manager, then attaches one touch listener to the
 * Unity player view. Unity later calls dispatch with an operation string, or getOssUrl for a
 * signed object address, and each method compares that string against fixed keys and returns a
 * small result object. OSS calls run synchronously on the caller's thread, while login, logout,
 * user-info and share requests are posted to the handler given to initialize, so initialize must
 * run before dispatch. The drawEnabled flag, set through dispatch, is what the touch listener
 * reads to decide whether stylus presses reach Unity's Canvas object.
 */
package unity.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.pingdiguo.res.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import t0.OssClient;
import t0.OssConfig;

import u0.QqShareManager;
import u0.ShareConfig;
import u0.ShareManager;

import w0.PlatformManager;
import w0.WxConfig;
import w0.WxManager;

public class UnityBridge {

    /**
     * Result of dispatch: code starts as the caller's content value and is overwritten only by the
     * OSS delete and upload branches, with 0 for success and -1 for failure.
     */
    public class CallResult {

        /**
         * Becomes true once any matches call finds the operation equal to a key, so after dispatch
         * a false value means the operation was not recognised.
         */
        public boolean matched;
        public int code;

        public CallResult(int code) {
            this.matched = false;
            this.code = code;
        }

        /**
         * Exact, case-sensitive comparison; operation must be non-null, because compareTo is
         * called on it. A miss never clears matched, so the flag reflects every key tried so far.
         */
        public boolean matches(String operation, String key) {
            boolean same = (operation.compareTo(key) == 0);
            if (same)
                matched = true;
            return same;
        }
    }


    /**
     * Same matching scheme as CallResult, but carrying a string value for getOssUrl.
     */
    public class StringResult {

        public boolean matched;
        public String value;

        public StringResult(String value) {
            this.matched = false;
            this.value = value;
        }

        public boolean matches(String operation, String key) {
            boolean same = (operation.compareTo(key) == 0);
            if (same)
                matched = true;
            return same;
        }
    }

    /**
     * One instance serves as touch, hover and generic-motion listener for the Unity player view,
     * and each handler returns whatever the view's own handler returns, so Unity still receives
     * all input.
     */
    public class TouchListener implements View.OnTouchListener, View.OnHoverListener, View.OnGenericMotionListener {

        /**
         * True only when the event's source carries every bit of SOURCE_STYLUS; finger touches
         * fail this test and never produce Canvas messages.
         */
        protected boolean isGameEvent(MotionEvent event) {
            int sourceValue = InputDevice.SOURCE_STYLUS;
            return (event.getSource() & sourceValue) == sourceValue;
        }

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            return v.onGenericMotionEvent(event);
        }

        @Override
        public boolean onHover(View v, MotionEvent event) {
            return v.onHoverEvent(event);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            //只在画图状态发送
            if (isGameEvent(event) && drawEnabled) {
                // getAction is compared unmasked, so only the plain DOWN and UP values send a
                // message; MOVE and every other action send nothing.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    UnityPlayer.UnitySendMessage("Canvas", "OnMotionEvent", "DN");
                } else if (action == MotionEvent.ACTION_UP) {
                    UnityPlayer.UnitySendMessage("Canvas", "OnMotionEvent", "UP");
                }
            }
            // Runs for every event, whether or not a message was sent, so the view's normal touch
            // handling is never skipped.
            return v.onTouchEvent(event);
        }
    }

    //region 基础参数
    protected Context context;
    /**
     * Set in initialize; every platform call made by dispatch is posted through it rather than run
     * on the calling thread.
     */
    protected Handler handler;
    protected TouchListener touchListener;
    protected boolean drawEnabled = false; //可画图
    /**
     * The cast holds only after initialize has installed a QqShareManager as the ShareManager
     * instance.
     */
    protected QqShareManager getQqManager() {
        return  (QqShareManager) ShareManager.getInstance();
    }
    /**
     * The cast holds only after initialize has installed a WxManager as the PlatformManager
     * instance.
     */
    protected WxManager getWxManager() {
        return (WxManager) PlatformManager.getInstance();
    }
    //endregion

    //region 平台基础

    public void initialize(Context context, Handler handler, UnityPlayer unityPlayer) {
        this.context = context;
        this.handler = handler;

        // The static configuration fields are filled in before each client's init call, so that
        // init runs with these values already set.
        OssConfig.bucketName = "square-draw";
        OssConfig.endpoint = "http://oss-cn-shenzhen.aliyuncs.com";
        OssConfig.accessKeyId = "YOUR_OSS_ACCESS_KEY_ID";
        OssConfig.accessKeySecret = "YOUR_OSS_ACCESS_KEY_SECRET";
        OssClient.getInstance().init(context);

        WxConfig.appId = "YOUR_WX_APP_ID";
        WxConfig.appSecret = "YOUR_WX_APP_SECRET";
        // setInstance has to come before the getInstance().init call, because that call
        // initialises whichever instance is installed at that moment.
        PlatformManager.setInstance(new WxManager());
        PlatformManager.getInstance().init(context);

        ShareConfig.appId = "YOUR_QQ_APP_ID";
        ShareConfig.fileProviderAuthority = "com.pingdiguo.pixelpainter.fileprovider";
        ShareManager.setInstance(new QqShareManager());
        ShareManager.getInstance().init(context);

        //绑定触屏响应
        bindTouchListener(unityPlayer);
    }

    public String getVersion() {
        return "20261001";
    }

    public String getChannel() {
        return "MI";
    }

    /**
     * Replaces any listener set earlier; all three listener roles share one TouchListener object.
     */
    protected void bindTouchListener(UnityPlayer unityPlayer) {
        touchListener = new TouchListener();
        unityPlayer.setOnTouchListener(touchListener);
        unityPlayer.setOnHoverListener(touchListener);
        unityPlayer.setOnGenericMotionListener(touchListener);
    }

    /**
     * Passes activity results to the ShareManager instance installed by initialize.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        PlatformManager.getInstance().onResume();
    }

    public void onPause() {

    }

    public void onDestroy() {

    }
    //endregion

    //region 消息接收

    public CallResult dispatch(String operation, int content, String tag) {
        // With no match, the result comes back with matched false and code equal to content.
        CallResult result = new CallResult(content);

        boolean stopDraw = false;


        // The do/while(false) block runs once; each break skips the remaining keys and jumps to
        // the stopDraw check and the single return.
        do {
            // Recognised but takes no action: matched becomes true and code stays equal to
            // content.
            if (result.matches(operation, "PAY:pay_subscribe")) {
                break;
            }

            if (result.matches(operation, "oss_del_object")) {
                // A null or empty tag leaves code at content, with matched true.
                if (tag == null || tag.length() <= 0)
                    break;
                boolean exception = false;
                try {
                    OssClient.getInstance().deleteObject(tag);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = true;
                }

                // Example: tag "a.png" deletes that object; code is 0 if deleteObject returns
                // normally and -1 if it throws.
                result.code = exception ? -1 : 0;
                break;
            }

            String data = "";
            String objectName = "";
            String localPath = "";

            // tag must be a JSON object with a "name" key. When "data" is non-empty it is uploaded
            // and "file" is ignored; otherwise a non-empty "file" is uploaded from that path. With
            // neither key, nothing is uploaded and code is still 0.
            if (result.matches(operation, "oss_put_object")) {
                //拆解参数
                JSONTokener jsonParser = new JSONTokener(tag);
                boolean exception = false;
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    objectName = jsonObject.getString("name");
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    if (jsonObject.has("file")) {
                        localPath = jsonObject.getString("file");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    exception = true;
                }

                //上传
                if (!exception) {
                    try {
                        if (data != null && data.length() > 0)
                            OssClient.getInstance().uploadData(objectName, data);
                        else if (localPath != null && localPath.length() > 0) {
                            OssClient.getInstance().uploadFile(objectName, localPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception = true;
                    }
                }
                // Example: {"name":"a.png","file":"/tmp/a.png"} calls uploadFile("a.png",
                // "/tmp/a.png") and sets code 0; a JSON error or an upload exception sets -1.
                result.code = exception ? -1 : 0;
                break;
            }

            if (result.matches(operation, "user_info")) {
                JSONTokener jsonParser = new JSONTokener(tag);

                String plat = "";
                String refreshToken = "";
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    // "refresh" is read before "plat", so if "refresh" is missing, plat stays
                    // empty and the posted task calls neither manager.
                    refreshToken = jsonObject.getString("refresh");
                    plat = jsonObject.getString("plat");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String platTag = plat;
                final String refreshTag = refreshToken;
                // The refresh runs later on the handler's thread; the returned code stays equal to
                // content and says nothing about its outcome.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (platTag.compareTo("wx") == 0) {
                            getWxManager().refreshUserInfo(refreshTag);
                        } else if (platTag.compareTo("hw") == 0) {

                        } else if (platTag.compareTo("qq") == 0) {
                            getQqManager().refreshUserInfo(refreshTag);
                        }
                    }
                });
                break;
            }

            // tag names the platform: "wx" goes to the WeChat manager and "qq" to the QQ manager.
            if (result.matches(operation, "login")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tag.compareTo("wx") == 0) {
                            getWxManager().login();
                        } else if (tag.compareTo("hw") == 0) {

                        } else if (tag.compareTo("qq") == 0) {
                            getQqManager().login();
                        }
                    }
                });
                break;
            }

            if (result.matches(operation, "logout")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tag.compareTo("wx") == 0) {
                            getWxManager().logout();
                        } else if (tag.compareTo("hw") == 0) {

                        } else if (tag.compareTo("qq") == 0) {
                            getQqManager().logout();
                        }
                    }
                });
                break;
            }

            String scene = "";
            String title = "";
            String description = "";

            // All four keys scene, title, desc and url are required; if any is missing, nothing is
            // posted and code stays equal to content.
            if (result.matches(operation, "wx_share_url") ||
                    result.matches(operation, "qq_share_url")) {
                JSONTokener jsonParser = new JSONTokener(tag);

                boolean exception = false;
                String url = "";
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    scene = jsonObject.getString("scene");
                    title = jsonObject.getString("title");
                    description = jsonObject.getString("desc");
                    url = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception = true;
                }

                if (exception) {
                    break;
                }

                final String sceneTemp = scene;
                final String urlTemp = url;
                final String titleTemp = title;
                final String descTemp = description;
                // matches is called again here only to choose between the two platforms; matched
                // is already true.
                if (result.matches(operation, "wx_share_url")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The WeChat path decodes the bundled share_thumb image on the handler
                            // thread and sends it as the thumbnail, while the QQ path passes no
                            // image.
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.share_thumb);
                            PlatformManager.getInstance().shareUrl(urlTemp, titleTemp, descTemp, sceneTemp, bitmap);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareManager.getInstance().shareUrl(urlTemp, titleTemp, descTemp, sceneTemp);
                        }
                    });
                }
                break;
            }

            // Same parsing rules as the URL share, except that "path" replaces "url" and is the
            // local image file passed to the chosen manager.
            if (result.matches(operation, "wx_share_image") ||
                    result.matches(operation, "qq_share_image")) {
                JSONTokener jsonParser = new JSONTokener(tag);

                boolean exception = false;
                String filePath = "";
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    scene = jsonObject.getString("scene");
                    title = jsonObject.getString("title");
                    description = jsonObject.getString("desc");
                    filePath = jsonObject.getString("path");
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception = true;
                }

                if (exception) {
                    break;
                }

                final String sceneTemp = scene;
                final String pathTemp = filePath;
                final String titleTemp = title;
                final String descTemp = description;
                if (result.matches(operation, "wx_share_image")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlatformManager.getInstance().shareImage(pathTemp, titleTemp, descTemp, sceneTemp);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareManager.getInstance().shareImage(pathTemp, titleTemp, descTemp, sceneTemp);
                        }
                    });
                }
                break;
            }

            // Parsed exactly like an image share; the WeChat path calls shareGif without the scene
            // value, and the QQ path calls shareImage with it.
            if (result.matches(operation, "wx_share_gif") ||
                    result.matches(operation, "qq_share_gif")) {
                JSONTokener jsonParser = new JSONTokener(tag);

                boolean exception = false;
                String filePath = "";
                try {
                    JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                    scene = jsonObject.getString("scene");
                    title = jsonObject.getString("title");
                    description = jsonObject.getString("desc");
                    filePath = jsonObject.getString("path");
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception = true;
                }

                if (exception) {
                    break;
                }

                final String sceneTemp = scene;
                final String pathTemp = filePath;
                final String titleTemp = title;
                final String descTemp = description;
                if (result.matches(operation, "wx_share_gif")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlatformManager.getInstance().shareGif(pathTemp, titleTemp, descTemp);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareManager.getInstance().shareImage(pathTemp, titleTemp, descTemp, sceneTemp);
                        }
                    });
                }
                break;
            }

            if (result.matches(operation, "draw_enter")) {
                // Only the exact tag "1" enables drawing; any other non-null tag, for example "0",
                // disables it.
                drawEnabled = tag.equals("1");
                break;
            }

            if (result.matches(operation, "draw_exit")) {
                // Drawing is switched off only after the block, through this flag, rather than
                // inside it.
                stopDraw = true;
                break;
            }
        } while (false);

        if (stopDraw) {
            drawEnabled = false;
        }

        return result;
    }

    public StringResult getOssUrl(String operation, String fileName, String ext) {
        // value starts as fileName, so it is returned unchanged when the operation is not
        // "oss_url" or the URL call throws.
        StringResult result = new StringResult(fileName);

        if (result.matches(operation, "oss_url")) {
            try {
                // The object is identified by ext, not by fileName, and 10 * 60 = 600 is passed as
                // the second argument of getObjectUrl.
                result.value = OssClient.getInstance().getObjectUrl(ext, 10 * 60L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    //endregion
}
