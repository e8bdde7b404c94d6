package unnamed;

import javax.microedition.lcdui.Image;

/**
 * All state is static, so values such as delayTimer and needsRedraw2 carry over from one screen to
 * the next.
 */
public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {
	private static int gameMode;
	public static int cameraOffset;
	private static boolean cinematicPaused;
	private static boolean cinematicSkipping;
	public static int animFrame;
	private static int elapsedTime2;
	private static int cursorX;
	private static int cursorY;
	private static int fadeLevel;
	public static int cinematicStage;
	public static int cinematicMode;
	private static boolean cinematicActive;
	private static boolean isPaused2;
	private static boolean isMuted;
	private static boolean fullClear;
	private static String labelText = "";
	private static boolean debugMode = false;
	private static int[] buttonStates = new int[11];
	private static int[] itemCodes = new int[30];
	private static int currentIndex;
	private static int scrollOffset;
	private static int comboCount2;
	private static int delayTimer;
	/**
	 * A permutation of 0 to 25 that maps a play-order index to a level code. iconIds is 130 plus
	 * each entry, so the two tables must change together.
	 */
	public static final int[] levelIndexMap = { 0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
	private static int[] iconIds = { 130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155 };
	private static int[] dialogCodes = { 78, 14, 39, 31, 43 };
	private static int[] frameIdsB;
	private static int[] itemIds;
	private static int[] itemIdsAlt;
	private static int[] countItems;
	private static int[] labelIds;
	private static int[] colOffsets;
	private static int[] menuIds;
	private static int[] bossTileIds;
	private static int[] emptyIds;
	private static boolean hidden;
	private static boolean hasShownHint;
	private static int eventCode;
	private static int eventValue;
	private static boolean canSwitchRow;
	private static int[] animTable;
	private static boolean hasShownTutorial;
	private static boolean isPaused;
	private static int[] extraList;
	private static boolean cinemaSkippable;
	private static int pendingSlot;
	private static Enemy activeEntity;
	static int delayTicks;
	static int lightningInterval;
	private static int[] flashSequence;
	private static boolean flashing;
	private static int flashIndex;
	private static int flashTimer;
	private static int flashPhase;
	private static boolean dialogEnd;
	private static int counterD;
	private static int[] damageTable;
	public static boolean gotKeySeq1;
	private static int counterE;
	private static int[] keySeq2;
	private static int levelSkipIndex;
	private static int[] levelSkipSequence;
	private static int scoreCheatIndex;
	private static int[] scoreCheatSequence;
	private static int toggleIndex;
	private static int[] toggleSequence;
	private static int counterI;
	private static int[] keySeq4;
	private static int effectFrames;
	private static boolean isTouchEnabled;
	private static boolean cutsceneFlag;
	public static boolean toggleOption;
	private static boolean optionMenuOpened;
	private static byte alphaState;
	public static boolean introPlayed;
	public static int cursorPosX;
	public static int cursorPosY;
	private static boolean fadeOverlay;
	public static int displayMode;
	private static boolean permittedKeys;
	public static int menuValue;
	private static boolean altDisplay;
	private static boolean blinkOn;
	private static boolean blinkPending;
	private static int blinkTimer;
	private static boolean levelActive;
	private static int cinemaCount2;
	private static int[] tempValues;
	private static Image[] images;
	public static Sprite[] sprites;
	private static TileLayer audioController;
	private static TileLayer effectLayer;
	private static TileLayer cursorSel;
	public static boolean isHudVisible;
	public static boolean tutorialDone;
	public static boolean extraUpdateEnabled;
	public static boolean lightningActive;
	private static int lightningTarget;
	private static int lightningTimer;
	public static int ambientTimer;
	public static int statValue1;
	public static int statValue2;
	public static int statValue3;
	public static int bonusPoints;
	private static boolean needsRedraw;
	public static String messageText;
	public static int messageTimer;
	private static int animState;
	private static int dialogEntityId;
	private static int keyCooldown;
	private static int elapsedEvents;
	public static int targetLayer;
	public static int layerStepInterval;
	public static int layerStepSize;
	public static int cheatCode;
	private static int gridCellX;
	private static int gridCellY;
	private static int savedDefense;
	private static int savedSpeed;
	private static boolean isAccelerating;
	private static int[] stageMap;
	private static int lastAction;
	static int[][] levelSequences;
	private static TileLayer cursorQte;
	static boolean effectActive;
	private static boolean needsRedraw2;
	private static int tickAccumulator;
	public static int cameraMode;
	public static int defaultAnim;
	private static boolean pendingMenuMusic;
	public static int currentLevel;
	public static Enemy cinematicActor;
	public static Enemy player;
	public static byte[] saveData;
	private static TileLayer dialogLayer;
	private static int dialogProgress;
	private static int dialogLength;
	public static short[] glyphData;
	public static int dialogSpeed;
	private static int dialogPhase;
	static int stateCounter;
	static short progressFlags;
	private static int transitionType;
	private static int lastPage;
	private static int shakeAmount;
	private static int shakeFrames;
	public static TileLayer qteLayer;
	public static int qteDirection;
	public static boolean qteActive;
	public static boolean qteSucceeded;
	private static int qteHoldTime;

	// event: 0 = enter state, 1 = update, 2 = paint, 3 = leave state
	private void onStateEvent(int event) {
		// cameraOffset picks the screen. The numbers match those stored in cinematicMode and
		// passed to setSelectedItem.
		switch (cameraOffset) {
		case 1:
			if (event == 0) {
				loadPackageRange("/1", 0, 1);
				charEncoding = "UTF-8";
				images = new Image[2];
				sprites = new Sprite[14];
				openPackage("/4");
				sprites[0] = loadSprite(0, 1, true, true);
				closePackage();
				isTouchEnabled = false;
			}
			if (event == 1) {
				setSelectedItem(2);
			}
			if (event == 2) {
				cursorSel = new TileLayer(sprites[0], 0, 0);
				cursorSel.setSequence(0, 1);
				cursorSel.x = SCREEN_WIDTH >> 1;
				// Subtraction binds tighter than the shift, so this is (SCREEN_HEIGHT - frame
				// height) / 2, which centres the frame vertically.
				cursorSel.y = SCREEN_HEIGHT - sprites[0].getFrameHeight(0) >> 1;
				// setColor keeps the low 24 bits, so -1 is white and -16777216 is black.
				graphics.setColor(-1);
				fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				cursorSel.paint();
			}
			return;
		case 2:
			if (event == 0) {
				needsRedraw2 = true;
				tempValues = new int[4];
				loadPackageRange("/1", 0, 1);
			}
			if (event == 1 && elapsedTime2 > 11000 && !flushPendingStage()) {
				cinematicMode = 3;
				cinematicStage = 0;
				setSelectedItem(4);
			}
			if (event == 2) {
				// The paint phases follow elapsedTime2: before 3.5 s the save and text are loaded,
				// up to 7 s the logo is drawn and the fonts are loaded, and after that the message
				// shows. Update leaves the state after 11 s.
				if (elapsedTime2 < 3500) {
					resetSave();
					loadSave();
					setSoundFlag(false);
					try {
						loadTextPackage(new StringBuffer().append("/").append(MathUtil.resourceName(saveData[0])).toString(), 0);
					} catch (Exception ex) {
					}
					clearMessages();
					openPackage("/4");
					sprites[12] = loadSprite(1, 1, true, true);
					closePackage();
					needsRedraw2 = false;
				} else if (elapsedTime2 < 7000) {
					graphics.setColor(-1);
					fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					sprites[12].drawFrame(graphics, 0, SCREEN_WIDTH >> 1, UiMetrics.HEIGHT_LOAD_BAR, 0, 0, 0);
					openPackage("/2");
					sprites[2] = loadSprite(1, 7, false, true);
					sprites[1] = loadSprite(2, 3, false, true);
					sprites[3] = loadSprite(3, 3, false, false);
					short[] palette = (short[]) getResource(0);
					sprites[1].setPalette(palette);
					sprites[2].setPalette(palette);
					sprites[3].setPalette(palette);
					sprites[3].letterSpacing = 8;
					sprites[2].letterSpacing = 7;
					sprites[1].lineSpacing = 3;
					sprites[2].lineSpacing = 4;
					sprites[3].lineSpacing = 4;
					closePackage();
				} else {
					graphics.setColor(-16777216);
					fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					// delayTimer 66 marks that the message is already laid out, so the wrap runs
					// once. Other states write 1 to delayTimer, which forces a new layout.
					if (delayTimer != 66) {
						delayTimer = 66;
						messageText = getItemString(27);
						sprites[3].layoutText(messageText, null);
						messageTimer = sprites[1].getLineHeight();
						glyphData = sprites[1].wrapText(messageText, SCREEN_WIDTH - 30);
					}
					sprites[3].setPaletteIndex(0);
					sprites[3].drawWrappedText(graphics, messageText, glyphData, (SCREEN_WIDTH >> 1) + 10, SCREEN_HEIGHT >> 1, 0,
							9999, 3, -1);
				}
			}
			// Release the logo resources when leaving the state
			if (event == 3) {
				cursorSel = null;
				sprites[0] = null;
				sprites[12] = null;
			}
			return;
		case 3:
			if (event == 0) {
				setMessages(-1, -1, false);
				comboCount2 = 2;
				showItemText(13, 0, false);
				hidden = true;
				animState = 1;
			}
			if (event == 1) {
				if (hasShownHint) {
					hasShownHint = false;
					if (eventCode == 13) {
						if (eventValue == 1) {
							setSoundFlag(true);
							playSound(0, true);
						} else {
							setSoundFlag(false);
						}
					}
				}
				int key = getPressedKey();
				if ((key == 5) || (key == 11)) {
					setSelectedItem(6);
				}
			}
			if (event == 2) {
				graphics.drawImage(images[0], 0, 0, 0);
				// Bit 9 of the clock flips every 512 ms, so the prompt shows for 512 ms and then
				// hides for 512 ms. Bit 8 below flips every 256 ms.
				if (!hidden && (System.currentTimeMillis() & 0x200L) != 0L) {
					drawSpriteString(2, 0, getItemString(24), SCREEN_WIDTH >> 1, SCREEN_HEIGHT - 75, 3);
					drawSpriteString(2, 0, getItemString(29), SCREEN_WIDTH >> 1, SCREEN_HEIGHT - 53, 3);
				}
			}
			return;
		case 4:
			if (event == 0) {
				setMessages(-1, -1, false);
				int startStage = cinematicStage;
				isPaused2 = false;
				cinematicActive = true;
				cursorY = 0;
				cursorX = startStage;
				labelText = "";
				switch (cursorX) {
				case 0:
					sprites[12] = null;
					fadeLevel = 44;
					fullClear = true;
					break;
				case 1:
					images[0] = null;
					sprites[13] = null;
					fadeLevel = 60;
					fullClear = false;
					break;
				case 2:
					fadeLevel = 4;
					fullClear = true;
					break;
				default:
					break;
				}
				isMuted = true;
				resetState();
				resetState();
				// Stage 1 shows the level card and waits for key 5 or 11 before flushPendingStage
				// can run.
				if (cinematicStage == 1 || cursorX == 1) {
					if (cursorQte == null) {
						cursorQte = new TileLayer(sprites[7], 0, 0);
					}
					cursorQte.setSequence(levelSequences[currentLevel][0], 1);
				}
				sprites[1].setPaletteIndex(0);
			}
			if (event == 3) {
				cinematicStage = 4;
			}
			if (event == 1) {
				loadNextStep();
				if (cinematicStage == 1 || cursorX == 1) {
					int key = getPressedKey();
					if ((key != 5) && (key != 11)) {
						return;
					}
				}
				if (isPaused2 && !wasInterrupted) {
					flushPendingStage();
				}
			}
			if (event == 2 && isMuted) {
				setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				if (fullClear || wasInterrupted) {
					graphics.setColor(0);
					fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				}
				if (cinematicStage != 1 && cursorX != 1) {
					if (isMuted && cinematicStage != 3) {
						new StringBuffer().append(" loading_Type ").append(cinematicStage);
						// Bar width scales cursorY out of fadeLevel onto 180 px and is clamped.
						// With fadeLevel 44 and cursorY 22 the bar is 90 px.
						int endAt = 180 * cursorY / fadeLevel;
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
						setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
				} else {
					int[] slotIds = { 0, 0, 0, 0 };
					cursorQte.paint();
					sprites[2].drawString(graphics, getItemString(130 + currentLevel), SCREEN_WIDTH >> 1, 85, 3, true);
					String text = sprites[1].wrapToWidth(getItemString(274 + currentLevel), 185);
					sprites[1].drawText(graphics, text, (SCREEN_WIDTH >> 1) + 3, (SCREEN_HEIGHT >> 1) + 10 + 22, 3);
					graphics.setColor(2856397);
					fillRect((SCREEN_WIDTH >> 1) - (SCREEN_WIDTH >> 2), 280, SCREEN_WIDTH >> 1, 20);
					if (cinematicActive && isPaused2 && (System.currentTimeMillis() & 0x100L) != 0L) {
						drawSpriteString(1, 0, getItemString(48), SCREEN_WIDTH >> 1, 282, 17);
						return;
					}
					if (!isPaused2) {
						// Percent is rounded down to tens, and anything above 95 shows as 100. For
						// example, 57 shows 50, 93 shows 90 and 96 shows 100.
						int pct = 100 * cursorY / fadeLevel;
						int percent;
						if (pct > 95) {
							percent = 100;
						} else {
							percent = pct / 10 * 10; //Only show tenths increments
						}
						drawSpriteString(1, 0, getItemString(22) + " " + percent + "%", SCREEN_WIDTH >> 1, 282, 17);
						return;
					}
				}
			}
			return;
		case 6:
			if (event == 0) {
				updateMenu();
				setMessages(-1, 0, false);
				if (pendingMenuMusic) {
					playSound(0, true);
					pendingMenuMusic = false;
				}
				animState = 1;
				switch (Input.getControllerType()) {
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
				needsRedraw2 = true;
			}
			if (event == 3) {
				buttonStates[0] = currentIndex;
			}
			if (event == 1) {
				if (hasShownHint) {
					hasShownHint = false;
					animState = 1;
					if (eventCode == 25 && eventValue == 1) {
						MathUtil.appState = -1;
						return;
					}
					if (eventCode == 71 && eventValue == 1) {
						comboCount2 = 5;
						showItemText(383, 0, true);
						gridCellX = 0;
						statValue1 = 0;
						gridCellY = 0;
						statValue2 = 0;
						savedDefense = 0;
						statValue3 = 0;
						savedSpeed = 0;
						Enemy.AggressionCounter = 0;
						bonusPoints = 0;
						// Lives are reset to 3 in both the save and Enemy.deathCount, which must
						// agree.
						saveData[36] = 3;
						Enemy.deathCount = 3;
						saveData[9] = 0;
						// The four stats are stored big-endian, four bytes each, at
						// saveData[20..35]. The in-memory values are zeroed first, so every byte
						// written here is 0, and writeSave must come after.
						saveData[20] = (byte) (gridCellX >> 24);
						saveData[21] = (byte) (gridCellX >>> 16);
						saveData[22] = (byte) (gridCellX >>> 8);
						saveData[23] = (byte) gridCellX;
						saveData[24] = (byte) (gridCellY >> 24);
						saveData[25] = (byte) (gridCellY >>> 16);
						saveData[26] = (byte) (gridCellY >>> 8);
						saveData[27] = (byte) gridCellY;
						saveData[28] = (byte) (savedDefense >> 24);
						saveData[29] = (byte) (savedDefense >>> 16);
						saveData[30] = (byte) (savedDefense >>> 8);
						saveData[31] = (byte) savedDefense;
						saveData[32] = (byte) (savedSpeed >> 24);
						saveData[33] = (byte) (savedSpeed >>> 16);
						saveData[34] = (byte) (savedSpeed >>> 8);
						saveData[35] = (byte) savedSpeed;
						writeSave();
					} else if (eventCode == 383 && eventValue == 1) {
						// Answer 1 starts at levelIndexMap[16] and answer 0 at levelIndexMap[14].
						// Both go through loader state 4, stage 1.
						currentLevel = levelIndexMap[16];
						resetState();
						cinematicMode = 14;
						cinematicStage = 1;
						setSelectedItem(4);
					} else if (eventCode == 383 && eventValue == 0) {
						currentLevel = levelIndexMap[14];
						resetState();
						cinematicMode = 14;
						cinematicStage = 1;
						setSelectedItem(4);
					}
					if (eventCode == 383 && eventValue == 2) {
						updateMenu();
					}
				} else {
					// Secret key combinations
					boolean cheatEntered;
					cheatCodes: {
						int key = getPressedKey();
						// Each sequence advances on its matching key and restarts from 0 on any
						// other real key; -1 means no key. Completing one ends the frame through
						// the labelled break, so sequences after it are not checked that frame.
						if (key == damageTable[counterD]) {
							if (++counterD == damageTable.length) {
								counterD = 0;
								dialogEnd = true;
								comboCount2 = 2;
								showText(getItemString(72));
								cheatEntered = true;
								break cheatCodes;
							}
						} else if (key != -1) {
							counterD = 0;
						}
						if (key == keySeq2[counterE]) {
							if (++counterE == keySeq2.length) {
								counterE = 0;
								gotKeySeq1 = true;
								comboCount2 = 2;
								showText(getItemString(73));
								cheatEntered = true;
								break cheatCodes;
							}
						} else if (key != -1) {
							counterE = 0;
						}
						if (key == keySeq4[counterI]) {
							if (++counterI == keySeq4.length) {
								counterI = 0;
								cheatCode = 268435455;
								comboCount2 = 2;
								showText(getItemString(74));
								cheatEntered = true;
							} else {
								cheatEntered = false;
							}
						} else {
							if (key != -1) {
								counterI = 0;
							}
							cheatEntered = false;
						}
					}
					if (cheatEntered) {
						return;
					}
					updateSelection();
					if (getHeldKey() == -1 && isAccelerating) {
						isAccelerating = false;
						clearKeys();
					}
					int key = getPressedKey();
					if ((key == 18 || key == 5 || key == 11) && !isAccelerating) {
						// Choices are taken only once the menu animation has reached sequence 9.
						// Before that the frame returns early, skipping animateMenu.
						if (audioController.sequence != 9) {
							return;
						}
						// Item codes carry flag bits above bit 27, so every comparison masks with
						// 0xFFFFFFF and compares only the low 28 bits.
						if ((itemCodes[currentIndex] & 0xFFFFFFF) == 33) {
							buttonStates[0] = currentIndex;
							permittedKeys = false;
							// With no saved progress, the level choice at 383 is shown directly.
							// Otherwise confirmation 71 comes first, and its yes answer resets the
							// stats and then shows 383.
							if (saveData[9] == 0) {
								comboCount2 = 5;
								showItemText(383, 0, true);
							} else {
								comboCount2 = 5;
								showItemText(71, 0, true);
							}
						} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 77) {
							permittedKeys = false;
							// Continue uses saveData[9] as an index into levelIndexMap and seeds
							// the random generator from the frame counter.
							currentLevel = levelIndexMap[saveData[9]];
							resetState();
							setRandomSeed(animFrame);
							cinematicMode = 14;
							cinematicStage = 1;
							setSelectedItem(4);
						} else if ((itemCodes[currentIndex] & 0xFFFFFFF) != 49 && (itemCodes[currentIndex] & 0xFFFFFFF) != 50
								&& (itemCodes[currentIndex] & 0xFFFFFFF) != 51) {
							if ((itemCodes[currentIndex] & 0xFFFFFFF) == 45) {
								permittedKeys = true;
								buttonStates[6] = 0;
								// cinematicMode is set to a state number of this switch, paired
								// with starting menu sequence 10.
								comboCount2 = 4;
								cinematicMode = 7;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 38) {
								buttonStates[2] = 0;
								comboCount2 = 4;
								cinematicMode = 8;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 333) {
								buttonStates[9] = 0;
								comboCount2 = 4;
								cinematicMode = 23;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 39) {
								cutsceneFlag = true;
								comboCount2 = 4;
								cinematicMode = 24;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 41) {
								comboCount2 = 4;
								cinematicMode = 15;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 43) {
								comboCount2 = 5;
								showItemText(25, 0, true);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 44) {
								resetState();
								cinematicMode = 18;
								cinematicStage = 1;
								setSelectedItem(4);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 46) {
								comboCount2 = 4;
								cinematicMode = 13;
								audioController.setSequence(10, 1);
							} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 47) {
								comboCount2 = 4;
								cinematicMode = 21;
								audioController.setSequence(10, 1);
							}
						} else {
							resetState();
							alphaState = 1;
							writeSave();
							setSelectedItem(27);
						}
					}
				}
				animateMenu(true);
			}
			if (event == 2) {
				boolean viewportActive = Input.isViewportActive();
				if (needsRedraw2 || viewportActive || wasInterrupted) {
					graphics.drawImage(images[0], 0, 0, 0);
					if (!hidden) {
						drawMenu(graphics, -2135944429, -1);
						// The item list appears once the menu opening reaches sequence 9, or
						// sequence 8 past frame 3.
						if (audioController.sequence == 9 || audioController.sequence == 8 && audioController.frame > 3) {
							drawItemList(graphics, Collidable.MENU_LIST_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
						}
					}
					needsRedraw2 = false;
				}
			}
			return;
		case 7:
			runUpgradeScreen(event);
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
					setMenu(2, itemIdsAlt, 7);
				} else {
					setMenu(2, itemIds, 7);
				}
				setMessages(2, 0, false);
				animState = 1;
				needsRedraw2 = true;
			}
			if (event == 3) {
				buttonStates[2] = currentIndex;
			}
			if (event == 1) {
				if (hasShownHint) {
					hasShownHint = false;
					animState = 1;
					if (eventCode == 69 && eventValue == 1) {
						progressFlags = 0;
						resetProgress();
						writeSave();
						hasShownTutorial = true;
						buttonStates[0] = 3;
						hasShownTutorial = false;
						if (false) {
							setMenu(2, itemIdsAlt, 7);
						} else {
							setMenu(2, itemIds, 7);
						}
						showText(getItemString(70));
						hidden = true;
					}
				} else {
					updateSelection();
					int key = getPressedKey();
					if ((key != 18) && (key != 5) && (key != 11)) {
						if (key == 19) {
							comboCount2 = 4;
							cinematicMode = 6;
							audioController.setSequence(10, 1);
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
						buttonStates[3] = isSoundOn() ? 0 : 1;
						delayTimer = 1;
						comboCount2 = 4;
						cinematicMode = 9;
						audioController.setSequence(10, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 66) {
						comboCount2 = 5;
						showItemText(69, 0, true);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 21) {
						buttonStates[10] = toggleOption ? 1 : 0;
						comboCount2 = 4;
						cinematicMode = 26;
						audioController.setSequence(10, 1);
						optionMenuOpened = true;
					}
				}
				animateMenu(true);
			}
			if (event == 2 && (needsRedraw2 || wasInterrupted)) {
				graphics.drawImage(images[0], 0, 0, 0);
				fillLineBuffer(-1879048192);
				drawTiledArea(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				if (!hidden && !hasShownHint) {
					drawMenu(graphics, -2135944429, -1);
					sprites[2].drawString(graphics, getItemString(38), SCREEN_WIDTH >> 1, Collidable.TITLE_Y, 3, true);
					if (audioController.sequence == 9 || audioController.sequence == 8 && audioController.frame > 3) {
						drawItemList(graphics, Collidable.MENU_LIST_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
					}
					setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				} else {
					paintMenu(graphics);
				}
				needsRedraw2 = false;
			}
			return;
		case 9:
			if (event == 0) {
				setMenu(3, frameIdsB, 7);
				setMessages(2, 0, false);
				animState = 1;
				needsRedraw2 = true;
			}
			if (event == 1) {
				updateSelection();
				int key = getPressedKey();
				int confirmKey = getPressedKey();
				if ((confirmKey != 18) && (confirmKey != 5) && (confirmKey != 11)) {
					if (key == 19) {
						comboCount2 = 4;
						cinematicMode = 8;
						audioController.setSequence(10, 1);
					}
				} else {
					if ((itemCodes[currentIndex] & 0xFFFFFFF) == 19) {
						// delayTimer 1 is set by the options screen before this state is opened.
						// Turning sound on also writes save byte 1 as 1.
						switch (delayTimer) {
						case 1:
							setSoundFlag(true);
							setSaveByte(1, 1);
							playSound(0, true);
							break;
						default:
							break;
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 20) {
						switch (delayTimer) {
						case 1:
							resetState();
							setSoundFlag(false);
							setSaveByte(1, 0);
							break;
						default:
							break;
						}
					}
					comboCount2 = 4;
					cinematicMode = 8;
					audioController.setSequence(10, 1);
				}
				animateMenu(true);
			}
			if (event == 2 && (needsRedraw2 || wasInterrupted)) {
				graphics.drawImage(images[0], 0, 0, 0);
				fillLineBuffer(-1879048192);
				drawTiledArea(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				drawMenu(graphics, -2135944429, -1);
				if (audioController.sequence == 9 || audioController.sequence == 8 && audioController.frame > 3) {
					drawItemList(graphics, Collidable.MENU_LIST_TOP + (Collidable.MENU_ROW_HEIGHT >> 1));
				}
				setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				switch (delayTimer) {
				case 1:
					sprites[2].drawString(graphics, getItemString(14), SCREEN_WIDTH >> 1, Collidable.TITLE_Y, 3, true);
					break;
				default:
					break;
				}
				needsRedraw2 = false;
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
				setMenuWithMode(4, dialogCodes, 3, 2);
				audioController.setSequence(17, 1);
				setMessages(2, 0, false);
				resetState();
				resetState();
				animState = 1;
				needsRedraw2 = true;
				fillLineBuffer(-1946157056);
				introPlayed = true;
				transitionType = -1;
				lastPage = 0;
			}
			if (event == 3) {
				buttonStates[4] = 0;
			}
			if (event == 1) {
				if (hasShownHint) {
					hasShownHint = false;
					animState = 1;
					if (eventCode == 80 && eventValue == 1) {
						cinematicStage = 2;
						cinematicMode = 6;
						levelActive = false;
						setSelectedItem(4);
						return;
					}
					if (eventCode == 25 && eventValue == 1) {
						MathUtil.appState = -1;
						return;
					}
				} else {
					updateSelection();
					int key = getPressedKey();
					if ((key != 18) && (key != 5) && (key != 11)) {
						if (key == 19) {
							comboCount2 = 4;
							cinematicMode = 14;
							audioController.setSequence(19, 1);
							introPlayed = true;
						}
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 78) {
						comboCount2 = 4;
						cinematicMode = 14;
						audioController.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
						comboCount2 = 4;
						cinematicMode = 12;
						buttonStates[3] = isSoundOn() ? 0 : 1;
						audioController.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 39) {
						comboCount2 = 4;
						cinematicMode = 24;
						cutsceneFlag = false;
						audioController.setSequence(19, 1);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 31) {
						comboCount2 = 5;
						showItemText(80, 0, true);
					} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 43) {
						comboCount2 = 5;
						showItemText(25, 0, true);
					}
					animateMenu(true);
				}
			}
			if (event == 2 && (needsRedraw2 || wasInterrupted)) {
				renderScene();
				if (!hidden) {
					drawMenu(graphics, -2135944429, -1);
					if (audioController.sequence == 18 || audioController.sequence == 17 && audioController.frame > 0) {
						sprites[2].drawString(graphics, getItemString(75), SCREEN_WIDTH >> 1, Collidable.HEADER_TOP + 10, 17, true);
						drawHealthStats();
					}
					setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				}
				needsRedraw2 = false;
			}
			return;
		case 11:
			if (event == 0) {
				setMenuWithMode(2, itemIds, 3, 2);
				removeMenuItem(66, true);
				removeMenuItem(21, true);
				setMessages(2, 0, false);
				animState = 1;
				currentIndex = 0;
				scrollOffset = 0;
				needsRedraw2 = true;
			}
			if (event == 3) {
				buttonStates[2] = currentIndex;
			}
			if (event == 1) {
				updateSelection();
				int key = getPressedKey();
				if ((key != 18) && (key != 5) && (key != 11)) {
					if (key == 19) {
						comboCount2 = 4;
						cinematicMode = 10;
						audioController.setSequence(19, 1);
					}
				} else if ((itemCodes[currentIndex] & 0xFFFFFFF) == 14) {
					buttonStates[3] = isSoundOn() ? 0 : 1;
					delayTimer = 1;
					comboCount2 = 4;
					cinematicMode = 12;
					audioController.setSequence(19, 1);
				}
				animateMenu(true);
			}
			if (event == 2 && (needsRedraw2 || wasInterrupted)) {
				renderScene();
				graphics.setColor(0);
				// Black bars 40 px high cover the top and bottom of the scene behind the menu.
				fillRect(0, 0, SCREEN_WIDTH, 40);
				fillRect(0, SCREEN_HEIGHT - 40, SCREEN_WIDTH, 40);
				drawMenu(graphics, -2135944429, -1);
				if (audioController.sequence == 18 || audioController.sequence == 17 && audioController.frame > 0) {
					sprites[2].drawString(graphics, getItemString(38), SCREEN_WIDTH >> 1, Collidable.HEADER_TOP + 10, 3, true);
					drawHealthStats();
				}
				setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				needsRedraw2 = false;
			}
			return;
		case 12:
			runPauseSoundScreen(event);
			return;
		case 13:
			runControlsScreen(event);
			return;
		case 14:
			if (event == 0) {
				Enemy.debugMode = false;
				setMessages(-2, -1, false);
				cinematicStage = 4;
				elapsedEvents = 0;
				cinemaCount2 = 0;
				keyCooldown = 0;
				if (gameMode == 10) {
					if (isSoundOn()) {
						TileLayer.resetLayers(0);
					}
				} else {
					lastAction = stageMap[currentLevel];
				}
				playSound(lastAction, true);
				isTouchEnabled = false;
				Enemy.halted = false;
				activeEntity = player;
				if (cinemaSkippable && (cameraMode == 2 || cameraMode == 1 && defaultAnim == 2)) {
					setMessages(-2, 5, false);
				}
				if (gameMode == 4) {
					transitionType = 1;
				}
				fadeOverlay = true;
			}
			if (event == 1) {
				// Move layered enemies step by step towards the target layer
				for (int i = 0; i < 44; i++) {
					if (Enemy.active[i] && Enemy.layered[i]) {
						int layer = Enemy.instances[i].getLayer();
						if (layerStepInterval == 0) {
							Enemy.instances[i].setLayer(layer);
						} else if (animFrame % layerStepInterval == 0) {
							int diff = targetLayer - layer;
							// Step is the smaller of |diff| and layerStepSize, so a layer never
							// overshoots its target. Layer 10 with target 3 and step size 2
							// becomes 8. An interval of 0 leaves every layer where it is.
							int step = (diff < 0 ? -diff : diff) > layerStepSize ? layerStepSize : diff < 0 ? -diff : diff;
							if (diff > 0) {
								Enemy.instances[i].setLayer(layer + step);
							} else if (diff < 0) {
								Enemy.instances[i].setLayer(layer - step);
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
							qteHoldTime -= frameTime;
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
						qteLayer.setSequence(32 + qteDirection, -1);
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
				if ((tickAccumulator += frameTime >> (Enemy.slowMotionTime > 0 ? 1 : 0)) >= 66) {
					tickAccumulator %= 66;
					tick = true;
				}
				// Ambient effects occur only on levelIndexMap[12] in camera modes 0 and 2, every
				// 50 to 150 updates.
				if (currentLevel == levelIndexMap[12] && (cameraMode == 0 || cameraMode == 2)) {
					if (ambientTimer > 0) {
						ambientTimer--;
					} else {
						spawnAmbientEffect();
						ambientTimer = random(50, 150);
					}
				}
				switch (cameraMode) {
				case 0:
					if (tick) {
						updateWorld();
					}
					updatePlayerInput();
					break;
				case 1:
					if (dialogEntityId > 0) {
						// Holding 18 skips the whole cinematic only when it is skippable and the
						// return state is 2. Otherwise 11 or 5 closes just the bubble.
						if (defaultAnim == 2 && cinemaSkippable && isKeyHeld(18)) {
							Enemy speaker = Enemy.findById(dialogEntityId);
							speaker.dialogState = 0;
							speaker.dialogTarget = -1;
							setScreenState(defaultAnim);
							endCinematic();
							leaveCinematic();
							startCinematic(pendingSlot, false);
							break;
						}
						if (!wasKeyPressed(11) && !wasKeyPressed(5)) {
							break;
						}
						Enemy speaker = Enemy.findById(dialogEntityId);
						speaker.dialogState = 0;
						speaker.dialogTarget = -1;
						clearKeys();
						new StringBuffer().append("Goto to State = ").append(defaultAnim);
						// When the default state is 1, it is forced to 0 so that closing a speech
						// bubble cannot re-enter dialog mode.
						if (1 == defaultAnim) {
							defaultAnim = 0;
							new StringBuffer().append("Fail Safe from getting stuck in Dialog Mode = ").append(defaultAnim);
						}
						setScreenState(defaultAnim);
						if (currentLevel == levelIndexMap[16]) {
							player.setAction(0);
						}
						break;
					}
					dialogLayer.update(frameTime);
					switch (dialogPhase) {
					case 0:
						// Text advances only while 11 or 5 is held. Once past dialogLength,
						// progress is stepped back by one dialogSpeed so it stays in range, and
						// closing sequence 14 is started.
						if (isKeyHeld(11) || isKeyHeld(5)) {
							dialogProgress += dialogSpeed;
						}
						if (dialogProgress >= dialogLength) {
							dialogProgress -= dialogSpeed;
							dialogPhase = 2;
							dialogLayer.setSequence(14, 1);
						}
						break;
					case 1:
						// Phase 1 waits for the opening animation before the looping sequence 13
						// is shown.
						if (dialogLayer.isFinished()) {
							dialogPhase = 0;
							dialogLayer.setSequence(13, -1);
						}
						break;
					case 2:
						if (dialogLayer.isFinished()) {
							setScreenState(defaultAnim);
							if (currentLevel == levelIndexMap[16]) {
								player.setAction(0);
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
						if (cinemaSkippable && isKeyHeld(18)) {
							endCinematic();
							leaveCinematic();
							startCinematic(pendingSlot, false);
						} else if (allForegroundFinished()) {
							endCinematic();
						}
						// Shake the camera around the layer position
						if (shakeFrames > 0) {
							shakeFrames--;
							cinematicActor.fixedX = TileLayer.layerData[1][12] << 8;
							cinematicActor.fixedY = TileLayer.getLayerY(1) << 8;
							// Each shake frame starts again from the layer's own position rather
							// than the previous shaken one, so offsets never build up. Positions
							// are fixed point with 8 fraction bits. With shakeAmount 3 the offset
							// is random(0, 6) - 3 pixels, shifted left by 8.
							int dx = (random(0, shakeAmount << 1) - shakeAmount) << 8;
							int dy = (random(0, shakeAmount << 1) - shakeAmount) << 8;
							cinematicActor.fixedX = cinematicActor.fixedX + dx;
							cinematicActor.fixedY = cinematicActor.fixedY + dy;
							TileLayer.setLayerPosition(1, fromFixed(cinematicActor.fixedX), fromFixed(cinematicActor.fixedY));
						}
					}
					break;
				case 3:
					if (tick) {
						if (currentLevel == levelIndexMap[16]) {
							leaveCinematic();
							break;
						}
						new StringBuffer().append("Ending cinematic, ").append(cinemaCount2);
						// cinemaCount2 counts down ticks. On reaching zero the actor is put in
						// state 23 and the player is unhidden, unfrozen and unlocked before
						// returning to camera mode 0.
						if (--cinemaCount2 <= 0) {
							cinemaCount2 = 0;
							cinematicActor.setState(23, -1);
							Enemy.removeDead();
							setMessages(-2, -1, false);
							if (cinemaCount2 <= 0) {
								if (currentLevel == levelIndexMap[0] && !tutorialDone) {
									player.setAction(0);
								}
								player.hidden = false;
								player.frozen = false;
								player.locked = false;
								setScreenState(0);
							} else {
								new StringBuffer().append("GPS = ").append(cameraMode);
							}
							player.hidden = false;
							if (player.sprite.sequence == 110 || player.sprite.sequence == 111) {
								isHudVisible = true;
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
				if (cameraMode != 2 && cameraMode != 3) {
					Enemy.skipUpdate = false;
					Enemy.updateAll();
					Enemy.removeDead();
					if (extraUpdateEnabled) {
						updateSpecialEvents();
					}
					if (lightningActive) {
						// The wave drops when the timer runs out. While 1300 ms or less remain and
						// nothing is spawned, command 123 runs and the target column follows the
						// player, so the strike lands where the player stood at the end.
						if ((lightningTimer -= frameTime) <= 0) {
							Enemy.spawnWaveAt(1, fromFixed(player.fixedY) + 100, fromFixed(player.fixedY + 2) + 100, lightningTarget,
									lightningTarget + 2, SCREEN_HEIGHT + 40 + fromFixed(player.baseHeight));
							lightningTimer = lightningInterval;
						} else if (lightningTimer <= 1300 && Enemy.spawnCount <= 0) {
							runCommand(123, 1300, -1, -1, -1);
							lightningTarget = player.column;
						}
					}
				}
				Enemy.refreshLayers(1);
				updateMessages();
				if (effectActive || effectFrames > 0) {
					effectLayer.update(frameTime);
				}
				updateTimer();
				if (flashing) {
					switch (flashPhase) {
					case 0:
						// The flash waits 50 ms, then advances one step every 50 ms until
						// flashSequence is used up.
						if ((flashTimer += frameTime) >= 50) {
							flashTimer = 0;
							flashPhase = 1;
						}
						break;
					case 1:
						if ((flashTimer += frameTime) >= 50) {
							if (++flashIndex >= flashSequence.length) {
								flashing = false;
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
				// isTouchEnabled is cleared when state 14 is entered and set here. So an
				// interruption opens the pause menu once per entry, while key 19 still works
				// unless cinematicPaused is set.
				if ((key == 19 || wasInterrupted && !isTouchEnabled) && !cinematicPaused) {
					isTouchEnabled = true;
					silenceAudio();
					silenceAudio();
					clearKeys();
					buttonStates[4] = 0;
					setSelectedItem(10);
				}
				// Secret key combinations
				boolean cheatEntered;
				cheatCodes: {
					int cheatKey = getPressedKey();
					if (cheatKey == levelSkipSequence[levelSkipIndex]) {
						if (++levelSkipIndex == levelSkipSequence.length) {
							levelSkipIndex = 0;
							// Jumps to the level after the current one in play order.
							runCommand(114, levelIndexMap[indexOfCode(currentLevel) + 1], -1, -1, -1);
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
								Enemy.AggressionCounter = 1000;
								bonusPoints = 100;
							} else if (cheatKey == 8) {
								Enemy.AggressionCounter = 2000;
								bonusPoints = 200;
							} else if (cheatKey == 9) {
								Enemy.AggressionCounter = 3000;
								bonusPoints = 300;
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
				if (isKeyHeld(17)) {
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
			runSkillScreen(event);
			return;
		case 19:
			runTitleScreen(event);
			return;
		case 20:
			if (event == 0) {
				setMessages(7, 6, false);
				needsRedraw2 = true;
				needsRedraw = true;
				blinkTimer = 0;
				blinkOn = true;
				saveData[36] = 3;
				Enemy.deathCount = 3;
				writeSave();
			}
			if (event == 1) {
				int key = getPressedKey();
				if ((key != 18) && (key != 5) && (key != 11)) {
					if (key == 19) {
						audioController.setSequence(10, 1);
						buttonStates[0] = 0;
						cinematicStage = 2;
						cinematicMode = 6;
						setSelectedItem(4);
					}
				} else {
					cinematicStage = 3;
					setSelectedItem(4);
				}
			}
			if (event == 2) {
				if (blinkPending) {
					blinkPending = false;
					renderScene();
					needsRedraw = true;
					needsRedraw2 = true;
				}
				if (needsRedraw) {
					fillLineBuffer(1342177280);
					drawTiledArea(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					needsRedraw = false;
				}
				if (needsRedraw2) {
					drawSpriteString(2, 0, getItemString(30), SCREEN_WIDTH >> 1, 230, 3);
					needsRedraw2 = false;
				}
				// The prompt toggles every 500 ms. Turning it off sets blinkPending so the next
				// paint redraws the scene underneath.
				if (blinkTimer <= 0) {
					blinkOn = !blinkOn;
					blinkTimer = 500;
					if (blinkOn) {
						drawSpriteString(2, 0, getItemString(26), SCREEN_WIDTH >> 1, 55, 3);
					} else {
						blinkPending = true;
					}
				} else {
					blinkTimer -= frameTime;
				}
			}
			return;
		case 21:
			runProgressScreen(event);
			return;
		case 22:
			runLevelSummaryScreen(event);
			return;
		case 23:
			runNewGameConfirmScreen(event);
			return;
		case 24:
			runCreditsScreen(event);
			return;
		case 25:
			runScoreListScreen(event);
			return;
		case 26:
			runOptionToggleScreen(event);
			return;
		case 27:
			runExtraModeScreen(event);
			return;
		default:
			new StringBuffer().append("State [").append(cameraOffset).append("] is undefined.");
			break;
		}
	}

}
