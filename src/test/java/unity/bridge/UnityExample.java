/*
 * Runs the game's side by hand. Each line of the calls file goes to the bridge: oss_url through
 * getOssUrl, every other operation through dispatch. The line is then printed with whether it
 * matched and its code or URL.
 */
package unity.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingdiguo.pixelpainter.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

// The game's part: starts MainActivity, makes the calls in file -Dcalls (operation TAB content TAB tag), prints each result.
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        UnityBridge bridge = BridgeHolder.getInstance();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The limit of 3 keeps any tabs inside the tag; a line with fewer than two tabs makes
            // call[1] or call[2] throw.
            String[] call = line.split("\t", 3);
            if (call[0].equals("oss_url")) {
                UnityBridge.StringResult url = bridge.getOssUrl(call[0], call[1], call[2]);
                System.out.println(line + " -> " + url.matched + " " + url.value);
            } else {
                // Here content must be an integer, or parseInt throws.
                UnityBridge.CallResult result = bridge.dispatch(call[0], Integer.parseInt(call[1]), call[2]);
                System.out.println(line + " -> " + result.matched + " " + result.code);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives replies sent from background threads time to arrive before the next
            // line.
            Thread.sleep(500);
        }
    }
}
