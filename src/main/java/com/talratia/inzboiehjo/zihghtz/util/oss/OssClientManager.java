package com.talratia.inzboiehjo.zihghtz.util.oss;

import com.talratia.inzboiehjo.zihghtz.App;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

public class OssClientManager {

  /**
   * Public static fields overwritten by the constructor; they hold the loaded values only after
   * the first getInstance().
   */
  public static String accessKeyId = "";
  public static String accessKeySecret = "";

  private final OSS ossClient;

  /**
   * Holder idiom: the JVM initialises this class on first getInstance(), so INSTANCE is created
   * lazily and only once across threads.
   */
  private static class InstanceHolder {
    private static final OssClientManager INSTANCE = new OssClientManager();
  }

  public static OssClientManager getInstance() {
    return OssClientManager.InstanceHolder.INSTANCE;
  }

  private void loadCredentials() {
    // 读取保存的 accessKeyId 和 accessKeySecret
    accessKeyId = App.getContext().getString(2131820821); // 从 strings.xml 读取
    accessKeySecret = App.getContext().getString(2131820822); // 从 strings.xml 读取

    // 去除字符串中的干扰符号
    accessKeyId = accessKeyId.replace("29f", ""); // 去除 "29f"
    accessKeyId = accessKeyId.replace("uy7", ""); // 去除 "uy7"

    accessKeySecret = accessKeySecret.replace("iu9", ""); // 去除 "iu9"
    accessKeySecret = accessKeySecret.replace("Xds", ""); // 去除 "Xds"
  }

  // 生成签名 URL，传递 objectName
  public String getSignedUrl(String objectName) {
    String signedUrl = null;
    try {
      String bucketName = "example-bucket"; // 指定存储空间名称
      int expirationTimeInSeconds = 24 * 60 * 60; // 过期时间设置为一天（86400秒）
      // 生成签名 URL
      signedUrl = ossClient.presignConstrainedObjectURL(bucketName, objectName, expirationTimeInSeconds);
    } catch (ClientException e) {
      e.printStackTrace();
    }
    return signedUrl; // 返回生成的签名 URL
  }
  /**
   * loadCredentials must run before the provider is built, since the provider takes the static
   * fields' current values.
   */
  private OssClientManager() {
    loadCredentials();
    // 创建 OSSClient 实例
    OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
    // 初始化 OSSClient 配置
    ClientConfiguration conf = new ClientConfiguration();
    // With up to 3 retries and 15 s connect and socket timeouts, a failing call can take well over
    // 15 s.
    conf.setMaxErrorRetry(3); // 最大重试次数
    conf.setConnectionTimeout(15 * 1000); // 连接超时时间（毫秒）
    conf.setSocketTimeout(15 * 1000); // Socket 超时时间（毫秒）
    conf.setHttpDnsEnable(false); // 关闭 HTTPDNS
    conf.setCheckCRC64(true); // 开启 CRC64 校验

    // 初始化 OSSClient
    ossClient = new OSSClient(App.getContext(), "https://oss-cn-shanghai.aliyuncs.com", credentialProvider, conf);

    // 初始化 clientHZ，用于杭州区域的服务
    OSS clientHZ = new OSSClient(App.getContext(), "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
  }
}
