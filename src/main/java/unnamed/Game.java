package unnamed;
import javax.microedition.lcdui.Image;

/**
 * All state here is static, so it exists once per loaded class and is shared by every caller,
 * whether or not an instance exists.
 */
public final class Game extends MathUtil implements IGame, ScreenDimensions, Collidable {
   private static int selectedIndex;
   public static int gameState;
   private static int cinemaTimer;
   private static boolean pendingLevelUp;
   private static boolean levelUpShown;
   public static int currentLevel;
   private static int levelTimer;
   private static int scoreDisplay;
   private static int targetScore;
   private static int bonusScore;
   public static int score;
   public static int highScore;
   private static boolean scoreChanged;
   private static boolean newHighScore;
   private static boolean soundEnabled;
   private static boolean vibrationEnabled;
   private static String statusText = "";
   private static int lastKeyCode = -1;
   private static int lastAction = -1;
   private static boolean keyHeld = false;
   private static int[] keyStates = new int[11];
   private static int[] eventQueue = new int[30];
   private static int menuIndex;
   private static int menuScroll;
   private static int menuCount;
   private static int menuTop;
   private static int menuItemHeight;
   private static int menuWidth;
   private static int menuHeight;
   private static int menuAnimTimer = 0;
   private static int menuAnimStep = 0;
   private static int[] menuTextIds = {77, 33, 45, 333, 49, 38, 39, 41, 43};
   public static final int[] levelIndexMap = {0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25};
   /**
    * Each entry is 130 plus the levelIndexMap entry at the same position, for example 7 becomes
    * 137. Keep the two tables the same length and in step.
    */
   private static int[] iconIds = {130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155};
   private static int[] dialogCodes = {78, 14, 39, 31, 43};
   private static int[] cellIds = new int[]{386, 387};
   private static int[] frameIdsB = new int[]{19, 20};
   private static int[] itemIds = new int[]{14, 66, 21};
   private static int[] itemIdsAlt = new int[]{14, 21};
   private static int[] countItems = new int[]{184, 186, 188, 190, 192, 194, 196, 198, 200, 202, 204, 206, 208, 210, 212, 214};
   /**
    * Each label id is the countItems id at the same position plus one, for example 184 pairs with
    * 185. Both tables hold 16 entries.
    */
   private static int[] labelIds = new int[]{185, 187, 189, 191, 193, 195, 197, 199, 201, 203, 205, 207, 209, 211, 213, 215};
   private static int[] colOffsets = new int[]{388, 389, 390, 391, 392, 393, 394, 395, 396};
   private static int[] menuIds = new int[]{334, 46, 47, 331, 332, 351};
   public static final int[] flagIcons = new int[]{218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245};
   /**
    * Each entry is the flagIcons entry at the same position plus 28, for example 218 pairs with
    * 246. Both tables hold 28 entries.
    */
   private static int[] bossTileIds = new int[]{246, 247, 248, 249, 250, 251, 252, 253, 254, 255, 256, 257, 258, 259, 260, 261, 262, 263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273};
   private static int[] emptyIds = new int[]{0};
   private static boolean hidden = false;
   private static boolean hasShownHint = false;
   private static int hintTimer;
   private static int hintIndex;
   private static String hintText;
   private static int tutorialStep;
   private static boolean tutorialActive;
   private static int tutorialTimer;
   private static int tutorialPage;
   private static int[] tutorialTextIds;
   private static boolean hasShownTutorial = false;
   private static boolean isPaused = false;
   private static int comboTimer = 0;
   private static int speedCounter;
   private static short[] mapTiles;
   private static byte[] mapFlags;
   private static int mapWidth;
   private static short[] objectTiles;
   private static byte[] objectFlags;
   private static boolean[] objectActive;
   private static int[] objectTypes;
   private static byte[] objectStates;
   private static byte[] objectDirs;
   private static int[] objectX;
   private static int[] objectY;
   private static int[] objectVelX;
   private static int[] objectVelY;
   private static int[] objectTimers;
   private static Player[] enemies;
   private static Player[] allies;
   private static int enemyCount;
   private static int allyCount;
   private static boolean cinemaSkippable = false;
   private static int cinemaFrame;
   private static Player cinemaActor;
   private static Player cinemaTarget;
   static int cameraX;
   static int cameraY;
   private static int cameraTargetX;
   private static int cameraTargetY;
   static int cameraShake;
   private static boolean cameraLocked = false;
   static boolean cameraMoving = false;
   private static int offsetX = 0;
   private static int offsetY = 0;
   private static int levelStep = 1;
   /**
    * The static block below reads the lengths of these three arrays, so they must stay declared
    * above it. Static initializers run in textual order, and an array declared later would still
    * be null there, throwing NullPointerException.
    */
   private static int[] killThresholds = new int[]{100, 200};
   private static int[] comboThresholds = new int[]{25, 50};
   private static int[] levelComboThresholds = new int[]{100, 200};
   private static int defaultSpeed = 20;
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
   private static int comboAchievementBase;
   private static int firstAchievementId;
   private static int secondAchievementId;
   private static int thirdAchievementId;
   private static int fourthAchievementId;
   private static int fifthAchievementId;
   private static int sixthAchievementId;
   private static int seventhAchievementId;
   private static int eighthAchievementId;
   private static int ninthAchievementId;
   public static int tenthAchievementId;
   private static int levelComboAchievementBase;
   private static int achievementCount;
   public static int achievementTotal;

