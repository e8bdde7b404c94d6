/*
 * Tests the actor rules on a tiny level. Before each test, level() builds the tile map and its
 * flag table through reflection, clears the actor tables and the Game counters, and creates the
 * player. Each test then creates actors from int arrays, drives them through run() in 50 ms frames
 * as mode 14 does, and checks health, list membership and Game's statics. All the state lives in
 * statics, so a test sees only what level() resets plus what it sets itself. A few private Game
 * members are reached by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules the actors rest on, on a 20 x 10 tile map (16 px tiles): column 10 is blocked ground
 * (flag 0x8), column 15 a wall (flag 0x2). Frames are 50 ms; the game is in mode 14, camera mode 0.
 */
public class EnemyTest {
    private Enemy player;

    @Before
    public void level() throws Exception {
        // The grid is 20 columns by 10 rows, stored row by row, so tile (row, col) is at row * 20
        // + col.
        byte[] values = new byte[200];
        for (int row = 0; row < 10; row++) {
            values[row * 20 + 10] = 1;
            values[row * 20 + 15] = 2;
        }
        TileLayer.allocate(240, 320, 16, 16);
        TileLayer.loadLayer(1, new byte[] {20, 0, 10, 0}, values, new byte[200], null, false, 16, 0, 0);
        Field nibbles = Game.class.getDeclaredField("decodedNibbles");
        nibbles.setAccessible(true);
        // decodedNibbles turns a tile value into flags. Value 1 gives 8, blocked ground for column
        // 10, and value 2 gives 2, a wall for column 15, matching the class comment.
        nibbles.set(null, new byte[] {0, 8, 2, 0});
        Enemy.allocateTables();
        // List 5 holds templates; clearing it drops any left over from an earlier test.
        Enemy.actorLists[5] = null;
        MathUtil.frameDelta = 50;
        Game.gameState = 14;
        Game.playMode = 0;
        Game.killCount = 0;
        Game.bonusPoints = 0;
        Game.enemyFreezeFlag = false;
        Enemy.lives = 3;
        // Kind 5 with id 1 at (100, 80); findById(1) and Game.player both return this actor.
        player = Enemy.create(new int[] {5, 1, 100, 80, 0});
        Enemy.resetState();
    }

    /** Runs the actors for ms milliseconds, as mode 14 does each frame. */
    private static void run(int ms) {
        // One update per 50 ms, matching frameDelta, so run(300) is 6 frames; a time that is not a
        // multiple of 50 rounds up to a whole frame.
        for (int t = 0; t < ms; t += 50) {
            // skipUpdate is cleared each frame so that updateAll does not skip the frame.
            Enemy.skipUpdate = false;
            Enemy.updateAll();
            // removeDead runs after each update, so an actor that was removed this frame is
            // unlinked before the next one.
            Enemy.removeDead();
        }
    }

    /**
     * Walks the linked list through next and counts the actors of the given kind.
     */
    private static int count(int list, int kind) {
        int n = 0;
        for (Enemy e = Enemy.actorLists[list]; e != null; e = e.next) {
            n += e.kind == kind ? 1 : 0;
        }
        return n;
    }

    private static void killThugs() {
        for (Enemy e = Enemy.actorLists[1]; e != null; e = e.next) {
            if (e.kind == 6) {
                // The tests use event 25 to down each kind-6 actor in list 1.
                e.onEvent(25, 0);
            }
        }
    }

    @Test
    public void punchesDamageCountTheComboAndKill() {
        // The freeze flag is set here, unlike in enemiesComeAndHit, where the thug is left free to
        // walk up and strike.
        Game.enemyFreezeFlag = true;
        // kind 6, id 2, 30 px in front of the player: health 20, points 15
        Enemy thug = Enemy.create(new int[] {6, 2, 130, 80, 7, -1, 20, 0, 0, 8, 60, 15});
        // Each punch is one control call followed by 300 ms, so comboHits reads 1, 2 and then 3.
        for (int hit = 1; hit <= 3; hit++) {
            player.control(0, 0, 1);
            run(300);
            assertEquals(hit, Enemy.comboHits);
        }
        // 8 + 8 + 8 against 20: the third punch kills
        assertEquals(0, thug.health);
        // State 4 is also the state the player enters after a lethal hit in the lives test.
        assertEquals(4, thug.state);
        assertEquals(1, Game.killCount);
        assertEquals(15, Game.bonusPoints);
        assertSame(thug, Enemy.activeTarget);
        // After 2 s the dead thug has been removed and the combo has expired.
        run(2000);
        assertNull(Enemy.findById(2));
        assertEquals(0, count(1, 6));
        // the combo ends 2 s after its last hit
        assertEquals(0, Enemy.comboHits);
        // a blow out of reach or behind the player lands on nobody
        Enemy far = Enemy.create(new int[] {6, 3, 40, 80, 2, -1, 20});
        far.onEvent(21, 0);
        player.control(0, 0, 1);
        run(300);
        assertEquals(20, far.health);
    }

