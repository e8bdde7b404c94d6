package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Game
extends ByteUtils
implements GameConstants, Drawable, Updatable {
    private static int[] extraTextIds = new int[]{77, 33, 45, 333, 49, 38, 39, 41, 43};
    /**
     * orderedTextIds is a parallel array. Each entry is 130 plus the displayOrder entry at the
     * same index, so the two arrays must change together.
     */
    public static final int[] displayOrder = new int[]{0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    private static int[] orderedTextIds = new int[]{130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
    private static int[] valueTable;
    private static int[] achievementTextIds;
    private static boolean firstSwitch;
    private static boolean secondSwitch;
    private static boolean thirdSwitch;
    private static short[] textLayout;
    private static GameObject activeEntity;
    private static int cameraFacing;
    private static int lastXCameraState;
    static int facingDelay;
    private static boolean facingDelayActive;
    static boolean cameraEnabled;
    private static int achievementLevelStep;
    private static int[] killThresholds;
    private static int[] comboThresholds;
    private static int[] bonusThresholds;
    private static int directionThreshold;
    private static int messageTypeRetry;
    private static int messageTypeThird;
    private static int messageTypeSecond;
    private static int messageTypeFirst;
    private static int messageTypeDefault;
    private static int comboAchievementIndex;
    private static int finalMilestoneIndex;
    private static int singleAchievementIndex;
    private static int totalAchievementIndex;
    public static int thirdMilestoneIndex;
    private static int bonusAchievementIndex;
    private static int messageTypeCount;
    private static String[] labels;
    private static String[] hints;
    private static int[] messageTypes;
    private static int[] messageArgs;
    private static int[] messageTimers;
    /**
     * Holds the phase of each of the 5 message slots: -1 free, 0 slide-in, 1 hold, 2 slide-out.
     */
    private static int[] messageStates;
    private static int[] messageXs;
    private static int[] messageYs;
    private static int[] messageStartXs;
    private static int[] messageStartYs;
    private static int[] messageEndXs;
    private static int[] messageEndYs;
    private static int levelMaxA;
    private static int levelMaxB;
    private static int[] lineX;
    private static int[] lineY;
    private static int[] lineLength;
    private static int[] colorsB;
    private static boolean frameSeqActive;
    private static int bgIndex;
    private static int counterB;
    private static int bgDirection;
    private static int[][] bgTiles;
    private static int cameraMinX;
    private static int cameraMinY;
    public static int battlezoneId;
    public static boolean isScrollingRight;
    private static int comicCount;
    public static SpriteFont[] sprites;
    public static int bonusPoints;
    public static int coins;
    /**
     * Holds one bit per achievement index and is persisted by writeSave. Achievement indexes must
     * stay below 32.
     */
    private static int achievementFlags;
    static int scrollMaxX;
    static int scrollMinX;
    public static GameObject cameraActor;
    public static GameObject player;
    public static int viewWidth;
    public static int viewHeight;
    static short killCount;
    private static int shakeAmplitude;
    /**
     * Counts down once per updateCamera call while a shake is active.
     */
    private static int shakeTimer;

    /**
     * Copies line entries from sArray into sArray2. Index 0 holds the count, then each line has a
     * pair. Empty lines are dropped, except where a blank line "\n\n" starts. There, the previous
     * entry's first value grows by 2 to step over both newlines, and empty lines are added until
     * the output count is a multiple of n, so the next text starts a new page. Example: with n = 4
     * and 5 lines written, a blank line adds 3 empty lines. n must be positive.
     */
    private static void wrapText(String string, short[] sArray, short[] sArray2, int n) {
        int n2 = sArray[0];
        int n3 = 0;
        int n4 = 0;
        for (int i = 0; i < sArray[0]; ++i) {
            if (sArray[i * 2 + 2] == 0) {
                // a blank line pads the rest of the current page with empty lines
                if (string.charAt(n3) == '\n' && string.charAt(n3 + 1) == '\n') {
                    int n5 = 2 * (n4 - 1) + 1;
                    sArray2[n5] = (short)(sArray2[n5] + 2);
                    --n2;
                    while (n4 % n != 0) {
                        sArray2[n4 * 2 + 1] = (short)(n3 + 2);
                        sArray2[n4 * 2 + 2] = 0;
                        ++n4;
                        ++n2;
                    }
                }
            } else {
                sArray2[n4 * 2 + 1] = sArray[i * 2 + 1];
                sArray2[n4 * 2 + 2] = sArray[i * 2 + 2];
                ++n4;
            }
            n3 = sArray[i * 2 + 1];
        }
        sArray2[0] = (short)n2;
    }

    private static void updateCamera() {
        boolean bl = true;
        if (activeEntity == null) {
            return;
        }
        if (!cameraEnabled && shakeTimer <= 0) {
            return;
        }
        int n = ByteUtils.subtractOffset(activeEntity.posX, cameraMinX);
        int n2 = ByteUtils.subtractOffset(activeEntity.posY, cameraMinY);
        if (activeEntity == player) {
            n2 = ByteUtils.subtractOffset(n2 - activeEntity.height2, GameConstants.CAMERA_OFFSET_Y);
            // A rising player with height2 over 46080 gets an extra vertical offset. States 99 and
            // 101, alert, and world-one levels are excluded.
            if (player.height2 > 46080 && player.state != 99 && player.state != 101 && !GameObject.alert && !Game.isWorldOneLevel() && player.verticalSpeed < 0) {
                n2 += GameConstants.CAMERA_JUMP_OFFSET_Y;
                bl = false;
            }
            GameObject gameObject = null;
            // The first live, visible actor of the listed kinds in list 1 counts as the opponent.
            // Only that one is framed.
            for (GameObject gameObject2 = GameObject.actorLists[1]; gameObject2 != null; gameObject2 = gameObject2.next) {
                if (gameObject2.dead || gameObject2.hidden || gameObject2.health <= 0 || gameObject2.kind != 18 && gameObject2.kind != 25 && gameObject2.kind != 30 && gameObject2.kind != 32 && gameObject2.kind != 27 && gameObject2.kind != 33) continue;
                gameObject = gameObject2;
                break;
            }
            if (gameObject != null) {
                // keep both the player and the opponent in view
                if ((n = ByteUtils.subtractOffset(activeEntity.posX + gameObject.posX >> 1, cameraMinX)) + (ByteUtils.screenWidth << 8) - 5120 < activeEntity.posX) {
                    n = activeEntity.posX - (ByteUtils.screenWidth << 8) + 5120;
                } else if (n + 5120 > activeEntity.posX) {
                    n = activeEntity.posX - 5120;
                }
            } else if (player.state != 101 && player.state != 102) {
                if (Game.isSpecialModeEnabled()) {
                    n = GameObject.counter == 3 ? ByteUtils.addOffset(n, GameConstants.CAMERA_MODE3_OFFSET_X) : ByteUtils.addOffset(n, GameConstants.CAMERA_SPECIAL_OFFSET_X);
                } else if (!player.hidden) {
                    // the look-ahead follows a turn only after a short delay
                    if (player.facing != cameraFacing) {
                        if (facingDelay > 0) {
                            facingDelay -= ByteUtils.frameDelta;
                            facingDelayActive = true;
                        } else {
                            cameraFacing = player.facing;
                            facingDelayActive = false;
                        }
                    } else {
                        facingDelay = 300;
                        facingDelayActive = false;
                    }
                    // While the turn delay runs, lastXCameraState keeps the old look-ahead target,
                    // so a quick turn does not swing the camera. facingDelay counts down by
                    // frameDelta from 300. It is reset to 300 only while the facing matches.
                    if (!facingDelayActive) {
                        lastXCameraState = cameraFacing == 1 ? ByteUtils.addOffset(n, GameConstants.CAMERA_LOOK_AHEAD) : ByteUtils.subtractOffset(n, GameConstants.CAMERA_LOOK_AHEAD);
                    }
                    n = lastXCameraState;
                }
            }
        }
        // If the battlezone id is not found, no clamp applies at all, not even the scroll limits.
        if (battlezoneId != -1) {
            GameObject gameObject;
            if ((gameObject = GameObject.findById(battlezoneId)) != null) {
                if (n < gameObject.bounds[0]) {
                    n = gameObject.bounds[0];
                }
                // Bounds are left, top, right, bottom. The right and bottom clamps run after the
                // left and top ones, so in a zone narrower or shorter than the view the camera
                // aligns to the right or bottom edge.
                if (n + (viewWidth << 8) > gameObject.bounds[2]) {
                    n = gameObject.bounds[2] - (viewWidth << 8);
                }
                if (n2 < gameObject.bounds[1]) {
                    n2 = gameObject.bounds[1];
                }
                if (n2 + (viewHeight << 8) > gameObject.bounds[3]) {
                    n2 = gameObject.bounds[3] - (viewHeight << 8);
                }
            }
        } else if (isScrollingRight && n < scrollMinX) {
            n = scrollMinX;
        } else if (!isScrollingRight && n > scrollMaxX - (ByteUtils.screenWidth << 8)) {
            n = scrollMaxX - (ByteUtils.screenWidth << 8);
        }
        // screen shake
        int n3 = 0;
        int n4 = 0;
        if (shakeTimer > 0) {
            --shakeTimer;
            // The offset is a random number of pixels around zero, up to shakeAmplitude, scaled by
            // 256 into position units. It is added to the target rather than the position, so the
            // camera eases toward the shaken spot. An active shake also keeps the camera updating
            // while cameraEnabled is false.
            n3 = (ByteUtils.randomInt(0, shakeAmplitude << 1) - shakeAmplitude) * 256;
            n4 = (ByteUtils.randomInt(0, shakeAmplitude << 1) - shakeAmplitude) * 256;
        }
        if (Game.isSpecialModeEnabled()) {
            cameraActor.moveToward(n + n3, n2 + n4, GameConstants.CAMERA_SPEED_SPECIAL);
        } else if (player != null && player.state == 84 || Game.isWorldOneLevel()) {
            cameraActor.moveToward(n + n3, n2 + n4, GameConstants.CAMERA_SPEED_ALT);
        } else {
            cameraActor.moveToward(n + n3, n2 + n4, GameConstants.CAMERA_SPEED_NORMAL);
        }
        // push the camera out of blocking areas
        GameObject gameObject = GameObject.actorLists[9];
        while (gameObject != null) {
            // This runs after the smoothing step, so any overlap with a blocker overrides the
            // eased position. A zone wider than it is tall pushes the camera vertically; any other
            // zone pushes it horizontally. The push is toward the side away from the zone. Later
            // blockers in the list can override earlier pushes.
            if (!gameObject.hidden && !gameObject.dead && gameObject.bounds[0] < cameraActor.posX + (ByteUtils.screenWidth << 8) && gameObject.bounds[2] > cameraActor.posX && gameObject.bounds[1] < cameraActor.posY + (ByteUtils.screenHeight << 8) && gameObject.bounds[3] > cameraActor.posY) {
                if (gameObject.bounds[2] - gameObject.bounds[0] > gameObject.bounds[3] - gameObject.bounds[1]) {
                    if (gameObject.bounds[1] < cameraActor.posY + ((ByteUtils.screenHeight >> 1) << 8)) {
                        cameraActor.posY = gameObject.bounds[3];
                    } else {
                        cameraActor.posY = gameObject.bounds[1] - (ByteUtils.screenHeight << 8);
                    }
                } else if (gameObject.bounds[0] < cameraActor.posX + ((ByteUtils.screenWidth >> 1) << 8)) {
                    cameraActor.posX = gameObject.bounds[2];
                } else {
                    cameraActor.posX = gameObject.bounds[0] - (ByteUtils.screenWidth << 8);
                }
            }
            gameObject = gameObject.next;
        }
        // During that high jump the camera takes a second step at normal speed, after the blocker
        // push.
        if (!bl) {
            cameraActor.moveToward(n + n3, n2 + n4, GameConstants.CAMERA_SPEED_NORMAL);
        }
        Animation.scroll(1, ByteUtils.toPixels(cameraActor.posX), ByteUtils.toPixels(cameraActor.posY));
    }

    /**
     * Shakes by up to 4 pixels for the next 7 camera updates.
     */
    static void startScreenShake() {
        shakeAmplitude = 4;
        shakeTimer = 7;
    }

    static void showAchievement(int n, int n2, int n3) {
        block9: {
            block8: {
                // Special message types are matched first, so their values must not equal an
                // achievement index below messageTypeCount. Negative types are ignored. Types at
                // or above messageTypeCount show a numbered label and never touch the flags.
                if (n == messageTypeDefault) {
                    messageTypes[n3] = n;
                    messageArgs[n3] = n2;
                    labels[n3] = GameObject.difficulty == 1 ? "  " : ByteUtils.getText(303);
                    Game.layoutMessage(n3);
                    return;
                }
                if (n == messageTypeFirst) {
                    messageTypes[n3] = n;
                    messageArgs[n3] = n2;
                    labels[n3] = ByteUtils.getText(379);
                    Game.layoutMessage(n3);
                    return;
                }
                if (n == messageTypeSecond) {
                    messageTypes[n3] = n;
                    messageArgs[n3] = n2;
                    labels[n3] = ByteUtils.getText(380);
                    Game.layoutMessage(n3);
                    return;
                }
                if (n == messageTypeThird) {
                    messageTypes[n3] = n;
                    messageArgs[n3] = n2;
                    labels[n3] = ByteUtils.getText(381);
                    Game.layoutMessage(n3);
                    return;
                }
                if (n == messageTypeRetry) {
                    messageTypes[n3] = n;
                    messageArgs[n3] = n2;
                    labels[n3] = ByteUtils.getText(382);
                    Game.layoutMessage(n3);
                    return;
                }
                if (n < 0) {
                    return;
                }
                if (n < messageTypeCount) break block8;
                messageTypes[n3] = n;
                messageArgs[n3] = n2;
                labels[n3] = ByteUtils.getText(217) + " " + (n + 1 - messageTypeCount);
                Game.layoutMessage(n3);
                return;
            }
            // Slot indexes run from 0 to 4. A larger index returns before the achievement bit is
            // recorded.
            if (n3 >= 5) {
                return;
            }
            // The bit is set and saved even when no slot is free (n3 is -1). The achievement still
            // counts, but no message appears for it.
            achievementFlags |= 1 << n;
            Game.writeSave();
            if (n3 >= 0) {
                messageTypes[n3] = n;
                messageArgs[n3] = n2;
                labels[n3] = ByteUtils.getText(achievementTextIds[n]);
                Game.layoutMessage(n3);
            }
            // some achievements unlock an extra notice
            if (n == 1) {
                Game.showAchievement(messageTypeFirst, 0, Game.findFreeMessageSlot());
            }
            if (n == bonusAchievementIndex + 1) {
                Game.showAchievement(messageTypeSecond, 0, Game.findFreeMessageSlot());
            }
            if (n == thirdMilestoneIndex) {
                Game.showAchievement(messageTypeThird, 0, Game.findFreeMessageSlot());
            }
            if (n == finalMilestoneIndex) {
                n = messageTypeRetry;
                n3 = Game.findFreeMessageSlot();
                n2 = 0;
                break block9;
            }
            return;
        }
        // Only the final milestone reaches this point. The retry notice is shown through this
        // recursive call, in a slot found after the milestone's own message has taken its slot.
        Game.showAchievement(n, n2, n3);
    }

    static boolean checkKillAchievements() {
        boolean bl = false;
        int n3 = -1;
        int n4 = -1;
        if ((achievementFlags & 1) == 0 && killCount >= killThresholds[0]) {
            new StringBuffer().append("---- KILL ACHIEVEMENT LVL 1!!! Killed ").append(killThresholds[0]).append(" enemies");
            n4 = 0;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        if ((achievementFlags & 1 << achievementLevelStep) == 0 && killCount >= killThresholds[achievementLevelStep]) {
            new StringBuffer().append("---- KILL ACHIEVEMENT LVL 2!!! Killed ").append(killThresholds[achievementLevelStep]).append(" enemies");
            n4 = achievementLevelStep;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        if ((achievementFlags & 1 << totalAchievementIndex) == 0 && GameObject.direction >= directionThreshold) {
            n4 = totalAchievementIndex;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        // When several thresholds are met in one call, only the last one found is shown and
        // recorded. The others stay unset and fire on a later call. Each findFreeMessageSlot here
        // returns the same slot, because none is taken until showAchievement runs.
        if (n4 >= 0 && bl) {
            Game.showAchievement(n4, 0, n3);
        }
        return bl;
    }

    static boolean checkComboAchievements() {
        boolean bl = false;
        int n3 = 0;
        int n4 = -1;
        if ((achievementFlags & 1 << comboAchievementIndex) == 0 && GameObject.checkpoint >= comboThresholds[0]) {
            new StringBuffer().append("---- COMBO ACHIEVEMENT LVL 1!!! Combo of ").append(comboThresholds[0]).append(" hits");
            n4 = comboAchievementIndex;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        if ((achievementFlags & 1 << comboAchievementIndex + achievementLevelStep) == 0 && GameObject.checkpoint >= comboThresholds[achievementLevelStep]) {
            new StringBuffer().append("---- COMBO ACHIEVEMENT LVL 2!!! Combo of ").append(comboThresholds[achievementLevelStep]).append(" hits");
            n4 = comboAchievementIndex + achievementLevelStep;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        // As with kills, at most one tier is recorded per call. The result is true whenever a tier
        // was eligible, even if no message was shown.
        if (n4 >= 0) {
            Game.showAchievement(n4, comboAchievementIndex, n3);
        }
        return bl;
    }

    static boolean checkBonusAchievements() {
        boolean bl = false;
        int n3 = 0;
        int n4 = -1;
        if ((achievementFlags & 1 << bonusAchievementIndex) == 0 && bonusPoints >= bonusThresholds[0]) {
            n4 = bonusAchievementIndex;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        if ((achievementFlags & 1 << bonusAchievementIndex + achievementLevelStep) == 0 && bonusPoints >= bonusThresholds[achievementLevelStep]) {
            n4 = bonusAchievementIndex + achievementLevelStep;
            n3 = Game.findFreeMessageSlot();
            bl = true;
        }
        if (n4 >= 0) {
            Game.showAchievement(n4, comboAchievementIndex, n3);
        }
        return bl;
    }

    /**
     * Fires only while the flag is unset, so at most once per save. The achievement index is also
     * passed as the argument.
     */
    static boolean checkSpecialAchievement() {
        if ((achievementFlags & 1 << singleAchievementIndex) == 0) {
            Game.showAchievement(singleAchievementIndex, singleAchievementIndex, Game.findFreeMessageSlot());
            return true;
        }
        return false;
    }

    static void clearMessages() {
        for (int i = 0; i < 5; ++i) {
            int n = i;
            labels[n] = "";
            hints[n] = "";
            messageTypes[n] = -1;
            messageArgs[n] = -1;
            messageTimers[n] = 0;
            messageStates[n] = -1;
        }
    }

    /**
     * Returns -1 when all five slots are busy.
     */
    static int findFreeMessageSlot() {
        for (int i = 0; i < 5; ++i) {
            if (messageStates[i] != -1) continue;
            return i;
        }
        return -1;
    }

    private static void layoutMessage(int n) {
        if (messageTypes[n] == messageTypeDefault) {
            hints[n] = ByteUtils.getText(304) + GameObject.difficulty;
        } else if (messageTypes[n] >= messageTypeCount) {
            hints[n] = ByteUtils.getText(216);
        } else {
            hints[n] = ByteUtils.getText(183);
        }
        // The label is wrapped to screen width before measuring, so the measured height covers
        // every line.
        labels[n] = sprites[3].wrapString(labels[n], ByteUtils.screenWidth);
        sprites[3].setPalette(0);
        sprites[3].measureText(labels[n], null);
        messageStates[n] = 0;
        messageStartXs[n] = 0;
        messageStartYs[n] = 50;
        // stack below the messages in lower slots
        int n2 = 0;
        while (n2 < n) {
            int n3 = n2;
            int n5;
            if (n2 < 0) {
                n5 = 0;
            } else {
                sprites[3].measureText(hints[n3], null);
                int n4 = SpriteFont.measuredHeight;
                sprites[3].measureText(labels[n3], null);
                n5 = n4 + SpriteFont.measuredHeight + sprites[3].getLineGap() + 4;
            }
            messageStartYs[n] = messageStartYs[n] + (6 + n5);
            ++n2;
        }
        messageEndXs[n] = 135;
        messageEndYs[n] = messageStartYs[n];
        messageTimers[n] = 500;
    }

    private static void updateMessages() {
        for (int i = 0; i < 5; ++i) {
            int n = i;
            if (messageStates[n] == -1) continue;
            messageTimers[n] = messageTimers[n] - ByteUtils.frameDelta;
            if (messageTimers[n] <= 0) {
                // slide in, hold, slide out
                switch (messageStates[n]) {
                    case 0: {
                        messageStates[n] = 1;
                        messageTimers[n] = 2000;
                        break;
                    }
                    case 1: {
                        messageStates[n] = 2;
                        messageTimers[n] = 500;
                        break;
                    }
                    case 2: {
                        messageStates[n] = -1;
                        messageTimers[n] = 0;
                        messageTypes[n] = -1;
                        messageArgs[n] = -1;
                        labels[n] = "";
                        hints[n] = "";
                        break;
                    }
                    default: {
                        messageStates[n] = -1;
                        messageTimers[n] = 0;
                    }
                }
                continue;
            }
            switch (messageStates[n]) {
                case 0: {
                    // Taking an integer percent first keeps the product small. Example: timer 250
                    // gives (500-250)*100/500 = 50, so x = 0 + 135*50/100 = 67.
                    messageXs[n] = messageStartXs[n] + (messageEndXs[n] - messageStartXs[n]) * ((500 - messageTimers[n]) * 100 / 500) / 100;
                    messageYs[n] = messageEndYs[n];
                    break;
                }
                case 1: {
                    messageXs[n] = messageEndXs[n];
                    messageYs[n] = messageEndYs[n];
                    break;
                }
                case 2: {
                    // This mirrors the slide-in: timer 500 gives x 135, and timer 0 gives the
                    // start x.
                    messageXs[n] = messageStartXs[n] + (messageEndXs[n] - messageStartXs[n]) * (messageTimers[n] * 100 / 500) / 100;
                    messageYs[n] = messageEndYs[n];
                }
            }
        }
    }

    /**
     * Returns true when at least one slot is active. Anchor 17 is Graphics.HCENTER | Graphics.TOP,
     * so text is centred on the screen. The white fill extends one pixel above and below the
     * coloured banner, which leaves a border.
     */
    private static boolean drawMessages(Graphics graphics) {
        boolean bl = false;
        for (int i = 0; i < 5; ++i) {
            int n = i;
            int n3;
            if (messageStates[n] == -1) {
                n3 = 0;
            } else {
                sprites[3].measureText(hints[n], null);
                int n2 = SpriteFont.measuredHeight;
                sprites[3].measureText(labels[n], null);
                int n4 = n2 + SpriteFont.measuredHeight + sprites[3].getLineGap();
                graphics.setColor(16777215);
                graphics.fillRect(0, messageYs[n] - 1, ByteUtils.screenWidth, n4 + 2);
                graphics.setColor(2264278);
                graphics.fillRect(0, messageYs[n], ByteUtils.screenWidth, n4 + 2 - 2);
                sprites[3].setPalette(0);
                sprites[3].printMultilineString(graphics, hints[n], ByteUtils.screenWidth >> 1, messageYs[n] + 2, 17, true);
                sprites[3].setPalette(0);
                sprites[3].printMultilineString(graphics, labels[n], ByteUtils.screenWidth >> 1, messageYs[n] + 2 + n2 - 4, 17, true);
                sprites[5].drawFrame(ByteUtils.screenGraphics, 127, 0, messageYs[n] + 4, 0, 0, 0);
                sprites[5].drawFrame(ByteUtils.screenGraphics, 128, ByteUtils.screenWidth, messageYs[n] + 4, 0, 0, 0);
                n3 = 1;
            }
            if (n3 != 0 && !bl) {
                bl = true;
            }
        }
        return bl;
    }

    /**
     * Counts the set bits among the low 28 bits of coins and caches the result in comicCount.
     */
    private static int countComics() {
        int n = 0;
        for (int i = 0; i < 28; ++i) {
            if ((coins >> i & 1) != 1) continue;
            ++n;
        }
        comicCount = n;
        new StringBuffer().append("Comic Count: ").append(n);
        return n;
    }

    /**
     * lineX, lineY and lineLength need at least 3 entries, and colorsB at least 2. Each of the two
     * 4096-entry buffers is filled with its own colour.
     */
    private static void initBackgroundLines() {
        for (int i = 0; i < 3; ++i) {
            Game.lineX[i] = ByteUtils.randomInt(0, levelMaxA + 1);
            Game.lineY[i] = ByteUtils.randomInt(0, levelMaxB + 1);
            Game.lineLength[i] = ByteUtils.randomInt(5, 18);
        }
        bgTiles = new int[2][];
        for (int i = 0; i < 2; ++i) {
            Game.bgTiles[i] = new int[4096];
            for (int j = 0; j < 4096; ++j) {
                Game.bgTiles[i][j] = Game.colorsB[i];
            }
        }
    }

    static void resetBackground() {
        bgIndex = 0;
        counterB = 0;
        frameSeqActive = true;
        bgDirection = 1;
    }

}
