/*
 * Lazily creates a single shared UnityBridge and hands the same instance to every later caller.
 */
package unity.bridge;

public class BridgeHolder {

    protected static UnityBridge instance;

    public BridgeHolder() {

    }

    public static UnityBridge getInstance() {
        if (instance == null) {
            instance = new UnityBridge();
        }
        return instance;
    }
}