    @Test
    public void enemiesComeAndHit() {
        Enemy thug = Enemy.create(new int[] {6, 2, 20, 80, 5, -1, 20, 0, 0, 12});
        run(3000);
        // Positions are fixed point with 8 fraction bits, so 44 px is 44 << 8 = 11264.
        assertTrue(Math.abs(thug.posX - player.posX) <= 44 << 8);
        assertTrue(player.health < 120);
    }

    @Test
    public void aDeathCostsALifeAndTheLastOneTheContinueScreen() throws Exception {
        // 60 << 8 = 15360 puts the player at pixel 60.
        player.posX = 60 << 8;
        run(100);
        player.applyHit(200);
        assertEquals(4, player.state);
        run(1500);
        assertEquals(2, Enemy.lives);
        assertEquals(player.maxHealth, player.health);
        // The player respawns at the x it had when it died.
        assertEquals(60, MathUtil.fromFixed(player.posX));
        // just back, the player cannot be hurt
        player.hurtBy(30, 1, 0, false);
        assertEquals(player.maxHealth, player.health);
        Enemy.lives = 1;
        // The invulnerability left from the respawn is cleared so that the 500-point hit lands.
        player.invulnerableTime = 0;
        player.hurtBy(500, 1, 0, false);
        run(1500);
        assertEquals(0, Enemy.lives);
        assertTrue(Enemy.gameOver);
        // With no life left, targetState stays at play mode 14 while requestedState becomes 20,
        // the continue screen.
        assertEquals(14, Game.targetState);
        Field next = Game.class.getDeclaredField("requestedState");
        next.setAccessible(true);
        assertEquals(20, next.getInt(null));
    }

    @Test
    public void blockedTilesStopWalkingButNotAJumpWallsStopBoth() {
        // 40 frames of walking right from x 100 stop just before column 10 (pixels 160 to 175).
        // The check allows 6 px on each side of posX.
        for (int t = 0; t < 2000; t += 50) {
            player.control(1, 0, 0);
            run(50);
        }
        int x = MathUtil.fromFixed(player.posX);
        assertTrue(x + 6 < 160 && x > 140);
        // "3": a jump to the right clears the blocked column
        player.control(1, 0, 4);
        run(1000);
        assertEquals(0, player.altitude);
        // After the landing the player stands beyond column 10, whose tiles end at pixel 176.
        assertTrue(MathUtil.fromFixed(player.posX) - 6 >= 176);
        for (int t = 0; t < 2000; t += 50) {
            // One jump at the 1000 ms mark still does not carry the player past the wall at column
            // 15, which starts at pixel 240.
            player.control(1, 0, t == 1000 ? 4 : 0);
            run(50);
        }
        assertTrue(MathUtil.fromFixed(player.posX) + 6 < 240);
        // off the map nothing is free (isFree maps -15..-1 to row 0)
        for (int t = 0; t < 3000; t += 50) {
            player.control(0, -1, 0);
            run(50);
        }
        assertTrue(MathUtil.fromFixed(player.posY) > -16);
    }

