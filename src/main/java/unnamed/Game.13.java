package unnamed;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Runs its screens as a mode machine. onStateEvent is called with 0 on entering a mode, 1 for
 * input, 2 for drawing and 3 on leaving. handleHelpState also handles 4 and 5.
 */
public final class Game extends MathUtil implements MainCanvas, ScreenDimensions, Collidable {

      private static int gameMode;
      public static int cameraOffsetX;
      private static int nextAnimState;
      private static boolean stateChangePending;
      private static boolean isUpdating;
      public static int animFrame;
      private static int elapsedTime2;
      public static int cinematicStage;
      public static int cinematicMode;
      private static int[] buttonStates = new int[11];
      private static int[] itemCodes = new int[30];
      private static int actionIndex;
      private static int currentIndex;
      private static int comboCount2;
      /**
       * A permutation of 0..25: the first eleven entries are reordered and the rest map to
       * themselves. iconIds below holds 130 plus the entry at the same index, so if this table
       * changes, that one must change with it.
       */
      public static final int levelIndexMap[] = {
            0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10,
            11, 12, 13, 14, 15, 16, 17, 18,
            19, 20, 21, 22, 23, 24, 25
      };
      /**
       * Each entry equals 130 + levelIndexMap[i]. For example, index 1 gives 130 + 2 = 132.
       */
      private static int iconIds[] = {
            130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140,
            141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151,
            152, 153, 154, 155
      };
      private static int[] dialogCodes = {78, 14, 39, 31, 43};
      private static int[] cellIds;
      private static int[] colOffsets;
      private static int[] emptyIds;
      private static boolean hidden;
      private static boolean hasShownHint;
      private static int menuMode;
      private static int eventValue;
      private static boolean canSwitchRow;
      private static int rowHeight;
      private static int cursorPos;
      private static int[] botbars;
      private static boolean isPaused;
      private static int[] listS;
      static int frameCounter;
      public static int comboMessageLevel;
      public static boolean extraTriggerEnabled;
      private static boolean flagM;
      private static String scoreText;
      private static Image[] images;
      public static Sprite[] sprites;
      private static TileLayer audioController;
      private static TileLayer cursorSprite;
      public static boolean endOfLevelFlag;
      private static int lifeCount;
      public static int bestScore;
      public static int checkpointCounter;
      private static boolean needsRedraw;
      public static String messageText;
      private static int animState;
      private static int achievementFlags;
      private static boolean needsRedraw2;
      public static int currentLevel;
      public static Enemy player;
      private static int[][] angleTable;

