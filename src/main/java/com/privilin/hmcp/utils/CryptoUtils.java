package com.privilin.hmcp.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The play token (cToken) the SaaS checks.
 */
public class CryptoUtils {
    private static final String ALGORITHM = "HmacSHA1";

    /**
     * HMAC-SHA1, keyed with the access key, of packageName + userId + userToken + accessKeyId + channelId,
     * as lowercase hex.
     */
    public static String generateCToken(String packageName, String userId, String userToken, String accessKeyId,
                                        String channelId, String accessKey) {
        String data = packageName + userId + userToken + accessKeyId + channelId;
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(String.valueOf(accessKey).getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
