package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void tokenIsHmacSha1OfTheFieldsInOrder() {
        // HMAC-SHA1("key", "The quick brown fox jumps over the lazy dog"), the published test vector
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                CryptoUtils.generateCToken("The quick ", "brown fox ", "jumps over ", "the lazy ", "dog", "key"));
    }
}
