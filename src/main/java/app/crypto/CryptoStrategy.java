/*
 * Common contract for the cipher classes: a key and input go in, a string comes out.
 */
package app.crypto;

public interface CryptoStrategy {
    String encrypt(String key, byte[] input);

    String decrypt(String keyInHex, String input);

    String encryptText(String key, String value);
}
