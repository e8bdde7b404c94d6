package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable

{


    public static int gameState;

    public static int cinematicMode;

    private static int lastKeyCode = -1;

    private static int lastPointerId = -1;

    private static boolean debugMode = false;

    /** List entries; the high bit marks a disabled entry. */
    private static int[] itemCodes = new int[30];

    private static int actionIndex;

    private static int currentIndex;

    private static int scrollOffset;

    private static int enemyCount;

    private static int bulletCount;

    private static int comboCount2;

    private static int bubbleWidth = 0;

    private static int bubbleOffset = 0;

    private static int[] achievementIds = {
            0x4d, 0x21, 0x2d, 333, 0x31, 0x26, 0x27, 0x29, 0x2b
    };

    /**
     * Parallel to iconIds, where each icon id is 130 plus the level code. For example, entry 4
     * maps to 7 and to icon 137.
     */
    public static final int[] levelIndexMap = {
            0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 
            10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
            20, 21, 22, 23, 24, 25
    };

    private static int[] iconIds = {
            130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 
            140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 
            150, 151, 152, 153, 154, 155
    };

    private static int[] colOffsets;

    private static boolean hidden;

    private static int menuMode;

    /**
     * Text id of the current item message, -1 for a plain text message.
     */
    private static int eventCode;

    private static String pendingText;

    private static int eventValue;

    private static boolean canSwitchRow;

    private static int rowHeight;

    private static int cursorPos;

    private static int[] animTable;

    private static int bitOffset;

    private static byte alphaState;

    private static Image[] images;

    public static SpriteSheet[] sprites;

    private static AnimationPlayer audioController;

    private static AnimationPlayer cursorSprite;

    /**
     * Wrapped text of the current message.
     */
    public static String messageText;

    private static int animState;

    private static int achievementFlags;

    private static boolean needsRedraw2;

    private static int bubbleScroll;

    /**
     * Advances the list animations and moves the selection on the navigation keys.
     */
    private static void updateSelection() {
        if (bubbleWidth > 0) {
            // Moves 100 px per 1024 units of frameDelta, so frameDelta 50 gives 5000 >> 10 = 4 px.
            // Restarting at -100 after bubbleWidth + 100 gives a pause at both ends, because the
            // drawing clamps the shift to 0..bubbleWidth.
            bubbleOffset += 100 * MathUtil.frameDelta >> 10;
            if (bubbleOffset > bubbleWidth + 100) {
                bubbleOffset = -100;
            }
            needsRedraw2 = true;
        } else {
            bubbleOffset = 0;
        }
        // && binds tighter than ||, so frames 4 and 7 switch at once while the other frames wait
        // for their sequence to finish. This branch plays the selected entry's sequence once; the
        // branch below then replaces it with its looping sequence.
        if (audioController.frame == 4 || audioController.frame == 10 && audioController.isDone()
                || audioController.frame == 19 && audioController.isDone() || audioController.frame == 23 && audioController.isDone()
                || audioController.frame == 7 || audioController.frame == 26 && audioController.isDone()
                || audioController.frame == 29 && audioController.isDone()) {
            switch (actionIndex) {
                default:
                    break;

                case 0:
                    // Text id 0x17f (383) uses sequence 2 here instead of 8.
                    if (eventCode == 0x17f) {
                        audioController.setSequence(2, 1);
                    } else {
                        audioController.setSequence(8, 1);
                    }
                    break;

                case 1:
                    audioController.setSequence(5, 1);
                    break;

                case 2:
                    audioController.setSequence(17, 1);
                    break;

                case 3:
                    audioController.setSequence(21, 1);
                    break;

                case 4:
                    audioController.setSequence(24, 1);
                    break;

                case 5:
                    audioController.setSequence(27, 1);
                    break;
            }
        } else if (audioController.frame == 2 || audioController.frame == 8 || audioController.frame == 5
                || audioController.frame == 21 || audioController.frame == 17 || audioController.frame == 24
                || audioController.frame == 27) {
            if (audioController.isDone()) {
                switch (actionIndex) {
                    case 0:
                        audioController.setSequence(9, -1);
                        break;

                    case 1:
                        audioController.setSequence(6, -1);
                        break;

                    case 2:
                        audioController.setSequence(18, -1);
                        break;

                    case 3:
                        audioController.setSequence(22, -1);
                        break;

                    case 4:
                        audioController.setSequence(25, -1);
                        break;

                    case 5:
                        audioController.setSequence(28, -1);
                        break;
                }
            }
            needsRedraw2 = true;
        }

        int buttonMask = MathUtil.getPressedKey();
        // Move the selection back; screen 7 uses other keys
        if (gameState != 7 && (buttonMask == 1 || buttonMask == 8) || gameState == 7 && (buttonMask == 3 || buttonMask == 10)
        ) {
            {
                if (gameState != 24) {
                    // On screen 24 the selection moves without the sound.
                    playSound(12, false);
                }
                bubbleOffset = -100;
                // Repeats until it lands on an enabled entry, so at least one entry must be
                // enabled or this loop never ends.
                do {
                    if (--currentIndex < scrollOffset) {
                        scrollOffset--;
                    }
                    // Wrapping to the last entry shows the last page. With 8 entries and 5 rows,
                    // scrollOffset becomes 3, showing entries 3 to 7.
                    if (currentIndex < 0) {
                        currentIndex = enemyCount - 1;
                        scrollOffset = 0 <= enemyCount - bulletCount ? (enemyCount - bulletCount) : 0;
                    }
                } while ((itemCodes[currentIndex] & 0x80000000) == 0x80000000);
                needsRedraw2 = true;
            }
        }

        // Move the selection forward
        if (gameState != 7 && (buttonMask == 2 || buttonMask == 14)
                || gameState == 7 && (buttonMask == 4 || buttonMask == 12)
        ) {
            bubbleOffset = -100;
            {
                if (gameState != 24) {
                    playSound(12, false);
                }
                do {
                    // Scrolls once the index passes the last visible row, scrollOffset +
                    // bulletCount - 1.
                    if (++currentIndex > scrollOffset + bulletCount - 1) {
                        scrollOffset++;
                    }

                    if (currentIndex == enemyCount) {
                        currentIndex = 0;
                        scrollOffset = 0;
                    }
                } while ((itemCodes[currentIndex] & 0x80000000) == 0x80000000);
                needsRedraw2 = true;
            }
        }
    }

    /**
     * Advances the menu animation and carries out the pending menu action once it is done.
     *
     * @param needsUpdate not used
     * @return always <code>false</code>
     */

    private static boolean updateMenuAnimation(boolean needsUpdate) {
        // A pending action while animState is 0 runs right away instead of waiting for
        // audioController to finish.
        if (comboCount2 != 0 && animState == 0) {
            animState = -1;
        }
        audioController.advance(MathUtil.frameDelta);

        // comboCount2 picks the action. 4 selects cinematicMode, 1 selects 4, 2 opens or loops the
        // message animation, and 3 shows the menu again.
        if (audioController.isDone() || animState == -1) {
            if (comboCount2 == 4) {
                setSelectedItem(cinematicMode);
                comboCount2 = 0;
            } else if (comboCount2 == 1) {
                setSelectedItem(4);
                comboCount2 = 0;
            } else if (comboCount2 == 2) {
                new StringBuffer().append(" gameMenus.GetAnim() ").append(audioController.frame);
                // After the opening sequence (frame 10 or 4), comboCount2 stays 2. The next
                // finished sequence then reaches the else branch, which starts the looping
                // sequence and clears comboCount2.
                if (audioController.frame == 10 || audioController.frame == 4) {
                    hidden = true;
                    switch (menuMode) {
                        case 0:
                            audioController.setSequence(5, 1);
                            break;

                        case 1:
                            audioController.setSequence(2, 1);
                            break;
                    }
                    animState = 1;
                } else {
                    hidden = true;
                    switch (menuMode) {
                        case 0:
                            audioController.setSequence(6, -1);
                            break;

                        case 1:
                            audioController.setSequence(3, -1);
                            break;
                    }
                    animState = 1;
                    comboCount2 = 0;
                }
            } else if (comboCount2 == 3) {
                hidden = false;
                animState = 1;
                needsRedraw2 = true;
                comboCount2 = 0;
            }
        } else {
            needsRedraw2 = true;
        }
        return false;
    }

    /**
     * Draws the menu animation at the centre of the screen.
     *
     * @param gameGraphics not used
     * @param frame not used
     * @param gameModeOFF not used
     */
    private static void drawMenu(Graphics gameGraphics, int frame, int gameModeOFF) {
        setCursorPosition(UiMetrics.halfWidthB, UiMetrics.halfHeight);
    }

    /**
     * Resets the clip and draws the menu animation at the given position.
     *
     * @param gameModeOFF x position
     * @param gameInstanceOFF y position
     */
    private static void setCursorPosition(int gameModeOFF, int gameInstanceOFF
    ) {
        MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        audioController.offsetX = gameModeOFF;
        audioController.offsetY = gameInstanceOFF;
        audioController.draw();
    }

    /**
     * Draws the item list.
     *
     * @param gameGraphics  Graphics to draw on
     * @param gameModeOFF y of the middle of the list
     */
    private static void drawItemList(Graphics gameGraphics, int gameModeOFF) {
        drawItemRows(gameGraphics, 0, gameModeOFF, 3);
    }

    /**
     * Draws the visible rows of the item list.
     *
     * @param gameGraphics  Graphics to draw on
     * @param gameInstanceOFF not used
     * @param itemIndex y of the middle of the list
     * @param anchor not used
     */
    private static void drawItemRows(Graphics gameGraphics, int gameInstanceOFF, int itemIndex, int anchor
    ) {
        int markerX = -1;
        int markerY = -1;
        // Rows are 23 px apart, and moving up by half the span centres the list. For example, 5
        // rows move up 4 * 23 >> 1 = 46.
        itemIndex -= (((enemyCount < bulletCount ? enemyCount : bulletCount) - 1) * 23 >> 1);
        for (int row = 0; row < (enemyCount < bulletCount ? enemyCount : bulletCount); row++) {
            // The modulo keeps the slot inside the list. When enemyCount is 0 the loop runs no
            // rows, so it never divides by zero.
            int slot = (scrollOffset + row) % enemyCount;
            if (slot >= 0) {
                String currentName = MathUtil.getString(itemCodes[slot] & 268435455);
             
                sprites[2].measureText(currentName.toUpperCase(), null);
                int textWidth = SpriteSheet.textWidth;
                int boxHeight = SpriteSheet.textHeight + 3;
                if ((itemCodes[slot] & 0x80000000) == 0x80000000) {
                    sprites[2].setPalette(1);
                } else {
                    if (row + scrollOffset == currentIndex) {
                        // This is how far the text overflows the 154-px clip window. A 180-px text
                        // gives 31, plus a 10-px margin is 41.
                        bubbleWidth = textWidth + 5 - 154;
                        if (bubbleWidth > 0) {
                            bubbleWidth += 10;
                        }
                        sprites[2].setPalette(0);
                        if (audioController.frame == 3 || audioController.frame == 6 || audioController.frame == 9 || audioController.frame == 22 || audioController.frame == 25 || audioController.frame == 28 || audioController.frame == 18
                        ) {
                            MathUtil.screenGraphics.setColor(7721215);
                            MathUtil.fillRect(27, itemIndex + 4 - boxHeight, 191, boxHeight - 1);
                            sprites[5].drawFrame(MathUtil.screenGraphics, 72, 26, itemIndex + 4 - boxHeight, 0, 0, 0);
                            cursorSprite.offsetX = 218;
                            cursorSprite.offsetY = itemIndex + 4 - boxHeight;
                            cursorSprite.advance(MathUtil.frameDelta);
                            cursorSprite.draw();
                        }
                    } else {
                        sprites[2].setPalette(0);
                    }
                }
              
                // On screens 23 and 13, entries whose condition bits are clear are greyed. They
                // stay selectable, unlike disabled entries.
                if (gameState == 23 && (slot == 2 && countComics() == 0 || slot == 3 && (achievementFlags >> 1 & 1) == 0 || slot == 4
                        && (achievementFlags >> bitOffset + 1 & 1) == 0 || slot == 5
                        && (achievementFlags >> bitOffset + 1 & 1) == 0 && (achievementFlags >> 1 & 1) == 0)
                ) {
                    sprites[2].setPalette(1);
                }
                if (gameState == 13 && (achievementFlags & 1 << slot) == 0) {
                    sprites[2].setPalette(1);
                }
                boolean isIgp = false;
                int savedSpacing = sprites[2].getCharSpacing();
                if ((itemCodes[slot] & 268435455) == 49 || (itemCodes[slot] & 268435455) == 50 || (itemCodes[slot]
                        & 268435455) == 51) {
                    isIgp = true;
                    // Text ids 49 to 51 draw with palette 2, overriding any greying above.
                    sprites[2].setPalette(2);
                    // Compares the full code, so this only matches when no flag bits are set.
                    if (itemCodes[slot] == 51) {
                        sprites[2].charSpacing = savedSpacing - 2;
                    }

                }
                if (isIgp && textWidth > Collidable.listWidth) {
                    // Long entries scroll inside the list area
                    MathUtil.setClip(11, 0, Collidable.listWidth, MathUtil.screenHeight);
                    int minScroll = MathUtil.screenWidth - 42 - textWidth;
                    // Clamped to minScroll..0, so the reset to 30 holds the text still at its
                    // start until bubbleScroll drops below 0. It moves 40 px per 1024 units of
                    // frameDelta.
                    int scrollX = Math.min(0, Math.max(minScroll, bubbleScroll));
                    sprites[2].drawString(gameGraphics, currentName.toUpperCase(), scrollX + 21, itemIndex, 6,
                            true);
                    MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                    bubbleScroll -= 40 * MathUtil.frameDelta >> 10;
                    // Resets once the end of the text plus a 30-px gap has moved inside the list
                    // width.
                    if (10 + bubbleScroll + textWidth + 30 < Collidable.listWidth) {
                        bubbleScroll = 30;
                        new StringBuffer().append("igpOffset :").append(bubbleScroll);
                    }
                } else {
                    int shift = Math.max(0, Math.min(bubbleWidth, bubbleOffset));
                    MathUtil.setClip(47, 0, 154, MathUtil.screenHeight);
                    if (row + scrollOffset == currentIndex) {
                        if (bubbleWidth > 0) {
                            sprites[2].drawString(gameGraphics, currentName.toUpperCase(), 55 - shift, itemIndex, 6,
                                    true);
                        } else {
                            sprites[2].drawString(gameGraphics, currentName.toUpperCase(), MathUtil.screenWidth >> 1, itemIndex, 3,
                                    true);
                        }
                    } else if (textWidth + 5 - 154 > 0) {
                        // Cuts after ten characters, or after nine when the tenth is a space, then
                        // adds "...". charAt(9) needs at least ten characters.
                        int cut = 10;
                        if (currentName.charAt(9) == ' ') {
                            cut = 9;
                        }
                        String shortName = currentName.substring(0, cut) + "...";
                        sprites[2].drawString(gameGraphics, shortName.toUpperCase(), 55, itemIndex, 6, true);
                    } else {
                        sprites[2].drawString(gameGraphics, currentName.toUpperCase(), MathUtil.screenWidth >> 1, itemIndex, 3,
                                true);
                    }
                    MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                }
                // Restores the spacing changed for text id 51.
                sprites[2].charSpacing = savedSpacing;
               
                // Only the last matching row keeps the marker. It is drawn after the loop so that
                // later rows don't paint over it.
                if (Igp.hasNewContent() && isIgp && alphaState == 0 && row + scrollOffset != currentIndex) {
                    if (textWidth <= 155) {
                        markerX = (MathUtil.screenWidth + textWidth >> 1) + 7;
                        markerY = itemIndex - 7;
                    } else {
                        markerX = Math.min(190, (MathUtil.screenWidth + textWidth >> 1) - 17);
                        markerY = itemIndex - 7;
                    }
                }
            }
            itemIndex += 23;
        }
        // Bit 8 of the clock toggles every 256 ms, which makes the marker blink.
        if ((markerX != -1 || markerY != -1) && (System.currentTimeMillis() & 256L) != 0L) {
            gameGraphics.drawImage(images[1], markerX, markerY, 6);
        }
    }

    /**
     * Draws a speech bubble with the text of the given id.
     *
     * @param itemCode text id
     * @param buttonId side of the bubble's tail
     * @param itemIndex x of the bubble's centre
     * @param itemOffset y of the bubble's bottom
     */
    private static void drawBubble(int itemCode, int buttonId, int itemIndex, int itemOffset
    ) {
        String text = MathUtil.getString(itemCode);
        String shownText = "";
        int boxWidth = 0;
        try {
            sprites[1].measureText(text, null);
            boxWidth = SpriteSheet.textWidth + 24;
            int boxHeight = SpriteSheet.textHeight + 24;
            // Bubbles are at least 80 px wide. Text wider than 180 px is wrapped at 180 and
            // measured again.
            if (boxWidth < 80) {
                boxWidth = 80;
                shownText = text;
            } else if (boxWidth > 180) {
                shownText = sprites[1].wrapText(text, 180);
                sprites[1].measureText(shownText, null);
                boxWidth = SpriteSheet.textWidth + 24;
                boxHeight = SpriteSheet.textHeight + 24;
            }
            int shiftX = 0;
            // Shifts the bubble back onto the screen. If the bubble is wider than the screen, the
            // right-edge shift wins because it is applied last.
            if (itemIndex - (boxWidth >> 1) < 0) {
                shiftX = -(itemIndex - (boxWidth >> 1));
            }
            if (itemIndex + (boxWidth >> 1) > MathUtil.screenWidth) {
                shiftX = MathUtil.screenWidth - (itemIndex + (boxWidth >> 1));
            }
            MathUtil.screenGraphics.setColor(16777215);
            MathUtil.fillRoundRect(itemIndex - (boxWidth >> 1) + shiftX, itemOffset - boxHeight, boxWidth + 4, boxHeight, 16, 16);
            MathUtil.screenGraphics.setColor(0);
            MathUtil.drawRoundRect(itemIndex - (boxWidth >> 1) + shiftX, itemOffset - boxHeight, boxWidth + 4, boxHeight, 16, 16);
            int tailFrame = 0;
            int tailLeft = itemIndex;
            int tailX = itemIndex;
            // buttonId 1 puts the tail 28 px to the left and uses tail frame 1. The tail is kept
            // between x 6 and 234.
            if (buttonId == 1) {
                tailLeft -= 28;
                tailFrame = 1;
            }
            if (tailLeft < 6) {
                tailX += 6 - tailLeft;
            }
            if (itemIndex + 28 * (1 - buttonId) > 234) {
                tailX = 234 - (1 - buttonId) * 28;
            }
            sprites[5].drawFrame(MathUtil.screenGraphics, 0, tailX, itemOffset, tailFrame, 0, 0);
            // The identity comparison works because shownText still refers to the same "" literal
            // when neither width branch replaced it, that is for widths from 80 to 180.
            if (shownText == "") {
                shownText = text;
            }
            drawText(1, 1, shownText, itemIndex + shiftX + 2, itemOffset - (boxHeight >> 1), 3);
        } catch (Exception e) {
            new StringBuffer().append("Bubble Draw Failed ").append(e);
        }
    }

    /**
     * Returns the index of the specified level in the level array.
     *
     * @param gameObjectID Index of the level, as a gameObjectID
     * @return Index of the level in the level array, or 0 if it is not there
     */
    public static int indexOfCode(int gameObjectID
    ) {
        // 0 is also the result for code 0, which sits at index 0, so a missing code can't be told
        // apart from it.
        for (int gameIndexOFF = 0; gameIndexOFF < levelIndexMap.length; gameIndexOFF++) {
            if (levelIndexMap[gameIndexOFF] == gameObjectID) {
                return gameIndexOFF;
            }
        }
        return 0;
    }

    /**
     * Builds and displays a message window.
     *
     * @param menuCodeOFF Message contents
     */
    private static void showText(String menuCodeOFF
    ) {
        menuMode = 0;
        // -1 marks a plain text message.
        eventCode = -1;
        pendingText = menuCodeOFF;
        // Wrapped 32 px narrower than the text area.
        messageText = sprites[2].wrapText(pendingText, Collidable.textAreaWidth - 32);
        sprites[2].measureText(messageText, null);
        rowHeight = SpriteSheet.textHeight;

        switch (comboCount2) {
            default:
                break;

            case 2:
                audioController.setSequence(2, 1);
                break;

            // comboCount2 5 starts the opening sequence and becomes 2, which updateMenuAnimation
            // then completes.
            case 5:
                audioController.setSequence(10, 1);
                comboCount2 = 2;
                break;
        }
        needsRedraw2 = true;
    }

    /**
     * Builds and displays a message window for an item
     * @param optionIndexOFF text id of the message
     * @param gameModeOFF not used
     * @param gameInstanceOFF whether the message window offers a second choice
     */
    private static void showItemText(int optionIndexOFF, int gameModeOFF, boolean gameInstanceOFF
    ) {
        menuMode = 1;
        canSwitchRow = gameInstanceOFF;
        eventCode = optionIndexOFF;
        pendingText = MathUtil.getString(optionIndexOFF);
        eventValue = 0;
        cursorPos = 0;
        messageText = sprites[2].wrapText(pendingText, Collidable.textAreaWidth - 32);

        sprites[2].measureText(messageText, null);
        rowHeight = SpriteSheet.textHeight;

        switch (comboCount2) {
            default:
                break;

            case 2:
                audioController.setSequence(2, 1);
                break;

            case 5:
                // Text id 383 opens with sequence 4 instead of 10.
                if (optionIndexOFF == 383) {
                    audioController.setSequence(4, 1);
                } else {
                    audioController.setSequence(10, 1);
                }
                comboCount2 = 2;
                break;
        }
        needsRedraw2 = true;
    }

    /**
     * Paints the text menu.
     *
     * @param gameGraphics Graphics to use for painting the menu.
     */
    private static void paintMenu(Graphics gameGraphics) {

        // Saves the message settings so the temporary ones used for drawing are undone afterwards.
        int savedKeyCode = lastKeyCode;
        int savedPointerId = lastPointerId;
        boolean savedDebugMode = debugMode;
        if (menuMode == 1) {
            if (canSwitchRow) {
                setMessages(2, 0, true);
            } else {
                setMessages(-1, 0, true);
            }
            // Frames 4 and 7 override the settings chosen above.
            if (audioController.frame == 4 || audioController.frame == 7) {
                setMessages(-1, -1, false);
            }
        } else {
            setMessages(-1, 1, true);
        }
        drawMessages(gameGraphics);
        setMessages(savedPointerId, savedKeyCode, savedDebugMode);
    }

    /**
     * Formats a message.
     * <br><br>
     * Formats the specified message using the supplied arguments. The message contains
     * a template composed of a percent symbol followed by an s symbol, and a single digit. The arguments
     * correspond to a string template by the number pointed out by the digit.
     *
     * @param gameMessageID The message to be formatted.
     * @param args          The arguments to apply to the template, pointed out by their order in the list.
     * @return The edited message.
     */
    public static String formatMessage(String gameMessageID, String[] args
    ) {
        String result = "";
        int start = 0;
        int pos = gameMessageID.indexOf('%');
        // A message without '%' is returned as it is.
        if (pos < 0) {
            return gameMessageID;
        }
        do {
            pos = gameMessageID.indexOf('%', pos);
            // A trailing '%' ends the scan and is copied unchanged.
            if (pos < 0 || pos == gameMessageID.length() - 1) {
                result += gameMessageID.substring(start);
                pos = -1;
            } else {
                if (gameMessageID.charAt(pos + 1) != 's') {
                    new StringBuffer().append("Invalid string format pattern '").append(gameMessageID).append("'");
                }
                // Needs a digit two places after '%'. A non-digit is skipped and the '%' is kept
                // in the output. A "%s" at the very end throws StringIndexOutOfBoundsException.
                // The character after '%' is not checked before replacing. "%s0 of %s1" with {"3",
                // "5"} gives "3 of 5".
                int index = gameMessageID.charAt(pos + 2) - 48;
                if (index < 0 || index > 9) {
                    pos++;
                } else {
                    result += gameMessageID.substring(start, pos);
                    result += args[index];
                    start = pos + 3;
                    pos += 3;
                }
            }
        } while (pos >= 0);
        return result;
    }

    /**
     * Returns a name of a item from the list.
     * @param index The gameObjectID of the item whose name is looked
     * @return a name of a item from the list.
     */
    static String getItemString(int index
    ) {
        return MathUtil.getString(index);
    }

    /**
     * Checks whether a key of the given game action is down.
     * @param key game action mask
     * @return true if one of its keys is down
     */
    public static boolean isKeyPressed(int key) {
        switch (key) {
            case 2:
                return MathUtil.isKeyDown(7);
            case 8:
                return MathUtil.isKeyDown(9);

            // These action masks combine several keys. Unknown masks return false.
            case 4112:
                return MathUtil.isKeyDown(3) || MathUtil.isKeyDown(10) || MathUtil.isKeyDown(7);

            case 2304:
                return MathUtil.isKeyDown(2) || MathUtil.isKeyDown(14);

            case 8256:
                return MathUtil.isKeyDown(4) || MathUtil.isKeyDown(12);

            case 1028:
                return MathUtil.isKeyDown(1) || MathUtil.isKeyDown(8);

            case 512:
                return MathUtil.isKeyDown(15);

            case 128:
                return MathUtil.isKeyDown(13);
        }
        return false;
    }

    /**
     * Scales a value by numerator / denominator and adds an offset.
     *
     * @param denominator divisor of the scale
     * @param value       value to scale
     * @param offset      offset added to the result
     * @param numerator   multiplier of the scale
     * @return value * numerator / denominator + offset
     */
    static int scaleCoordinate(int denominator, int value, int offset, int numerator
    ) {
        // Multiplying first keeps precision. Value 120, numerator 240 and denominator 176 give
        // 28800 / 176 = 163. The product must fit in an int, and a zero denominator throws
        // ArithmeticException.
        return value * numerator / denominator + offset;
    }

    /**
     * Fills the line buffer with the specified color.
     *
     * @param color Color to use for filling the line buffer when needed.
     */
    private static void fillLineBuffer(int color
    ) {
        if (animTable == null) {
            // 256 entries hold one 16 x 16 tile.
            animTable = new int[256];
        }
        // Checking only the first entry is enough because the buffer is always filled with a
        // single colour.
        if (animTable[0] != color) {
            for (int i = 0; i < animTable.length; i++) {
                animTable[i] = color;
            }
        }
    }

    /**
     * Tiles the line buffer over the area from the origin with the given width and height,
     * inside the current clip. The x and y arguments are not used.
     *
     * @param x      not used
     * @param y      not used
     * @param width  Width of the section, in pixels.
     * @param height Height of the section, in pixels.
     */
    private static void drawTiledArea(int x, int y, int width, int height) {

        int clipX = MathUtil.screenGraphics.getClipX();
        int clipY = MathUtil.screenGraphics.getClipY();
        int clipWidth = MathUtil.screenGraphics.getClipWidth();
        int clipHeight = MathUtil.screenGraphics.getClipHeight();
        // Narrows the clip to the area from the origin to width by height, raising negative clip
        // origins to 0. The old clip is restored after tiling.
        MathUtil.setClip(clipX < 0 ? 0 : clipX, clipY < 0 ? 0 : clipY,
                (width < clipX + clipWidth ? width : clipX + clipWidth) - (clipX < 0 ? 0 : clipX),
                (height < clipY + clipHeight ? height : clipY + clipHeight) - (clipY < 0 ? 0 : clipY));

        for (int tileX = 0; tileX < width; tileX += 16) {
            for (int tileY = 0; tileY < height; tileY += 16) {

                // Tiles are drawn with alpha processing, so the alpha byte of the colour applies.
                MathUtil.screenGraphics.drawRGB(animTable, 0, 16, tileX, tileY, 16, 16, true);
            }
        }
        MathUtil.setClip(clipX, clipY, clipWidth, clipHeight);
    }

}
