package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CryptoUtils2Test {

    @Test
    public void encryptsWithAesGcmUnderAFreshIv() throws Exception {
        String key = "000102030405060708090a0b0c0d0e0f";
        String iv = CryptoUtils2.randomHexKey();
        assertEquals(24, iv.length());
        // with the providers an Android device has (BouncyCastle gives it no AES/GCM)
        Provider bouncyCastle = Security.getProvider("BC");
        Security.removeProvider("BC");
        String encrypted;
        try {
            encrypted = CryptoUtils2.encryptAes("ticket=t-7", key, iv);
        } finally {
            Security.addProvider(bouncyCastle);
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CryptoUtils2.hexToBytes(key), "AES"),
                new GCMParameterSpec(128, CryptoUtils2.hexToBytes(iv)));
        assertEquals("ticket=t-7", new String(cipher.doFinal(CryptoUtils2.hexToBytes(encrypted)), UTF_8));
        assertEquals("", CryptoUtils2.encryptAes("ticket=t-7", "", iv));
    }
}
