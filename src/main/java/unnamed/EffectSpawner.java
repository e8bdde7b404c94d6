/*
 * Runs a particle effect system held entirely in static state. loadTables parses tagged byte
 * records into per-type stat and parameter tables. initSprites builds animation layers and frees
 * every slot, spawn claims a free slot, updateAll moves particles and emits bursts each frame, and
 * draw renders one slot's live particles. Each slotData row is a slot that owns the three
 * slotState rows from i*3 to i*3+2. loadTables must run before spawn, updateAll or draw, and
 * initSprites must run before the first burst, since spawning reads the sprite frame counts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class EffectSpawner implements UiMetrics {

    private static TileLayer[][] sprites = null;
    /**
     * Particle rows: [0],[1] position, [2],[3] velocity, [4],[5] velocity added each frame, [6]
     * remaining life (negative when free), [7] sequence index, [8] cleared on spawn, [9] life per
     * animation frame.
     */
    private static int[][] slotState = new int[3][10];
    /**
     * Slot rows: [0],[1] emitter origin, [2] time since the last burst, [3] remaining emit time,
     * [4] 1 when active, [5] type index, [6] to [8] arguments to Game.scaleCoordinate, [9] spawn
     * spread, [10] base angle in degrees, [13] palette.
     */
    private static int[][] slotData = new int[1][14];
    private static Enemy[] slotActors = new Enemy[1];
    private static int activeCount = 0;
    /**
     * Number of particle rows per slot that updateAll moves and draw considers. It is 3, or 1000
     * divided by the number of active slots once more than 1000 particles are alive.
     */
    private static int perSlotLimit = 0;
    /**
     * Per-type stats read here: [0] base angle, [1] angle spread, [2] vertical acceleration, [3]
     * horizontal drag, [4] launch speed, [6] particles per burst, [7] burst interval, [8] particle
     * cap, [9] emit duration.
     */
    private static short[][] unitStats;
    /**
     * Per-type params: [0] sprite bank, [1] sequence, [2] base life, [3] life jitter, [4] speed
     * percent, [5] speed jitter.
     */
    private static short[][] unitParams;

    static void loadTables(byte[] data) {
        int pos = 0;
        int statsLength = 0;
        int paramsLength = 0;
        int unitCount = 0;
        // The first pass only measures. Each record is a tag, a length byte and that many 16-bit
        // words. A 0x16 record starts a new type, and any other tag byte is skipped by itself.
        while (pos < data.length) {
            switch (data[pos++] & 0xff) {
                case 0x16:
                    statsLength = data[pos++] & 0xff;
                    pos += statsLength << 1;
                    unitCount++;
                    break;

                case 0x17:
                    paramsLength = data[pos++] & 0xff;
                    pos += paramsLength << 1;
                    break;
            }
        }
        // Rows are sized by the last length seen of each tag, so no earlier record of that tag may
        // be longer.
        unitStats = new short[unitCount][statsLength];
        unitParams = new short[unitCount][paramsLength];
        pos = 0;
        int unitIndex = 0;
        int nextUnit = 0;
        while (pos < data.length) {
            switch (data[pos++] & 0xff) {
                case 0x16:
                    // A 0x17 record fills the row of the latest 0x16 record, so it must follow
                    // one.
                    unitIndex = nextUnit;
                    nextUnit++;
                    int statWords = data[pos++] & 0xff;
                    for (int i = 0; i < statWords; i++) {
                        // Words are stored low byte first; for example, bytes 0x34 then 0x12 give
                        // 0x1234.
                        unitStats[unitIndex][i] = (short) (((data[pos + 1] & 0xff) << 8) | (data[pos] & 0xff));
                        pos += 2;
                    }
                    break;

                case 0x17:
                    int paramWords = data[pos++] & 0xff;
                    for (int i = 0; i < paramWords; i++) {
                        unitParams[unitIndex][i] = (short) (((data[pos + 1] & 0xff) << 8) | (data[pos] & 0xff));
                        pos += 2;
                    }
                    // Jitter words arrive as percentages of their base and become absolute amounts
                    // here. For example, base life 800 with jitter 25 gives 200, and speed jitter
                    // [5] is scaled by [4] in the same way.
                    unitParams[unitIndex][3] = (short) ((unitParams[unitIndex][3] * unitParams[unitIndex][2]) / 100);
                    unitParams[unitIndex][5] = (short) ((unitParams[unitIndex][5] * unitParams[unitIndex][4]) / 100);
                    break;
            }
        }
    }

    static void initSprites() {
        // The two banks come from Game.sprites[8] and [9], with one layer per sequence. They are
        // built once, and later calls only reset the slots.
        if (Game.sprites[8] != null && sprites == null) {
            sprites = new TileLayer[2][];
            for (int j = 0; j < sprites.length; j++) {
                sprites[j] = new TileLayer[Game.sprites[j + 8].sequences.length];
                for (int k = 0; k < sprites[j].length; k++) {
                    sprites[j][k] = new TileLayer(Game.sprites[j + 8], 0, 0);
                    sprites[j][k].setSequence(k, -1);
                }
            }
        }
        for (int i = 0; i < slotData.length; i++) {
            slotData[i][4] = 0;
            if (i >= 0 && i < slotData.length) {
                int particleBase = i * 3;
                int particleLimit = particleBase + 3;
                for (int p = particleBase; p < particleLimit; p++) {
                    // A life of -1 marks the particle free: updateAll moves only lives of zero or
                    // more and spawns into lives of zero or less.
                    slotState[p][6] = -1;
                }
            }
        }
    }

    static void updateAll() {
        activeCount = 0;
        perSlotLimit = 3;
        int activeUnits = 0;
        // This pass only counts living particles, to choose the per-slot budget before anything
        // moves.
        for (int i = 0; i < slotData.length; i++) {
            if (slotData[i][4] == 1) {
                int limit;

                if (i >= 0 && i < slotData.length) {
                    short[] slotStats = unitStats[slotData[i][5]];
                    int particleBase = i * 3;
                    // The limit is min(3, stats[8]), so a type capped at 2 ignores its third row.
                    if ((limit = 3) > slotStats[8]) {
                        limit = slotStats[8];
                    }
                    int particleLimit = particleBase + limit;
                    for (int p = particleBase; p < particleLimit; p++) {
                        if (slotState[p][6] > 0) {
                            activeCount++;
                        }
                    }
                }
                activeUnits++;
            }
        }
        if (activeCount > 1000 && activeUnits > 0) {
            // For example, four active slots give a budget of 250 rows each.
            perSlotLimit = 1000 / activeUnits;
        }
        activeCount = 0;
        for (int i = 0; i < slotData.length; i++) {
            if (slotData[i][4] != 1) {
                continue;
            }
            int dt = MathUtil.frameDelta;
            if (i < 0 || i >= slotData.length) {
                continue;
            }
            short[] slotStats = unitStats[slotData[i][5]];
            int particleBase = i * 3;
            // Emit time counts down by the frame delta and is clamped at zero, which later lets
            // the slot be freed.
            if (slotData[i][3] > 0) {
                slotData[i][3] -= dt;
                if (slotData[i][3] < 0) {
                    slotData[i][3] = 0;
                }
            }
            boolean anyAlive = false;
            int particleLimit = particleBase + perSlotLimit;
            for (int p = particleBase; p < particleLimit; p++) {
                int[] particle = slotState[p];
                if (particle[6] >= 0) {
                    particle[6] -= dt;
                    // Velocity is applied before gravity changes it. Gravity and drag are rates
                    // per 1000 time units: with drag 100 and dt 100, a horizontal speed of 50
                    // drops to 40, and drag never pushes it past zero.
                    particle[0] += particle[2] * dt;
                    particle[1] += particle[3] * dt;
                    particle[3] += (slotStats[2] * dt) / 1000;
                    if (particle[2] > 0) {
                        particle[2] -= (slotStats[3] * dt) / 1000;
                        if (particle[2] < 0) {
                            particle[2] = 0;
                        }
                    } else if (particle[2] < 0) {
                        particle[2] += (slotStats[3] * dt) / 1000;
                        if (particle[2] > 0) {
                            particle[2] = 0;
                        }
                    }
                    // The per-frame increments from spawn are added after drag, once per update
                    // regardless of dt.
                    particle[3] += particle[5];
                    particle[2] += particle[4];
                    activeCount++;
                    anyAlive = true;
                }
            }
            // While emit time remains, the burst timer accumulates dt and fires each time it
            // reaches stats[7], then restarts at zero.
            if (slotData[i][3] != 0) {
                slotData[i][2] += dt;
                if (slotData[i][2] >= slotStats[7]) {
                    slotData[i][2] = 0;
                    if (i >= 0 && i < slotData.length) {
                        short[] slotStats2 = unitStats[slotData[i][5]];
                        short[] slotParams = unitParams[slotData[i][5]];
                        int particleBase2 = i * 3;
                        // A burst fills free rows in order until stats[6] particles are placed or
                        // the min(3, stats[8]) rows run out.
                        int spawnCount = slotStats2[6];
                        int limit;
                        if ((limit = 3) > slotStats2[8]) {
                            limit = slotStats2[8];
                        }
                        int particleLimit2 = particleBase2 + limit;
                        for (int p = particleBase2; p < particleLimit2; p++) {
                            int[] particle = slotState[p];
                            // The sequence index is refreshed on live particles too, not only on
                            // new ones.
                            particle[7] = slotParams[1];
                            if (particle[6] <= 0) {
                                // Positions are fixed point, which is why offsets are shifted left
                                // by 8 before being added.
                                int spawnX = slotData[i][0];
                                int spawnY = slotData[i][1];
                                if (slotData[i][9] > 0) {
                                    // nextInt() % n lies between -(n-1) and n-1, so offsets and
                                    // jitter can be negative; the divisors slotStats2[1] and
                                    // slotParams[3] must be nonzero.
                                    int offset = MathUtil.random.nextInt() % slotData[i][9];
                                    spawnY += Game.scaleCoordinate(
                                            slotData[i][6],
                                            slotData[i][7],
                                            slotData[i][8],
                                            -offset) << 8;
                                    // The horizontal offset is taken from the emitter origin
                                    // again, not from spawnX, so x is set rather than accumulated.
                                    spawnX = slotData[i][0] + (offset << 8);
                                }
                                int angle = slotData[i][10] + (MathUtil.random.nextInt() % slotStats2[1]);
                                int speed = slotParams[4];
                                if (slotParams[5] > 0) {
                                    speed += MathUtil.random.nextInt() % slotParams[5];
                                }
                                particle[0] = spawnX;
                                particle[1] = spawnY;
                                // Degrees are scaled to MathUtil angle steps; cos of the quarter
                                // angle minus a gives the vertical component.
                                particle[2] = MathUtil.fromFixed(slotStats2[4] * MathUtil.cos(angle * MathUtil.angleSteps / 360));
                                particle[3] = MathUtil.fromFixed(slotStats2[4] * MathUtil.cos(MathUtil.quarterAngle - (angle * MathUtil.angleSteps / 360)));
                                // The per-frame increment is speed percent of the launch velocity;
                                // for example, speed 10 and velocity 200 give 20 each frame.
                                particle[4] = (speed * particle[2]) / 100;
                                particle[5] = (speed * particle[3]) / 100;
                                particle[6] = slotParams[2] + (MathUtil.random.nextInt() % slotParams[3]);
                                particle[8] = 0;
                                // Life divided by frame count lets draw turn remaining life into a
                                // frame index, so life must be at least the frame count to keep
                                // this divisor nonzero.
                                particle[9] = particle[6] / sprites[slotParams[0]][particle[7]].getFrameCount();
                                if (--spawnCount <= 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (!anyAlive) {
                slotData[i][4] = 0;
                slotActors[i] = null;
                Game.effectActors[i].stats[0] = -1;
            }
        }
        // Cleared here because draw counts the particles it renders.
        activeCount = 0;
    }

    /**
     * Always uses type 2 and claims the first inactive slot, returning its index, or -1 when none
     * is free. The burst timer starts at the interval, so the first update with a positive delta
     * fires a burst at once.
     */
    static int spawn(int x, int y, int layer, Enemy target) {
        int typeId = 2;
        for (int i = 0; i < slotData.length; i++) {
            if (slotData[i][4] == 0) {
                slotData[i][3] = unitStats[typeId][9];
                slotData[i][0] = x;
                slotData[i][1] = y;
                slotData[i][2] = unitStats[typeId][7];
                slotData[i][5] = typeId;
                slotData[i][4] = 1;
                slotData[i][10] = unitStats[typeId][0];
                slotData[i][6] = 0;
                slotData[i][7] = 0;
                slotData[i][8] = 0;
                slotData[i][9] = 0;
                slotData[i][11] = 0;
                slotData[i][12] = 0;
                slotData[i][13] = 0;
                slotActors[i] = target;
                // Links the effect actor to the slot through stats[0], which draw later reads as
                // the slot index.
                Game.effectActors[i].stats[0] = i;
                Game.effectActors[i].posX = slotData[i][0] + MathUtil.random(0, 25600);
                Game.effectActors[i].posY = slotData[i][1];
                return i;
            }
        }
        return -1;
    }

    static Enemy[] createSlots() {
        // Builds one actor per slot, matching the single row of slotData.
        Enemy[] slots = new Enemy[1];
        for (int i = 0; i < 1; i++) {
            slots[0] = Enemy.create(new int[]{-6, -6, 0, 0, 0});
        }
        return slots;
    }

    static void draw(Graphics g, int[] actorStats) {
        // actorStats[0] is a slot index; a negative value draws nothing. slotData[13] selects the
        // palette.
        if (actorStats[0] > -1) {
            int slot = actorStats[0];
            int colorIndex = slotData[slot][13];
            short[] slotParams = unitParams[slotData[slot][5]];
            short[] slotStats = unitStats[slotData[slot][5]];
            if (slot >= 0 && slot < slotData.length) {
                int particleBase = slot * 3;
                int limit;
                // The limit is min(perSlotLimit, stats[8]), so draw never shows rows beyond the
                // type's cap.
                if ((limit = perSlotLimit) > slotStats[8]) {
                    limit = slotStats[8];
                }
                int particleLimit = particleBase + limit;
                for (int p = particleBase; p < particleLimit; p++) {
                    int[] particle = slotState[p];
                    if (particle[6] > 0) {
                        short animIndex = slotParams[0];
                        TileLayer anim = sprites[animIndex][particle[7]];
                        // Converts fixed-point positions to pixels and subtracts layer 1's scroll.
                        int screenX = MathUtil.fromFixed(particle[0]) - TileLayer.layerState[1][12];
                        int screenY = MathUtil.fromFixed(particle[1]) - TileLayer.getScrollY(1);
                        // The palette is set on the shared source before every particle, so each
                        // slot's colour applies even though slots share layers.
                        anim.source.setPalette(colorIndex);
                        anim.offsetX = screenX;
                        anim.offsetY = screenY;
                        anim.seek(particle[6] / particle[9]);
                        anim.draw();
                        activeCount++;
                    }
                }
            }
        }
    }
}
