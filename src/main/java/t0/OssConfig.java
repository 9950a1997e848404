/*
 * Settings OssClient reads; each stays null until some code assigns it.
 */
package t0;

public class OssConfig {
    public static String bucketName;
    public static String endpoint;
    public static String accessKeyId;
    public static String accessKeySecret;
}
