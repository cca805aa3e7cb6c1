/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode with PKCS5 padding. Both public
 * methods get a fresh Cipher from Base with one fixed IV, so decrypt reverses encrypt given the
 * same key.
 */
package app.notification;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Sixteen bytes, matching the AES block size that CBC requires of its IV.
     */
    private static final byte[] IV2 = {
            (byte) 100, (byte) 23, (byte) 84, (byte) 114, (byte) 72, (byte) 0, (byte) 4, (byte) 97,
            (byte) 73, (byte) 97, (byte) 2, (byte) 52, (byte) 84, (byte) 102, (byte) 18, (byte) 32};
    private static Cipher Base(byte[] key, int mode)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(IV2);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must be 16, 24 or 32 bytes long, or init throws InvalidKeyException.
        cipher.init(mode, keySpec, ivSpec);
        return cipher;
    }
    public static byte[] decrypt (byte[] key, byte[] buffer)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Base(key, Cipher.DECRYPT_MODE);
        // Input whose length is not a multiple of 16 fails with IllegalBlockSizeException.
        return cipher.doFinal(buffer);
    }

    public static byte[] encrypt (byte[] key, byte[] buffer)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cip = Base(key, Cipher.ENCRYPT_MODE);
        // Padding always adds bytes, so a 20-byte input gives 32 and a 16-byte input also gives
        // 32.
        return cip.doFinal(buffer);
    }

}
