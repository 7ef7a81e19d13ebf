/*
 * Encrypts and decrypts bytes with single DES under a key made from the first 8 bytes of a
 * password string, and hashes strings to lowercase MD5 hex. Encrypted asset images are looked up
 * under the MD5 of their file name, with a fallback to the plain name carrying the other image
 * extension, and the whole asset is read into memory and decrypted into a byte stream.
 * encryptString uses the MD5 of the app's signatures as the password and returns Base64 text.
 * Encryption and decryption must use the same password and the "DES" transformation for the bytes
 * to round-trip.
 */
package com.lordalia.ysdk.utils;

import com.lordalia.analysis.security.Base64Coder;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    /**
     * 解密assets目录下的加密图片
     *
     * @param image
     * @param password
     * @return null:操作失败 InputStream:解密后的输入流
     */
    public static InputStream desDecryptAssetsImage(Context context, String image, String password) {
        // For "logo.png" the first attempt opens the asset named by the 32-character MD5 hex of
        // "logo.png"; if that throws, "logo.jpg" is tried under its plain name.
        String filepath = "";

        try {
            if (image.endsWith(".png") || image.endsWith(".jpg")) {
                filepath = encryptToMD5(image);
            }
            AssetManager assets = context.getAssets();
            InputStream is = null;
            try {
                is = assets.open(filepath);
            } catch (Exception e) {
                if (image.endsWith(".png")) {
                    // replace swaps every occurrence of the extension text, not only the suffix.
                    image = image.replace(".png", ".jpg");
                } else if (image.endsWith(".jpg")) {
                    image = image.replace(".jpg", ".png");
                }
                try {
                    is = assets.open(image);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Returns null when neither asset opened or when decryption failed inside
            // desDecryptInputStream.
            if (is != null) {
                return desDecryptInputStream(is, password);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 把指定文件加密为字节数组
     * @param file
     * @param password
     */
    public static byte[] encryptFile(File file, String password) throws Exception {
        // 1、打开要加密的文件
        FileInputStream fis = new FileInputStream(file);
        // 2、把文件内容读取为字节数组
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = 0;
        byte[] buf = new byte[1024];
        // read returns -1 at end of stream, which ends the loop; the whole file is held in memory
        // before encrypting.
        while ((len = fis.read(buf)) >= 0) {
            baos.write(buf, 0, len);
        }
        fis.close();
        byte[] data = baos.toByteArray();
        // 释放资源
        baos.close();

        byte[] encryptData = encryptByte(data, password);
        return encryptData;
    }

    /**
     * 将字节数组进行加密
     * @param data
     * @param password
     */
    public static byte[] encryptByte(byte[] data, String password) throws Exception {
        Key deskey = getKey(password);

        Cipher cipher =  null;

        // "DES" alone uses the provider's default mode and padding, so desDecrypt must use the
        // same transformation and password to reverse it; the output length is a multiple of 8
        // bytes.
        cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);

        byte[] encryptData = cipher.doFinal(data);
        return encryptData;
    }


    /**
     * 解密InputStream流中的内容
     *
     * @param inputStream
     * @return null:则失败 否之成功
     */
    private static InputStream desDecryptInputStream(InputStream inputStream, String password) {

        // Reads the stream to its end, decrypts it and returns the plaintext as an in-memory
        // stream; the source stream is closed in the finally block whether or not decryption
        // succeeds, and any failure gives null.
        byte data[] = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // 1、把inputstream转为byte[]
            byteArrayOutputStream = new ByteArrayOutputStream();
            int len = 0;
            byte[] buf = new byte[1024];
            while ((len = inputStream.read(buf)) >= 0) {
                byteArrayOutputStream.write(buf, 0, len);
            }

            data = byteArrayOutputStream.toByteArray();
            // 2、解密得到明文图片
            data = desDecrypt(data,password);
            // 3、byte[]转为inputstram对象
            byteArrayInputStream = new ByteArrayInputStream(data);
            return byteArrayInputStream;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses only the first 8 bytes of the password's default-charset encoding: "abc" gives a, b, c
     * and then five zero bytes, and two passwords sharing their first 8 bytes produce the same
     * key.
     */
    private static Key getKey(String password) throws Exception{
        byte[] arrBtmp = password.getBytes();
        // 创建一个空的8位字节数组（默认值为0）
        byte[] arrB = new byte[8];
        // 将原始字节数组转换为8位
        for (int i = 0; i < arrBtmp.length && i < arrB.length; i++) {
            arrB[i] = arrBtmp[i];
        }

        // 生成密钥
        SecretKey deskey = new SecretKeySpec(arrB, "DES");
        return deskey;
    }



    public static byte[] desDecrypt(byte[] input, String password) throws Exception {
        Key deskey = getKey(password);

        Cipher cipher = null;

        // Must match encryptByte's transformation and key; a wrong password or damaged data makes
        // doFinal throw, and the exception reaches the caller.
        cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, deskey);

        byte[] outByte = cipher.doFinal(input);
        return outByte;
    }

    /**
     * 对字符串md5加密
     *
     */
    public static String encryptToMD5(String str) {
        // Null or empty input gives null instead of a hash.
        if(TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] digest = null ;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            md.update(str.getBytes());
            digest = md.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //byte转hex
        return toHexString(digest);
    }

    /**
     * 字节数组转为十六进制字符串
     *
     * @param b
     */
    public static String toHexString(byte[] b) {//byte转为String

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking maps negative bytes to 0..255 and single digits get a leading zero, e.g.
            // 0x0A gives "0a" and -16 gives "f0"; a 16-byte MD5 digest becomes 32 characters.
            int v = b[i] & 0xFF;
            String str = Integer.toHexString(v);
            if (str.length() < 2) {
                str = '0' + str;
            }
            buf.append(str);
        }
        return buf.toString();
    }

    /**
     * 加密字符串
     */
    public static String encryptString(Context context, String str) throws Exception {
        // The signature MD5 hex acts as the password, but getKey takes only its first 8 hex
        // characters as key bytes.
        String signaturesMD5 = getSignaturesMD5(context);

        byte[] data = str.getBytes();
        byte[] encryptData = encryptByte(data, signaturesMD5);

        // Base64 makes the ciphertext printable; decoding it and calling desDecrypt with the same
        // signature MD5 recovers the original bytes.
        return new String(Base64Coder.encode(encryptData));
    }

    //获取应用签名值
    public static String getSignaturesMD5(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                if (signatures != null) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < signatures.length; i++) {
                        // Appends each signature's string form in array order and hashes the whole
                        // text; null is returned when the lookup throws or no signatures are
                        // present.
                        buffer.append(signatures[i]);
                    }
                    return encryptToMD5(buffer.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
