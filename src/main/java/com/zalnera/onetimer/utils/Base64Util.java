/*
 * Converts between bytes and standard Base64 text, using the A–Z, a–z, 0–9, '+' and '/' alphabet
 * with '=' padding. A static initializer fills a 128-entry ASCII lookup table for decoding and a
 * 64-entry table for encoding, which decode and encode then only read. decode strips whitespace,
 * turns each group of four characters into three bytes, and accepts padding only in the final
 * group. encode packs each three input bytes into four characters and pads the tail.
 */
package com.zalnera.onetimer.utils;

/**
 * BASE64 Encoder/Decoder Util
 */
public final class Base64Util {

    /**
     * Indexed by ASCII code. It holds the 6-bit value of each alphabet character and -1 for every
     * other code, so only characters below 128 can be looked up.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    /**
     * Maps each 6-bit value 0–63 back to its alphabet character, the inverse of DECODE_TABLE.
     */
    private static char[] ENCODE_TABLE = new char[64];

    /**
     * Init
     */
    static {
        // Every code is marked invalid first, so only the alphabet characters set below decode to
        // a value.
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int j = 'Z'; j >= 'A'; j--) {
            DECODE_TABLE[j] = (byte) (j - 'A');
        }
        for (int j = 'z'; j >= 'a'; j--) {
            DECODE_TABLE[j] = (byte) (j - 'a' + 26);
        }
        for (int j = '9'; j >= '0'; j--) {
            DECODE_TABLE[j] = (byte) (j - '0' + 52);
        }
        // '+' and '/' take the last two values, 62 and 63, after the 62 letters and digits.
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int j = 0; j <= 25; j++) {
            ENCODE_TABLE[j] = (char) ('A' + j);
        }
        for (int j = 26, k = 0; j <= 51; j++, k++) {
            ENCODE_TABLE[j] = (char) ('a' + k);
        }
        for (int j = 52, k = 0; j <= 61; j++, k++) {
            ENCODE_TABLE[j] = (char) ('0' + k);
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Decode a given sequence of bytes.
     *
     * @param data String to be decoded
     * @return Decoded data, or null if the input is not valid
     */
    public static byte[] decode(String data) {
        if (data == null)
            return null;

        // Convert to char array first
        char[] chars = data.toCharArray();

        // Check and remove whitespace.
        int len = removeWhiteSpace(chars);
        // The check uses the length after whitespace removal, so "TW Fu" (five characters) passes
        // as four.
        if (len % 4 != 0)
            return null;// should be divisible by four

        // This allows three bytes per group with no padding. A padded last group is handled by
        // copying into a shorter array.
        int resultLen = (len / 4) * 3;

        // Special case for no characters.
        if (len == 0)
            return new byte[0];

        // These cursors into chars and result advance through the loop and carry on into the
        // final-group code below.
        int inp = 0;
        int outp = 0;

        byte[] result = new byte[resultLen];

        // Decode all groups except the last one, which may contain '=' padding.
        for (int i = 0, max = (len / 4) - 1; i < max; i++) {
            char c0 = chars[inp++];
            // '=' is not in the alphabet, so padding before the final group makes the whole input
            // invalid.
            if (!isValidBase64Char(c0)) {
                return null;
            }
            char c1 = chars[inp++];
            if (!isValidBase64Char(c1)) {
                return null;
            }
            char c2 = chars[inp++];
            if (!isValidBase64Char(c2)) {
                return null;
            }
            char c3 = chars[inp++];
            if (!isValidBase64Char(c3)) {
                return null;
            }
            byte a0 = DECODE_TABLE[c0];
            byte a1 = DECODE_TABLE[c1];
            byte a2 = DECODE_TABLE[c2];
            byte a3 = DECODE_TABLE[c3];
            // Four 6-bit values give 24 bits split into three bytes. Example "TWFu": T=19, W=22,
            // F=5, u=46, so 19<<2|22>>4 = 77 ('M'), (22&0xf)<<4|5>>2 = 97 ('a'), and 5<<6|46 =
            // 366, which the byte cast truncates to 110 ('n').
            result[outp++] = (byte) (a0 << 2 | a1 >> 4);
            result[outp++] = (byte) ((a1 & 0xf) << 4 | (a2 >> 2 & 0xf));
            result[outp++] = (byte) (a2 << 6 | a3);
        }

        char c0 = chars[inp++];
        if (!isValidBase64Char(c0)) {
            return null;
        }
        char c1 = chars[inp++];
        if (!isValidBase64Char(c1)) {
            return null;
        }
        byte a0 = DECODE_TABLE[c0];
        byte a1 = DECODE_TABLE[c1];

        char c2 = chars[inp++];
        char c3 = chars[inp++];
        // A final group with no padding decodes like any other group and fills result exactly.
        if (isValidBase64Char(c2) && isValidBase64Char(c3)) {
            byte a2 = DECODE_TABLE[c2];
            byte a3 = DECODE_TABLE[c3];
            result[outp++] = (byte) (a0 << 2 | a1 >> 4);
            result[outp++] = (byte) ((a1 & 0xf) << 4 | (a2 >> 2 & 0xf));
            result[outp++] = (byte) (a2 << 6 | a3);
            return result;
        } else if (isPadding(c2) && isPadding(c3)) {
            // Two '=' mean one byte. The low four bits of the second character carry no data and
            // must be zero, or the input is rejected. Example "TQ==": Q=16, 16&0xf = 0, and the
            // byte is 19<<2|16>>4 = 77.
            if ((a1 & 0xf) != 0) {
                return null;
            }
            // The bytes of all earlier groups are copied into an array sized for exactly one more
            // byte.
            byte[] tmp = new byte[outp + 1];
            System.arraycopy(result, 0, tmp, 0, outp);
            tmp[outp] = (byte) (a0 << 2 | a1 >> 4);
            return tmp;
        } else if (!isPadding(c2) && isPadding(c3)) {
            byte a2 = DECODE_TABLE[c2];
            // One '=' means two bytes, and the low two bits of the third character are unused and
            // must be zero. Example "TWE=": E=4, 4&3 = 0, giving 77 and (22&0xf)<<4|4>>2 = 97.
            if ((a2 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[outp + 2];
            System.arraycopy(result, 0, tmp, 0, outp);
            tmp[outp++] = (byte) (a0 << 2 | a1 >> 4);
            tmp[outp] = (byte) ((a1 & 0xf) << 4 | (a2 >> 2 & 0xf));
            return tmp;
        }
        // Any other mix reaches this line and fails, such as "=x" in the last two places or an
        // invalid third character with no padding.
        return null;
    }

    /**
     * Check whitespace in base64 string and remove them
     *
     * @param data Characters to be covered
     * @return Number of non-whitespace characters kept at the start of the array
     */
    private static int removeWhiteSpace(char[] data) {
        if (data == null)
            return 0;

        // Count characters that's not whitespace
        int newSize = 0;
        int len = data.length;
        // Compacts in place: each kept character moves down to index newSize, so characters past
        // the returned count are leftovers and must be ignored. Only space, CR, LF and tab count
        // as whitespace.
        for (int i = 0; i < len; i++) {
            char c = data[i];
            if (c == ' ' || c == '\r' || c == '\n' || c == '\t')
                continue;
            data[newSize++] = data[i];
        }
        return newSize;
    }

    private static boolean isPadding(char octect) {
        return (octect == '=');
    }

    private static boolean isValidBase64Char(char octect) {
        // The range check comes first so that codes of 128 and above never index past the end of
        // DECODE_TABLE.
        return octect < 128 && DECODE_TABLE[octect] != -1;
    }

    /**
     * Base64 Encoder
     *
     * @param data bytes to encode
     * @return encoded string, or null if data is null
     */
    public static String encode(byte[] data) {
        if (data == null)
            return null;

        // This is a bit count, not a byte count. 24 bits make one full group of four output
        // characters.
        int byteNum = data.length * 8;
        if (byteNum == 0)
            return "";

        int encodedNum = byteNum / 24;
        int remainingBits = byteNum % 24;

        int chars;
        // A leftover of 8 or 16 bits still takes a whole padded group. For example, 4 bytes are 32
        // bits, which gives one full group plus one padded group, 8 characters.
        if (remainingBits != 0)
            chars = (encodedNum + 1) * 4;
        else
            chars = 4 * encodedNum;

        char[] sb = new char[chars];
        int inCursor = 0;
        int outCursor = 0;

        for (int i = 0; i < encodedNum; i++) {

            byte val1 = data[inCursor++];
            byte val2 = data[inCursor++];
            byte val3 = data[inCursor++];

            byte c = (byte) (val2 & 0xf);
            byte d = (byte) (val1 & 0x3);

            // Java's >> keeps the sign, so a negative byte shifts in ones, and XOR with 0xc0
            // clears those two top bits. Example: 0xFF gives -1>>2 = -1, and XOR 0xc0 followed by
            // the byte cast leaves 0x3F = 63.
            byte e = (byte) ((val1 & 0x80) == 0 ? val1 >> 2
                    : ((val1) >> 2) ^ 0xc0);

            // The same sign correction for the top four bits of the second byte leaves f in 0..15.
            byte f = (byte) ((val2 & 0x80) == 0 ? val2 >> 4
                    : ((val2) >> 4) ^ 0xf0);

            // The top two bits of the third byte, corrected the same way, end up in 0..3.
            byte g = (byte) ((val3 & 0x80) == 0 ? val3 >> 6
                    : ((val3) >> 6) ^ 0xfc);

            sb[outCursor++] = ENCODE_TABLE[e];
            // The second character joins the low two bits of byte one with the high four of byte
            // two. The third joins the low four of byte two with the high two of byte three, and
            // the fourth is the low six bits of byte three.
            sb[outCursor++] = ENCODE_TABLE[f | d << 4];
            sb[outCursor++] = ENCODE_TABLE[c << 2 | g];
            sb[outCursor++] = ENCODE_TABLE[val3 & 0x3f];
        }

        // One leftover byte yields two characters and "==". Example 'M' (77): 77>>2 = 19 gives 'T'
        // and (77&3)<<4 = 16 gives 'Q', so the result is "TQ==".
        if (remainingBits == 8) {

            byte val1 = data[inCursor];
            byte c = (byte) (val1 & 0x3);

            byte d = (byte) ((val1 & 0x80) == 0 ? val1 >> 2
                    : (val1 >> 2) ^ 0xc0);

            sb[outCursor++] = ENCODE_TABLE[d];
            sb[outCursor++] = ENCODE_TABLE[c << 4];
            sb[outCursor++] = '=';
            sb[outCursor] = '=';

        } else if (remainingBits == 16) {

            // Two leftover bytes yield three characters and one '='. Example "Ma": 19 gives 'T',
            // 6|1<<4 = 22 gives 'W' and (97&0xf)<<2 = 4 gives 'E', so the result is "TWE=".
            byte val1 = data[inCursor++];
            byte val2 = data[inCursor];
            byte c = (byte) (val2 & 0xf);
            byte d = (byte) (val1 & 0x3);
            byte e = (byte) ((val1 & 0x80) == 0 ? val1 >> 2
                    : (val1 >> 2) ^ 0xc0);

            byte f = (byte) ((val2 & 0x80) == 0 ? val2 >> 4
                    : (val2 >> 4) ^ 0xf0);

            sb[outCursor++] = ENCODE_TABLE[e];
            sb[outCursor++] = ENCODE_TABLE[f | d << 4];
            sb[outCursor++] = ENCODE_TABLE[c << 2];
            sb[outCursor] = '=';
        }
        return new String(sb);
    }
}
