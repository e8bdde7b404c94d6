/*
 * Exercises MathUtil's frame loop, key mapping, record storage, package reading and fixed-point
 * math inside an emulated device. The tests that need a device call start(), which runs Midlet;
 * Midlet builds a Frames canvas and publishes it in a static field. Tests then drive it through
 * Emu and read MathUtil's static state. pack, texts and le write little-endian package files onto
 * the test classpath, which MathUtil then opens by resource path.
 */
package unnamed;

import static org.junit.Assert.*;

import emu.Emu;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class MathUtilTest {
    /** Runs a MathUtil canvas whose update() logs the keys of each frame that has any. */
    public static class Midlet extends MIDlet {
        /**
         * Static so the test thread can reach the canvas that startApp creates once start() has
         * waited for it.
         */
        static Frames game;

        protected void startApp() {
            game = new Frames(this, Display.getDisplay(this));
            game.init();
            game.resume();
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
            MathUtil.shutdown();
        }
    }

    /**
     * Counts frames, checks the drawing state seen in each update(), and records the keys the loop
     * reports.
     */
    static class Frames extends MathUtil {
        final StringBuffer log = new StringBuffer();
        volatile int frames;
        volatile boolean released, drawable = true;

        Frames(Object midlet, Object display) {
            super(midlet, display);
            // '#' is bound to 16, which is why the key test expects "16/16" for it.
            bindKey(false, '#', 16);
        }

        void update() {
            frames++;
            // Combined with &= so a single frame with no graphics or an out-of-range delta keeps
            // the flag false.
            drawable &= graphics != null && frameDelta >= 0 && frameDelta < 1000;
            if (getPressedKey() >= 0 || getHeldKey() >= 0) {
                // An entry is "pressed/held" followed by a space when the held key reads as down,
                // or "! " when it does not, e.g. "11/11 ".
                log.append(getPressedKey()).append('/').append(getHeldKey()).append(isKeyDown(getHeldKey()) ? " " : "! ");
            }
        }

        protected void releaseResources() {
            released = true;
        }
    }

    private static Frames start() {
        // Returns only once a Frames canvas is current, so Midlet.game is set by then.
        Emu.awaitCurrent(Emu.start(Midlet.class, "--resizableDevice", "240", "320"), Frames.class);
        return Midlet.game;
    }

    private static void awaitFrames(Frames g, int n) throws InterruptedException {
        // The target is fixed from the count at entry; frames is volatile, so this sleeping loop
        // sees the increments made by the loop thread.
        for (int end = g.frames + n; g.frames < end; ) {
            Thread.sleep(10);
        }
    }

    @Test
    public void loopUpdatesEachFrameAndQuitsOnAppStateMinusOne() throws Exception {
        Frames g = start();
        awaitFrames(g, 5);
        assertTrue("graphics and frameDelta ready in update()", g.drawable);
        // Setting -1 ends the loop; the midlet must then quit and call releaseResources.
        MathUtil.appState = -1;
        Emu.awaitQuit(g.midlet);
        assertTrue(g.released);
    }

    @Test
    public void keysMapAndArePressedForOneFrameAndHeldWhileDown() throws Exception {
        Frames g = start();
        MIDlet m = MathUtil.midlet;
        // press and release before the next frame: each press still gets one frame of its own
        for (int code : new int[] {'5', -6, -7, '*', '0', -4, -5, '#'}) {
            Emu.key(m, code);
        }
        awaitFrames(g, 12);
        // One entry per key, in press order: '5' maps to 11, -6 to 18, -7 to 19, '*' to 17, '0' to
        // 6, -4 to 4, -5 to 5.
        assertEquals("11/11 18/18 19/19 17/17 6/6 4/4 5/5 16/16 ", g.log.toString());
        g.log.setLength(0);
        Emu.displayAccess(m).keyPressed(-1);
        Emu.flush(m);
        awaitFrames(g, 3);
        Emu.displayAccess(m).keyReleased(-1);
        Emu.flush(m);
        awaitFrames(g, 2);
        // The first frame shows key 1 both pressed and held; each later frame while it stays down
        // shows pressed -1 with held 1.
        assertTrue(g.log.toString(), g.log.toString().matches("1/1 (-1/1 ){2,}"));
    }

    @Test
    public void recordRoundTripAndNoRecord() {
        start();
        assertNull(MathUtil.readRecord("none"));
        MathUtil.writeRecord("save", new byte[] {1, 2});
        // A second write under the same name replaces the first.
        MathUtil.writeRecord("save", new byte[] {3, 4, 5});
        assertArrayEquals(new byte[] {3, 4, 5}, MathUtil.readRecord("save"));
    }

    @Test
    public void chunksResourcesAndTextsReadBackByIndexAndId() throws Exception {
        pack("mu-pack", new byte[] {1, 2, 3}, new byte[0], new byte[] {9});
        MathUtil.openFile("/mu-pack");
        // Chunks can be read out of order, and lastChunkSize follows the last read.
        assertArrayEquals(new byte[] {9}, MathUtil.readChunk(2));
        assertEquals(1, MathUtil.lastChunkSize);
        assertArrayEquals(new byte[] {1, 2, 3}, MathUtil.readChunk(0));
        assertEquals(0, MathUtil.readChunk(1).length);
        MathUtil.closeFile();

        pack("mu-res", new byte[] {1, 0x34, 0x12, -1, -1}, texts(0, "zero"));
        MathUtil.loadPackageRange("/mu-res", 0, 1);
        // After the first byte, each byte pair reads as a little-endian short: 0x34, 0x12 gives
        // 0x1234.
        assertArrayEquals(new short[] {0x1234, -1}, (short[]) MathUtil.getResource(0));
        pack("mu-snd", new byte[] {0, 1, 3});
        MathUtil.openArchive("/mu-snd");
        assertArrayEquals(new byte[] {0, 1, 3}, SoundPlayer.soundTypes);

        pack("mu-text", texts(0, "a", "b"), texts(6, "caf\u00e9", "x"), texts(401, "level 0"), texts(401, "level 1"));
        MathUtil.loadTextPackage("/mu-text", 0);
        MathUtil.loadTextPackage("/mu-text", 1);
        MathUtil.loadPackageRange("/mu-text", 1, 2 + 1);
        assertEquals("b", MathUtil.getString(1));
        assertEquals("caf\u00e9", MathUtil.getString(6));
        // Chunks 2 and 3 both hold id 401, and chunk 3's text is the one returned.
        assertEquals("level 1", MathUtil.getString(401));
        // An id with no text comes back as '#' followed by the id.
        assertEquals("#402", MathUtil.getString(402));
    }

    /** Writes a package: u16 count, count+1 u32 offsets from the file start, the chunks. */
    private static void pack(String name, byte[]... chunks) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The count+1 offsets make the last one the end of the file, so chunk i spans offset[i] to
        // offset[i+1].
        le(out, chunks.length, 2);
        // First chunk starts right after the header; e.g. 3 chunks give 18, then offsets 18, 21,
        // 21, 22.
        int offset = 2 + 4 * (chunks.length + 1);
        le(out, offset, 4);
        for (byte[] c : chunks) {
            le(out, offset += c.length, 4);
        }
        for (byte[] c : chunks) {
            out.write(c);
        }
        // The class-path root, so the leading "/" in MathUtil's resource paths finds the file.
        File dir = new File(MathUtilTest.class.getResource("/").toURI());
        Files.write(new File(dir, name).toPath(), out.toByteArray());
    }

    /** A text chunk: tag 0, u16 first id, u16 count, then u16 length + UTF-8 bytes per text. */
    private static byte[] texts(int first, String... s) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        le(out, first, 2);
        le(out, s.length, 2);
        for (String t : s) {
            byte[] b = t.getBytes(StandardCharsets.UTF_8);
            le(out, b.length, 2);
            out.write(b);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            // write(int) keeps only the low 8 bits, so this emits little-endian bytes: 0x1234 with
            // n = 2 gives 0x34, 0x12.
            out.write(v >> 8 * i);
        }
    }

    @Test
    public void fixedPointSqrtAndCos() {
        // 8 fraction bits are dropped: 0x1280 gives 0x12, and -1 gives -1, not 0.
        assertEquals(0x12, MathUtil.fromFixed(0x1280));
        assertEquals(-1, MathUtil.fromFixed(-1));
        // 3.0 / 2.0 in 8.8 fixed point is 1.5, i.e. 384.
        assertEquals(384, MathUtil.fixedDiv(3 << 8, 2 << 8));
        // Input/expected pairs of floor square roots; 46340 squared is 2147395600, and
        // Integer.MAX_VALUE must not overflow past it.
        int[] sqrt = {0, 0, 1, 1, 15, 3, 16, 4, 17, 4, 2147395600, 46340, Integer.MAX_VALUE, 46340};
        for (int i = 0; i < sqrt.length; i += 2) {
            assertEquals("isqrt " + sqrt[i], sqrt[i + 1], MathUtil.isqrt(sqrt[i]));
        }
        int q = MathUtil.quarterAngle;
        assertEquals(4 * q, MathUtil.angleSteps);
        assertEquals(256, MathUtil.cos(0));
        // 256 / sqrt(2) is 181.02, so cos of half a quarter turn truncates to 181.
        assertEquals(181, MathUtil.cos(q / 2));
        assertEquals(0, MathUtil.cos(q));
        assertEquals(-256, MathUtil.cos(2 * q));
        assertEquals(0, MathUtil.cos(-q));
        // The table repeats every angleSteps.
        assertEquals(MathUtil.cos(1), MathUtil.cos(MathUtil.angleSteps + 1));
    }

    @Test
    public void randomStaysInMinToMaxExcluded() {
        boolean[] seen = new boolean[10];
        for (int i = 0; i < 1000; i++) {
            int v = MathUtil.random(5, 8);
            // random also stores its result in randomValue.
            assertEquals(v, MathUtil.randomValue);
            seen[v] = true;
        }
        assertArrayEquals(new boolean[] {false, false, false, false, false, true, true, true, false, false}, seen);
        // With min equal to max the result is min.
        assertEquals(3, MathUtil.random(3, 3));
    }
}
