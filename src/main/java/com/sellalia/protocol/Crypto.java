/*
 * Supplies the byte operations the links need. transform ciphers a body with a 16-byte AES key,
 * deriveKey replaces a key in place with an HMAC-SHA256 over handshake data, and fillRandom makes
 * the handshake's random bytes. The key arrays are shared static state, and deriveKey overwrites
 * whatever array it is given.
 */
package com.sellalia.protocol;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 包体加解密
 *
 * Bodies are ciphered with AES-128 in CTR mode (zero IV, no padding), so a ciphered body has the
 * length of the plain one and the same call both encrypts and decrypts. The key is the first 16
 * bytes of the array handed in (the clients keep a trailing 0 at index 16).
 *
 * Keys: key deciphers quote-link bodies; specialKey ciphers the 144/20 and 144/21 replies on the
 * trade links; loginKey is the built-in key of the trade handshake (146/0). After sending 146/0
 * with its 1024 random bytes the client turns its key into deriveKey(loginKey, random); the
 * string in field 21 of the 146/0 reply is mixed in the same way, and that key ciphers every
 * later frame of the session in both directions.
 */
public class Crypto {

    public static final byte[] key = {
            (byte) 0x58, (byte) 0xAA, (byte) 0x7b, (byte) 0xe5, (byte) 0x1C, (byte) 0x1e, (byte) 0xa7, (byte) 0x4B,
            (byte) 0xeb, (byte) 0x4E, (byte) 0xdf, (byte) 0x78, (byte) 0x9c, (byte) 0x12, (byte) 0x7c, (byte) 0xdd};

    public static final byte[] specialKey = {
            (byte) 0xC7, (byte) 0x02, (byte) 0xd3, (byte) 0x70, (byte) 0xF5, (byte) 0x15, (byte) 0x0b, (byte) 0xa7,
            (byte) 0x27, (byte) 0xe0, (byte) 0x22, (byte) 0xd0, (byte) 0x14, (byte) 0x9A, (byte) 0xcd, (byte) 0x3d};

    public static final byte[] loginKey = {
            (byte) 0xa6, (byte) 0x25, (byte) 0x71, (byte) 0x87, (byte) 0x57, (byte) 0xce, (byte) 0x80, (byte) 0x10,
            (byte) 0x05, (byte) 0xa4, (byte) 0x73, (byte) 0x02, (byte) 0xda, (byte) 0x06, (byte) 0xCC, (byte) 0x8a};

    private static final int KEY_LEN = 16;

    /**
     * One generator shared by every fillRandom call.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Ciphers srcLen bytes of src into dst (the two may be the same region). Returns the output
     * length, which equals srcLen, or a negative code: -1 bad arguments, -2 dst too small, -3
     * cipher failure.
     */
    public static int transform(byte[] src, int srcOffset, int srcLen, byte[] dst, int dstOffset, long dstLimit,
            byte[] cipherKey) {
        // Argument errors are checked first (-1), then room in dst (-2); for example, srcLen 40
        // with dstLimit 32 gives -2.
        if (src == null || dst == null || cipherKey == null || cipherKey.length < KEY_LEN || srcLen < 0
                || srcOffset < 0 || src.length - srcOffset < srcLen) {
            return -1;
        }
        if (dstLimit < srcLen || dstOffset < 0 || dst.length - dstOffset < srcLen) {
            return -2;
        }
        try {
            // A new Cipher starts at counter zero on every call, so a body must be deciphered by
            // one call over exactly the bytes ciphered together. Encrypt mode also decrypts, since
            // CTR only XORs a keystream.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey, 0, KEY_LEN, "AES"),
                    new IvParameterSpec(new byte[16]));
            return cipher.doFinal(src, srcOffset, srcLen, dst, dstOffset);
        } catch (GeneralSecurityException e) {
            return -3;
        }
    }

    /**
     * Mixes data[0 .. len) into cipherKey[0 .. keyLen) in place: the new key is the first keyLen
     * bytes of HMAC-SHA256 keyed with the old key over the data. keyLen is at most 32.
     */
    public static void deriveKey(byte[] data, int len, byte[] cipherKey, int keyLen) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(cipherKey, 0, keyLen, "HmacSHA256"));
            mac.update(data, 0, len);
            // HMAC-SHA256 yields 32 bytes, so a keyLen above 32 makes arraycopy throw. Bytes of
            // cipherKey past keyLen stay as they were.
            System.arraycopy(mac.doFinal(), 0, cipherKey, 0, keyLen);
        } catch (GeneralSecurityException e) {
            // Both the algorithm lookup and a bad key surface as an unchecked exception, not a
            // return code.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fills buf[0 .. len) with random bytes.
     */
    public static void fillRandom(byte[] buf, int len) {
        // A len larger than buf makes arraycopy throw; bytes of buf past len are left untouched.
        byte[] bytes = new byte[len];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buf, 0, len);
    }
}
