/*
 * QQ app id and file provider authority, read when QqShareManager.init creates Tencent.
 */
package u0;

public class ShareConfig {
    public static String appId;
    public static String fileProviderAuthority;
}
