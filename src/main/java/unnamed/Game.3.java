package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {
   private static int cursorX;
   private static int cursorY;
   private static int fadeLevel;

   public static int cinematicMode;

   private static boolean cinematicActive;
   private static boolean isPaused2;
   private static String labelText = "";
   private static int lastKeyCode = -1;
   private static int lastPointerId = -1;
   private static boolean debugMode = false;

   private static int[] buttonStates = new int[11];
   private static int[] itemCodes = new int[30];
   private static int actionIndex;
   private static int currentIndex;
   private static int scrollOffset;
   private static int enemyCount;
   private static int bulletCount;
   private static int[] achievementIds = new int[]{77, 33, 45, 333, 49, 38, 39, 41, 43};
   /**
    * The first ten entries are permuted; from index 10 on, each entry equals its index.
    */
   public static final int[] levelIndexMap = new int[]{0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
   /**
    * Each entry is levelIndexMap at the same index plus 130.
    */
   private static int[] iconIds = new int[]{130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
   private static int[] dialogCodes = new int[]{78, 14, 39, 31, 43};
   private static int[] frameIdsB;
   private static int[] countItems;
   private static int[] labelIds;
   private static boolean hasShownTutorial;
   private static int comboTimer;
   static int delayTicks;
   private static boolean isTouchEnabled;
   private static int cameraMaxX;
   private static int cameraMaxY;
   private static boolean flagP;
   private static int[] pathIds;
   private static Image[] images;
   public static Sprite[] sprites;
   private static Sprite currentItem;
   private static byte[] decodedNibbles;
   private static TileLayer audioController;
   private static TileLayer barSprite;
   public static TileLayer arrowEffect;
   private static TileLayer cursorSprite;
   private static TileLayer dustEffect;
   public static TileLayer bossSprite;
   public static int bonusPoints;
   public static Enemy[] entities;
   public static int coins;
   private static int gridCellX;
   private static String[] menuLabelsA;
   private static String[] menuLabelsB;
   private static int[] menuColumns;
   private static int[] stageBaseIds;
   private static int[] stageFlags;
   static int[][] loadingScreenData;
   static short[][] levelFrameData;
   private static boolean flagAA;
   public static int currentLevel;
   public static Enemy cameraActor;
   public static Enemy player;
   public static int comboCount;
   public static int panelHeight;
   public static byte[] saveData;
   private static TileLayer backgroundSprite;
   public static Enemy[] extraWidgets;
   static int elapsedSeconds;
   public static TileLayer bulletSprite;
   public static int activeSlot;
   public static boolean bulletsVisible;
   public static boolean gameOver;
   private static TileLayer cursorSprite2;
   private static int bubbleScroll;
   private static int[] animFrames;

   // Each record is a run of little-endian 16-bit values; the value at word 4 holds the record length minus 5.
   private static void parseParticleData(byte[] data) {
      int offset = 0;

      while(offset < data.length) {
         // The length is read straight from the byte buffer before the record is copied; bytes 3
         // and 0 at offset+8 and offset+9 give 3 + 5 = 8 words, so 16 bytes are consumed.
         int count = ((data[offset + 8 + 1] & 255) << 8 | data[offset + 8] & 255) + 5;
         int[] record = new int[count];

         for(int i = 0; i < count; ++i) {
            if (record[0] == 23 || record[0] == 22) {
               (new StringBuffer()).append("Loading params for particle or emitter ").append(i);
            }

            // Words are little-endian, low byte first; the & 255 masks stop negative bytes from
            // sign-extending, so bytes 0x34 and 0x12 give 0x1234.
            record[i] = (data[offset + 1] & 255) << 8 | data[offset] & 255;
            offset += 2;
         }

         // Type 16 fills a loading-screen row and type 17 a level-frame row; types 22 and 23 are
         // skipped, and every other type becomes an Enemy.
         if (record[0] == 16) {
            if (loadingScreenData == null) {
               // The table is created on first use only; record[5] picks the row, so it must be
               // below 28, and words 6 to 14 go into columns 0 to 8.
               loadingScreenData = new int[28][9];
            }

            loadingScreenData[record[5]][0] = record[6];
            loadingScreenData[record[5]][1] = record[7];
            loadingScreenData[record[5]][2] = record[8];
            loadingScreenData[record[5]][3] = record[9];
            loadingScreenData[record[5]][4] = record[10];
            loadingScreenData[record[5]][5] = record[11];
            loadingScreenData[record[5]][6] = record[12];
            loadingScreenData[record[5]][8] = record[14];
            loadingScreenData[record[5]][7] = record[13];
            (new StringBuffer()).append("Loaded loading screen for level ").append(record[5]);
         } else if (record[0] == 17) {
            if (levelFrameData == null) {
               // record[6] picks one of 30 rows; words 7 to 17 are cut down to short.
               levelFrameData = new short[30][11];
            }

            levelFrameData[record[6]][0] = (short)record[7];
            levelFrameData[record[6]][1] = (short)record[8];
            levelFrameData[record[6]][2] = (short)record[9];
            levelFrameData[record[6]][3] = (short)record[10];
            levelFrameData[record[6]][4] = (short)record[11];
            levelFrameData[record[6]][5] = (short)record[12];
            levelFrameData[record[6]][6] = (short)record[13];
            levelFrameData[record[6]][7] = (short)record[14];
            levelFrameData[record[6]][8] = (short)record[15];
            levelFrameData[record[6]][9] = (short)record[16];
            levelFrameData[record[6]][10] = (short)record[17];
         } else if (record[0] != 23 && record[0] != 22) {
            Enemy enemy = new Enemy();
            enemy.readFrom(record);
            Enemy.insert(enemy, 5);
         }
      }

   }

   private static void parseEntityData(byte[] data) {
      int offset = 0;
      elapsedSeconds = 0;
      // cameraActor is built from a fixed five-word record before any file record, so it exists
      // before the level's entities are created.
      cameraActor = Enemy.create(new int[]{3, -1, 0, 0, 0});

      while(offset < data.length) {
         // Uses the same record layout as parseParticleData: word 4 plus 5 gives the word count.
         int count = ((data[offset + 8 + 1] & 255) << 8 | data[offset + 8] & 255) + 5;
         int[] record = new int[count];

         for(int i = 0; i < count; ++i) {
            record[i] = (data[offset + 1] & 255) << 8 | data[offset] & 255;
            offset += 2;
         }

         Enemy.create(record);
      }

   }

   // Splits every byte into its high and low 4-bit halves.
   private static void decodeNibbles(byte[] data) {
      decodedNibbles = new byte[data.length << 1];
      int out = 0;

      for(int i = 0; i < data.length; ++i) {
         // The & 15 after the shift drops the sign bits of negative bytes; 0xA7 gives 10 and then
         // 7, so the output is twice the input length.
         decodedNibbles[out++] = (byte)(data[i] >> 4 & 15);
         decodedNibbles[out++] = (byte)(data[i] & 15);
      }

   }

   private static boolean flushPendingStage() {
      // This only acts once loading has finished and a cinematic is waiting; it resets
      // cinematicMode to -1 so the mode is applied once.
      if (cinematicActive && isPaused2) {
         setSelectedItem(cinematicMode);
         cinematicActive = false;
         cinematicMode = -1;
         return true;
      } else {
         return false;
      }
   }

   // Runs one step of the current load or unload phase and advances to the next step.
   private void loadNextStep() {
      // cursorX picks the phase (0 system load, 1 level load, 2 unload, 3 unload then level load)
      // and cursorY the step within it.
      if (cursorX == 0) {
         int index;
         byte[] data;
         switch(cursorY) {
         case 0:
            labelText = "COMMON TEXT --";

            try {
               openFile("/" + MathUtil.toFileName(saveData[0]), 1);
            } catch (Exception e) {
            }
            break;
         case 1:
            labelText = "OPEN SYSTEM PACK --";
            // "/5" stays open through steps 2 and 3, whose readChunk calls read from it, and is
            // closed in step 4.
            openFile("/5");
            break;
         case 2:
            labelText = "SPRITES --";
            sprites[4] = loadSprite(0, 1, true, true);
            sprites[5] = loadSprite(1, 1, true, true);
            sprites[6] = loadSpriteFull(2, 1, 1, 96, true, true, false);
            sprites[7] = loadSprite(3, 1, true, true);
            sprites[8] = loadSprite(4, 3, true, true);
            sprites[9] = loadSprite(5, 1, true, true);
            sprites[10] = loadSprite(6, 1, true, true);
            sprites[11] = loadSprite(7, 1, true, true);
            sprites[13] = loadSprite(8, 1, true, true);
            break;
         case 3:
            labelText = "PARTICLES TABLE --";
            bulletSprite = new TileLayer(sprites[10], viewWidth >> 1, viewHeight >> 1);
            cursorSprite2 = new TileLayer(sprites[10], viewWidth >> 1, viewHeight >> 1);
            parseParticleData(MathUtil.readChunk(9));
            EffectSpawner.loadTables(MathUtil.readChunk(10));
            break;
         case 4:
            labelText = "CLOSE SYSTEM PACK --";
            closeFile();
            // These layers use sprites[5] from step 2, so they must come after it.
            audioController = new TileLayer(sprites[5], viewWidth >> 1, viewHeight >> 1);
            cursorSprite = new TileLayer(sprites[5], viewWidth >> 1, viewHeight >> 1);
            cursorSprite.setSequence(15, -1);
            dustEffect = new TileLayer(sprites[5], viewWidth >> 1, viewHeight >> 1);
            dustEffect.setSequence(20, -1);
            backgroundSprite = new TileLayer(sprites[5], viewWidth >> 1, viewHeight >> 1);
            arrowEffect = new TileLayer(sprites[5], 0, 0);
            arrowEffect.setSequence(11, -1);
            break;
         case 5:
            labelText = "-- LOAD SOUND ENGINE --";

            try {
               openArchive("/0");
               SoundPlayer.activeSound = -1;
               SoundPlayer.soundStreams = new ByteArrayInputStream[37];
               SoundPlayer.soundSizes = new int[37];

               // Each sound reopens "/3"; if one fails, its stream stays null and its size 0, and
               // the remaining sounds still load.
               for(index = 0; index < 37; ++index) {
                  try {
                     openFile("/3");
                     SoundPlayer.soundStreams[index] = new ByteArrayInputStream(MathUtil.readChunk(index));
                     SoundPlayer.soundSizes[index] = MathUtil.lastChunkSize;
                     closeFile();
                  } catch (Exception e) {
                  }
               }
            } catch (Exception e) {
            }
            break;
         case 42:
            labelText = "LOAD SPLASH IMAGE --";
            openFile("/6");
            data = MathUtil.readChunk(0);
            images[0] = Image.createImage(data, 0, data.length);
            labelText = "LOAD ARROW IMAGE --";
            // Platform ids other than 1 and 2 keep string 49; updateMenu swaps menu code 49 to 50
            // or 51 by the same ids.
            index = 49;
            switch(Input.platformId()) {
            case 0:
               index = 49;
               break;
            case 1:
               index = 50;
               break;
            case 2:
               index = 51;
            }

            sprites[2].setText(MathUtil.getString(index).toUpperCase(), null);
            data = MathUtil.readChunk(1);
            images[1] = Image.createImage(data, 0, data.length);
            closeFile();
            break;
         case 43:
            labelText = "INITIALIZE IGP --";
            Input.init(GloftSPDN.instance, configData, viewWidth, viewHeight);
            animFrames = new int[20];
            animFrames[0] = 0;
            animFrames[1] = 21;
            animFrames[2] = 32;
            animFrames[3] = 23;
            animFrames[4] = 24;
            animFrames[5] = 25;
            animFrames[16] = 0;
            animFrames[18] = 25;
            animFrames[19] = 26;
            break;
         // Steps 6 to 41 land here and load sound cursorY - 5; step 6 loads sound 1.
         default:
            try {
               (new StringBuffer()).append("********* LOAD SOUND ").append(cursorY - 5);
               TileLayer.loadSound("/3", cursorY - 5);
            } catch (Exception e) {
            }
         }
      } else if (cursorX == 1) {
         boolean hasAltTiles;
         int index;
         int mapIndex;
         switch(cursorY) {
         case 0:
            Enemy.allocateTables();
            break;
         case 1:
            openFile("/7");
            currentItem = loadSprite(stageBaseIds[currentLevel], 1 << stageFlags[currentLevel], true, false);
            currentItem.setFrameIndex(stageFlags[currentLevel]);
            (new StringBuffer()).append("Gamelevel is ").append(currentLevel);
            closeFile();
            break;
         case 2:
            hasAltTiles = false;
            // Levels 15 to 18 load their layer with the alternate-tile flag set.
            if (currentLevel == 15 || currentLevel == 16 || currentLevel == 17 || currentLevel == 18) {
               hasAltTiles = true;
            }

            // Two collections run before the level chunks are read, so memory from the previous
            // level can be reclaimed first.
            System.gc();
            System.gc();
            openFile(menuLabelsA[currentLevel]);

            try {
               comboCount = viewWidth;
               panelHeight = viewHeight;
               int halfWidth = comboCount >> 1;
               // Camera limits are half the view in 8.8 fixed point; a 240-wide view gives 120 <<
               // 8 = 30720.
               cameraMaxX = halfWidth << 8;
               int halfHeight = panelHeight >> 1;
               cameraMaxY = halfHeight << 8;
               // The path box is inset 5 pixels on each side; a 240 by 320 view gives 5, 5, 230,
               // 310.
               pathIds[0] = 5;
               pathIds[1] = 5;
               pathIds[2] = comboCount - 10;
               pathIds[3] = panelHeight - 10;
               TileLayer.allocate(ScreenDimensions.screenWidth, ScreenDimensions.screenHeight, 16, 16);
               if (isSpecialMode()) {
                  TileLayer.loadLayer(1, MathUtil.readChunk(0), MathUtil.readChunk(1), MathUtil.readChunk(2), currentItem, hasAltTiles, 16, 1, 0);
                  TileLayer.scroll(1, 0, 0);
               } else {
                  TileLayer.loadLayer(1, MathUtil.readChunk(0), MathUtil.readChunk(1), MathUtil.readChunk(2), currentItem, hasAltTiles, 16, 0, 0);
                  TileLayer.scroll(1, 0, 0);
               }

               decodeNibbles(MathUtil.readChunk(3));
               // Read only after loadLayer, so layerState[1] holds the size of the new layer.
               int columns = TileLayer.layerState[1][2];
               int rows = TileLayer.layerState[1][3];
               // One more than each dimension; 20 columns by 15 rows gives 21 * 16 = 336.
               comboTimer = (rows + 1) * (columns + 1);
            } catch (Exception e) {
            }
            break;
         case 3:
            // Cleared before the entity records are parsed, so the player from the previous level
            // does not carry over.
            player = null;
            parseEntityData(MathUtil.readChunk(4));
            break;
         case 4:
            loadData(MathUtil.readChunk(5));
            closeFile();
            break;
         case 5:
            barSprite = new TileLayer(sprites[4], Collidable.barX, 70);
            barSprite.setSequence(29, -1);
            break;
         case 6:
            // "/8" stays open for object sprite steps 6 to 49 and is closed at step 50.
            openFile("/8");
            (new StringBuffer()).append("load obj sprite step ").append(cursorY - 6);
            Enemy.loadTexture(cursorY - 6);
            break;
         // "/9" serves char sprite steps 50 to 53 and is closed at step 54.
         case 50:
            System.gc();
            System.gc();
            closeFile();
            openFile("/9");
            (new StringBuffer()).append("load char sprite step ").append(cursorY - 50);
            Enemy.buildMesh(cursorY - 50);
            break;
         case 54:
            closeFile();
            index = cursorY - 54;
            (new StringBuffer()).append("load char mmap step ").append(index);
            // Maps load only when both flags are set for the index, reading menuColumns[index]
            // chunks from that index's own file; steps 54 to 57 cover indexes 0 to 3.
            if (Enemy.deferredActive[index] && Enemy.eventFlags[index]) {
               openFile(menuLabelsB[index]);

               for(mapIndex = 0; mapIndex < menuColumns[index]; ++mapIndex) {
                  Enemy.altSpriteDefs[index].loadMap(mapIndex, MathUtil.readChunk(mapIndex));
               }

               closeFile();
            }
            break;
         case 58:
            Enemy.updateAll();
            Enemy.resetState();
            activeSlot = 0;
            gameOver = false;
            bulletsVisible = false;
            delayTicks = 0;
            Enemy.aggression = 0;
            bonusPoints = gridCellX;
            // Enemy.deathCount starts at 3 when flagP is set, otherwise at the value stored in
            // saveData[36].
            if (flagP) {
               Enemy.deathCount = 3;
            } else {
               Enemy.deathCount = saveData[36];
            }
            break;
         case 59:
            try {
               (new StringBuffer()).append("Lev : ").append(currentLevel);
               openArchive("/" + MathUtil.toFileName(saveData[0]), 1, 2 + currentLevel);
            } catch (Exception e) {
            }

            extraWidgets = EffectSpawner.createSlots();
            entities = new Enemy[8];
            initTables();
            setScreenState(0);
            break;
         default:
            if (cursorY > 6 && cursorY < 50) {
               (new StringBuffer()).append("load obj sprite step ").append(cursorY - 6);
               Enemy.loadTexture(cursorY - 6);
            } else {
               if (cursorY > 50 && cursorY < 54) {
                  (new StringBuffer()).append("*load char sprite step ").append(cursorY - 50);
                  Enemy.buildMesh(cursorY - 50);
                  break;
               }

               if (cursorY > 54 && cursorY < 59) {
                  index = cursorY - 54;
                  (new StringBuffer()).append("load char mmap step ").append(index);
                  if (Enemy.deferredActive[index] && Enemy.eventFlags[index]) {
                     openFile(menuLabelsB[index]);

                     for(mapIndex = 0; mapIndex < menuColumns[index]; ++mapIndex) {
                        Enemy.altSpriteDefs[index].loadMap(mapIndex, MathUtil.readChunk(mapIndex));
                     }

                     closeFile();
                  }
               }
            }
         }
      } else if (cursorX == 2 || cursorX == 3) {
         byte[] data;
         // Cinematic modes 6 and 27 reload the splash image and sprites[13] while unloading.
         boolean reloadSplash = cinematicMode == 6;
         if (cinematicMode == 27) {
            reloadSplash = true;
         }

         switch(cursorY) {
         case 0:
            labelText = "ENTITIES --";

            try {
               Enemy.updateAll3();

               for(int slot = 0; slot < 8; ++slot) {
                  entities[slot] = null;
               }

               entities = null;
            } catch (Exception e) {
            }
            break;
         case 1:
            labelText = "SPRITES --";
            Enemy.releaseTables();
            barSprite = null;
            break;
         case 2:
            labelText = "TILESETS --";
            currentItem.release();
            currentItem = null;
            TileLayer.clearLayer(1);
            bossSprite = null;
            // A combined unload-and-reload turns back into a level load here: cursorY -1 becomes 0
            // after the increment at the end of this call, so the next call runs level step 0.
            if (cursorX == 3) {
               cursorX = 1;
               cursorY = -1;
            }

            if (reloadSplash) {
               openFile("/6");
               data = MathUtil.readChunk(0);
               images[0] = Image.createImage(data, 0, data.length);
               closeFile();
               openFile("/5");
               sprites[13] = loadSprite(8, 1, true, true);
               closeFile();
            }
            break;
         case 3:
            if (reloadSplash) {
               isTouchEnabled = false;
               flagAA = true;
            }
         }
      }

      // isPaused2 marks the phase as finished; once it is set, cursorY stops advancing and
      // flushPendingStage may apply a waiting cinematic.
      if (!isPaused2 && ++cursorY >= fadeLevel) {
         isPaused2 = true;
      }

   }

   static Sprite loadSprite(int chunkIndex, int frameMask, boolean buildSlots, boolean finish) {
      return loadSpriteFull(chunkIndex, frameMask, 0, 0, buildSlots, finish, false);
   }

   // frameMask selects the frames to prepare; mode 1 applies an offset to them, mode 2 clears their flags.
   private static Sprite loadSpriteFull(int chunkIndex, int frameMask, int mode, int offset, boolean buildSlots, boolean finish, boolean extraFlag) {
      System.gc();
      Sprite sprite = new Sprite();
      sprite.load(MathUtil.readChunk(chunkIndex), 0);

      // The loop ends once no higher bits are set: mask 3 prepares frames 0 and 1, 1 << n only
      // frame n, and mask 0 none.
      for(int bit = 0; frameMask >> bit != 0; ++bit) {
         if ((frameMask >> bit & 1) != 0) {
            if (mode == 1) {
               sprite.setFrameOffset(bit, offset);
            } else if (mode == 2) {
               sprite.clearFlags(bit);
            }

            if (buildSlots) {
               sprite.setSlot(bit, 0, -1, -1);
            }
         }
      }

      // finish runs only when slots were built.
      if (buildSlots && finish) {
         sprite.finish();
      }

      return sprite;
   }

   public static boolean isWorldOneLevel() {
      // levelIndexMap entries 1, 4 and 7 are levels 2, 7 and 9.
      return currentLevel != levelIndexMap[1] && currentLevel != levelIndexMap[4] && currentLevel != levelIndexMap[7] ? false : true;
   }

   public static boolean isBossLevel() {
      // levelIndexMap entries 6, 10 and 11 are levels 6, 10 and 11.
      return currentLevel != levelIndexMap[6] && currentLevel != levelIndexMap[10] && currentLevel != levelIndexMap[11] ? false : true;
   }

   /**
    * For each id, -1 shows nothing, -2 draws a sprite frame, and any other value is a string id.
    */
   private static void setMessages(int pointerId, int keyCode, boolean debug) {
      lastKeyCode = keyCode;
      lastPointerId = pointerId;
      debugMode = debug;
   }

   private static void drawMessages(Graphics graphics) {
      if (sprites != null && sprites[2] != null && sprites[5] != null && sprites[3] != null) {
         sprites[2].setFrameIndex(0);
         if (lastKeyCode != -1) {
            if (lastKeyCode == -2) {
               sprites[5].draw(canvasGraphics, 61, viewWidth >> 1, viewHeight >> 1, 0, 0, 0);
            } else {
               // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the text sits in the bottom-left
               // corner.
               sprites[3].drawString(graphics, MathUtil.getString(lastKeyCode), 4, viewHeight, 36, true);
            }
         }

         if (lastPointerId != -1) {
            if (lastPointerId == -2) {
               sprites[5].draw(canvasGraphics, 60, viewWidth >> 1, viewHeight >> 1, 0, 0, 0);
            } else {
               // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, for the bottom-right corner.
               sprites[3].drawString(graphics, MathUtil.getString(lastPointerId), viewWidth - 4, viewHeight, 40, true);
            }
         }

      }
   }

   private static void setMenu(int selectionSlot, int[] items, int visibleRows) {
      setMenuWithMode(selectionSlot, items, visibleRows, 0);
   }

   /**
    * items is copied into itemCodes, which has room for 30; selectionSlot below 0 starts at the
    * top, otherwise the index saved in buttonStates (11 slots) is restored.
    */
   private static void setMenuWithMode(int selectionSlot, int[] items, int visibleRows, int mode) {
      enemyCount = items.length;
      actionIndex = mode;

      for(int i = 0; i < enemyCount; ++i) {
         itemCodes[i] = items[i];
      }

      bulletCount = visibleRows;
      currentIndex = selectionSlot < 0 ? 0 : buttonStates[selectionSlot];
      scrollOffset = 0;
      if (currentIndex > enemyCount) {
         currentIndex = 0;
      }

      // Scrolls so the selection lands on the last visible row; 5 visible rows with index 7 give
      // scrollOffset 3.
      if (currentIndex > bulletCount - 1) {
         scrollOffset = currentIndex - (bulletCount - 1);
      }

   }

   private static void updateMenu() {
      // Nine codes with nine visible rows, so the list starts unscrolled.
      setMenuWithMode(0, achievementIds, 9, 0);
      bubbleScroll = 0;
      if (saveData[9] == 0) {
         removeMenuItem(77, true);
      }

      if (coins == 0) {
         // With remove false, code 47 stays in the list and only gets the top bit.
         removeMenuItem(47, false);
      }

      // Platform -1 drops code 49; platforms 1 and 2 swap it for 50 and 51.
      switch(Input.platformId()) {
      case -1:
         removeMenuItem(49, true);
         break;
      case 0:
      default:
         break;
      case 1:
         replaceMenuItem(49, 50);
         break;
      case 2:
         replaceMenuItem(49, 51);
      }

   }

   // Marks matching entries with the top bit; when remove is set, the entry is also dropped from the list.
   private static void removeMenuItem(int code, boolean remove) {
      boolean removed = false;

      for(int i = 0; i < enemyCount; ++i) {
         if (itemCodes[i] == code) {
            itemCodes[i] |= -2147483648;
            if (remove) {
               removed = true;
            }
         }

         // After a removed match, each later entry moves down one place over it.
         if (removed) {
            itemCodes[i] = itemCodes[i + 1];
         }
      }

      // The selection and scroll are rechecked against the shorter list.
      if (removed) {
         --enemyCount;
         if (currentIndex > enemyCount) {
            currentIndex = 0;
         }

         if (currentIndex > bulletCount - 1) {
            scrollOffset = currentIndex - (bulletCount - 1);
         }
      }

   }

   private static void replaceMenuItem(int code, int replacement) {
      for(int i = 0; i < enemyCount; ++i) {
         if (itemCodes[i] == 49) {
            itemCodes[i] = replacement;
            return;
         }
      }

   }

}
