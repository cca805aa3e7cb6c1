/*
 * Encrypts with an RSA public key given as the hex of its X.509 encoding, using OAEP padding with
 * SHA-1 and MGF1. The result is the ciphertext in hex. encrypt decodes the key and passes it to
 * rsaEncrypt, and any failure along the way becomes an empty string. decrypt always returns an
 * empty string.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCrypto implements CryptoStrategy {
    @Override
    public String encrypt(String keyInHex, byte[] input) {
        String hexEncrypt = "";
        // Null or empty input returns an empty string.
        if (input != null && input.length != 0) {
            try {
                byte[] publicKeyBytes = HexUtil.hexToBytes(keyInHex);
                // The decoded bytes must be a DER X.509 public key. Anything else raises
                // InvalidKeySpecException, which returns an empty string.
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
                byte[] encryptedBytes = rsaEncrypt(input, publicKey);
                // rsaEncrypt returns an empty array on failure, and bytesToHex turns that into an
                // empty string.
                hexEncrypt = HexUtil.bytesToHex(encryptedBytes);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                hexEncrypt = "";
            }

        }
        return hexEncrypt;
    }

    /**
     * Encrypts data with the RSA public key
     *
     * @param data the data to be encrypted
     * @param key  The public key
     * @return the encrypted text
     */
    private byte[] rsaEncrypt(byte[] data, PublicKey key) {
        try {
            if (key == null) {
                // A null key is sent into the same catch as the cipher errors, so it also yields
                // an empty array.
                throw new UnsupportedEncodingException("The loaded public key is null");
            }
            // OAEP with SHA-1 limits the plaintext to the modulus bytes minus 42. For a 1024-bit
            // key that is 128 − 42 = 86 bytes, and longer input fails with
            // IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The ciphertext is as long as the modulus, for example 128 bytes (256 hex characters)
            // for a 1024-bit key.
            return cipher.doFinal(data);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException ex) {
            return new byte[0];
        }
    }


    @Override
    public String decrypt(String keyInHex, String value) {
        return "";
    }

    @Override
    public String encryptText(String key, String value) {
        try {
            // value must not be null. It is encoded as UTF-8 before encryption.
            return encrypt(key, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
