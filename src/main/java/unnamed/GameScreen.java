package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas implements GameConstants, ResourceConstants, Collidable {

    public static int cameraOffset;

    private static boolean inputBlocked;
    private static boolean redrawRequested;

    public static final int[] levelIndexMap = {0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};

    private static int[] iconIds = {130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};

    private static int[] cellIds;
    private static int[] countItems;

    private static int[] colOffsets;

    private static boolean hidden;

    static int delayTicks;

    static int frameCounter;

    public static int selectedIndex;

    private static int levelMaxA;
    private static int levelMaxB;

    private static int[] lineX;
    private static int[] lineY;
    private static int[] lineLength;

    private static boolean frameSeqActive;

    private static int bgIndex;

    private static int bgMode;

    private static int[][] bgTiles;

    private static boolean bonusLevelFlag;

    public static int bonusTargetIndex;

    private static boolean fadeOverlay;

    public static boolean isScrollingRight;

    public static int menuCursor;

    public static boolean gradientActive;

    private static int[] pathIds;

    public static SpriteSheet[] sprites;

    private static TileLayer barSprite;

    public static TileLayer bossSprite;

    public static int bestScore;

    public static int powerGauge;

    private static int activeTargetId;

    private static int dragX;
    private static int dragY;

    private static TileLayer backgroundSprite;

    private static int fadeStep;

    public static String cinematicName;
    private static short[] fontGlyphs;

    private static int transitionType;
    private static int lastPage;

    public static TileLayer bulletSprite;

    public static boolean bulletsVisible;

    private static void drawHealthBar(int x, int y, int targetPoints, int curPoints, boolean usePalette1) {
        // Points above three times the target are capped, because the bar only has three colour
        // tiers (red, yellow, green).
        if (curPoints > targetPoints * 3) {
            curPoints = targetPoints * 3;
        }
        // The bar unit is the target capped at 100, drawn at 1.4 px per point; a target of 50
        // gives 70 px, and 100 or more gives 140 px.
        int fullWidth = (Math.min(100, targetPoints) * 140) / 100;
        // The modulo gives the fill within the current multiple of the bar unit, and the -1/+1
        // makes exact multiples show full rather than empty. With unit 100, 150 points gives 50 *
        // 140 / 100 = 70 px and 200 gives 140 px. The zero check avoids a modulo by zero.
        int fillWidth = targetPoints == 0 ? 0 : (((curPoints - 1) % Math.min(100, targetPoints) + 1) * 140) / 100;
        //绘制血条边框
        fillGradient(x + 1, y + 1, fullWidth, 12, 0, 0, 8, 1);
        int innerX = x + 1;
        int gradientStart;
        int gradientEnd;
        if (curPoints > Math.min(100, targetPoints) << 1) {
            if (fillWidth > 12) {
                fillGradient(x, y, fillWidth, 12, 0x1B9900, 0x1B9900, 8, 1);
            }
            screenGraphics.setColor(0x23FF2A);
            // The solid part stops where the 41 px gradient cap drawn below begins.
            fillRect(innerX, y + 1, fillWidth - 42 - 2, 10);
            gradientStart = 0x23FF2A;
            gradientEnd = 0x23FFFF;
        } else if (curPoints > Math.min(100, targetPoints)) {
            if (fillWidth > 12) {
                fillGradient(x, y, fillWidth, 12, 0x995700, 0x995700, 8, 1);
            }
            screenGraphics.setColor(0xFFCE23);
            fillRect(innerX, y + 1, fillWidth - 42 - 2, 10);
            gradientStart = 0xFFCE23;
            gradientEnd = 0x749A23;
        } else {
            //绘制血条
            if (fillWidth > 12) {
                fillGradient(x, y, fillWidth, 12, 0x991D00, 0x991D00, 8, 1);
            }
            //绘制血条
            screenGraphics.setColor(0xFF7B21);
            fillRect(innerX, y + 1, fillWidth - 42 - 2, 10);
            gradientStart = 0xFF7B21;
            gradientEnd = 0xFFD523;
        }
        //绘制最右边的渐变区域
        int gradientX = x + (fillWidth - 42 - 1);
        // The clip keeps the cap from being drawn left of the bar when fillWidth is small.
        setClip(innerX, y, fullWidth, 12);
        // keep the gradient cap inside the bar at the fixed HUD positions
        if ((player != null) && (player.health > 0) && ((gradientX < 12) && (x == 50) && ((y == 17) || (y == 25)))) {
            gradientX = 12;
        }
        if (Enemy.activeTarget != null && Enemy.activeTarget.health > 0) {
            if ((gradientX < -26) && (x == 10) && (y == 302)) {
                new StringBuffer().append("enemy gradientX = ").append(gradientX);
                gradientX = -26;
            }
        }
        //绘制血条
        fillGradient(gradientX, y + 1, 41, 10, gradientStart, gradientEnd, 8, 1);
        setClip(0, 0, screenWidth, screenHeight);
    }

    private static void drawTimerBar(int x, int y, int checkpointTimeMillis) {
        int totalWidth = 0;
        // Each 100 gauge points unlock one segment, at most three. Each segment shows one 1000 ms
        // slice of checkpointTimeMillis; with 1500 ms the first is full, the second half full (20
        // px), and the third empty.
        int segments = powerGauge / 100;
        // Bit 512 of the clock toggles about every half second; full segments flash white on it.
        boolean blinkState = ((System.currentTimeMillis() & 512L) != 0L);
        int maxSegments = 3;
        if (segments > maxSegments) {
            segments = maxSegments;
        }
        for (int segment = 0; segment < segments; segment++) {
            int remainingTime;
            if ((segment + 1) * 1000 <= checkpointTimeMillis) {
                remainingTime = 1000;
            } else {
                remainingTime = checkpointTimeMillis - segment * 1000;
                if (remainingTime < 0) {
                    remainingTime = 0;
                }
            }
            int fillWidth = (((remainingTime - 1) % 1000 + 1) * 40) / 1000;
            int style = 1;
            if (segment > 0) {
                style = 3;
            }
            setClip(0, 0, screenWidth, screenHeight);
            // totalWidth holds the step left by the previous segment: 38 px after the first, which
            // overlaps it by 2 px, and 43 px after later ones, which leaves a 3 px gap.
            x += totalWidth;
            fillGradient(x, 32, 40, 6, 0x656A, 0x656A, 8, style);
            int color1 = 0;
            if (remainingTime >= 1000 && blinkState) {
                color1 = 0xffffff;
            }
            fillGradient(x + 1, 33, 37, 4, color1, color1, 8, style);
            if (fillWidth > 6) {
                int fillColor = 0x888888;
                if (remainingTime >= 1000 && blinkState) {
                    fillColor = 0xffffff;
                }
                fillGradient(x, 32, fillWidth, 6, fillColor, fillColor, 8, style);
            }
            int gradientStart = 0xc9d2;
            int gradientEnd = 0xcf5ff;
            if (segment == 0) {
                screenGraphics.setColor(0xc9d2);
                fillRect(x + 1, 33, fillWidth - 42 - 2, 4);
                int gradientX = (x + (fillWidth - 42 - 1));
                setClip(x + 1, 32, 40, 6);
                fillGradient(gradientX, 33, 41, 4, gradientStart, gradientEnd, 8, style);
            } else {
                fillGradient(x + 2, 33, fillWidth - 2 - 1, 4, gradientStart, gradientEnd, 8, style);
            }
            if (segment > 0) {
                totalWidth = 40 + 3;
            } else {
                totalWidth = 40 - 2;
            }
        }
        setClip(0, 0, screenWidth, screenHeight);
    }

    private void renderScene() {
        setClip(0, 0, screenWidth, screenHeight);
        Enemy.drawAll();
        int level = currentLevel;
        // falling lines on this level
        if ((level == levelIndexMap[12])) {
            screenGraphics.setColor(0x7F969C);
            for (int i = 0; i < 3; i++) {
                // A line that has passed levelMaxB respawns at a random column just above the top.
                // Otherwise it falls four times its own length per frame, so longer lines fall
                // faster.
                if (lineY[i] > levelMaxB) {
                    lineX[i] = random(0, levelMaxA + 1);
                    lineY[i] = 0 - lineLength[i];
                } else {
                    lineY[i] += lineLength[i] << 2;
                    lineX[i] = lineX[i];
                }
                if ((lineX[i] > levelMaxA)) {
                    lineX[i] = 0;
                } else if (lineX[i] < 0) {
                    lineX[i] = levelMaxA;
                }
                screenGraphics.drawLine(lineX[i], lineY[i], lineX[i], lineY[i] + lineLength[i]);
            }
        }
        Graphics graphics = screenGraphics;
        if ((frameSeqActive)) {
            int mode = bgMode;
            if ((mode == 1)) {
                int areaWidth = screenWidth;
                int areaHeight = screenHeight;
                // Each background tile stays on screen for two steps of bgIndex.
                int tileIndex = bgIndex >> 1;

                // tile the background inside the current clip, then restore the clip
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                // The clip is cut to the screen rectangle for the tiling and restored afterwards,
                // so later drawing keeps the caller's clip.
                setClip(clipX < 0 ? 0 : clipX, clipY < 0 ? 0 : clipY, (((areaWidth + 0 < clipX + clipWidth) ? (areaWidth + 0) : (clipX + clipWidth)) - (clipX < 0 ? 0 : clipX)), (((areaHeight + 0 < clipY + clipHeight) ? (areaHeight + 0) : (clipY + clipHeight)) - (clipY < 0 ? 0 : clipY)));
                for (int x = 0; x < areaWidth; x += 64) {
                    for (int y = 0; y < areaHeight; y += 64) {
                        graphics.drawRGB((bgTiles[tileIndex]), 0, 64, x, y, 64, 64, (true));
                    }
                }
                setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        if ((bulletSprite != null)) {
            if (bulletsVisible) {
                bulletSprite.offsetX = screenWidth >> 1;
                bulletSprite.offsetY = screenHeight >> 1;
                bulletSprite.advance(frameDelta);
                bulletSprite.draw();
                // Resetting delayTicks here keeps the block below from drawing the sprite a second
                // time in the same frame. Once bulletsVisible goes false, the sprite keeps playing
                // until a later-set delayTicks runs out.
                delayTicks = 0;
            }
        }
        if (bulletSprite != null) {
            if (delayTicks > 0) {
                delayTicks -= frameDelta;
                bulletSprite.offsetX = screenWidth >> 1;
                bulletSprite.offsetY = screenHeight >> 1;
                bulletSprite.advance(frameDelta);
                bulletSprite.draw();
            }
        }
        if (gradientActive) {
            // The boss animation is drawn centred, then the player and the live, visible enemies
            // of list 1 are redrawn on top of it. The effect ends when the animation finishes.
            bossSprite.offsetX = screenWidth >> 1;
            bossSprite.offsetY = screenHeight >> 1;
            bossSprite.advance(frameDelta);
            bossSprite.draw();
            player.sprite.draw();
            for (Enemy actor = Enemy.actorLists[1]; actor != null; actor = actor.next) {
                if (actor != null && Enemy.isEnemyType(actor.kind) && (!actor.dead) && (!actor.hidden)) {
                    actor.sprite.draw();
                }
            }
            if (bossSprite.isDone()) {
                gradientActive = false;
            }
        }
        // paintScreen runs only when cameraOffset is 14, and drawTiledArea at the end only when it
        // is not, so each frame gets exactly one of them.
        if (((cameraMode == 0) || (cameraMode == 2) || (cameraMode == 1) || (cameraMode == 5)) && (cameraOffset == 14)) {
            new StringBuffer().append("gameLevel = ").append(currentLevel);
            paintScreen();
        }
        // marker at the screen edge pointing towards an off-screen target
        if (cancelWidget != null && !Enemy.containsPoint(cancelWidget.screenX, cancelWidget.screenY - heightToPixels(cancelWidget.height2), pathIds)) {
            int deltaX = cancelWidget.screenX - player.screenX;
            int deltaY = cancelWidget.screenY - heightToPixels(cancelWidget.height2) - (player.screenY - heightToPixels(player.height2));

            int resourceId = -1;
            int x = -1;
            int y = -1;
            // Shift binds looser than minus, so this is (screenWidth - 200) / 2 to (screenWidth +
            // 200) / 2, a 200 px band centred on the screen; with width 240 that is 20 to 220. The
            // vertical test below uses a 180 px band. The bands are inclusive and the corner tests
            // strict, so every position falls into one of the six branches.
            if (cancelWidget.screenX >= screenWidth - 200 >> 1 && cancelWidget.screenX <= screenWidth + 200 >> 1) {
                if (deltaY < 0) {
                    resourceId = 89;
                    x = cancelWidget.screenX;
                    y = PanelLayout.topPanelY;
                } else {
                    resourceId = 93;
                    x = cancelWidget.screenX;
                    y = PanelLayout.bottomPanelY;
                }
            } else if (cancelWidget.screenY - heightToPixels(cancelWidget.height2) >= screenHeight - 180 >> 1 && cancelWidget.screenY - heightToPixels(cancelWidget.height2) <= screenHeight + 180 >> 1) {
                if (deltaX < 0) {
                    resourceId = 95;
                    x = PanelLayout.leftPanelXAlt2;
                    y = cancelWidget.screenY - heightToPixels(cancelWidget.height2);
                } else {
                    resourceId = 91;
                    x = PanelLayout.rightPanelXAlt2;
                    y = cancelWidget.screenY - heightToPixels(cancelWidget.height2);
                }
            } else if (cancelWidget.screenX < screenWidth - 200 >> 1 && cancelWidget.screenY - heightToPixels(cancelWidget.height2) < screenHeight - 180 >> 1) {
                resourceId = 96;
                x = PanelLayout.leftPanelX;
                y = PanelLayout.topPanelYAlt;
            } else if (cancelWidget.screenX > screenWidth + 200 >> 1 && cancelWidget.screenY - heightToPixels(cancelWidget.height2) < screenHeight - 180 >> 1) {
                resourceId = 90;
                x = PanelLayout.rightPanelX;
                y = PanelLayout.topPanelYAlt2;
            } else if (cancelWidget.screenX < screenWidth - 200 >> 1 && cancelWidget.screenY - heightToPixels(cancelWidget.height2) > screenHeight + 180 >> 1) {
                resourceId = 94;
                x = PanelLayout.leftPanelXAlt;
                y = PanelLayout.bottomPanelYAlt;
            } else if (cancelWidget.screenX > screenWidth + 200 >> 1 && cancelWidget.screenY - heightToPixels(cancelWidget.height2) > screenHeight + 180 >> 1) {
                resourceId = 92;
                x = PanelLayout.rightPanelXAlt;
                y = PanelLayout.bottomPanelYAlt2;
            }
            sprites[10].draw(screenGraphics, resourceId, x, y, 0, 0, 0);
            if (Enemy.isEnemyType(cancelWidget.kind) || (cancelWidget.kind == 13) || (cancelWidget.kind == -9) || (isSpecialModeEnabled())) {
                // Bit 0x100 of the clock blinks the highlight about every quarter second; it is
                // never shown in camera mode 0.
                if (((System.currentTimeMillis() & 0x100L) != 0L)) {
                    if ((cameraMode != 0)) {
                        sprites[10].draw(screenGraphics, 97, x, y, 0, 0, 0);
                    }
                }
            }
        }
        if ((dragX != 0) && (fadeOverlay)) {
            // dragY runs from 0 to 5, giving bars of 0 to 40 px; the prompt appears only when they
            // are fully closed.
            int barHeight = 40 * dragY / 5;
            screenGraphics.setColor(0);
            fillRect(0, 0, screenWidth, barHeight);
            fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            if (((cameraMode == 1) && (activeTargetId > 0) && (dragY == 5))) {
                drawSpriteString(3, 0, getText(24), screenWidth >> 1, screenHeight - 20, 17);
            }
        }
        if (((cameraMode == 1) && (activeTargetId == 0))) {
            if (!(bonusLevelFlag)) {
                backgroundSprite.draw();
            }
            if ((holdPhase == 0)) {
                if ((bonusLevelFlag)) {
                    sprites[2].setText(cinematicName, null);
                    drawSpriteString(2, 0, cinematicName, screenWidth >> 1, screenHeight >> 1, 3);
                    drawSpriteString(3, 0, getText(24), screenWidth >> 1, screenHeight - 20, 17);
                } else {
                    int insetY = HeightMargin.screenInsetY;
                    sprites[1].setClip(0);
                    sprites[1].drawText(screenGraphics, cinematicName, fontGlyphs, 20, insetY, fadeStep, holdStep, 20, -1);
                }
            }
        }
        // Mode 2 zeroes the combo, so the combo counter is never drawn in it.
        if (cameraMode == 2) {
            Enemy.checkpoint = 0;
            Enemy.combo = 0;
        }
        if (Enemy.combo > 0) {
            // The counter appears only above 2. Ranks: 3-6 give 0, 7-8 give 1, 9-10 give 2, 11-12
            // give 3, and above 12 give 4; the rank text id is 125 + rank.
            if (Enemy.checkpoint > 2) {
                int rankIndex;
                if (Enemy.checkpoint > 12) {
                    rankIndex = 4;
                } else if (Enemy.checkpoint > 10) {
                    rankIndex = 3;
                } else if (Enemy.checkpoint > 8) {
                    rankIndex = 2;
                } else if (Enemy.checkpoint > 6) {
                    rankIndex = 1;
                } else {
                    rankIndex = 0;
                }
                getText(rankIndex + 125);
                sprites[2].setText(getText(397), null);
                int textX = screenWidth - (SpriteSheet.width + 10);
                if (Enemy.checkpoint > 99) {
                    drawSpriteString(2, 0, getText(397), textX, 110, 6);
                    drawSpriteString(2, 0, "100+", textX - 4, 110, 10);
                } else {
                    drawSpriteString(2, 0, getText(397), textX, 110, 6);
                    int tens = Enemy.checkpoint % 100 / 10;
                    int ones = Enemy.checkpoint % 10;
                    int digitWidth = 21;
                    if (tens > 0) {
                        // Each digit owns four frames starting at 17 + digit * 4. Enemy.stage
                        // advances one frame per draw and holds at 3, so the digits animate in.
                        sprites[5].draw(screenGraphics, 17 + (tens << 2) + Enemy.stage, textX - digitWidth - 14 - 6, 110, 8, 0, 0);
                    }
                    sprites[5].draw(screenGraphics, 17 + (ones << 2) + Enemy.stage, textX - digitWidth, 110, 8, 0, 0);
                }
                drawSpriteString(3, 0, getText(rankIndex + 125), screenWidth - 10, 120, 10);
                Enemy.stage += 1;
                if (Enemy.stage > 3) {
                    Enemy.stage = 3;
                }
            }
        }
        // The shift has lower precedence than && and ||, so this reads (bonusPending &&
        // bonusTargetIndex == -1) || counterJ > 0; the bar keeps showing while counterJ runs down,
        // and screen mode 6 cancels both.
        if ((bonusPending) && (bonusTargetIndex == -1) || (!(counterJ <= 0))) {
            if (cameraMode != 6) {
                counterJ -= frameDelta;
                if (counterJ < 0) {
                    counterJ = 0;
                }
                barSprite.offsetX = isScrollingRight ? Collidable.rightAnchorX : 35;
                barSprite.offsetY = 70;
                barSprite.draw();
            } else {
                counterJ = 0;
                bonusPending = false;
            }
        }
        drawEffects();
        graphics = screenGraphics;
        switch (transitionType) {
            case 0:
                transitionType = -1;
                break;
            case 1:
                clearScreen(graphics);
                break;
            case 3:
            case 4:
            case 14:
                int value;
                if ((transitionType == 4)) {
                    value = lastPage;
                } else {
                    value = transitionLength - lastPage;
                }
                // lastPage counts down one per frame from transitionLength to 0. Type 3 closes the
                // bars and then switches to type 1, which keeps clearing the screen; type 4 opens
                // them and ends.
                value = value * (screenHeight >> 1) / transitionLength;
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, value);
                graphics.fillRect(0, screenHeight - value, screenWidth, value);
                lastPage -= 1;
                value = lastPage;
                if (value == 0) {
                    if ((transitionType == 3)) {
                        transitionType = 1;
                    } else {
                        transitionType = -1;
                    }
                }
                break;
            case 5:
            case 6:
                int alpha;
                if ((transitionType == 6)) {
                    alpha = transitionLength - lastPage;
                } else {
                    alpha = lastPage;
                }
                // Type 5 starts opaque and fades out, type 6 fades in; the alpha goes in the top
                // byte over black pixels.
                alpha = 255 * alpha / transitionLength;
                lastPage -= 1;
                alpha <<= 24;
                int argb = alpha;
                // The 8-row strip is allocated once at screenWidth * 8 and reused, so it assumes
                // the screen width does not change afterwards.
                if (cellValues == null) {
                    cellValues = new int[screenWidth << 3];
                }
                for (int i = 0; i < (screenWidth << 3); i++) {
                    cellValues[i] = argb;
                }
                for (int row = 0; row < screenHeight; row += 8) {
                    graphics.drawRGB(cellValues, 0, screenWidth, 0, row, screenWidth, 8, true);
                }
                if ((lastPage == 0)) {
                    transitionType = -1;
                }
                new StringBuffer().append("ROOM_SPECIALEFFECT_DRAW = ").append(transitionType);
                break;
            case 9:
            case 10:
                int scaleWidth;
                if ((transitionType == 10)) {
                    scaleWidth = lastPage;
                } else {
                    scaleWidth = transitionLength - lastPage;
                }
                // Type 9 divides by transitionLength - 1 so its last drawn frame (lastPage 1)
                // covers the full width; with length 10 and width 240, 9 * 240 / 9 = 240. Types
                // 12, 17 and 21 use the same adjustment.
                scaleWidth = scaleWidth * screenWidth / (transitionLength - (transitionType == 9 ? 1 : 0));
                graphics.setColor(0);
                graphics.fillRect(0, 0, scaleWidth, screenHeight);
                lastPage -= 1;
                scaleWidth = lastPage;
                if ((scaleWidth == 0)) {
                    transitionType = -1;
                }
                break;
            case 11:
                int coverHeight;
                // At the midpoint, while flashCount is above zero, the screen is cleared and
                // lastPage is not decremented, so the fully black frame is held once per remaining
                // flash. Otherwise the bars close over the first half and open over the second.
                if ((lastPage == transitionLength >> 1) && (flashCount > 0)) {
                    clearScreen(graphics);
                    flashCount -= 1;
                } else {
                    if ((lastPage > transitionLength >> 1)) {
                        coverHeight = transitionLength - lastPage;
                    } else {
                        coverHeight = lastPage;
                    }
                    coverHeight = coverHeight * (screenHeight >> 1) / (transitionLength >> 1);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, coverHeight);
                    graphics.fillRect(0, screenHeight - coverHeight, screenWidth, coverHeight);
                    lastPage -= 1;
                    if ((lastPage == 0)) {
                        transitionType = -1;
                        flashCount = 0;
                    }
                }
                break;
            case 12:
            case 13:
                int length;
                if ((transitionType == 13)) {
                    length = lastPage;
                } else {
                    length = transitionLength - lastPage;
                }
                length = length * screenHeight / (transitionLength - (transitionType == 12 ? 1 : 0));
                // The fully covered frame clears the screen instead, because a circle as wide as
                // the screen height need not reach the sides of a wider screen.
                if (((transitionType == 13) && (lastPage == transitionLength)) || ((transitionType == 12) && (lastPage == 1))) {
                    clearScreen(graphics);
                } else {
                    graphics.setColor(0);
                    graphics.fillRoundRect((screenWidth >> 1) - (length >> 1), (screenHeight >> 1) - (length >> 1), length, length, length, length);
                }
                lastPage -= 1;
                length = lastPage;
                if ((length == 0)) {
                    transitionType = -1;
                }
                break;
            case 15:
            case 16:
                transitionStripes(graphics);
                break;
            case 17:
            case 18:
                int triProgress;
                if ((transitionType == 18)) {
                    triProgress = lastPage;
                } else {
                    triProgress = transitionLength - lastPage;
                }
                int triWidth = triProgress * screenWidth / (transitionLength - (transitionType == 17 ? 1 : 0));
                int triHeight = triProgress * screenHeight / (transitionLength - (transitionType == 17 ? 1 : 0));
                if (((transitionType == 18) && (lastPage == transitionLength)) || ((transitionType == 17) && (lastPage == 1))) {
                    clearScreen(graphics);
                } else {
                    graphics.setColor(0);
                    // The legs are doubled so the hypotenuse passes through (triWidth, triHeight);
                    // at full progress that point is the far screen corner and the triangle covers
                    // the whole screen.
                    graphics.fillTriangle(0, 0, triWidth << 1, 0, 0, triHeight << 1);
                }
                lastPage -= 1;
                if ((lastPage == 0)) {
                    transitionType = -1;
                }
                break;
            case 19:
            case 20:
                transitionBlocks(graphics);
                break;
            case 21:
            case 22:
                int cornerProgress;
                if ((transitionType == 22)) {
                    cornerProgress = lastPage;
                } else {
                    cornerProgress = transitionLength - lastPage;
                }
                int cornerWidth = cornerProgress * screenWidth / (transitionLength - (transitionType == 21 ? 1 : 0));
                int cornerHeight = cornerProgress * screenHeight / (transitionLength - (transitionType == 21 ? 1 : 0));
                int halfWidth = cornerWidth >> 1;
                int halfHeight = cornerHeight >> 1;
                if (((transitionType == 22) && (lastPage == transitionLength)) || ((transitionType == 21) && (lastPage == 1))) {
                    clearScreen(graphics);
                } else {
                    graphics.setColor(0);
                    // Four corner blocks each grow to half the screen, meeting in the centre at
                    // full progress.
                    graphics.fillRect(0, 0, halfWidth, halfHeight);
                    graphics.fillRect(screenWidth - halfWidth, 0, halfWidth, halfHeight);
                    graphics.fillRect(0, screenHeight - halfHeight, halfWidth, halfHeight);
                    graphics.fillRect(screenWidth - halfWidth, screenHeight - halfHeight, halfWidth, halfHeight);
                }
                lastPage -= 1;
                if ((lastPage == 0)) {
                    transitionType = -1;
                }
                break;
            case 23:
            case 24:
                transitionSpread(graphics);
                break;
            default:
                break;
        }
        drawMessages2(screenGraphics);
        if ((cameraOffset != 14)) {
            drawTiledArea(0, 0, screenWidth, screenHeight);
        }
    }

    static void setScreenState(int value) {
        // The previous mode is remembered in defaultAnim except when switching to 3 or to the same
        // mode.
        if ((value != 3) && (cameraMode != value)) {
            defaultAnim = cameraMode;
        }
        switch (value) {
            case 2:
                // Entering mode 2 notifies cameraActor before the mode changes, so cameraActor
                // must be set by then.
                cameraActor.onEvent(22, -1);
                break;
        }
        cameraMode = value;
    }

    public static int cameraMode;

    public static int defaultAnim;

    private static int counterJ;

    static boolean bonusPending;

    public static int currentLevel;

    public static Enemy cameraActor;

    public static Enemy player;

    public static Enemy cancelWidget;

    public static int comboCount;

    public static int holdStep;

    private static int holdPhase;

    private static int transitionLength;

    private static int flashCount;

    private static int[] cellValues;

}