    @Test
    public void actorsGoToTheirListsAndAreFoundById() {
        // Kind 3 with id -1; findById(-1) finds it later.
        Enemy.create(new int[] {3, -1, 0, 0, 0});
        Enemy trigger = Enemy.create(new int[] {10, 20, 0, 0, 5, 50, 50, 7, 0, 0});
        Enemy zone = Enemy.create(new int[] {4, 21, 0, 0, 4, -1, 0, 240, 160});
        // Kind 12 goes to list 8, and its clipRect is x, y, x + 32, y + 32: 16, 16, 48, 48.
        Enemy wall = Enemy.create(new int[] {12, 22, 16, 16, 2, 32, 32});
        // bounds are in fixed point: 16 << 8 = 4096 and 160 << 8 = 40960.
        Enemy blocker = Enemy.create(new int[] {9, 23, 0, 0, 2, 16, 160});
        assertSame(trigger, Enemy.actorLists[2]);
        assertSame(zone, Enemy.findInBucket(21, 4));
        assertSame(wall, Enemy.actorLists[8]);
        assertArrayEquals(new int[] {16, 16, 48, 48}, wall.clipRect);
        assertArrayEquals(new int[] {0, 0, 16 << 8, 160 << 8}, blocker.bounds);
        assertSame(player, Game.player);
        assertSame(player, Enemy.findById(1));
        assertNotNull(Enemy.findById(-1));
        assertNull(Enemy.findInBucket(21, 1));
        wall.remove();
        // remove() alone leaves the actor linked; it leaves list 8 and findById only after
        // removeDead.
        Enemy.removeDead();
        assertNull(Enemy.findById(22));
        assertNull(Enemy.actorLists[8]);
        // a template (list 5) is never found by id
        Enemy template = new Enemy();
        // readFrom and insert place the actor straight into list 5 without going through create.
        template.readFrom(new int[] {6, 30, 0, 0, 0});
        Enemy.insert(template, 5);
        assertNull(Enemy.findById(30));
    }

    /**
     * Invokes the first declared static method with a matching name, whatever its parameter types.
     */
    private static Object call(String method, Object... args) throws Exception {
        for (Method m : Game.class.getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Cinematic 7: a type-2 track on actor 1 (the player) and a type-3 track, each of one step at tick 0. */
    @Test
    public void cinematicTracksAddFlagsAndSetTempValues() throws Exception {
        byte[] cinematics = {1, 7, 0, 2,
                2, 0, 1, 0, 1, 0, 0, 0, 1, 23, 1, 0, 0, 0, // opcode 23: add flag 1
                3, 0, 0, 0, 1, 0, 0, 0, 1, 63, 119, 0, 2, 0, 42, 0, 3, 0}; // opcode 63: command 119, TEMP 3 = 42
        // Flags 4 plus the added flag 1 give the 5 checked below.
        player.flags = 4;
        call("loadCinematics", (Object) cinematics);
        for (int track = 0; track < 2; track++) {
            // Each track is started and updated once, which runs its single step at tick 0.
            call("startTrack", track, false);
            call("updateTrack", track);
        }
        assertEquals(5, player.flags);
        Game.runCommand(104, 5, 3, -1, -1); // condition value 1 = TEMP 3
        Field value = Game.class.getDeclaredField("conditionValue1");
        value.setAccessible(true);
        assertEquals(42, value.getInt(null));
    }

    @Test
    public void spawnersAndBattlezonesSpawnTheirCount() {
        Game.enemyFreezeFlag = true;
        Enemy template = new Enemy();
        template.readFrom(new int[] {6, 77, 0, 0, 2, -1, 20});
        Enemy.insert(template, 5);
        // a spawner of 3 from template 77, one each 100 ms
        Enemy spawner = Enemy.create(new int[] {8, 50, 100, 40, 4, 77, 3, 100, 0});
        // Until event 20 arrives, the spawner produces nothing.
        run(500);
        assertEquals(0, count(1, 6));
        spawner.onEvent(20, 0);
        run(1000);
        assertEquals(3, count(1, 6));
        assertNull(Enemy.actorLists[7]);
        // spawnWave adds its two actors at once, so the count goes from 3 to 5 without running a
        // frame.
        Enemy.spawnWave(77, 2, 60, 10, 230);
        assertEquals(5, count(1, 6));
        killThugs();
        run(1500);
        // a battlezone of 2, one at a time: the camera is held until both are down
        Enemy.create(new int[] {4, 60, 0, 0, 7, -1, 0, 320, 160, 77, 2, 1});
        run(1000);
        assertEquals(60, Game.battlezoneId);
        assertEquals(1, count(1, 6));
        killThugs();
        run(2000);
        assertEquals(60, Game.battlezoneId);
        assertEquals(1, count(1, 6));
        killThugs();
        run(2000);
        // 3 spawned, 2 from the wave and 2 from the battlezone give the 7 kills.
        assertEquals(7, Game.killCount);
        assertEquals(-1, Game.battlezoneId);
        assertTrue(Game.bonusPending);
        // The battlezone itself, a kind-4 actor like the zone found in bucket 4 elsewhere, is gone
        // from list 4.
        assertNull(Enemy.actorLists[4]);
        assertEquals(0, count(1, 6));
    }
}
