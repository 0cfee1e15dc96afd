/*
 * Plain JUnit checks of two Utils helpers: hex encoding of bytes and reading a file as text.
 */
package com.miravex.infocamp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void padsHexBytesToTwoDigits() {
        // Each byte must become two uppercase digits, with the leading zero kept (0x0A gives "0A")
        // and negative bytes read unsigned ((byte) 0xFF gives "FF").
        assertEquals("0A7FFF", Utils.bytesToHex(new byte[]{0x0A, 0x7F, (byte) 0xFF}));
    }

    @Test
    public void dropsLeadingUtf8ByteOrderMark() throws Exception {
        File file = folder.newFile();
        // The first three bytes are the UTF-8 byte order mark, which must not appear in the text;
        // the rest must be decoded as UTF-8.
        Files.write(file.toPath(), new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'c', (byte) 0xC3, (byte) 0xA9});
        assertEquals("c\u00e9", Utils.loadFileAsString(file.getPath()));
    }
}