   static {
      int[] unusedFrameIds = {19, 20};
      int[] unusedPair = {6, 7};
      // Unused offset tables scaled to the screen size (8.8 fixed point)
      int[] offsetsX = {0, -(IGame.width / 8) << 8, IGame.width / 8 << 8, 0, -(IGame.width / 8) << 8, IGame.width / 8 << 8, -(IGame.width / 3) << 8, -(IGame.width / 4) << 8, -(IGame.width / 4) << 8, IGame.width / 3 << 8, IGame.width / 4 << 8, IGame.width / 4 << 8};
      int[] offsetsY = {-(IGame.height / 3) << 8, -(IGame.height / 4) << 8, -(IGame.height / 4) << 8, IGame.height / 3 << 8, IGame.height / 4 << 8, IGame.height / 4 << 8, 0, -(IGame.height / 8) << 8, IGame.height / 8 << 8, 0, -(IGame.height / 8) << 8, IGame.height / 8 << 8};
      // Achievement indices: kill thresholds, combo thresholds, ten single achievements, level combo thresholds
      comboAchievementBase = 0 + killThresholds.length;
      // With two kill thresholds and two combo thresholds, this comes to 4, so the ten single
      // achievements take indices 4 through 13.
      firstAchievementId = comboAchievementBase + comboThresholds.length;
      secondAchievementId = firstAchievementId + 1;
      thirdAchievementId = secondAchievementId + 1;
      fourthAchievementId = thirdAchievementId + 1;
      fifthAchievementId = fourthAchievementId + 1;
      sixthAchievementId = fifthAchievementId + 1;
      seventhAchievementId = sixthAchievementId + 1;
      eighthAchievementId = seventhAchievementId + 1;
      ninthAchievementId = eighthAchievementId + 1;
      tenthAchievementId = ninthAchievementId + 1;
      // With the current tables this is 14, and achievementCount comes to 16. Adding a threshold
      // to any of the three arrays shifts every index computed after it.
      levelComboAchievementBase = tenthAchievementId + 1;
      achievementCount = levelComboAchievementBase + levelComboThresholds.length;
      // This is a public copy of the count. Writing to either field later does not change the
      // other.
      achievementTotal = achievementCount;
   }

