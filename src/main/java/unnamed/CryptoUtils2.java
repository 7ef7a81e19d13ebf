/*
 * Hex-string wrappers around standard Java crypto. encryptAes decodes the hex key and IV with
 * hexToBytes, encrypts with AES/GCM using a 128-bit tag, and hex-encodes the result with toHex.
 * sha256Hex hashes a UTF-8 string into 64 hex characters. randomHexKey returns 24 hex characters
 * built from 12 random bytes.
 */
package unnamed;

import com.eldero.cas.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils2 {

    /**
     * Encrypts a string with AES/GCM and returns the result as hex.
     * @param from the string to be encrypted
     * @param key the hex encoded key
     * @param vi the hex encoded iv
     */
    public static String encryptAes(String from, String key, String vi) {
        // An empty key returns before any cipher work is done, while an exception inside the try
        // returns null, so callers can get two different failure results.
        if (key.isEmpty()) {
            return "";
        }

        try {
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            byte [] ivBytes = hexToBytes(vi);

            byte[] bytekey = hexToBytes(key);
            if ( bytekey.length != 16 ) {
                LogUtils.e( "encrypt", "encrypt error!");
            }

            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytekey, "AES"), new GCMParameterSpec(128, ivBytes));

            // GCM output is the ciphertext followed by a 16-byte tag, so the plaintext "abc" gives
            // 3+16 = 19 bytes, or 38 hex characters.
            return toHex(c.doFinal(from.getBytes("UTF-8")));
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.getLogger(CryptoUtils2.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static String randomHexKey() {
        SecureRandom r = new SecureRandom();
        byte [] bytes = new byte[12];
        r.nextBytes(bytes);

        return toHex(bytes);
    }

    public static String toHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps negative bytes into 0..255, so (byte)-1 becomes "ff". Values
            // below 16 give a single digit, so a 0 is prepended and 10 becomes "0a".
            int len = Integer.toHexString(buf[i] & 0XFF).length();
            if( len < 2) {
                strbuf.append(0);
            }
            strbuf.append(Integer.toHexString(buf[i] & 0XFF));
        }
        return strbuf.toString();
    }

    public static byte [] hexToBytes(String hex) {
        int len = hex.length();
        byte [] bytes = null;
        if( (len & 1 ) == 1) {
            bytes = new byte[(len + 1) / 2];
            hex = "0" + hex;
        } else {
            bytes = new byte[len / 2];
        }
        int i = 0;
        int bi = 0;
        // Each pair of characters becomes one byte, so "0aff" yields 0x0a and 0xff, which is
        // stored as -1.
        while( i < len) {
            String sub = hex.substring(i, i+2);
            bytes[bi] = parseHexByte(sub);
            i += 2;
            bi++;
        }

        return bytes;
    }

    public static byte parseHexByte(String sub) {
        // Base-16 parsing gives 0..255, and the byte cast wraps 128..255 into negative values;
        // non-hex characters throw NumberFormatException.
        return (byte)Integer.parseInt(sub, 16);
    }

    public static String sha256Hex(String from) {
        // If the algorithm or the UTF-8 encoding is unavailable, the exception is printed and ""
        // is returned.
        String fin = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            md.update(from.getBytes("UTF-8"));
            byte[] digest = md.digest();
            fin = toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return fin;
    }
}
