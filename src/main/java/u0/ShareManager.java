/*
 * Abstract base for a share platform, held in one static slot. getInstance returns whatever
 * setInstance last stored, or null before any call, and callers use the abstract methods on it.
 */
package u0;

import android.content.Context;
import android.content.Intent;

public abstract class ShareManager {

    private static ShareManager instance;

    public static void setInstance(ShareManager manager) {
        instance = manager;
    }

    public static ShareManager getInstance() {
        return instance;
    }

    public abstract void init(Context context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void shareUrl(String url, String title, String desc, String scene);

    public abstract void shareImage(String path, String title, String desc, String scene);
}
