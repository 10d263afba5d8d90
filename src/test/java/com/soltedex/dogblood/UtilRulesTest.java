package com.soltedex.dogblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.dogblood.common.crypto.Md5Util;
import com.soltedex.dogblood.common.util.CheckEmojiUtil;
import com.soltedex.dogblood.common.util.FormatUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on: the patch MD5 check, list timestamps, the reply editors' emoji filter. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void md5OfFileMatchesMd5OfItsText() throws Exception {
        File file = File.createTempFile("patch", ".apatch");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("a".getBytes());
        }
        // a digest with a leading zero: both keep 32 digits, as the server's FileMD5 has
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5Hex("a"));
        assertEquals(Md5Util.md5Hex("a"), Md5Util.md5OfFile(file));
        assertNull(Md5Util.md5OfFile(new File(file.getPath() + ".missing")));
    }

    @Test
    public void shortTimestampTakesSecondsOrMillis() {
        long millis = 1500000000000L;
        String expected = new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
        assertEquals(expected, FormatUtil.formatShortTimestamp("1500000000"));
        assertEquals(expected, FormatUtil.formatShortTimestamp("1500000000000"));
    }

    @Test
    public void containsEmojiOnlyForSymbolsOutsideText() {
        assertTrue(CheckEmojiUtil.containsEmoji("好\uD83D\uDE00"));
        assertFalse(CheckEmojiUtil.containsEmoji("普通的文字 abc 123"));
    }
}
