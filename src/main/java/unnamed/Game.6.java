package unnamed;

/**
 * iconIds[i] is always 130 + levelIndexMap[i]. For example, index 4 maps to level 7 and icon 137,
 * and from index 10 on both tables run in order.
 */
public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable
{
    private static boolean cinematicPaused;
    private static int[] buttonStates;
    public static final int[] levelIndexMap;
    private static int[] iconIds;
    private static int ammoCount;
    private static short[] cinematicIds;
    private static byte[] spawnFlags;
    private static int cinematicCount;
    /**
     * Holds one start offset per track plus a final end offset, so track n always spans
     * cameraOffsets[n] to cameraOffsets[n + 1].
     */
    private static short[] cameraOffsets;
    private static byte[] scriptBytes;
    private static boolean[] cinematicActiveFlags;
    private static int[] listS;
    private static byte[] levelData;
    private static byte[] trackFlags;
    private static int[] trackAux;
    private static int[] trackEnd;
    private static int[] trackEndPos;
    private static int[] heightTable;
    private static int[] spriteOffsets;
    private static Enemy[] leftWidgets;
    private static Enemy[] rightWidgets;
    private static int activeTrackCount;
    private static int activeTrackStart;
    private static boolean cinemaSkippable;
    private static Enemy footerWidget;
    public static int cinematicDepth;
    private static int cinemaCount;
    public static Enemy player;
    
    static {
        Game.buttonStates = new int[11];
        levelIndexMap = new int[] { 0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
        Game.iconIds = new int[] { 130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155 };
    }
    
    // Reads the cinematic table: an id and track count per cinematic, then per track
    // a header and its command list, whose operand bytes are skipped to find each track's start.
    private static void loadData(final byte[] array) {
        Game.cinematicCount = 0;
        // Number of cinematics is read as an unsigned byte (0–255), so an empty table yields no
        // cinematics and no tracks.
        ammoCount = (0xFF & array[0]);
        Game.cinematicIds = new short[ammoCount];
        Game.spawnFlags = new byte[ammoCount];
        new StringBuffer().append("_nCinematicsCount=").append(ammoCount);
        // Offsets are held in shorts, so every position in the table must stay within 32767.
        short n = 1;
        for (int i = 0; i < ammoCount; ++i) {
            // Each cinematic entry is a little-endian 16-bit id followed by a one-byte track
            // count. With two cinematics, the entries fill bytes 1–6 and the first track starts at
            // offset 7.
            Game.cinematicIds[i] = (short)((0xFF & array[n + 1]) << 8 | (0xFF & array[n]));
            final short n2 = (short)(n + 2);
            n = (short)(n2 + 1);
            Game.spawnFlags[i] = array[n2];
            // Tracks of all cinematics are numbered in one flat sequence. With track counts 3 and
            // 2, cinematic 1 owns tracks 3 and 4.
            Game.cinematicCount += Game.spawnFlags[i];
        }
        new StringBuffer().append("total tracks: ").append(Game.cinematicCount);
        Game.cameraOffsets = new short[Game.cinematicCount + 1];
        Game.cinematicActiveFlags = new boolean[Game.cinematicCount];
        Game.listS = new int[Game.cinematicCount];
        Game.levelData = new byte[Game.cinematicCount];
        Game.trackFlags = new byte[Game.cinematicCount];
        Game.trackAux = new int[Game.cinematicCount];
        Game.trackEnd = new int[Game.cinematicCount];
        Game.trackEndPos = new int[Game.cinematicCount];
        Game.heightTable = new int[Game.cinematicCount];
        Game.spriteOffsets = new int[Game.cinematicCount];
        Game.leftWidgets = new Enemy[Game.cinematicCount];
        Game.rightWidgets = new Enemy[Game.cinematicCount];
        Game.scriptBytes = array;
        int n3 = 0;
        for (int j = 0; j < ammoCount; ++j) {
            for (int k = 0; k < Game.spawnFlags[j]; ++k) {
                Game.cameraOffsets[n3] = n;
                final byte b = array[n];
                Game.levelData[n3] = b;
                Game.trackFlags[n3] = array[n + 1];
                short n4;
                final short n5 = (short)(n4 = (short)(n + 2));
                // Track types 2 and 3 carry a two-byte field after type and flags; for type 2,
                // startTrack reads it as the actor id.
                if (b == 2 || b == 3) {
                    n4 = (short)(n5 + 2);
                }
                n = (short)(n4 + 2);
                // The little-endian entry count follows. Each entry is two bytes, a command count
                // byte, then that many commands.
                for (short n6 = (short)((0xFF & array[n4 + 1]) << 8 | (0xFF & array[n4])), n7 = 0; n7 < n6; ++n7) {
                    final short n8 = (short)(n + 2);
                    n = (short)(n8 + 1);
                    // The command count is a signed byte, so zero or a value above 127 gives no
                    // commands.
                    for (byte b2 = array[n8], b3 = 0; b3 < b2; ++b3) {
                        final short n9 = n;
                        ++n;
                        // skip the command's operand bytes
                        switch (array[n9]) {
                            case 11: {
                                n += 4;
                                break;
                            }
                            case 12: {
                                n += 4;
                                break;
                            }
                            case 13: {
                                n += 5;
                                break;
                            }
                            case 21: {
                                n += 4;
                                break;
                            }
                            case 22: {
                                n += 1;
                                break;
                            }
                            case 23: {
                                n += 4;
                                break;
                            }
                            case 24: {
                                n += 4;
                                break;
                            }
                            case 31: {
                                n += 4;
                                break;
                            }
                            case 32: {
                                n += 2;
                                break;
                            }
                            case 34: {
                                n += 4;
                                break;
                            }
                            case 35: {
                                n += 6;
                                break;
                            }
                            case 36: {
                                n += 8;
                                break;
                            }
                            case 37: {
                                n += 2;
                                break;
                            }
                            case 38: {
                                n += 4;
                                break;
                            }
                            case 39: {
                                n += 6;
                                break;
                            }
                            case 41: {
                                n += 4;
                                break;
                            }
                            case 42: {
                                n += 1;
                                break;
                            }
                            case 43: {
                                n += 4;
                                break;
                            }
                            case 44: {
                                n += 4;
                                break;
                            }
                            case 50: {
                                n += 4;
                                break;
                            }
                            case 51: {
                                n += 4;
                                break;
                            }
                            case 52: {
                                n += 4;
                                break;
                            }
                            case 53: {
                                n += 2;
                                break;
                            }
                            case 54: {
                                n += 2;
                                break;
                            }
                            case 55: {
                                n += 10;
                                break;
                            }
                            case 56: {
                                n += 4;
                                break;
                            }
                            case 57: {
                                n += 8;
                                break;
                            }
                            case 58: {
                                n += 4;
                                break;
                            }
                            case 59: {
                                n += 8;
                                break;
                            }
                            case 60: {
                                n += 6;
                                break;
                            }
                            case 61: {
                                n += 6;
                                break;
                            }
                            case 62: {
                                n += 2;
                                break;
                            }
                            case 63: {
                                n += 8;
                                break;
                            }
                            case 64: {
                                n += 2;
                                break;
                            }
                            case 65: {
                                n += 6;
                                break;
                            }
                            case 66: {
                                n += 6;
                                break;
                            }
                            case 67: {
                                n += 4;
                                break;
                            }
                            case 68: {
                                n += 6;
                                break;
                            }
                            case 69: {
                                n += 2;
                                break;
                            }
                            case 70: {
                                n += 2;
                                break;
                            }
                            case 71: {
                                n += 2;
                                break;
                            }
                            case 72: {
                                n += 6;
                                break;
                            }
                            case 73: {
                                n += 2;
                                break;
                            }
                            case 74: {
                                n += 4;
                                break;
                            }
                            // Opcodes not listed here are taken to have no operand bytes. A new
                            // opcode with operands must get a case here, or every later track
                            // offset shifts.
                            default: {
                                break;
                            }
                        }
                    }
                }
                ++n3;
            }
        }
        // End offset of the last track, read by startTrack as that track's end position.
        Game.cameraOffsets[Game.cinematicCount] = n;
    }
    
    private static void startTrack(final int n, final boolean b) {
        new StringBuffer().append("Starting track ").append(n);
        // Releasing first means an actor still bound from an earlier run gets event 23 before the
        // slot is rebound.
        releaseTrack(n);
        Game.cinematicActiveFlags[n] = true;
        Game.listS[n] = -1;
        Game.trackAux[n] = -1;
        Game.trackEndPos[n] = Game.cameraOffsets[n + 1];
        Game.heightTable[n] = 0;
        Game.spriteOffsets[n] = 0;
        // Skips the type and flags bytes.
        int n2 = Game.cameraOffsets[n] + 2;
        switch (Game.levelData[n]) {
            case 2: {
                // Little-endian actor id, stored after the track header.
                final short n3 = (short)((0xFF & Game.scriptBytes[1 + n2]) << 8 | (0xFF & Game.scriptBytes[n2]));
                n2 += 2;
                final Enemy enemy = Enemy.findActor(n3);
                new StringBuffer().append("Getting actor = ").append(n3);
                // If no actor has this id, the slot stays null and releaseTrack later sends no
                // event.
                if (enemy != null) {
                    Game.leftWidgets[n] = enemy;
                    if (enemy.kind == 3 || enemy.kind == 1 || enemy.kind == 6 || enemy.kind == 5 || enemy.kind == 2 || Enemy.isScriptedKind(enemy.kind)) {
                        enemy.onEvent(22, -1);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        n2 += 2;
        Game.trackEnd[n] = n2;
        // Only bit 0x2 of the track flags is touched. 0xFFFFFFFD clears that bit and keeps the
        // rest.
        if (b) {
            Game.trackFlags[n] |= 0x2;
        }
        else {
            Game.trackFlags[n] &= 0xFFFFFFFD;
        }
    }
    
    private static void releaseTrack(final int n) {
        Game.cinematicActiveFlags[n] = false;
        Enemy enemy;
        // Kind 6 actors with stats[29] equal to 1 are left without the release event. The slots
        // are cleared either way, so calling this on a never-started track does nothing.
        if ((enemy = Game.leftWidgets[n]) != null && (enemy.kind != 6 || enemy.stats[29] != 1)) {
            enemy.onEvent(23, -1);
        }
        Game.leftWidgets[n] = null;
        Game.rightWidgets[n] = null;
    }
    
    // Mode 0 releases the cinematic's tracks, 1 deactivates them, 2 activates them.
    private static boolean applyTrackMode(final int n, final int n2) {
        for (int n3 = 0; n3 < Game.ammoCount; ++n3) {
            // Only the first cinematic with a matching id is used.
            if (Game.cinematicIds[n3] == n) {
                final int n4 = n2;
                final int n5 = n3;
                int n6 = 0;
                for (int i = 0; i < n5; ++i) {
                    n6 += Game.spawnFlags[i];
                }
                Game.activeTrackStart = n6;
                Game.activeTrackCount = Game.spawnFlags[n5];
                for (int j = 0; j < Game.activeTrackCount; ++j) {
                    switch (n4) {
                        case 0: {
                            releaseTrack(Game.activeTrackStart + j);
                            break;
                        }
                        case 1: {
                            Game.cinematicActiveFlags[Game.activeTrackStart + j] = false;
                            break;
                        }
                        case 2: {
                            Game.cinematicActiveFlags[Game.activeTrackStart + j] = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                new StringBuffer().append("Stop Cinematic Track ").append(n3);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clears bit 0x2 on every track of the first cinematic with this id. Returns false when no id
     * matches.
     */
    private static boolean clearLoopFlag(final int n) {
        for (int n2 = 0; n2 < Game.ammoCount; ++n2) {
            if (Game.cinematicIds[n2] == n) {
                final int n3 = n2;
                int n4 = 0;
                for (int i = 0; i < n3; ++i) {
                    n4 += Game.spawnFlags[i];
                }
                for (int j = 0; j < Game.spawnFlags[n3]; ++j) {
                    Game.trackFlags[n4 + j] &= 0xFFFFFFFD;
                }
                return true;
            }
        }
        return false;
    }
    
    private static boolean startCinematic(final int n, final boolean cinemaSkippable) {
        // The flag is stored, and the messages set, before the id lookup, so both happen even when
        // the id is not found and false is returned.
        Game.cinemaSkippable = cinemaSkippable;
        if (cinemaSkippable) {
            setMessages(-2, 5, false);
        }
        for (int i = 0; i < Game.ammoCount; ++i) {
            if (Game.cinematicIds[i] == n) {
                new StringBuffer().append("StartCinematicID    CINE ID STORAGE   ").append(n);
                playCinematic(i);
                return true;
            }
        }
        new StringBuffer().append("Fail to Start Cinematic  : ").append(n);
        return false;
    }
    
    /**
     * Takes a table index, not a cinematic id.
     */
    private static void playCinematic(final int n) {
        Enemy enemy = Enemy.actorLists[1];
        // Every actor in list 1 gets index -1 and score 0 before any track starts.
        while (enemy != null) {
            enemy.index = -1;
            enemy.score = 0;
            enemy = enemy.next;
        }
        setScreenState(2);
        ++Game.cinemaCount;
        new StringBuffer().append("Set Game State to Cinematic ").append(Game.cinemaCount);
        Game.footerWidget = null;
        if (Game.player != null) {
            Game.player.hidden = true;
            // A player carrying something is put in state 0 and unlocked first.
            if (Game.player.carried != null) {
                Game.player.setState(0);
                Game.player.unlock();
            }
        }
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 += Game.spawnFlags[i];
        }
        // These two fields define the range endCinematic releases.
        Game.activeTrackStart = n2;
        Game.activeTrackCount = Game.spawnFlags[n];
        for (int j = 0; j < Game.activeTrackCount; ++j) {
            // Starting with false clears bit 0x2 on each track.
            startTrack(Game.activeTrackStart + j, false);
        }
    }
    
    /**
     * Unlike startCinematic, this leaves the screen state, the player and the active track range
     * untouched. An unknown id does nothing.
     */
    private static void startBackground(final int n, final boolean b) {
        new StringBuffer().append("_nCinematicsCount = ").append(Game.ammoCount);
        for (int i = 0; i < Game.ammoCount; ++i) {
            if (Game.cinematicIds[i] == n) {
                new StringBuffer().append("StartBackGroundCinematicID ").append(n);
                startCinematicTracks(i, b);
                break;
            }
        }
    }
    
    private static void startCinematicTracks(final int n, final boolean b) {
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            n2 += Game.spawnFlags[i];
        }
        new StringBuffer().append("Num of tracks in : ").append(n).append(" = ").append(Game.spawnFlags[n]);
        for (int j = 0; j < Game.spawnFlags[n]; ++j) {
            // Passes b through, so bit 0x2 is set on every track when b is true and cleared when
            // it is false.
            startTrack(n2 + j, b);
        }
    }
    
    /**
     * Requires player to be non-null. Only the range last set by playCinematic or applyTrackMode
     * is released, so background tracks started elsewhere keep running.
     */
    private static void endCinematic() {
        Game.player.onEvent(23, -1);
        for (int i = 0; i < Game.activeTrackCount; ++i) {
            releaseTrack(Game.activeTrackStart + i);
        }
        setScreenState(3);
    }
}
