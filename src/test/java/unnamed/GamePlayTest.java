package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameMenuTest.*;

import emu.Emu;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;

/**
 * Playing the shipped levels in MicroEmulator, each job as a user plays it: the game starts once with
 * the record store on disk and the tests run in name order, each going on from where the one before
 * left the game; the last quits and starts the game again in a second JVM (Restart). The helpers are
 * GameMenuTest's; counters the code reads are raised where reaching them by play would take minutes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayTest {
    static final File SAVE = new File(System.getProperty("user.home"), ".microemulator/suite-null/Spidey5.rs");

    @BeforeClass
    public static void start() throws Exception {
        newStart(); // a class before this one may have quit the MIDlet in this JVM
        SAVE.delete();
        captureErr();
        startGame();
    }

    /** The MIDlet as a user starts it, with the file record store, up to the main menu (sound off). */
    static void startGame() {
        midlet = Emu.start(GloftSPDN.class, "--rms", "file", "--resizableDevice", "240", "320");
        until("title", () -> Game.gameState == 3);
        box(13);
        press(FIRE);
        until("box closed", () -> !(Boolean) get("dialogOpen"));
        sleep(100); // the frame that closes the box drops the keys pressed so far
        press(FIRE);
        await(6);
    }

    /**
     * A user's new start is a new JVM; in this one, GloftSPDN's Game (a static field) and the statics that a start
     * or another test class takes as fresh are set back: the splash's text layout, the cursors, the level, the cheats.
     */
    static void newStart() throws Exception {
        Field f = GloftSPDN.class.getDeclaredField("game");
        f.setAccessible(true);
        f.set(null, null);
        set("delayTimer", 0);
        set("savedMenuIndices", new int[11]); // the menus' cursors
        set("allLevelsUnlocked", false);
        Game.currentLevel = 0;
        Enemy.cheatToggle = false;
    }

    @AfterClass
    public static void end() throws Exception {
        System.setErr(old);
        newStart();
    }

    @After
    public void noFaultPrinted() {
        assertNoGameFault();
    }

    static void set(String field, Object value) throws Exception {
        Field f = Game.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Holds key down until done. */
    static void hold(int key, String what, BooleanSupplier done) {
        DisplayAccess da = Emu.displayAccess(midlet);
        da.keyPressed(key);
        try {
            until(what, done);
        } finally {
            da.keyReleased(key);
        }
    }

    /** Waits for the level to load, starts it with 5 and waits for its opening cinematic (trigger 2) to fade it in. */
    static void play(int level) {
        begin(level);
        until("the opening", () -> Enemy.findInBucket(2, 2) == null && (int) get("transitionType") == -1
                && Game.playMode == 0 && !Game.player.hidden); // its trigger fired, its fade-in is over
    }

    /** Presses 5 once the level is loaded (the loader's last step may lag behind the mode) until it plays. */
    static void begin(int level) {
        until("level " + level + " loaded and begun", () -> {
            if (Game.gameState == 4 && (Boolean) get("loadFinished")) press(FIRE);
            return Game.gameState == 14;
        });
        assertEquals(level, Game.currentLevel);
    }

    /** The first living enemy of kind 6 (the level's thugs). */
    static Enemy thug() {
        for (Enemy e = Enemy.actorLists[1]; e != null; e = e.next) {
            if (e.kind == 6 && e.health > 0) return e;
        }
        return null;
    }

    static void approach() {
        hold(RIGHT, "a thug near", () -> thug() != null && Math.abs(thug().posX - Game.player.posX) < 60 << 8);
    }

    /** Walks right up to a thug and punches until it is hurt; the thug it hit. */
    static Enemy fight() {
        approach();
        Enemy t = thug();
        until("a hit on the thug", () -> punch(t) || t.health < t.maxHealth);
        return t;
    }

    /** Turns to t and punches; false. */
    static boolean punch(Enemy t) {
        press(t.posX < Game.player.posX ? LEFT : RIGHT, FIRE);
        return false;
    }

    /** Walks to a pickup of type (3 a race target, 4 a comic) and takes it; the pickup. */
    static Enemy pickUp(int type) {
        Enemy p = Game.player, it = null;
        for (Enemy e = Enemy.actorLists[1]; e != null; e = e.next) if (e.kind == 24 && e.stats[1] == type) it = e;
        Enemy item = it;
        hold(item.posY < p.posY ? UP : DOWN, "in line with a pickup", () -> Math.abs(item.posY - p.posY) < 6 << 8);
        hold(item.posX < p.posX ? LEFT : RIGHT, "a pickup", () -> item.kind != 24); // taken: remove() sets kind -1
        return item;
    }

    /** Waits for the stats screen to take keys (keys pressed as it opens are dropped). */
    static void stats(String what) {
        until(what, () -> Game.gameState == 19 && !(Boolean) get("enterEventPending"));
        sleep(100); // past the frame that opened it
    }

    static void walkToStats() {
        hold(RIGHT, "the level's end", () -> Game.gameState == 19);
        stats("the stats panel");
    }

    static int rgb(BufferedImage im, int x, int y) {
        return im.getRGB(x, y) & 0xFFFFFF;
    }

    /** Whether star j of a results row at y is lit (the star frame: a gold box, centred). */
    static boolean star(BufferedImage im, int j, int y) {
        return rgb(im, 55 + 30 * j, y - 5) == 0xFFD040;
    }

    static boolean bannerShown(int achievement) {
        for (int t : (int[]) get("messageTypes")) if (t == achievement) return true;
        return false;
    }

    static void banner(int achievement) {
        until("the banner of achievement " + achievement, () -> bannerShown(achievement));
    }

    static void quitLevel() {
        press(BACK);
        await(10);
        choose(31);
        box(80);
        press(UP, FIRE);
        await(6);
    }

    /** Entries of the list on show that are not marked disabled. */
    static int listed() {
        int n = 0;
        for (int i = 0; i < (int) get("menuItemCount"); i++) n += ((int[]) get("itemCodes"))[i] < 0 ? 0 : 1;
        return n;
    }

    /** Keypad digits, one a frame. */
    static void keys(String digits) {
        for (char k : digits.toCharArray()) Emu.key(midlet, k);
    }

    /** Dies with the next blow. */
    static void weaken(int lives) {
        Enemy.lives = lives;
        Game.player.health = 1;
    }

    @Test
    public void a_levelSelectPlay() {
        enter(45, 7);
        press(FIRE);
        play(0);
        Enemy p = Game.player;
        int x0 = p.posX;
        hold(RIGHT, "the camera following", () -> TileLayer.layerState[1][12] > 0);
        assertTrue(p.posX > x0 + (40 << 8));
        press('3');
        until("a jump", () -> p.altitude > 0);
        until("landed", () -> p.altitude == 0);
        Game.powerStat = 100; // the third stat at 1: a power meter of 1000
        Enemy t = fight();
        assertTrue(Enemy.activeTarget.health < Enemy.activeTarget.maxHealth); // named in the HUD
        assertTrue(Enemy.comboHits > 0 && Enemy.powerMeter > 0);
        until("the thugs hit back", () -> p.health < p.maxHealth);
        BufferedImage hud = Emu.screen(midlet);
        assertEquals("health bar", 0x991D00, rgb(hud, 50, 20));
        int meter = rgb(hud, 50, 33);
        assertTrue("power meter", meter == 0x656A || meter == 0x888888 || meter == 0xFFFFFF); // frame, fill, flash
        assertEquals("score icon", 0xFFD040, rgb(hud, 210, 13));
        BufferedImage before = Emu.screen(midlet).getSubimage(200, 25, 35, 9);
        until("a kill", () -> punch(t) || t.health <= 0);
        assertTrue(Enemy.challengeScore >= 10);
        BufferedImage after = Emu.screen(midlet).getSubimage(200, 25, 35, 9);
        boolean same = true;
        for (int y = 0; y < 9; y++) for (int x = 0; x < 35; x++) same &= before.getRGB(x, y) == after.getRGB(x, y);
        assertFalse("the score went up", same);
    }

    @Test
    public void b_pause() throws Exception {
        press(BACK);
        await(10);
        choose(78);
        until("resumed", () -> Game.gameState == 14);
        Display d = Display.getDisplay(midlet);
        Displayable canvas = d.getCurrent();
        Emu.onEventThread(midlet, () -> d.setCurrent(new Form("call")));
        Thread.sleep(300);
        Emu.onEventThread(midlet, () -> d.setCurrent(canvas));
        await(10);
        enter(14, 12);
        back(10);
        enter(39, 24);
        press(RIGHT);
        assertEquals(1, get("pageIndex"));
        back(10);
        choose(31);
        box(80);
        press(UP, FIRE);
        await(6);
    }

    @Test
    public void c_losing() {
        enter(45, 7);
        press(FIRE);
        play(0);
        weaken(2);
        approach();
        until("a life lost", () -> Enemy.lives == 1);
        until("up again", () -> Game.player.health > 1);
        assertEquals(14, Game.gameState);
        weaken(1);
        until("no life left", () -> Game.gameState == 20);
        assertTrue(Enemy.gameOver);
        press(FIRE); // retry
        play(0);
        weaken(1);
        approach();
        until("no life left", () -> Game.gameState == 20);
        press(BACK);
        await(6);
    }

    @Test
    public void d_scriptedOpening() {
        choose(33); // no progress yet: the tutorial question comes at once
        box(383);
        press(FIRE); // no: the prologue
        begin(14);
        until("the caption", () -> Game.playMode == 1 && (int) get("captionPhase") == 0);
        assertTrue("the camera moved on", TileLayer.layerState[1][12] > 200);
        assertEquals(MathUtil.getString(401), Game.pagedText);
        sleep(1000);
        assertEquals("it waits for a key", 1, Game.playMode);
        press(FIRE);
        until("played through", () -> Game.playMode == 0 && !Game.player.hidden);
        assertEquals(0, TileLayer.layerState[1][12]); // the camera came back to the player
    }

    @Test
    public void e_winning() {
        DisplayAccess da = Emu.displayAccess(midlet);
        da.keyPressed(RIGHT); // walking into the end trigger (command 114 to level 0), the key held on
        stats("the stats panel");
        int points = Game.bonusPoints;
        sleep(500);
        da.keyReleased(RIGHT);
        assertEquals("no point spent by the held key", 0, Game.attackStat);
        assertEquals(points, Game.bonusPoints);
        assertTrue("points from the pickup", points >= 20);
        press(RIGHT, RIGHT, RIGHT);
        assertEquals(3, Game.attackStat);
        assertEquals(points - 3, Game.bonusPoints);
        press(FIRE);
        play(0);
        assertEquals(0, pickUp(4).stats[2]); // level 0's comic
        assertEquals(1, Game.comicFlags);
        assertEquals("the comic saved", 1, MathUtil.readRecord("Spidey5")[13]);
        press(BACK);
        await(10);
        assertEquals("its icon in the pause menu's stats panel", 0xFFD040, rgb(Emu.screen(midlet), 25, 255));
        choose(78);
        until("resumed", () -> Game.gameState == 14);
        walkToStats();
        assertEquals("progress saved", 1, MathUtil.readRecord("Spidey5")[9]);
        press(FIRE);
        play(2);
    }

    @Test
    public void f_achievements() throws Exception {
        set("achievementFlags", 0); // what the play so far may have unlocked
        Game.bonusPoints = 0; // the points so far, far from the 100 of achievement 14
        Game.killCount = 99;
        Enemy.comboHits = 24;
        fight(); // the 25th hit of the combo
        banner(2);
        until("the 100th kill", () -> thug() == null || punch(thug()) || Game.killCount >= 100);
        banner(0);
        Game.bonusPoints = 95;
        pickUp(3); // a race target
        banner(14);
        assertEquals(1 | 4 | 1 << 14, (int) get("achievementFlags"));
        assertEquals(0x40, MathUtil.readRecord("Spidey5")[16]);
        quitLevel();
        enter(333, 23);
        enter(46, 13);
        assertEquals(3, get("achievedCount"));
        back(23);
        back(6);
    }

    @Test
    public void g_cheats() {
        choose(77); // continue: the second level
        play(2);
        keys("663448"); // Game's toggleSequence
        until("invincible", () -> Enemy.cheatToggle);
        keys("769373"); // scoreCheatSequence, then 3 (game key 9): 3000
        until("full power", () -> Enemy.powerMeter == 3000 && Game.powerStat == 300);
        keys("232848"); // levelSkipSequence: command 114 to the next level in play order
        stats("level skipped");
        press(FIRE);
        play(1);
        keys("663448");
        until("vulnerable again", () -> !Enemy.cheatToggle);
        quitLevel();
        for (String seq : new String[] {"287833", "62442", "266427"}) { // the main menu's: texts 72, 73, 74
            press(seq.chars().toArray());
            box(-1);
            press(FIRE);
            await(6);
        }
        assertTrue((Boolean) get("allLevelsUnlocked") && Game.keySeq2Entered);
        assertEquals(0xFFFFFFF, Game.comicFlags);
        enter(45, 7);
        assertEquals("every level listed", 26, listed());
        for (int i = 0; i < 13; i++) press(RIGHT);
        press(FIRE);
        play(13); // the story's last level, with every comic
        hold(RIGHT, "the end of the story", () -> bannerShown(7) && bannerShown(4)); // its ending's commands 146 and 147
        await(6);
    }

    @Test
    public void h_challenges() throws Exception {
        set("achievementFlags", (int) get("achievementFlags") | 2 | 1 << 15); // 200 kills, 200 points: both open
        enter(333, 23);
        choose(331);
        play(17);
        walkToStats();
        press(FIRE);
        until("time results", () -> Game.gameState == 22);
        assertTrue(Game.bestTime > 0 && Game.bestTime == Enemy.trialTime);
        assertTrue("five stars", star(Emu.screen(midlet), 4, 154));
        press(BACK);
        await(6);
        enter(333, 23);
        choose(332);
        play(18);
        until("two kills", () -> thug() == null || punch(thug()) || Enemy.challengeScore >= 20);
        weaken(3);
        stats("the stats screen");
        press(FIRE);
        until("score results", () -> Game.gameState == 22);
        assertEquals(Enemy.challengeScore, Game.bestScore);
        BufferedImage stars = Emu.screen(midlet);
        assertTrue(star(stars, Enemy.challengeScore / 10 - 1, 154) && !star(stars, 4, 154));
        press(BACK);
        await(6);
        enter(333, 23);
        enter(351, 25);
        BufferedImage records = Emu.screen(midlet);
        assertTrue("best time, best score", star(records, 4, 100) && star(records, Game.bestScore / 10 - 1, 181));
        back(23);
        back(6);
        enter(45, 7); // the time challenge from Level Select, whose animation is left on its own looping sequence
        for (int i = 0; i < 17; i++) press(RIGHT);
        press(FIRE);
        play(17);
        walkToStats();
        press(FIRE);
        until("time results", () -> Game.gameState == 22);
        press(BACK); // MAIN MENU
        await(6);
        enter(333, 23); // the main menu takes a choice
        back(6);
    }

    @Test
    public void i_startedAgain() throws Exception {
        byte[] save = MathUtil.readRecord("Spidey5");
        int level = save[9], unlocked = 0;
        for (int i = 14; i < 18; i++) unlocked += Integer.bitCount(save[i] & 255);
        confirm(43, 25, true);
        Emu.awaitQuit(midlet);
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "-Duser.home=" + System.getProperty("user.home"),
                "-Djava.awt.headless=true", Restart.class.getName()).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) out.append(line).append('\n');
        }
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertTrue(out.toString(), out.indexOf("RESTART " + level + " 77 " + (level + 1) + " " + unlocked + "\n") >= 0);
    }

    /** The second start: prints the saved level, the first menu entry, the levels listed, the achievements unlocked. */
    public static final class Restart {
        public static void main(String[] args) {
            try {
                startGame();
                int first = item();
                enter(45, 7);
                int levels = listed();
                back(6);
                enter(333, 23);
                enter(46, 13);
                System.out.println("RESTART " + Game.saveData[9] + " " + first + " " + levels + " "
                        + get("achievedCount"));
            } finally {
                System.exit(0);
            }
        }
    }
}
