/*
 * Computes an HMAC-SHA256 of the input and returns it as lowercase hex. The secret is the key's
 * UTF-8 bytes, and decrypt always returns an empty string.
 */
package app.crypto;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacCrypto implements CryptoStrategy {

    @Override
    public String encrypt(String key, byte[] input) {
        String hexHash = "";
        // Null or empty input returns an empty string.
        if (input != null && input.length != 0) {
            // The key is taken as raw UTF-8 text, not decoded from hex, and must be non-null on
            // this path.
            byte[] secret = key.getBytes(Charset.forName("UTF-8"));
            SecretKeySpec signingKey = new SecretKeySpec(secret, "HmacSHA256");
            try {
                Mac mac = Mac.getInstance(signingKey.getAlgorithm());
                mac.init(signingKey);
                byte[] rawHmac = mac.doFinal(input);

                // The 32-byte MAC becomes 64 hex characters.
                hexHash = HexUtil.bytesToHex(rawHmac);

            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                hexHash = "";
            }
        }
        return hexHash;
    }

    @Override
    public String decrypt(String key, String value) {
        return "";
    }

    @Override
    public String encryptText(String key, String value) {
        // An empty key or value returns an empty string before any hashing.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                return encrypt(key, value.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
        return "";
    }
}
