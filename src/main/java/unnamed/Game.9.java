package unnamed;

public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {
    public static int cameraOffset;
    public static int animFrame;
    private static boolean cinematicActive;
    private static boolean isPaused2;
    private static boolean isMuted;
    private static boolean fullClear;
    private static boolean debugMode = false;
    /**
     * A level number maps to its slot through this table. iconIds entries are 130 plus the
     * matching entry here.
     */
    public static final int[] levelIndexMap = {0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
    private static int[] iconIds = {130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
    private static int[] dialogCodes = {78, 14, 39, 31, 43};
    private static int[] cellIds;
    public static final int[] flagIcons;
    static int frameCounter;
    public static int cinematicDepth;
    public static boolean extraTriggerEnabled;
    public static int cursorX2;
    public static Sprite[] sprites;
    public static TileLayer buttonPanel;
    public static int bestScore;
    public static int cooldown;
    public static int bonusPoints;
    public static int attachedGroundId;
    public static int animationId;
    public static int animationSubframe;
    private static int dragX;
    private static int dragY;
    public static int coins;
    public static Enemy cancelWidget;
    private static boolean isDialogOpen;
    public static int dialogIndex;
    private static int[] dialogButtons;
    public static int cameraMode;
    public static int defaultAnim;
    public static int currentLevel;
    public static Enemy cameraActor;
    public static Enemy player;
    static long elapsedTime;

    /**
     * Returns the player to state 0, visible and unfrozen, after notifying the camera actor and
     * clearing messages.
     */
    private static void resetState2() {
        cameraActor.onEvent(23, -1);
        setMessages(-2, -1, false);
        player.setState(0);
        setScreenState(0);
        player.hidden = false;
        player.frozen = false;
    }

    /**
     * sender is ignored. Nothing happens when no actor has parentId.
     */
    static void forwardToActor(int parentId, int eventType, int value, int sender) {
        Enemy actor = Enemy.findById(parentId);
        if (actor != null) {
            actor.onEvent(eventType, value);
        }
    }

    // Draws the level progress track with the player's position and the markers of the targets,
    // and remembers the target nearest to the player.
    private static void drawTargetMarker() {
        MathUtil.graphics.setColor(0);
        MathUtil.fillRect(5, MathUtil.screenHeight - 35, WidthMargin.screenInsetX, 6);
        MathUtil.graphics.setColor(5616851);
        MathUtil.drawRect(5, MathUtil.screenHeight - 35, WidthMargin.screenInsetX, 4);
        int span = TileLayer.layerState[1][2] << 4;
        int unit = span << 8;
        int markerX = 10 > ((player.posX * WidthMargin.screenInsetX) / unit) ? 10 : ((player.posX * WidthMargin.screenInsetX) / unit);
        int nearest = Integer.MAX_VALUE;
        // Recomputed on every draw.
        cancelWidget = null;
        Enemy actor = Enemy.actorLists[1];
        while (actor != null) {
            if (actor.kind == 24 && actor.stats[1] == 3) {
                int dx = actor.screenX - player.screenX;
                // The distance is measured to a point raised by the player's height2 above its
                // screen position.
                int dy = actor.screenY - (player.screenY - MathUtil.fromFixed(player.height2));
                int dist = MathUtil.isqrt((dx * dx) + (dy * dy));
                // Strict less-than keeps the first actor in list order when two are equally near.
                // cancelWidget stays null when no kind-24 actor with stats[1] == 3 exists.
                if (dist < nearest) {
                    cancelWidget = actor;
                    nearest = dist;
                }
                int markerPos = (actor.posX * WidthMargin.screenInsetX) / unit;
                // Target markers alternate frames 67 and 68 on animFrame parity.
                sprites[5].drawFrame(MathUtil.graphics, 67 + (animFrame % 2), markerPos, MathUtil.screenHeight - 35, 0, 0, 0);
            }
            actor = actor.next;
        }
        sprites[5].drawFrame(MathUtil.graphics, 66, markerX, MathUtil.screenHeight - 35, 0, 0, 0);
    }

    private static void drawEffects() {
        Enemy actor = Enemy.actorLists[1];
        // While a dialog is open, every actor with index >= 0 gets a bubble, and scores are not
        // counted down.
        if (isDialogOpen) {
            while (actor != null) {
                int offset = 90;
                // Taller kinds, and kind 2 in anims 16 or 9, get their bubble 25 px higher.
                if (actor.kind == 27 || actor.kind == 18 || (actor.kind == 2 && (actor.animId == 16 || actor.animId == 9))) {
                    offset = 90 + 25;
                }
                if (actor.kind == 2 && actor.animId == 15) {
                }
                if (actor.kind == 5) {
                }
                if (actor.index >= 0) {
                    drawBubble(actor.index, actor.facing, actor.screenX, (actor.screenY - offset) - MathUtil.fromFixed(actor.height2));
                }
                actor = actor.next;
            }
            return;
        }
        while (actor != null) {
            // Outside a dialog, a bubble shows only while score is still positive, and score
            // counts down by frame time. In camera mode 1, expiry clears index to -1 and returns
            // the screen to defaultAnim.
            if (actor.score > 0) {
                actor.score -= MathUtil.frameTime;
                int offset2 = 90;
                if (actor.kind == 27 || actor.kind == 18) {
                    offset2 = 90 + 25;
                }
                if (actor.kind == 5) {
                }
                drawBubble(actor.index, actor.facing, actor.screenX, (actor.screenY - offset2) - MathUtil.fromFixed(actor.height2));
                if (cameraMode == 1 && actor.score <= 0) {
                    actor.index = -1;
                    setScreenState(defaultAnim);
                }
            }
            actor = actor.next;
        }
    }

    private void paintScreen() {
        MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        if (cameraMode == 2 || cameraMode == 1 || cameraMode == 5) {
            // dragX is a small state machine: 0 idle, 1 moving out while dragY rises to 5 (one
            // step per frame), 2 moving back while dragY falls to 0. The HUD below draws only
            // while dragX is 0. Camera modes other than 0, 1, 2 and 5 freeze it.
            if (dragX == 0) {
                dragX = 1;
            }
            if (dragX == 1 && dragY < 5) {
                dragY++;
            }
        } else if (cameraMode == 0) {
            if (dragX == 1) {
                dragX = 2;
            }
            if (dragX == 2) {
                if (dragY > 0) {
                    dragY--;
                } else {
                    dragX = 0;
                }
            }
        }
        if (dragX == 0) {
            if (isSpecialMode()) {
                // Special mode moves the top row down from y 17 to y 25.
                sprites[3].drawText(MathUtil.graphics, MathUtil.getText(341), 50, 25, 36, true);
                sprites[5].drawFrame(MathUtil.graphics, 124, 153, 17, 0, 0, 0);
                sprites[3].drawText(MathUtil.graphics, new StringBuffer().append("x ").append(Enemy.deathCount).toString(), 163, 25, 36, true);
            } else {
                sprites[3].drawText(MathUtil.graphics, MathUtil.getText(340), 50, 17, 36, true);
                // These two levels show no death count.
                if (currentLevel != levelIndexMap[18] && currentLevel != levelIndexMap[17]) {
                    sprites[3].drawText(MathUtil.graphics, new StringBuffer().append("x").append(Enemy.deathCount).toString(), 163, 17, 36, true);
                }
            }
            // maxHealth is rewritten from animationId on every HUD frame: 120 + 60 per full 100.
            // animationId 250 gives 240, with barUnit 80.
            player.maxHealth = 120 + (60 * (animationId / 100));
            int barUnit = 40 + (20 * (animationId / 100));
            // Health above 180 and above 240 adds one or two extra barUnits to the fill. With
            // maxHealth 120 and health 200: 200*40/120 = 66, plus 40, gives 106.
            int barFill = (player.health * barUnit) / player.maxHealth;
            if (player.health > 240) {
                barFill += barUnit << 1;
            } else if (player.health > 180) {
                barFill += barUnit;
            }
            if (isSpecialMode()) {
                drawHealthBar(50, 25, barUnit, barFill, true);
            } else {
                drawHealthBar(50, 17, barUnit, barFill, true);
            }
            sprites[11].drawFrame(MathUtil.graphics, 14, MathUtil.screenWidth - 25, 17, 33, 0, 0);
            sprites[3].drawText(MathUtil.graphics, new StringBuffer().append(bonusPoints).append("").toString(), MathUtil.screenWidth - 25, 25, 17, true);
            // The 64 ms bit of the clock toggles, so a target at zero health has its label blink
            // instead of vanishing.
            if (Enemy.activeTarget != null && Enemy.activeTarget.kind != -1 && (Enemy.activeTarget.health > 0 || (System.currentTimeMillis() & 64) != 0)) {
                // Only the listed kinds have a name label; other kinds skip it.
                nameLabel:
                {
                    String targetName;
                    switch (Enemy.activeTarget.kind) {
                        case 6:
                            targetName = MathUtil.getText(156 + Enemy.activeTarget.stats[2]);
                            break;
                        case 18:
                            targetName = MathUtil.getText(179);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 54, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 25:
                            targetName = MathUtil.getText(178);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 82, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 27:
                            targetName = MathUtil.getText(177);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 102, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 28:
                            targetName = MathUtil.getText(176);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 65, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 30:
                            targetName = MathUtil.getText(180);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 73, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 31:
                            targetName = MathUtil.getText(166);
                            break;
                        case 32:
                            targetName = MathUtil.getText(165);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 110, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 33:
                            targetName = MathUtil.getText(181);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 91, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        default:
                            break nameLabel;
                    }
                    if (Enemy.activeTarget.kind == 6 || Enemy.activeTarget.kind == 31) {
                        sprites[3].drawText(MathUtil.graphics, targetName, 10, 302, 36, true);
                    } else {
                        sprites[3].drawText(MathUtil.graphics, targetName, 158, 302, 40, true);
                    }
                }
                if (Enemy.activeTarget.kind == 6 || Enemy.activeTarget.kind == 31) {
                    drawHealthBar(10, 302, Enemy.activeTarget.maxHealth, Enemy.activeTarget.health, true);
                } else if (Enemy.isEnemyType(Enemy.activeTarget.kind)) {
                    int maxHp = Enemy.activeTarget.maxHealth;
                    int curHp = Enemy.activeTarget.health;
                    // Health is capped at three times the maximum, so the wrapping bar below shows
                    // at most three layers.
                    int hpValue = curHp > 3 * maxHp ? 3 * maxHp : curHp;
                    int hpMax = maxHp;
                    // The bar is 140 px for a maximum of 100 or more, and shorter below that. A
                    // maximum of 50 gives 70 px.
                    int fullWidth = (140 * Math.min(100, hpMax)) / 100;
                    // Each 100 hit points fill the whole 140-pixel bar once, and the remainder
                    // shows as the filled part. With maxHp 100: hp 250 gives (249 % 100) + 1 = 50,
                    // so 70 px; hp 200 gives 100, so the full 140 px. hp 0 gives (-1 % 100) + 1 =
                    // 0. The hpMax == 0 check keeps the modulo from dividing by zero.
                    int filledWidth = hpMax == 0 ? 0 : (140 * (((hpValue - 1) % Math.min(100, hpMax)) + 1)) / 100;
                    int barX = 158 - fullWidth;
                    fillGradient(barX + 1, 303, fullWidth, 12, 0, 0, 4, 2);
                    int fillX = barX + (fullWidth - filledWidth);
                    // The solid fill starts 42 px into the filled part and is 44 px narrower than
                    // it.
                    int textRight = fillX + 42;
                    int startColor;
                    int endColor;
                    // stats[8] picks the bar's colour set: below 2, exactly 2, or above 2.
                    if (Enemy.activeTarget.stats[8] < 2) {
                        if (filledWidth > 12) {
                            fillGradient(fillX, 302, filledWidth, 12, 1808640, 1808640, 4, 2);
                        }
                        MathUtil.graphics.setColor(2359082);
                        MathUtil.fillRect(textRight, 303, (filledWidth - 42) - 2, 10);
                        startColor = 2359082;
                        endColor = 2359295;
                    } else if (Enemy.activeTarget.stats[8] == 2) {
                        if (filledWidth > 12) {
                            fillGradient(fillX, 302, filledWidth, 12, 10049280, 10049280, 4, 2);
                        }
                        MathUtil.graphics.setColor(16764451);
                        MathUtil.fillRect(textRight, 303, (filledWidth - 42) - 2, 10);
                        startColor = 16764451;
                        endColor = 7641635;
                    } else {
                        if (filledWidth > 12) {
                            fillGradient(fillX, 302, filledWidth, 12, 10034432, 10034432, 4, 2);
                        }
                        MathUtil.graphics.setColor(16743201);
                        MathUtil.fillRect(textRight, 303, (filledWidth - 42) - 2, 10);
                        startColor = 16743201;
                        endColor = 16766243;
                    }
                    int capX = fillX + 2;
                    // The clip keeps the highlight inside the bar frame. The cap start is limited
                    // to 153 so the 41-px highlight still overlaps the bar near its right end. The
                    // clip is reset right after.
                    MathUtil.setClip(barX + 1, 302, fullWidth - 3, 12);
                    if (filledWidth > 0 && capX > 153) {
                        capX = 153;
                    }
                    fillGradient(capX, 303, 41, 10, startColor, endColor, 4, 2);
                    MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                }
            }
            // Only world-one levels draw the progress track and clock. Other levels, except the
            // one mapped at index 11, draw a timer bar from Enemy.aggression.
            if (isWorldOneLevel()) {
                drawTargetMarker();
                try {
                    // elapsedTime is in milliseconds and shows as m:ss with zero-padded seconds:
                    // 65000 gives "1:05". Minutes are not padded.
                    int seconds = (int) (elapsedTime / 1000);
                    int secs_in_min = seconds % 60;
                    int mins = seconds / 60;
                    String min_string = new StringBuffer().append("").append(mins).append(":").toString();
                    drawSpriteString(2, 0, secs_in_min < 10 ? new StringBuffer().append(min_string).append("0").append(secs_in_min).toString() : new StringBuffer().append(min_string).append(secs_in_min).toString(), MathUtil.screenWidth - 5, MathUtil.screenHeight - 30, 40);
                } catch (Exception e) {
                }
            } else if (currentLevel != levelIndexMap[11]) {
                drawTimerBar(50, 32, Enemy.aggression);
            }
            if (currentLevel == levelIndexMap[17]) {
                try {
                    // flashTimer is shown as milliseconds, in the same m:ss form.
                    int seconds2 = Enemy.flashTimer / 1000;
                    int secs_in_min2 = seconds2 % 60;
                    int mins2 = seconds2 / 60;
                    String min_string2 = new StringBuffer().append("").append(mins2).append(":").toString();
                    drawSpriteString(2, 0, secs_in_min2 < 10 ? new StringBuffer().append(min_string2).append("0").append(secs_in_min2).toString() : new StringBuffer().append(min_string2).append(secs_in_min2).toString(), MathUtil.screenWidth >> 1, MathUtil.screenHeight - 20, 33);
                } catch (Exception e2) {
                }
            }
            if ((System.currentTimeMillis() & 64) != 0 && Enemy.isNotBossLevel() && Enemy.current != null && Enemy.current.hidden
                    && player.state != 101 && player.state != 102 && player.state != 4) {
                MathUtil.graphics.setColor(16776960);
                if (!isWorldOneLevel()) {
                    int warnX = UiMetrics.halfWidthC;
                    MathUtil.graphics.setColor(16776960);
                    MathUtil.graphics.fillTriangle(warnX, 183, warnX - 10, 200, warnX + 10, 200);
                    try {
                        drawSpriteString(2, 0, "!", warnX - 2, 192, 17);
                    } catch (Exception e3) {
                    }
                } else {
                    // height2 is fixed point (<< 8), so it is compared with half the screen height
                    // shifted the same way.
                    if (player.height2 < ((MathUtil.screenHeight >> 1) << 8)) {
                        // Warning triangles repeat every 24 px from x = 12 and stop 80 px short of
                        // the right edge.
                        for (int i = 0; i < MathUtil.screenWidth - 80; i += 24) {
                            int warnX = i + 12;
                            MathUtil.graphics.setColor(16776960);
                            MathUtil.graphics.fillTriangle(warnX, 183, warnX - 10, 200, warnX + 10, 200);
                            try {
                                drawSpriteString(2, 0, "!", warnX - 2, 192, 17);
                            } catch (Exception e4) {
                            }
                        }
                    }
                }
            }
            if (currentLevel == levelIndexMap[11]) {
                player.sprite.source.drawFrame(MathUtil.graphics, 50, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
            } else {
                if (currentLevel == levelIndexMap[18] || currentLevel == levelIndexMap[17]) {
                    // On these two levels only the 60x60 top-left corner of the overlay frame is
                    // drawn. The clip is reset below.
                    MathUtil.setClip(0, 0, 60, 60);
                }
                if (extraTriggerEnabled) {
                    sprites[5].drawFrame(MathUtil.graphics, 131, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                } else {
                    sprites[5].drawFrame(MathUtil.graphics, 59, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                }
                MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
            }
        }
        if (cursorX2 > 0) {
            cursorX2 -= MathUtil.frameTime;
            if (currentLevel == levelIndexMap[1]) {
                try {
                    drawSpriteString(2, 0, MathUtil.getText(398), MathUtil.screenWidth >> 1, 140, 3);
                } catch (Exception e5) {
                }
            }
        }
        // dialogIndex counts down one per paint, so the frames show from
        // dialogButtons[dialogIndex] down to entry 0 on successive frames. The starting value must
        // be below dialogButtons.length.
        if (dialogIndex > -1) {
            sprites[5].drawFrame(MathUtil.graphics, dialogButtons[dialogIndex], MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
            dialogIndex--;
        }
        if (isSpecialModeEnabled()) {
            player.updateScreenPos();
        }
    }

    /**
     * Caps at 300, so the panel shows 0 to 3: 250 shows 2.
     */
    private static int toBarLevel(int value) {
        if (value > 300) {
            value = 300;
        }
        return value / 100;
    }

    private void paintStatsPanel() {
        drawItemRows(MathUtil.graphics, 0, 247, 3);
        sprites[6].drawFrame(MathUtil.graphics, 0, 170, 150, 0, 0, 0);
        // Levels at slots 12 and 15/2/13 have their own panel animations. Elsewhere
        // extraTriggerEnabled picks animation 3 over 0.
        if (currentLevel == levelIndexMap[12]) {
            if (extraTriggerEnabled) {
                buttonPanel.source.setAnimation(3);
            } else {
                buttonPanel.source.setAnimation(2);
            }
        } else if (currentLevel == levelIndexMap[15] || currentLevel == levelIndexMap[2] || currentLevel == levelIndexMap[13]) {
            buttonPanel.source.setAnimation(1);
        } else if (currentLevel == levelIndexMap[11]) {
            // the panel animation is left unchanged on this level
        } else {
            if (extraTriggerEnabled) {
                buttonPanel.source.setAnimation(3);
            } else {
                buttonPanel.source.setAnimation(0);
            }
        }
        buttonPanel.advance(MathUtil.frameTime);
        buttonPanel.draw();
        try {
            drawSpriteString(1, 0, MathUtil.getText(52), 33, 70, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(attachedGroundId)).toString(), 145, 70, 10);
            drawSpriteString(1, 0, MathUtil.getText(53), 33, 100, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(animationId)).toString(), 145, 100, 10);
            drawSpriteString(1, 0, MathUtil.getText(54), 33, 130, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(animationSubframe)).toString(), 145, 130, 10);
        } catch (Exception e) {
        }
        // Bars fill 80/100 of the stat: 100 gives 80, which is the full width.
        drawHealthBar(33, 70 + 9, 80, (attachedGroundId * 80) / 100, true);
        drawHealthBar(33, 100 + 9, 80, (animationId * 80) / 100, true);
        drawHealthBar(33, 130 + 9, 80, (animationSubframe * 80) / 100, true);
        sprites[11].drawFrame(MathUtil.graphics, 14, (MathUtil.screenWidth - 25) - 8 - 2, 70 + 7, 33, 0, 0);
        sprites[1].drawText(MathUtil.graphics, new StringBuffer().append(bonusPoints).append("").toString(), (MathUtil.screenWidth - 25) - 8 - 2, 70 + 15, 17, true);
        // coins is a bit mask. Bit i shows frame 93 + i, and only the first flagIcons.length bits
        // are read.
        for (int i = 0; i < flagIcons.length; i++) {
            if ((coins & (1 << i)) != 0) {
                sprites[5].drawFrame(MathUtil.graphics, 93 + i, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
            }
        }
    }
}
