/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, exchanging keys and ciphertext as
 * hex strings. Encrypt draws a fresh random 16-byte IV on each call and returns its 32 hex
 * characters followed by the hex ciphertext. Decrypt reverses this by taking the first 32 hex
 * characters back off as the IV. encryptText encodes text as UTF-8 and passes it to encrypt, and
 * decrypt decodes the plaintext as UTF-8. Failures come back as empty strings, not exceptions.
 */
package app.crypto;

import android.text.TextUtils;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements CryptoStrategy {

    private static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * Encrypt a plain text
     *
     * @param keyInHex Key in hex string
     * @return The hex string of IV + Encrypted data
     */
    @Override
    public String encrypt(String keyInHex, byte[] data) {
        String encryptedDataInHex = "";
        String ivInHex;

        SecureRandom random = new SecureRandom();
        // 16 bytes is the AES block size, which is the IV length CBC mode requires.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        // A null key or null data skips all work and returns the initial empty string.
        if (data != null && keyInHex != null) {
            Cipher cipher;
            byte[] encryptedBytes;
            byte[] key;
            try {
                // An empty key produces no ciphertext, so the result holds only the 32-character
                // IV hex.
                if (!TextUtils.isEmpty(keyInHex)) {
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    key = HexUtil.hexToBytes(keyInHex);
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), ivSpec);
                    encryptedBytes = cipher.doFinal(data);
                } else {
                    encryptedBytes = new byte[0];
                }
            } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                encryptedBytes = new byte[0];
            }

            if ((ivInHex = HexUtil.bytesToHex(iv)) == null)
                ivInHex = "";

            if ((encryptedDataInHex = HexUtil.bytesToHex(encryptedBytes)) == null) {
                encryptedDataInHex = "";
            }
            // Example: 5 bytes of data pad to one 16-byte block, giving 32 IV characters plus 32
            // ciphertext characters, 64 in total.
            encryptedDataInHex = ivInHex + encryptedDataInHex;
        }
        return encryptedDataInHex;
    }

    /**
     * Encrypt a plain text
     */
    @Override
    public String encryptText(String key, String data) {
        try {
            // The text is encoded as UTF-8, the same charset decrypt uses to decode its output.
            return encrypt(key, data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }


    /**
     * Decrypt encrypted data
     *
     * @param keyInHex Key in hex string
     * @param data    The hex string of IV + Encrypted data
     * @return The plain text
     */
    @Override
    public String decrypt(String keyInHex, String data) {
        String result = "";

        // An empty or null key or input returns an empty string without decoding anything.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(keyInHex)) {
            byte[] iv;
            byte[] encryptedData;
            byte[] key = HexUtil.hexToBytes(keyInHex);
            Pair<byte[], byte[]> pair;

            /* Split IV and data */
            if (!TextUtils.isEmpty(data) && data.length() >= 32) {
                String ivString = data.substring(0, 32);
                String encryptedDataString = data.substring(32);
                pair = new Pair<>(HexUtil.hexToBytes(ivString), HexUtil.hexToBytes(encryptedDataString));
            } else {
                pair = new Pair<>(new byte[0], new byte[0]);
            }

            // Check
            iv = pair.first;
            encryptedData = pair.second;
            // Input of exactly 32 characters has an IV but no ciphertext, so this check returns an
            // empty string for it.
            if (key.length != 0 && iv.length != 0 && encryptedData.length != 0) {
                try {
                    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    IvParameterSpec insIvParam = new IvParameterSpec(iv);
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), insIvParam);
                    byte[] data2 = cipher.doFinal(encryptedData);
                    // The plaintext is decoded as UTF-8, matching the encoding encryptText
                    // applies.
                    result = new String(data2, CHARSET_UTF8);
                } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException e) {
                    result = "";
                }
            }

        }
        return result;
    }
}
