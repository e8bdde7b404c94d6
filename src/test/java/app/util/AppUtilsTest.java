/*
 * Tests AppUtils. commitPieces is checked both for writing a spliced file back in place and for
 * going through a temporary file, comparing every byte with the expected splice and checking that
 * no extra file is left. Other tests cover the little-endian int and short helpers, the number,
 * duration and timestamp formats, and relativePath.
 */
package app.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.microedition.io.Connector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.stream.CompositeStream;
import app.stream.FileStream;
import app.stream.io.ConnectionFactory;
import app.stream.io.FileConnection;
import emu.Emu;

public class AppUtilsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private boolean commit(int size, int start, int offset, int pieceLength) throws Exception {
        return commit(size, start, offset, pieceLength, Connector.READ_WRITE);
    }

    /** Replaces bytes [start, offset) of a size-byte file, opened in mode, with a piece of pieceLength bytes; returns whether it was done in place. */
    private boolean commit(int size, int start, int offset, int pieceLength, int mode) throws Exception {
        Emu.mapFileSystem(tmp.getRoot());
        File file = new File(tmp.getRoot(), "e:/doc.bin");
        byte[] old = new byte[size], piece = new byte[pieceLength];
        // Seeding with the sizes gives the same bytes on each run, so a failing case repeats.
        new Random(size).nextBytes(old);
        new Random(pieceLength).nextBytes(piece);
        Files.write(file.toPath(), old);
        FileConnection base = ConnectionFactory.reopenAt("/e:/doc.bin", mode);
        CompositeStream cs = new CompositeStream(new FileStream(base));
        cs.setPieceFromBytes(piece, start, offset);
        FileConnection result = AppUtils.commitPieces(base, cs, null);
        assertEquals("doc.bin", result.getName());
        result.close();

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(old, 0, start);
        expected.write(piece);
        expected.write(old, offset, size - offset);
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file.toPath()));
        assertArrayEquals(new String[] {"doc.bin"}, file.getParentFile().list()); // no temporary left
        // An in-place commit hands back the very connection it was given, while a commit through a
        // temporary file returns another one.
        return result == base;
    }

    /**
     * Blocks are 65536 bytes. In the third case a 70000-byte piece replaces 10 bytes, so the file
     * grows by 69990, more than one block. In the fourth case 3 bytes replace 4990, so the file
     * shrinks by 4987.
     */
    @Test public void commitPiecesRewritesInPlaceGrowingAndShrinkingAcross64KiBBlocks() throws Exception {
        assertTrue(commit(200000, 10, 12, 4));          // grows by 2: the 4-block tail moves back
        assertTrue(commit(10 + 2 + 131072, 10, 12, 5)); // tail of exactly 2 blocks
        assertTrue(commit(200000, 80000, 80010, 70000)); // grows by more than a block
        assertTrue(commit(200000, 10, 5000, 3));        // shrinks: the tail moves forward, the file is cut
        assertTrue(commit(200000, 100, 104, 4));        // same size
    }

    @Test public void commitPiecesGoesThroughATemporaryFileWhenThePieceStartsTheFile() throws Exception {
        // A piece at offset 0 sends the commit through a temporary file, so a new connection comes
        // back.
        assertFalse(commit(1000, 0, 10, 3));
    }

    @Test public void commitPiecesReopensAReadOnlyFileForWriting() throws Exception {
        // Both the in-place path and the temporary-file path must succeed when the file was opened
        // only for reading; the return value is not checked here.
        commit(200000, 10, 12, 4, Connector.READ);
        commit(1000, 0, 10, 3, Connector.READ);
    }

    @Test public void littleEndianReadsAndWrites() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AppUtils.writeIntLE(out, 0x01020304);
        AppUtils.writeIntLE(out, -2);
        AppUtils.writeShortLE(out, 0xABCD);
        byte[] b = out.toByteArray();
        // Bytes are written low byte first. -2 is 0xFFFFFFFE, which is written as FE FF FF FF.
        assertArrayEquals(new byte[] {4, 3, 2, 1, -2, -1, -1, -1, (byte) 0xCD, (byte) 0xAB}, b);
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        assertEquals(0x01020304, AppUtils.readIntLE(in));
        assertEquals(-2, AppUtils.readIntLE(in));
        // 0xABCD comes back as 43981, not as a negative short.
        assertEquals(0xABCD, AppUtils.readShortLE(in)); // unsigned
    }

    @Test public void numberAndTimeFormats() {
        assertEquals("999", AppUtils.formatWithCommas(999));
        assertEquals("1,000", AppUtils.formatWithCommas(1000));
        assertEquals("1,002,030", AppUtils.formatWithCommas(1002030));
        assertEquals("-12,345", AppUtils.formatWithCommas(-12345));
        assertEquals("007", AppUtils.padInt(7, 3));
        assertEquals("-007", AppUtils.padInt(-7, 3));
        assertEquals("1234", AppUtils.padInt(1234, 2));
        // Durations are in microseconds and seconds are truncated, so 59999999 shows as 0:59.
        // 3661000000 is 3661 s, which shows with hours as 1:01:01, while 605 s has no hour part. A
        // negative value gives an empty string.
        assertEquals("", AppUtils.formatDuration(-1));
        assertEquals("0:59", AppUtils.formatDuration(59999999L));
        assertEquals("10:05", AppUtils.formatDuration(605000000L));
        assertEquals("1:01:01", AppUtils.formatDuration(3661000000L));
        assertEquals(2.5f, AppUtils.parseFloatOr("x", 2.5f), 0);
        long when = 1234567890000L;
        // The expected name is built in the default time zone, the same one the method formats
        // with.
        assertEquals(new SimpleDateFormat("yyMMdd_HHmmss").format(new Date(when)), AppUtils.formatTimestampName(when));
    }

    @Test public void relativePathIsTheCommonTrailingPart() {
        assertEquals("b/c.txt", AppUtils.relativePath("/a/b/c.txt", "/x/b/c.txt"));
        assertEquals("b/", AppUtils.relativePath("/a/b/", "/c/b/"));
        // When the last components differ, nothing trailing is shared and the first path is
        // returned whole. Identical paths also come back whole.
        assertEquals("/a/x", AppUtils.relativePath("/a/x", "/a/y"));
        assertEquals("/a/b", AppUtils.relativePath("/a/b", "/a/b"));
    }
}
