package unnamed;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * All state here is static, so it exists once per loaded class and is shared by every caller,
 * whether or not an instance exists.
 */
public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {
   private static int previousState;
   public static int gameState;
   private static int requestedState;
   private static boolean stateChangePending;
   private static boolean enterEventPending;
   public static int animFrame;
   private static int stateElapsedMs;
   private static int loadPhase;
   private static int cursorY;
   private static int loadStepCount;
   public static int loadType;
   public static int targetState;
   private static boolean targetStatePending;
   private static boolean loadFinished;
   private static boolean loadScreenShown;
   private static boolean fullClear;
   private static String loadStepLabel = "";
   private static int leftSoftKeyId = -1;
   private static int rightSoftKeyId = -1;
   private static boolean debugMode = false;
   private static int[] savedMenuIndices = new int[11];
   /** List entries; the high bit marks a disabled entry. */
   private static int[] itemCodes = new int[30];
   private static int menuAnimStyle;
   /** Selection index into internal item arrays */
   private static int currentIndex;
   /** Scroll offset for list menus */
   private static int scrollOffset;
   private static int menuItemCount;
   /** Maximum visible list rows */
   private static int visibleRowCount;
   private static int pendingMenuAction;
   private static int delayTimer;
   private static int bubbleWidth = 0;
   private static int bubbleOffset = 0;
   private static int[] mainMenuItems = {77, 33, 45, 333, 49, 38, 39, 41, 43};
   /**
    * A permutation of 0 to 25 that maps a play-order index to a level code. iconIds is 130 plus
    * each entry, so the two tables must change together.
    */
   public static final int[] levelIndexMap = {0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
   /**
    * Each entry is 130 plus the levelIndexMap entry at the same position, for example 7 becomes
    * 137. Keep the two tables the same length and in step.
    */
   private static int[] levelNameIds = {130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
   private static int[] pauseMenuItems = {78, 14, 39, 31, 43};
   private static int[] triggerMenuItems = new int[]{386, 387};
   private static int[] soundMenuItems = new int[]{19, 20};
   private static int[] optionsMenuItems = new int[]{14, 66, 21};
   private static int[] optionsMenuItemsNoReset = new int[]{14, 21};
   private static int[] achievementNameIds = new int[]{184, 186, 188, 190, 192, 194, 196, 198, 200, 202, 204, 206, 208, 210, 212, 214};
   /**
    * Each label id is the achievementNameIds id at the same position plus one, for example 184 pairs with
    * 185. Both tables hold 16 entries.
    */
   private static int[] achievementTextIds = new int[]{185, 187, 189, 191, 193, 195, 197, 199, 201, 203, 205, 207, 209, 211, 213, 215};
   private static int[] taskTextIds = new int[]{388, 389, 390, 391, 392, 393, 394, 395, 396};
   private static int[] menuIds = new int[]{334, 46, 47, 331, 332, 351};
   public static final int[] comicTitleIds = new int[]{218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245};
   /**
    * Each entry is the comicTitleIds entry at the same position plus 28, for example 218 pairs with
    * 246. Both tables hold 28 entries.
    */
   private static int[] comicTextIds = new int[]{246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273};
   private static int[] languageIds = new int[]{0};
   private static boolean dialogOpen = false;
   private static boolean dialogAnswered = false;
   private static int dialogType;
   /**
    * Text id of the current item message, -1 for a plain text message.
    */
   private static int dialogTextId;
   private static String pendingText;
   private static int dialogChoice;
   private static boolean dialogCancelable;
   private static int dialogTextHeight;
   private static int cursorPos;
   private static int[] tilePixels;
   private static boolean hasShownTutorial = false;
   private static boolean isPaused = false;
   private static int physicsMapSize = 0;
   private static int cinematicTotal;
   private static short[] cinematicIds;
   private static byte[] trackCounts;
   private static int trackCount;
   /**
    * Holds one start offset per track plus a final end offset, so track n always spans
    * trackOffsets[n] to trackOffsets[n + 1].
    */
   private static short[] trackOffsets;
   private static byte[] scriptBytes;
   private static boolean[] trackActive;
   /**
    * Per-track tick counter, compared against each step's delay.
    */
   private static int[] trackTicks;
   /**
    * Per-track kind: 1 moves the camera, 2 a trackActors entry, 3 a rightWidgets entry.
    */
   private static byte[] trackKinds;
   private static byte[] trackFlags;
   private static int[] trackLastStep;
   /**
    * Offset of the next step to run, or -1 once the track has ended.
    */
   private static int[] trackNextStep;
   /**
    * Offset at which each track's script bytes end.
    */
   private static int[] trackEndPos;
   /**
    * Per-tick x delta in 8.8 fixed point, added while trackFlags bit 0 is set; trackDeltaY
    * holds the y delta.
    */
   private static int[] trackDeltaX;
   private static int[] trackDeltaY;
   private static Enemy[] trackActors;
   private static Enemy[] rightWidgets;
   private static int activeTrackCount;
   private static int activeTrackStart;
   private static boolean cinemaSkippable = false;
   private static int skipCinematicId;
   private static Enemy cameraTarget;
   private static Enemy cinemaTarget;
   static int delayTicks;
   static int countdownPeriod;
   private static int cameraFacing;
   private static int lookAheadX;
   static int facingDelay;
   private static boolean facingDelayActive = false;
   static boolean cameraEnabled = false;
   private static int offsetX = 0;
   private static int offsetY = 0;
   private static int achievementLevelStep = 1;
   /**
    * The static block below reads the lengths of these three arrays, so they must stay declared
    * above it. Static initializers run in textual order, and an array declared later would still
    * be null there, throwing NullPointerException.
    */
   private static int[] killThresholds = new int[]{100, 200};
   private static int[] comboThresholds = new int[]{25, 50};
   private static int[] bonusThresholds = new int[]{100, 200};
   private static int powerKillThreshold = 20;
   /**
    * These message type codes are all negative and distinct, running from -5 up to -2, with
    * levelStartCode at -1 just above them.
    */
   private static int messageTypeRetry = -5;
   private static int messageTypeThird = -4;
   private static int messageTypeSecond = -3;
   private static int messageTypeFirst = -2;
   private static int levelStartCode = -1;
   private static int speedBase = 0;
   private static int comboAchievementIndex;
   private static int comicsAchievementIndex;
   private static int zeroStatsAchievementIndex;
   private static int triggerUsedAchievementIndex;
   private static int finalAchievementIndex;
   private static int firstStatBit;
   private static int secondStatBit;
   private static int thirdStatBit;
   private static int bossKillAchievementIndex;
   private static int powerKillAchievementIndex;
   public static int triggerUnlockAchievementIndex;
   private static int bonusAchievementIndex;
   private static int achievementCount;
   public static int achievementTotal;

   static {
      int[] unusedFrameIds = {19, 20};
      int[] unusedPair = {6, 7};
      // Unused offset tables scaled to the screen size (8.8 fixed point)
      int[] offsetsX = {0, -(MathUtil.screenWidth / 8) << 8, MathUtil.screenWidth / 8 << 8, 0, -(MathUtil.screenWidth / 8) << 8, MathUtil.screenWidth / 8 << 8, -(MathUtil.screenWidth / 3) << 8, -(MathUtil.screenWidth / 4) << 8, -(MathUtil.screenWidth / 4) << 8, MathUtil.screenWidth / 3 << 8, MathUtil.screenWidth / 4 << 8, MathUtil.screenWidth / 4 << 8};
      int[] offsetsY = {-(MathUtil.screenHeight / 3) << 8, -(MathUtil.screenHeight / 4) << 8, -(MathUtil.screenHeight / 4) << 8, MathUtil.screenHeight / 3 << 8, MathUtil.screenHeight / 4 << 8, MathUtil.screenHeight / 4 << 8, 0, -(MathUtil.screenHeight / 8) << 8, MathUtil.screenHeight / 8 << 8, 0, -(MathUtil.screenHeight / 8) << 8, MathUtil.screenHeight / 8 << 8};
      // Achievement indices: kill thresholds, combo thresholds, ten single achievements, level combo thresholds
      comboAchievementIndex = 0 + killThresholds.length;
      // With two kill thresholds and two combo thresholds, this comes to 4, so the ten single
      // achievements take indices 4 through 13.
      comicsAchievementIndex = comboAchievementIndex + comboThresholds.length;
      zeroStatsAchievementIndex = comicsAchievementIndex + 1;
      triggerUsedAchievementIndex = zeroStatsAchievementIndex + 1;
      finalAchievementIndex = triggerUsedAchievementIndex + 1;
      firstStatBit = finalAchievementIndex + 1;
      secondStatBit = firstStatBit + 1;
      thirdStatBit = secondStatBit + 1;
      bossKillAchievementIndex = thirdStatBit + 1;
      powerKillAchievementIndex = bossKillAchievementIndex + 1;
      triggerUnlockAchievementIndex = powerKillAchievementIndex + 1;
      // With the current tables this is 14, and achievementCount comes to 16. Adding a threshold
      // to any of the three arrays shifts every index computed after it.
      bonusAchievementIndex = triggerUnlockAchievementIndex + 1;
      achievementCount = bonusAchievementIndex + bonusThresholds.length;
      // This is a public copy of the count. Writing to either field later does not change the
      // other.
      achievementTotal = achievementCount;
   }

   private static String[] messageBodies = new String[5];
   private static String[] messageTitles = new String[5];
   private static int[] messageTypes = new int[5];
   private static int[] messageArgs = new int[5];
   private static int[] messageTimers = new int[5];
   /**
    * Holds the phase of each of the 5 message slots: -1 free, 0 slide-in, 1 hold, 2 slide-out.
    */
   private static int[] messageStates = new int[5];
   private static int[] messageXs = new int[5];
   private static int[] messageYs = new int[5];
   private static int[] messageStartXs = new int[5];
   private static int[] messageStartYs = new int[5];
   private static int[] messageEndXs = new int[5];
   private static int[] messageEndYs = new int[5];
   /**
    * These are read once, when the class initializes. A later change to MathUtil.screenWidth or
    * screenHeight does not reach these copies.
    */
   private static int lineMaxX = MathUtil.screenWidth;
   private static int lineMaxY = MathUtil.screenHeight;
   private static int[] lineX = new int[3];
   private static int[] lineY = new int[3];
   private static int[] lineLength = new int[3];
   private static int[] flashSequence = new int[]{10790052, 6052956, 4079166, 2368548};
   private static int[] bgTileColors = new int[]{-1996488705, -1426063361};
   private static boolean flashActive = false;
   private static int bgIndex = 0;
   private static int flashTimer = 0;
   private static int bgMode = 0;
   private static int[][] bgTiles;
   private static boolean allLevelsUnlocked = false;
   private static int unlockLevelsIndex = 0;
   /**
    * This table and the key sequence tables below each have a position counter declared just
    * before them.
    */
   private static int[] unlockLevelsSequence = new int[]{8, 14, 13, 14, 9, 9};
   public static boolean keySeq2Entered = false;
   private static int keySeq2Index = 0;
   private static int[] keySeq2 = new int[]{12, 8, 10, 10, 8};
   private static int levelSkipIndex = 0;
   private static int[] levelSkipSequence = new int[]{8, 9, 8, 14, 10, 14};
   private static int scoreCheatIndex = 0;
   private static int[] scoreCheatSequence = new int[]{13, 12, 15, 9, 13};
   private static int toggleIndex = 0;
   private static int[] toggleSequence = new int[]{12, 12, 9, 10, 10, 14};
   private static int allComicsIndex = 0;
   private static int[] allComicsSequence = new int[]{8, 12, 12, 10, 8, 13};
   private static int barTimer;
   private static int pageIndex = 0;
   private static int keyRepeatTimer = 0;
   private static boolean pauseOpened;
   private static boolean statsEditable;
   private static boolean pagesFromMainMenu;
   public static boolean altLookEnabled;
   private static boolean lookOpenedFromOptions;
   private static byte igpVisited = 0;
   private static boolean centeredCaption = false;
   private static Image fadeTopImage;
   private static Image fadeRampImage;
   public static boolean introPlayed;
   private static String scoreText;
   private static int cameraHalfWidth;
   private static int cameraHalfHeight;
   public static int battlezoneId = -1;
   public static int battlezoneWave = 0;
   private static boolean letterboxEnabled = true;
   public static int displayMode;
   private static boolean missionMode = false;
   public static boolean isScrollingRight;
   public static int noticeTimer;
   private static boolean altDisplay;
   private static boolean blinkOn;
   private static boolean blinkPending;
   private static int blinkTimer;
   private static boolean tutorialFromExtras;
   public static boolean bossSpriteActive = false;
   private static int cinemaCount;
   private static int achievedCount;
   private static int comicCount;
   private static int[] viewInsetRect;
   private static Image[] images;
   public static Sprite[] sprites;
   private static Sprite tilesetSprite;
   private static byte[] decodedNibbles = null;
   private static TileLayer menuAnimation;
   private static TileLayer barSprite;
   public static TileLayer arrowEffect;
   private static TileLayer cursorSprite;
   private static TileLayer dustEffect;
   private static TileLayer logoSprite = null;
   public static TileLayer panelFigure;
   public static TileLayer bossSprite;
   public static boolean isSoundEnabled;
   public static boolean enemyFreezeFlag;
   public static boolean followTargetEnabled;
   public static boolean bombRaidActive;
   public static boolean stormActive;
   public static boolean endOfLevelFlag;
   public static boolean keySoftRight;
   private static int lightningTarget;
   public static Enemy followTarget;
   private static int lightningTimer;
   private static int bombTimer;
   public static int bestScore;
   public static int bestTime;
   public static int ambientTimer = 50;
   public static int bonusPoints;
   public static int attackStat;
   public static int healthStat;
   public static int powerStat;
   private static int selectedStat;
   public static Enemy[] entities;
   private static boolean dimPending;
   /**
    * Wrapped text of the current message.
    */
   public static String messageText;
   public static int textLineHeight;
   private static int animState;
   private static int speakerId;
   private static int letterboxState;
   private static int letterboxStep;
   public static int targetLayer = 0;
   public static int layerStepInterval = 1;
   public static int layerStepSize = 1;
   public static int comicFlags = 0;
   /**
    * Holds one bit per achievement index and is persisted by writeSave. Achievement indexes must
    * stay below 32.
    */
   private static int achievementFlags = 0;
   private static int gridOffsetY = 0;
   private static int savedBonusPoints;
   private static int savedAttackStat;
   private static int savedHealthStat;
   private static int savedPowerStat;
   private static boolean awaitKeyRelease;
   public static Enemy targetActor = null;
   public static Enemy lastHitEnemy = null;
   private static boolean isDialogOpen = false;
   public static int dialogIndex = -1;
   private static int[] dialogButtons = new int[]{85, 86, 87};
   private static boolean comboShown = false;
   private static String[] levelPackFiles = new String[]{"/14", "/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", "/23", "/24", "/25", "/26", "/27", "/28", "/29", "/30", "/31", "/32", "/33", "/34", "/35", "/36", "/37", "/38", "/39"};
   private static String[] charMapFiles = new String[]{"/10", "/11", "/12", "/13"};
   /**
    * This pairs by position with charMapFiles, and both hold four entries.
    */
   private static int[] charMapCounts = new int[]{8, 3, 6, 3};
   private static int[] scriptSoundIds = new int[]{0, 1, 2, 3, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 14, 4, 5, 6, 7, 6, 9, 10, 31, 32, 33, 34, 35, 36};
   /**
    * This table and the three that follow each hold 26 entries, the same count as levelIndexMap
    * and levelPackFiles. A change to the number of entries in one has to be made in all of them.
    */
   private static int[] stageBaseIds = new int[]{0, 3, 15, 2, 4, 4, 14, 16, 5, 16, 13, 0, 7, 3, 5, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static int[] levelEnemyCounts = new int[]{1, 5, 1, 4, 9, 1, 1, 1, 10, 1, 1, 1, 1, 5, 7, 1, 7, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static int[] tilesetPalettes = new int[]{0, 0, 2, 0, 0, 0, 1, 2, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] levelMusicIds = new int[]{2, 5, 0, 3, 2, 1, 4, 0, 5, 0, 6, 0, 5, 0, 0, 0, 0, 0, 0, 2, 1, 3, 4, 1, 0, 5};
   private static int levelMusicId;
   public static int loadProgress;
   static int[][] loadingScreenData;
   static short[][] levelFrameData;
   private static TileLayer levelCard;
   static boolean bonusPending;
   static int scrollMaxX;
   static int scrollMinX;
   private static boolean screenDirty = false;
   private static int tickAccumulator;
   public static int playMode;
   public static int previousPlayMode;
   private static boolean cameraDirty = false;
   public static boolean gameOver = false;
   private static boolean pendingMenuMusic = false;
   private static boolean continueOffered = false;
   public static int currentLevel = 0;
   public static Enemy cameraActor;
   public static Enemy player;
   public static int viewWidth;
   public static int viewHeight;
   public static byte[] saveData;
   /**
    * The scripts' TEMP values (command 119 sets them; 104, 105 and 112 read them), as many as saveData's slots.
    */
   private static int[] tempValues = new int[50];
   private static boolean conditionFlag;
   private static boolean conditionAndMode;
   private static int conditionValue1;
   private static int conditionValue2;
   private static TileLayer captionBox;
   private static int captionFirstLine;
   private static int textLineCount;
   public static String pagedText = null;
   private static short[] captionLines = new short[100];
   public static short[] textLines = null;
   public static int pageLineCount;
   private static int captionPhase;
   public static Enemy[] effectActors;
   static int elapsedSeconds;
   static int stateCounter = -50000;
   static short killCount;
   private static int transitionType = -1;
   private static int transitionFramesLeft = 0;
   private static int transitionLength = 0;
   private static int flashCount = 0;
   private static int[] fadeStrip;
   static long raceTimeLeft;
   static long elapsedMillis;
   static int fps;
   private static int shakeAmplitude;
   /**
    * Counts down once per updateCamera call while a shake is active.
    */
   private static int shakeTimer;
   public static TileLayer qteSprite = null;
   public static int qteDirection;
   public static boolean qteActive;
   public static boolean qteSucceeded;
   private static TileLayer pagingCursor = null;
   private static int qteHoldTime;
   private static int igpScrollX;
   private static int[] animFrames = null;
   /**
    * The first row rises by 10 from 10 to 50, and the second row falls by 30 from 360 to 240. Each
    * row has five entries.
    */
   private static int[][] starThresholds = new int[][]{{10, 20, 30, 40, 50}, {360, 330, 300, 270, 240}};

   /**
    * Any exception from SoundPlayer.release is swallowed so that isReleased is still set to
    * true when the release fails.
    */
   protected final void releaseResources() {
      try {
         SoundPlayer.release();
      } catch (Exception e) {}
      MathUtil.isReleased = true;
   }

   /**
    * The argument is stored in requestedState and stateChangePending is raised. gameMode is not
    * touched here.
    */
   public static void requestState(int state) {
      requestedState = state;
      stateChangePending = true;
   }

	// event: 0 = enter state, 1 = update, 2 = paint, 3 = leave state
	private void onStateEvent(int event) {
		// gameState picks the screen. The numbers match those stored in targetState and
		// passed to requestState.
		switch (gameState) {
		case 1:
			if (event == 0) {
				loadPackageRange("/1", 0, 1);
				charEncoding = "UTF-8";
				images = new Image[2];
				sprites = new Sprite[14];
				openFile("/4");
				sprites[0] = loadSprite(0, 1, true, true);
				closeFile();
				pauseOpened = false;
			}
			if (event == 1) {
				requestState(2);
			}
			if (event == 2) {
				logoSprite = new TileLayer(sprites[0], 0, 0);
				logoSprite.setSequence(0, 1);
				logoSprite.offsetX = screenWidth >> 1;
				// Subtraction binds tighter than the shift, so this is (screenHeight - frame
				// height) / 2, which centres the frame vertically.
				logoSprite.offsetY = screenHeight - sprites[0].getFrameHeight(0) >> 1;
				// setColor keeps the low 24 bits, so -1 is white and -16777216 is black.
				graphics.setColor(-1);
				fillRect(0, 0, screenWidth, screenHeight);
				logoSprite.draw();
			}
			return;
		case 2:
			if (event == 0) {
				screenDirty = true;
				viewInsetRect = new int[4];
				loadPackageRange("/1", 0, 1);
			}
			if (event == 1 && stateElapsedMs > 11000 && !flushPendingStage()) {
				targetState = 3;
				loadType = 0;
				requestState(4);
			}
			if (event == 2) {
				// The paint phases follow stateElapsedMs: before 3.5 s the save and text are loaded,
				// up to 7 s the logo is drawn and the fonts are loaded, and after that the message
				// shows. Update leaves the state after 11 s.
				if (stateElapsedMs < 3500) {
					resetSave();
					loadSave();
					setSoundFlag(false);
					try {
						loadTextPackage(new StringBuffer().append("/").append(MathUtil.toFileName(saveData[0])).toString(), 0);
					} catch (Exception ex) {
					}
					clearMessages();
					openFile("/4");
					sprites[12] = loadSprite(1, 1, true, true);
					closeFile();
					screenDirty = false;
				} else if (stateElapsedMs < 7000) {
					graphics.setColor(-1);
					fillRect(0, 0, screenWidth, screenHeight);
					sprites[12].drawFrame(graphics, 0, screenWidth >> 1, UiMetrics.halfHeight, 0, 0, 0);
					openFile("/2");
					sprites[2] = loadSprite(1, 7, false, true);
					sprites[1] = loadSprite(2, 3, false, true);
					sprites[3] = loadSprite(3, 3, false, false);
					short[] palette = (short[]) getResource(0);
					sprites[1].setPalette(palette);
					sprites[2].setPalette(palette);
					sprites[3].setPalette(palette);
					sprites[3].charSpacing = 8;
					sprites[2].charSpacing = 7;
					sprites[1].lineSpacing = 3;
					sprites[2].lineSpacing = 4;
					sprites[3].lineSpacing = 4;
					closeFile();
				} else {
					graphics.setColor(-16777216);
					fillRect(0, 0, screenWidth, screenHeight);
					// delayTimer 66 marks that the message is already laid out, so the wrap runs
					// once. Other states write 1 to delayTimer, which forces a new layout.
					if (delayTimer != 66) {
						delayTimer = 66;
						messageText = getItemString(27);
						sprites[3].measureText(messageText, null);
						textLineHeight = sprites[1].getLineHeight();
						textLines = sprites[3].splitLines(messageText, screenWidth - 30);
					}
					sprites[3].setPalette(0);
					sprites[3].drawLines(graphics, messageText, textLines, (screenWidth >> 1) + 10, screenHeight >> 1, 0,
							9999, 3, -1);
				}
			}
			// Release the logo resources when leaving the state
			if (event == 3) {
				logoSprite = null;
				sprites[0] = null;
				sprites[12] = null;
			}
			return;
		case 3:
			if (event == 0) {
				setSoftKeyLabels(-1, -1, false);
				pendingMenuAction = 2;
				showChoiceBox(13, 0, false);
				dialogOpen = true;
				animState = 1;
			}
			if (event == 1) {
				if (dialogAnswered) {
					dialogAnswered = false;
					if (dialogTextId == 13) {
						if (dialogChoice == 1) {
							setSoundFlag(true);
							playSound(0, true);
						} else {
							setSoundFlag(false);
						}
					}
				}
				int key = getPressedKey();
				if ((key == 5) || (key == 11)) {
					requestState(6);
				}
			}
			if (event == 2) {
				graphics.drawImage(images[0], 0, 0, 0);
				// Bit 9 of the clock flips every 512 ms, so the prompt shows for 512 ms and then
				// hides for 512 ms. Bit 8 below flips every 256 ms.
				if (!dialogOpen && (System.currentTimeMillis() & 0x200L) != 0L) {
					drawSpriteString(2, 0, getItemString(24), screenWidth >> 1, screenHeight - 75, 3);
					drawSpriteString(2, 0, getItemString(29), screenWidth >> 1, screenHeight - 53, 3);
				}
			}
			return;
		case 4:
			if (event == 0) {
				setSoftKeyLabels(-1, -1, false);
				int startStage = loadType;
				loadFinished = false;
				targetStatePending = true;
				cursorY = 0;
				loadPhase = startStage;
				loadStepLabel = "";
				switch (loadPhase) {
				case 0:
					sprites[12] = null;
					loadStepCount = 44;
					fullClear = true;
					break;
				case 1:
					images[0] = null;
					sprites[13] = null;
					loadStepCount = 60;
					fullClear = false;
					break;
				case 2:
					loadStepCount = 4;
					fullClear = true;
					break;
				default:
					break;
				}
				loadScreenShown = true;
				stopAudio();
				stopAudio();
				// Stage 1 shows the level card and waits for key 5 or 11 before flushPendingStage
				// can run.
				if (loadType == 1 || loadPhase == 1) {
					if (levelCard == null) {
						levelCard = new TileLayer(sprites[7], 0, 0);
					}
					levelCard.setSequence(loadingScreenData[currentLevel][0], 1);
				}
				sprites[1].setPalette(0);
			}
			if (event == 3) {
				loadType = 4;
			}
			if (event == 1) {
				loadNextStep();
				if (loadType == 1 || loadPhase == 1) {
					int key = getPressedKey();
					if ((key != 5) && (key != 11)) {
						return;
					}
				}
				if (loadFinished && !wasInterrupted) {
					flushPendingStage();
				}
			}
			if (event == 2 && loadScreenShown) {
				setClip(0, 0, screenWidth, screenHeight);
				if (fullClear || wasInterrupted) {
					graphics.setColor(0);
					fillRect(0, 0, screenWidth, screenHeight);
				}
				if (loadType != 1 && loadPhase != 1) {
					if (loadScreenShown && loadType != 3) {
						new StringBuffer().append(" loading_Type ").append(loadType);
						// Bar width scales cursorY out of loadStepCount onto 180 px and is clamped.
						// With loadStepCount 44 and cursorY 22 the bar is 90 px.
						int endAt = 180 * cursorY / loadStepCount;
						if (endAt > 180) {
							endAt = 180;
						}
						// Progress bar: frame, inner background, filled part and a moving highlight
						fillGradient(30, 294, 180, 12, 5616851, 5616851, 8, 1);
						fillGradient(31, 295, 177, 10, 0, 0, 8, 1);
						if (endAt > 12) {
							fillGradient(30, 294, endAt, 12, 10034432, 10034432, 8, 1);
						}
						graphics.setColor(16743201);
						fillRect(31, 295, endAt - 42 - 2, 10);
						// The 41 px highlight ends at the right end of the fill. The clip holds it
						// inside the inner area from x 31 to 207. At endAt 180 it spans x 167 to
						// 207.
						int highlightX = 30 + (endAt - 42 - 1);
						setClip(31, 294, 177, 12);
						fillGradient(highlightX, 295, 41, 10, 16743201, 16766243, 8, 1);
						setClip(0, 0, screenWidth, screenHeight);
					}
				} else {
					int[] slotIds = { 0, 0, 0, 0 };
					levelCard.draw();
					sprites[2].drawString(graphics, getItemString(130 + currentLevel), screenWidth >> 1, 85, 3, true);
					String text = sprites[1].wrapText(getItemString(274 + currentLevel), 185);
					sprites[1].drawText(graphics, text, (screenWidth >> 1) + 3, (screenHeight >> 1) + 10 + 22, 3);
					graphics.setColor(2856397);
					fillRect((screenWidth >> 1) - (screenWidth >> 2), 280, screenWidth >> 1, 20);
					if (targetStatePending && loadFinished && (System.currentTimeMillis() & 0x100L) != 0L) {
						drawSpriteString(1, 0, getItemString(48), screenWidth >> 1, 282, 17);
						return;
					}
					if (!loadFinished) {
						// Percent is rounded down to tens, and anything above 95 shows as 100. For
						// example, 57 shows 50, 93 shows 90 and 96 shows 100.
						int pct = 100 * cursorY / loadStepCount;
						int percent;
						if (pct > 95) {
							percent = 100;
						} else {
							percent = pct / 10 * 10; //Only show tenths increments
						}
						drawSpriteString(1, 0, getItemString(22) + " " + percent + "%", screenWidth >> 1, 282, 17);
						return;
					}
				}
			}
			return;
		case 6:
			if (event == 0) {
				buildMainMenu();
				setSoftKeyLabels(-1, 0, false);
				if (pendingMenuMusic) {
					playSound(0, true);
					pendingMenuMusic = false;
				}
				animState = 1;
				switch (Input.platformId()) {
				case -1:
					removeMenuItem(49, true);
					break;
				case 0:
					// Bit 30 is set in each replacement code. 1073741873 is 0x40000031, whose low
					// 28 bits are 49, so with type 0 the item still lands in the 49/50/51 branch
					// below. Types 1 and 2 mask to 36 and 35.
					replaceMenuItem(49, 1073741873);
					break;
				case 1:
					replaceMenuItem(49, 1073741860);
					break;
				case 2:
					replaceMenuItem(49, 1073741859);
					break;
				default:
					break;
				}
				if (Input.isViewportActive()) {
					// Save byte 48 mirrors whether the viewport is active on every menu entry.
					saveData[48] = 1;
				} else {
					saveData[48] = 0;
				}
				screenDirty = true;
			}
			if (event == 3) {
				savedMenuIndices[0] = currentIndex;
			}
			if (event == 1) {
				if (dialogAnswered) {
					dialogAnswered = false;
					animState = 1;
					if (dialogTextId == 25 && dialogChoice == 1) {
						MathUtil.appState = -1;
						return;
					}
					if (dialogTextId == 71 && dialogChoice == 1) {
						pendingMenuAction = 5;
						showChoiceBox(383, 0, true);
						savedBonusPoints = 0;
						bonusPoints = 0;
						savedAttackStat = 0;
						attackStat = 0;
						savedHealthStat = 0;
						healthStat = 0;
						savedPowerStat = 0;
						Enemy.powerMeter = 0;
						powerStat = 0;
						// Lives are reset to 3 in both the save and Enemy.lives, which must
						// agree.
						saveData[36] = 3;
						Enemy.lives = 3;
						saveData[9] = 0;
						// The four stats are stored big-endian, four bytes each, at
						// saveData[20..35]. The in-memory values are zeroed first, so every byte
						// written here is 0, and writeSave must come after.
						saveData[20] = (byte) (savedBonusPoints >> 24);
						saveData[21] = (byte) (savedBonusPoints >>> 16);
						saveData[22] = (byte) (savedBonusPoints >>> 8);
						saveData[23] = (byte) savedBonusPoints;
						saveData[24] = (byte) (savedAttackStat >> 24);
						saveData[25] = (byte) (savedAttackStat >>> 16);
						saveData[26] = (byte) (savedAttackStat >>> 8);
						saveData[27] = (byte) savedAttackStat;
						saveData[28] = (byte) (savedHealthStat >> 24);
						saveData[29] = (byte) (savedHealthStat >>> 16);
						saveData[30] = (byte) (savedHealthStat >>> 8);
						saveData[31] = (byte) savedHealthStat;
						saveData[32] = (byte) (savedPowerStat >> 24);
						saveData[33] = (byte) (savedPowerStat >>> 16);
						saveData[34] = (byte) (savedPowerStat >>> 8);
						saveData[35] = (byte) savedPowerStat;
						writeSave();
					} else if (dialogTextId == 383 && dialogChoice == 1) {
						// Answer 1 starts at levelIndexMap[16] and answer 0 at levelIndexMap[14].
						// Both go through loader state 4, stage 1.
						currentLevel = levelIndexMap[16];
						stopAudio();
						targetState = 14;
						loadType = 1;
						requestState(4);
					} else if (dialogTextId == 383 && dialogChoice == 0) {
						currentLevel = levelIndexMap[14];
						stopAudio();
						targetState = 14;
						loadType = 1;
						requestState(4);
					}
					if (dialogTextId == 383 && dialogChoice == 2) {
						buildMainMenu();
					}
				} else {
					// Secret key combinations
					boolean cheatEntered;
					cheatCodes: {
						int key = getPressedKey();
						// Each sequence advances on its matching key and restarts from 0 on any
						// other real key; -1 means no key. Completing one ends the frame through
						// the labelled break, so sequences after it are not checked that frame.
						if (key == unlockLevelsSequence[unlockLevelsIndex]) {
							if (++unlockLevelsIndex == unlockLevelsSequence.length) {
								unlockLevelsIndex = 0;
								allLevelsUnlocked = true;
								pendingMenuAction = 2;
								showText(getItemString(72));
								cheatEntered = true;
								break cheatCodes;
							}
						} else if (key != -1) {
							unlockLevelsIndex = 0;
						}
						if (key == keySeq2[keySeq2Index]) {
							if (++keySeq2Index == keySeq2.length) {
								keySeq2Index = 0;
								keySeq2Entered = true;
								pendingMenuAction = 2;
								showText(getItemString(73));
								cheatEntered = true;
								break cheatCodes;
							}
						} else if (key != -1) {
							keySeq2Index = 0;
						}
						if (key == allComicsSequence[allComicsIndex]) {
							if (++allComicsIndex == allComicsSequence.length) {
								allComicsIndex = 0;
								comicFlags = 268435455;
								pendingMenuAction = 2;
								showText(getItemString(74));
								cheatEntered = true;
							} else {
								cheatEntered = false;
							}
						} else {
							if (key != -1) {
								allComicsIndex = 0;
							}
							cheatEntered = false;
						}
					}
					if (cheatEntered) {
						return;
					}
					updateSelection();
					if (getHeldKey() == -1 && awaitKeyRelease) {
						awaitKeyRelease = false;
						clearKeys();
					}
					int key = getPressedKey();
					if ((key == 18 || key == 5 || key == 11) && !awaitKeyRelease) {
						// Choices are taken only once the menu animation has reached sequence 9.
						// Before that the frame returns early, skipping updateMenuAnimation.
						if (menuAnimation.sequence != 9) {
							return;
						}
						// Item codes carry flag bits above bit 27, so every comparison masks with
						// 0xFFFFFFF and compares only the low 28 bits.
						if ((itemCodes[currentIndex] & 0xFFFFFFF) == 33) {
							savedMenuIndices[0] = currentIndex;
							missionMode = false;
							// With no saved progress, the level choice at 383 is shown directly.
							// Otherwise confirmation 71 comes first, and its yes answer resets the
							// stats and then shows 383.
							if (saveData[9] == 0) {
								pendingMenuAction = 5;
								showChoiceBox(383, 0, true);
							} else {
								pendingMenuAction = 5;
								showChoiceBox(71, 0, true);
							}
						} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 77) {
							missionMode = false;
							// Continue uses saveData[9] as an index into levelIndexMap and seeds
							// the random generator from the frame counter.
							currentLevel = levelIndexMap[saveData[9]];
							stopAudio();
							setRandomSeed(animFrame);
							targetState = 14;
							loadType = 1;
							requestState(4);
						} else if ((itemCodes[currentIndex] & 0xFFFFFFF) != 49 && (itemCodes[currentIndex] & 0xFFFFFFF) != 50
								&& (itemCodes[currentIndex] & 0xFFFFFFF) != 51) {
							if ((itemCodes[currentIndex] & 0xFFFFFFF) == 45) {
								missionMode = true;
								savedMenuIndices[6] = 0;
								// targetState is set to a state number of this switch, paired
								// with starting menu sequence 10.
								pendingMenuAction = 4;
								targetState = 7;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 38) {
								savedMenuIndices[2] = 0;
								pendingMenuAction = 4;
								targetState = 8;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 333) {
								savedMenuIndices[9] = 0;
								pendingMenuAction = 4;
								targetState = 23;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 39) {
								pagesFromMainMenu = true;
								pendingMenuAction = 4;
								targetState = 24;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 41) {
								pendingMenuAction = 4;
								targetState = 15;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 43) {
								pendingMenuAction = 5;
								showChoiceBox(25, 0, true);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 44) {
								stopAudio();
								targetState = 18;
								loadType = 1;
								requestState(4);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 46) {
								pendingMenuAction = 4;
								targetState = 13;
								menuAnimation.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 47) {
								pendingMenuAction = 4;
								targetState = 21;
								menuAnimation.setSequence(10, 1);
							}
						} else {
							stopAudio();
							igpVisited = 1;
							writeSave();
							requestState(27);
						}
					}
				}
				updateMenuAnimation(true);
			}
			if (event == 2) {
				boolean viewportActive = Input.isViewportActive();
				if (screenDirty || viewportActive || wasInterrupted) {
					graphics.drawImage(images[0], 0, 0, 0);
					if (!dialogOpen) {
						drawMenuAnimation(graphics, -2135944429, -1);
						// The item list appears once the menu opening reaches sequence 9, or
						// sequence 8 past frame 3.
						if (menuAnimation.sequence == 9 || menuAnimation.sequence == 8 && menuAnimation.frame > 3) {
							drawItemList(graphics, Collidable.MENU_CENTER_ROW_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
						}
					}
					screenDirty = false;
				}
			}
			return;
		case 7:
			runLevelSelectScreen(event);
			return;
		case 8:
			if (event == 0) {
				if (saveData[9] != 0) {
					hasShownTutorial = false;
				} else {
					hasShownTutorial = true;
				}
				hasShownTutorial = false;
				if (false) {
					setMenu(2, optionsMenuItemsNoReset, 7);
				} else {
					setMenu(2, optionsMenuItems, 7);
				}
				setSoftKeyLabels(2, 0, false);
				animState = 1;
				screenDirty = true;
			}
			if (event == 3) {
				savedMenuIndices[2] = currentIndex;
			}
			if (event == 1) {
				if (dialogAnswered) {
					dialogAnswered = false;
					animState = 1;
					if (dialogTextId == 69 && dialogChoice == 1) {
						killCount = 0;
						resetKeepingHeader();
						writeSave();
						hasShownTutorial = true;
						savedMenuIndices[0] = 3;
						hasShownTutorial = false;
						if (false) {
							setMenu(2, optionsMenuItemsNoReset, 7);
						} else {
							setMenu(2, optionsMenuItems, 7);
						}
						showText(getItemString(70));
						dialogOpen = true;
					}
				} else {
					updateSelection();
					int key = getPressedKey();
					if ((key != 18) && (key != 5) && (key != 11)) {
						if (key == 19) {
							pendingMenuAction = 4;
							targetState = 6;
							menuAnimation.setSequence(10, 1);
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
						savedMenuIndices[3] = isSoundOn() ? 0 : 1;
						delayTimer = 1;
						pendingMenuAction = 4;
						targetState = 9;
						menuAnimation.setSequence(10, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 66) {
						pendingMenuAction = 5;
						showChoiceBox(69, 0, true);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 21) {
						savedMenuIndices[10] = altLookEnabled ? 1 : 0;
						pendingMenuAction = 4;
						targetState = 26;
						menuAnimation.setSequence(10, 1);
						lookOpenedFromOptions = true;
					}
				}
				updateMenuAnimation(true);
			}
			if (event == 2 && (screenDirty || wasInterrupted)) {
				graphics.drawImage(images[0], 0, 0, 0);
				fillTileBuffer(-1879048192);
				drawTiledArea(0, 0, screenWidth, screenHeight);
				if (!dialogOpen && !dialogAnswered) {
					drawMenuAnimation(graphics, -2135944429, -1);
					sprites[2].drawString(graphics, getItemString(38), screenWidth >> 1, Collidable.TITLE_Y, 3, true);
					if (menuAnimation.sequence == 9 || menuAnimation.sequence == 8 && menuAnimation.frame > 3) {
						drawItemList(graphics, Collidable.MENU_CENTER_ROW_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
					}
					setClip(0, 0, screenWidth, screenHeight);
				} else {
					drawBoxSoftKeyLabels(graphics);
				}
				screenDirty = false;
			}
			return;
		case 9:
			if (event == 0) {
				setMenu(3, soundMenuItems, 7);
				setSoftKeyLabels(2, 0, false);
				animState = 1;
				screenDirty = true;
			}
			if (event == 1) {
				updateSelection();
				int key = getPressedKey();
				int confirmKey = getPressedKey();
				if ((confirmKey != 18) && (confirmKey != 5) && (confirmKey != 11)) {
					if (key == 19) {
						pendingMenuAction = 4;
						targetState = 8;
						menuAnimation.setSequence(10, 1);
					}
				} else {
					if ((itemCodes[currentIndex] & 0xFFFFFFF) == 19) {
						// delayTimer 1 is set by the options screen before this state is opened.
						// Turning sound on also writes save byte 1 as 1.
						switch (delayTimer) {
						case 1:
							setSoundFlag(true);
							storeSoundFlag(1, 1);
							playSound(0, true);
							break;
						default:
							break;
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 20) {
						switch (delayTimer) {
						case 1:
							stopAudio();
							setSoundFlag(false);
							storeSoundFlag(1, 0);
							break;
						default:
							break;
						}
					}
					pendingMenuAction = 4;
					targetState = 8;
					menuAnimation.setSequence(10, 1);
				}
				updateMenuAnimation(true);
			}
			if (event == 2 && (screenDirty || wasInterrupted)) {
				graphics.drawImage(images[0], 0, 0, 0);
				fillTileBuffer(-1879048192);
				drawTiledArea(0, 0, screenWidth, screenHeight);
				drawMenuAnimation(graphics, -2135944429, -1);
				if (menuAnimation.sequence == 9 || menuAnimation.sequence == 8 && menuAnimation.frame > 3) {
					drawItemList(graphics, Collidable.MENU_CENTER_ROW_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
				}
				setClip(0, 0, screenWidth, screenHeight);
				switch (delayTimer) {
				case 1:
					sprites[2].drawString(graphics, getItemString(14), screenWidth >> 1, Collidable.TITLE_Y, 3, true);
					break;
				default:
					break;
				}
				screenDirty = false;
			}
			return;
		case 10:
			if (event == 0) {
				// After the pause, keys pressed in the meantime are dropped so the key that opened
				// the menu is not acted on again.
				System.out.println("Sleep for a bit");
				try {
					Thread.sleep(250L);
				} catch (Exception ex) {
				}
				clearKeys();
				setMenuWithMode(4, pauseMenuItems, 3, 2);
				menuAnimation.setSequence(17, 1);
				setSoftKeyLabels(2, 0, false);
				stopAudio();
				stopAudio();
				animState = 1;
				screenDirty = true;
				fillTileBuffer(-1946157056);
				introPlayed = true;
				transitionType = -1;
				transitionFramesLeft = 0;
			}
			if (event == 3) {
				savedMenuIndices[4] = 0;
			}
			if (event == 1) {
				if (dialogAnswered) {
					dialogAnswered = false;
					animState = 1;
					if (dialogTextId == 80 && dialogChoice == 1) {
						loadType = 2;
						targetState = 6;
						tutorialFromExtras = false;
						requestState(4);
						return;
					}
					if (dialogTextId == 25 && dialogChoice == 1) {
						MathUtil.appState = -1;
						return;
					}
				} else {
					updateSelection();
					int key = getPressedKey();
					if ((key != 18) && (key != 5) && (key != 11)) {
						if (key == 19) {
							pendingMenuAction = 4;
							targetState = 14;
							menuAnimation.setSequence(19, 1);
							introPlayed = true;
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 78) {
						pendingMenuAction = 4;
						targetState = 14;
						menuAnimation.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
						pendingMenuAction = 4;
						targetState = 12;
						savedMenuIndices[3] = isSoundOn() ? 0 : 1;
						menuAnimation.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 39) {
						pendingMenuAction = 4;
						targetState = 24;
						pagesFromMainMenu = false;
						menuAnimation.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 31) {
						pendingMenuAction = 5;
						showChoiceBox(80, 0, true);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 43) {
						pendingMenuAction = 5;
						showChoiceBox(25, 0, true);
					}
					updateMenuAnimation(true);
				}
			}
			if (event == 2 && (screenDirty || wasInterrupted)) {
				renderScene();
				if (!dialogOpen) {
					drawMenuAnimation(graphics, -2135944429, -1);
					if (menuAnimation.sequence == 18 || menuAnimation.sequence == 17 && menuAnimation.frame > 0) {
						sprites[2].drawString(graphics, getItemString(75), screenWidth >> 1, Collidable.TITLE_Y + 10, 17, true);
						paintStatsPanel();
					}
					setClip(0, 0, screenWidth, screenHeight);
				}
				screenDirty = false;
			}
			return;
		case 11:
			if (event == 0) {
				setMenuWithMode(2, optionsMenuItems, 3, 2);
				removeMenuItem(66, true);
				removeMenuItem(21, true);
				setSoftKeyLabels(2, 0, false);
				animState = 1;
				currentIndex = 0;
				scrollOffset = 0;
				screenDirty = true;
			}
			if (event == 3) {
				savedMenuIndices[2] = currentIndex;
			}
			if (event == 1) {
				updateSelection();
				int key = getPressedKey();
				if ((key != 18) && (key != 5) && (key != 11)) {
					if (key == 19) {
						pendingMenuAction = 4;
						targetState = 10;
						menuAnimation.setSequence(19, 1);
					}
				} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
					savedMenuIndices[3] = isSoundOn() ? 0 : 1;
					delayTimer = 1;
					pendingMenuAction = 4;
					targetState = 12;
					menuAnimation.setSequence(19, 1);
				}
				updateMenuAnimation(true);
			}
			if (event == 2 && (screenDirty || wasInterrupted)) {
				renderScene();
				graphics.setColor(0);
				// Black bars 40 px high cover the top and bottom of the scene behind the menu.
				fillRect(0, 0, screenWidth, 40);
				fillRect(0, screenHeight - 40, screenWidth, 40);
				drawMenuAnimation(graphics, -2135944429, -1);
				if (menuAnimation.sequence == 18 || menuAnimation.sequence == 17 && menuAnimation.frame > 0) {
					sprites[2].drawString(graphics, getItemString(38), screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
					paintStatsPanel();
				}
				setClip(0, 0, screenWidth, screenHeight);
				screenDirty = false;
			}
			return;
		case 12:
			runPauseSoundScreen(event);
			return;
		case 13:
			runAchievementScreen(event);
			return;
		case 14:
			if (event == 0) {
				Enemy.debugMode = false;
				setSoftKeyLabels(-2, -1, false);
				loadType = 4;
				letterboxStep = 0;
				cinemaCount = 0;
				letterboxState = 0;
				if (previousState == 10) {
					if (isSoundOn()) {
						TileLayer.resetLayers(0);
					}
				} else {
					levelMusicId = levelMusicIds[currentLevel];
				}
				playSound(levelMusicId, true);
				pauseOpened = false;
				Enemy.halted = false;
				cameraTarget = player;
				if (cinemaSkippable && (playMode == 2 || playMode == 1 && previousPlayMode == 2)) {
					setSoftKeyLabels(-2, 5, false);
				}
				if (previousState == 4) {
					transitionType = 1;
				}
				letterboxEnabled = true;
			}
			if (event == 1) {
				// Move layered enemies step by step towards the target layer
				for (int i = 0; i < 44; i++) {
					if (Enemy.propUsed[i] && Enemy.propRaisable[i]) {
						int layer = Enemy.propActors[i].getAltitudePixels();
						if (layerStepInterval == 0) {
							Enemy.propActors[i].setAltitudePixels(layer);
						} else if (animFrame % layerStepInterval == 0) {
							int diff = targetLayer - layer;
							// Step is the smaller of |diff| and layerStepSize, so a layer never
							// overshoots its target. Layer 10 with target 3 and step size 2
							// becomes 8. An interval of 0 leaves every layer where it is.
							int step = (diff < 0 ? -diff : diff) > layerStepSize ? layerStepSize : diff < 0 ? -diff : diff;
							if (diff > 0) {
								Enemy.propActors[i].setAltitudePixels(layer + step);
							} else if (diff < 0) {
								Enemy.propActors[i].setAltitudePixels(layer - step);
							}
						}
					}
				}
				// Quick time event: either hold the key or press it once
				boolean qteDone = false;
				if (qteDirection > -1 && qteActive) {
					if (qteHoldTime > 0) {
						int held = getHeldKey();
						// Hold mode passes if the held key is 6 + qteDirection or the alternate
						// key for that direction: 2 pairs with 1, 6 with 4, 4 with 3, 8 with 2,
						// and 5 with 5. Releasing resets the timer to 250, so the key must stay
						// down for 250 ms in one go.
						if (held != 6 + qteDirection && (qteDirection != 2 || held != 1) && (qteDirection != 6 || held != 4)
								&& (qteDirection != 4 || held != 3) && (qteDirection != 8 || held != 2)
								&& (qteDirection != 5 || held != 5)) {
							qteHoldTime = 250;
						} else {
							qteHoldTime -= frameDelta;
							new StringBuffer().append("HOLDING QTEkey. Time left = ").append(qteHoldTime);
						}
						if (qteHoldTime <= 0) {
							qteDone = true;
						}
					} else {
						int key = getPressedKey();
						// Press mode uses the same direction-to-key pairs as hold mode. Both lists
						// must be kept in step.
						if (key == 6 + qteDirection || qteDirection == 2 && key == 1 || qteDirection == 6 && key == 4
								|| qteDirection == 4 && key == 3 || qteDirection == 8 && key == 2
								|| qteDirection == 5 && key == 5) {
							qteDone = true;
						}
					}
					if (qteDone) {
						qteSucceeded = true;
						qteSprite.setSequence(32 + qteDirection, -1);
						delayTicks = 1500;
						qteActive = false;
						clearKeys();
					}
				}
				boolean tick = false;
				// Game logic advances in fixed 66 ms ticks, and slow motion halves the time
				// credited. At 50 ms per frame the accumulator goes 50, then 100, which gives a
				// tick and leaves 34. Only one tick is taken per frame, and the modulo drops any
				// whole extra ticks.
				if ((tickAccumulator += frameDelta >> (Enemy.slowMotionTime > 0 ? 1 : 0)) >= 66) {
					tickAccumulator %= 66;
					tick = true;
				}
				// Ambient effects occur only on levelIndexMap[12] in camera modes 0 and 2, every
				// 50 to 150 updates.
				if (currentLevel == levelIndexMap[12] && (playMode == 0 || playMode == 2)) {
					if (ambientTimer > 0) {
						ambientTimer--;
					} else {
						startScreenFlash();
						ambientTimer = random(50, 150);
					}
				}
				switch (playMode) {
				case 0:
					if (tick) {
						updateWorld();
					}
					updatePlayerInput();
					break;
				case 1:
					if (speakerId > 0) {
						// Holding 18 skips the whole cinematic only when it is skippable and the
						// return state is 2. Otherwise 11 or 5 closes just the bubble.
						if (previousPlayMode == 2 && cinemaSkippable && isKeyDown(18)) {
							Enemy speaker = Enemy.findById(speakerId);
							speaker.dialogState = 0;
							speaker.dialogTarget = -1;
							setScreenState(previousPlayMode);
							endCinematic();
							resumePlayerControl();
							startCinematic(skipCinematicId, false);
							break;
						}
						if (!wasKeyPressed(11) && !wasKeyPressed(5)) {
							break;
						}
						Enemy speaker = Enemy.findById(speakerId);
						speaker.dialogState = 0;
						speaker.dialogTarget = -1;
						clearKeys();
						new StringBuffer().append("Goto to State = ").append(previousPlayMode);
						// When the default state is 1, it is forced to 0 so that closing a speech
						// bubble cannot re-enter dialog mode.
						if (1 == previousPlayMode) {
							previousPlayMode = 0;
							new StringBuffer().append("Fail Safe from getting stuck in Dialog Mode = ").append(previousPlayMode);
						}
						setScreenState(previousPlayMode);
						if (currentLevel == levelIndexMap[16]) {
							player.setState(0);
						}
						break;
					}
					captionBox.advance(frameDelta);
					switch (captionPhase) {
					case 0:
						// Text advances only while 11 or 5 is held. Once past textLineCount,
						// progress is stepped back by one pageLineCount so it stays in range, and
						// closing sequence 14 is started.
						if (isKeyDown(11) || isKeyDown(5)) {
							captionFirstLine += pageLineCount;
						}
						if (captionFirstLine >= textLineCount) {
							captionFirstLine -= pageLineCount;
							captionPhase = 2;
							captionBox.setSequence(14, 1);
						}
						break;
					case 1:
						// Phase 1 waits for the opening animation before the looping sequence 13
						// is shown.
						if (captionBox.isDone()) {
							captionPhase = 0;
							captionBox.setSequence(13, -1);
						}
						break;
					case 2:
						if (captionBox.isDone()) {
							setScreenState(previousPlayMode);
							if (currentLevel == levelIndexMap[16]) {
								player.setState(0);
							}
						}
						break;
					default:
						break;
					}
					break;
				case 2:
					if (tick) {
						updateWorld();
						if (cinemaSkippable && isKeyDown(18)) {
							endCinematic();
							resumePlayerControl();
							startCinematic(skipCinematicId, false);
						} else if (updateForegroundTracks()) {
							endCinematic();
						}
						// Shake the camera around the layer position
						if (shakeTimer > 0) {
							shakeTimer--;
							cameraActor.posX = TileLayer.layerState[1][12] << 8;
							cameraActor.posY = TileLayer.getScrollY(1) << 8;
							// Each shake frame starts again from the layer's own position rather
							// than the previous shaken one, so offsets never build up. Positions
							// are fixed point with 8 fraction bits. With shakeAmplitude 3 the offset
							// is random(0, 6) - 3 pixels, shifted left by 8.
							int dx = (random(0, shakeAmplitude << 1) - shakeAmplitude) << 8;
							int dy = (random(0, shakeAmplitude << 1) - shakeAmplitude) << 8;
							cameraActor.posX = cameraActor.posX + dx;
							cameraActor.posY = cameraActor.posY + dy;
							TileLayer.scroll(1, fromFixed(cameraActor.posX), fromFixed(cameraActor.posY));
						}
					}
					break;
				case 3:
					if (tick) {
						if (currentLevel == levelIndexMap[16]) {
							resumePlayerControl();
							break;
						}
						new StringBuffer().append("Ending cinematic, ").append(cinemaCount);
						// cinemaCount counts down ticks. On reaching zero the actor is put in
						// state 23 and the player is unhidden, unfrozen and unlocked before
						// returning to camera mode 0.
						if (--cinemaCount <= 0) {
							cinemaCount = 0;
							cameraActor.onEvent(23, -1);
							Enemy.removeDead();
							setSoftKeyLabels(-2, -1, false);
							if (cinemaCount <= 0) {
								if (currentLevel == levelIndexMap[0] && !followTargetEnabled) {
									player.setState(0);
								}
								player.hidden = false;
								player.frozen = false;
								player.locked = false;
								setScreenState(0);
							} else {
								new StringBuffer().append("GPS = ").append(playMode);
							}
							player.hidden = false;
							if (player.sprite.sequence == 110 || player.sprite.sequence == 111) {
								enemyFreezeFlag = true;
							}
						}
					}
					break;
				case 5:
					if (tick) {
						updateWorld();
					}
					updatePlayerInput();
					break;
				case 6:
					if (tick) {
						updateWorld();
					}
					break;
				default:
					break;
				}
				// Modes 2 and 3 skip the general enemy update here. Mode 2 updates the world
				// itself on ticks.
				if (playMode != 2 && playMode != 3) {
					Enemy.skipUpdate = false;
					Enemy.updateAll();
					Enemy.removeDead();
					if (bombRaidActive) {
						updateBombDrop();
					}
					if (stormActive) {
						// The wave drops when the timer runs out. While 1300 ms or less remain and
						// nothing is spawned, command 123 runs and the target column follows the
						// player, so the strike lands where the player stood at the end.
						if ((lightningTimer -= frameDelta) <= 0) {
							Enemy.spawnWaveAt(1, fromFixed(player.posY) + 100, fromFixed(player.posY + 2) + 100, lightningTarget,
									lightningTarget + 2, screenHeight + 40 + fromFixed(player.baseHeight));
							lightningTimer = countdownPeriod;
						} else if (lightningTimer <= 1300 && Enemy.warningTime <= 0) {
							runCommand(123, 1300, -1, -1, -1);
							lightningTarget = player.column;
						}
					}
				}
				Enemy.sortByDepth(1);
				updateMessages();
				if (bonusPending || barTimer > 0) {
					barSprite.advance(frameDelta);
				}
				updateTimer();
				if (flashActive) {
					switch (bgMode) {
					case 0:
						// The flash waits 50 ms, then advances one step every 50 ms until
						// flashSequence is used up.
						if ((flashTimer += frameDelta) >= 50) {
							flashTimer = 0;
							bgMode = 1;
						}
						break;
					case 1:
						if ((flashTimer += frameDelta) >= 50) {
							if (++bgIndex >= flashSequence.length) {
								flashActive = false;
							}
							flashTimer = 0;
						}
						break;
					default:
						break;
					}
				}
				// Pause on key 19 or when the application was interrupted
				int key = getPressedKey();
				// pauseOpened is cleared when state 14 is entered and set here. So an
				// interruption opens the pause menu once per entry, while key 19 still works
				// unless stateChangePending is set.
				if ((key == 19 || wasInterrupted && !pauseOpened) && !stateChangePending) {
					pauseOpened = true;
					silenceAudio();
					silenceAudio();
					clearKeys();
					savedMenuIndices[4] = 0;
					requestState(10);
				}
				// Secret key combinations
				boolean cheatEntered;
				cheatCodes: {
					int cheatKey = getPressedKey();
					if (cheatKey == levelSkipSequence[levelSkipIndex]) {
						if (++levelSkipIndex == levelSkipSequence.length) {
							levelSkipIndex = 0;
							// Jumps to the level after the current one in play order; after the last, to the
							// main menu (50).
							runCommand(114, playIndexOfLevel(currentLevel) + 1 < levelIndexMap.length
									? levelIndexMap[playIndexOfLevel(currentLevel) + 1] : 50, -1, -1, -1);
							cheatEntered = true;
							break cheatCodes;
						}
					} else if (cheatKey != -1) {
						levelSkipIndex = 0;
					}
					// When the score sequence is complete, the next real key picks the reward: 7,
					// 8 or 9 give 1000, 2000 or 3000 and bonus 100, 200 or 300. Any other key only
					// resets the index. While this waits, the toggle sequence is not checked.
					if (scoreCheatIndex == scoreCheatSequence.length) {
						if (cheatKey != -1) {
							scoreCheatIndex = 0;
							if (cheatKey == 7) {
								Enemy.powerMeter = 1000;
								powerStat = 100;
							} else if (cheatKey == 8) {
								Enemy.powerMeter = 2000;
								powerStat = 200;
							} else if (cheatKey == 9) {
								Enemy.powerMeter = 3000;
								powerStat = 300;
							}
							cheatEntered = true;
						} else {
							cheatEntered = false;
						}
					} else {
						if (cheatKey == scoreCheatSequence[scoreCheatIndex]) {
							new StringBuffer().append("Cheat code: ").append(levelSkipIndex);
							scoreCheatIndex++;
						} else if (cheatKey != -1) {
							scoreCheatIndex = 0;
						}
						if (cheatKey == toggleSequence[toggleIndex]) {
							if (++toggleIndex == toggleSequence.length) {
								toggleIndex = 0;
								if (Enemy.cheatToggle) {
									Enemy.cheatToggle = false;
								} else {
									Enemy.cheatToggle = true;
								}
								cheatEntered = true;
							} else {
								cheatEntered = false;
							}
						} else {
							if (cheatKey != -1) {
								toggleIndex = 0;
							}
							cheatEntered = false;
						}
					}
				}
				if (cheatEntered) {
					return;
				}
				// Cycles displayMode 0, 1, 2, 3 and back to 0. isPaused is set only in mode 1 and
				// altDisplay only in mode 3. It steps once per update for as long as key 17 is
				// held.
				if (isKeyDown(17)) {
					switch (displayMode) {
					case 0:
						displayMode = 1;
						isPaused = true;
						altDisplay = false;
						break;
					case 1:
						displayMode = 2;
						isPaused = false;
						altDisplay = false;
						break;
					case 2:
						altDisplay = true;
						displayMode = 3;
						isPaused = false;
						break;
					case 3:
						displayMode = 0;
						isPaused = false;
						altDisplay = false;
						break;
					default:
						break;
					}
				}
			}
			if (event == 2) {
				renderScene();
			}
			return;
		case 15:
			runCreditsScreen(event);
			return;
		case 19:
			runStatScreen(event);
			return;
		case 20:
			if (event == 0) {
				setSoftKeyLabels(7, 6, false);
				screenDirty = true;
				dimPending = true;
				blinkTimer = 0;
				blinkOn = true;
				saveData[36] = 3;
				Enemy.lives = 3;
				writeSave();
			}
			if (event == 1) {
				int key = getPressedKey();
				if ((key != 18) && (key != 5) && (key != 11)) {
					if (key == 19) {
						menuAnimation.setSequence(10, 1);
						savedMenuIndices[0] = 0;
						loadType = 2;
						targetState = 6;
						requestState(4);
					}
				} else {
					loadType = 3;
					requestState(4);
				}
			}
			if (event == 2) {
				if (blinkPending) {
					blinkPending = false;
					renderScene();
					dimPending = true;
					screenDirty = true;
				}
				if (dimPending) {
					fillTileBuffer(1342177280);
					drawTiledArea(0, 0, screenWidth, screenHeight);
					dimPending = false;
				}
				if (screenDirty) {
					drawSpriteString(2, 0, getItemString(30), screenWidth >> 1, 230, 3);
					screenDirty = false;
				}
				// The prompt toggles every 500 ms. Turning it off sets blinkPending so the next
				// paint redraws the scene underneath.
				if (blinkTimer <= 0) {
					blinkOn = !blinkOn;
					blinkTimer = 500;
					if (blinkOn) {
						drawSpriteString(2, 0, getItemString(26), screenWidth >> 1, 55, 3);
					} else {
						blinkPending = true;
					}
				} else {
					blinkTimer -= frameDelta;
				}
			}
			return;
		case 21:
			runComicScreen(event);
			return;
		case 22:
			runChallengeResultScreen(event);
			return;
		case 23:
			runExtrasScreen(event);
			return;
		case 24:
			runPagedTextScreen(event);
			return;
		case 25:
			handleScoreListState(event);
			return;
		case 26:
			runLookScreen(event);
			return;
		case 27:
			runIgpScreen(event);
			return;
		default:
			new StringBuffer().append("State [").append(gameState).append("] is undefined.");
			break;
		}
	}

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
      // targetState to -1 so the mode is applied once.
      if (targetStatePending && loadFinished) {
         requestState(targetState);
         targetStatePending = false;
         targetState = -1;
         return true;
      } else {
         return false;
      }
   }

   // Runs one step of the current load or unload phase and advances to the next step.
   private void loadNextStep() {
      // loadPhase picks the phase (0 system load, 1 level load, 2 unload, 3 unload then level load)
      // and cursorY the step within it.
      if (loadPhase == 0) {
         int index;
         byte[] data;
         switch(cursorY) {
         case 0:
            loadStepLabel = "COMMON TEXT --";

            try {
               loadTextPackage("/" + MathUtil.toFileName(saveData[0]), 1);
            } catch (Exception e) {
            }
            break;
         case 1:
            loadStepLabel = "OPEN SYSTEM PACK --";
            // "/5" stays open through steps 2 and 3, whose readChunk calls read from it, and is
            // closed in step 4.
            openFile("/5");
            break;
         case 2:
            loadStepLabel = "SPRITES --";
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
            loadStepLabel = "PARTICLES TABLE --";
            qteSprite = new TileLayer(sprites[10], screenWidth >> 1, screenHeight >> 1);
            pagingCursor = new TileLayer(sprites[10], screenWidth >> 1, screenHeight >> 1);
            parseParticleData(MathUtil.readChunk(9));
            EffectSpawner.loadTables(MathUtil.readChunk(10));
            break;
         case 4:
            loadStepLabel = "CLOSE SYSTEM PACK --";
            closeFile();
            // These layers use sprites[5] from step 2, so they must come after it.
            menuAnimation = new TileLayer(sprites[5], screenWidth >> 1, screenHeight >> 1);
            cursorSprite = new TileLayer(sprites[5], screenWidth >> 1, screenHeight >> 1);
            cursorSprite.setSequence(15, -1);
            dustEffect = new TileLayer(sprites[5], screenWidth >> 1, screenHeight >> 1);
            dustEffect.setSequence(20, -1);
            captionBox = new TileLayer(sprites[5], screenWidth >> 1, screenHeight >> 1);
            arrowEffect = new TileLayer(sprites[5], 0, 0);
            arrowEffect.setSequence(11, -1);
            break;
         case 5:
            loadStepLabel = "-- LOAD SOUND ENGINE --";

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
            loadStepLabel = "LOAD SPLASH IMAGE --";
            openFile("/6");
            data = MathUtil.readChunk(0);
            images[0] = Image.createImage(data, 0, data.length);
            loadStepLabel = "LOAD ARROW IMAGE --";
            // Platform ids other than 1 and 2 keep string 49; buildMainMenu swaps menu code 49 to 50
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

            sprites[2].measureText(MathUtil.getString(index).toUpperCase(), null);
            data = MathUtil.readChunk(1);
            images[1] = Image.createImage(data, 0, data.length);
            closeFile();
            break;
         case 43:
            loadStepLabel = "INITIALIZE IGP --";
            Input.init(GloftSPDN.instance, configData, screenWidth, screenHeight);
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
               SoundPlayer.loadSound("/3", cursorY - 5);
            } catch (Exception e) {
            }
         }
      } else if (loadPhase == 1) {
         boolean hasAltTiles;
         int index;
         int mapIndex;
         switch(cursorY) {
         case 0:
            Enemy.allocateTables();
            break;
         case 1:
            openFile("/7");
            tilesetSprite = loadSprite(stageBaseIds[currentLevel], 1 << tilesetPalettes[currentLevel], true, false);
            tilesetSprite.setPalette(tilesetPalettes[currentLevel]);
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
            openFile(levelPackFiles[currentLevel]);

            try {
               viewWidth = screenWidth;
               viewHeight = screenHeight;
               int halfWidth = viewWidth >> 1;
               // Camera limits are half the view in 8.8 fixed point; a 240-wide view gives 120 <<
               // 8 = 30720.
               cameraHalfWidth = halfWidth << 8;
               int halfHeight = viewHeight >> 1;
               cameraHalfHeight = halfHeight << 8;
               // The path box is inset 5 pixels on each side; a 240 by 320 view gives 5, 5, 230,
               // 310.
               viewInsetRect[0] = 5;
               viewInsetRect[1] = 5;
               viewInsetRect[2] = viewWidth - 10;
               viewInsetRect[3] = viewHeight - 10;
               TileLayer.allocate(MathUtil.screenWidth, MathUtil.screenHeight, 16, 16);
               if (isSpecialMode()) {
                  TileLayer.loadLayer(1, MathUtil.readChunk(0), MathUtil.readChunk(1), MathUtil.readChunk(2), tilesetSprite, hasAltTiles, 16, 1, 0);
                  TileLayer.scroll(1, 0, 0);
               } else {
                  TileLayer.loadLayer(1, MathUtil.readChunk(0), MathUtil.readChunk(1), MathUtil.readChunk(2), tilesetSprite, hasAltTiles, 16, 0, 0);
                  TileLayer.scroll(1, 0, 0);
               }

               decodeNibbles(MathUtil.readChunk(3));
               // Read only after loadLayer, so layerState[1] holds the size of the new layer.
               int columns = TileLayer.layerState[1][2];
               int rows = TileLayer.layerState[1][3];
               // One more than each dimension; 20 columns by 15 rows gives 21 * 16 = 336.
               physicsMapSize = (rows + 1) * (columns + 1);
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
            loadCinematics(MathUtil.readChunk(5));
            closeFile();
            break;
         case 5:
            barSprite = new TileLayer(sprites[4], Collidable.scrollArrowLeftX, 70);
            barSprite.setSequence(29, -1);
            break;
         case 6:
            // "/8" stays open for object sprite steps 6 to 49 and is closed at step 50.
            openFile("/8");
            (new StringBuffer()).append("load obj sprite step ").append(cursorY - 6);
            Enemy.loadObjectSprite(cursorY - 6);
            break;
         // "/9" serves char sprite steps 50 to 53 and is closed at step 54.
         case 50:
            System.gc();
            System.gc();
            closeFile();
            openFile("/9");
            (new StringBuffer()).append("load char sprite step ").append(cursorY - 50);
            Enemy.loadCharacterSprite(cursorY - 50);
            break;
         case 54:
            closeFile();
            index = cursorY - 54;
            (new StringBuffer()).append("load char mmap step ").append(index);
            // Maps load only when both flags are set for the index, reading charMapCounts[index]
            // chunks from that index's own file; steps 54 to 57 cover indexes 0 to 3.
            if (Enemy.characterUsed[index] && Enemy.hasModuleMaps[index]) {
               openFile(charMapFiles[index]);

               for(mapIndex = 0; mapIndex < charMapCounts[index]; ++mapIndex) {
                  Enemy.characterSprites[index].loadMap(mapIndex, MathUtil.readChunk(mapIndex));
               }

               closeFile();
            }
            break;
         case 58:
            Enemy.updateAll();
            Enemy.resetState();
            qteDirection = 0;
            qteSucceeded = false;
            qteActive = false;
            delayTicks = 0;
            Enemy.powerMeter = 0;
            bonusPoints = savedBonusPoints;
            cameraEnabled = true;
            // Enemy.lives starts at 3 when missionMode is set, otherwise at the value stored in
            // saveData[36].
            if (missionMode) {
               Enemy.lives = 3;
            } else {
               Enemy.lives = saveData[36];
            }
            break;
         case 59:
            try {
               (new StringBuffer()).append("Lev : ").append(currentLevel);
               loadPackageRange("/" + MathUtil.toFileName(saveData[0]), 1, 2 + currentLevel);
            } catch (Exception e) {
            }

            effectActors = EffectSpawner.createSlots();
            entities = new Enemy[8];
            initBackgroundLines();
            setScreenState(0);
            break;
         default:
            if (cursorY > 6 && cursorY < 50) {
               (new StringBuffer()).append("load obj sprite step ").append(cursorY - 6);
               Enemy.loadObjectSprite(cursorY - 6);
            } else {
               if (cursorY > 50 && cursorY < 54) {
                  (new StringBuffer()).append("*load char sprite step ").append(cursorY - 50);
                  Enemy.loadCharacterSprite(cursorY - 50);
                  break;
               }

               if (cursorY > 54 && cursorY < 59) {
                  index = cursorY - 54;
                  (new StringBuffer()).append("load char mmap step ").append(index);
                  if (Enemy.characterUsed[index] && Enemy.hasModuleMaps[index]) {
                     openFile(charMapFiles[index]);

                     for(mapIndex = 0; mapIndex < charMapCounts[index]; ++mapIndex) {
                        Enemy.characterSprites[index].loadMap(mapIndex, MathUtil.readChunk(mapIndex));
                     }

                     closeFile();
                  }
               }
            }
         }
      } else if (loadPhase == 2 || loadPhase == 3) {
         byte[] data;
         // Cinematic modes 6 and 27 reload the splash image and sprites[13] while unloading.
         boolean reloadSplash = targetState == 6;
         if (targetState == 27) {
            reloadSplash = true;
         }

         switch(cursorY) {
         case 0:
            loadStepLabel = "ENTITIES --";

            try {
               Enemy.clearActors();

               for(int slot = 0; slot < 8; ++slot) {
                  entities[slot] = null;
               }

               entities = null;
            } catch (Exception e) {
            }
            break;
         case 1:
            loadStepLabel = "SPRITES --";
            Enemy.releaseTables();
            barSprite = null;
            break;
         case 2:
            loadStepLabel = "TILESETS --";
            tilesetSprite.release();
            tilesetSprite = null;
            TileLayer.clearLayer(1);
            bossSprite = null;
            // A combined unload-and-reload turns back into a level load here: cursorY -1 becomes 0
            // after the increment at the end of this call, so the next call runs level step 0.
            if (loadPhase == 3) {
               loadPhase = 1;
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
               pauseOpened = false;
               pendingMenuMusic = true;
            }
         }
      }

      // loadFinished marks the phase as finished; once it is set, cursorY stops advancing and
      // flushPendingStage may apply a waiting cinematic.
      if (!loadFinished && ++cursorY >= loadStepCount) {
         loadFinished = true;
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
               sprite.setPaletteAlpha(bit, offset);
            } else if (mode == 2) {
               sprite.resetPalette(bit);
            }

            if (buildSlots) {
               sprite.buildPalette(bit, 0, -1, -1);
            }
         }
      }

      // finish runs only when slots were built.
      if (buildSlots && finish) {
         sprite.finish();
      }

      return sprite;
   }

   public static boolean isCountdownLevel() {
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
   private static void setSoftKeyLabels(int rightLabelId, int leftLabelId, boolean debug) {
      leftSoftKeyId = leftLabelId;
      rightSoftKeyId = rightLabelId;
      debugMode = debug;
   }

   private static void drawSoftKeyLabels(Graphics graphics) {
      if (sprites != null && sprites[2] != null && sprites[5] != null && sprites[3] != null) {
         sprites[2].setPalette(0);
         if (leftSoftKeyId != -1) {
            if (leftSoftKeyId == -2) {
               sprites[5].drawFrame(MathUtil.graphics, 61, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
            } else {
               // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the text sits in the bottom-left
               // corner.
               sprites[3].drawString(graphics, MathUtil.getString(leftSoftKeyId), 4, screenHeight, 36, true);
            }
         }

         if (rightSoftKeyId != -1) {
            if (rightSoftKeyId == -2) {
               sprites[5].drawFrame(MathUtil.graphics, 60, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
            } else {
               // Anchor 40 is Graphics.BOTTOM | Graphics.RIGHT, for the bottom-right corner.
               sprites[3].drawString(graphics, MathUtil.getString(rightSoftKeyId), screenWidth - 4, screenHeight, 40, true);
            }
         }

      }
   }

   private static void setMenu(int selectionSlot, int[] items, int visibleRows) {
      setMenuWithMode(selectionSlot, items, visibleRows, 0);
   }

   /**
    * items is copied into itemCodes, which has room for 30; selectionSlot below 0 starts at the
    * top, otherwise the index saved in savedMenuIndices (11 slots) is restored.
    */
   private static void setMenuWithMode(int selectionSlot, int[] items, int visibleRows, int mode) {
      menuItemCount = items.length;
      menuAnimStyle = mode;

      for(int i = 0; i < menuItemCount; ++i) {
         itemCodes[i] = items[i];
      }

      visibleRowCount = visibleRows;
      currentIndex = selectionSlot < 0 ? 0 : savedMenuIndices[selectionSlot];
      scrollOffset = 0;
      if (currentIndex > menuItemCount) {
         currentIndex = 0;
      }

      // Scrolls so the selection lands on the last visible row; 5 visible rows with index 7 give
      // scrollOffset 3.
      if (currentIndex > visibleRowCount - 1) {
         scrollOffset = currentIndex - (visibleRowCount - 1);
      }

   }

   private static void buildMainMenu() {
      // Nine codes with nine visible rows, so the list starts unscrolled.
      setMenuWithMode(0, mainMenuItems, 9, 0);
      igpScrollX = 0;
      if (saveData[9] == 0) {
         removeMenuItem(77, true);
      }

      if (comicFlags == 0) {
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

      for(int i = 0; i < menuItemCount; ++i) {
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
         --menuItemCount;
         if (currentIndex > menuItemCount) {
            currentIndex = 0;
         }

         if (currentIndex > visibleRowCount - 1) {
            scrollOffset = currentIndex - (visibleRowCount - 1);
         }
      }

   }

   private static void replaceMenuItem(int code, int replacement) {
      for(int i = 0; i < menuItemCount; ++i) {
         if (itemCodes[i] == 49) {
            itemCodes[i] = replacement;
            return;
         }
      }

   }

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
            screenDirty = true;
        } else {
            bubbleOffset = 0;
        }
        // && binds tighter than ||, so frames 4 and 7 switch at once while the other frames wait
        // for their sequence to finish. This branch plays the selected entry's sequence once; the
        // branch below then replaces it with its looping sequence.
        if (menuAnimation.sequence == 4 || menuAnimation.sequence == 10 && menuAnimation.isDone()
                || menuAnimation.sequence == 19 && menuAnimation.isDone() || menuAnimation.sequence == 23 && menuAnimation.isDone()
                || menuAnimation.sequence == 7 || menuAnimation.sequence == 26 && menuAnimation.isDone()
                || menuAnimation.sequence == 29 && menuAnimation.isDone()) {
            switch (menuAnimStyle) {
                default:
                    break;

                case 0:
                    // Text id 0x17f (383) uses sequence 2 here instead of 8.
                    if (dialogTextId == 0x17f) {
                        menuAnimation.setSequence(2, 1);
                    } else {
                        menuAnimation.setSequence(8, 1);
                    }
                    break;

                case 1:
                    menuAnimation.setSequence(5, 1);
                    break;

                case 2:
                    menuAnimation.setSequence(17, 1);
                    break;

                case 3:
                    menuAnimation.setSequence(21, 1);
                    break;

                case 4:
                    menuAnimation.setSequence(24, 1);
                    break;

                case 5:
                    menuAnimation.setSequence(27, 1);
                    break;
            }
        } else if (menuAnimation.sequence == 2 || menuAnimation.sequence == 8 || menuAnimation.sequence == 5
                || menuAnimation.sequence == 21 || menuAnimation.sequence == 17 || menuAnimation.sequence == 24
                || menuAnimation.sequence == 27) {
            if (menuAnimation.isDone()) {
                switch (menuAnimStyle) {
                    case 0:
                        menuAnimation.setSequence(9, -1);
                        break;

                    case 1:
                        menuAnimation.setSequence(6, -1);
                        break;

                    case 2:
                        menuAnimation.setSequence(18, -1);
                        break;

                    case 3:
                        menuAnimation.setSequence(22, -1);
                        break;

                    case 4:
                        menuAnimation.setSequence(25, -1);
                        break;

                    case 5:
                        menuAnimation.setSequence(28, -1);
                        break;
                }
            }
            screenDirty = true;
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
                        currentIndex = menuItemCount - 1;
                        scrollOffset = 0 <= menuItemCount - visibleRowCount ? (menuItemCount - visibleRowCount) : 0;
                    }
                } while ((itemCodes[currentIndex] & 0x80000000) == 0x80000000);
                screenDirty = true;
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
                    // visibleRowCount - 1.
                    if (++currentIndex > scrollOffset + visibleRowCount - 1) {
                        scrollOffset++;
                    }

                    if (currentIndex == menuItemCount) {
                        currentIndex = 0;
                        scrollOffset = 0;
                    }
                } while ((itemCodes[currentIndex] & 0x80000000) == 0x80000000);
                screenDirty = true;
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
        // menuAnimation to finish.
        if (pendingMenuAction != 0 && animState == 0) {
            animState = -1;
        }
        menuAnimation.advance(MathUtil.frameDelta);

        // pendingMenuAction picks the action. 4 selects targetState, 1 selects 4, 2 opens or loops the
        // message animation, and 3 shows the menu again.
        if (menuAnimation.isDone() || animState == -1) {
            if (pendingMenuAction == 4) {
                requestState(targetState);
                pendingMenuAction = 0;
            } else if (pendingMenuAction == 1) {
                requestState(4);
                pendingMenuAction = 0;
            } else if (pendingMenuAction == 2) {
                new StringBuffer().append(" gameMenus.GetAnim() ").append(menuAnimation.sequence);
                // After the opening sequence (frame 10 or 4), pendingMenuAction stays 2. The next
                // finished sequence then reaches the else branch, which starts the looping
                // sequence and clears pendingMenuAction.
                if (menuAnimation.sequence == 10 || menuAnimation.sequence == 4) {
                    dialogOpen = true;
                    switch (dialogType) {
                        case 0:
                            menuAnimation.setSequence(5, 1);
                            break;

                        case 1:
                            menuAnimation.setSequence(2, 1);
                            break;
                    }
                    animState = 1;
                } else {
                    dialogOpen = true;
                    switch (dialogType) {
                        case 0:
                            menuAnimation.setSequence(6, -1);
                            break;

                        case 1:
                            menuAnimation.setSequence(3, -1);
                            break;
                    }
                    animState = 1;
                    pendingMenuAction = 0;
                }
            } else if (pendingMenuAction == 3) {
                dialogOpen = false;
                animState = 1;
                screenDirty = true;
                pendingMenuAction = 0;
            }
        } else {
            screenDirty = true;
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
    private static void drawMenuAnimation(Graphics gameGraphics, int frame, int gameModeOFF) {
        drawMenuAnimationAt(UiMetrics.centerX, UiMetrics.halfHeight);
    }

    /**
     * Resets the clip and draws the menu animation at the given position.
     *
     * @param x x position
     * @param y y position
     */
    private static void drawMenuAnimationAt(int x, int y
    ) {
        MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        menuAnimation.offsetX = x;
        menuAnimation.offsetY = y;
        menuAnimation.draw();
    }

    /**
     * Draws the item list.
     *
     * @param gameGraphics  Graphics to draw on
     * @param centerY y of the middle of the list
     */
    private static void drawItemList(Graphics gameGraphics, int centerY) {
        drawItemRows(gameGraphics, 0, centerY, 3);
    }

    /**
     * Draws the visible rows of the item list.
     *
     * @param gameGraphics  Graphics to draw on
     * @param gameInstanceOFF not used
     * @param rowY y of the middle of the list
     * @param anchor not used
     */
    private static void drawItemRows(Graphics gameGraphics, int gameInstanceOFF, int rowY, int anchor
    ) {
        int markerX = -1;
        int markerY = -1;
        // Rows are 23 px apart, and moving up by half the span centres the list. For example, 5
        // rows move up 4 * 23 >> 1 = 46.
        rowY -= (((menuItemCount < visibleRowCount ? menuItemCount : visibleRowCount) - 1) * 23 >> 1);
        for (int row = 0; row < (menuItemCount < visibleRowCount ? menuItemCount : visibleRowCount); row++) {
            // The modulo keeps the slot inside the list. When menuItemCount is 0 the loop runs no
            // rows, so it never divides by zero.
            int slot = (scrollOffset + row) % menuItemCount;
            if (slot >= 0) {
                String currentName = MathUtil.getString(itemCodes[slot] & 268435455);
             
                sprites[2].measureText(currentName.toUpperCase(), null);
                int textWidth = Sprite.textWidth;
                int boxHeight = Sprite.textHeight + 3;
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
                        if (menuAnimation.sequence == 3 || menuAnimation.sequence == 6 || menuAnimation.sequence == 9 || menuAnimation.sequence == 22 || menuAnimation.sequence == 25 || menuAnimation.sequence == 28 || menuAnimation.sequence == 18
                        ) {
                            MathUtil.graphics.setColor(7721215);
                            MathUtil.fillRect(27, rowY + 4 - boxHeight, 191, boxHeight - 1);
                            sprites[5].drawFrame(MathUtil.graphics, 72, 26, rowY + 4 - boxHeight, 0, 0, 0);
                            cursorSprite.offsetX = 218;
                            cursorSprite.offsetY = rowY + 4 - boxHeight;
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
                        && (achievementFlags >> bonusAchievementIndex + 1 & 1) == 0 || slot == 5
                        && (achievementFlags >> bonusAchievementIndex + 1 & 1) == 0 && (achievementFlags >> 1 & 1) == 0)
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
                    // start until igpScrollX drops below 0. It moves 40 px per 1024 units of
                    // frameDelta.
                    int scrollX = Math.min(0, Math.max(minScroll, igpScrollX));
                    sprites[2].drawString(gameGraphics, currentName.toUpperCase(), scrollX + 21, rowY, 6,
                            true);
                    MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                    igpScrollX -= 40 * MathUtil.frameDelta >> 10;
                    // Resets once the end of the text plus a 30-px gap has moved inside the list
                    // width.
                    if (10 + igpScrollX + textWidth + 30 < Collidable.listWidth) {
                        igpScrollX = 30;
                        new StringBuffer().append("igpOffset :").append(igpScrollX);
                    }
                } else {
                    int shift = Math.max(0, Math.min(bubbleWidth, bubbleOffset));
                    MathUtil.setClip(47, 0, 154, MathUtil.screenHeight);
                    if (row + scrollOffset == currentIndex) {
                        if (bubbleWidth > 0) {
                            sprites[2].drawString(gameGraphics, currentName.toUpperCase(), 55 - shift, rowY, 6,
                                    true);
                        } else {
                            sprites[2].drawString(gameGraphics, currentName.toUpperCase(), MathUtil.screenWidth >> 1, rowY, 3,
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
                        sprites[2].drawString(gameGraphics, shortName.toUpperCase(), 55, rowY, 6, true);
                    } else {
                        sprites[2].drawString(gameGraphics, currentName.toUpperCase(), MathUtil.screenWidth >> 1, rowY, 3,
                                true);
                    }
                    MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
                }
                // Restores the spacing changed for text id 51.
                sprites[2].charSpacing = savedSpacing;
               
                // Only the last matching row keeps the marker. It is drawn after the loop so that
                // later rows don't paint over it.
                if (Input.hasNewContent() && isIgp && igpVisited == 0 && row + scrollOffset != currentIndex) {
                    if (textWidth <= 155) {
                        markerX = (MathUtil.screenWidth + textWidth >> 1) + 7;
                        markerY = rowY - 7;
                    } else {
                        markerX = Math.min(190, (MathUtil.screenWidth + textWidth >> 1) - 17);
                        markerY = rowY - 7;
                    }
                }
            }
            rowY += 23;
        }
        // Bit 8 of the clock toggles every 256 ms, which makes the marker blink.
        if ((markerX != -1 || markerY != -1) && (System.currentTimeMillis() & 256L) != 0L) {
            gameGraphics.drawImage(images[1], markerX, markerY, 6);
        }
    }

    /**
     * Draws a speech bubble with the text of the given id.
     *
     * @param textId text id
     * @param tailSide side of the bubble's tail
     * @param bubbleCenterX x of the bubble's centre
     * @param bubbleBottomY y of the bubble's bottom
     */
    private static void drawBubble(int textId, int tailSide, int bubbleCenterX, int bubbleBottomY
    ) {
        String text = MathUtil.getString(textId);
        String shownText = "";
        int boxWidth = 0;
        try {
            sprites[1].measureText(text, null);
            boxWidth = Sprite.textWidth + 24;
            int boxHeight = Sprite.textHeight + 24;
            // Bubbles are at least 80 px wide. Text wider than 180 px is wrapped at 180 and
            // measured again.
            if (boxWidth < 80) {
                boxWidth = 80;
                shownText = text;
            } else if (boxWidth > 180) {
                shownText = sprites[1].wrapText(text, 180);
                sprites[1].measureText(shownText, null);
                boxWidth = Sprite.textWidth + 24;
                boxHeight = Sprite.textHeight + 24;
            }
            int shiftX = 0;
            // Shifts the bubble back onto the screen. If the bubble is wider than the screen, the
            // right-edge shift wins because it is applied last.
            if (bubbleCenterX - (boxWidth >> 1) < 0) {
                shiftX = -(bubbleCenterX - (boxWidth >> 1));
            }
            if (bubbleCenterX + (boxWidth >> 1) > MathUtil.screenWidth) {
                shiftX = MathUtil.screenWidth - (bubbleCenterX + (boxWidth >> 1));
            }
            MathUtil.graphics.setColor(16777215);
            MathUtil.fillRoundRect(bubbleCenterX - (boxWidth >> 1) + shiftX, bubbleBottomY - boxHeight, boxWidth + 4, boxHeight, 16, 16);
            MathUtil.graphics.setColor(0);
            MathUtil.drawRoundRect(bubbleCenterX - (boxWidth >> 1) + shiftX, bubbleBottomY - boxHeight, boxWidth + 4, boxHeight, 16, 16);
            int tailFrame = 0;
            int tailLeft = bubbleCenterX;
            int tailX = bubbleCenterX;
            // tailSide 1 puts the tail 28 px to the left and uses tail frame 1. The tail is kept
            // between x 6 and 234.
            if (tailSide == 1) {
                tailLeft -= 28;
                tailFrame = 1;
            }
            if (tailLeft < 6) {
                tailX += 6 - tailLeft;
            }
            if (bubbleCenterX + 28 * (1 - tailSide) > 234) {
                tailX = 234 - (1 - tailSide) * 28;
            }
            sprites[5].drawFrame(MathUtil.graphics, 0, tailX, bubbleBottomY, tailFrame, 0, 0);
            // The identity comparison works because shownText still refers to the same "" literal
            // when neither width branch replaced it, that is for widths from 80 to 180.
            if (shownText == "") {
                shownText = text;
            }
            drawSpriteString(1, 1, shownText, bubbleCenterX + shiftX + 2, bubbleBottomY - (boxHeight >> 1), 3);
        } catch (Exception e) {
            new StringBuffer().append("Bubble Draw Failed ").append(e);
        }
    }

    /**
     * Returns the index of the specified level in the level array.
     *
     * @param levelCode Code of the level, as stored in levelIndexMap
     * @return Index of the level in the level array, or 0 if it is not there
     */
    public static int playIndexOfLevel(int levelCode
    ) {
        // 0 is also the result for code 0, which sits at index 0, so a missing code can't be told
        // apart from it.
        for (int index = 0; index < levelIndexMap.length; index++) {
            if (levelIndexMap[index] == levelCode) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Builds and displays a message window.
     *
     * @param message Message contents
     */
    private static void showText(String message
    ) {
        dialogType = 0;
        // -1 marks a plain text message.
        dialogTextId = -1;
        pendingText = message;
        // Wrapped 32 px narrower than the text area.
        messageText = sprites[2].wrapText(pendingText, Collidable.textAreaWidth - 32);
        sprites[2].measureText(messageText, null);
        dialogTextHeight = Sprite.textHeight;

        switch (pendingMenuAction) {
            default:
                break;

            case 2:
                menuAnimation.setSequence(2, 1);
                break;

            // pendingMenuAction 5 starts the opening sequence and becomes 2, which updateMenuAnimation
            // then completes.
            case 5:
                menuAnimation.setSequence(10, 1);
                pendingMenuAction = 2;
                break;
        }
        screenDirty = true;
    }

    /**
     * Builds and displays a message window for an item
     * @param textId text id of the message
     * @param gameModeOFF not used
     * @param offersChoice whether the message window offers a second choice
     */
    private static void showChoiceBox(int textId, int gameModeOFF, boolean offersChoice
    ) {
        dialogType = 1;
        dialogCancelable = offersChoice;
        dialogTextId = textId;
        pendingText = MathUtil.getString(textId);
        dialogChoice = 0;
        cursorPos = 0;
        messageText = sprites[2].wrapText(pendingText, Collidable.textAreaWidth - 32);

        sprites[2].measureText(messageText, null);
        dialogTextHeight = Sprite.textHeight;

        switch (pendingMenuAction) {
            default:
                break;

            case 2:
                menuAnimation.setSequence(2, 1);
                break;

            case 5:
                // Text id 383 opens with sequence 4 instead of 10.
                if (textId == 383) {
                    menuAnimation.setSequence(4, 1);
                } else {
                    menuAnimation.setSequence(10, 1);
                }
                pendingMenuAction = 2;
                break;
        }
        screenDirty = true;
    }

    /**
     * Paints the text menu.
     *
     * @param gameGraphics Graphics to use for painting the menu.
     */
    private static void drawBoxSoftKeyLabels(Graphics gameGraphics) {

        // Saves the message settings so the temporary ones used for drawing are undone afterwards.
        int savedKeyCode = leftSoftKeyId;
        int savedPointerId = rightSoftKeyId;
        boolean savedDebugMode = debugMode;
        if (dialogType == 1) {
            if (dialogCancelable) {
                setSoftKeyLabels(2, 0, true);
            } else {
                setSoftKeyLabels(-1, 0, true);
            }
            // Frames 4 and 7 override the settings chosen above.
            if (menuAnimation.sequence == 4 || menuAnimation.sequence == 7) {
                setSoftKeyLabels(-1, -1, false);
            }
        } else {
            setSoftKeyLabels(-1, 1, true);
        }
        drawSoftKeyLabels(gameGraphics);
        setSoftKeyLabels(savedPointerId, savedKeyCode, savedDebugMode);
    }

    /**
     * Formats a message.
     * <br><br>
     * Formats the specified message using the supplied arguments. The message contains
     * a template composed of a percent symbol followed by an s symbol, and a single digit. The arguments
     * correspond to a string template by the number pointed out by the digit.
     *
     * @param template The message to be formatted.
     * @param args          The arguments to apply to the template, pointed out by their order in the list.
     * @return The edited message.
     */
    public static String formatMessage(String template, String[] args
    ) {
        String result = "";
        int start = 0;
        int pos = template.indexOf('%');
        // A message without '%' is returned as it is.
        if (pos < 0) {
            return template;
        }
        do {
            pos = template.indexOf('%', pos);
            // A trailing '%' ends the scan and is copied unchanged.
            if (pos < 0 || pos == template.length() - 1) {
                result += template.substring(start);
                pos = -1;
            } else {
                if (template.charAt(pos + 1) != 's') {
                    new StringBuffer().append("Invalid string format pattern '").append(template).append("'");
                }
                // Needs a digit two places after '%'. A non-digit is skipped and the '%' is kept
                // in the output. A "%s" at the very end throws StringIndexOutOfBoundsException.
                // The character after '%' is not checked before replacing. "%s0 of %s1" with {"3",
                // "5"} gives "3 of 5".
                int index = template.charAt(pos + 2) - 48;
                if (index < 0 || index > 9) {
                    pos++;
                } else {
                    result += template.substring(start, pos);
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
    public static boolean isActionDown(int key) {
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
    private static void fillTileBuffer(int color
    ) {
        if (tilePixels == null) {
            // 256 entries hold one 16 x 16 tile.
            tilePixels = new int[256];
        }
        // Checking only the first entry is enough because the buffer is always filled with a
        // single colour.
        if (tilePixels[0] != color) {
            for (int i = 0; i < tilePixels.length; i++) {
                tilePixels[i] = color;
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

        int clipX = MathUtil.graphics.getClipX();
        int clipY = MathUtil.graphics.getClipY();
        int clipWidth = MathUtil.graphics.getClipWidth();
        int clipHeight = MathUtil.graphics.getClipHeight();
        // Narrows the clip to the area from the origin to width by height, raising negative clip
        // origins to 0. The old clip is restored after tiling.
        MathUtil.setClip(clipX < 0 ? 0 : clipX, clipY < 0 ? 0 : clipY,
                (width < clipX + clipWidth ? width : clipX + clipWidth) - (clipX < 0 ? 0 : clipX),
                (height < clipY + clipHeight ? height : clipY + clipHeight) - (clipY < 0 ? 0 : clipY));

        for (int tileX = 0; tileX < width; tileX += 16) {
            for (int tileY = 0; tileY < height; tileY += 16) {

                // Tiles are drawn with alpha processing, so the alpha byte of the colour applies.
                MathUtil.graphics.drawRGB(tilePixels, 0, 16, tileX, tileY, 16, 16, true);
            }
        }
        MathUtil.setClip(clipX, clipY, clipWidth, clipHeight);
    }

	/**
	 * This builds the 50-byte default save. Byte 36 and Enemy.lives both start at 3.
	 */
	private static void resetSave() {
		saveData = new byte[50];
		saveData[7] = (byte) 1;
		saveData[6] = (byte) 0;
		saveData[9] = (byte) 0;
		saveData[0] = (byte) languageIds[0];
		saveData[38] = (byte) 0;
		saveData[44] = (byte) 0;
		saveData[40] = (byte) 0;
		saveData[49] = (byte) 0;
		comicFlags = 0;
		achievementFlags = 0;
		gridOffsetY = 0;
		bestTime = 0;
		bestScore = 0;
		altLookEnabled = false;
		savedBonusPoints = 0;
		bonusPoints = 0;
		savedAttackStat = 0;
		attackStat = 0;
		savedHealthStat = 0;
		healthStat = 0;
		saveData[36] = (byte) 3;
		Enemy.lives = 3;
		savedPowerStat = 0;
		Enemy.powerMeter = 0;
		healthStat = 0;
		saveData[37] = (byte) 0;
	}

	public static void writeSave() {
		try {
			saveData[2] = (byte) 0;
			// Each int is stored big-endian in four bytes at fixed offsets that loadSave reads
			// back. Change both methods together. Example: comicFlags 300 becomes 0, 0, 1, 44.
			saveData[10] = (byte) (comicFlags >> 24);
			saveData[11] = (byte) (comicFlags >>> 16);
			saveData[12] = (byte) (comicFlags >>> 8);
			saveData[13] = (byte) (comicFlags);
			saveData[14] = (byte) (achievementFlags >> 24);
			saveData[15] = (byte) (achievementFlags >>> 16);
			saveData[16] = (byte) (achievementFlags >>> 8);
			saveData[17] = (byte) (achievementFlags);
			// This is a single signed byte, so only -128..127 round-trip through the save.
			saveData[18] = (byte) (gridOffsetY);
			// Byte 38 is rewritten from igpVisited on every save, which overrides any direct
			// change to saveData[38].
			saveData[38] = igpVisited;
			saveData[20] = (byte) (savedBonusPoints >> 24);
			saveData[21] = (byte) (savedBonusPoints >>> 16);
			saveData[22] = (byte) (savedBonusPoints >>> 8);
			saveData[23] = (byte) (savedBonusPoints);
			saveData[24] = (byte) (savedAttackStat >> 24);
			saveData[25] = (byte) (savedAttackStat >>> 16);
			saveData[26] = (byte) (savedAttackStat >>> 8);
			saveData[27] = (byte) (savedAttackStat);
			saveData[28] = (byte) (savedHealthStat >> 24);
			saveData[29] = (byte) (savedHealthStat >>> 16);
			saveData[30] = (byte) (savedHealthStat >>> 8);
			saveData[31] = (byte) (savedHealthStat);
			saveData[32] = (byte) (savedPowerStat >> 24 & 0xff);
			saveData[33] = (byte) (savedPowerStat >>> 16 & 0xff);
			saveData[34] = (byte) (savedPowerStat >>> 8 & 0xff);
			saveData[35] = (byte) (savedPowerStat & 0xff);
			saveData[44] = (byte) (bestScore >> 24 & 0xff);
			saveData[45] = (byte) (bestScore >>> 16 & 0xff);
			saveData[46] = (byte) (bestScore >>> 8 & 0xff);
			saveData[47] = (byte) (bestScore & 0xff);
			saveData[40] = (byte) (bestTime >> 24 & 0xff);
			saveData[41] = (byte) (bestTime >>> 16 & 0xff);
			saveData[42] = (byte) (bestTime >>> 8 & 0xff);
			saveData[43] = (byte) (bestTime & 0xff);
			if (altLookEnabled)
				saveData[49] = (byte) 1;
			else
				saveData[49] = (byte) 0;
			// Any exception while packing or writing is swallowed, and the save is skipped.
			writeRecord("Spidey5", saveData);
		} catch (Exception e) {
		}
	}

	private static void loadSave() {
		saveData = readRecord("Spidey5");
		// No stored record means a first run, so defaults are created and persisted at once.
		if (saveData == null) {
			hasShownTutorial = true;
			resetSave();
			writeSave();
		} else {
			// This is the inverse of writeSave. Example: bytes 0, 0, 1, 44 give 300.
			comicFlags = (saveData[10] & 0xff) << 24 | (saveData[11] & 0xff) << 16
					| (saveData[12] & 0xff) << 8 | (saveData[13] & 0xff);
			achievementFlags = (saveData[14] & 0xff) << 24 | (saveData[15] & 0xff) << 16
					| (saveData[16] & 0xff) << 8 | (saveData[17] & 0xff);
			gridOffsetY = (int) (saveData[18]);
			igpVisited = saveData[38];
			// Chained assignments also seed the live values from the stored ones.
			bonusPoints = savedBonusPoints = (saveData[20] & 0xff) << 24 | (saveData[21] & 0xff) << 16
					| (saveData[22] & 0xff) << 8 | (saveData[23] & 0xff);
			attackStat = savedAttackStat = (saveData[24] & 0xff) << 24 | (saveData[25] & 0xff) << 16
					| (saveData[26] & 0xff) << 8 | (saveData[27] & 0xff);
			healthStat = savedHealthStat = (saveData[28] & 0xff) << 24 | (saveData[29] & 0xff) << 16
					| (saveData[30] & 0xff) << 8 | (saveData[31] & 0xff);
			powerStat = savedPowerStat = (saveData[32] & 0xff) << 24 | (saveData[33] & 0xff) << 16
					| (saveData[34] & 0xff) << 8 | (saveData[35] & 0xff);
			bestTime = (saveData[40] & 0xff) << 24 | (saveData[41] & 0xff) << 16
					| (saveData[42] & 0xff) << 8 | (saveData[43] & 0xff);
			bestScore = (saveData[44] & 0xff) << 24 | (saveData[45] & 0xff) << 16
					| (saveData[46] & 0xff) << 8 | (saveData[47] & 0xff);
			// Byte 36 is copied unmasked, so it is sign-extended.
			Enemy.lives = saveData[36];
			if (saveData[49] == 1) {
				altLookEnabled = true;
			} else {
				altLookEnabled = false;
			}
			// Byte 37 is cleared in memory only and persists on the next write.
			saveData[37] = (byte) 0;
		}
		// make sure id exists in data
		boolean idFound = false;
		// loop through ids to check if it is in there
		for (int i = 0; i < languageIds.length; i++) {
			// saveData[0] is a signed byte and is sign-extended before this comparison, so only
			// ids in -128..127 can ever match an entry here.
			if (languageIds[i] == saveData[0]) {
				// set idFound to true
				idFound = true;
				// end the loop
				break;
			}
		}
		// fall back to the first id
		if (!idFound) {
			saveData[0] = (byte) languageIds[0];
		}
	}

	/**
	 * id is not used. This writes byte 1, the sound flag read by isSoundOn, straight into the
	 * stored record, not into saveData.
	 */
	private static void storeSoundFlag(int id, int data) {
		byte[] record = readRecord("Spidey5");
		record[1] = (byte) data;
		writeRecord("Spidey5", record);
	}

	private static void resetKeepingHeader() {
		try {
			// The first six bytes, including the id at 0 and the sound flag at 1, survive the
			// reset. Reloading afterwards refreshes the live fields and revalidates the id.
			byte[] header = new byte[6];
			for (int i = 0; i < 6; i++) {
				header[i] = saveData[i];
			}
			resetSave();
			for (int i = 0; i < 6; i++) {
				saveData[i] = header[i];
			}
			writeSave();
			// reload
			loadSave();
		} catch (Exception e) {
		}
	}

	/**
	 * Types 4/8 draw vertical lines right-to-left or left-to-right. Types 16/32 draw horizontal
	 * lines bottom-to-top or top-to-bottom. Colour moves from start toward end as lines are drawn.
	 * Example: width 11 gives ratio 10, so red 0 to 200 reaches 100 at index 5.
	 */
	private static void fillGradient(int x, int y, int width, int length, int start, int end, int type, int option) {
		int R = start >> 16 & 0xff;
		int G = start >> 8 & 0xff;
		int B = start & 0xff;
		int rDestination = end >> 16 & 0xff;
		int gDestination = end >> 8 & 0xff;
		int bDestination = end & 0xff;
		int rDiff = rDestination - R;
		int gDiff = gDestination - G;
		int bDiff = bDestination - B;
		int rX = x + width - 1;
		int rY = y + length - 1;
		if (type == 4) {
			int rgbVarRatio = rX - x;
			// A width or height of one would otherwise divide by zero.
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = rX - 1; i >= x; i--) {
				graphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				// Option 2 cuts a diagonal corner near x: a column d pixels from x starts at rY -
				// d.
				if (option == 2) {
					if (i - x < length) {
						y = rY - (i - x);
					}
				}
				graphics.drawLine(i, y, i, rY);
				index++;
			}
		} else if (type == 8) {
			int rgbVarRatio = rX - x;
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = x; i < rX; i++) {
				int extra = 0;
				graphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				// Option 1 shortens each of the last length columns by one more pixel. Option 3
				// shears each line's top by |rY - y|.
				if (option == 1) {
					if (rX - i < length) {
						rY--;
					}
				} else if (option == 3) {
					extra = rY - y < 0 ? -(rY - y) : rY - y;
				}
				graphics.drawLine(i + extra, y, i, rY);
				index++;
			}
		} else if (type == 16) {
			int rgbVarRatio = rY - y;
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = rY - 1; i >= y; i--) {
				graphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				graphics.drawLine(x, i, rX, i);
				index++;
			}
		} else if (type == 32) {
			int rgbVarRatio = rY - y;
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = y; i < rY; i++) {
				graphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				graphics.drawLine(x, i, rX, i);
				index++;
			}
		}
	}

	public static void drawSpriteString(int spriteIndex, int palette, String text, int x, int y, int anchor) {
		sprites[spriteIndex].setPalette(palette);
		sprites[spriteIndex].drawString(graphics, text, x, y,anchor, true);
	}

	private static void clearScreen(Graphics g) {
		// fill the whole screen black
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void transitionStripes(Graphics g) {
		int progress;
		if (transitionType == 16) {
			progress = transitionFramesLeft;
		} else {
			progress = transitionLength - transitionFramesLeft;
		}
		// Width grows with progress. Example: length 10, type 16, transitionFramesLeft 5 covers half the
		// screen with eight 40-pixel bands, even bands from the left and odd bands from the right.
		int width = progress * screenWidth / (transitionLength - (transitionType == 15 ? 1 : 0));
		if (transitionType == 16 && transitionFramesLeft == transitionLength || transitionType == 15 && transitionFramesLeft == 1) {
			clearScreen(g);
		} else {
			for (int i = 0; i < 8; i++) {
				g.setColor(0);
				if (i % 2 == 0) {
					g.fillRect(0, i * 40, width, 40);
				} else {
					g.fillRect(screenWidth - width, i * 40, width, 40);
				}
			}
		}
		// Each call draws one frame. transitionType -1 marks the transition finished.
		transitionFramesLeft--;
		if (transitionFramesLeft == 0) {
			transitionType = -1;
		}
	}

	private static void transitionBlocks(Graphics g) {
		int progress;
		if (transitionType == 20) {
			progress = transitionFramesLeft;
		} else {
			progress = transitionLength - transitionFramesLeft;
		}
		// Each of the 6x8 40-pixel cells gets a black block centred at its middle, growing with
		// progress.
		int width = progress * screenWidth / (transitionLength - (transitionType == 19 ? 1 : 0));
		int height = progress * screenHeight / (transitionLength - (transitionType == 19 ? 1 : 0));
		int blockWidth = width / 6;
		int blockHeight = height / 8;
		if (transitionType == 20 && transitionFramesLeft == transitionLength || transitionType == 19 && transitionFramesLeft == 1) {
			clearScreen(g);
		} else {
			g.setColor(0);
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < 8; j++) {
					g.fillRect(i * 40 + (20 - (blockWidth >> 1)), j * 40 + (20 - (blockHeight >> 1)),
							blockWidth, blockHeight);
				}
			}
		}
		transitionFramesLeft--;
		if (transitionFramesLeft == 0) {
			transitionType = -1;
		}
	}

	private static void transitionSpread(Graphics g) {
		if (transitionType == 24 && transitionFramesLeft == transitionLength || transitionType == 23 && transitionFramesLeft == 0) {
			clearScreen(g);
		} else {
			g.setColor(0);
			// Cells fill cumulatively: every frame repaints all steps up to the current one.
			for (int i = 0; i <= transitionLength - transitionFramesLeft; i++) {
				if (i < transitionLength / 2) {
					for (int j = 0; j < 8; j += 2) {
						g.fillRect((i << 1) * 40, j * 40, 40, 40);
						g.fillRect(((transitionLength / 2 - i << 1) - 1) * 40, (j + 1) * 40, 40, 40);
					}
				} else {
					for (int j = 0; j < 8; j += 2) {
						g.fillRect(40 + (i - transitionLength / 2 << 1) * 40, j * 40, 40, 40);
						g.fillRect((transitionLength - i - 1 << 1) * 40, (j + 1) * 40, 40, 40);
					}
				}
			}
		}
		transitionFramesLeft--;
		if (transitionFramesLeft == 0) {
			transitionType = -1;
		}
	}

	/**
	 * flag is not passed on, so this always checks actorLists[6].
	 */
	public static void repaintOccluders(int x1, int y1, int x2, int y2, boolean flag, Enemy actor) {
		int[] rect = { x1, y1, x2, y2 };
		checkRectCollision(rect, false, actor);
	}

	public static boolean checkRectCollision(int[] rect, boolean flag, Enemy actor) {
		Enemy object = null;
		boolean isWallhit = false;

		if (flag) {
			object = Enemy.actorLists[8];
		} else {
			object = Enemy.actorLists[6];
		}
		while (object != null) {
			// get co-ordinates of trigger box -- for enemies
			if (!flag) {
				// For list 6, only the rect's bottom edge is tested against the object's vertical
				// span.
				if (rect[3] > object.bounds[3] || rect[3] < object.bounds[1]) {
					object = object.next;
					continue;
				}
				if (rect[0] > object.bounds[2] || rect[2] < object.bounds[0]) {
					object = object.next;
					continue;
				}
			}
			// use trigger box for player bullet collision to enemy
			else {
				if (Enemy.isSpecialMode()
						&& ((actor.kind == 5 || actor.kind == 13 || actor.kind == 24) && Enemy.currentGround != null
								&& Enemy.currentGround.stats[0] == 0 || actor.kind == 6 && actor.movementMode != 86)
						|| rect[1] > object.bounds[3] || rect[3] < object.bounds[1] || rect[0] > object.bounds[2]
						|| rect[2] < object.bounds[0]
						|| rect[0] < object.bounds[0] && currentLevel != levelIndexMap[12]
								&& currentLevel != levelIndexMap[17]) {
					object = object.next;
					continue;
				}
				if ((currentLevel == levelIndexMap[12] && flag && (object.id == 335
						|| object.id == 316 || object.id == 334))
						&& !Enemy.gameOver) {
					object = object.next;
					continue;
				}
			}

			// intersection of both boxes
			int left, top, right, bottom;

			left = rect[0] > object.bounds[0] ? rect[0] : object.bounds[0];
			top = rect[1] > object.bounds[1] ? rect[1] : object.bounds[1];
			right = rect[2] < object.bounds[2] ? rect[2] : object.bounds[2];
			bottom = rect[3] < object.bounds[3] ? rect[3] : object.bounds[3];

			if (actor.kind == 13 || actor.kind == 24) {
				if (right > 0) {
					isWallhit = true;
				}
			}

			else {
				if (flag && object.bounds[2] - rect[0] > 26)
				{
					if (actor.screenY - MathUtil.fromFixed(actor.altitude) - 44 > object.bounds[1]
							+ MathUtil.fromFixed(actor.posX - object.posX) / 2) {

						int overlapHeight;
						if ((overlapHeight = top - bottom) < 0) {
							overlapHeight = -overlapHeight;
						}
						// A wall hit for kind 5 requires an overlap taller than 40 pixels.
						if (overlapHeight > 40) {
							if (right > 0) {
								if (actor.kind == 5) {
									if (actor.screenX < object.bounds[2]) {
										isWallhit = true;
									}
								}
							}
						}
					}
				}
			}

			repaintArea(left, top, right - 1, bottom - 1, false);

			// For any caller other than player, only the first overlapping object is processed and
			// repainted.
			if (actor == player) {
				object = object.next;
			} else {
				object = null;
			}
		}
		return isWallhit;
	}

	private static void updateOccluderBounds() {

		Enemy object = Enemy.actorLists[6];
		// This converts world clip rects into screen space by subtracting the layer 1 scroll.
		// checkRectCollision compares screen-space rects against bounds, so it must run after
		// scrolling changes.
		int scrollX = TileLayer.layerState[1][12];
		int scrollY = TileLayer.getScrollY(1);
		while (object != null) {
			object.bounds[0] = object.clipRect[0] - scrollX;
			object.bounds[1] = object.clipRect[1] - scrollY;
			object.bounds[2] = object.clipRect[2] - scrollX;
			object.bounds[3] = object.clipRect[3] - scrollY;
			object = object.next;
		}
		object = Enemy.actorLists[8];
		while (object != null) {
			object.bounds[0] = object.clipRect[0] - scrollX;
			object.bounds[1] = object.clipRect[1] - scrollY;
			object.bounds[2] = object.clipRect[2] - scrollX;
			object.bounds[3] = object.clipRect[3] - scrollY;
			object = object.next;
		}
	}

	public static void fillRectColor(int x, int y, int width, int height, int color, boolean fill, int borderSize) {
		graphics.setColor(color);
		for (int i = 0; i <= 0; i++) {
			MathUtil.fillRect(x, y, width, height);
		}
	}

	private static void setSoundFlag(boolean soundOn) {
		saveData[1] = (byte) (soundOn == true ? 1 : 0);
	}

	private static boolean isSoundOn() {
		if (saveData[1] == (byte) 1) {
			return true;
		} else {
			return false;
		}
	}

	static void playSound(int sound, boolean loop) {
		if (sound < 0) {
			return;
		}

		if (isSoundOn()) {
			String type = "";
			// If resuming throws, execution falls through and a new player is created for the same
			// track.
			if (SoundPlayer.activeSound == sound) {
				try {
					// the same track is requested: resume it
					SoundPlayer.player.start();
					return;
				} catch (Exception ex) {
				}
			}
			// stop playing the other music
			if (SoundPlayer.player != null && SoundPlayer.activeSound >= 0) {
				if (SoundPlayer.activeSound <= 10) {
					// State 400 is Player.STARTED. While a track numbered 0..10 is still playing,
					// a new request is ignored instead of interrupting it.
					if (SoundPlayer.player.getState() == 400) {
						return;
					}
				}
				SoundPlayer.stop();
			}
			switch (SoundPlayer.soundTypes[sound]) {
				case 0: {
					type = "audio/x-wav";
					break;
				}
				case 1: {
					type = "audio/midi";
					break;
				}
				case 2: {
					type = "audio/amr";
					break;
				}

				case 3: {
					return;
				}
			}
			try {
				// The stream is rewound so a replayed track reads from its start. Only level 14
				// loops forever.
				SoundPlayer.soundStreams[sound].reset();
				SoundPlayer.player = Manager.createPlayer(SoundPlayer.soundStreams[sound], type);
				if (currentLevel == 14) {
					SoundPlayer.player.setLoopCount(-1);
				}
				SoundPlayer.player.start();
				SoundPlayer.activeSound = sound;
			} catch (Exception e) {
			}
		}
	}

	static void stopAudio() {
		if (isSoundOn()) {
			SoundPlayer.stop();
		}
	}

	private static void silenceAudio() {
		if (isSoundOn())
			SoundPlayer.stop();
	}

	public static boolean isFree(int x, int y) {
		// Integer division truncates toward zero, so x in -15..-1 still maps to tile column 0.
		return (hasTileFlag(x / 16, y / 16, 0x8) == false);
	}

	public static boolean isWall(int x, int y) {
		return hasTileFlag(x / 16, y / 16, 0x2);
	}

	private static boolean hasTileFlag(int tileX, int tileY, int mask) {
		int tileIndex = 0;
		if (tileX >= 0 && tileY >= 0 && tileX < TileLayer.layerState[1][2]
				&& tileY < TileLayer.layerState[1][3]) {
			tileIndex = TileLayer.getTileValue(1, tileX, tileY);
			// Tile values of 0xff and above carry no flags; they match only a zero mask.
			if (tileIndex >= 0xff) {
				return (mask == 0) ? true : false;
			}
			return (decodedNibbles[tileIndex] & mask) != 0;
		} else {
			// Off-map cells report flags 0x4 and 0x8, so isFree is false outside the map.
			return (0xc & mask) != 0;
		}
	}

	public static void repaintRect(int[] rect, boolean checkCollision) {
		repaintArea(rect[0], rect[1], rect[2], rect[3], true);

	}

	private static void repaintArea(int x1, int y1, int x2, int y2, boolean checkCollision) {
		int offsetX = TileLayer.layerState[1][12];
		int offsetY = TileLayer.getScrollY(1);

		x1 += offsetX;
		x2 += offsetX;
		y1 += offsetY;
		y2 += offsetY;

		// The shift floors negative coordinates, unlike the /16 used by hasTileFlag.
		int tileLeft = x1 >> 4;
		int tileTop = y1 >> 4;
		int tileRight = x2 >> 4;
		int tileBottom = y2 >> 4;

		// clamp the tile range to the map
		tileLeft = Math.max(0, Math.min(TileLayer.layerState[1][2] - 1, tileLeft));
		tileTop = Math.max(0, Math.min(TileLayer.layerState[1][3] - 1, tileTop));
		tileRight = Math.max(0, Math.min(TileLayer.layerState[1][2] - 1, tileRight));
		tileBottom = Math.max(0, Math.min(TileLayer.layerState[1][3] - 1, tileBottom));
		int j, k, l, tileIndex, tileFlags;
		int mapWidth = TileLayer.layerState[1][2];
		int physicsOffset = 0;
		for (j = tileTop; j <= tileBottom; j++) {
			physicsOffset = tileLeft + (j * mapWidth);
			for (k = tileLeft; k <= tileRight; k++) {
				int tileOffsetX = 0;
				int tileOffsetY = 0;
				// Flag bits 1 and 2 shift the part drawing by 16 pixels horizontally and
				// vertically.
				tileFlags = TileLayer.getTileFlag(1, k, j);
				if ((tileFlags & 1) != 0)
					tileOffsetX = 16;
				if ((tileFlags & 2) != 0)
					tileOffsetY = 16;
				// physicsMapSize is the upper bound for the physics index. The first index past it
				// ends the whole repaint, not just the current row.
				if (physicsOffset > physicsMapSize) {
					new StringBuffer().append("index out of bounds in repaint physics map! index: ").append(physicsOffset).append("  map_phyData.length : ").append(physicsMapSize);
					return;
				}
				// When checkCollision is set, only tiles carrying flag 1 are redrawn.
				if (!checkCollision || hasTileFlag(k, j, 1)) {
					try {
						tileIndex = TileLayer.getTileValue(1, k, j);
						int partCount = tilesetSprite.partCounts[tileIndex] & 0xFF;
						for (l = 0; l < partCount; l++) {
							int id = tilesetSprite.partOffsets[tileIndex] + (l);
							int partIndex = (tilesetSprite.partIndices[id] & 0xFF);
							// Parts of type 2 are never drawn by this repaint.
							if (tilesetSprite.moduleTypes[partIndex] != 2)
								tilesetSprite.drawPart(graphics, tileIndex, l, (k << 4) - offsetX + tileOffsetX, (j << 4)
										- offsetY + tileOffsetY, tileFlags, 0, 0);

						}

					} catch (Exception error) {
						new StringBuffer().append("Exception ").append(error);
					}
				}
				physicsOffset++;
			}
		}
	}
    
    // Reads the cinematic table: an id and track count per cinematic, then per track
    // a header and its command list, whose operand bytes are skipped to find each track's start.
    private static void loadCinematics(final byte[] data) {
        Game.trackCount = 0;
        // Number of cinematics is read as an unsigned byte (0–255), so an empty table yields no
        // cinematics and no tracks.
        cinematicTotal = (0xFF & data[0]);
        Game.cinematicIds = new short[cinematicTotal];
        Game.trackCounts = new byte[cinematicTotal];
        new StringBuffer().append("_nCinematicsCount=").append(cinematicTotal);
        // Offsets are held in shorts, so every position in the table must stay within 32767.
        short offset = 1;
        for (int i = 0; i < cinematicTotal; ++i) {
            // Each cinematic entry is a little-endian 16-bit id followed by a one-byte track
            // count. With two cinematics, the entries fill bytes 1–6 and the first track starts at
            // offset 7.
            Game.cinematicIds[i] = (short)((0xFF & data[offset + 1]) << 8 | (0xFF & data[offset]));
            final short trackCountPos = (short)(offset + 2);
            offset = (short)(trackCountPos + 1);
            Game.trackCounts[i] = data[trackCountPos];
            // Tracks of all cinematics are numbered in one flat sequence. With track counts 3 and
            // 2, cinematic 1 owns tracks 3 and 4.
            Game.trackCount += Game.trackCounts[i];
        }
        new StringBuffer().append("total tracks: ").append(Game.trackCount);
        Game.trackOffsets = new short[Game.trackCount + 1];
        Game.trackActive = new boolean[Game.trackCount];
        Game.trackTicks = new int[Game.trackCount];
        Game.trackKinds = new byte[Game.trackCount];
        Game.trackFlags = new byte[Game.trackCount];
        Game.trackLastStep = new int[Game.trackCount];
        Game.trackNextStep = new int[Game.trackCount];
        Game.trackEndPos = new int[Game.trackCount];
        Game.trackDeltaX = new int[Game.trackCount];
        Game.trackDeltaY = new int[Game.trackCount];
        Game.trackActors = new Enemy[Game.trackCount];
        Game.rightWidgets = new Enemy[Game.trackCount];
        Game.scriptBytes = data;
        int trackIndex = 0;
        for (int j = 0; j < cinematicTotal; ++j) {
            for (int k = 0; k < Game.trackCounts[j]; ++k) {
                Game.trackOffsets[trackIndex] = offset;
                final byte trackKind = data[offset];
                Game.trackKinds[trackIndex] = trackKind;
                Game.trackFlags[trackIndex] = data[offset + 1];
                short stepCountPos = (short)(offset + 2);
                // Track types 2 and 3 carry a two-byte field after type and flags; for type 2,
                // startTrack reads it as the actor id.
                if (trackKind == 2 || trackKind == 3) {
                    stepCountPos = (short)(stepCountPos + 2);
                }
                offset = (short)(stepCountPos + 2);
                // The little-endian entry count follows. Each entry is two bytes, a command count
                // byte, then that many commands.
                for (short stepCount = (short)((0xFF & data[stepCountPos + 1]) << 8 | (0xFF & data[stepCountPos])), step = 0; step < stepCount; ++step) {
                    final short commandCountPos = (short)(offset + 2);
                    offset = (short)(commandCountPos + 1);
                    // The command count is a signed byte, so zero or a value above 127 gives no
                    // commands.
                    for (byte commandCount = data[commandCountPos], command = 0; command < commandCount; ++command) {
                        final short opcodePos = offset;
                        ++offset;
                        // skip the command's operand bytes
                        switch (data[opcodePos]) {
                            case 11: {
                                offset += 4;
                                break;
                            }
                            case 12: {
                                offset += 4;
                                break;
                            }
                            case 13: {
                                offset += 5;
                                break;
                            }
                            case 21: {
                                offset += 4;
                                break;
                            }
                            case 22: {
                                offset += 1;
                                break;
                            }
                            case 23: {
                                offset += 4;
                                break;
                            }
                            case 24: {
                                offset += 4;
                                break;
                            }
                            case 31: {
                                offset += 4;
                                break;
                            }
                            case 32: {
                                offset += 2;
                                break;
                            }
                            case 34: {
                                offset += 4;
                                break;
                            }
                            case 35: {
                                offset += 6;
                                break;
                            }
                            case 36: {
                                offset += 8;
                                break;
                            }
                            case 37: {
                                offset += 2;
                                break;
                            }
                            case 38: {
                                offset += 4;
                                break;
                            }
                            case 39: {
                                offset += 6;
                                break;
                            }
                            case 41: {
                                offset += 4;
                                break;
                            }
                            case 42: {
                                offset += 1;
                                break;
                            }
                            case 43: {
                                offset += 4;
                                break;
                            }
                            case 44: {
                                offset += 4;
                                break;
                            }
                            case 50: {
                                offset += 4;
                                break;
                            }
                            case 51: {
                                offset += 4;
                                break;
                            }
                            case 52: {
                                offset += 4;
                                break;
                            }
                            case 53: {
                                offset += 2;
                                break;
                            }
                            case 54: {
                                offset += 2;
                                break;
                            }
                            case 55: {
                                offset += 10;
                                break;
                            }
                            case 56: {
                                offset += 4;
                                break;
                            }
                            case 57: {
                                offset += 8;
                                break;
                            }
                            case 58: {
                                offset += 4;
                                break;
                            }
                            case 59: {
                                offset += 8;
                                break;
                            }
                            case 60: {
                                offset += 6;
                                break;
                            }
                            case 61: {
                                offset += 6;
                                break;
                            }
                            case 62: {
                                offset += 2;
                                break;
                            }
                            case 63: {
                                offset += 8;
                                break;
                            }
                            case 64: {
                                offset += 2;
                                break;
                            }
                            case 65: {
                                offset += 6;
                                break;
                            }
                            case 66: {
                                offset += 6;
                                break;
                            }
                            case 67: {
                                offset += 4;
                                break;
                            }
                            case 68: {
                                offset += 6;
                                break;
                            }
                            case 69: {
                                offset += 2;
                                break;
                            }
                            case 70: {
                                offset += 2;
                                break;
                            }
                            case 71: {
                                offset += 2;
                                break;
                            }
                            case 72: {
                                offset += 6;
                                break;
                            }
                            case 73: {
                                offset += 2;
                                break;
                            }
                            case 74: {
                                offset += 4;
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
                ++trackIndex;
            }
        }
        // End offset of the last track, read by startTrack as that track's end position.
        Game.trackOffsets[Game.trackCount] = offset;
    }
    
    private static void startTrack(final int trackIndex, final boolean looping) {
        new StringBuffer().append("Starting track ").append(trackIndex);
        // Releasing first means an actor still bound from an earlier run gets event 23 before the
        // slot is rebound.
        releaseTrack(trackIndex);
        Game.trackActive[trackIndex] = true;
        Game.trackTicks[trackIndex] = -1;
        Game.trackLastStep[trackIndex] = -1;
        Game.trackEndPos[trackIndex] = Game.trackOffsets[trackIndex + 1];
        Game.trackDeltaX[trackIndex] = 0;
        Game.trackDeltaY[trackIndex] = 0;
        // Skips the type and flags bytes.
        int pos = Game.trackOffsets[trackIndex] + 2;
        switch (Game.trackKinds[trackIndex]) {
            case 2: {
                // Little-endian actor id, stored after the track header.
                final short actorId = (short)((0xFF & Game.scriptBytes[1 + pos]) << 8 | (0xFF & Game.scriptBytes[pos]));
                pos += 2;
                final Enemy actor = Enemy.findById(actorId);
                new StringBuffer().append("Getting actor = ").append(actorId);
                // If no actor has this id, the slot stays null and releaseTrack later sends no
                // event.
                if (actor != null) {
                    Game.trackActors[trackIndex] = actor;
                    if (actor.kind == 3 || actor.kind == 1 || actor.kind == 6 || actor.kind == 5 || actor.kind == 2 || Enemy.isScriptedKind(actor.kind)) {
                        actor.onEvent(22, -1);
                    }
                }
                break;
            }
            case 3: {
                // The two-byte field that type 3 also carries.
                pos += 2;
                break;
            }
            default: {
                break;
            }
        }
        pos += 2;
        Game.trackNextStep[trackIndex] = pos;
        // Only bit 0x2 of the track flags is touched. 0xFFFFFFFD clears that bit and keeps the
        // rest.
        if (looping) {
            Game.trackFlags[trackIndex] |= 0x2;
        }
        else {
            Game.trackFlags[trackIndex] &= 0xFFFFFFFD;
        }
    }
    
    private static void releaseTrack(final int trackIndex) {
        Game.trackActive[trackIndex] = false;
        Enemy actor;
        // Kind 6 actors with stats[29] equal to 1 are left without the release event. The slots
        // are cleared either way, so calling this on a never-started track does nothing.
        if ((actor = Game.trackActors[trackIndex]) != null && (actor.kind != 6 || actor.stats[29] != 1)) {
            actor.onEvent(23, -1);
        }
        Game.trackActors[trackIndex] = null;
        Game.rightWidgets[trackIndex] = null;
    }
    
    // Mode 0 releases the cinematic's tracks, 1 deactivates them, 2 activates them.
    private static boolean applyTrackMode(final int cinematicId, final int mode) {
        for (int cinematicIndex = 0; cinematicIndex < Game.cinematicTotal; ++cinematicIndex) {
            // Only the first cinematic with a matching id is used.
            if (Game.cinematicIds[cinematicIndex] == cinematicId) {
                int firstTrack = 0;
                for (int i = 0; i < cinematicIndex; ++i) {
                    firstTrack += Game.trackCounts[i];
                }
                Game.activeTrackStart = firstTrack;
                Game.activeTrackCount = Game.trackCounts[cinematicIndex];
                for (int j = 0; j < Game.activeTrackCount; ++j) {
                    switch (mode) {
                        case 0: {
                            releaseTrack(Game.activeTrackStart + j);
                            break;
                        }
                        case 1: {
                            Game.trackActive[Game.activeTrackStart + j] = false;
                            break;
                        }
                        case 2: {
                            Game.trackActive[Game.activeTrackStart + j] = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                new StringBuffer().append("Stop Cinematic Track ").append(cinematicIndex);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Clears bit 0x2 on every track of the first cinematic with this id. Returns false when no id
     * matches.
     */
    private static boolean clearLoopFlag(final int cinematicId) {
        for (int cinematicIndex = 0; cinematicIndex < Game.cinematicTotal; ++cinematicIndex) {
            if (Game.cinematicIds[cinematicIndex] == cinematicId) {
                int firstTrack = 0;
                for (int i = 0; i < cinematicIndex; ++i) {
                    firstTrack += Game.trackCounts[i];
                }
                for (int j = 0; j < Game.trackCounts[cinematicIndex]; ++j) {
                    Game.trackFlags[firstTrack + j] &= 0xFFFFFFFD;
                }
                return true;
            }
        }
        return false;
    }
    
    private static boolean startCinematic(final int cinematicId, final boolean cinemaSkippable) {
        // The flag is stored, and the messages set, before the id lookup, so both happen even when
        // the id is not found and false is returned.
        Game.cinemaSkippable = cinemaSkippable;
        if (cinemaSkippable) {
            setSoftKeyLabels(-2, 5, false);
        }
        for (int i = 0; i < Game.cinematicTotal; ++i) {
            if (Game.cinematicIds[i] == cinematicId) {
                new StringBuffer().append("StartCinematicID    CINE ID STORAGE   ").append(cinematicId);
                playCinematic(i);
                return true;
            }
        }
        new StringBuffer().append("Fail to Start Cinematic  : ").append(cinematicId);
        return false;
    }
    
    /**
     * Takes a table index, not a cinematic id.
     */
    private static void playCinematic(final int cinematicIndex) {
        Enemy actor = Enemy.actorLists[1];
        // Every actor in list 1 gets bubbleTextId -1 and bubbleTime 0 before any track starts.
        while (actor != null) {
            actor.bubbleTextId = -1;
            actor.bubbleTime = 0;
            actor = actor.next;
        }
        setScreenState(2);
        ++Game.cinemaCount;
        new StringBuffer().append("Set Game State to Cinematic ").append(Game.cinemaCount);
        Game.cameraTarget = null;
        if (Game.player != null) {
            Game.player.hidden = true;
            // A player carrying something is put in state 0 and unlocked first.
            if (Game.player.carried != null) {
                Game.player.setState(0);
                Game.player.unlock();
            }
        }
        int firstTrack = 0;
        for (int i = 0; i < cinematicIndex; ++i) {
            firstTrack += Game.trackCounts[i];
        }
        // These two fields define the range endCinematic releases.
        Game.activeTrackStart = firstTrack;
        Game.activeTrackCount = Game.trackCounts[cinematicIndex];
        for (int j = 0; j < Game.activeTrackCount; ++j) {
            // Starting with false clears bit 0x2 on each track.
            startTrack(Game.activeTrackStart + j, false);
        }
    }
    
    /**
     * Unlike startCinematic, this leaves the screen state, the player and the active track range
     * untouched. An unknown id does nothing.
     */
    private static void startBackground(final int cinematicId, final boolean looping) {
        new StringBuffer().append("_nCinematicsCount = ").append(Game.cinematicTotal);
        for (int i = 0; i < Game.cinematicTotal; ++i) {
            if (Game.cinematicIds[i] == cinematicId) {
                new StringBuffer().append("StartBackGroundCinematicID ").append(cinematicId);
                startCinematicTracks(i, looping);
                break;
            }
        }
    }
    
    private static void startCinematicTracks(final int cinematicIndex, final boolean looping) {
        int firstTrack = 0;
        for (int i = 0; i < cinematicIndex; ++i) {
            firstTrack += Game.trackCounts[i];
        }
        new StringBuffer().append("Num of tracks in : ").append(cinematicIndex).append(" = ").append(Game.trackCounts[cinematicIndex]);
        for (int j = 0; j < Game.trackCounts[cinematicIndex]; ++j) {
            // Passes looping through, so bit 0x2 is set on every track when looping is true and
            // cleared when it is false.
            startTrack(firstTrack + j, looping);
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

	/*
	 * Advances the script track at the given index by one tick: when its delay is reached,
	 * runs the commands of the current step and prepares the per-tick movement towards the
	 * next step; otherwise applies that movement. Returns true once the track has ended.
	 */
	private static boolean updateTrack(int index) {
		if (trackNextStep[index] == -1) {
			return true;
		}
		trackTicks[index]++;
		// Each step begins with a little-endian signed 16-bit delay, then a command-count byte,
		// then the commands. The bytes 0x2C 0x01 read as 300.
		short delay = (short) ((scriptBytes[trackNextStep[index] + 1] & 0xFF) << 8 | scriptBytes[trackNextStep[index]] & 0xFF);
		// Delays are absolute values of trackTicks, which this method only increments and never resets,
		// and the test is equality. Each step's delay must therefore be larger than the previous
		// one. A delay at or below the current count never fires and the track stalls.
		if (trackTicks[index] == delay) {
			int pos = trackNextStep[index] + 2;
			int count = scriptBytes[pos++] & 0xFF;
			for (int command = 0; command < count; command++) {
				// Every opcode must advance pos by exactly its argument size, or the following
				// commands of the step are read from the wrong offsets. An opcode not listed here
				// consumes no argument bytes.
				switch (scriptBytes[pos++] & 0xFF) {
					case 11: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						TileLayer.scroll(1, arg1, arg2);
						// Positions are 8.8 fixed point, so a scroll of 100 px becomes 25600. The
						// camera actor is set from the layer's scroll after scrolling, not from
						// the arguments.
						cameraActor.posX = TileLayer.layerState[1][12] << 8;
						cameraActor.posY = TileLayer.getScrollY(1) << 8;
						Enemy.updateScreenPositions();
						cameraDirty = true;
						cameraTarget = null;
						break;
					}
					case 12: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// Half of viewWidth and viewHeight is subtracted from the target; with
						// viewWidth 240, x 500 scrolls the layer to 380.
						TileLayer.scroll(1, arg1 - viewWidth / 2, arg2 - viewHeight / 2);
						cameraActor.posX = TileLayer.layerState[1][12] << 8;
						cameraActor.posY = TileLayer.getScrollY(1) << 8;
						cameraTarget = null;
						break;
					}
					// The arguments are skipped without effect so pos stays aligned with the next
					// command; opcodes 31 and 32 do the same.
					case 13: {
						pos++;
						pos += 2;
						pos += 2;
						break;
					}
					case 21: {
						new StringBuffer().append("Object Track Index ").append(index);
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						new StringBuffer().append("Object SetPos ").append(index).append(", ").append(arg1).append(", ").append(arg2);
						Game.trackActors[index].posX = arg1 << 8;
						Game.trackActors[index].posY = arg2 << 8;
						break;
					}
					case 22: {
						int sequence = scriptBytes[pos++] & 0xFF;
						new StringBuffer().append("Object ").append(Game.trackActors[index].objectId).append(" SetAnim ").append(sequence);
						Game.trackActors[index].sprite.setSequence(sequence, -1);
						break;
					}
					case 23: {
						// A four-byte little-endian flag word.
						int flagBits = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						new StringBuffer().append("Sprite ").append(Game.trackActors[index].spriteId).append(" mmap ").append(Game.trackActors[index].moduleMapId).append(" Object AddFlags ").append(flagBits);
						if ((flagBits & 0x800000) != 0) {
							Game.trackActors[index].dead = true;
						}
						if ((flagBits & 0x20000000) != 0) {
							new StringBuffer().append("Stop the Object Anim at Index = ").append(index);
							Game.trackActors[index].frozen = true;
						}
						// Bits 0x800000 and 0x20000000 are also mirrored into dead and frozen above.
						Game.trackActors[index].flags |= flagBits;
						break;
					}
					case 24: {
						int flagBits = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						new StringBuffer().append("Sprite ").append(Game.trackActors[index].spriteId).append(" mmap ").append(Game.trackActors[index].moduleMapId).append(" Object RemoveFlags ").append(flagBits);
						if ((flagBits & 0x800000) != 0) {
							Game.trackActors[index].dead = false;
						}
						if ((flagBits & 0x20000000) != 0) {
							new StringBuffer().append("Resume the Object Anim  at Index = ").append(index);
							Game.trackActors[index].frozen = false;
						}
						Game.trackActors[index].flags &= ~flagBits;
						break;
					}
					case 31: {
						pos += 2;
						pos += 2;
						break;
					}
					case 32: {
						pos += 2;
						break;
					}
					case 34: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, -1, -1);
						break;
					}
					case 35: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, arg3, -1);
						break;
					}
					case 36: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, arg3, arg4);
						break;
					}
					case 37: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, -1, -1, -1, -1);
						break;
					}
					case 38: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, -1, -1, -1);
						break;
					}
					case 39: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, arg3, -1, -1);
						break;
					}
					case 41: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						rightWidgets[index].posX = arg1 << 8;
						rightWidgets[index].posY = arg2 << 8;
						break;
					}
					case 42: {
						int sequence = scriptBytes[pos++] & 0xFF;
						rightWidgets[index].sprite.setSequence(sequence, -1);
						break;
					}
					case 43: {
						int flagBits = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						// Unlike opcode 23, a value carrying 0x800000 only sets dead and leaves
						// flags unchanged; other values are OR-ed in.
						if ((flagBits & 0x800000) != 0) {
							rightWidgets[index].dead = true;
						} else {
							rightWidgets[index].flags |= flagBits;
						}
						break;
					}
					case 44: {
						int flagBits = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						if ((flagBits & 0x800000) != 0) {
							rightWidgets[index].dead = false;
						} else {
							rightWidgets[index].flags &= ~flagBits;
						}
						break;
					}
					case 50: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						new StringBuffer().append("START CINEMATIC CCMD CALL  ").append(arg1).append("   ").append(arg2);
						new StringBuffer().append("Starting ").append(arg2);
						runCommand(100, arg1, arg2, -1, -1);
						break;
					}
					case 51: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(104, arg1, arg2, -1, -1);
						break;
					}
					case 52: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(105, arg1, arg2, -1, -1);
						break;
					}
					case 53: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(103, arg1, -1, -1, -1);
						break;
					}
					case 54: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(106, arg1, -1, -1, -1);
						break;
					}
					case 55: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg5 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// The arguments are used out of byte order: arg1 and arg2 go to 104, arg4
						// and arg5 to 105, and arg3 to 106, run in that order.
						runCommand(104, arg1, arg2, -1, -1);
						runCommand(105, arg4, arg5, -1, -1);
						runCommand(106, arg3, -1, -1, -1);
						break;
					}
					case 56: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(107, arg1, arg2, -1, -1);
						break;
					}
					case 57: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// conditionFlag decides between opcodes 57 and 59. Opcode 57 runs the
						// command id given in arg1 when the flag is set; opcode 59 runs command
						// 110 when it is clear.
						if (conditionFlag) {
							runCommand(arg1, arg2, arg3, arg4, -1);
						}
						break;
					}
					case 58: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(109, arg1, arg2, -1, -1);
						break;
					}
					case 59: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						if (!conditionFlag) {
							runCommand(110, arg1, arg2, arg3, arg4);
						}
						break;
					}
					case 60: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(111, arg1, arg2, arg3, -1);
						break;
					}
					case 61: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(112, arg1, arg2, arg3, -1);
						break;
					}
					case 62: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(113, arg1, -1, -1, -1);
						break;
					}
					case 63: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, arg3, arg4, -1);
						break;
					}
					case 64: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(116, arg1, -1, -1, -1);
						break;
					}
					case 65: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(118, arg1, arg2, arg3, -1);
						break;
					}
					case 66: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(119, arg1, arg2, arg3, -1);
						break;
					}
					case 67: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(121, arg1, arg2, -1, -1);
						break;
					}
					case 68: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(122, arg1, arg2, arg3, -1);
						break;
					}
					case 69: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(123, arg1, -1, -1, -1);
						break;
					}
					case 70: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(124, arg1, -1, -1, -1);
						break;
					}
					case 71: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(129, arg1, -1, -1, -1);
						break;
					}
					case 72: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(134, arg1, arg2, arg3, -1);
						break;
					}
					case 73: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(135, arg1, -1, -1, -1);
						break;
					}
					case 74: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(136, arg1, arg2, -1, -1);
						break;
					}
				}
			}
			// Deltas are cleared before the next step is examined, so a target whose next step
			// does not begin with a matching move stays still between steps.
			Game.trackDeltaX[index] = 0;
			Game.trackDeltaY[index] = 0;
			// trackLastStep keeps the offset of the step that just ran.
			Game.trackLastStep[index] = Game.trackNextStep[index];
			// pos now points just past the last command. Reaching trackEndPos ends the track, but
			// this call still returns false; only the next call returns true.
			if (pos >= Game.trackEndPos[index]) {
				Game.trackNextStep[index] = -1;
			} else {
				Game.trackNextStep[index] = pos;
				int frame = trackTicks[index];
				short targetPos = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
				switch (Game.trackKinds[index]) {
					case 1: {
						// Peeks at the next step without consuming it: pos+2 is its command count
						// and pos+3 its first opcode. Only a first command of 11 or 12 drives
						// interpolation; otherwise both deltas stay 0 and the camera jumps when
						// that step fires.
						if (scriptBytes[pos + 3] == 11) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							// targetPos - frame is the number of ticks until the next step fires. For
							// example, frame 10 and a next delay of 30 give 20, passed as 5120;
							// distances are likewise shifted into 8.8 fixed point.
							Game.trackDeltaX[index] = MathUtil.fixedDiv((targetX - TileLayer.layerState[1][12]) << 8, (targetPos - frame) << 8);
							Game.trackDeltaY[index] = MathUtil.fixedDiv((targetY - TileLayer.getScrollY(1)) << 8, (targetPos - frame) << 8);
						} else if (scriptBytes[pos + 3] == 12) {
							// This uses the same half offset as opcode 12, so the interpolation
							// aims at the scroll position that opcode 12 will set.
							int targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF) - viewWidth / 2;
							int targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF) - viewHeight / 2;
							Game.trackDeltaX[index] = MathUtil.fixedDiv((targetX - TileLayer.layerState[1][12]) << 8, (targetPos - frame) << 8);
							Game.trackDeltaY[index] = MathUtil.fixedDiv((targetY - TileLayer.getScrollY(1)) << 8, (targetPos - frame) << 8);
						}
						break;
					}
					case 2: {
						// Left widgets interpolate only towards an opcode 21 set-position, and
						// right widgets only towards opcode 41.
						if (scriptBytes[pos + 3] == 21) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							trackDeltaX[index] = MathUtil.fixedDiv(MathUtil.difference(targetX << 8, trackActors[index].posX), (targetPos - frame) << 8);
							trackDeltaY[index] = MathUtil.fixedDiv(MathUtil.difference(targetY << 8, trackActors[index].posY), (targetPos - frame) << 8);
						}
						break;
					}
					case 3: {
						if (scriptBytes[pos + 3] == 41) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							trackDeltaX[index] = MathUtil.fixedDiv(MathUtil.difference(targetX << 8, rightWidgets[index].posX), (targetPos - frame) << 8);
							trackDeltaY[index] = MathUtil.fixedDiv(MathUtil.difference(targetY << 8, rightWidgets[index].posY), (targetPos - frame) << 8);
						}
						break;
					}
				}
			}
		} else if ((trackFlags[index] & 1) != 0) {
			switch (Game.trackKinds[index]) {
				case 1: {
					// The per-tick delta is added to the current scroll and the layer is scrolled
					// to the resulting pixel position. The scroll is then read back so cameraActor
					// matches what the layer holds.
					cameraActor.posX = (TileLayer.layerState[1][12] << 8) + Game.trackDeltaX[index];
					cameraActor.posY = (TileLayer.getScrollY(1) << 8) + Game.trackDeltaY[index];
					TileLayer.scroll(1, MathUtil.fromFixed(cameraActor.posX), MathUtil.fromFixed(cameraActor.posY));
					cameraActor.posX = TileLayer.layerState[1][12] << 8;
					cameraActor.posY = TileLayer.getScrollY(1) << 8;
					Enemy.updateScreenPositions();
					cameraDirty = true;
					break;
				}
				case 2: {
					Game.trackActors[index].posX += Game.trackDeltaX[index];
					Game.trackActors[index].posY += Game.trackDeltaY[index];
					Game.trackActors[index].updateScreenPos();
					break;
				}
				case 3: {
					Game.rightWidgets[index].posX += Game.trackDeltaX[index];
					Game.rightWidgets[index].posY += Game.trackDeltaY[index];
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Updates every foreground track; returns true once all of them have
	 * finished.
	 */
	private static boolean updateForegroundTracks() {
		// Uses non-short-circuit &= so every foreground track is updated each call, even after one
		// has reported unfinished; changing it to && would freeze the later tracks. With no active
		// tracks the result is true.
		boolean allFinished = true;
		// Cleared before the tracks run; Enemy.updateScreenPositions runs afterwards only if the flag is
		// still false.
		cameraDirty = false;
		for (int i = 0; i < activeTrackCount; i++)
			allFinished &= updateTrack(activeTrackStart + i);

		if (!cameraDirty)
			Enemy.updateScreenPositions();
		return allFinished;
	}

	private static void updateBackgroundTracks() {
		for (int j = 0; j < trackCount; j++) {
			if (!trackActive[j])
				continue;
			// Slots in the foreground range are skipped because updateForegroundTracks updates
			// them.
			if (j >= activeTrackStart && j < activeTrackStart + activeTrackCount)
				continue;
			boolean finished = updateTrack(j);
			if (!finished)
				continue;
			// bit 2 marks a looping background track
			if ((trackFlags[j] & 2) != 0) {
				startTrack(j, true);
				continue;
			}
			releaseTrack(j);
			(new StringBuffer()).append("Background Cinematic ").append(j)
					.append(" Stopped");
		}
	}

	/**
	 * Executes one script command; i is the opcode, the others are its
	 * parameters.
	 */
	static void runCommand(int i, int arg1, int arg2, int arg3, int arg4) {

		// Opcode i selects the action. Parameters unused by an opcode are ignored, and unknown
		// opcodes do nothing.
		switch (i) {
		case 10:
		case 11:
		case 12:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
			forwardToActor(arg1, i, -1, -1);
			break;

		case 100:
			bonusPending = false;
			// arg1 selects the form: 0 regular, 1 background played once, 2 looping background, 1000
			// and above skippable, with the slot in the low three digits (1003 gives slot 3).
			// Values 3 to 999 start nothing but still clear bonusPending.
			if (arg1 == 0) {
				(new StringBuffer()).append(
						"Start a Regular Cinematic form with cinematic Id = ")
						.append(arg2);
				startCinematic(arg2, false);
				if ((arg2 == 382 || arg2 == 380) && currentLevel == levelIndexMap[8]) {
					player.setMovementMode(0);
					break;
				}
				break;
			}
			if (arg1 == 1) {
				(new StringBuffer())
						.append("Start a play once Background Cinematic form with cinematic Id = ")
						.append(arg2);
				startBackground(arg2, false);
				break;
			}
			if (arg1 == 2) {
				(new StringBuffer())
						.append("Start a loop Background Cinematic form with cinematic Id = ")
						.append(arg2);
				startBackground(arg2, true);
				break;
			}
			if (arg1 >= 1000) {
				(new StringBuffer())
						.append("Start a Regular Skippable Cinematic form with cinematic Id = ")
						.append(arg2);
				skipCinematicId = arg1 % 1000;
				startCinematic(arg2, true);
				break;
			}
			break;

		case 101:
			(new StringBuffer()).append("Hey Stop Cinematic ID ").append(arg1)
					.append(" cmd ").append(arg2);
			applyTrackMode(arg1, arg2);
			break;

		case 102:
			(new StringBuffer())
					.append("Stop Cinematic when its finished running ID ")
					.append(arg1);
			clearLoopFlag(arg1);
			break;

		case 103:
			(new StringBuffer()).append("INIT CONDITION MODE ").append(arg1);
			// Mode 0 starts an AND chain with the flag true; mode 1 starts an OR chain with it
			// false (see command 106). Other values leave both fields unchanged.
			switch (arg1) {
			case 0: // '\0'
				conditionFlag = true;
				conditionAndMode = false;
				break;

			case 1: // '\001'
				conditionFlag = false;
				conditionAndMode = true;
				break;
			}
			break;

		case 104:
			if (arg1 < 2) {
				(new StringBuffer())
						.append("Set false/true Condition Value 1 = ").append(arg1);
				conditionValue1 = arg1;
				break;
			}
			if (arg1 == 2) {
				(new StringBuffer()).append("Set variable Condition Value 1 = ")
						.append(arg2);
				conditionValue1 = arg2;
				break;
			}
			if (arg1 == 3) {
				if (conditionFlag)
					conditionValue1 = 1;
				else
					conditionValue1 = 0;
				break;
			}
			if (arg1 == 4) {
				(new StringBuffer()).append(arg2)
						.append(" Set data Condition Value 1 = ")
						.append(saveData[arg2]);
				// saveData is a byte array, so stored values above 127 read back negative; a
				// stored 200 compares as -56.
				conditionValue1 = saveData[arg2];
				break;
			}
			if (arg1 == 5) {
				(new StringBuffer())
						.append("Set temp Condition Value 1 = ")
						.append(tempValues[arg2]);
				conditionValue1 = tempValues[arg2];
				break;
			}
			if (arg1 > 5)
				break;
			break;

		case 105:
			if (arg1 < 2) {
				(new StringBuffer())
						.append("Set false/true Condition Value 2 = ").append(arg1);
				conditionValue2 = arg1;
				break;
			}
			if (arg1 == 2) {
				(new StringBuffer()).append("Set variable Condition Value 2 = ")
						.append(arg2);
				conditionValue2 = arg2;
				break;
			}
			if (arg1 == 3) {
				if (conditionFlag)
					conditionValue2 = 1;
				else
					conditionValue2 = 0;
				break;
			}
			if (arg1 == 4) {
				(new StringBuffer())
						.append("Set data Condition Value 2 = ")
						.append(saveData[arg2]);
				conditionValue2 = saveData[arg2];
				break;
			}
			if (arg1 == 5) {
				(new StringBuffer())
						.append("Set temp Condition Value 2 = ")
						.append(tempValues[arg2]);
				conditionValue2 = tempValues[arg2];
				break;
			}
			if (arg1 > 5)
				break;
			break;

		case 106:
			switch (arg1) {
			case 0: // '\0'
				// Mode 1 (conditionAndMode true, flag started false) only ever sets the flag, so
				// successive tests OR together. Mode 0 (flag started true) keeps it true only
				// while every test passes, so tests AND together.
				if (conditionAndMode) {
					if (conditionValue1 == conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 == conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;

			case 1: // '\001'
				if (conditionAndMode) {
					if (conditionValue1 != conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 != conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;

			case 2: // '\002'
				if (conditionAndMode) {
					if (conditionValue1 < conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 < conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;

			case 3: // '\003'
				if (conditionAndMode) {
					if (conditionValue1 > conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 > conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;

			case 4: // '\004'
				if (conditionAndMode) {
					if (conditionValue1 >= conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 >= conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;

			case 5: // '\005'
				if (conditionAndMode) {
					if (conditionValue1 <= conditionValue2)
						conditionFlag = true;
				} else if (conditionValue1 <= conditionValue2 && conditionFlag)
					conditionFlag = true;
				else
					conditionFlag = false;
				break;
			}
			(new StringBuffer()).append("New Condition Result = ").append(
					conditionFlag);
			break;

		// Same forms as command 100. Unlike it, this leaves bonusPending as it was and has no
		// per-level direction reset.
		case 107:
			if (conditionFlag)
				if (arg1 == 0) {
					(new StringBuffer()).append(
							"Conditions Regular Cinematic Id = ").append(arg2);
					startCinematic(arg2, false);
				} else if (arg1 == 1) {
					(new StringBuffer()).append(
							"Conditions play once Background Cinematic Id = ")
							.append(arg2);
					startBackground(arg2, false);
				} else if (arg1 == 2) {
					(new StringBuffer()).append(
							"Conditions loop Background Cinematic Id = ")
							.append(arg2);
					startBackground(arg2, true);
				} else if (arg1 >= 1000) {
					(new StringBuffer())
							.append("Conditions  a Regular Skippable Cinematic form with cinematic Id = ")
							.append(arg2);
					skipCinematicId = arg1 % 1000;
					startCinematic(arg2, true);
				}
			break;

		// Runs a nested command with the parameters shifted down one place, so arg1 becomes the
		// opcode and the last parameter is -1. Nested guards may chain.
		case 108:
			if (conditionFlag)
				runCommand(arg1, arg2, arg3, arg4, -1);
			break;

		case 109:
			if (!conditionFlag)
				if (arg1 == 0) {
					(new StringBuffer()).append(
							"Conditions Regular Cinematic Id = ").append(arg2);
					startCinematic(arg2, false);
				} else if (arg1 == 1) {
					(new StringBuffer()).append(
							"Conditions play once Background Cinematic Id = ")
							.append(arg2);
					startBackground(arg2, false);
				} else if (arg1 == 2) {
					(new StringBuffer()).append(
							"Conditions loop Background Cinematic Id = ")
							.append(arg2);
					startBackground(arg2, true);
				} else if (arg1 >= 1000) {
					(new StringBuffer())
							.append("Conditions  Regular Skippable Cinematic form with cinematic Id = ")
							.append(arg2);
					skipCinematicId = arg1 % 1000;
					startCinematic(arg2, true);
				}
			break;

		case 110:
			if (!conditionFlag)
				runCommand(arg1, arg2, arg3, arg4, -1);
			break;

		case 111:
			// Both flags are cleared before the early exit, so a missing actor still resets them
			// but skips setScreenState.
			isDialogOpen = false;
			centeredCaption = false;
			if (arg2 > 0) {
				if (Enemy.findById(arg2) == null)
					break;
				// With arg3 == 0, every actor in list 1 has its bubbleTextId and bubbleTime cleared before the
				// target gets its own. The target's bubbleTextId is 401 plus arg1 modulo 1000, so arg1 = 16018
				// gives 419.
				if (arg3 == 0) {
					isDialogOpen = true;
					for (Enemy actor = Enemy.actorLists[1]; actor != null; actor = actor.next) {
						actor.bubbleTextId = -1;
						actor.bubbleTime = 0;
					}

				}
				Enemy speaker;
				speaker = Enemy.findById(arg2);
				speaker.bubbleTextId = 401 + arg1 % 1000;
				speaker.bubbleTime = arg3;
				speakerId = speaker.id;
			} else {
				speakerId = 0;
				(new StringBuffer()).append("param2 = ").append(arg1).append(" ")
						.append(currentLevel);
				pagedText = MathUtil.getString(401 + arg1 % 1000);
				pageLineCount = 3;
				textLines = sprites[1].splitLines(pagedText, 175);
				paginateLines(pagedText, textLines, captionLines, pageLineCount);
				// Read from captionLines only after paginateLines has run on it, so these two lines must
				// keep their order.
				textLineCount = captionLines[0];
				captionFirstLine = 0;
				captionPhase = 1;
				captionBox.setSequence(12, 1);
				if (currentLevel == levelIndexMap[13]
						&& (arg1 == 16018 || arg1 == 16019))
					centeredCaption = true;
			}
			setScreenState(1);
			break;

		case 112:
			if (arg1 < 2) {
				(new StringBuffer()).append("Set false/true RMS Value  = ")
						.append(arg1);
				// Every value written is cast to byte, e.g. arg2 = 300 stores 44.
				saveData[arg3] = (byte) arg1;
			} else if (arg1 == 2) {
				(new StringBuffer()).append("Set variable RMS").append(arg3)
						.append("Value  = ").append(arg2);
				saveData[arg3] = (byte) arg2;
			} else if (arg1 == 3) {
				if (conditionFlag)
					saveData[arg3] = 1;
				else
					saveData[arg3] = 0;
			} else if (arg1 == 4) {
				(new StringBuffer()).append("Set RMS data RMS Value = ")
						.append(saveData[arg2]);
				saveData[arg3] = saveData[arg2];
			} else if (arg1 == 5) {
				(new StringBuffer()).append("Set RMS data temp value = ")
						.append(tempValues[arg2]);
				saveData[arg3] = (byte) tempValues[arg2];
			}
			// Slot 19 can only raise saveData[9], and only to an index below 13, so that slot acts
			// as a high-water mark.
			if (arg3 == 19) {
				if (playIndexOfLevel(saveData[arg3]) > saveData[9])
					if (playIndexOfLevel(saveData[arg3]) < 13) {
						saveData[9] = (byte) playIndexOfLevel(saveData[arg3]);
						writeSave();
					}
			}
			break;

		case 113:
			if (Enemy.findById(arg1) == null)
				break;
			Enemy focusActor;
			if ((focusActor = Enemy.findById(arg1)) != null) {
				arg1 = MathUtil.fromFixed(focusActor.posX);
				arg2 = MathUtil.fromFixed(focusActor.posY);
				TileLayer.scroll(1, arg1 - viewWidth / 2,
						arg2 - viewHeight / 2);
				// Camera actor positions are the layer scroll values shifted left 8; a scroll of
				// 120 becomes 30720.
				cameraActor.posX = TileLayer.layerState[1][12] << 8;
				cameraActor.posY = TileLayer.getScrollY(1) << 8;
				cameraTarget = null;
			}
			break;

		case 114:
			(new StringBuffer()).append("Load next level called ").append(arg1);
			(new StringBuffer()).append(" GetLevelIndex(param2) : ")
					.append(playIndexOfLevel(arg1)).append(" gameRMSData[RMS.LAST_LEVEL] ")
					.append(saveData[9]).append(" gameMissionMode : ")
					.append(missionMode);
			// Progress is saved when the target level beats the saved one and is below 13, or when
			// it is index 15; index 15 saves lives but leaves saveData[9] unchanged. All of this
			// is skipped while missionMode is set.
			if (playIndexOfLevel(arg1) > saveData[9]
					&& playIndexOfLevel(arg1) < 13 || playIndexOfLevel(arg1) == 15) {
				if (!missionMode) {
					if (playIndexOfLevel(arg1) != 15)
						saveData[9] = (byte) playIndexOfLevel(arg1);
					saveData[36] = (byte) Enemy.lives;
					(new StringBuffer()).append("TRACE SET SPIDEY LIVES ")
							.append(Enemy.lives);
					(new StringBuffer())
							.append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Save Last Level = ")
							.append(saveData[9]);
					writeSave();
				}
			}
			(new StringBuffer()).append("tutorial from extras: ")
					.append(tutorialFromExtras).append("  cActor.fromExtras: ")
					.append(Enemy.fromExtras);
			if (currentLevel == levelIndexMap[17]) {
				// A bestTime of 0 means no value is recorded yet. Otherwise the value is
				// replaced only by a lower one, and only while the player is alive.
				if (bestTime == 0
						|| Enemy.trialTime < bestTime)
					if (player.health > 0) {
						bestTime = Enemy.trialTime;
						writeSave();
					}
				// Forces a reload of the current level in the arg2 == 1 form. arg1 is overwritten, so
				// the checks below test currentLevel.
				arg2 = 1;
				arg1 = currentLevel;
				Enemy.fromExtras = true;
			}
			if (arg1 == 51) {
				targetState = 27;
				loadType = 2;
				requestState(4);
				igpVisited = 1;
				writeSave();
				break;
			}
			if ((arg1 == 50 || missionMode || tutorialFromExtras) && !Enemy.fromExtras) {
				tutorialFromExtras = false;
				if (missionMode && !Enemy.paused) {
					savedBonusPoints = bonusPoints;
					writeSave();
				}
				savedMenuIndices[0] = 0;
				loadType = 2;
				targetState = 6;
				requestState(4);
				menuAnimation.setSequence(10, 1);
				if (currentLevel == levelIndexMap[13]
						&& Input.hasSaveData()) {
					targetState = 27;
					igpVisited = 1;
					writeSave();
				} else {
					targetState = 6;
				}
				return;
			}
			// Only arg2 values -1, 1 and 0 change level. arg2 == 0 leaves statsEditable unchanged and selects
			// item 4 instead of 19. Any other arg2 does nothing beyond the save above.
			if (arg2 == -1) {
				currentLevel = arg1;
				targetState = 14;
				loadType = 3;
				requestState(19);
				statsEditable = false;
			} else if (arg2 == 1) {
				statsEditable = true;
				currentLevel = arg1;
				targetState = 14;
				loadType = 3;
				requestState(19);
			} else if (arg2 == 0) {
				currentLevel = arg1;
				targetState = 14;
				loadType = 3;
				requestState(4);
			}
			break;

		case 116:
			playSound(scriptSoundIds[arg1], false);
			break;

		case 118:
			if (Enemy.findById(arg2) == null)
				break;
			Enemy speaker;
			speaker = Enemy.findById(arg2);
			speaker.bubbleTextId = 401 + arg1 % 1000;
			speaker.bubbleTime = arg3;
			break;

		case 119:
			if (arg1 < 2) {
				(new StringBuffer()).append("Set false/true TEMP Value  = ")
						.append(arg1);
				tempValues[arg3] = (byte) arg1;
			} else if (arg1 == 2) {
				(new StringBuffer()).append("Set variable TEMP").append(arg3)
						.append("Value  = ").append(arg2);
				tempValues[arg3] = (byte) arg2;
			} else if (arg1 == 3) {
				if (conditionFlag)
					tempValues[arg3] = 1;
				else
					tempValues[arg3] = 0;
			} else if (arg1 == 4) {
				(new StringBuffer()).append("Set TEMP data TEMP Value = ")
						.append(tempValues[arg2]);
				tempValues[arg3] = (byte) tempValues[arg2];
			} else if (arg1 == 5) {
				(new StringBuffer()).append("Set TEMP data temp value = ")
						.append(tempValues[arg2]);
				tempValues[arg3] = (byte) tempValues[arg2];
			}
			break;

		case 120:
			(new StringBuffer()).append("Remove battlezone ").append(
					battlezoneId);
			Enemy battlezone;
			if ((battlezone = Enemy.findInBucket(battlezoneId, 4)) != null) {
				// A stats[0] of -1 or 65535 means no follow-up cinematic. battlezoneId is reset
				// even when no battlezone was found.
				if (battlezone.stats[0] != -1 && battlezone.stats[0] != 65535)
					runCommand(100, battlezone.stats[1], battlezone.stats[0], -1, -1);
				battlezone.remove();
			}
			battlezoneId = -1;
			Enemy.zoneKills = 0;
			break;

		case 121:
			(new StringBuffer()).append("CALLING TRANSITION IN/OUT ? ").append(
					arg1);
			(new StringBuffer()).append("CALLING TRANSITION EFFECT ").append(
					arg2);
			// arg1 selects in (0), out (1) or flash (2, arg3 flashes). Effects 0 and 8 leave
			// transitionLength as it was, effect 0 also leaves transitionFramesLeft, and invalid values change
			// nothing.
			switch (arg1) {
			case 0: // '\0'
				switch (arg2) {
				case 0: // '\0'
					transitionType = 0;
					break;

				case 1: // '\001'
					transitionType = 3;
					transitionFramesLeft = 10;
					transitionLength = 10;
					break;

				case 2: // '\002'
					transitionType = 5;
					transitionFramesLeft = 4;
					transitionLength = 4;
					break;

				case 3: // '\003'
					transitionType = 9;
					transitionFramesLeft = 5;
					transitionLength = 5;
					break;

				case 4: // '\004'
					transitionType = 5;
					transitionFramesLeft = 5;
					transitionLength = 5;
					break;

				case 5: // '\005'
					transitionType = 15;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 6: // '\006'
					transitionType = 17;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 7: // '\007'
					transitionType = 19;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 8: // '\b'
					transitionType = 21;
					transitionFramesLeft = 4;
					break;

				case 9: // '\t'
					transitionType = 23;
					transitionFramesLeft = 6;
					transitionLength = 6;
					break;

				default:
					(new StringBuffer())
							.append("INVALID EFFECT # SPECIFIED FOR TRANSITION IN ")
							.append(arg3);
					break;
				}
				break;

			case 1: // '\001'
				switch (arg2) {
				case 0: // '\0'
					transitionType = 1;
					break;

				case 1: // '\001'
					transitionType = 4;
					transitionFramesLeft = 10;
					transitionLength = 10;
					break;

				case 2: // '\002'
					transitionType = 6;
					transitionFramesLeft = 4;
					transitionLength = 4;
					break;

				case 3: // '\003'
					transitionType = 10;
					transitionFramesLeft = 5;
					transitionLength = 5;
					break;

				case 4: // '\004'
					transitionType = 13;
					transitionFramesLeft = 5;
					transitionLength = 5;
					break;

				case 5: // '\005'
					transitionType = 16;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 6: // '\006'
					transitionType = 18;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 7: // '\007'
					transitionType = 20;
					transitionFramesLeft = 4;
					transitionLength = 5;
					break;

				case 8: // '\b'
					transitionType = 22;
					transitionFramesLeft = 4;
					break;

				case 9: // '\t'
					transitionType = 24;
					transitionFramesLeft = 6;
					transitionLength = 6;
					break;

				default:
					(new StringBuffer())
							.append("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT ")
							.append(arg3);
					break;
				}
				break;

			case 2: // '\002'
				transitionType = 11;
				transitionFramesLeft = 10;
				transitionLength = 10;
				flashCount = arg3;
				break;

			default:
				(new StringBuffer())
						.append("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT ")
						.append(arg1);
				break;
			}
			break;

		case 122:
			// Pixel coordinates are shifted left 8 into actor position units.
			Enemy.spawn(arg1, arg2 << 8, arg3 << 8);
			break;

		case 123:
			playSound(27, false);
			Enemy.warningTime = arg1;
			break;

		case 124:
			if (Enemy.findById(arg1) == null)
				break;
			Enemy.findById(arg1).setMovementMode(1);
			break;

		case 125:
			(new StringBuffer()).append("Setting ground, ").append(arg1)
					.append(" ").append(arg2);
			if (Enemy.findById(arg1) != null && Enemy.findById(arg2) != null) {
				Enemy actor = Enemy.findById(arg1);
				Enemy ground = Enemy.findById(arg2);
				Enemy oldGround;
				// An unattached actor measures against the new ground itself, so the offset i is
				// 0. Otherwise, if the old ground's bounds[1] is 1000 and the new one's is 1500,
				// posY rises by 500.
				if (actor.attachedTo == 0)
					oldGround = ground;
				else
					oldGround = Enemy.findById(actor.attachedTo);
				i = ground.bounds[1] - oldGround.bounds[1];
				int offsetY = actor.posY - oldGround.bounds[1];
				int heightChange = ground.bounds[1] + offsetY - actor.posY;
				actor.attachedTo = ground.id;
				if (actor.kind == 5 && actor.state == 84) {
					(new StringBuffer()).append(ground.id).append(" Set Y = ")
							.append(MathUtil.fromFixed(ground.bounds[1] + offsetY))
							.append(" Height = ")
							.append(MathUtil.fromFixed(heightChange));
					actor.posY += i;
					if (heightChange < 0)
						actor.altitude += heightChange;
					else
						actor.altitude = heightChange;
				} else {
					actor.posY += i;
					actor.altitude += i;
				}
				if (actor.kind == 5 && actor.state == 84)
					Enemy.instance.altitude += heightChange;
				(new StringBuffer()).append("Y = ")
						.append(MathUtil.fromFixed(actor.posY))
						.append("  Min : ")
						.append(MathUtil.fromFixed(ground.stats[1]))
						.append("  max: ")
						.append(MathUtil.fromFixed(ground.stats[2]));
				// A limit of 0 means unbounded. The minimum is applied first, so when both limits
				// are set and the minimum exceeds the maximum, the maximum wins.
				if (ground.stats[1] != 0 && actor.posY < ground.stats[1]) {
					(new StringBuffer()).append(
							"Spidermans Y is too low! (Y = ").append(
							actor.posY).append("   Min : ").append(
							ground.stats[1]);
					actor.posY = ground.stats[1];
				}
				if (ground.stats[2] != 0 && actor.posY > ground.stats[2]) {
					(new StringBuffer()).append(
							"Spidermans Y is too high! (Y = ").append(
							actor.posY).append("   Max : ").append(
							ground.stats[2]);
					actor.posY = ground.stats[2];
				}
				Enemy.currentGround = ground;
			}
			break;

		case 126:
			Enemy zone;
			if ((zone = Enemy.findById(arg1)).kind == 4)
				zone.stats[13] = arg2;
			break;

		case 127:
			if (arg1 >= 0 && arg1 <= 9) {
				qteActive = true;
				qteSucceeded = false;
				qteDirection = arg1;
				// arg2 == 1 shifts the sequence by 21, so arg1 = 3 with arg2 = 1 selects 24.
				qteSprite.setSequence(arg1 + (arg2 != 1 ? 0 : 21), -1);
				player.hidden = true;
				if (arg2 == 1)
					qteHoldTime = 250;
				else
					qteHoldTime = 0;
			}
			break;

		case 128:
			player.hidden = false;
			qteActive = false;
			if (playMode == 2) {
				endCinematic();
				resumePlayerControl();
			}
			// Runs cinematic arg1 when qteSucceeded is set and arg2 otherwise, then clears qteSucceeded.
			if (qteSucceeded) {
				runCommand(100, 0, arg1, -1, -1);
				qteSucceeded = false;
			} else {
				runCommand(100, 0, arg2, -1, -1);
			}
			delayTicks = 1500;
			break;

		case 129:
			(new StringBuffer()).append("Setting ground, ").append(arg1);
			if (Enemy.findById(arg1) == null)
				break;
			Enemy ground = Enemy.findById(arg1);
			player.altitude = 0;
			Enemy.currentGround = ground;
			player.attachedTo = ground.id;
			break;

		case 130:
			isSoundEnabled = !isSoundEnabled;
			player.posY -= player.altitude;
			player.aimAtTarget();
			Enemy.nextId = 2;
			if (isCountdownLevel()) {
				// On world-one levels the timer restarts from 90000.
				raceTimeLeft = 90000L;
				elapsedMillis = 0L;
			}
			break;

		case 131:
			// The assignment toggles the flag; the player enters state 101 only when it becomes
			// true.
			if (enemyFreezeFlag = !enemyFreezeFlag) {
				player.setState(101);
			} else {
				player.altitude = 0;
				player.setMovementMode(0);
			}
			break;

		case 132:
			followTargetEnabled = !followTargetEnabled;
			// arg2 == 1 forces following off whatever the previous state was.
			if (arg2 == 1)
				followTargetEnabled = false;
			if (followTargetEnabled)
				followTarget = Enemy.findById(arg1);
			else
				followTarget = null;
			break;

		case 133:
			countdownPeriod = 3000;
			// Toggles the block; minions are cleared only when unblocking.
			if (!(bombRaidActive = !bombRaidActive))
				Enemy.clearMinions();
			break;

		case 134:
			targetLayer = arg1;
			layerStepInterval = arg2;
			layerStepSize = arg3;
			// Only an upper bound is applied; values below 0 pass through unchanged.
			if (targetLayer > 255)
				targetLayer = 255;
			break;

		case 135:
			if ((targetActor = Enemy.findById(arg1)) != null)
				setScreenState(5);
			break;

		case 136:
			startScreenShake();
			break;

		case 137:
			player.unlock();
			player.release();
			// Damage is capped at health minus one, so this command never kills: health 5 and arg1 =
			// 9 deals 4, leaving 1. Enemy.damageCapped marks that the cap applied.
			if (arg1 >= player.health) {
				arg1 = player.health - 1;
				Enemy.damageCapped = true;
				if (arg2 != 1) {
					Enemy.savedX = player.posX;
					Enemy.savedY = player.posY;
					Enemy.savedGround = Enemy.currentGround;
				}
			}
			if (arg2 == 2)
				Enemy.attacked = true;
			if (arg2 == 4)
				player.hurtBy(arg1, 0, 0, true);
			else
				player.applyHit(arg1);
			if (arg2 == 1) {
				player.setState(102);
				player.timeout = 200;
			}
			player.invulnerableTime = 500;
			break;

		case 138:
			// Spawn x positions stay 10 pixels inside each screen edge.
			Enemy.spawnWave(arg1, arg2, arg3, 10, MathUtil.screenWidth - 10);
			break;

		case 139:
			// A request for the current direction is ignored. An arg1 other than 0 or 1 keeps the
			// direction but still resets the camera below.
			if (arg1 == 0 && isScrollingRight || !isScrollingRight && arg1 == 1)
				break;
			if (arg1 == 0) {
				isScrollingRight = true;
			} else if (arg1 == 1) {
				isScrollingRight = false;
				(new StringBuffer()).append("Setting rightX : ")
						.append(MathUtil.fromFixed(scrollMaxX))
						.append("  spideyX = ")
						.append(MathUtil.fromFixed(player.posX));
			}
			scrollMinX = 0;
			// The two shifts multiply by 4096, so a layer value of 3 gives 12288.
			scrollMaxX = TileLayer.layerState[1][2] << 4;
			scrollMaxX <<= 8;
			break;

		case 140:
			countdownPeriod = 3000;
			lightningTimer = 3000;
			stormActive = arg1 == 1;
			if (!stormActive)
				Enemy.resetCooldowns();
			break;

		case 141:
			if (arg1 == 1)
				letterboxEnabled = true;
			else
				letterboxEnabled = false;
			break;

		case 142:
			Enemy removedActor;
			if ((removedActor = Enemy.findById(arg1)) != null) {
				(new StringBuffer()).append("removing ").append(removedActor);
				removedActor.kind = -1;
			} else {
				(new StringBuffer()).append("Enemy : ").append(arg1).append(
						" does not exist. But..at least the " +
								"game didnt crash, right?");
			}
			break;

		case 143:
			player.altitude = 0;
			break;

		case 144:
			endOfLevelFlag = true;
			break;

		case 145:
			if (arg1 == 0) {
				stormActive = false;
				bombRaidActive = false;
			} else {
				countdownPeriod = arg1;
			}
			break;

		case 146:
			// Each achievement owns one bit of achievementFlags, and a shown one is never repeated
			// here. Java masks the shift count to its low five bits.
			if ((achievementFlags & 1 << finalAchievementIndex) == 0)
				showAchievement(finalAchievementIndex, finalAchievementIndex, findFreeMessageSlot());
			break;

		case 147:
			// This achievement needs at least 15 comics.
			if ((achievementFlags & 1 << comicsAchievementIndex) == 0)
				if (countComics() >= 15)
					showAchievement(comicsAchievementIndex, comicsAchievementIndex,
							findFreeMessageSlot());
			if (attackStat == 0 && healthStat == 0
					&& powerStat == 0
					&& (achievementFlags & 1 << zeroStatsAchievementIndex) == 0)
				showAchievement(zeroStatsAchievementIndex, zeroStatsAchievementIndex, findFreeMessageSlot());
			if (altLookEnabled && (achievementFlags & 1 << triggerUsedAchievementIndex) == 0)
				showAchievement(triggerUsedAchievementIndex, triggerUsedAchievementIndex, findFreeMessageSlot());
			break;

		case 148:
			(new StringBuffer()).append(
					"Disable/enable ground: param2: ").append(arg1)
					.append(" pram3:").append(arg2);
			Enemy groundMarker;
			if ((groundMarker = Enemy.findById(arg1)) != null
					&& groundMarker.kind == 19) {
				(new StringBuffer()).append("ground : ").append(groundMarker.id)
						.append(" disabled? ").append(arg2 == 0);
				groundMarker.onHold = arg2 == 0;
			} else {
				(new StringBuffer())
						.append("Bad parameter sent to change groundMarker! ")
						.append(arg1).append(
								" is null or not a ground marker object");
			}
			break;

		case 149:
			// Random values outside 40 to 80 fall back to 60.
			if ((Enemy.gravity = MathUtil.randomValue) < 40
					|| Enemy.gravity > 80)
				Enemy.gravity = 60;
			Enemy.create(new int[] { -11, 0, 0, 0 });
			setScreenState(6);
			break;

		case 150:
			// Same as command 114 with arg3 and arg4 set to -1.
			runCommand(114, arg1, arg2, -1, -1);
			break;

		case 151:
			Enemy spawner;
			if ((spawner = Enemy.findById(arg1)) != null
					&& spawner.kind == 8)
				spawner.startWave();
			break;

		case 152:
			Enemy.waveLevel++;
			(new StringBuffer()).append("Level = ").append(Enemy.waveLevel);
			showAchievement(levelStartCode, 0, findFreeMessageSlot());
			break;

		case 153:
			barTimer = arg1;
			break;

		case 154:
			player.facing = arg1;
			break;

		case 155:
			Enemy shadowActor;
			if ((shadowActor = Enemy.findById(arg1)) != null) {
				shadowActor.noShadow = arg2 == 0;
				(new StringBuffer()).append("Hide Shadow = ").append(
						shadowActor.noShadow);
			}
			break;

		case 156:
			Enemy drone;
			if ((drone = Enemy.findById(arg1)) != null && drone.kind == 31
					&& drone.health > 0) {
				(new StringBuffer()).append("Setting ").append(arg1).append(
						" to leave");
				drone.setMovementMode(125);
			} else {
				(new StringBuffer()).append("Object ").append(arg1).append(
						" is null or not a drone!");
			}
			break;

		case 157:
			if (arg1 == 1) {
				Enemy.debugMode = true;
				Enemy.minHealth = arg2;
			} else {
				Enemy.debugMode = false;
			}
			break;

		case 158:
			// Removes battlezone arg1 but leaves battlezoneId untouched, unlike command 120.
			if (Enemy.findInBucket(arg1, 4) != null) {
				Enemy.findInBucket(arg1, 4).remove();
			} else {
				(new StringBuffer()).append(arg1).append(
						" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
			}
			break;
		}
	}

    /**
     * Returns the player to state 0, visible and unfrozen, after notifying the camera actor and
     * clearing messages.
     */
    private static void resumePlayerControl() {
        cameraActor.onEvent(23, -1);
        setSoftKeyLabels(-2, -1, false);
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
    private static void drawProgressTrack() {
        MathUtil.graphics.setColor(0);
        MathUtil.fillRect(5, MathUtil.screenHeight - 35, WidthMargin.progressTrackWidth, 6);
        MathUtil.graphics.setColor(5616851);
        MathUtil.drawRect(5, MathUtil.screenHeight - 35, WidthMargin.progressTrackWidth, 4);
        int span = TileLayer.layerState[1][2] << 4;
        int unit = span << 8;
        int markerX = 10 > ((player.posX * WidthMargin.progressTrackWidth) / unit) ? 10 : ((player.posX * WidthMargin.progressTrackWidth) / unit);
        int nearest = Integer.MAX_VALUE;
        // Recomputed on every draw.
        targetActor = null;
        Enemy actor = Enemy.actorLists[1];
        while (actor != null) {
            if (actor.kind == 24 && actor.stats[1] == 3) {
                int dx = actor.screenX - player.screenX;
                // The distance is measured to a point raised by the player's altitude above its
                // screen position.
                int dy = actor.screenY - (player.screenY - MathUtil.fromFixed(player.altitude));
                int dist = MathUtil.isqrt((dx * dx) + (dy * dy));
                // Strict less-than keeps the first actor in list order when two are equally near.
                // targetActor stays null when no kind-24 actor with stats[1] == 3 exists.
                if (dist < nearest) {
                    targetActor = actor;
                    nearest = dist;
                }
                int markerPos = (actor.posX * WidthMargin.progressTrackWidth) / unit;
                // Target markers alternate frames 67 and 68 on animFrame parity.
                sprites[5].drawFrame(MathUtil.graphics, 67 + (animFrame % 2), markerPos, MathUtil.screenHeight - 35, 0, 0, 0);
            }
            actor = actor.next;
        }
        sprites[5].drawFrame(MathUtil.graphics, 66, markerX, MathUtil.screenHeight - 35, 0, 0, 0);
    }

    private static void drawSpeechBubbles() {
        Enemy actor = Enemy.actorLists[1];
        // While a dialog is open, every actor with bubbleTextId >= 0 gets a bubble, and bubble times are not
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
                if (actor.bubbleTextId >= 0) {
                    drawBubble(actor.bubbleTextId, actor.facing, actor.screenX, (actor.screenY - offset) - MathUtil.fromFixed(actor.altitude));
                }
                actor = actor.next;
            }
            return;
        }
        while (actor != null) {
            // Outside a dialog, a bubble shows only while bubbleTime is still positive, and it
            // counts down by frame time. In camera mode 1, expiry clears bubbleTextId to -1 and returns
            // the screen to previousPlayMode.
            if (actor.bubbleTime > 0) {
                actor.bubbleTime -= MathUtil.frameDelta;
                int offset2 = 90;
                if (actor.kind == 27 || actor.kind == 18) {
                    offset2 = 90 + 25;
                }
                if (actor.kind == 5) {
                }
                drawBubble(actor.bubbleTextId, actor.facing, actor.screenX, (actor.screenY - offset2) - MathUtil.fromFixed(actor.altitude));
                if (playMode == 1 && actor.bubbleTime <= 0) {
                    actor.bubbleTextId = -1;
                    setScreenState(previousPlayMode);
                }
            }
            actor = actor.next;
        }
    }

    private void drawHud() {
        MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        if (playMode == 2 || playMode == 1 || playMode == 5) {
            // letterboxState is a small state machine: 0 idle, 1 moving out while letterboxStep rises to 5 (one
            // step per frame), 2 moving back while letterboxStep falls to 0. The HUD below draws only
            // while letterboxState is 0. Camera modes other than 0, 1, 2 and 5 freeze it.
            if (letterboxState == 0) {
                letterboxState = 1;
            }
            if (letterboxState == 1 && letterboxStep < 5) {
                letterboxStep++;
            }
        } else if (playMode == 0) {
            if (letterboxState == 1) {
                letterboxState = 2;
            }
            if (letterboxState == 2) {
                if (letterboxStep > 0) {
                    letterboxStep--;
                } else {
                    letterboxState = 0;
                }
            }
        }
        if (letterboxState == 0) {
            if (isSpecialMode()) {
                // Special mode moves the top row down from y 17 to y 25.
                sprites[3].drawString(MathUtil.graphics, MathUtil.getString(341), 50, 25, 36, true);
                sprites[5].drawFrame(MathUtil.graphics, 124, 153, 17, 0, 0, 0);
                sprites[3].drawString(MathUtil.graphics, new StringBuffer().append("x ").append(Enemy.lives).toString(), 163, 25, 36, true);
            } else {
                sprites[3].drawString(MathUtil.graphics, MathUtil.getString(340), 50, 17, 36, true);
                // These two levels show no death count.
                if (currentLevel != levelIndexMap[18] && currentLevel != levelIndexMap[17]) {
                    sprites[3].drawString(MathUtil.graphics, new StringBuffer().append("x").append(Enemy.lives).toString(), 163, 17, 36, true);
                }
            }
            // maxHealth is rewritten from healthStat on every HUD frame: 120 + 60 per full 100.
            // healthStat 250 gives 240, with barUnit 80.
            player.maxHealth = 120 + (60 * (healthStat / 100));
            int barUnit = 40 + (20 * (healthStat / 100));
            // Health above 180 and above 240 adds one or two extra barUnits to the fill. With
            // maxHealth 120 and health 200: 200*40/120 = 66, plus 40, gives 106.
            int barFill = (player.health * barUnit) / player.maxHealth;
            if (player.health > 240) {
                barFill += barUnit << 1;
            } else if (player.health > 180) {
                barFill += barUnit;
            }
            if (isSpecialMode()) {
                drawTieredBar(50, 25, barUnit, barFill, true);
            } else {
                drawTieredBar(50, 17, barUnit, barFill, true);
            }
            sprites[11].drawFrame(MathUtil.graphics, 14, MathUtil.screenWidth - 25, 17, 33, 0, 0);
            sprites[3].drawString(MathUtil.graphics, new StringBuffer().append(bonusPoints).append("").toString(), MathUtil.screenWidth - 25, 25, 17, true);
            // The 64 ms bit of the clock toggles, so a target at zero health has its label blink
            // instead of vanishing.
            if (Enemy.activeTarget != null && Enemy.activeTarget.kind != -1 && (Enemy.activeTarget.health > 0 || (System.currentTimeMillis() & 64) != 0)) {
                // Only the listed kinds have a name label; other kinds skip it.
                nameLabel:
                {
                    String targetName;
                    switch (Enemy.activeTarget.kind) {
                        case 6:
                            targetName = MathUtil.getString(156 + Enemy.activeTarget.stats[2]);
                            break;
                        case 18:
                            targetName = MathUtil.getString(179);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 54, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 25:
                            targetName = MathUtil.getString(178);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 82, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 27:
                            targetName = MathUtil.getString(177);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 102, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 28:
                            targetName = MathUtil.getString(176);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 65, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 30:
                            targetName = MathUtil.getString(180);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 73, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 31:
                            targetName = MathUtil.getString(166);
                            break;
                        case 32:
                            targetName = MathUtil.getString(165);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 110, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        case 33:
                            targetName = MathUtil.getString(181);
                            Enemy.activeTarget.sprite.source.drawFrame(MathUtil.graphics, 91, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                            break;
                        default:
                            break nameLabel;
                    }
                    if (Enemy.activeTarget.kind == 6 || Enemy.activeTarget.kind == 31) {
                        sprites[3].drawString(MathUtil.graphics, targetName, 10, 302, 36, true);
                    } else {
                        sprites[3].drawString(MathUtil.graphics, targetName, 158, 302, 40, true);
                    }
                }
                if (Enemy.activeTarget.kind == 6 || Enemy.activeTarget.kind == 31) {
                    drawTieredBar(10, 302, Enemy.activeTarget.maxHealth, Enemy.activeTarget.health, true);
                } else if (Enemy.isEnemyType(Enemy.activeTarget.kind)) {
                    int maxHp = Enemy.activeTarget.maxHealth;
                    int curHp = Enemy.activeTarget.health;
                    // Health is capped at three times the maximum, so the wrapping bar below shows
                    // at most three layers.
                    int hpValue = curHp > 3 * maxHp ? 3 * maxHp : curHp;
                    // The bar is 140 px for a maximum of 100 or more, and shorter below that. A
                    // maximum of 50 gives 70 px.
                    int fullWidth = (140 * Math.min(100, maxHp)) / 100;
                    // Each 100 hit points fill the whole 140-pixel bar once, and the remainder
                    // shows as the filled part. With maxHp 100: hp 250 gives (249 % 100) + 1 = 50,
                    // so 70 px; hp 200 gives 100, so the full 140 px. hp 0 gives (-1 % 100) + 1 =
                    // 0. The maxHp == 0 check keeps the modulo from dividing by zero.
                    int filledWidth = maxHp == 0 ? 0 : (140 * (((hpValue - 1) % Math.min(100, maxHp)) + 1)) / 100;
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
            // one mapped at index 11, draw a timer bar from Enemy.powerMeter.
            if (isCountdownLevel()) {
                drawProgressTrack();
                try {
                    // raceTimeLeft is in milliseconds and shows as m:ss with zero-padded seconds:
                    // 65000 gives "1:05". Minutes are not padded.
                    int seconds = (int) (raceTimeLeft / 1000);
                    int secondsPart = seconds % 60;
                    int mins = seconds / 60;
                    String minutesText = new StringBuffer().append("").append(mins).append(":").toString();
                    drawSpriteString(2, 0, secondsPart < 10 ? new StringBuffer().append(minutesText).append("0").append(secondsPart).toString() : new StringBuffer().append(minutesText).append(secondsPart).toString(), MathUtil.screenWidth - 5, MathUtil.screenHeight - 30, 40);
                } catch (Exception e) {
                }
            } else if (currentLevel != levelIndexMap[11]) {
                drawPowerBar(50, 32, Enemy.powerMeter);
            }
            if (currentLevel == levelIndexMap[17]) {
                try {
                    // Enemy.trialTime is in milliseconds and shows in the same m:ss form.
                    int trialSeconds = Enemy.trialTime / 1000;
                    int trialSecondsPart = trialSeconds % 60;
                    int trialMinutes = trialSeconds / 60;
                    String trialMinutesText = new StringBuffer().append("").append(trialMinutes).append(":").toString();
                    drawSpriteString(2, 0, trialSecondsPart < 10 ? new StringBuffer().append(trialMinutesText).append("0").append(trialSecondsPart).toString() : new StringBuffer().append(trialMinutesText).append(trialSecondsPart).toString(), MathUtil.screenWidth >> 1, MathUtil.screenHeight - 20, 33);
                } catch (Exception e2) {
                }
            }
            if ((System.currentTimeMillis() & 64) != 0 && Enemy.isNotBossLevel() && Enemy.currentGround != null && Enemy.currentGround.hidden
                    && player.state != 101 && player.state != 102 && player.state != 4) {
                MathUtil.graphics.setColor(16776960);
                if (!isCountdownLevel()) {
                    int warnX = UiMetrics.centerX;
                    MathUtil.graphics.setColor(16776960);
                    MathUtil.graphics.fillTriangle(warnX, 183, warnX - 10, 200, warnX + 10, 200);
                    try {
                        drawSpriteString(2, 0, "!", warnX - 2, 192, 17);
                    } catch (Exception e3) {
                    }
                } else {
                    // altitude is fixed point (<< 8), so it is compared with half the screen height
                    // shifted the same way.
                    if (player.altitude < ((MathUtil.screenHeight >> 1) << 8)) {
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
                if (altLookEnabled) {
                    sprites[5].drawFrame(MathUtil.graphics, 131, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                } else {
                    sprites[5].drawFrame(MathUtil.graphics, 59, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
                }
                MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
            }
        }
        if (noticeTimer > 0) {
            noticeTimer -= MathUtil.frameDelta;
            if (currentLevel == levelIndexMap[1]) {
                try {
                    drawSpriteString(2, 0, MathUtil.getString(398), MathUtil.screenWidth >> 1, 140, 3);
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
        // altLookEnabled picks animation 3 over 0.
        if (currentLevel == levelIndexMap[12]) {
            if (altLookEnabled) {
                panelFigure.source.setModuleMap(3);
            } else {
                panelFigure.source.setModuleMap(2);
            }
        } else if (currentLevel == levelIndexMap[15] || currentLevel == levelIndexMap[2] || currentLevel == levelIndexMap[13]) {
            panelFigure.source.setModuleMap(1);
        } else if (currentLevel == levelIndexMap[11]) {
            // the panel animation is left unchanged on this level
        } else {
            if (altLookEnabled) {
                panelFigure.source.setModuleMap(3);
            } else {
                panelFigure.source.setModuleMap(0);
            }
        }
        panelFigure.advance(MathUtil.frameDelta);
        panelFigure.draw();
        try {
            drawSpriteString(1, 0, MathUtil.getString(52), 33, 70, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(attackStat)).toString(), 145, 70, 10);
            drawSpriteString(1, 0, MathUtil.getString(53), 33, 100, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(healthStat)).toString(), 145, 100, 10);
            drawSpriteString(1, 0, MathUtil.getString(54), 33, 130, 6);
            drawSpriteString(1, 0, new StringBuffer().append("").append(toBarLevel(powerStat)).toString(), 145, 130, 10);
        } catch (Exception e) {
        }
        // Bars fill 80/100 of the stat: 100 gives 80, which is the full width.
        drawTieredBar(33, 70 + 9, 80, (attackStat * 80) / 100, true);
        drawTieredBar(33, 100 + 9, 80, (healthStat * 80) / 100, true);
        drawTieredBar(33, 130 + 9, 80, (powerStat * 80) / 100, true);
        sprites[11].drawFrame(MathUtil.graphics, 14, (MathUtil.screenWidth - 25) - 8 - 2, 70 + 7, 33, 0, 0);
        sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(bonusPoints).append("").toString(), (MathUtil.screenWidth - 25) - 8 - 2, 70 + 15, 17, true);
        // comicFlags is a bit mask. Bit i shows frame 93 + i, and only the first comicTitleIds.length bits
        // are read.
        for (int i = 0; i < comicTitleIds.length; i++) {
            if ((comicFlags & (1 << i)) != 0) {
                sprites[5].drawFrame(MathUtil.graphics, 93 + i, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
            }
        }
    }

    /**
     * Copies line entries from lines into pagedLines. Index 0 holds the count, then each line has a
     * pair. Empty lines are dropped, except where a blank line "\n\n" starts. There, the previous
     * entry's first value grows by 2 to step over both newlines, and empty lines are added until
     * the output count is a multiple of linesPerPage, so the next text starts a new page. Example:
     * with linesPerPage = 4 and 5 lines written, a blank line adds 3 empty lines. linesPerPage must
     * be positive.
     */
    private static void paginateLines(String text, short[] lines, short[] pagedLines, int linesPerPage) {
        int lineCount = lines[0];
        int prevStart = 0;
        int outIndex = 0;
        for (int i = 0; i < lines[0]; ++i) {
            if (lines[i * 2 + 2] == 0) {
                // a blank line pads the rest of the current page with empty lines
                if (text.charAt(prevStart) == '\n' && text.charAt(prevStart + 1) == '\n') {
                    int lastStartIndex = 2 * (outIndex - 1) + 1;
                    pagedLines[lastStartIndex] = (short)(pagedLines[lastStartIndex] + 2);
                    --lineCount;
                    while (outIndex % linesPerPage != 0) {
                        pagedLines[outIndex * 2 + 1] = (short)(prevStart + 2);
                        pagedLines[outIndex * 2 + 2] = 0;
                        ++outIndex;
                        ++lineCount;
                    }
                }
            } else {
                pagedLines[outIndex * 2 + 1] = lines[i * 2 + 1];
                pagedLines[outIndex * 2 + 2] = lines[i * 2 + 2];
                ++outIndex;
            }
            prevStart = lines[i * 2 + 1];
        }
        pagedLines[0] = (short)lineCount;
    }

    private static void updateCamera() {
        boolean singleStep = true;
        if (cameraTarget == null) {
            return;
        }
        if (!cameraEnabled && shakeTimer <= 0) {
            return;
        }
        int targetX = MathUtil.subtractOffset(cameraTarget.posX, cameraHalfWidth);
        int targetY = MathUtil.subtractOffset(cameraTarget.posY, cameraHalfHeight);
        if (cameraTarget == player) {
            targetY = MathUtil.subtractOffset(targetY - cameraTarget.altitude, UiMetrics.CAMERA_OFFSET_Y);
            // A rising player with altitude over 46080 gets an extra vertical offset. States 99 and
            // 101, alert, and world-one levels are excluded.
            if (player.altitude > 46080 && player.state != 99 && player.state != 101 && !Enemy.alert && !Game.isCountdownLevel() && player.verticalSpeed < 0) {
                targetY += UiMetrics.CAMERA_JUMP_OFFSET_Y;
                singleStep = false;
            }
            Enemy opponent = null;
            // The first live, visible actor of the listed kinds in list 1 counts as the opponent.
            // Only that one is framed.
            for (Enemy candidate = Enemy.actorLists[1]; candidate != null; candidate = candidate.next) {
                if (candidate.dead || candidate.hidden || candidate.health <= 0 || candidate.kind != 18 && candidate.kind != 25 && candidate.kind != 30 && candidate.kind != 32 && candidate.kind != 27 && candidate.kind != 33) continue;
                opponent = candidate;
                break;
            }
            if (opponent != null) {
                // keep both the player and the opponent in view
                if ((targetX = MathUtil.subtractOffset(cameraTarget.posX + opponent.posX >> 1, cameraHalfWidth)) + (MathUtil.screenWidth << 8) - 5120 < cameraTarget.posX) {
                    targetX = cameraTarget.posX - (MathUtil.screenWidth << 8) + 5120;
                } else if (targetX + 5120 > cameraTarget.posX) {
                    targetX = cameraTarget.posX - 5120;
                }
            } else if (player.state != 101 && player.state != 102) {
                if (Game.isSpecialModeEnabled()) {
                    targetX = Enemy.moveKey == 3 ? MathUtil.addOffset(targetX, UiMetrics.CAMERA_SPECIAL_OFFSET_LEFT_X) : MathUtil.addOffset(targetX, UiMetrics.CAMERA_SPECIAL_OFFSET_X);
                } else if (!player.hidden) {
                    // the look-ahead follows a turn only after a short delay
                    if (player.facing != cameraFacing) {
                        if (facingDelay > 0) {
                            facingDelay -= MathUtil.frameDelta;
                            facingDelayActive = true;
                        } else {
                            cameraFacing = player.facing;
                            facingDelayActive = false;
                        }
                    } else {
                        facingDelay = 300;
                        facingDelayActive = false;
                    }
                    // While the turn delay runs, lookAheadX keeps the old look-ahead target,
                    // so a quick turn does not swing the camera. facingDelay counts down by
                    // frameDelta from 300. It is reset to 300 only while the facing matches.
                    if (!facingDelayActive) {
                        lookAheadX = cameraFacing == 1 ? MathUtil.addOffset(targetX, UiMetrics.CAMERA_LOOK_AHEAD) : MathUtil.subtractOffset(targetX, UiMetrics.CAMERA_LOOK_AHEAD);
                    }
                    targetX = lookAheadX;
                }
            }
        }
        // If the battlezone id is not found, no clamp applies at all, not even the scroll limits.
        if (battlezoneId != -1) {
            Enemy zone;
            if ((zone = Enemy.findById(battlezoneId)) != null) {
                if (targetX < zone.bounds[0]) {
                    targetX = zone.bounds[0];
                }
                // Bounds are left, top, right, bottom. The right and bottom clamps run after the
                // left and top ones, so in a zone narrower or shorter than the view the camera
                // aligns to the right or bottom edge.
                if (targetX + (viewWidth << 8) > zone.bounds[2]) {
                    targetX = zone.bounds[2] - (viewWidth << 8);
                }
                if (targetY < zone.bounds[1]) {
                    targetY = zone.bounds[1];
                }
                if (targetY + (viewHeight << 8) > zone.bounds[3]) {
                    targetY = zone.bounds[3] - (viewHeight << 8);
                }
            }
        } else if (isScrollingRight && targetX < scrollMinX) {
            targetX = scrollMinX;
        } else if (!isScrollingRight && targetX > scrollMaxX - (MathUtil.screenWidth << 8)) {
            targetX = scrollMaxX - (MathUtil.screenWidth << 8);
        }
        // screen shake
        int shakeX = 0;
        int shakeY = 0;
        if (shakeTimer > 0) {
            --shakeTimer;
            // The offset is a random number of pixels around zero, up to shakeAmplitude, scaled by
            // 256 into position units. It is added to the target rather than the position, so the
            // camera eases toward the shaken spot. An active shake also keeps the camera updating
            // while cameraEnabled is false.
            shakeX = (MathUtil.random(0, shakeAmplitude << 1) - shakeAmplitude) * 256;
            shakeY = (MathUtil.random(0, shakeAmplitude << 1) - shakeAmplitude) * 256;
        }
        if (Game.isSpecialModeEnabled()) {
            cameraActor.moveToward(targetX + shakeX, targetY + shakeY, UiMetrics.CAMERA_SPEED_SPECIAL);
        } else if (player != null && player.state == 84 || Game.isCountdownLevel()) {
            cameraActor.moveToward(targetX + shakeX, targetY + shakeY, UiMetrics.CAMERA_SPEED_FAST);
        } else {
            cameraActor.moveToward(targetX + shakeX, targetY + shakeY, UiMetrics.CAMERA_SPEED_NORMAL);
        }
        // push the camera out of blocking areas
        Enemy blocker = Enemy.actorLists[9];
        while (blocker != null) {
            // This runs after the smoothing step, so any overlap with a blocker overrides the
            // eased position. A zone wider than it is tall pushes the camera vertically; any other
            // zone pushes it horizontally. The push is toward the side away from the zone. Later
            // blockers in the list can override earlier pushes.
            if (!blocker.hidden && !blocker.dead && blocker.bounds[0] < cameraActor.posX + (MathUtil.screenWidth << 8) && blocker.bounds[2] > cameraActor.posX && blocker.bounds[1] < cameraActor.posY + (MathUtil.screenHeight << 8) && blocker.bounds[3] > cameraActor.posY) {
                if (blocker.bounds[2] - blocker.bounds[0] > blocker.bounds[3] - blocker.bounds[1]) {
                    if (blocker.bounds[1] < cameraActor.posY + ((MathUtil.screenHeight >> 1) << 8)) {
                        cameraActor.posY = blocker.bounds[3];
                    } else {
                        cameraActor.posY = blocker.bounds[1] - (MathUtil.screenHeight << 8);
                    }
                } else if (blocker.bounds[0] < cameraActor.posX + ((MathUtil.screenWidth >> 1) << 8)) {
                    cameraActor.posX = blocker.bounds[2];
                } else {
                    cameraActor.posX = blocker.bounds[0] - (MathUtil.screenWidth << 8);
                }
            }
            blocker = blocker.next;
        }
        // During that high jump the camera takes a second step at normal speed, after the blocker
        // push.
        if (!singleStep) {
            cameraActor.moveToward(targetX + shakeX, targetY + shakeY, UiMetrics.CAMERA_SPEED_NORMAL);
        }
        TileLayer.scroll(1, MathUtil.fromFixed(cameraActor.posX), MathUtil.fromFixed(cameraActor.posY));
    }

    /**
     * Shakes by up to 4 pixels for the next 7 camera updates.
     */
    static void startScreenShake() {
        shakeAmplitude = 4;
        shakeTimer = 7;
    }

    static void showAchievement(int type, int arg, int slot) {
        showRetryNotice: {
            recordAchievement: {
                // Special message types are matched first, so their values must not equal an
                // achievement index below achievementCount. Negative types are ignored. Types at
                // or above achievementCount show a numbered label and never touch the flags.
                if (type == levelStartCode) {
                    messageTypes[slot] = type;
                    messageArgs[slot] = arg;
                    messageBodies[slot] = Enemy.waveLevel == 1 ? "  " : MathUtil.getString(303);
                    Game.layoutMessage(slot);
                    return;
                }
                if (type == messageTypeFirst) {
                    messageTypes[slot] = type;
                    messageArgs[slot] = arg;
                    messageBodies[slot] = MathUtil.getString(379);
                    Game.layoutMessage(slot);
                    return;
                }
                if (type == messageTypeSecond) {
                    messageTypes[slot] = type;
                    messageArgs[slot] = arg;
                    messageBodies[slot] = MathUtil.getString(380);
                    Game.layoutMessage(slot);
                    return;
                }
                if (type == messageTypeThird) {
                    messageTypes[slot] = type;
                    messageArgs[slot] = arg;
                    messageBodies[slot] = MathUtil.getString(381);
                    Game.layoutMessage(slot);
                    return;
                }
                if (type == messageTypeRetry) {
                    messageTypes[slot] = type;
                    messageArgs[slot] = arg;
                    messageBodies[slot] = MathUtil.getString(382);
                    Game.layoutMessage(slot);
                    return;
                }
                if (type < 0) {
                    return;
                }
                if (type < achievementCount) break recordAchievement;
                messageTypes[slot] = type;
                messageArgs[slot] = arg;
                messageBodies[slot] = MathUtil.getString(217) + " " + (type + 1 - achievementCount);
                Game.layoutMessage(slot);
                return;
            }
            // Slot indexes run from 0 to 4. A larger index returns before the achievement bit is
            // recorded.
            if (slot >= 5) {
                return;
            }
            // The bit is set and saved even when no slot is free (slot is -1). The achievement
            // still counts, but no message appears for it.
            achievementFlags |= 1 << type;
            Game.writeSave();
            if (slot >= 0) {
                messageTypes[slot] = type;
                messageArgs[slot] = arg;
                messageBodies[slot] = MathUtil.getString(achievementNameIds[type]);
                Game.layoutMessage(slot);
            }
            // some achievements unlock an extra notice
            if (type == 1) {
                Game.showAchievement(messageTypeFirst, 0, Game.findFreeMessageSlot());
            }
            if (type == bonusAchievementIndex + 1) {
                Game.showAchievement(messageTypeSecond, 0, Game.findFreeMessageSlot());
            }
            if (type == triggerUnlockAchievementIndex) {
                Game.showAchievement(messageTypeThird, 0, Game.findFreeMessageSlot());
            }
            if (type == finalAchievementIndex) {
                type = messageTypeRetry;
                slot = Game.findFreeMessageSlot();
                arg = 0;
                break showRetryNotice;
            }
            return;
        }
        // Only the final milestone reaches this point. The retry notice is shown through this
        // recursive call, in a slot found after the milestone's own message has taken its slot.
        Game.showAchievement(type, arg, slot);
    }

    static boolean checkKillAchievements() {
        boolean achieved = false;
        int slot = -1;
        int achievementIndex = -1;
        if ((achievementFlags & 1) == 0 && killCount >= killThresholds[0]) {
            new StringBuffer().append("---- KILL ACHIEVEMENT LVL 1!!! Killed ").append(killThresholds[0]).append(" enemies");
            achievementIndex = 0;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        if ((achievementFlags & 1 << achievementLevelStep) == 0 && killCount >= killThresholds[achievementLevelStep]) {
            new StringBuffer().append("---- KILL ACHIEVEMENT LVL 2!!! Killed ").append(killThresholds[achievementLevelStep]).append(" enemies");
            achievementIndex = achievementLevelStep;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        if ((achievementFlags & 1 << powerKillAchievementIndex) == 0 && Enemy.powerKills >= powerKillThreshold) {
            achievementIndex = powerKillAchievementIndex;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        // When several thresholds are met in one call, only the last one found is shown and
        // recorded. The others stay unset and fire on a later call. Each findFreeMessageSlot here
        // returns the same slot, because none is taken until showAchievement runs.
        if (achievementIndex >= 0 && achieved) {
            Game.showAchievement(achievementIndex, 0, slot);
        }
        return achieved;
    }

    static boolean checkComboAchievements() {
        boolean achieved = false;
        int slot = 0;
        int achievementIndex = -1;
        if ((achievementFlags & 1 << comboAchievementIndex) == 0 && Enemy.comboHits >= comboThresholds[0]) {
            new StringBuffer().append("---- COMBO ACHIEVEMENT LVL 1!!! Combo of ").append(comboThresholds[0]).append(" hits");
            achievementIndex = comboAchievementIndex;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        if ((achievementFlags & 1 << comboAchievementIndex + achievementLevelStep) == 0 && Enemy.comboHits >= comboThresholds[achievementLevelStep]) {
            new StringBuffer().append("---- COMBO ACHIEVEMENT LVL 2!!! Combo of ").append(comboThresholds[achievementLevelStep]).append(" hits");
            achievementIndex = comboAchievementIndex + achievementLevelStep;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        // As with kills, at most one tier is recorded per call. The result is true whenever a tier
        // was eligible, even if no message was shown.
        if (achievementIndex >= 0) {
            Game.showAchievement(achievementIndex, comboAchievementIndex, slot);
        }
        return achieved;
    }

    static boolean checkBonusAchievements() {
        boolean achieved = false;
        int slot = 0;
        int achievementIndex = -1;
        if ((achievementFlags & 1 << bonusAchievementIndex) == 0 && bonusPoints >= bonusThresholds[0]) {
            achievementIndex = bonusAchievementIndex;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        if ((achievementFlags & 1 << bonusAchievementIndex + achievementLevelStep) == 0 && bonusPoints >= bonusThresholds[achievementLevelStep]) {
            achievementIndex = bonusAchievementIndex + achievementLevelStep;
            slot = Game.findFreeMessageSlot();
            achieved = true;
        }
        if (achievementIndex >= 0) {
            Game.showAchievement(achievementIndex, comboAchievementIndex, slot);
        }
        return achieved;
    }

    /**
     * Fires only while the flag is unset, so at most once per save. The achievement index is also
     * passed as the argument.
     */
    static boolean checkSpecialAchievement() {
        if ((achievementFlags & 1 << bossKillAchievementIndex) == 0) {
            Game.showAchievement(bossKillAchievementIndex, bossKillAchievementIndex, Game.findFreeMessageSlot());
            return true;
        }
        return false;
    }

    static void clearMessages() {
        for (int slot = 0; slot < 5; ++slot) {
            messageBodies[slot] = "";
            messageTitles[slot] = "";
            messageTypes[slot] = -1;
            messageArgs[slot] = -1;
            messageTimers[slot] = 0;
            messageStates[slot] = -1;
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

    private static void layoutMessage(int slot) {
        if (messageTypes[slot] == levelStartCode) {
            messageTitles[slot] = MathUtil.getString(304) + Enemy.waveLevel;
        } else if (messageTypes[slot] >= achievementCount) {
            messageTitles[slot] = MathUtil.getString(216);
        } else {
            messageTitles[slot] = MathUtil.getString(183);
        }
        // The label is wrapped to screen width before measuring, so the measured height covers
        // every line.
        messageBodies[slot] = sprites[3].wrapText(messageBodies[slot], MathUtil.screenWidth);
        sprites[3].setPalette(0);
        sprites[3].measureText(messageBodies[slot], null);
        messageStates[slot] = 0;
        messageStartXs[slot] = 0;
        messageStartYs[slot] = 50;
        // stack below the messages in lower slots
        int lowerSlot = 0;
        while (lowerSlot < slot) {
            int lowerHeight;
            if (lowerSlot < 0) {
                lowerHeight = 0;
            } else {
                sprites[3].measureText(messageTitles[lowerSlot], null);
                int hintHeight = Sprite.textHeight;
                sprites[3].measureText(messageBodies[lowerSlot], null);
                lowerHeight = hintHeight + Sprite.textHeight + sprites[3].getLineGap() + 4;
            }
            messageStartYs[slot] = messageStartYs[slot] + (6 + lowerHeight);
            ++lowerSlot;
        }
        messageEndXs[slot] = 135;
        messageEndYs[slot] = messageStartYs[slot];
        messageTimers[slot] = 500;
    }

    private static void updateMessages() {
        for (int slot = 0; slot < 5; ++slot) {
            if (messageStates[slot] == -1) continue;
            messageTimers[slot] = messageTimers[slot] - MathUtil.frameDelta;
            if (messageTimers[slot] <= 0) {
                // slide in, hold, slide out
                switch (messageStates[slot]) {
                    case 0: {
                        messageStates[slot] = 1;
                        messageTimers[slot] = 2000;
                        break;
                    }
                    case 1: {
                        messageStates[slot] = 2;
                        messageTimers[slot] = 500;
                        break;
                    }
                    case 2: {
                        messageStates[slot] = -1;
                        messageTimers[slot] = 0;
                        messageTypes[slot] = -1;
                        messageArgs[slot] = -1;
                        messageBodies[slot] = "";
                        messageTitles[slot] = "";
                        break;
                    }
                    default: {
                        messageStates[slot] = -1;
                        messageTimers[slot] = 0;
                    }
                }
                continue;
            }
            switch (messageStates[slot]) {
                case 0: {
                    // Taking an integer percent first keeps the product small. Example: timer 250
                    // gives (500-250)*100/500 = 50, so x = 0 + 135*50/100 = 67.
                    messageXs[slot] = messageStartXs[slot] + (messageEndXs[slot] - messageStartXs[slot]) * ((500 - messageTimers[slot]) * 100 / 500) / 100;
                    messageYs[slot] = messageEndYs[slot];
                    break;
                }
                case 1: {
                    messageXs[slot] = messageEndXs[slot];
                    messageYs[slot] = messageEndYs[slot];
                    break;
                }
                case 2: {
                    // This mirrors the slide-in: timer 500 gives x 135, and timer 0 gives the
                    // start x.
                    messageXs[slot] = messageStartXs[slot] + (messageEndXs[slot] - messageStartXs[slot]) * (messageTimers[slot] * 100 / 500) / 100;
                    messageYs[slot] = messageEndYs[slot];
                }
            }
        }
    }

    /**
     * Returns true when at least one slot is active. Anchor 17 is Graphics.HCENTER | Graphics.TOP,
     * so text is centred on the screen. The white fill extends one pixel above and below the
     * coloured banner, which leaves a border.
     */
    private static boolean drawMessageBanners(Graphics graphics) {
        boolean anyActive = false;
        for (int slot = 0; slot < 5; ++slot) {
            int active;
            if (messageStates[slot] == -1) {
                active = 0;
            } else {
                sprites[3].measureText(messageTitles[slot], null);
                int hintHeight = Sprite.textHeight;
                sprites[3].measureText(messageBodies[slot], null);
                int bannerHeight = hintHeight + Sprite.textHeight + sprites[3].getLineGap();
                graphics.setColor(16777215);
                graphics.fillRect(0, messageYs[slot] - 1, MathUtil.screenWidth, bannerHeight + 2);
                graphics.setColor(2264278);
                graphics.fillRect(0, messageYs[slot], MathUtil.screenWidth, bannerHeight + 2 - 2);
                sprites[3].setPalette(0);
                sprites[3].drawString(graphics, messageTitles[slot], MathUtil.screenWidth >> 1, messageYs[slot] + 2, 17, true);
                sprites[3].setPalette(0);
                sprites[3].drawString(graphics, messageBodies[slot], MathUtil.screenWidth >> 1, messageYs[slot] + 2 + hintHeight - 4, 17, true);
                sprites[5].drawFrame(MathUtil.graphics, 127, 0, messageYs[slot] + 4, 0, 0, 0);
                sprites[5].drawFrame(MathUtil.graphics, 128, MathUtil.screenWidth, messageYs[slot] + 4, 0, 0, 0);
                active = 1;
            }
            if (active != 0 && !anyActive) {
                anyActive = true;
            }
        }
        return anyActive;
    }

    /**
     * Counts the set bits among the low 28 bits of comicFlags and caches the result in comicCount.
     */
    private static int countComics() {
        int count = 0;
        for (int i = 0; i < 28; ++i) {
            if ((comicFlags >> i & 1) != 1) continue;
            ++count;
        }
        comicCount = count;
        new StringBuffer().append("Comic Count: ").append(count);
        return count;
    }

    /**
     * lineX, lineY and lineLength need at least 3 entries, and bgTileColors at least 2. Each of the two
     * 4096-entry buffers is filled with its own colour.
     */
    private static void initBackgroundLines() {
        for (int i = 0; i < 3; ++i) {
            Game.lineX[i] = MathUtil.random(0, lineMaxX + 1);
            Game.lineY[i] = MathUtil.random(0, lineMaxY + 1);
            Game.lineLength[i] = MathUtil.random(5, 18);
        }
        bgTiles = new int[2][];
        for (int i = 0; i < 2; ++i) {
            Game.bgTiles[i] = new int[4096];
            for (int j = 0; j < 4096; ++j) {
                Game.bgTiles[i][j] = Game.bgTileColors[i];
            }
        }
    }

    static void startScreenFlash() {
        bgIndex = 0;
        flashTimer = 0;
        flashActive = true;
        bgMode = 1;
    }

	private void runLevelSelectScreen(int event) {
		if (event == 0) {
			setMenuWithMode(6, levelNameIds, 1, 3);
			if (allLevelsUnlocked == false) {
				// only the first saveData[9] + 1 entries stay listed
				for (int i = 0; i < levelNameIds.length; i++) {
					if (i > Game.saveData[9]) {
						removeMenuItem(levelNameIds[i], false);
					}
				}
			}
			setSoftKeyLabels(2, 0, false);
			pagingCursor.setSequence(44, -1);
			pagingCursor.offsetX = (MathUtil.screenWidth >> 1) + 3;
			pagingCursor.offsetY = 75;
			screenDirty = true;
		}
		if (event == 3) {
			// Each screen keeps its last cursor position in its own savedMenuIndices slot: 6 here, 9
			// for tasks, 8 for progress.
			Game.savedMenuIndices[6] = currentIndex;
		}
		if (event == 1) {
			updateSelection();
			int key = MathUtil.getPressedKey();
			// 18, 5 and 11 confirm, 19 goes back
			if ((key == 18) || (key == 5) || (key == 11)) {
				// levelIndexMap turns a menu position into a level number; position 1 gives level
				// 2 and position 4 gives level 7.
				Game.currentLevel = Game.levelIndexMap[currentIndex];
				stopAudio();
				Game.targetState = 14;
				Game.loadType = 1;
				requestState(4);
			} else if (key == 19) {
				Game.pendingMenuAction = 4;
				Game.targetState = 6;
				menuAnimation.setSequence(23, 1);
			}
			updateMenuAnimation(true);
		}
		if (event == 2) {
			// Painting happens only when something marked the screen dirty or a full repaint is
			// forced; the flag is cleared afterwards.
			if (screenDirty || MathUtil.wasInterrupted) {
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillTileBuffer(-1879048192);
				drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				if (!Game.dialogOpen) {
					drawMenuAnimationAt(UiMetrics.centerX, UiMetrics.halfHeight);
					// The panel text shows only while menuAnimation plays sequence 22, or
					// sequence 21 past its first frame.
					if (menuAnimation.sequence == 22 || (menuAnimation.sequence == 21 && menuAnimation.frame > 0)) {
						sprites[2].drawString(MathUtil.graphics, MathUtil.getString(45), MathUtil.screenWidth >> 1, 75, 17, true);
						// The animated cursor shows only when more than one level is listed.
						if (saveData[9] + 1 > 1) {
							pagingCursor.advance(MathUtil.frameDelta);
							pagingCursor.draw();
						}
						// The counter's total is the unlocked level count, or menuItemCount once
						// allLevelsUnlocked is set.
						if (!allLevelsUnlocked) {
							sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(currentIndex + 1).append("/").append(saveData[9] + 1).toString(), Collidable.COUNTER_X, 50, 24, true);
						} else {
							sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(currentIndex + 1).append("/").append(menuItemCount).toString(), Collidable.COUNTER_X, 50, 24, true);
						}
						// the low 28 bits of an item code are its text id
						int stringId = itemCodes[currentIndex] & 268435455;
						String longText = MathUtil.getString(stringId);
						sprites[1].setPalette(0);
						sprites[1].drawString(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 1, 88, 17, true);
						sprites[13].drawFrame(MathUtil.graphics, stageBaseIds[levelIndexMap[currentIndex]], MathUtil.screenWidth >> 1, 140, 0, 0, 0);
						// Level descriptions follow on from text 305, so position 2, which is
						// level 1, shows text 306.
						stringId = 305 + levelIndexMap[currentIndex];
						longText = MathUtil.getString(stringId);
						longText = sprites[1].wrapText(longText, UiMetrics.TEXT_WRAP_WIDTH);
						sprites[1].drawText(MathUtil.graphics, longText, MathUtil.screenWidth >> 1, 224, 3);
						MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
					}
				}
				screenDirty = false;
			}
		}
	}

	private void runExtrasScreen(int event) {
		if (event == 0) {
			setMenuWithMode(9, menuIds, 5, 3);
			setSoftKeyLabels(2, 0, false);
			animState = 1;
			screenDirty = true;
		}

		if (event == 3) {
			Game.savedMenuIndices[9] = currentIndex;
		}

		if (event == 1) {
			// The update right after a hint only clears it; keys are not read until the next
			// update.
			if (dialogAnswered == true) {
				dialogAnswered = false;
				animState = 1;
			} else {
				updateSelection();

				{
					boolean showAction;
					showAction = true;
					if ((Game.itemCodes[currentIndex] & 268435455) == 47) {
						if (countComics() == 0) {
							showAction = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 331) {
						// Bit 1 of achievementFlags unlocks task 331, bit bonusAchievementIndex + 1 unlocks
						// 332, and 351 needs either; a locked entry hides the action message and
						// ignores confirm.
						if (((achievementFlags >> 1) & 1) == 0) {
							showAction = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 332) {
						if (((achievementFlags >> (bonusAchievementIndex + 1)) & 1) == 0) {
							showAction = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 351) {
						if ((((achievementFlags >> (bonusAchievementIndex + 1)) & 1) == 0) && (((achievementFlags >> 1) & 1) == 0)) {
							showAction = false;
						}
					}

					if (showAction) {
						setSoftKeyLabels(2, 0, false);
					} else {
						setSoftKeyLabels(2, -1, false);
					}
				}

				int key = MathUtil.getPressedKey();
				if ((key == 18) || (key == 5) || (key == 11)) {
					if ((Game.itemCodes[currentIndex] & 268435455) == 334) {
						tutorialFromExtras = true;
						// Task 334 sets tutorialFromExtras and starts the level at map slot 16.
						Game.currentLevel = Game.levelIndexMap[16];
						stopAudio();
						Game.targetState = 14;
						Game.loadType = 1;
						requestState(4);
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 46) {
						Game.pendingMenuAction = 4;
						Game.targetState = 13;
						menuAnimation.setSequence(23, 1);
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 47) {
						if (countComics() != 0) {
							Game.pendingMenuAction = 4;
							Game.targetState = 21;
							menuAnimation.setSequence(23, 1);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 331) {
						if (((achievementFlags >> 1) & 1) != 0) {
							Game.currentLevel = Game.levelIndexMap[17];
							stopAudio();
							Game.targetState = 14;
							Game.loadType = 1;
							menuAnimation.setSequence(23, 1);
							requestState(4);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 332) {
						if (((achievementFlags >> (bonusAchievementIndex + 1)) & 1) != 0) {
							Game.currentLevel = Game.levelIndexMap[18];
							stopAudio();
							Game.targetState = 14;
							Game.loadType = 1;
							menuAnimation.setSequence(23, 1);
							requestState(4);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 351) {
						if (((achievementFlags >> (bonusAchievementIndex + 1)) & 1) != 0 || ((achievementFlags >> 1) & 1) != 0) {
							Game.pendingMenuAction = 4;
							Game.targetState = 25;
							menuAnimation.setSequence(23, 1);
						}
					}
				} else if (key == 19) {
					Game.pendingMenuAction = 4;
					Game.targetState = 6;
					menuAnimation.setSequence(23, 1);
				}
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (screenDirty || MathUtil.wasInterrupted) {
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillTileBuffer(-1879048192);
				drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				if (!Game.dialogOpen) {
					drawMenuAnimation(MathUtil.graphics, -2135944429, -1);
					sprites[2].drawString(MathUtil.graphics, MathUtil.getString(333), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
					drawItemRows(MathUtil.graphics, 0, 123, 3);
					sprites[1].setPalette(0);
					// locked entries use the text three places further on
					int stringId = 0;
					switch (currentIndex) {
						case 3:
							if (((achievementFlags >> 1) & 1) == 0) {
								stringId = 3;
							}
							break;
						case 4:
							if (((achievementFlags >> (bonusAchievementIndex + 1)) & 1) == 0) {
								stringId = 3;
							}
							break;
						case 5:
							if (((achievementFlags >> 1) & 1) == 0 && ((achievementFlags >> (bonusAchievementIndex + 1)) & 1) == 0) {
								stringId = 3;
							}
							break;
					}
					// Locked entries at positions 3 to 5 read the id three slots on, so
					// taskTextIds must hold at least currentIndex + 4 entries for those positions.
					stringId = taskTextIds[currentIndex + stringId];
					String longText = MathUtil.getString(stringId);
					longText = sprites[1].wrapText(longText, UiMetrics.TEXT_WRAP_WIDTH);
					sprites[1].drawText(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 3, 227, 3);
					MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				} else {
					drawBoxSoftKeyLabels(MathUtil.graphics);
				}
				screenDirty = false;
			}
		}
	}

	private void runPauseSoundScreen(int event) {
		if (event == 0) {
			setMenuWithMode(3, soundMenuItems, 3, 2);
			setSoftKeyLabels(2, 0, false);
		}

		if (event == 1) {
			updateSelection();
			int key = MathUtil.getPressedKey();
			if ((key == 18) || (key == 5) || (key == 11)) {
				if ((Game.itemCodes[currentIndex] & 268435455) == 19) {
					setSoundFlag(true);
					// Save byte 1 records the sound choice: 1 for on, 0 for off.
					storeSoundFlag(1, 1);
				} else if ((Game.itemCodes[currentIndex] & 268435455) == 20) {
					stopAudio();
					setSoundFlag(false);
					storeSoundFlag(1, 0);
				}
				playSound(11, false);
				Game.pendingMenuAction = 4;
				Game.targetState = 10;
				menuAnimation.setSequence(19, 1);
			} else if (key == 19) {
				Game.pendingMenuAction = 4;
				Game.targetState = 10;
				menuAnimation.setSequence(19, 1);
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (screenDirty || MathUtil.wasInterrupted) {
				renderScene();
				MathUtil.graphics.setColor(0);
				// Black 40-pixel bands cover the top and bottom of the scene behind the menu.
				MathUtil.fillRect(0, 0, MathUtil.screenWidth, 40);
				MathUtil.fillRect(0, MathUtil.screenHeight - 40, MathUtil.screenWidth, 40);
				drawMenuAnimation(MathUtil.graphics, -2135944429, -1);
				sprites[2].drawString(MathUtil.graphics, MathUtil.getString(14), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
				paintStatsPanel();
				MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				screenDirty = false;
			}
		}
	}

	private void runAchievementScreen(int event) {
		if (event == 0) {
			setMenuWithMode(8, achievementNameIds, 6, 4);
			int count = 0;
			// Counts set flags among the low achievementCount bits of achievementFlags.
			for (int i = 0; i < achievementCount; i++) {
				if (((achievementFlags >> i) & 1) == 1) {
					count++;
				}
			}
			achievedCount = count;
			new StringBuffer().append("Count: ").append(count);
			setSoftKeyLabels(2, -1, false);
			screenDirty = true;
		}
		if (event == 3) {
			Game.savedMenuIndices[8] = currentIndex;
		}
		if (event == 1) {
			updateSelection();
			int key = MathUtil.getPressedKey();
			if ((key == 18) || (key == 5) || (key == 11)) {
			} else if (key == 19) {
				Game.pendingMenuAction = 4;
				Game.targetState = 23;
				menuAnimation.setSequence(26, 1);
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (screenDirty || MathUtil.wasInterrupted) {
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillTileBuffer(-1879048192);
				drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				if (!Game.dialogOpen) {
					drawMenuAnimationAt(UiMetrics.centerX, UiMetrics.halfHeight);
					sprites[2].drawString(MathUtil.graphics, MathUtil.getString(46), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
					drawItemRows(MathUtil.graphics, 20, 125, 3);
					sprites[1].setPalette(0);
					int stringId = achievementTextIds[currentIndex];
					String longText = MathUtil.getString(stringId);
					longText = sprites[1].wrapText(longText, UiMetrics.TEXT_WRAP_WIDTH);
					sprites[1].drawText(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 4, 224, 3);
					// Each flag takes 6 pixels of bar, so 12 flags give a 72-pixel bar.
					drawTieredBar(67, 272, achievementCount * 6, achievedCount * 6, true);
					// The integer percentage rounds down, so 5 of 12 flags shows 41%.
					sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(100 * achievedCount / achievementCount).append("%").toString(), 32, 276, 6, true);
					MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				}
				screenDirty = false;
			}
		}
	}

	private static void runCreditsScreen(int event) {
		if (event == 0) {
			messageText = MathUtil.getString(122);
			// The version placeholder comes from the MIDlet-Version application property.
			messageText = formatMessage(messageText, new String[]{MathUtil.midlet.getAppProperty("MIDlet-Version"), MathUtil.getString(28)});
			setSoftKeyLabels(2, -1, false);
			sprites[3].measureText(messageText, null);
			// Each line advances by the font line height plus 4 pixels; the wrap bound uses this
			// as the per-line step.
			textLineHeight = sprites[3].getLineHeight() + 4;
			pagedText = messageText;
			pageLineCount = 9999;
			textLines = sprites[3].splitLines(pagedText, MathUtil.screenWidth - 30);
			textLineCount = textLines[0];
			// scroll position in 24.8 fixed point, starting below the screen
			cursorY = MathUtil.screenHeight << 8;
			int rampHeight = 40;
			int rampSize = rampHeight * MathUtil.screenWidth;
			int[] opaqueTopRamp = new int[rampSize];
			int[] clearTopRamp = new int[rampSize];

			// black alpha ramps that fade the scrolling text at its edges
			int offset = 0;
			for (int row = 0; row < rampHeight; row++) {
				// Alpha climbs from 0 on row 0 to 248 on row 39 and never reaches 255; row 20
				// gives 127.
				int alpha = (row * 255) / rampHeight;
				// Only the alpha byte is set, so both ramps are black; opaqueTopRamp runs from opaque
				// to clear going down, clearTopRamp the other way.
				int opaqueTopColor = (255 - alpha) << 24;
				int clearTopColor = alpha << 24;
				for (int col = 0; col < MathUtil.screenWidth; col++) {
					opaqueTopRamp[offset + col] = opaqueTopColor;
					clearTopRamp[offset + col] = clearTopColor;
				}

				offset += MathUtil.screenWidth;
			}

			fadeTopImage = Image.createRGBImage(opaqueTopRamp, MathUtil.screenWidth, rampHeight, true);
			fadeRampImage = Image.createRGBImage(clearTopRamp, MathUtil.screenWidth, rampHeight, true);
		}

		// The ramp images live only while this screen is shown and are built again on entry.
		if (event == 3) {
			fadeTopImage = null;
			fadeRampImage = null;
		}

		if (event == 1) {
			int key = MathUtil.getHeldKey();
			int speed = UiMetrics.SCROLL_SPEED;
			// Key 19 leaves the screen, noting whether 11 or 5 was held; otherwise 11 or 5 pauses,
			// 14 or 2 scrolls four times faster and 8 or 1 scrolls backwards.
			if (key == 19) {
				if (MathUtil.isKeyDown(11) || MathUtil.isKeyDown(5)) {
					awaitKeyRelease = true;
				}
				requestState(6);
			} else if (MathUtil.isKeyDown(11) || MathUtil.isKeyDown(5)) {
				speed = 0;
			} else if (MathUtil.isKeyDown(14) || MathUtil.isKeyDown(2)) {
				speed <<= 2;
			} else if (MathUtil.isKeyDown(8) || MathUtil.isKeyDown(1)) {
				speed = -speed;
			}
			// Java evaluates the product before the shift, so the step is (speed * frameDelta) >>
			// 10 in 24.8 units; speed 256 with frameDelta 40 gives 10240 >> 10 = 10, a move of
			// 10/256 pixel.
			cursorY -= speed * MathUtil.frameDelta >> 10;
			// Once the text has scrolled a full textLineHeight * textLineCount pixels above the top it
			// restarts below the screen; with 14 and 20 the limit is -(280 << 8) = -71680.
			if (cursorY < -(textLineHeight * textLineCount << 8)) {
				cursorY = MathUtil.screenHeight << 8;
			} else if (cursorY > MathUtil.screenHeight << 8) {
				cursorY = MathUtil.screenHeight << 8;
			}
		}

		if (event == 2) {
			MathUtil.graphics.setColor(0);
			MathUtil.fillRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			// Text is clipped to rows 55 to 299 so it never draws over the header.
			MathUtil.setClip(0, 55, MathUtil.screenWidth, 245);
			sprites[3].drawLines(MathUtil.graphics, pagedText, textLines, MathUtil.screenWidth >> 1, MathUtil.fromFixed(cursorY), 0, pageLineCount, 17, -1);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			sprites[7].drawFrame(MathUtil.graphics, 2, MathUtil.screenWidth >> 1, 0, 0, 0, 0);
			sprites[2].drawString(MathUtil.graphics, MathUtil.getString(41), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10 + 62, 3, true);
			// The clip ends at row 133 while the image drawn at 95 reaches 135, so its last two
			// rows never show.
			MathUtil.setClip(0, 93, MathUtil.screenWidth, 40);
			MathUtil.graphics.drawImage(fadeTopImage, 0, 95, 20);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			// The same ramp is drawn at the top and bottom of the text window, after the header,
			// so it sits over the text.
			MathUtil.graphics.drawImage(fadeRampImage, 0, 55, 20);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			MathUtil.graphics.drawImage(fadeRampImage, 0, 260, 20);
		}
	}

  /** Stat screen: spends bonus points on three stats, each capped at 300. */
  private void runStatScreen(int event)
  {
    int key;
    if(event == 0)
    {
      // Keys still held from play (walking into the level's end) are dropped, so that only new
      // presses spend points.
      clearKeys();
      setSoftKeyLabels(-1, 1, true);
      dimPending = true;

      screenDirty = true;
      blinkTimer = 0;
      blinkOn = true;
    }
    if(event == 3)
      statsEditable = false;
    if(event == 1)
    {
      // Keys 18, 5 and 11 leave the screen. Every other key is handled as stat navigation.
      if((key = MathUtil.getPressedKey()) != 18 && key != 5 && key != 11)
      {
        // While inactive, this returns before updateMessages runs for this step.
        if(!statsEditable)
          return;
        if(key == 8 || key == 1)
        {
          // Steps back one row with wraparound (0 -> 2). Adding 3 first keeps the operand
          // non-negative, since Java's % keeps the sign of a negative left side.
          selectedStat = ((selectedStat + 3) - 1) %3;

          screenDirty = true;
        } else
        if(key == 14 || key == 2)
        {
          // Steps forward with wraparound (2 -> 0).
          selectedStat = (selectedStat + 1) %3;

          screenDirty = true;
        } else
        if(MathUtil.isKeyDown(10) || MathUtil.isKeyDown(3))
        {
          // a stat never drops below its last saved value
          switch(selectedStat)
          {
            case 0: // '\0'
              // Only points spent since the last save can be taken back. Each decrement refunds
              // exactly one bonus point.
              if(attackStat > 0 && attackStat > savedAttackStat)
              {
                attackStat--;
                bonusPoints++;
              }
              break;

            case 1: // '\001'
              if(healthStat > 0 && healthStat > savedHealthStat)
              {
                healthStat--;
                bonusPoints++;
              }
              break;

            case 2: // '\002'
              if(powerStat > 0 && powerStat > savedPowerStat)
              {
                powerStat--;
                bonusPoints++;
              }
              break;
          }
          screenDirty = true;
        } else
        if(MathUtil.isKeyDown(12) || MathUtil.isKeyDown(4))
        {
          // Spending needs at least one point, so bonusPoints never goes below zero here.
          if(bonusPoints > 0)
            switch(selectedStat)
            {
              case 0: // '\0'
                if(attackStat < 300)
                {
                  attackStat++;
                  bonusPoints--;
                  // Reaching the 300 cap commits the current values as the saved baseline and
                  // saves at once. The maxed stat then equals its saved value, so it can no longer
                  // be lowered for a refund.
                  if(attackStat == 300)
                  {
                    // The achievement shows only if its bit is not already set in
                    // achievementFlags.
                    if((achievementFlags >> firstStatBit & 1) == 0)
                      showAchievement(firstStatBit, firstStatBit, findFreeMessageSlot());
                    savedBonusPoints = bonusPoints;
                    savedAttackStat = attackStat;
                    savedHealthStat = healthStat;
                    savedPowerStat = powerStat;
                    writeSave();
                  }
                }
                break;

              case 1: // '\001'
                if(healthStat < 300)
                {
                  healthStat++;
                  bonusPoints--;
                  if(healthStat == 300)
                  {
                    if((achievementFlags >> secondStatBit & 1) == 0)
                      showAchievement(secondStatBit, secondStatBit, findFreeMessageSlot());
                    savedBonusPoints = bonusPoints;
                    savedAttackStat = attackStat;
                    savedHealthStat = healthStat;
                    savedPowerStat = powerStat;
                    writeSave();
                  }
                }
                break;

              case 2: // '\002'
                if(powerStat < 300)
                {
                  powerStat++;
                  bonusPoints--;
                  if(powerStat == 300)
                  {
                    if((achievementFlags >> thirdStatBit & 1) == 0)
                      showAchievement(thirdStatBit, thirdStatBit, findFreeMessageSlot());
                    savedBonusPoints = bonusPoints;
                    savedAttackStat = attackStat;
                    savedHealthStat = healthStat;
                    savedPowerStat = powerStat;
                    writeSave();
                  }
                }
                break;
            }
          screenDirty = true;
        }
      } else
      {
        // Enemy.fromExtras is consumed here, so only the first exit after it is set takes this
        // route.
        if(Enemy.fromExtras)
        {
          Enemy.fromExtras = false;
          targetState = 14;
          loadType = 3;
          requestState(22);
        } else
        {
          loadType = 3;
          requestState(4);
        }
        // Leaving always commits the current stats and points as the new baseline, so later
        // refunds stop at these values.
        savedBonusPoints = bonusPoints;
        savedAttackStat = attackStat;
        savedHealthStat = healthStat;
        savedPowerStat = powerStat;
        writeSave();
      }
      updateMessages();
    }
    if(event == 2)
    {
      if(blinkPending)
      {
        blinkPending = false;
        renderScene();
        dimPending = true;
      }
      if(dimPending)
      {
        fillTileBuffer(0x50000000);
        drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        dimPending = false;
      }

      if(screenDirty = true)
      {
        renderScene();
        if(statsEditable)
        {
          setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
          MathUtil.graphics.setColor(0);
          MathUtil.fillRect(0, MathUtil.screenHeight - 30, MathUtil.screenWidth, 30);
          sprites[5].drawFrame(MathUtil.graphics, 122, MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1, 0, 0, 0);
        }
        String statusText = MathUtil.getString(300);
        // A pause takes priority over the warning text.
        if(Enemy.paused)
          statusText = MathUtil.getString(302);
        else
        if(Enemy.warningShown)
          statusText = MathUtil.getString(301);
        if(statsEditable)
        {
          sprites[6].drawFrame(MathUtil.graphics, 0, 170, 150, 0, 0, 0);
          // These four mapped levels, and level levelIndexMap[12], show string 399 instead of the
          // status text. Only the four set panel frame 1.
          if(currentLevel == levelIndexMap[6] || currentLevel == levelIndexMap[10] || currentLevel == levelIndexMap[3] || currentLevel ==levelIndexMap[9])
          {
            panelFigure.source.setModuleMap(1);
            drawSpriteString(2, 0, MathUtil.getString(399), MathUtil.screenWidth >> 1, TITLE_Y + 10, 17);
            screenDirty = false;
          } else
          if(currentLevel != levelIndexMap[12])
          {
            if(altLookEnabled)
              panelFigure.source.setModuleMap(3);
            else
              panelFigure.source.setModuleMap(0);
            drawSpriteString(2, 0, statusText, MathUtil.screenWidth >> 1, TITLE_Y + 10, 17);
            screenDirty = false;
          } else
          if(currentLevel == levelIndexMap[12])
          {
            drawSpriteString(2, 0, MathUtil.getString(399), MathUtil.screenWidth >> 1, TITLE_Y + 10, 17);
            screenDirty = false;
          }
          panelFigure.advance(MathUtil.frameDelta);
          panelFigure.draw();
          try
          {
            drawSpriteString(1, 0, MathUtil.getString(52), 33, 70, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(attackStat)).toString(), 145, 70, 10);
            drawSpriteString(1, 0, MathUtil.getString(53), 33, 100, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(healthStat)).toString(), 145, 100, 10);
            drawSpriteString(1, 0, MathUtil.getString(54), 33, 130, 6);
            drawSpriteString(1, 0, (new StringBuffer()).append("").append(toBarLevel(powerStat)).toString(), 145, 130, 10);
          }
          catch(Exception _ex) { }
          // Fill is value * 80 / 100, e.g. a stat of 50 gives 40.
          drawTieredBar(33, 79, 80, (attackStat * 80) / 100, true);
          drawTieredBar(33, 109, 80, (healthStat * 80) / 100, true);
          drawTieredBar(33, 139, 80, (powerStat * 80) / 100, true);
          sprites[11].drawFrame(MathUtil.graphics, 14, MathUtil.screenWidth - 37, 88 - 11, 33, 0, 0);
          sprites[1].drawString(MathUtil.graphics, (new StringBuffer()).append(bonusPoints).append("").toString(), MathUtil.screenWidth - 37, 85, 17, true);
          // Hint strings 348..350 follow the selected row.
          String hintText = sprites[1].wrapText(MathUtil.getString(348 + selectedStat), UiMetrics.TEXT_WRAP_WIDTH);
          sprites[1].drawText(MathUtil.graphics, hintText, MathUtil.screenWidth >> 1, 224, 3);
          // Cursor rows at y 83, 113 and 143 line up with the three stat bars at 79, 109 and 139.
          int cursorRowY = 83 + 30 * selectedStat;
          // Bit 9 of the clock flips every 512 ms, so the cursor alternates between frames 132 and
          // 133.
          if ((System.currentTimeMillis() & 512L) != 0L)
          {
            sprites[5].drawFrame(MathUtil.graphics, 132, 29, cursorRowY, 0, 0, 0);
          } else
          {
            sprites[5].drawFrame(MathUtil.graphics, 133, 29, cursorRowY, 0, 0, 0);
          }
          if(drawMessageBanners(MathUtil.graphics))
            screenDirty = true;
        } else
        {
          drawSpriteString(2, 0, statusText, MathUtil.screenWidth >> 1, TITLE_Y + 10, 17);
          screenDirty = false;
        }
      }
      // Bit 8 flips every 256 ms, which makes the prompt blink twice as fast as the cursor.
      if ((System.currentTimeMillis() & 256L) != 0L && statsEditable)
      {
        drawSpriteString(3, 0, MathUtil.getString(24), MathUtil.screenWidth >> 1, 168, 3);
        drawSpriteString(3, 0, MathUtil.getString(29), MathUtil.screenWidth >> 1, 180, 3);
      }
      // In the inactive state the prompt is drawn only in the lit half of each 1024 ms cycle. The
      // timer is reset to 500 there and counts down otherwise.
      if (!statsEditable && (System.currentTimeMillis() & 512L) != 0L)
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

  /** Item list screen: only entries whose bit is set in comicFlags are kept. */
  private void runComicScreen(int event)
  {
    if(event == 0)
    {
      setMenuWithMode(7, comicTitleIds, 4, 5);
      boolean selectPending = true;
      // Bit i of comicFlags unlocks comicTitleIds[i]. Locked entries are removed from the menu.
      for(int i = 0; i < comicTitleIds.length; i++)
        if((comicFlags & 1 << i) == 0)
        {
          removeMenuItem(comicTitleIds[i], false);
        } else
        if(selectPending)
        {
          selectPending = false;
          // The first unlocked entry becomes the selection and is also stored in
          // savedMenuIndices[7].
          currentIndex = i;
          savedMenuIndices[7] = currentIndex;
          // Scrolls so that the selection lands on the last visible row. With 4 rows and a first
          // unlocked index of 6, scrollOffset becomes 3.
          if(currentIndex > visibleRowCount - 1)
            scrollOffset = currentIndex - (visibleRowCount - 1);
        }

      countComics();
      setSoftKeyLabels(2, -1, false);
      screenDirty = true;
    }
    int key;
    if(event == 1)
    {
      updateSelection();
      // Only key 19 acts on this screen.
      if ((key = MathUtil.getPressedKey()) != 18 && key != 5 && key != 11 && key == 19) {
        pendingMenuAction = 4;
        targetState = 23;
        menuAnimation.setSequence(29, 1);
      }

      updateMenuAnimation(true);
    }
    if(event == 2 && (screenDirty || MathUtil.wasInterrupted))
    {
      MathUtil.graphics.drawImage(images[0], 0, 0, 0);
      fillTileBuffer(0x90000000);
      drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
      if(!dialogOpen)
      {
        drawMenuAnimationAt(MathUtil.screenWidth >> 1, halfHeight);
        sprites[2].drawString(MathUtil.graphics, MathUtil.getString(47), MathUtil.screenWidth >> 1, TITLE_Y + 10, 3, true);
        drawItemRows(MathUtil.graphics, 0, 105, 3);
        sprites[1].setPalette(0);
        String description = sprites[1].wrapText(MathUtil.getString(comicTextIds[currentIndex]), TEXT_WRAP_WIDTH);
        sprites[1].drawText(MathUtil.graphics, description, (MathUtil.screenWidth >> 1) + 4, 204, 3);
        // Fill is comicCount * 3, so 28 comics fill the full 84-pixel bar.
        drawTieredBar(67, 272, 84, comicCount * 3, true);
        // Percentage of 28 comics, with integer division: 14 gives 50%, 27 gives 96%.
        sprites[1].drawString(MathUtil.graphics, (new StringBuffer()).append((100 * comicCount) / 28).append("%").toString(), 32, 274, 6, true);
        setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
      }
      screenDirty = false;
    }
  }

  /** Paged screen of 12 text pages with a page counter and animated cursor. */
  private void runPagedTextScreen(int event)
  {
    int key;
    if (event == 0)
    {
      menuAnimStyle = 0;
      setSoftKeyLabels(2, -1, false);
      screenDirty = true;
      pageIndex = 0;
      pagingCursor.setSequence(44, -1);
      pagingCursor.offsetX = MathUtil.screenWidth >> 1;
      pagingCursor.offsetY = 75;
    }
    if (event == 1)
    {
      updateSelection();
      if ((key = MathUtil.getPressedKey()) != 18 && key != 5 && key != 11)
      {
        if (key == 19)
        {
          // pagesFromMainMenu decides which mode this screen returns to.
          if (pagesFromMainMenu)
            targetState = 6;
          else
            targetState = 10;

          pendingMenuAction = 4;
          menuAnimation.setSequence(10, 1);
        } else
        if (key == 3 || key == 10)
        {
          screenDirty = true;
          // Previous page with wraparound: adding 11 is -1 mod 12, so page 0 goes to 11 without a
          // negative remainder.
          pageIndex =(11+ pageIndex)%12;

          playSound(12, false);
        } else
        if (key == 4 || key == 12)
        {
          screenDirty = true;
          // Next page, wrapping 11 back to 0.
          pageIndex = (pageIndex + 1) % 12;
          playSound(12, false);
        }
      }
      updateMenuAnimation(true);
    }
    if (event == 2)
    {
      if (screenDirty || MathUtil.wasInterrupted)
      {
        if (pagesFromMainMenu)
        {
          MathUtil.graphics.drawImage(images[0], 0, 0, 0);
          fillTileBuffer(0x90000000);
          drawTiledArea(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        } else
        {
          MathUtil.graphics.setColor(0);
          MathUtil.fillRect(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        }
        if (!dialogOpen)
        {
          drawMenuAnimationAt(MathUtil.screenWidth >> 1, MathUtil.screenHeight >> 1);
          // Page content is drawn only once the sequence reaches frame 9, or frame 8 past its
          // first element.
          if (menuAnimation.sequence == 9 || menuAnimation.sequence == 8 && menuAnimation.frame > 0)
          {
            sprites[2].drawString(MathUtil.graphics, MathUtil.getString(39), MathUtil.screenWidth >> 1, TITLE_Y + 10 + 63, 3, true);
            // Each page uses a pair of strings: title 355 + 2n and body 356 + 2n, so page 11 uses
            // 377 and 378.
            sprites[1].drawText(MathUtil.graphics, MathUtil.getString(355 + (pageIndex << 1)), (MathUtil.screenWidth >> 1) + 3, 100, 3);
            sprites[1].setPalette(0);
            String bodyText = sprites[1].wrapText(MathUtil.getString(356 + (pageIndex << 1)), pageTextWidth);
            sprites[1].drawText(MathUtil.graphics, bodyText, pageTextX, 135, 17);
            // Only pages 6 to 9 draw extra icons.
            switch (pageIndex)
            {
              case 6: // '\006'
                sprites[11].drawFrame(MathUtil.graphics, 14, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
              case 7: // '\007'
                sprites[11].drawFrame(MathUtil.graphics, 25, (MathUtil.screenWidth >> 1) - 20, 124, 17, 0, 0);
                sprites[11].drawFrame(MathUtil.graphics, 0, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                sprites[11].drawFrame(MathUtil.graphics, 10, (MathUtil.screenWidth >> 1) + 23, 124, 17, 0, 0);
                break;
              case 8: // '\b'
                sprites[11].drawFrame(MathUtil.graphics, 6, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
              case 9: // '\t'
                sprites[11].drawFrame(MathUtil.graphics, 22, MathUtil.screenWidth >> 1, 124, 17, 0, 0);
                break;
            }
            // The counter is shown 1-based, as "1/12" through "12/12".
            sprites[1].drawString(MathUtil.graphics, (new StringBuffer()).append(pageIndex + 1).append("/").append(12).toString(), 210, 260, 40, true);
            pagingCursor.advance(MathUtil.frameDelta);
            pagingCursor.draw();
          }
          setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
        }
        screenDirty = false;
      }
    }
  }

      // event: 0 enter, 1 input, 2 draw
      private static void runChallengeResultScreen(int event) {
            if (event == 0) {
                  setSoftKeyLabels(31, 9, false);
                  screenDirty = true;
                  clearMessages();
                  dimPending = true;
            }
            if (event == 1) {
                  int key = getPressedKey();
                  // Only keys 18 and 19 leave this screen, and each leads to a different cinematic
                  // stage.
                  if (key == 18) {
                        loadType = 3;
                        requestState(4);
                  } else if (key == 19) {
                        menuAnimation.setSequence(10, 1);
                        loadType = 2;
                        targetState = 6;
                        requestState(4);
                  }
            }
            if (event == 2) {
                  if (dimPending) {
                        fillTileBuffer(0x50000000);
                        drawTiledArea(0, 0, screenWidth, screenHeight);
                        dimPending = false;
                  }
                  screenDirty = true;
                  boolean drawn = true;
                  if (drawn) {
                        graphics.setColor(0);
                        fillRect(0, 0, screenWidth, screenHeight);
                        screenDirty = false;
                        String title;
                        if (currentLevel == levelIndexMap[18]) {
                              title = getString(332);
                        } else {
                              title = getString(331);
                        }
                        sprites[5].drawFrame(graphics, 5, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                        drawSpriteString(2, 0, title, centerX, 125, 17);
                        // Five frames are placed 30 apart, from centerX - 60 to centerX + 60, so
                        // the row is centred on centerX.
                        int starX = centerX - 60;
                        int starCount = 0;
                        int score;
                        if (currentLevel == levelIndexMap[18]) {
                              score = Enemy.challengeScore;
                        } else {
                              score = Enemy.trialTime;
                        }
                        for (int j = 0; j < 5; j++) {
                              int frame;
                              // && binds tighter than ||. The level at levelIndexMap[18] earns
                              // star j when score >= starThresholds[0][j]. The level at [17] loses
                              // star j when its whole seconds exceed starThresholds[1][j]. Every level
                              // other than [18] loses all stars once health is <= 0. Any other
                              // live level earns all five.
                              if (currentLevel == levelIndexMap[18] && score < starThresholds[0][j]) {
                                    frame = 31;
                              } else if (currentLevel == levelIndexMap[17] && score / 1000 > starThresholds[1][j]
                                          || currentLevel != levelIndexMap[18] && player.health <= 0) {
                                    frame = 31;
                              } else {
                                    starCount++;
                                    frame = 6;
                              }
                              sprites[11].drawFrame(graphics, frame, starX, 154, 33, 0, 0);
                              starX += 30;
                        }
                        if (currentLevel == levelIndexMap[18]) {
                              // scoreText is a field, so it keeps this text until the next screen
                              // overwrites it.
                              scoreText = "" + bestScore;
                              sprites[1].drawString(graphics, getString(335) + " " + scoreText, 50, 164, 20, true);
                              sprites[1].drawString(graphics, getString(336) + " " + score, 50, 177, 20, true);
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
                              sec = bestTime / 1000 % 60;
                              mins = (bestTime / 1000) / 60;
                              scoreText = mins + ":";
                              if (sec < 10) {
                                    scoreText += '0';
                              }
                              scoreText += sec;
                              if (player.health <= 0) {
                                    sprites[1].drawString(graphics, getString(339), screenWidth >> 1, 177, 17, true);
                              } else {
                                    sprites[1].drawString(graphics, getString(337) + " " + scoreText, 50, 164, 20, true);
                                    sprites[1].drawString(graphics, getString(338) + " " + timeText, 50, 177, 20, true);
                              }
                        }
                        // A dead player on a timed level gets the string 339 line instead of a
                        // rating.
                        if (player.health > 0 || (currentLevel == levelIndexMap[18])) {
                              // starCount is 0..5, which selects string ids 342..347.
                              sprites[1].drawString(graphics, getString(342 + starCount), screenWidth >> 1, 190, 17, true);
                        }
                        boolean draw = drawMessageBanners(graphics);
                        if (draw) {
                              screenDirty = true;
                        }
                  }
            }
      }

      private static void handleScoreListState(int event) {
            if (event == 0) {
                  menuAnimStyle = 0;
                  setSoftKeyLabels(2, -1, true);
                  screenDirty = true;
            }
            if (event == 1) {
                  int key = getPressedKey();
                  if (key == 19) {
                        pendingMenuAction = 4;
                        targetState = 23;
                        menuAnimation.setSequence(10, 1);
                  }
                  updateMenuAnimation(true);
            }
            if (event == 2) {
                  screenDirty = true;
                  boolean drawn = true;
                  // Redraws every frame, because drawn is always true.
                  if (drawn || wasInterrupted) {
                        graphics.setColor(0);
                        fillRect(0, 0, screenWidth, screenHeight);
                        drawSoftKeyLabels(graphics);
                        screenDirty = false;
                        sprites[5].drawFrame(graphics, 13, screenWidth >> 1, screenHeight >> 1, 0, 0, 0);
                        sprites[2].drawString(graphics, getString(351), screenWidth >> 1, TITLE_Y + 10 + 20, 3, true);
                        sprites[2].drawString(graphics, getString(331), screenWidth >> 1, (TITLE_Y + 10 + 75) - 15, 3, true);
                        // Both star rows start 60 px left of centre and step 30 px.
                        int timeStarX = (screenWidth >> 1) - 60;
                        int value = bestTime;
                        for (int k = 0; k < 5; k++) {
                              int frame = 6;
                              // A zero time counts as no result, so all five stars are drawn with
                              // frame 31.
                              if ((value / 1000) > starThresholds[1][k] || value == 0) {
                                    frame = 31;
                              }
                              sprites[11].drawFrame(graphics, frame, timeStarX, 100, 33, 0, 0);
                              timeStarX += 30;
                        }
                        int scoreStarX = (screenWidth >> 1) - 60;
                        int minutes = (value / 1000) / 60;
                        int seconds = (value / 1000) % 60;
                        String timeString = minutes + ":";
                        if (seconds < 10) {
                              timeString += '0';
                        }
                        timeString += seconds;
                        drawSpriteString(1, 0, getString(337) + " " + timeString, (screenWidth >> 1), 112, 17);
                        sprites[2].drawString(graphics, getString(332), (screenWidth >> 1), 155, 3, true);
                        value = bestScore;
                        for (int k = 0; k < 5; k++) {
                              int frame = 6;
                              if (value < starThresholds[0][k]) {
                                    frame = 31;
                              }
                              sprites[11].drawFrame(graphics, frame, scoreStarX, 181, 33, 0, 0);
                              scoreStarX += 30;
                        }
                        scoreText = "" + value;
                        drawSpriteString(1, 0, getString(335) + " " + scoreText, (screenWidth >> 1), 191, 17);
                  }
            }
      }

      private void runLookScreen(int event) {
            if (event == 0) {
                  setMenuWithMode(10, triggerMenuItems, 2, 0);
                  setSoftKeyLabels(2, 0, false);
                  animState = 1;
                  screenDirty = true;
                  // Item 387 stays in the menu only while bit triggerUnlockAchievementIndex of
                  // achievementFlags is set.
                  if ((achievementFlags >> triggerUnlockAchievementIndex & 1) == 0) {
                        removeMenuItem(387, false);
                  }
            }
            if (event == 3) { // leaving this state
                  // Remembers the cursor index in slot 2 when this mode is left.
                  savedMenuIndices[2] = currentIndex;
            }
            if (event == 1) {
                  updateSelection();
                  int key = getPressedKey();
                  if (key == 18 || key == 5 || key == 11) {
                        int code = itemCodes[currentIndex];
                        // 268435455 is 0x0FFFFFFF, so the top four bits of the item code are
                        // ignored when testing for id 386.
                        if ((code & 268435455) == 386) {
                              altLookEnabled = false;
                        } else {
                              altLookEnabled = true;
                        }
                        // Called after altLookEnabled is set, so the save sees the new value.
                        writeSave();
                        pendingMenuAction = 4;
                        targetState = 8;
                        menuAnimation.setSequence(10, 1);
                  } else if (key == 19 && lookOpenedFromOptions) {
                        pendingMenuAction = 4;
                        targetState = 8;
                        menuAnimation.setSequence(10, 1);
                  }
                  updateMenuAnimation(true);
            }
            if (event == 2 && (screenDirty || wasInterrupted)) {
                  graphics.drawImage(images[0], 0, 0, 0);
                  fillTileBuffer(0x90000000);
                  drawTiledArea(0, 0, screenWidth, screenHeight);
                  if (!dialogOpen && !dialogAnswered) {
                        drawMenuAnimation(graphics, 0x80B01313, -1);
                        sprites[2].drawString(graphics, getString(384), screenWidth >> 1, TITLE_Y + 10, 3, true);
                        sprites[2].drawString(graphics, getString(385), screenWidth >> 1, TITLE_Y + 10 + 22, 3, true);
                        if (menuAnimation.sequence == 9) {
                              drawItemRows(graphics, 0, MENU_CENTER_ROW_TOP + (MENU_ROW_HEIGHT >> 1), 3);
                        }
                        setClip(0, 0, screenWidth, screenHeight);
                  } else {
                        drawBoxSoftKeyLabels(graphics);
                  }
                  screenDirty = false;
            }
      }

      private static void runIgpScreen(int event) {
            if (event == 0) {
                  setSoftKeyLabels(-1, -1, false);
                  int helpId = 22;
                  Input.begin(getString(helpId), 0);
            }
            if (event == 1) {
                  int key = getPressedKey();
                  int actionId = 0;
                  // Codes 8, 10, 12, 14 and 11 come from the keypad bindings set in the
                  // constructor. Here each is treated like 1, 3, 4, 2 and 5 respectively.
                  switch (key) {
                        case 1:
                        case 8:
                              actionId = 0x15;
                              break;
                        case 2:
                        case 14:
                              actionId = 0x20;
                              break;
                        case 3:
                        case 10:
                              actionId = 0x17;
                              break;
                        case 4:
                        case 12:
                              actionId = 0x18;
                              break;
                        case 5:
                        case 11:
                        case 18:
                              actionId = 0x19;
                              break;
                        case 19:
                              actionId = 0x1a;
                              // The sound plays on key 19 whether or not the action below is
                              // accepted.
                              playSound(0, true);
                              break;
                        default:
                              actionId = 0;
                              break;
                  }
                  // Unlisted keys query action 0.
                  boolean keyValid = Input.isActionPressed(actionId);
                  if (keyValid) {
                        targetState = 6;
                        requestState(6);
                        menuAnimation.setSequence(8, 1);
                  }
            }
            if (event == 2) {
                  Input.render(graphics);
            }
            // Event 4 deactivates Input and event 5 reactivates it.
            if (event == 4) {
                  Input.setActive(false);
            }
            if (event == 5) {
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
            // The mode in gameState is 1 and enterEventPending is set, so the first update() sends
            // the enter event to mode 1. gameMode holds the previous mode, which is -1 here
            // because there is none yet.
            previousState = -1;
            requestedState = -1;
            stateChangePending = false;
            enterEventPending = true;
            animFrame = 0;
            stateElapsedMs = 0;
            gameState = 1;
      }

      final void update() {

            // The enter event runs at the start of the first frame of a mode, after the frame
            // counter and the elapsed time are reset.
            if (enterEventPending) {
                  enterEventPending = false;
                  animFrame = 0;
                  stateElapsedMs = 0;
                  onStateEvent(0);
            }

            // While dialogOpen is set, a modal box takes the keys and is drawn over the current mode.
            // The mode's own input event is skipped.
            if (dialogOpen) {

                  int key = getPressedKey();
                  if (dialogType == 1 && (key == 2 || key == 14 || key == 1 || key == 8)) {
                        // Up and down keys toggle the choice between 0 and 1, but only in dialogType
                        // 1.
                        dialogChoice = (dialogChoice + 1) % 2;
                        screenDirty = true;
                  }

                  if (key == 18 || key == 5 || key == 11) {
                        pendingMenuAction = 3;
                        dialogAnswered = true;
                        switch (dialogType) {
                              case 0: {
                                    menuAnimation.setSequence(7, 1);
                                    break;
                              }

                              case 1: {
                                    menuAnimation.setSequence(4, 1);
                                    break;
                              }
                        }
                  }
                  // In dialogType 1, key 19 selects value 2, which is neither listed row, and only
                  // while dialogCancelable is set.
                  if ((dialogType == 1) && dialogCancelable && key == 19) {
                        dialogAnswered = true;
                        pendingMenuAction = 3;
                        dialogChoice = 2;
                        switch (dialogType) {
                              case 0: {
                                    menuAnimation.setSequence(7, 1);
                                    break;
                              }

                              case 1: {
                                    menuAnimation.setSequence(4, 1);
                                    break;
                              }
                        }
                  }
                  updateMenuAnimation(true);

                  // While input is held, the cursor position overrides the toggled choice.
                  if (wasInterrupted) {
                        dialogChoice = cursorPos;
                  }
                  if (screenDirty || wasInterrupted) {
                        onStateEvent(2);
                        screenDirty = false;

                        // dialogOpen is checked again because the draw event has just run.
                        if (dialogOpen) {
                              setClip(0, 0, screenWidth, screenHeight);
                              screenDirty = true;
                              int textY = halfHeight;
                              int boxHeight = dialogTextHeight + 24;
                              int highlightX;
                              menuAnimation.draw();

                              if (screenDirty) {
                                    if (dialogType == 0) {
                                          sprites[2].drawText(graphics, messageText, (screenWidth >> 1), textY, 3);
                                    } else if (dialogType == 1) {
                                          if (menuAnimation.sequence == 3 || (menuAnimation.sequence == 2 && menuAnimation.frame > 3)) {
                                                // boxHeight becomes dialogTextHeight + 102. For example,
                                                // dialogTextHeight 40 gives 142, so rowTopY = halfHeight -
                                                // 71 + 10 + 20.
                                                boxHeight += 102 - 24;
                                                int rowTopY = textY - (boxHeight >> 1) + 12 - 2 + (dialogTextHeight >> 1);

                                                sprites[2].setPalette(0);
                                                sprites[2].drawText(graphics, messageText, (screenWidth >> 1), 15 + rowTopY + 9, 3);
                                                int choiceY = rowTopY + ((dialogTextHeight >> 1) + 16 + 23);

                                                sprites[2].measureText(getString(6), null);

                                                int fontHeight = Sprite.textHeight;

                                                graphics.setColor(0x75d0ff);
                                                highlightX = 23;
                                                // When dialogChoice is 0 the highlight is moved 23 px
                                                // down, the same step that separates the string 6
                                                // and string 7 rows below.
                                                fillRect(highlightX, 4 + choiceY - 2 - fontHeight + (dialogChoice == 0 ? 23 : 0), 194, fontHeight + 1);
                                                fillRect(highlightX, 4 + choiceY - 2 - fontHeight + (dialogChoice == 0 ? 23 : 0), 194, fontHeight + 2);
                                                sprites[5].drawFrame(graphics, 72, highlightX - 1, 4 + choiceY - 2 - fontHeight + (dialogChoice == 0 ? 23 : 0), 0, 0, 0);

                                                // The cursor sprite shares the highlight's vertical
                                                // position and sits just right of the 194 px bar.
                                                cursorSprite.offsetX = 194 + 24;
                                                cursorSprite.offsetY = (4 + choiceY - 2 - fontHeight + (dialogChoice == 0 ? 23 : 0));
                                                cursorSprite.advance(frameDelta);
                                                cursorSprite.draw();
                                                sprites[2].setPalette(0);
                                                sprites[2].drawString(graphics, getString(6), UiMetrics.centerX, choiceY + 1, 3, true);
                                                choiceY += 23;
                                                sprites[2].setPalette(0);
                                                sprites[2].drawString(graphics, getString(7), UiMetrics.centerX, choiceY + 1, 3, true);
                                          }
                                    }
                              }
                              drawBoxSoftKeyLabels(graphics);
                        }
                  }
                  // Once the box has closed, flush() runs and then the mode gets its input event
                  // in the same frame.
                  if (!dialogOpen) {
                        clearKeys();
                        onStateEvent(1);
                  }
            } else {
                  // Input runs before drawing, so each frame shows the state after that frame's
                  // input.
                  onStateEvent(1);
                  if (!dialogOpen) {
                        onStateEvent(2);
                        drawSoftKeyLabels(graphics);
                  }
            }
            // A requested switch is applied only at the end of the frame. The leave event runs
            // while the old mode is still current, previousState keeps that old mode, and the request
            // slot is cleared to -1.
            if (stateChangePending) {
                  onStateEvent(3);
                  stateChangePending = false;
                  enterEventPending = true;
                  previousState = gameState;
                  gameState = requestedState;
                  requestedState = (-1);
            }

            animFrame++;

            // The elapsed time restarts at 0 on each mode entry, so it measures time spent in the
            // current mode.
            stateElapsedMs += frameDelta;
      }

      private static void updateBombDrop() {
            // The countdown stops once the player is dead.
            if (player.health <= 0) {
                  return;
            }
            bombTimer -= frameDelta;
            // On expiry the minions are released and the countdown reloads from countdownPeriod.
            if (bombTimer <= 0) {
                  Enemy.releaseMinions();
                  bombTimer = countdownPeriod;
            } else if (bombTimer <= 1300 && Enemy.warningTime <= 0) {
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
                  Enemy marker = new Enemy();
                  marker.posX = player.posX;
                  marker.posY = player.posY - player.altitude;
                  marker.delay = player.delay;
                  marker.sprite = new TileLayer(sprite, 0, 0);
                  marker.sprite.setSequence(33, -1);
                  marker.updateScreenPos();
                  marker.state = 0;
                  marker.kind = -7;
                  marker.carried = new Enemy();
                  // The carried actor starts two screen heights above the marker. The << 8 scales
                  // the pixel distance by 256, so screenHeight 320 gives 163840.
                  marker.carried.posY = marker.posY - (screenHeight << 1 << 8);
                  marker.carried.posX = marker.posX;
                  marker.carried.updateScreenPos();
                  marker.carried.kind = -9;
                  Enemy.insert(marker, 1);
            }
      }

      public static boolean isSpecialMode() {
            return (currentLevel == levelIndexMap[11]);
      }

      /**
       * One world tick (66 ms) in camera modes 0, 2, 5 and 6: the background script tracks, then the
       * camera (in mode 2 the script moves it, and the actors, which skip their per-frame update
       * there, animate), then the rect lists take the new scroll.
       */
      private static void updateWorld() {
            updateBackgroundTracks();
            if (playMode == 2) {
                  Enemy.updateAll();
            } else {
                  // A script that moved the camera let go of the player; once no track runs, the
                  // camera follows the player again.
                  boolean scripted = false;
                  for (int i = 0; i < trackCount; i++) {
                        scripted |= trackActive[i];
                  }
                  if (cameraTarget == null && !scripted) {
                        cameraTarget = player;
                  }
                  updateCamera();
                  // The layer keeps its scroll inside the map; there the camera actor takes the
                  // scroll, so it does not run on past the edge.
                  if (fromFixed(cameraActor.posX) != TileLayer.layerState[1][12]) {
                        cameraActor.posX = TileLayer.layerState[1][12] << 8;
                  }
                  if (fromFixed(cameraActor.posY) != TileLayer.getScrollY(1)) {
                        cameraActor.posY = TileLayer.getScrollY(1) << 8;
                  }
            }
            updateOccluderBounds();
      }

      /**
       * The player's moves from the keys, every frame in camera modes 0 and 5: 4 and 6 (left and
       * right) walk, 2 and 8 (up and down) step back and forth on the ground, 5 (fire) punches, 7
       * kicks, 9 spends the power meter, 1 and 3 jump to the left and to the right.
       */
      private static void updatePlayerInput() {
            if (player != null) {
                  player.control(isActionDown(4112) ? -1 : isActionDown(8256) || isActionDown(8) ? 1 : 0,
                              isActionDown(1028) ? -1 : isActionDown(2304) ? 1 : 0,
                              wasKeyPressed(5) || wasKeyPressed(11) ? 1 : wasKeyPressed(13) ? 2 : wasKeyPressed(15) ? 3
                                          : isActionDown(2) || isActionDown(8) ? 4 : 0);
            }
      }

      /**
       * The clocks of mode 14, every frame while the player plays: the time trial's (level
       * levelIndexMap[17], Enemy.trialTime) counts up; the race levels' (raceTimeLeft, which command
       * 130 starts at 90 s) counts down, and when it runs out the player is down.
       */
      private static void updateTimer() {
            if ((playMode == 0 || playMode == 5) && player != null && player.health > 0) {
                  if (currentLevel == levelIndexMap[17]) {
                        Enemy.trialTime += frameDelta;
                  }
                  if (isCountdownLevel() && raceTimeLeft > 0 && (raceTimeLeft -= frameDelta) <= 0) {
                        raceTimeLeft = 0;
                        player.applyHit(player.health);
                  }
            }
      }

      /** The MIDlet's pause and resume reach the mode as events 4 and 5. */
      void pause() {
            super.pause();
            onStateEvent(4);
      }

      void resume() {
            super.resume();
            onStateEvent(5);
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

    private static void drawTieredBar(int x, int y, int targetPoints, int curPoints, boolean usePalette1) {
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
            graphics.setColor(0x23FF2A);
            // The solid part stops where the 41 px gradient cap drawn below begins.
            fillRect(innerX, y + 1, fillWidth - 42 - 2, 10);
            gradientStart = 0x23FF2A;
            gradientEnd = 0x23FFFF;
        } else if (curPoints > Math.min(100, targetPoints)) {
            if (fillWidth > 12) {
                fillGradient(x, y, fillWidth, 12, 0x995700, 0x995700, 8, 1);
            }
            graphics.setColor(0xFFCE23);
            fillRect(innerX, y + 1, fillWidth - 42 - 2, 10);
            gradientStart = 0xFFCE23;
            gradientEnd = 0x749A23;
        } else {
            //绘制血条
            if (fillWidth > 12) {
                fillGradient(x, y, fillWidth, 12, 0x991D00, 0x991D00, 8, 1);
            }
            //绘制血条
            graphics.setColor(0xFF7B21);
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

    private static void drawPowerBar(int x, int y, int checkpointTimeMillis) {
        int totalWidth = 0;
        // Each 100 gauge points unlock one segment, at most three. Each segment shows one 1000 ms
        // slice of checkpointTimeMillis; with 1500 ms the first is full, the second half full (20
        // px), and the third empty.
        int segments = powerStat / 100;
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
                graphics.setColor(0xc9d2);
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
        // falling lines on this level
        if ((currentLevel == levelIndexMap[12])) {
            graphics.setColor(0x7F969C);
            for (int i = 0; i < 3; i++) {
                // A line that has passed lineMaxY respawns at a random column just above the top.
                // Otherwise it falls four times its own length per frame, so longer lines fall
                // faster.
                if (lineY[i] > lineMaxY) {
                    lineX[i] = random(0, lineMaxX + 1);
                    lineY[i] = 0 - lineLength[i];
                } else {
                    lineY[i] += lineLength[i] << 2;
                    lineX[i] = lineX[i];
                }
                if ((lineX[i] > lineMaxX)) {
                    lineX[i] = 0;
                } else if (lineX[i] < 0) {
                    lineX[i] = lineMaxX;
                }
                graphics.drawLine(lineX[i], lineY[i], lineX[i], lineY[i] + lineLength[i]);
            }
        }
        Graphics graphics = MathUtil.graphics;
        if ((flashActive)) {
            if ((bgMode == 1)) {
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
        if ((qteSprite != null)) {
            if (qteActive) {
                qteSprite.offsetX = screenWidth >> 1;
                qteSprite.offsetY = screenHeight >> 1;
                qteSprite.advance(frameDelta);
                qteSprite.draw();
                // Resetting delayTicks here keeps the block below from drawing the sprite a second
                // time in the same frame. Once qteActive goes false, the sprite keeps playing
                // until a later-set delayTicks runs out.
                delayTicks = 0;
            }
        }
        if (qteSprite != null) {
            if (delayTicks > 0) {
                delayTicks -= frameDelta;
                qteSprite.offsetX = screenWidth >> 1;
                qteSprite.offsetY = screenHeight >> 1;
                qteSprite.advance(frameDelta);
                qteSprite.draw();
            }
        }
        if (bossSpriteActive) {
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
                bossSpriteActive = false;
            }
        }
        // drawHud runs only when gameState is 14, and drawTiledArea at the end only when it
        // is not, so each frame gets exactly one of them.
        if (((playMode == 0) || (playMode == 2) || (playMode == 1) || (playMode == 5)) && (gameState == 14)) {
            new StringBuffer().append("gameLevel = ").append(currentLevel);
            drawHud();
        }
        // marker at the screen edge pointing towards an off-screen target
        if (targetActor != null && !Enemy.containsPoint(targetActor.screenX, targetActor.screenY - fromFixed(targetActor.altitude), viewInsetRect)) {
            int deltaX = targetActor.screenX - player.screenX;
            int deltaY = targetActor.screenY - fromFixed(targetActor.altitude) - (player.screenY - fromFixed(player.altitude));

            int resourceId = -1;
            int x = -1;
            int y = -1;
            // The arrow box's edges: a 200 px band centred on the screen; with width 240 that is 20
            // to 220. The vertical test below uses a 180 px band. The bands are inclusive and the
            // corner tests strict, so every position falls into one of the six branches.
            if (targetActor.screenX >= PanelLayout.arrowLeftX && targetActor.screenX <= PanelLayout.arrowRightX) {
                if (deltaY < 0) {
                    resourceId = 89;
                    x = targetActor.screenX;
                    y = PanelLayout.arrowTopY;
                } else {
                    resourceId = 93;
                    x = targetActor.screenX;
                    y = PanelLayout.arrowBottomY;
                }
            } else if (targetActor.screenY - fromFixed(targetActor.altitude) >= PanelLayout.arrowTopY && targetActor.screenY - fromFixed(targetActor.altitude) <= PanelLayout.arrowBottomY) {
                if (deltaX < 0) {
                    resourceId = 95;
                    x = PanelLayout.arrowLeftX;
                    y = targetActor.screenY - fromFixed(targetActor.altitude);
                } else {
                    resourceId = 91;
                    x = PanelLayout.arrowRightX;
                    y = targetActor.screenY - fromFixed(targetActor.altitude);
                }
            } else if (targetActor.screenX < PanelLayout.arrowLeftX && targetActor.screenY - fromFixed(targetActor.altitude) < PanelLayout.arrowTopY) {
                resourceId = 96;
                x = PanelLayout.arrowLeftX;
                y = PanelLayout.arrowTopY;
            } else if (targetActor.screenX > PanelLayout.arrowRightX && targetActor.screenY - fromFixed(targetActor.altitude) < PanelLayout.arrowTopY) {
                resourceId = 90;
                x = PanelLayout.arrowRightX;
                y = PanelLayout.arrowTopY;
            } else if (targetActor.screenX < PanelLayout.arrowLeftX && targetActor.screenY - fromFixed(targetActor.altitude) > PanelLayout.arrowBottomY) {
                resourceId = 94;
                x = PanelLayout.arrowLeftX;
                y = PanelLayout.arrowBottomY;
            } else if (targetActor.screenX > PanelLayout.arrowRightX && targetActor.screenY - fromFixed(targetActor.altitude) > PanelLayout.arrowBottomY) {
                resourceId = 92;
                x = PanelLayout.arrowRightX;
                y = PanelLayout.arrowBottomY;
            }
            sprites[10].drawFrame(MathUtil.graphics, resourceId, x, y, 0, 0, 0);
            if (Enemy.isEnemyType(targetActor.kind) || (targetActor.kind == 13) || (targetActor.kind == -9) || (isSpecialModeEnabled())) {
                // Bit 0x100 of the clock blinks the highlight about every quarter second; it is
                // never shown in camera mode 0.
                if (((System.currentTimeMillis() & 0x100L) != 0L)) {
                    if ((playMode != 0)) {
                        sprites[10].drawFrame(MathUtil.graphics, 97, x, y, 0, 0, 0);
                    }
                }
            }
        }
        if ((letterboxState != 0) && (letterboxEnabled)) {
            // letterboxStep runs from 0 to 5, giving bars of 0 to 40 px; the prompt appears only when they
            // are fully closed.
            int barHeight = 40 * letterboxStep / 5;
            MathUtil.graphics.setColor(0);
            fillRect(0, 0, screenWidth, barHeight);
            fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            if (((playMode == 1) && (speakerId > 0) && (letterboxStep == 5))) {
                drawSpriteString(3, 0, getString(24), screenWidth >> 1, screenHeight - 20, 17);
            }
        }
        if (((playMode == 1) && (speakerId == 0))) {
            if (!(centeredCaption)) {
                captionBox.draw();
            }
            if ((captionPhase == 0)) {
                if ((centeredCaption)) {
                    sprites[2].measureText(pagedText, null);
                    drawSpriteString(2, 0, pagedText, screenWidth >> 1, screenHeight >> 1, 3);
                    drawSpriteString(3, 0, getString(24), screenWidth >> 1, screenHeight - 20, 17);
                } else {
                    int insetY = HeightMargin.captionTopY;
                    sprites[1].setPalette(0);
                    sprites[1].drawLines(MathUtil.graphics, pagedText, captionLines, 20, insetY, captionFirstLine, pageLineCount, 20, -1);
                }
            }
        }
        // Mode 2 zeroes the combo, so the combo counter is never drawn in it.
        if (playMode == 2) {
            Enemy.comboHits = 0;
            Enemy.comboTime = 0;
        }
        if (Enemy.comboTime > 0) {
            // The counter appears only above 2. Ranks: 3-6 give 0, 7-8 give 1, 9-10 give 2, 11-12
            // give 3, and above 12 give 4; the rank text id is 125 + rank.
            if (Enemy.comboHits > 2) {
                int rankIndex;
                if (Enemy.comboHits > 12) {
                    rankIndex = 4;
                } else if (Enemy.comboHits > 10) {
                    rankIndex = 3;
                } else if (Enemy.comboHits > 8) {
                    rankIndex = 2;
                } else if (Enemy.comboHits > 6) {
                    rankIndex = 1;
                } else {
                    rankIndex = 0;
                }
                getString(rankIndex + 125);
                sprites[2].measureText(getString(397), null);
                int textX = screenWidth - (Sprite.textWidth + 10);
                if (Enemy.comboHits > 99) {
                    drawSpriteString(2, 0, getString(397), textX, 110, 6);
                    drawSpriteString(2, 0, "100+", textX - 4, 110, 10);
                } else {
                    drawSpriteString(2, 0, getString(397), textX, 110, 6);
                    int tens = Enemy.comboHits % 100 / 10;
                    int ones = Enemy.comboHits % 10;
                    int digitWidth = 21;
                    if (tens > 0) {
                        // Each digit owns four frames starting at 17 + digit * 4. Enemy.comboFrame
                        // advances one frame per draw and holds at 3, so the digits animate in.
                        sprites[5].drawFrame(MathUtil.graphics, 17 + (tens << 2) + Enemy.comboFrame, textX - digitWidth - 14 - 6, 110, 8, 0, 0);
                    }
                    sprites[5].drawFrame(MathUtil.graphics, 17 + (ones << 2) + Enemy.comboFrame, textX - digitWidth, 110, 8, 0, 0);
                }
                drawSpriteString(3, 0, getString(rankIndex + 125), screenWidth - 10, 120, 10);
                Enemy.comboFrame += 1;
                if (Enemy.comboFrame > 3) {
                    Enemy.comboFrame = 3;
                }
            }
        }
        // The shift has lower precedence than && and ||, so this reads (bonusPending &&
        // battlezoneId == -1) || barTimer > 0; the bar keeps showing while barTimer runs down,
        // and screen mode 6 cancels both.
        if ((bonusPending) && (battlezoneId == -1) || (!(barTimer <= 0))) {
            if (playMode != 6) {
                barTimer -= frameDelta;
                if (barTimer < 0) {
                    barTimer = 0;
                }
                barSprite.offsetX = isScrollingRight ? Collidable.scrollArrowRightX : Collidable.scrollArrowLeftX;
                barSprite.offsetY = 70;
                barSprite.draw();
            } else {
                barTimer = 0;
                bonusPending = false;
            }
        }
        drawSpeechBubbles();
        graphics = MathUtil.graphics;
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
                    value = transitionFramesLeft;
                } else {
                    value = transitionLength - transitionFramesLeft;
                }
                // transitionFramesLeft counts down one per frame from transitionLength to 0. Type 3 closes the
                // bars and then switches to type 1, which keeps clearing the screen; type 4 opens
                // them and ends.
                value = value * (screenHeight >> 1) / transitionLength;
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, value);
                graphics.fillRect(0, screenHeight - value, screenWidth, value);
                transitionFramesLeft -= 1;
                value = transitionFramesLeft;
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
                    alpha = transitionLength - transitionFramesLeft;
                } else {
                    alpha = transitionFramesLeft;
                }
                // Type 5 starts opaque and fades out, type 6 fades in; the alpha goes in the top
                // byte over black pixels.
                alpha = 255 * alpha / transitionLength;
                transitionFramesLeft -= 1;
                alpha <<= 24;
                // The 8-row strip is allocated once at screenWidth * 8 and reused, so it assumes
                // the screen width does not change afterwards.
                if (fadeStrip == null) {
                    fadeStrip = new int[screenWidth << 3];
                }
                for (int i = 0; i < (screenWidth << 3); i++) {
                    fadeStrip[i] = alpha;
                }
                for (int row = 0; row < screenHeight; row += 8) {
                    graphics.drawRGB(fadeStrip, 0, screenWidth, 0, row, screenWidth, 8, true);
                }
                if ((transitionFramesLeft == 0)) {
                    transitionType = -1;
                }
                new StringBuffer().append("ROOM_SPECIALEFFECT_DRAW = ").append(transitionType);
                break;
            case 9:
            case 10:
                int scaleWidth;
                if ((transitionType == 10)) {
                    scaleWidth = transitionFramesLeft;
                } else {
                    scaleWidth = transitionLength - transitionFramesLeft;
                }
                // Type 9 divides by transitionLength - 1 so its last drawn frame (transitionFramesLeft 1)
                // covers the full width; with length 10 and width 240, 9 * 240 / 9 = 240. Types
                // 12, 17 and 21 use the same adjustment.
                scaleWidth = scaleWidth * screenWidth / (transitionLength - (transitionType == 9 ? 1 : 0));
                graphics.setColor(0);
                graphics.fillRect(0, 0, scaleWidth, screenHeight);
                transitionFramesLeft -= 1;
                scaleWidth = transitionFramesLeft;
                if ((scaleWidth == 0)) {
                    transitionType = -1;
                }
                break;
            case 11:
                int coverHeight;
                // At the midpoint, while flashCount is above zero, the screen is cleared and
                // transitionFramesLeft is not decremented, so the fully black frame is held once per remaining
                // flash. Otherwise the bars close over the first half and open over the second.
                if ((transitionFramesLeft == transitionLength >> 1) && (flashCount > 0)) {
                    clearScreen(graphics);
                    flashCount -= 1;
                } else {
                    if ((transitionFramesLeft > transitionLength >> 1)) {
                        coverHeight = transitionLength - transitionFramesLeft;
                    } else {
                        coverHeight = transitionFramesLeft;
                    }
                    coverHeight = coverHeight * (screenHeight >> 1) / (transitionLength >> 1);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, coverHeight);
                    graphics.fillRect(0, screenHeight - coverHeight, screenWidth, coverHeight);
                    transitionFramesLeft -= 1;
                    if ((transitionFramesLeft == 0)) {
                        transitionType = -1;
                        flashCount = 0;
                    }
                }
                break;
            case 12:
            case 13:
                int length;
                if ((transitionType == 13)) {
                    length = transitionFramesLeft;
                } else {
                    length = transitionLength - transitionFramesLeft;
                }
                length = length * screenHeight / (transitionLength - (transitionType == 12 ? 1 : 0));
                // The fully covered frame clears the screen instead, because a circle as wide as
                // the screen height need not reach the sides of a wider screen.
                if (((transitionType == 13) && (transitionFramesLeft == transitionLength)) || ((transitionType == 12) && (transitionFramesLeft == 1))) {
                    clearScreen(graphics);
                } else {
                    graphics.setColor(0);
                    graphics.fillRoundRect((screenWidth >> 1) - (length >> 1), (screenHeight >> 1) - (length >> 1), length, length, length, length);
                }
                transitionFramesLeft -= 1;
                length = transitionFramesLeft;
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
                    triProgress = transitionFramesLeft;
                } else {
                    triProgress = transitionLength - transitionFramesLeft;
                }
                int triWidth = triProgress * screenWidth / (transitionLength - (transitionType == 17 ? 1 : 0));
                int triHeight = triProgress * screenHeight / (transitionLength - (transitionType == 17 ? 1 : 0));
                if (((transitionType == 18) && (transitionFramesLeft == transitionLength)) || ((transitionType == 17) && (transitionFramesLeft == 1))) {
                    clearScreen(graphics);
                } else {
                    graphics.setColor(0);
                    // The legs are doubled so the hypotenuse passes through (triWidth, triHeight);
                    // at full progress that point is the far screen corner and the triangle covers
                    // the whole screen.
                    graphics.fillTriangle(0, 0, triWidth << 1, 0, 0, triHeight << 1);
                }
                transitionFramesLeft -= 1;
                if ((transitionFramesLeft == 0)) {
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
                    cornerProgress = transitionFramesLeft;
                } else {
                    cornerProgress = transitionLength - transitionFramesLeft;
                }
                int cornerWidth = cornerProgress * screenWidth / (transitionLength - (transitionType == 21 ? 1 : 0));
                int cornerHeight = cornerProgress * screenHeight / (transitionLength - (transitionType == 21 ? 1 : 0));
                int halfWidth = cornerWidth >> 1;
                int halfHeight = cornerHeight >> 1;
                if (((transitionType == 22) && (transitionFramesLeft == transitionLength)) || ((transitionType == 21) && (transitionFramesLeft == 1))) {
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
                transitionFramesLeft -= 1;
                if ((transitionFramesLeft == 0)) {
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
        drawMessageBanners(MathUtil.graphics);
        if ((gameState != 14)) {
            drawTiledArea(0, 0, screenWidth, screenHeight);
        }
    }

    static void setScreenState(int mode) {
        // The previous mode is remembered in previousPlayMode except when switching to 3 or to the same
        // mode.
        if ((mode != 3) && (playMode != mode)) {
            previousPlayMode = playMode;
        }
        switch (mode) {
            case 2:
                // Entering mode 2 notifies cameraActor before the mode changes, so cameraActor
                // must be set by then.
                cameraActor.onEvent(22, -1);
                break;
        }
        playMode = mode;
    }
}
