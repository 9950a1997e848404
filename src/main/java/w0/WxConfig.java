/*
 * Static WeChat app id and secret read by WxManager.
 */
package w0;

public class WxConfig {
    public static String appId;
    public static String appSecret;
}