      // state: 0 enter, 1 input, 2 draw
      private static void handleGameOverState(int state) {
            if (state == 0) {
                  setMessages(31, 9, false);
                  needsRedraw2 = true;
                  clearMessages();
                  needsRedraw = true;
            }
            if (state == 1) {
                  int key = getKey();
                  // Only keys 18 and 19 leave this screen, and each leads to a different cinematic
                  // stage.
                  if (key == 18) {
                        cinematicStage = 3;
                        setSelectedItem(4);
                  } else if (key == 19) {
                        cinematicStage = 2;
                        cinematicMode = 6;
                        setSelectedItem(4);
                  }
            }
            if (state == 2) {
                  if (needsRedraw) {
                        fillLineBuffer(0x50000000);
                        drawTiledArea(0, 0, screenWidth, screenHeight);
                        needsRedraw = false;
                  }
                  needsRedraw2 = true;
                  boolean drawn = true;
                  if (drawn) {
                        screenGraphics.setColor(0);
                        fillRect(0, 0, screenWidth, screenHeight);
                        needsRedraw2 = false;
                        String title;
                        if (currentLevel == levelIndexMap[18]) {
                              title = getString(332);
                        } else {
                              title = getString(331);
                        }
                        sprites[5].drawFrame(screenGraphics, 5, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                        drawSpriteString(2, 0, title, centerX, 125, 17);
                        // Five frames are placed 30 apart, from listTopY - 60 to listTopY + 60, so
                        // the row is centred on listTopY.
                        int y = listTopY - 60;
                        int starCount = 0;
                        int score;
                        if (currentLevel == levelIndexMap[18]) {
                              score = Enemy.collected;
                        } else {
                              score = Enemy.flashTimer;
                        }
                        for (int j = 0; j < 5; j++) {
                              int frame;
                              // && binds tighter than ||. The level at levelIndexMap[18] earns
                              // star j when score >= angleTable[0][j]. The level at [17] loses
                              // star j when its whole seconds exceed angleTable[1][j]. Every level
                              // other than [18] loses all stars once health is <= 0. Any other
                              // live level earns all five.
                              if (currentLevel == levelIndexMap[18] && score < angleTable[0][j]) {
                                    frame = 31;
                              } else if (currentLevel == levelIndexMap[17] && score / 1000 > angleTable[1][j]
                                          || currentLevel != levelIndexMap[18] && player.health <= 0) {
                                    frame = 31;
                              } else {
                                    starCount++;
                                    frame = 6;
                              }
                              sprites[11].drawFrame(screenGraphics, frame, y, 154, 33, 0, 0);
                              y += 30;
                        }
                        if (currentLevel == levelIndexMap[18]) {
                              // scoreText is a field, so it keeps this text until the next screen
                              // overwrites it.
                              scoreText = "" + bestScore;
                              sprites[1].drawText(screenGraphics, getString(335) + " " + scoreText, 50, 164, 20, true);
                              sprites[1].drawText(screenGraphics, getString(336) + " " + score, 50, 177, 20, true);
                        } else {
                              int sec, mins;
                              // Milliseconds become m:ss. For example, 75300 gives 1:15 and 65000
                              // gives 1:05. Seconds under 10 get a leading zero.
                              sec = score / 1000 % 60;
                              mins = (score / 1000) / 60;
                              String timeText = mins + ":";
                              if (sec < 10) {
                                    timeText += '0';
                              }
                              timeText += sec;
                              sec = checkpointCounter / 1000 % 60;
                              mins = (checkpointCounter / 1000) / 60;
                              scoreText = mins + ":";
                              if (sec < 10) {
                                    scoreText += '0';
                              }
                              scoreText += sec;
                              if (player.health <= 0) {
                                    sprites[1].drawText(screenGraphics, getString(339), screenWidth >> 1, 177, 17, true);
                              } else {
                                    sprites[1].drawText(screenGraphics, getString(337) + " " + scoreText, 50, 164, 20, true);
                                    sprites[1].drawText(screenGraphics, getString(338) + " " + timeText, 50, 177, 20, true);
                              }
                        }
                        // A dead player on a timed level gets the string 339 line instead of a
                        // rating.
                        if (player.health > 0 || (currentLevel == levelIndexMap[18])) {
                              // starCount is 0..5, which selects string ids 342..347.
                              sprites[1].drawText(screenGraphics, getString(342 + starCount), screenWidth >> 1, 190, 17, true);
                        }
                        boolean draw = drawMessages2(screenGraphics);
                        if (draw) {
                              needsRedraw2 = true;
                        }
                  }
            }
      }

      private static void handleScoreListState(int state) {
            if (state == 0) {
                  actionIndex = 0;
                  setMessages(2, -1, true);
                  needsRedraw2 = true;
            }
            if (state == 1) {
                  int key = getKey();
                  if (key == 19) {
                        comboCount2 = 4;
                        cinematicMode = 23;
                        audioController.setSequence(10, 1);
                  }
                  updateMenuAnimation(true);
            }
            if (state == 2) {
                  needsRedraw2 = true;
                  boolean drawn = true;
                  // Redraws every frame, because drawn is always true.
                  if (drawn || inputHeld) {
                        screenGraphics.setColor(0);
                        fillRect(0, 0, screenWidth, screenHeight);
                        drawMessages(screenGraphics);
                        needsRedraw2 = false;
                        sprites[5].drawFrame(screenGraphics, 13, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                        sprites[2].drawText(screenGraphics, getString(351), screenWidth >> 1, rowTopY + 10 + 20, 3, true);
                        sprites[2].drawText(screenGraphics, getString(331), screenWidth >> 1, (rowTopY + 10 + 75) - 15, 3, true);
                        // Both star rows start 60 px left of centre and step 30 px.
                        int x = (screenWidth >> 1) - 60;
                        int value = checkpointCounter;
                        for (int k = 0; k < 5; k++) {
                              int frame = 6;
                              // A zero time counts as no result, so all five stars are drawn with
                              // frame 31.
                              if ((value / 1000) > angleTable[1][k] || value == 0) {
                                    frame = 31;
                              }
                              sprites[11].drawFrame(screenGraphics, frame, x, 100, 33, 0, 0);
                              x += 30;
                        }
                        int x2 = (screenWidth >> 1) - 60;
                        int minutes = (value / 1000) / 60;
                        int seconds = (value / 1000) % 60;
                        String timeString = minutes + ":";
                        if (seconds < 10) {
                              timeString += '0';
                        }
                        timeString += seconds;
                        drawSpriteString(1, 0, getString(337) + " " + timeString, (screenWidth >> 1), 112, 17);
                        sprites[2].drawText(screenGraphics, getString(332), (screenWidth >> 1), 155, 3, true);
                        value = bestScore;
                        for (int k = 0; k < 5; k++) {
                              int frame = 6;
                              if (value < angleTable[0][k]) {
                                    frame = 31;
                              }
                              sprites[11].drawFrame(screenGraphics, frame, x2, 181, 33, 0, 0);
                              x2 += 30;
                        }
                        scoreText = "" + value;
                        drawSpriteString(1, 0, getString(335) + " " + scoreText, (screenWidth >> 1), 191, 17);
                  }
            }
      }

      private void handleMenuState(int state) {
            if (state == 0) {
                  setMenuWithMode(10, cellIds, 2, 0);
                  setMessages(2, 0, false);
                  animState = 1;
                  needsRedraw2 = true;
                  // Item 387 stays in the menu only while bit comboMessageLevel of
                  // achievementFlags is set.
                  if ((achievementFlags >> comboMessageLevel & 1) == 0) {
                        removeMenuItem(387, false);
                  }
            }
            if (state == 3) { // leaving this state
                  // Remembers the cursor index in slot 2 when this mode is left.
                  buttonStates[2] = currentIndex;
            }
            if (state == 1) {
                  updateSelection();
                  int key = getKey();
                  if (key == 18 || key == 5 || key == 11) {
                        int code = itemCodes[currentIndex];
                        // 268435455 is 0x0FFFFFFF, so the top four bits of the item code are
                        // ignored when testing for id 386.
                        if ((code & 268435455) == 386) {
                              extraTriggerEnabled = false;
                        } else {
                              extraTriggerEnabled = true;
                        }
                        // Called after extraTriggerEnabled is set, so the save sees the new value.
                        writeSave();
                        comboCount2 = 4;
                        cinematicMode = 8;
                        audioController.setSequence(10, 1);
                  } else if (key == 19 && flagM) {
                        comboCount2 = 4;
                        cinematicMode = 8;
                        audioController.setSequence(10, 1);
                  }
                  updateMenuAnimation(true);
            }
            if (state == 2 && (needsRedraw2 || inputHeld)) {
                  screenGraphics.drawImage(images[0], 0, 0, 0);
                  fillLineBuffer(0x90000000);
                  drawTiledArea(0, 0, screenWidth, screenHeight);
                  if (!hidden && !hasShownHint) {
                        fillOverlay(screenGraphics, 0x80B01313, -1);
                        sprites[2].drawText(screenGraphics, getString(384), screenWidth >> 1, rowTopY + 10, 3, true);
                        sprites[2].drawText(screenGraphics, getString(385), screenWidth >> 1, rowTopY + 10 + 22, 3, true);
                        if (audioController.type == 9) {
                              drawItemRows(screenGraphics, 0, originX + (boxWidth >> 1), 3);
                        }
                        drawRect(0, 0, screenWidth, screenHeight);
                  } else {
                        paintMenu(screenGraphics);
                  }
                  needsRedraw2 = false;
            }
      }

      private static void handleHelpState(int state) {
            if (state == 0) {
                  setMessages(-1, -1, false);
                  int helpId = 22;
                  Input.begin(getString(helpId), 0);
            }
            if (state == 1) {
                  int key = getKey();
                  int stateIndex = 0;
                  // Codes 8, 10, 12, 14 and 11 come from the keypad bindings set in the
                  // constructor. Here each is treated like 1, 3, 4, 2 and 5 respectively.
                  switch (key) {
                        case 1:
                        case 8:
                              stateIndex = 0x15;
                              break;
                        case 2:
                        case 14:
                              stateIndex = 0x20;
                              break;
                        case 3:
                        case 10:
                              stateIndex = 0x17;
                              break;
                        case 4:
                        case 12:
                              stateIndex = 0x18;
                              break;
                        case 5:
                        case 11:
                        case 18:
                              stateIndex = 0x19;
                              break;
                        case 19:
                              stateIndex = 0x1a;
                              // The sound plays on key 19 whether or not the action below is
                              // accepted.
                              playSound(0, true);
                              break;
                        default:
                              stateIndex = 0;
                              break;
                  }
                  // Unlisted keys query action 0.
                  boolean keyValid = Input.isActionPressed(stateIndex);
                  if (keyValid) {
                        cinematicMode = 6;
                        setSelectedItem(6);
                        audioController.setSequence(8, 1);
                  }
            }
            if (state == 2) {
                  Input.render(screenGraphics);
            }
            // State 4 deactivates Input and state 5 reactivates it.
            if (state == 4) {
                  Input.setActive(false);
            }
            if (state == 5) {
                  Input.setActive(true);
            }
      }

      Game(Object data, Object data2) {
            super(data, data2);
            // Touches the media API once; any failure is ignored.
            try {
                  InputStream stream = "".getClass().getResourceAsStream("/icon.png");
                  Manager.createPlayer(stream, "audio/midi");
            } catch (Exception e) {}
            // 50, 52, 54, 56 and 53 are the MIDP key codes for keypad digits 2, 4, 6, 8 and 5.
            bindKey(false, 50, 8);
            bindKey(false, 52, 10);
            bindKey(false, 54, 12);
            bindKey(false, 56, 14);
            bindKey(false, 53, 11);
            // The mode in cameraOffsetX is 1 and isUpdating is set, so the first update() sends
            // the enter event to mode 1. gameMode holds the previous mode, which is -1 here
            // because there is none yet.
            gameMode = -1;
            nextAnimState = -1;
            stateChangePending = false;
            isUpdating = true;
            animFrame = 0;
            elapsedTime2 = 0;
            cameraOffsetX = 1;
      }

      final void update() {

            // The enter event runs at the start of the first frame of a mode, after the frame
            // counter and the elapsed time are reset.
            if (isUpdating) {
                  isUpdating = false;
                  animFrame = 0;
                  elapsedTime2 = 0;
                  onStateEvent(0);
            }

            // While hidden is set, a modal box takes the keys and is drawn over the current mode.
            // The mode's own input event is skipped.
            if (hidden) {

                  int key = getKey();
                  if (menuMode == 1 && (key == 2 || key == 14 || key == 1 || key == 8)) {
                        // Up and down keys toggle the choice between 0 and 1, but only in menuMode
                        // 1.
                        eventValue = (eventValue + 1) % 2;
                        needsRedraw2 = true;
                  }

                  if (key == 18 || key == 5 || key == 11) {
                        comboCount2 = 3;
                        hasShownHint = true;
                        switch (menuMode) {
                              case 0: {
                                    audioController.setSequence(7, 1);
                                    break;
                              }

                              case 1: {
                                    audioController.setSequence(4, 1);
                                    break;
                              }
                        }
                  }
                  // In menuMode 1, key 19 selects value 2, which is neither listed row, and only
                  // while canSwitchRow is set.
                  if ((menuMode == 1) && canSwitchRow && key == 19) {
                        hasShownHint = true;
                        comboCount2 = 3;
                        eventValue = 2;
                        switch (menuMode) {
                              case 0: {
                                    audioController.setSequence(7, 1);
                                    break;
                              }

                              case 1: {
                                    audioController.setSequence(4, 1);
                                    break;
                              }
                        }
                  }
                  updateMenuAnimation(true);

                  // While input is held, the cursor position overrides the toggled choice.
                  if (inputHeld) {
                        eventValue = cursorPos;
                  }
                  if (needsRedraw2 || inputHeld) {
                        onStateEvent(2);
                        needsRedraw2 = false;

                        // hidden is checked again because the draw event has just run.
                        if (hidden) {
                              Graphics g = screenGraphics;
                              drawRect(0, 0, screenWidth, screenHeight);
                              needsRedraw2 = true;
                              int startx = screenTop;
                              int rowY = rowHeight + 24;
                              int xPos;
                              audioController.draw();

                              if (needsRedraw2) {
                                    if (menuMode == 0) {
                                          sprites[2].drawText(g, messageText, (screenWidth >> 1), startx, 3);
                                    } else if (menuMode == 1) {
                                          if (audioController.type == 3 || (audioController.type == 2 && audioController.count > 3)) {
                                                // rowY becomes rowHeight + 102. For example,
                                                // rowHeight 40 gives 142, so rowTopY = screenTop -
                                                // 71 + 10 + 20.
                                                rowY += 102 - 24;
                                                int rowTopY = startx - (rowY >> 1) + 12 - 2 + (rowHeight >> 1);

                                                sprites[2].setFrameIndex(0);
                                                sprites[2].drawText(g, messageText, (screenWidth >> 1), 15 + rowTopY + 9, 3);
                                                int rowY2 = rowTopY + ((rowHeight >> 1) + 16 + 23);

                                                sprites[2].setLabel(getString(6), null);

                                                int fontHeight = Sprite.fontHeight;

                                                screenGraphics.setColor(0x75d0ff);
                                                xPos = 23;
                                                // When eventValue is 0 the highlight is moved 23 px
                                                // down, the same step that separates the string 6
                                                // and string 7 rows below.
                                                fillRect(xPos, 4 + rowY2 - 2 - fontHeight + (eventValue == 0 ? 23 : 0), 194, fontHeight + 1);
                                                fillRect(xPos, 4 + rowY2 - 2 - fontHeight + (eventValue == 0 ? 23 : 0), 194, fontHeight + 2);
                                                sprites[5].drawFrame(g, 72, xPos - 1, 4 + rowY2 - 2 - fontHeight + (eventValue == 0 ? 23 : 0), 0, 0, 0);

                                                // The cursor sprite shares the highlight's vertical
                                                // position and sits just right of the 194 px bar.
                                                cursorSprite.offsetX = 194 + 24;
                                                cursorSprite.offsetY = (4 + rowY2 - 2 - fontHeight + (eventValue == 0 ? 23 : 0));
                                                cursorSprite.advance(frameDelta);
                                                cursorSprite.draw();
                                                sprites[2].setFrameIndex(0);
                                                sprites[2].drawText(g, getString(6), MainCanvas.textCenterX, rowY2 + 1, 3, true);
                                                rowY2 += 23;
                                                sprites[2].setFrameIndex(0);
                                                sprites[2].drawText(g, getString(7), MainCanvas.textCenterX, rowY2 + 1, 3, true);
                                          }
                                    }
                              }
                              paintMenu(screenGraphics);
                        }
                  }
                  // Once the box has closed, flush() runs and then the mode gets its input event
                  // in the same frame.
                  if (!hidden) {
                        flush();
                        onStateEvent(1);
                  }
            } else {
                  // Input runs before drawing, so each frame shows the state after that frame's
                  // input.
                  onStateEvent(1);
                  if (!hidden) {
                        onStateEvent(2);
                        drawMessages(screenGraphics);
                  }
            }
            // A requested switch is applied only at the end of the frame. The leave event runs
            // while the old mode is still current, gameMode keeps that old mode, and the request
            // slot is cleared to -1.
            if (stateChangePending) {
                  onStateEvent(3);
                  stateChangePending = false;
                  isUpdating = true;
                  gameMode = cameraOffsetX;
                  cameraOffsetX = nextAnimState;
                  nextAnimState = (-1);
            }

            animFrame++;

            // The elapsed time restarts at 0 on each mode entry, so it measures time spent in the
            // current mode.
            elapsedTime2 += frameDelta;
      }

      private static void updateTimer() {
            // The countdown stops once the player is dead.
            if (player.health <= 0) {
                  return;
            }
            lifeCount -= frameDelta;
            // On expiry the minions are released and the countdown reloads from frameCounter.
            if (lifeCount <= 0) {
                  Enemy.releaseMinions();
                  lifeCount = frameCounter;
            } else if (lifeCount <= 1300 && Enemy.cooldown2 <= 0) {
                  runCommand(123, 1300, -1, -1, -1);
                  Sprite sprite = null;
                  // The marker borrows the sprite source of the first kind-25 actor in list 1. If
                  // there is none, the source stays null.
                  for (Enemy enemy = Enemy.actorLists[1]; enemy != null; enemy = enemy.next) {
                        if (enemy.kind == 25) {
                              if (enemy.sprite != null) {
                                    sprite = enemy.sprite.source;
                              }
                              break;
                        }
                  }
                  Enemy enemy1 = new Enemy();
                  enemy1.posX = player.posX;
                  enemy1.posY = player.posY - player.height2;
                  enemy1.delay = player.delay;
                  enemy1.sprite = new TileLayer(sprite, 0, 0);
                  enemy1.sprite.setSequence(33, -1);
                  enemy1.updateScreenPos();
                  enemy1.state = 0;
                  enemy1.kind = -7;
                  enemy1.carried = new Enemy();
                  // The carried actor starts two screen heights above the marker. The << 8 scales
                  // the pixel distance by 256, so screenHeight 320 gives 163840.
                  enemy1.carried.posY = enemy1.posY - (screenHeight << 1 << 8);
                  enemy1.carried.posX = enemy1.posX;
                  enemy1.carried.updateScreenPos();
                  enemy1.carried.kind = -9;
                  Enemy.insert(enemy1, 1);
            }
      }

      public static boolean isSpecialMode() {
            return (currentLevel == levelIndexMap[11]);
      }

      /**
       * Unlike isSpecialMode, this also requires endOfLevelFlag to be set.
       */
      public static boolean isSpecialModeEnabled() {
            if (!endOfLevelFlag) {
                  return false;
            }
            if (currentLevel == levelIndexMap[11]) {
                  return true;
            }
            return false;
      }
}
