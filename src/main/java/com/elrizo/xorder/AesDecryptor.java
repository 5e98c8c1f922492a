/*
 * Decrypts hex-encoded AES-CBC ciphertext with a key and IV supplied as strings, and returns the
 * plaintext bytes with any trailing zero bytes cut off. The constructor builds the key, the IV and
 * one Cipher object. Each decrypt call re-initialises that cipher, turns the hex text into bytes
 * with hexToBytes, decrypts, and then trims the result.
 */
package com.elrizo.xorder;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private Cipher cipher;
    private SecretKeySpec key;
    private IvParameterSpec iv;

    /**
     * Key and IV bytes come from the strings' default-charset encoding. AES needs a 16-, 24- or
     * 32-byte key and CBC needs a 16-byte IV, or cipher.init in decrypt throws. If getInstance
     * throws, cipher is left null.
     */
    public AesDecryptor(String aes_key, String aes_iv) {
        iv = new IvParameterSpec(aes_iv.getBytes());
        key = new SecretKeySpec(aes_key.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads two hex digits per byte and ignores an odd trailing digit, so "0aF" gives the single
     * byte 0x0A. Null or one-character input gives null, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    /**
     * With NoPadding the ciphertext must be a whole number of 16-byte blocks. Null or empty input,
     * and any cipher failure, come out as an exception prefixed "[decrypt] ".
     */
    public byte[] decrypt(String code) {
        byte[] decrypted = null;
        try {
            if (code == null || code.length() == 0)
                throw new Exception("Empty string");

            try {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);

                // the cipher uses NoPadding, so zero bytes are removed from the result
                byte[] full = cipher.doFinal(hexToBytes(code));
                // Counts zero bytes back from the end. For example, plaintext 41 42 00 00 gives
                // zeroCount 2 and a two-byte result.
                int zeroCount = 0;
                for (int i = full.length - 1; i >= 0; i--) {
                    if (full[i] == 0) {
                        zeroCount++;
                    } else {
                        break;
                    }
                }

                if (zeroCount > 0) {
                    decrypted = new byte[full.length - zeroCount];
                    System.arraycopy(full, 0, decrypted, 0, full.length - zeroCount);
                } else {
                    decrypted = full;
                }
            } catch (Exception e) {
                throw new Exception("[decrypt] " + e.getMessage());
            }

            return decrypted;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable propagates unchanged, and
        // callers need not declare checked exceptions.
        throw (T) thrown;
    }
}
