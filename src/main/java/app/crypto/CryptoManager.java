package app.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/*
 A class provides an interface for classes to handle AES, HMAC-SHA256, RSA and digest
 */
public final class CryptoManager {
    /**
     * Lazily created singleton, using double-checked locking.
     */
    private static CryptoManager instance;
    private CryptoStrategy cipher;

    /**
     * keySize is in bytes and is the length generateRandomHex produces; OTHER gives zero bytes, so
     * an empty string.
     */
    public enum Algorithm {
        AES(16),           // aes-128-cbc
        RSA(128),          // rsa/oaep 1024 bits
        HMCSHA256(16),     // SHA256
        OTHER(0);

        Algorithm(int keySize) {
            this.keySize = keySize;
        }

        private int keySize;

        public int getKeySize() {
            return keySize;
        }
    }

    static {
        Charset.forName("UTF-8");
    }

    private CryptoManager() {
    }

    public static CryptoManager getInstance() {
        if (instance == null) {
            synchronized (CryptoManager.class) {
                if (instance == null) {
                    instance = new CryptoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each call makes a new strategy and stores it in the shared instance; OTHER returns whatever
     * was stored last, which is null before any other call.
     */
    public synchronized CryptoStrategy getCipher(Algorithm algorithm) {
        // OTHER keeps the previously selected cipher
        switch (algorithm) {
            case HMCSHA256:
                cipher = new HmacCrypto();
                break;
            case RSA:
                cipher = new RsaCrypto();
                break;
            case AES:
                cipher = new AesCipher();
                break;
        }
        return cipher;
    }

    public byte[] hexToBytes(String hexInput) {
        return HexUtil.hexToBytes(hexInput);
    }

    /**
     * Sha256 a string to hex
     *
     * @param data The plain text
     * @return The hash string
     */
    public String sha256Hex(String data) {
        // Returns "" if hashing fails; a null data throws.
        String hashedTextInHex = "";
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            hashedTextInHex = HexUtil.bytesToHex(bytes);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
        }
        return hashedTextInHex;
    }


    /**
     * Generates PBKDF2 from a password and a salt
     *
     * @param password The password
     * @param salt     The salt
     * @return The derived key
     */
    public String pbkdf2Hex(char[] password, byte[] salt) {
        // Stays null if derivation fails, unlike the other methods here, which fall back to "".
        String derivedKeyInHex = null;
        try {
            // 10000 iterations and a 128-bit key, so 16 bytes, or 32 hex characters.
            PBEKeySpec spec = new PBEKeySpec(password, salt, 10000, 128);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey secretKey = skf.generateSecret(spec);
            byte[] derivedKey = secretKey.getEncoded();
            derivedKeyInHex = HexUtil.bytesToHex(derivedKey);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
        }
        return derivedKeyInHex;
    }

    /**
     * Generates random bytes of the algorithm's key size
     *
     * @return The random bytes as a hex string
     */
    public String generateRandomHex(Algorithm algorithm) {
        byte bytes[] = new byte[algorithm.getKeySize()];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return HexUtil.bytesToHex(bytes);
    }
}
