/*
 * Base for a sign-in and share platform, held in one static slot, plus reply, which hands results
 * to the game object "Platform" as JSON. Subclasses build the pairs inside a Callable, so an
 * exception thrown while fetching them becomes an error field instead of escaping.
 */
package w0;

import android.content.Context;
import android.graphics.Bitmap;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class PlatformManager {

    private static PlatformManager instance;

    public static void setInstance(PlatformManager manager) {
        instance = manager;
    }

    public static PlatformManager getInstance() {
        return instance;
    }

    // Sends the game {"plat":plat, key:value, ...}, or {"plat":plat,"error":..} when the pairs fail.
    public static void reply(String method, String plat, Callable<String[]> pairs) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("plat", plat);
        try {
            String[] found = pairs.call();
            // Entries are read as key, value, key, value: {"openid","o1","refresh","r.o1"} adds
            // two keys after "plat", in that order. An odd count throws at the last index; that is
            // caught below, and the pairs already added stay.
            for (int i = 0; i < found.length; i += 2) {
                values.put(found[i], found[i + 1]);
            }
        } catch (Exception e) {
            // String.valueOf gives the exception's class and message, e.g. "java.io.IOException:
            // cancelled".
            values.put("error", String.valueOf(e));
        }
        UnityPlayer.UnitySendMessage("Platform", method, new JSONObject(values).toString());
    }

    public abstract void init(Context context);

    public abstract void onResume();

    public abstract void shareUrl(String url, String title, String desc, String scene, Bitmap thumb);

    public abstract void shareImage(String path, String title, String desc, String scene);

    public abstract void shareGif(String path, String title, String desc);
}
