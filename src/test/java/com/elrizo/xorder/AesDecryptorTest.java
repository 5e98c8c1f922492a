/*
 * Checks AesDecryptor built from two fixed 16-character strings. It confirms that decrypt turns a
 * hex string into raw bytes, and that empty or malformed input fails with a recognisable message.
 */
package com.elrizo.xorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AesDecryptorTest {

    private final AesDecryptor decryptor = new AesDecryptor("0123456789abcdef", "fedcba9876543210");

    @Test
    public void decryptKeepsInnerZeroAndDropsTrailingPadding() {
        // The expected bytes show decrypt keeps a zero byte between data bytes but strips the zero
        // padding after the last one.
        assertArrayEquals(new byte[]{'a', 0, 'b'}, decryptor.decrypt("aaf5c1a4bd0e635a462b831b3820d8cd"));
    }

    @Test
    public void decryptRejectsEmptyAndBrokenInput() {
        assertEquals("Empty string", assertThrows(Exception.class, () -> decryptor.decrypt("")).getMessage());
        // Four hex characters cannot form a whole block, so decrypt is expected to fail with its
        // "[decrypt] " prefixed message.
        assertTrue(assertThrows(Exception.class, () -> decryptor.decrypt("abcd")).getMessage().startsWith("[decrypt] "));
    }
}
