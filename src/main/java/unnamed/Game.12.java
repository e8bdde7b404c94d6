package unnamed;

import javax.microedition.lcdui.Image;

public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable
{

  public static int cinematicStage;
  public static int cinematicMode;
  private static int[] controlToggles = new int[11];
  private static int actionIndex;
  /** Selection index into internal item arrays */
  private static int currentIndex;
  /** Scroll offset for list menus */
  private static int scrollOffset;
  /** Maximum visible list rows */
  private static int bulletCount;
  private static int comboCount2;

  private static int[] achievementIds = new int[] {
    77, 33, 45, 333, 49, 38, 39, 41, 43
  };
  /**
   * A permutation of 0..25. Only the first ten entries are reordered and the rest map to
   * themselves.
   */
  public static final int[] levelIndexMap = new int[] {
    0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25
  };
  /**
   * Parallel to levelIndexMap: iconIds[i] is always 130 + levelIndexMap[i], e.g. index 4 maps to 7
   * and icon 137.
   */
  private static int[] iconIds = new int[] {
    130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147,
    148, 149, 150, 151, 152, 153, 154, 155
  };

  private static int[] indexTable;
  private static int[] iconIds2;
  public static final int[] unlockItemIds;
  private static int[] bossTileIds;
  private static boolean hidden;
  private static boolean creditsActive;
  private static int firstStatBit;
  private static int secondStatBit;
  private static int sizeF;
  private static int counterL;
  private static boolean isActive;
  private static boolean cutsceneFlag;
  public static boolean extraTriggerEnabled;
  private static boolean blinkOn;
  private static boolean blinkPending;
  private static int blinkTimer;
  private static int comicCount;
  private static Image[] images;
  public static SpriteSheet[] sprites;
  private static TileLayer audioController;
  public static TileLayer buttonPanel;
  public static int bonusPoints;
  public static int attachedGroundId;
  public static int animationId;
  public static int animationSubframe;
  private static int fillLevel;
  private static boolean needsRedraw;
  public static int coins;
  private static int achievementFlags;
  private static int gridCellX;
  private static int gridCellY;
  private static int savedDefense;
  private static int savedSpeed;
  private static boolean needsRedraw2;
  public static int currentLevel;
  private static TileLayer cursorSprite2;

  /** Stat screen: spends bonus points on three stats, each capped at 300. */
  private void handleStatStep(int stepIndex)
  {
    int key;
    if(stepIndex == 0)
    {
      setMessages(-1, 1, true);
      needsRedraw = true;

      needsRedraw2 = true;
      blinkTimer = 0;
      blinkOn = true;
    }
    if(stepIndex == 3)
      isActive = false;
    if(stepIndex == 1)
    {
      // Keys 18, 5 and 11 leave the screen. Every other key is handled as stat navigation.
      if((key = MathUtil.pollKey()) != 18 && key != 5 && key != 11)
      {
        // While inactive, this returns before updateMessages runs for this step.
        if(!isActive)
          return;
        if(key == 8 || key == 1)
        {
          // Steps back one row with wraparound (0 -> 2). Adding 3 first keeps the operand
          // non-negative, since Java's % keeps the sign of a negative left side.
          fillLevel = ((fillLevel + 3) - 1) %3;

          needsRedraw2 = true;
        } else
        if(key == 14 || key == 2)
        {
          // Steps forward with wraparound (2 -> 0).
          fillLevel = (fillLevel + 1) %3;

          needsRedraw2 = true;
        } else
        if(MathUtil.isKeyDown(10) || MathUtil.isKeyDown(3))
        {
          // a stat never drops below its last saved value
          switch(fillLevel)
          {
            case 0: // '\0'
              // Only points spent since the last save can be taken back. Each decrement refunds
              // exactly one bonus point.
              if(attachedGroundId > 0 && attachedGroundId > gridCellY)
              {
                attachedGroundId--;
                bonusPoints++;
              }
              break;

            case 1: // '\001'
              if(animationId > 0 && animationId > savedDefense)
              {
                animationId--;
                bonusPoints++;
              }
              break;

            case 2: // '\002'
              if(animationSubframe > 0 && animationSubframe > savedSpeed)
              {
                animationSubframe--;
                bonusPoints++;
              }
              break;
          }
          needsRedraw2 = true;
        } else
        if(MathUtil.isKeyDown(12) || MathUtil.isKeyDown(4))
        {
          // Spending needs at least one point, so bonusPoints never goes below zero here.
          if(bonusPoints > 0)
            switch(fillLevel)
            {
              case 0: // '\0'
                if(attachedGroundId < 300)
                {
                  attachedGroundId++;
                  bonusPoints--;
                  // Reaching the 300 cap commits the current values as the saved baseline and
                  // saves at once. The maxed stat then equals its saved value, so it can no longer
                  // be lowered for a refund.
                  if(attachedGroundId == 300)
                  {
                    // The achievement shows only if its bit is not already set in
                    // achievementFlags.
                    if((achievementFlags >> firstStatBit & 1) == 0)
                      showAchievement(firstStatBit, firstStatBit, findFreeMessageSlot());
                    gridCellX = bonusPoints;
                    gridCellY = attachedGroundId;
                    savedDefense = animationId;
                    savedSpeed = animationSubframe;
                    writeSave();
                  }
                }
                break;

              case 1: // '\001'
                if(animationId < 300)
                {
                  animationId++;
                  bonusPoints--;
                  if(animationId == 300)
                  {
                    if((achievementFlags >> secondStatBit & 1) == 0)
                      showAchievement(secondStatBit, secondStatBit, findFreeMessageSlot());
                    gridCellX = bonusPoints;
                    gridCellY = attachedGroundId;
                    savedDefense = animationId;
                    savedSpeed = animationSubframe;
                    writeSave();
                  }
                }
                break;

              case 2: // '\002'
                if(animationSubframe < 300)
                {
                  animationSubframe++;
                  bonusPoints--;
                  if(animationSubframe == 300)
                  {
                    if((achievementFlags >> sizeF & 1) == 0)
                      showAchievement(sizeF, sizeF, findFreeMessageSlot());
                    gridCellX = bonusPoints;
                    gridCellY = attachedGroundId;
                    savedDefense = animationId;
                    savedSpeed = animationSubframe;
                    writeSave();
                  }
                }
                break;
            }
          needsRedraw2 = true;
        }
      } else
      {
        // Enemy.initialized is consumed here, so only the first exit after it is set takes this
        // route.
        if(Enemy.initialized)
        {
          Enemy.initialized = false;
          cinematicMode = 14;
          cinematicStage = 3;
          setSelectedItem(22);
        } else
        {
          cinematicStage = 3;
          setSelectedItem(4);
        }
        // Leaving always commits the current stats and points as the new baseline, so later
        // refunds stop at these values.
        gridCellX = bonusPoints;
        gridCellY = attachedGroundId;
        savedDefense = animationId;
        savedSpeed = animationSubframe;
        writeSave();
      }
      updateMessages();
    }
    if(stepIndex == 2)
    {
      if(blinkPending)
      {
        blinkPending = false;
        renderScene();
        needsRedraw = true;
      }
      if(needsRedraw)
      {
        fillLineBuffer(0x50000000);
        drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        needsRedraw = false;
      }

      if(needsRedraw2 = true)
      {
        renderScene();
        if(isActive)
        {
          clearRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
          MathUtil.screen.setColor(0);
          MathUtil.fillRect(0, MathUtil.screenHeight - 30, MathUtil.screenWidth, 30);
          sprites[5].drawFrame(MathUtil.screen, 122, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
        }
        String s = MathUtil.getString(300);
        // A pause takes priority over the warning text.
        if(Enemy.paused)
          s = MathUtil.getString(302);
        else
        if(Enemy.warningShown)
          s = MathUtil.getString(301);
        if(isActive)
        {
          sprites[6].drawFrame(MathUtil.screen, 0, 170, 150, 0, 0, 0);
          // These four mapped levels, and level levelIndexMap[12], show string 399 instead of the
          // status text. Only the four set panel frame 1.
          if(currentLevel == levelIndexMap[6] || currentLevel == levelIndexMap[10] || currentLevel == levelIndexMap[3] || currentLevel ==levelIndexMap[9])
          {
            buttonPanel.source.setFrame(1);
            drawSpriteString(2, 0, MathUtil.getString(399), MathUtil.screenWidth >> 1, topY + 10, 17);
            needsRedraw2 = false;
          } else
          if(currentLevel != levelIndexMap[12])
          {
            if(extraTriggerEnabled)
              buttonPanel.source.setFrame(3);
            else
              buttonPanel.source.setFrame(0);
            drawSpriteString(2, 0, s, MathUtil.screenWidth >> 1, topY + 10, 17);
            needsRedraw2 = false;
          } else
          if(currentLevel == levelIndexMap[12])
          {
            drawSpriteString(2, 0, MathUtil.getString(399), MathUtil.screenWidth >> 1, topY + 10, 17);
            needsRedraw2 = false;
          }
          buttonPanel.advance(MathUtil.frameDelta);
          buttonPanel.draw();
          try
          {
            drawSpriteString(1, 0, MathUtil.getString(52), 33, 70, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(attachedGroundId)).toString(), 145, 70, 10);
            drawSpriteString(1, 0, MathUtil.getString(53), 33, 100, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(animationId)).toString(), 145, 100, 10);
            drawSpriteString(1, 0, MathUtil.getString(54), 33, 130, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(animationSubframe)).toString(), 145, 130, 10);
          }
          catch(Exception _ex) { }
          // Fill is value * 80 / 100, e.g. a stat of 50 gives 40.
          drawHealthBar(33, 79, 80, (attachedGroundId * 80) / 100, true);
          drawHealthBar(33, 109, 80, (animationId * 80) / 100, true);
          drawHealthBar(33, 139, 80, (animationSubframe * 80) / 100, true);
          sprites[11].drawFrame(MathUtil.screen, 14, MathUtil.screenWidth - 37, 88 - 11, 33, 0, 0);
          sprites[1].drawText(MathUtil.screen, (new StringBuffer()).append(bonusPoints).append("").toString(), MathUtil.screenWidth - 37, 85, 17, true);
          // Hint strings 348..350 follow the selected row.
          String s1 = sprites[1].layoutText(MathUtil.getString(348 + fillLevel), Collidable.maxWidth);
          sprites[1].drawText(MathUtil.screen, s1, MathUtil.screenWidth >> 1, 224, 3);
          // Cursor rows at y 83, 113 and 143 line up with the three stat bars at 79, 109 and 139.
          int i = 83 + 30 * fillLevel;
          // Bit 9 of the clock flips every 512 ms, so the cursor alternates between frames 132 and
          // 133.
          if ((System.currentTimeMillis() & 512L) != 0L)
          {
            sprites[5].drawFrame(MathUtil.screen, 132, 29, i, 0, 0, 0);
          } else
          {
            sprites[5].drawFrame(MathUtil.screen, 133, 29, i, 0, 0, 0);
          }
          if(drawMessages2(MathUtil.screen))
            needsRedraw2 = true;
        } else
        {
          drawSpriteString(2, 0, s, MathUtil.screenWidth >> 1, topY + 10, 17);
          needsRedraw2 = false;
        }
      }
      // Bit 8 flips every 256 ms, which makes the prompt blink twice as fast as the cursor.
      if ((System.currentTimeMillis() & 256L) != 0L && isActive)
      {
        drawSpriteString(3, 0, MathUtil.getString(24), MathUtil.screenWidth >> 1, 168, 3);
        drawSpriteString(3, 0, MathUtil.getString(29), MathUtil.screenWidth >> 1, 180, 3);
      }
      // In the inactive state the prompt is drawn only in the lit half of each 1024 ms cycle. The
      // timer is reset to 500 there and counts down otherwise.
      if (!isActive && (System.currentTimeMillis() & 512L) != 0L)
      {
        blinkOn = !blinkOn;
        blinkTimer = 500;
        drawSpriteString(2, 0, MathUtil.getString(24), MathUtil.screenWidth >> 1, 225, 3);
        drawSpriteString(2, 0, MathUtil.getString(29), MathUtil.screenWidth >> 1, 247, 3);
        return;
      } else
      {
        blinkTimer -= MathUtil.frameDelta;
      }
    }
  }

  /** Item list screen: only entries whose bit is set in coins are kept. */
  private void handleItemStep(int stepIndex)
  {
    if(stepIndex == 0)
    {
      setMenuWithMode(7, unlockItemIds, 4, 5);
      boolean flag = true;
      // Bit i of coins unlocks unlockItemIds[i]. Locked entries are removed from the menu.
      for(int i = 0; i < unlockItemIds.length; i++)
        if((coins & 1 << i) == 0)
        {
          removeMenuItem(unlockItemIds[i], false);
        } else
        if(flag)
        {
          flag = false;
          // The first unlocked entry becomes the selection and is also stored in
          // controlToggles[7].
          currentIndex = i;
          controlToggles[7] = currentIndex;
          // Scrolls so that the selection lands on the last visible row. With 4 rows and a first
          // unlocked index of 6, scrollOffset becomes 3.
          if(currentIndex > bulletCount - 1)
            scrollOffset = currentIndex - (bulletCount - 1);
        }

      countComics();
      setMessages(2, -1, false);
      needsRedraw2 = true;
    }
    int key;
    if(stepIndex == 1)
    {
      updateSelection();
      // Only key 19 acts on this screen.
      if ((key = MathUtil.pollKey()) != 18 && key != 5 && key != 11 && key == 19) {
        comboCount2 = 4;
        cinematicMode = 23;
        audioController.setSequence(29, 1);
      }

      updateMenuAnimation(true);
    }
    if(stepIndex == 2 && (needsRedraw2 || MathUtil.forceRedraw))
    {
      MathUtil.screen.drawImage(images[0], 0, 0, 0);
      fillLineBuffer(0x90000000);
      drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
      if(!hidden)
      {
        setCursorPosition(MathUtil.screenWidth >> 1, halfHeightC);
        sprites[2].drawText(MathUtil.screen, MathUtil.getString(47), MathUtil.screenWidth >> 1, topY + 10, 3, true);
        drawItemRows(MathUtil.screen, 0, 105, 3);
        sprites[1].setClipMode(0);
        String s = sprites[1].layoutText(MathUtil.getString(bossTileIds[currentIndex]), widthMinus60B);
        sprites[1].drawText(MathUtil.screen, s, (MathUtil.screenWidth >> 1) + 4, 204, 3);
        // Fill is comicCount * 3, so 28 comics fill the full 84-pixel bar.
        drawHealthBar(67, 272, 84, comicCount * 3, true);
        // Percentage of 28 comics, with integer division: 14 gives 50%, 27 gives 96%.
        sprites[1].drawText(MathUtil.screen, (new StringBuffer()).append((100 * comicCount) / 28).append("%").toString(), 32, 274, 6, true);
        clearRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
      }
      needsRedraw2 = false;
    }
  }

  /** Paged screen of 12 text pages with a page counter and animated cursor. */
  private void handlePageStep(int stepIndex)
  {
    int key;
    if (stepIndex == 0)
    {
      actionIndex = 0;
      setMessages(2, -1, false);
      needsRedraw2 = true;
      counterL = 0;
      cursorSprite2.setSequence(44, -1);
      cursorSprite2.offsetX = MathUtil.screenWidth >> 1;
      cursorSprite2.offsetY = 75;
    }
    if (stepIndex == 1)
    {
      updateSelection();
      if ((key = MathUtil.pollKey()) != 18 && key != 5 && key != 11)
      {
        if (key == 19)
        {
          // cutsceneFlag decides which mode this screen returns to.
          if (cutsceneFlag)
            cinematicMode = 6;
          else
            cinematicMode = 10;

          comboCount2 = 4;
          audioController.setSequence(10, 1);
        } else
        if (key == 3 || key == 10)
        {
          needsRedraw2 = true;
          // Previous page with wraparound: adding 11 is -1 mod 12, so page 0 goes to 11 without a
          // negative remainder.
          counterL =(11+ counterL)%12;

          playSound(12, false);
        } else
        if (key == 4 || key == 12)
        {
          needsRedraw2 = true;
          // Next page, wrapping 11 back to 0.
          counterL = (counterL + 1) % 12;
          playSound(12, false);
        }
      }
      updateMenuAnimation(true);
    }
    if (stepIndex == 2)
    {
      if (needsRedraw2 || MathUtil.forceRedraw)
      {
        if (cutsceneFlag)
        {
          MathUtil.screen.drawImage(images[0], 0, 0, 0);
          fillLineBuffer(0x90000000);
          drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        } else
        {
          MathUtil.screen.setColor(0);
          MathUtil.fillRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        }
        if (!hidden)
        {
          setCursorPosition(MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1);
          // Page content is drawn only once the sequence reaches frame 9, or frame 8 past its
          // first element.
          if (audioController.frame == 9 || audioController.frame == 8 && audioController.elementIndex > 0)
          {
            sprites[2].drawText(MathUtil.screen, MathUtil.getString(39), MathUtil.screenWidth >> 1, topY + 10 + 63, 3, true);
            // Each page uses a pair of strings: title 355 + 2n and body 356 + 2n, so page 11 uses
            // 377 and 378.
            sprites[1].drawText(MathUtil.screen, MathUtil.getString(355 + (counterL << 1)), (MathUtil.screenWidth >> 1) + 3, 100, 3);
            sprites[1].setClipMode(0);
            String s = sprites[1].layoutText(MathUtil.getString(356 + (counterL << 1)), widthMinus80);
            sprites[1].drawText(MathUtil.screen, s, widthHalfPlus3, 135, 17);
            // Only pages 6 to 9 draw extra icons.
            switch (counterL)
            {
              case 6: // '\006'
                sprites[11].drawFrame(MathUtil.screen, 14, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
              case 7: // '\007'
                sprites[11].drawFrame(MathUtil.screen, 25, (MathUtil.screenWidth >> 1) - 20, 124, 17, 0, 0);
                sprites[11].drawFrame(MathUtil.screen, 0, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                sprites[11].drawFrame(MathUtil.screen, 10, (MathUtil.screenWidth >> 1) + 23, 124, 17, 0, 0);
                break;
              case 8: // '\b'
                sprites[11].drawFrame(MathUtil.screen, 6, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
              case 9: // '\t'
                sprites[11].drawFrame(MathUtil.screen, 22, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
            }
            // The counter is shown 1-based, as "1/12" through "12/12".
            sprites[1].drawText(MathUtil.screen, (new StringBuffer()).append(counterL + 1).append("/").append(12).toString(), 210, 260, 40, true);
            cursorSprite2.advance(MathUtil.frameDelta);
            cursorSprite2.draw();
          }
          clearRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        }
        needsRedraw2 = false;
      }
    }
  }
}
