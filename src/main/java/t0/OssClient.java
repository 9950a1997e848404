/*
 * Wraps one Aliyun OSS client for the app. init must run first to build it from OssConfig. After
 * that, the other methods each put, delete or sign one object in OssConfig.bucketName, and the
 * SDK's exceptions go to the caller.
 */
package t0;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

public class OssClient {

    private static final OssClient instance = new OssClient();
    /**
     * Null until init runs, so any call made before it throws NullPointerException.
     */
    private OSSClient oss;

    public static OssClient getInstance() {
        return instance;
    }

    public void init(Context context) {
        // When the oss.endpoint system property is set, it wins over OssConfig.endpoint;
        // BridgeTest points it at its local server.
        String endpoint = System.getProperty("oss.endpoint", OssConfig.endpoint);
        oss = new OSSClient(context, endpoint,
                new OSSPlainTextAKSKCredentialProvider(OssConfig.accessKeyId, OssConfig.accessKeySecret));
    }

    public void deleteObject(String name) throws Exception {
        oss.deleteObject(new DeleteObjectRequest(OssConfig.bucketName, name));
    }

    public void uploadData(String name, String data) throws Exception {
        oss.putObject(new PutObjectRequest(OssConfig.bucketName, name, data.getBytes("UTF-8")));
    }

    public void uploadFile(String name, String path) throws Exception {
        oss.putObject(new PutObjectRequest(OssConfig.bucketName, name, path));
    }

    public String getObjectUrl(String name, long seconds) throws Exception {
        // The signed URL stays valid for the given number of seconds from now.
        return oss.presignConstrainedObjectURL(OssConfig.bucketName, name, seconds);
    }
}
