/*
 * Tests how CompositeStream reads a base stream with one span replaced by a piece of bytes. It is
 * read in one bulk call, byte by byte, after a seek, stacked on another CompositeStream, and with
 * no piece at all. A second test checks that a FileStream over a file that hands out at most 3
 * bytes per read advances its position only by the bytes it actually got.
 */
package app.stream;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

import app.stream.io.FileConnection;

public class CompositeStreamTest {

    @Test public void readsGoAcrossThePieceInOneCallOrByteByByte() throws Exception {
        CompositeStream cs = new CompositeStream(new ByteArraySource("0123456789".getBytes()));
        cs.setPieceFromBytes("abc".getBytes(), 3, 5); // "abc" replaces "34"
        byte[] all = new byte[20];
        // The stream is 10 bytes, less the 2 replaced, plus the 3 of the piece: 11 bytes. All of
        // them come back in one call, even though the buffer holds 20.
        assertEquals(11, cs.read(all, 0, all.length));
        assertEquals("012abc56789", new String(all, 0, 11));
        assertEquals(-1, cs.read(all, 0, 1));
        // Seek positions count in the composite stream, so index 4 of "012abc56789" is 'b'.
        cs.seek(4);
        assertEquals(3, cs.read(all, 0, 3));
        assertEquals("bc5", new String(all, 0, 3));

        CompositeStream outer = new CompositeStream(cs); // a piece over a piece
        // The outer piece replaces span [0, 1) of cs, which is the '0' of the already spliced
        // text.
        outer.setPieceFromBytes("XY".getBytes(), 0, 1);
        StringBuilder s = new StringBuilder();
        for (int c; (c = outer.read()) >= 0; ) s.append((char) c);
        assertEquals("XY12abc56789", s.toString());

        CompositeStream plain = new CompositeStream(new ByteArraySource("01".getBytes())); // no piece
        assertEquals(2, plain.read(all, 0, all.length));
        assertEquals(-1, plain.read(all, 0, 1));
        assertEquals(2, plain.getPosition());
    }

    /** A file whose stream gives at most 3 bytes a read. */
    @Test public void aFileStreamMovesByTheBytesItsFileGave() throws Exception {
        // The proxy answers getSize with 10 and any other call with a new stream whose reads
        // return at most 3 bytes.
        FileConnection file = (FileConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {FileConnection.class}, (proxy, m, a) -> m.getName().equals("getSize") ? 10L
                        : new ByteArrayInputStream("0123456789".getBytes()) {
                            public synchronized int read(byte[] b, int off, int len) {
                                return super.read(b, off, Math.min(len, 3));
                            }
                        });
        FileStream fs = new FileStream(file);
        byte[] b = new byte[10];
        assertEquals(3, fs.read(b, 0, 10));
        assertEquals(3, fs.getPosition());
        CompositeStream cs = new CompositeStream(fs);
        cs.setPieceFromBytes("ab".getBytes(), 4, 5);
        cs.seek(3);
        // The composite stream is 11 bytes, so 8 remain from position 3. One call gathers them all
        // across the file's 3-byte reads.
        assertEquals(8, cs.read(b, 0, 10));
        assertEquals("3ab56789", new String(b, 0, 8));
    }
}