   private static String[] labels = new String[5];
   private static String[] hints = new String[5];
   private static int[] messageTypes = new int[5];
   private static int[] messageArgs = new int[5];
   private static int[] messageTimers = new int[5];
   private static int[] messageStates = new int[5];
   private static int[] messageDrawY = new int[5];
   private static int[] messageTargetY = new int[5];
   private static int[] messageStartY = new int[5];
   private static int[] messageHeights = new int[5];
   private static int[] messageEndY = new int[5];
   private static int[] messageFinalY = new int[5];
   /**
    * These are read once, when the class initializes. A later change to MathUtil.canvasWidth or
    * canvasHeight does not reach these copies.
    */
   private static int screenWidth = MathUtil.canvasWidth;
   private static int screenHeight = MathUtil.canvasHeight;
   private static int[] lineX = new int[3];
   private static int[] lineY = new int[3];
   private static int[] lineLength = new int[3];
   private static int[] colorsA = new int[]{10790052, 6052956, 4079166, 2368548};
   private static int[] colorsB = new int[]{-1996488705, -1426063361};
   private static boolean frameSeqActive = false;
   private static int bgIndex = 0;
   private static int bgScroll = 0;
   private static int bgMode = 0;
   private static int[][] bgLayers;
   private static boolean dialogEnd = false;
   private static int damageTablePos = 0;
   /**
    * This table and the key sequence tables below each have a position counter declared just
    * before them.
    */
   private static int[] damageTable = new int[]{8, 14, 13, 14, 9, 9};
   public static boolean gotKeySeq1 = false;
   private static int rowWidthsPos = 0;
   private static int[] rowWidths = new int[]{12, 8, 10, 10, 8};
   private static int keySeq3Pos = 0;
   private static int[] keySeq3 = new int[]{8, 9, 8, 14, 10, 14};
   private static int cheatPos = 0;
   private static int[] cheatCode = new int[]{13, 12, 15, 9, 13};
   private static int cheatPos2 = 0;
   private static int[] cheatCode2 = new int[]{12, 12, 9, 10, 10, 14};
   private static int keySeq4Pos = 0;
   private static int[] keySeq4 = new int[]{8, 12, 12, 10, 8, 13};
   private static int keyIdleTimer;
   private static int keyRepeatCount = 0;
   private static int keyRepeatTimer = 0;
   private static boolean isTouchEnabled;
   private static boolean isActive;
   private static boolean cutsceneFlag;
   public static boolean extraTriggerEnabled;
   private static boolean menuVisible;
   private static byte alphaState = 0;
   private static boolean bonusLevelFlag = false;
   private static Image fadeTopImage;
   private static Image backgroundImage;
   public static boolean introPlayed;
   private static String scoreText;
   private static int scoreTextX;
   private static int scoreTextY;
   public static int battlezoneId = -1;
   public static int battlezoneWave = 0;
   private static boolean showHud = true;
   public static int cursorX;
   private static boolean fadeOverlay = false;
   public static boolean isScrollingRight;
   public static int cursorY;
   private static boolean blinkOn;
   private static boolean blinkPending;
   private static boolean flickerOn;
   private static int blinkTimer;
   private static boolean gradientActive;
   public static boolean levelComplete = false;
   private static int cinemaCount;
   private static int selectedCount;
   private static int comicCount;
   private static int[] pathIds;
   private static Image[] images;
   public static GameSprite[] sprites;
   private static GameSprite currentItem;
   private static byte[] decodedNibbles = null;
   private static TileLayer audioController;
   private static TileLayer barSprite;
   public static TileLayer arrowEffect;
   private static TileLayer cursorSprite;
   private static TileLayer dustEffect;
   private static TileLayer cursorSel = null;
   public static TileLayer buttonPanel;
   public static TileLayer bossSprite;
   public static boolean keyUp;
   public static boolean keyDown;
   public static boolean keyLeft;
   public static boolean keyRight;
   public static boolean keyFire;
   public static boolean keySoftLeft;
   public static boolean keySoftRight;
   private static int heroIndex;
   public static Player hero;
   private static int heroStartX;
   private static int heroStartY;
   public static int heroHealth;
   public static int heroMaxHealth;
   public static int heroEnergy = 50;
   public static int heroMaxEnergy;
   public static int heroLevel;
   public static int heroExperience;
   public static int heroMoney;
   private static int enemyIndex;
   public static Player[] actors;
   private static boolean actorsLoaded;
   public static String levelName;
   public static int levelNumber;
   private static int spawnX;
   private static int spawnY;
   private static int spawnTimer;
   private static int spawnCount;
   public static int optionIndex = 0;
   public static int soundOn = 1;
   public static int musicOn = 1;
   public static int vibrationLevel = 0;
   private static int scrollX = 0;
   private static int scrollY = 0;
   private static int scrollMinX;
   private static int scrollMinY;
   private static int scrollMaxX;
   private static int scrollMaxY;
   private static boolean scrollLocked;
   public static Player targetEnemy = null;
   public static Player lastHitEnemy = null;
   private static boolean targetLocked = false;
   public static int targetIndex = -1;
   private static int[] comboTextIds = new int[]{85, 86, 87};
   private static boolean comboShown = false;
   private static String[] cinemaPaths = new String[]{"/14", "/15", "/16", "/17", "/18", "/19", "/20", "/21", "/22", "/23", "/24", "/25", "/26", "/27", "/28", "/29", "/30", "/31", "/32", "/33", "/34", "/35", "/36", "/37", "/38", "/39"};
   private static String[] comicPaths = new String[]{"/10", "/11", "/12", "/13"};
   /**
    * This pairs by position with comicPaths, and both hold four entries.
    */
   private static int[] comicFrameCounts = new int[]{8, 3, 6, 3};
   private static int[] tileMap = new int[]{0, 1, 2, 3, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 14, 4, 5, 6, 7, 6, 9, 10, 31, 32, 33, 34, 35, 36};
   /**
    * This table and the three that follow each hold 26 entries, the same count as levelIndexMap
    * and cinemaPaths. A change to the number of entries in one has to be made in all of them.
    */
   private static int[] levelBackgrounds = new int[]{0, 3, 15, 2, 4, 4, 14, 16, 5, 16, 13, 0, 7, 3, 5, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static int[] levelEnemyCounts = new int[]{1, 5, 1, 4, 9, 1, 1, 1, 10, 1, 1, 1, 1, 5, 7, 1, 7, 1, 1, 1, 1, 1, 1, 1, 1, 1};
   private static int[] levelWeather = new int[]{0, 0, 2, 0, 0, 0, 1, 2, 0, 2, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static int[] levelMusic = new int[]{2, 5, 0, 3, 2, 1, 4, 0, 5, 0, 6, 0, 5, 0, 0, 0, 0, 0, 0, 2, 1, 3, 4, 1, 0, 5};
   private static int loadStep;
   public static int loadProgress;
   static int[][] levelData;
   static short[][] levelTiles;
   private static TileLayer loadingBar;
   static boolean loadingDone;
   static int loadingX;
   static int loadingY;
   private static boolean cinemaPlaying = false;
   private static int cinemaTick;
   public static int cinemaX;
   public static int cinemaY;
   private static boolean cinemaEnded = false;
   public static boolean gameOver = false;
   private static boolean gameWon = false;
   private static boolean continueOffered = false;
   public static int continueCount = 0;
   public static Player boss;
   public static Player bossMinion;
   public static int bossX;
   public static int bossY;
   public static byte[] saveData;
   private static boolean saveDirty;
   private static boolean saveLoaded;
   private static int shakeX;
   private static int shakeY;
   private static TileLayer effectLayer;
   private static int effectX;
   private static int effectY;
   public static String errorMessage = null;
   private static short[] particleData = new short[100];
   public static short[] particleBuffer = null;
   public static int particleCount;
   private static int particleIndex;
   public static Player[] projectiles;
   static int projectileCount;
   static int cameraMinX = -50000;
   static short cameraFlags;
   private static int cinemaPhase = -1;
   private static int cinemaStep = 0;
   private static int cinemaDelay = 0;
   private static int cinemaStartTime = 0;
   private static int[] cinemaFrames;
   static long lastTime;
   static long frameTime;
   static int fps;
   private static int frameCount;
   private static int frameSkip;
   public static TileLayer hudLayer = null;
   public static int hudState;
   public static boolean hudVisible;
   public static boolean hudDirty;
   private static TileLayer cursorQte = null;
   private static int qteTimer;
   private static int qteKey;
   private static int[] qteSequence = null;
   /**
    * The first row rises by 10 from 10 to 50, and the second row falls by 30 from 360 to 240. Each
    * row has five entries.
    */
   private static int[][] qteTimings = new int[][]{{10, 20, 30, 40, 50}, {360, 330, 300, 270, 240}};

   /**
    * Any exception from ResourceManager.release is swallowed so that isReleased is still set to
    * true when the release fails.
    */
   protected final void releaseResources() {
      try {
         ResourceManager.release();
      } catch (Exception e) {}
      MathUtil.isReleased = true;
   }

   /**
    * The argument is stored in cinemaTimer and pendingLevelUp is raised. selectedIndex is not
    * touched here.
    */
   public static void setSelectedItem(int game) {
      cinemaTimer = game;
      pendingLevelUp = true;
   }
}
