package unnamed;

import static org.junit.Assert.*;

import emu.Emu;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;
import javax.microedition.media.Player;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game from its start to the main menu and through every menu screen, in MicroEmulator with the
 * shipped resources. The game starts once (the splash takes 11 s); the tests run in name order, each
 * from the main menu and back to it. Keys are MIDP key codes; the game's state is read between them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
    /** An exception the frame loop caught and printed, thrown in the game's own code. */
    static final Pattern GAME_FAULT = Pattern.compile("(?m)^\\S.*(Exception|Error).*\\R\\s+at unnamed\\.");
    static final ByteArrayOutputStream err = new ByteArrayOutputStream();
    static final PrintStream old = System.err;
    static GloftSPDN midlet;

    @BeforeClass
    public static void start() {
        captureErr();
        midlet = Emu.start(GloftSPDN.class, "--resizableDevice", "240", "320");
    }

    /** What the game prints from here on is also kept for noFaultPrinted. */
    static void captureErr() {
        err.reset();
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                old.write(b);
                synchronized (err) {
                    err.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void restoreErr() {
        System.setErr(old);
    }

    @After
    public void noFaultPrinted() {
        assertNoGameFault();
    }

    static void assertNoGameFault() {
        synchronized (err) {
            assertFalse(err.toString(), GAME_FAULT.matcher(err.toString()).find());
        }
    }

    static Object get(String field) {
        try {
            Field f = Game.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void until(String what, BooleanSupplier ok) {
        for (long end = System.currentTimeMillis() + 20000; !ok.getAsBoolean(); ) {
            assertTrue("waited 20 s for " + what + "; mode " + Game.gameState, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Key presses, one a few frames after the other. */
    static void press(int... keys) {
        for (int k : keys) {
            Emu.key(midlet, k);
            sleep(150);
        }
    }

    /** The menu animation has opened (a looping "shown" sequence). */
    static boolean shown() {
        int s = ((TileLayer) get("menuAnimation")).sequence;
        return s == 3 || s == 6 || s == 9 || s == 18 || s == 22 || s == 25 || s == 28;
    }

    /** Waits for screen mode to be up and take keys. */
    static void await(int mode) {
        until("mode " + mode, () -> Game.gameState == mode && !(Boolean) get("enterEventPending") && !(Boolean) get("dialogOpen")
                && (mode == 15 || mode == 25 || mode == 27 || shown()));
    }

    /** Waits for the yes/no box of text id (-1: a message) to take keys. */
    static void box(int text) {
        until("box " + text, () -> (Boolean) get("dialogOpen") && (int) get("dialogTextId") == text);
    }

    static void setAchievements(int bits) {
        try {
            Field f = Game.class.getDeclaredField("achievementFlags");
            f.setAccessible(true);
            f.setInt(null, bits);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int index() {
        return (int) get("currentIndex");
    }

    /** Text id of the menu entry under the cursor. */
    static int item() {
        return ((int[]) get("itemCodes"))[index()] & 0xFFFFFFF;
    }

    /** Moves down the menu on show to the entry of text id and selects it. */
    static void choose(int id) {
        for (int i = 0; i < 12 && item() != id; i++) {
            press(DOWN);
        }
        assertEquals(id, item());
        press(FIRE);
    }

    /** Selects the entry of text id and answers its yes/no box of text. */
    static void confirm(int id, int text, boolean yes) {
        choose(id);
        box(text);
        press(yes ? new int[] {UP, FIRE} : new int[] {FIRE});
    }

    static void enter(int id, int mode) {
        choose(id);
        await(mode);
    }

    static void back(int mode) {
        press(BACK);
        await(mode);
    }

    static byte[] save() {
        return MathUtil.readRecord("Spidey5");
    }

    @Test
    public void a_bootLogoSplashTitleMainMenu() {
        until("splash", () -> Game.gameState == 2);
        assertEquals(1, get("previousState"));
        assertNotNull("boot logo from /4", Game.sprites[0]);
        until("system load", () -> Game.gameState == 4);
        assertEquals("Text 27", MathUtil.getString(27));
        until("title", () -> Game.gameState == 3);
        box(13);
        assertEquals(0, get("dialogChoice")); // the cursor on No
        press(UP, FIRE);
        until("sound on", () -> SoundPlayer.player != null && SoundPlayer.player.getState() == Player.STARTED);
        until("box closed", () -> !(Boolean) get("dialogOpen"));
        sleep(100); // the frame that closes the box drops the keys pressed so far
        press(FIRE);
        await(6);
        assertEquals(33, item());
        assertEquals(8, get("menuItemCount")); // Continue left out without progress
    }

    @Test
    public void b_levelSelect() {
        Game.saveData[9] = 2;
        enter(45, 7);
        assertEquals(130, item());
        press(RIGHT);
        assertEquals(132, item());
        press(RIGHT, RIGHT); // past the last unlocked level back to the first
        assertEquals(0, index());
        press(LEFT);
        assertEquals(2, index());
        Game.saveData[9] = 0;
        back(6);
    }

    @Test
    public void c_extras() {
        Game.comicFlags = 1 << 3;
        setAchievements(2); // 200 kills: opens the time challenge and the records
        enter(333, 23);
        enter(46, 13);
        press(DOWN);
        assertEquals(186, item());
        back(23);
        enter(47, 21);
        assertEquals(221, item()); // the one unlocked comic
        back(23);
        enter(351, 25);
        back(23);
        back(6);
    }

    @Test
    public void d_helpAndCredits() {
        enter(39, 24);
        press(RIGHT);
        assertEquals(1, get("pageIndex"));
        press(LEFT, LEFT);
        assertEquals(11, get("pageIndex"));
        back(6);
        enter(41, 15);
        assertTrue(Game.pagedText, Game.pagedText.contains("Version " + midlet.getAppProperty("MIDlet-Version")));
        back(6);
    }

    @Test
    public void e_promotion() {
        enter(49, 27);
        back(6);
    }

    @Test
    public void f_options() {
        enter(38, 8);
        enter(14, 9);
        assertEquals(19, item());
        press(DOWN, FIRE);
        await(8);
        assertEquals(Player.PREFETCHED, SoundPlayer.player.getState());
        assertEquals(0, save()[1]);
        enter(14, 9);
        assertEquals(20, item());
        press(UP, FIRE);
        await(8);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
        assertEquals(1, save()[1]);

        Game.saveData[9] = 3;
        Game.writeSave();
        confirm(66, 69, false);
        await(8);
        assertEquals(3, save()[9]);
        confirm(66, 69, true);
        box(-1); // "progress reset"
        assertEquals(0, save()[9]);
        assertEquals(1, save()[1]); // the sound setting is kept
        press(FIRE);
        await(8);

        setAchievements(1 << 13); // opens the second option
        enter(21, 26);
        enter(387, 8);
        assertTrue(Game.altLookEnabled);
        assertEquals(1, save()[49]);
        back(6);
    }

    @Test
    public void g_quit() {
        confirm(43, 25, false);
        await(6);
        confirm(43, 25, true);
        Emu.awaitQuit(midlet);
    }
}
