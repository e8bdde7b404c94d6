package unnamed;

import static org.junit.Assert.*;

import emu.Emu;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

/** Sprites, animations, fonts and tile layers, from chunks in the README's layout, drawn in MicroEmulator. */
public class SpriteTest {
    /** Starts nothing; running it sets up the emulated device that Image needs. */
    public static class Blank extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static final int RED = 0xFF0000, GREEN = 0x00FF00, WHITE = 0xFFFFFF;

    @BeforeClass
    public static void device() {
        Emu.start(Blank.class);
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void w(int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write(v >> (i << 3));
        }
    }

    /** A PNG of the given width and height, filled column band by band with the given colours. */
    private static byte[] png(int w, int h, int... bands) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0, b = 0; b < bands.length; b += 2) {
            for (int e = x + bands[b]; x < e; x++) {
                for (int y = 0; y < h; y++) {
                    img.setRGB(x, y, bands[b + 1] == -1 ? 0 : 0xFF000000 | bands[b + 1]);
                }
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** modules {type, x, y, w, h}; frames {module, dx, dy, ...}; sequences {frame, ms, ...}; palettes {from, to, ...}. */
    private Sprite sprite(int[][] modules, int[][] frames, int[][] sequences, int[][] palettes, String glyphs, byte[] png) {
        out.reset();
        w(7, 3); // bytes before the chunk: load reads from the offset
        w(modules.length, 2);
        for (int[] m : modules) {
            w(m[0], 1);
            for (int i = 1; i < 5; i++) w(m[i], 2);
        }
        w(frames.length, 2);
        w(java.util.Arrays.stream(frames).mapToInt(f -> f.length / 3).sum(), 2);
        for (int[] f : frames) w(f.length / 3, 1);
        for (int[] f : frames) {
            for (int i = 0; i < f.length; i++) w(f[i], i % 3 == 0 ? 1 : 2);
        }
        w(sequences.length, 2);
        for (int[] s : sequences) {
            w(s.length / 2, 1);
            for (int v : s) w(v, 2);
        }
        w(palettes.length, 1);
        for (int[] p : palettes) {
            w(p.length / 2, 1);
            for (int v : p) w(v, 3);
        }
        w(glyphs.length(), 2);
        if (glyphs.length() > 0) {
            w(4, 1); // charSpacing: a space
            w(2, 1); // lineSpacing
        }
        for (char c : glyphs.toCharArray()) w(c, 2);
        w(png.length, 4);
        out.write(png, 0, png.length);
        Sprite s = new Sprite();
        s.load(out.toByteArray(), 3);
        return s;
    }

    /** Modules: 0 red 4x4, 1 green 4x4, 2 a box; frames: 0 red, 1 green, 2 red then green; sequence 0: red 100 ms, green 50 ms. */
    private Sprite blocks() throws Exception {
        return sprite(new int[][] {{0, 0, 0, 4, 4}, {0, 4, 0, 4, 4}, {2, 0, 0, 4, 4}},
                new int[][] {{0, 0, 0, 2, 0, 0}, {1, 0, 0}, {0, 0, 0, 1, 4, 0}},
                new int[][] {{0, 100, 1, 50}}, new int[][] {{}, {RED, 0x0000FF}}, "", png(8, 4, 4, RED, 4, GREEN));
    }

    private static Image canvas(int w, int h) {
        Image img = Image.createImage(w, h);
        MathUtil.graphics = img.getGraphics();
        MathUtil.graphics.setColor(0);
        MathUtil.graphics.fillRect(0, 0, w, h);
        return img;
    }

    private static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    @Test
    public void animationPlaysItsFramesForTheirTimesAndLoops() throws Exception {
        Sprite s = blocks();
        s.buildPalette(0, 0, -1, -1); // as Game.loadSprite does
        s.finish();
        TileLayer anim = new TileLayer(s, 2, 2);
        anim.setSequence(0, 2);
        Image img = canvas(8, 8);
        anim.advance(99);
        anim.draw();
        assertEquals(RED, rgb(img, 2, 2));
        anim.advance(1);
        assertEquals(1, anim.frame);
        anim.draw();
        assertEquals(GREEN, rgb(img, 5, 5));
        anim.advance(50); // second play
        assertEquals(0, anim.frame);
        assertFalse(anim.isDone());
        anim.advance(149);
        assertFalse(anim.isDone());
        anim.advance(1000);
        assertTrue(anim.isDone());
        assertEquals(1, anim.frame); // stays on the last frame

        anim.setSequence(0, -1);
        anim.advance(150 * 40 + 120);
        assertFalse(anim.isDone());
        assertEquals(1, anim.frame);
        anim.seek(anim.getFrameCount()); // as EffectSpawner may
        assertEquals(1, anim.frame);
    }

    @Test
    public void framesMirrorAboutTheirOriginAndPalettesRecolour() throws Exception {
        Sprite s = blocks();
        Image img = canvas(16, 4);
        s.drawFrame(MathUtil.graphics, 2, 8, 0, 1, 0, 0); // red 4..8, green 0..4 when mirrored
        assertEquals(GREEN, rgb(img, 1, 1));
        assertEquals(RED, rgb(img, 6, 1));
        s.setPalette(1);
        s.drawFrame(MathUtil.graphics, 2, 8, 0, 0, 0, 0);
        assertEquals(0x0000FF, rgb(img, 9, 1));
        assertEquals(GREEN, rgb(img, 13, 1));
        assertEquals(4, s.getFrameHeight(2));
        s.loadMap(0, new byte[] {1}); // module 0 drawn as module 1
        s.setModuleMap(0);
        img = canvas(16, 4);
        s.drawFrame(MathUtil.graphics, 0, 0, 0, 0, 0, 0);
        assertEquals(GREEN, rgb(img, 1, 1));
    }

    /** 'A' 3 px and 'B' 5 px wide, 6 high, white; a space is 4 px, lines 2 px apart. */
    private Sprite font() throws Exception {
        Sprite f = sprite(new int[][] {{0, 0, 0, 3, 6}, {0, 3, 0, 5, 6}}, new int[][] {{0, 0, 0}, {1, 0, 0}},
                new int[0][], new int[0][], "AB", png(8, 6, 3, WHITE, 5, WHITE));
        f.setPalette(new short[] {0xFFF, 0x0F0});
        return f;
    }

    @Test
    public void fontMeasuresWrapsAndDrawsByGlyphWidths() throws Exception {
        Sprite f = font();
        f.measureText("AB a?", null); // 'a' uses 'A'; '?' has no glyph and takes a space
        assertEquals(3 + 5 + 4 + 3 + 4, Sprite.textWidth);
        assertEquals(6, Sprite.textHeight);
        f.measureText("A\nBB", null);
        assertEquals(10, Sprite.textWidth);
        assertEquals(6 + 2 + 6, Sprite.textHeight);
        assertEquals("AB AB\nAB", f.wrapText("AB AB AB", 20));
        assertEquals("AB\nAB\nAB", f.wrapText("AB AB AB", 19));
        assertEquals("BBBB\nB", f.wrapText("BBBBB", 20)); // no space: broken inside the word
        // the table Game.paginateLines pages: [count, (end, width) per line]; an empty line has width 0
        assertArrayEquals(new short[] {3, 2, 8, 3, 0, 5, 3}, f.splitLines("AB\n\nA", 100));
        assertEquals("AB\n\nA", f.wrapText("AB\n\nA", 100));

        Image img = canvas(20, 20);
        f.setPalette(1);
        f.drawText(MathUtil.graphics, "B\nA", 10, 10, 1 | 2); // centred: lines at y 3..8 and 11..16
        assertEquals(GREEN, rgb(img, 8, 5));
        assertEquals(0, rgb(img, 8, 11));
        assertEquals(GREEN, rgb(img, 9, 13));
        assertEquals(0, rgb(img, 7, 13));
        short[] lines = f.splitLines("A B A", 7);
        assertEquals(3, lines[0]);
        img = canvas(20, 20);
        f.drawLines(MathUtil.graphics, "A B A", lines, 0, 0, 1, 5, 20, -1); // lines 1 and 2 only
        assertEquals(GREEN, rgb(img, 4, 0)); // 'B', not the 3 px 'A' of line 0
        assertEquals(GREEN, rgb(img, 1, 8));
        assertEquals(0, rgb(img, 4, 8));
        f.drawString(MathUtil.graphics, "A", 20, 20, 8 | 32, true); // bottom right
        assertEquals(GREEN, rgb(img, 18, 19));
    }

    @Test
    public void layerAnswersTilesAndFlagsAndScrollsInsideItsBounds() throws Exception {
        Sprite tiles = blocks();
        TileLayer.allocate(8, 4, 4, 4);
        // 3 by 2 tiles: red, green (mirrored), none / green (flipped), red, red
        TileLayer.loadLayer(1, new byte[] {3, 0, 2, 0}, new byte[] {0, 1, (byte) 0xFF, 1, 0, 0},
                new byte[] {0, 1, 0, 2, 0, 0}, tiles, false, 16, 0, 0);
        assertEquals(3, TileLayer.layerState[1][2]);
        assertEquals(2, TileLayer.layerState[1][3]);
        assertEquals(1, TileLayer.getTileValue(1, 1, 0));
        assertEquals(0xFF, TileLayer.getTileValue(1, 2, 0));
        assertEquals(0xFF, TileLayer.getTileValue(1, 3, 0));
        assertEquals(0xFF, TileLayer.getTileValue(1, 0, -1));
        assertEquals(1, TileLayer.getTileFlag(1, 1, 0));
        assertEquals(2, TileLayer.getTileFlag(1, 0, 1));
        TileLayer.scroll(1, 100, -5);
        assertEquals(12 - 8, TileLayer.layerState[1][12]);
        assertEquals(0, TileLayer.getScrollY(1));
        TileLayer.scroll(1, 3, 7);
        assertEquals(3, TileLayer.layerState[1][12]);
        assertEquals(8 - 4, TileLayer.getScrollY(1));

        TileLayer.scroll(1, 4, 4);
        Image img = canvas(8, 4);
        TileLayer.drawLayer(1); // tiles (1,1) red and (2,1) red
        assertEquals(RED, rgb(img, 0, 0));
        assertEquals(RED, rgb(img, 7, 3));
        TileLayer.scroll(1, 2, 0);
        img = canvas(8, 4);
        TileLayer.drawLayer(1); // half of tile 0, tile 1, nothing
        assertEquals(RED, rgb(img, 1, 0));
        assertEquals(GREEN, rgb(img, 5, 0));
        assertEquals(0, rgb(img, 7, 0));
        TileLayer.clearLayer(1);
        assertEquals(0, TileLayer.layerState[1][2]);
    }
}
