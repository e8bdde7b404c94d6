package app.stream;

import static org.junit.Assert.*;

import org.junit.Test;

public class CompositeStreamTest {

    @Test public void readsGoAcrossThePieceInOneCallOrByteByByte() throws Exception {
        CompositeStream cs = new CompositeStream(new ByteArraySource("0123456789".getBytes()));
        cs.setPieceFromBytes("abc".getBytes(), 3, 5); // "abc" replaces "34"
        byte[] all = new byte[20];
        assertEquals(11, cs.read(all, 0, all.length));
        assertEquals("012abc56789", new String(all, 0, 11));
        assertEquals(-1, cs.read(all, 0, 1));
        cs.seek(4);
        assertEquals(3, cs.read(all, 0, 3));
        assertEquals("bc5", new String(all, 0, 3));

        CompositeStream outer = new CompositeStream(cs); // a piece over a piece
        outer.setPieceFromBytes("XY".getBytes(), 0, 1);
        StringBuilder s = new StringBuilder();
        for (int c; (c = outer.read()) >= 0; ) s.append((char) c);
        assertEquals("XY12abc56789", s.toString());
    }
}
