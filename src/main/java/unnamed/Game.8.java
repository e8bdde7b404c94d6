package unnamed;

public final class Game extends MathUtil implements UiMetrics,
		ScreenDimensions, Collidable {

	// ============================================================
	// STATIC FIELDS
	// ============================================================
	private static boolean cinematicPaused;
	private static boolean cinematicSkipping;
	public static int stateStep;
	public static int cinematicMode;
	private static boolean cinematicActive;
	private static int[] buttonStates = new int[11];
	private static int[] achievementIds = { 77, 33, 45, 333, 49, 38, 39, 41, 43 };
	/**
	 * Only the first ten entries are permuted; the rest map to themselves. Level checks compare
	 * currentLevel against an entry here, e.g. levelIndexMap[8] is 5.
	 */
	public static final int[] levelIndexMap = { 0, 2, 1, 3, 7, 4, 6, 9, 5, 8,
			10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25 };
	/**
	 * Each entry is 130 plus the levelIndexMap entry at the same index, e.g. index 4 maps to 7 and
	 * so to 137. Both arrays hold 26 entries and must stay in step.
	 */
	private static int[] iconIds = { 130, 132, 131, 133, 137, 134, 136, 139,
			135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150,
			151, 152, 153, 154, 155 };
	private static int cinematicCount;
	private static boolean[] cinematicActiveFlags;
	private static byte[] trackFlags;
	private static int activeTrackCount;
	private static int activeTrackStart;
	private static int pendingSlot;
	private static Enemy footerWidget;
	static int delayTicks;
	static int frameCounter;
	private static int levelStartCode;
	private static int messageTypeDefault;
	private static int sizeC;
	private static int sizeG;
	private static int sizeJ;
	private static int counterJ;
	private static boolean isActive;
	public static boolean extraTriggerEnabled;
	private static byte alphaState;
	private static boolean bonusLevelFlag;
	public static int battlezoneId;
	private static boolean fadeOverlay;
	private static boolean flagP;
	public static boolean isScrollingRight;
	private static boolean flagT;
	public static Sprite[] sprites;
	private static TileLayer audioController;
	public static boolean isSoundEnabled;
	public static boolean enemyFreezeFlag;
	public static boolean followTargetEnabled;
	public static boolean cinematicInputBlocked;
	public static boolean cameraLockFlag;
	public static boolean endOfLevelFlag;
	public static Enemy followTarget;
	private static int cameraTimeout;
	public static int checkpointCounter;
	public static int bonusPoints;
	public static int attachedGroundId;
	public static int animationId;
	public static int animationSubframe;
	private static int activeTargetId;
	public static int followTargetY;
	public static int followSpeed;
	public static int followMax;
	private static int achievementFlags;
	private static int gridCellX;
	public static Enemy okWidget;
	private static boolean isDialogOpen;
	private static int[] regionIdMap;
	static boolean bonusPending;
	static int cameraX;
	static int cameraY;
	public static int cameraMode;
	private static boolean cameraDirty;
	public static int currentLevel;
	public static Enemy cameraActor;
	public static Enemy player;
	public static int comboCount;
	public static int panelHeight;
	public static byte[] saveData;
	private static boolean conditionFlag;
	private static boolean conditionAndMode;
	private static int conditionValue1;
	private static int conditionValue2;
	private static TileLayer backgroundSprite;
	private static int fadeStep;
	private static int fadeTarget;
	public static String cinematicName;
	private static short[] fontGlyphs;
	public static short[] glyphData;
	public static int holdStep;
	private static int holdPhase;
	private static int transitionType;
	private static int lastPage;
	private static int transitionLength;
	private static int flashCount;
	static long elapsedTime;
	static long elapsedMillis;
	public static TileLayer bulletSprite;
	public static int activeSlot;
	public static boolean bulletsVisible;
	public static boolean gameOver;
	private static int cursorFrame;

	/**
	 * Updates every foreground track; returns true once all of them have
	 * finished.
	 */
	private static boolean allForegroundFinished() {
		// Uses non-short-circuit &= so every foreground track is updated each call, even after one
		// has reported unfinished; changing it to && would freeze the later tracks. With no active
		// tracks the result is true.
		boolean flag = true;
		// Cleared before the tracks run; Enemy.updateAll2 runs afterwards only if the flag is
		// still false.
		cameraDirty = false;
		for (int i = 0; i < activeTrackCount; i++)
			flag &= updateTrack(activeTrackStart + i);

		if (!cameraDirty)
			Enemy.updateAll2();
		return flag;
	}

	private static void stopFinishedBackground() {
		for (int j = 0; j < cinematicCount; j++) {
			if (!cinematicActiveFlags[j])
				continue;
			// Slots in the foreground range are skipped because allForegroundFinished updates
			// them.
			if (j >= activeTrackStart && j < activeTrackStart + activeTrackCount)
				continue;
			boolean flag = updateTrack(j);
			if (!flag)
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
	static void runCommand(int i, int j, int k, int l, int i1) {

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
			forwardToActor(j, i, -1, -1);
			break;

		case 100:
			bonusPending = false;
			// j selects the form: 0 regular, 1 background played once, 2 looping background, 1000
			// and above skippable, with the slot in the low three digits (1003 gives slot 3).
			// Values 3 to 999 start nothing but still clear bonusPending.
			if (j == 0) {
				(new StringBuffer()).append(
						"Start a Regular Cinematic form with cinematic Id = ")
						.append(k);
				startCinematic(k, false);
				if ((k == 382 || k == 380) && currentLevel == levelIndexMap[8]) {
					player.setDirection(0);
					break;
				}
				break;
			}
			if (j == 1) {
				(new StringBuffer())
						.append("Start a play once Background Cinematic form with cinematic Id = ")
						.append(k);
				startBackground(k, false);
				break;
			}
			if (j == 2) {
				(new StringBuffer())
						.append("Start a loop Background Cinematic form with cinematic Id = ")
						.append(k);
				startBackground(k, true);
				break;
			}
			if (j >= 1000) {
				(new StringBuffer())
						.append("Start a Regular Skippable Cinematic form with cinematic Id = ")
						.append(k);
				pendingSlot = j % 1000;
				startCinematic(k, true);
				break;
			}
			break;

		case 101:
			(new StringBuffer()).append("Hey Stop Cinematic ID ").append(j)
					.append(" cmd ").append(k);
			applyTrackMode(j, k);
			break;

		case 102:
			(new StringBuffer())
					.append("Stop Cinematic when its finished running ID ")
					.append(j);
			clearLoopFlag(j);
			break;

		case 103:
			(new StringBuffer()).append("INIT CONDITION MODE ").append(j);
			// Mode 0 starts an AND chain with the flag true; mode 1 starts an OR chain with it
			// false (see command 106). Other values leave both fields unchanged.
			switch (j) {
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
			if (j < 2) {
				(new StringBuffer())
						.append("Set false/true Condition Value 1 = ").append(j);
				conditionValue1 = j;
				break;
			}
			if (j == 2) {
				(new StringBuffer()).append("Set variable Condition Value 1 = ")
						.append(k);
				conditionValue1 = k;
				break;
			}
			if (j == 3) {
				if (conditionFlag)
					conditionValue1 = 1;
				else
					conditionValue1 = 0;
				break;
			}
			if (j == 4) {
				(new StringBuffer()).append(k)
						.append(" Set data Condition Value 1 = ")
						.append(saveData[k]);
				// saveData is a byte array, so stored values above 127 read back negative; a
				// stored 200 compares as -56.
				conditionValue1 = saveData[k];
				break;
			}
			if (j == 5) {
				(new StringBuffer())
						.append("Set temp Condition Value 1 = ")
						.append(((int[]) null)[k]);
				conditionValue1 = ((int[]) null)[k];
				break;
			}
			if (j > 5)
				break;
			break;

		case 105:
			if (j < 2) {
				(new StringBuffer())
						.append("Set false/true Condition Value 2 = ").append(j);
				conditionValue2 = j;
				break;
			}
			if (j == 2) {
				(new StringBuffer()).append("Set variable Condition Value 2 = ")
						.append(k);
				conditionValue2 = k;
				break;
			}
			if (j == 3) {
				if (conditionFlag)
					conditionValue2 = 1;
				else
					conditionValue2 = 0;
				break;
			}
			if (j == 4) {
				(new StringBuffer())
						.append("Set data Condition Value 2 = ")
						.append(saveData[k]);
				conditionValue2 = saveData[k];
				break;
			}
			if (j == 5) {
				(new StringBuffer())
						.append("Set temp Condition Value 2 = ")
						.append(((int[]) null)[k]);
				conditionValue2 = ((int[]) null)[k];
				break;
			}
			if (j > 5)
				break;
			break;

		case 106:
			switch (j) {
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
				if (j == 0) {
					(new StringBuffer()).append(
							"Conditions Regular Cinematic Id = ").append(k);
					startCinematic(k, false);
				} else if (j == 1) {
					(new StringBuffer()).append(
							"Conditions play once Background Cinematic Id = ")
							.append(k);
					startBackground(k, false);
				} else if (j == 2) {
					(new StringBuffer()).append(
							"Conditions loop Background Cinematic Id = ")
							.append(k);
					startBackground(k, true);
				} else if (j >= 1000) {
					(new StringBuffer())
							.append("Conditions  a Regular Skippable Cinematic form with cinematic Id = ")
							.append(k);
					pendingSlot = j % 1000;
					startCinematic(k, true);
				}
			break;

		// Runs a nested command with the parameters shifted down one place, so j becomes the
		// opcode and the last parameter is -1. Nested guards may chain.
		case 108:
			if (conditionFlag)
				runCommand(j, k, l, i1, -1);
			break;

		case 109:
			if (!conditionFlag)
				if (j == 0) {
					(new StringBuffer()).append(
							"Conditions Regular Cinematic Id = ").append(k);
					startCinematic(k, false);
				} else if (j == 1) {
					(new StringBuffer()).append(
							"Conditions play once Background Cinematic Id = ")
							.append(k);
					startBackground(k, false);
				} else if (j == 2) {
					(new StringBuffer()).append(
							"Conditions loop Background Cinematic Id = ")
							.append(k);
					startBackground(k, true);
				} else if (j >= 1000) {
					(new StringBuffer())
							.append("Conditions  Regular Skippable Cinematic form with cinematic Id = ")
							.append(k);
					pendingSlot = j % 1000;
					startCinematic(k, true);
				}
			break;

		case 110:
			if (!conditionFlag)
				runCommand(j, k, l, i1, -1);
			break;

		case 111:
			// Both flags are cleared before the early exit, so a missing actor still resets them
			// but skips setScreenState.
			isDialogOpen = false;
			bonusLevelFlag = false;
			if (k > 0) {
				if (Enemy.findById(k) == null)
					break;
				// With l == 0, every actor in list 1 has its index and score cleared before the
				// target gets its own. The target's index is 401 plus j modulo 1000, so j = 16018
				// gives 419.
				if (l == 0) {
					isDialogOpen = true;
					for (Enemy enemy = Enemy.actorLists[1]; enemy != null; enemy = enemy.next) {
						enemy.index = -1;
						enemy.score = 0;
					}

				}
				Enemy enemy1;
				enemy1 = Enemy.findById(k);
				enemy1.index = 401 + j % 1000;
				enemy1.score = l;
				activeTargetId = enemy1.id;
			} else {
				activeTargetId = 0;
				(new StringBuffer()).append("param2 = ").append(j).append(" ")
						.append(currentLevel);
				cinematicName = MathUtil.intToString(401 + j % 1000);
				holdStep = 3;
				glyphData = sprites[1].renderText(cinematicName, 175);
				wrapText(cinematicName, glyphData, fontGlyphs, holdStep);
				// Read from fontGlyphs only after wrapText has run on it, so these two lines must
				// keep their order.
				fadeTarget = fontGlyphs[0];
				fadeStep = 0;
				holdPhase = 1;
				backgroundSprite.setSequence(12, 1);
				if (currentLevel == levelIndexMap[13]
						&& (j == 16018 || j == 16019))
					bonusLevelFlag = true;
			}
			setScreenState(1);
			break;

		case 112:
			if (j < 2) {
				(new StringBuffer()).append("Set false/true RMS Value  = ")
						.append(j);
				// Every value written is cast to byte, e.g. k = 300 stores 44.
				saveData[l] = (byte) j;
			} else if (j == 2) {
				(new StringBuffer()).append("Set variable RMS").append(l)
						.append("Value  = ").append(k);
				saveData[l] = (byte) k;
			} else if (j == 3) {
				if (conditionFlag)
					saveData[l] = 1;
				else
					saveData[l] = 0;
			} else if (j == 4) {
				(new StringBuffer()).append("Set RMS data RMS Value = ")
						.append(saveData[k]);
				saveData[l] = saveData[k];
			} else if (j == 5) {
				(new StringBuffer()).append("Set RMS data temp value = ")
						.append(((int[]) null)[k]);
				saveData[l] = (byte) ((int[]) null)[k];
			}
			// Slot 19 can only raise saveData[9], and only to an index below 13, so that slot acts
			// as a high-water mark.
			if (l == 19) {
				if (indexOfCode(saveData[l]) > saveData[9])
					if (indexOfCode(saveData[l]) < 13) {
						saveData[9] = (byte) indexOfCode(saveData[l]);
						writeSave();
					}
			}
			break;

		case 113:
			if (Enemy.findById(j) == null)
				break;
			Enemy enemy;
			if ((enemy = Enemy.findById(j)) != null) {
				j = MathUtil.toPixel(enemy.posX);
				k = MathUtil.toPixel(enemy.posY);
				TileLayer.scroll(1, j - comboCount / 2,
						k - panelHeight / 2);
				// Camera actor positions are the layer scroll values shifted left 8; a scroll of
				// 120 becomes 30720.
				cameraActor.posX = TileLayer.layerState[1][12] << 8;
				cameraActor.posY = TileLayer.getScrollY(1) << 8;
				footerWidget = null;
			}
			break;

		case 114:
			(new StringBuffer()).append("Load next level called ").append(j);
			(new StringBuffer()).append(" GetLevelIndex(param2) : ")
					.append(indexOfCode(j)).append(" gameRMSData[RMS.LAST_LEVEL] ")
					.append(saveData[9]).append(" gameMissionMode : ")
					.append(flagP);
			// Progress is saved when the target level beats the saved one and is below 13, or when
			// it is index 15; index 15 saves lives but leaves saveData[9] unchanged. All of this
			// is skipped while flagP is set.
			if (indexOfCode(j) > saveData[9]
					&& indexOfCode(j) < 13 || indexOfCode(j) == 15) {
				if (!flagP) {
					if (indexOfCode(j) != 15)
						saveData[9] = (byte) indexOfCode(j);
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
					.append(flagT).append("  cActor.fromExtras: ")
					.append(Enemy.initialized);
			if (currentLevel == levelIndexMap[17]) {
				// A checkpointCounter of 0 means no value is recorded yet. Otherwise the value is
				// replaced only by a lower one, and only while the player is alive.
				if (checkpointCounter == 0
						|| Enemy.flashTimer < checkpointCounter)
					if (player.health > 0) {
						checkpointCounter = Enemy.flashTimer;
						writeSave();
					}
				// Forces a reload of the current level in the k == 1 form. j is overwritten, so
				// the checks below test currentLevel.
				k = 1;
				j = currentLevel;
				Enemy.initialized = true;
			}
			if (j == 51) {
				cinematicMode = 27;
				stateStep = 2;
				setSelectedItem(4);
				alphaState = 1;
				writeSave();
				break;
			}
			if ((j == 50 || flagP || flagT) && !Enemy.initialized) {
				flagT = false;
				if (flagP && !Enemy.paused) {
					gridCellX = bonusPoints;
					writeSave();
				}
				buttonStates[0] = 0;
				stateStep = 2;
				cinematicMode = 6;
				setSelectedItem(4);
				audioController.setSequence(10, 1);
				if (currentLevel == levelIndexMap[13]
						&& Input.hasSaveData()) {
					cinematicMode = 27;
					alphaState = 1;
					writeSave();
				} else {
					cinematicMode = 6;
				}
				return;
			}
			// Only k values -1, 1 and 0 change level. k == 0 leaves isActive unchanged and selects
			// item 4 instead of 19. Any other k does nothing beyond the save above.
			if (k == -1) {
				currentLevel = j;
				cinematicMode = 14;
				stateStep = 3;
				setSelectedItem(19);
				isActive = false;
			} else if (k == 1) {
				isActive = true;
				currentLevel = j;
				cinematicMode = 14;
				stateStep = 3;
				setSelectedItem(19);
			} else if (k == 0) {
				currentLevel = j;
				cinematicMode = 14;
				stateStep = 3;
				setSelectedItem(4);
			}
			break;

		case 116:
			playSound(regionIdMap[j], false);
			break;

		case 118:
			if (Enemy.findById(k) == null)
				break;
			Enemy enemy2;
			enemy2 = Enemy.findById(k);
			enemy2.index = 401 + j % 1000;
			enemy2.score = l;
			break;

		case 119:
			if (j < 2) {
				(new StringBuffer()).append("Set false/true TEMP Value  = ")
						.append(j);
				((int[]) null)[l] = (byte) j;
			} else if (j == 2) {
				(new StringBuffer()).append("Set variable TEMP").append(l)
						.append("Value  = ").append(k);
				((int[]) null)[l] = (byte) k;
			} else if (j == 3) {
				if (conditionFlag)
					((int[]) null)[l] = 1;
				else
					((int[]) null)[l] = 0;
			} else if (j == 4) {
				(new StringBuffer()).append("Set TEMP data TEMP Value = ")
						.append(((int[]) null)[k]);
				((int[]) null)[l] = (byte) ((int[]) null)[k];
			} else if (j == 5) {
				(new StringBuffer()).append("Set TEMP data temp value = ")
						.append(((int[]) null)[k]);
				((int[]) null)[l] = (byte) ((int[]) null)[k];
			}
			break;

		case 120:
			(new StringBuffer()).append("Remove battlezone ").append(
					battlezoneId);
			Enemy enemy3;
			if ((enemy3 = Enemy.findInBucket(battlezoneId, 4)) != null) {
				// A stats[0] of -1 or 65535 means no follow-up cinematic. battlezoneId is reset
				// even when no battlezone was found.
				if (enemy3.stats[0] != -1 && enemy3.stats[0] != 65535)
					runCommand(100, enemy3.stats[1], enemy3.stats[0], -1, -1);
				enemy3.remove();
			}
			battlezoneId = -1;
			Enemy.frameHits = 0;
			break;

		case 121:
			(new StringBuffer()).append("CALLING TRANSITION IN/OUT ? ").append(
					j);
			(new StringBuffer()).append("CALLING TRANSITION EFFECT ").append(
					k);
			// j selects in (0), out (1) or flash (2, l flashes). Effects 0 and 8 leave
			// transitionLength as it was, effect 0 also leaves lastPage, and invalid values change
			// nothing.
			switch (j) {
			case 0: // '\0'
				switch (k) {
				case 0: // '\0'
					transitionType = 0;
					break;

				case 1: // '\001'
					transitionType = 3;
					lastPage = 10;
					transitionLength = 10;
					break;

				case 2: // '\002'
					transitionType = 5;
					lastPage = 4;
					transitionLength = 4;
					break;

				case 3: // '\003'
					transitionType = 9;
					lastPage = 5;
					transitionLength = 5;
					break;

				case 4: // '\004'
					transitionType = 5;
					lastPage = 5;
					transitionLength = 5;
					break;

				case 5: // '\005'
					transitionType = 15;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 6: // '\006'
					transitionType = 17;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 7: // '\007'
					transitionType = 19;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 8: // '\b'
					transitionType = 21;
					lastPage = 4;
					break;

				case 9: // '\t'
					transitionType = 23;
					lastPage = 6;
					transitionLength = 6;
					break;

				default:
					(new StringBuffer())
							.append("INVALID EFFECT # SPECIFIED FOR TRANSITION IN ")
							.append(l);
					break;
				}
				break;

			case 1: // '\001'
				switch (k) {
				case 0: // '\0'
					transitionType = 1;
					break;

				case 1: // '\001'
					transitionType = 4;
					lastPage = 10;
					transitionLength = 10;
					break;

				case 2: // '\002'
					transitionType = 6;
					lastPage = 4;
					transitionLength = 4;
					break;

				case 3: // '\003'
					transitionType = 10;
					lastPage = 5;
					transitionLength = 5;
					break;

				case 4: // '\004'
					transitionType = 13;
					lastPage = 5;
					transitionLength = 5;
					break;

				case 5: // '\005'
					transitionType = 16;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 6: // '\006'
					transitionType = 18;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 7: // '\007'
					transitionType = 20;
					lastPage = 4;
					transitionLength = 5;
					break;

				case 8: // '\b'
					transitionType = 22;
					lastPage = 4;
					break;

				case 9: // '\t'
					transitionType = 24;
					lastPage = 6;
					transitionLength = 6;
					break;

				default:
					(new StringBuffer())
							.append("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT ")
							.append(l);
					break;
				}
				break;

			case 2: // '\002'
				transitionType = 11;
				lastPage = 10;
				transitionLength = 10;
				flashCount = l;
				break;

			default:
				(new StringBuffer())
						.append("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT ")
						.append(j);
				break;
			}
			break;

		case 122:
			// Pixel coordinates are shifted left 8 into actor position units.
			Enemy.spawn(j, k << 8, l << 8);
			break;

		case 123:
			playSound(27, false);
			Enemy.cooldown2 = j;
			break;

		case 124:
			if (Enemy.findById(j) == null)
				break;
			Enemy.findById(j).setDirection(1);
			break;

		case 125:
			(new StringBuffer()).append("Setting ground, ").append(j)
					.append(" ").append(k);
			if (Enemy.findById(j) != null && Enemy.findById(k) != null) {
				Enemy enemy4 = Enemy.findById(j);
				Enemy enemy5 = Enemy.findById(k);
				Enemy enemy7;
				// An unattached actor measures against the new ground itself, so the offset i is
				// 0. Otherwise, if the old ground's bounds[1] is 1000 and the new one's is 1500,
				// posY rises by 500.
				if (enemy4.attachedTo == 0)
					enemy7 = enemy5;
				else
					enemy7 = Enemy.findById(enemy4.attachedTo);
				i = enemy5.bounds[1] - enemy7.bounds[1];
				int k1 = enemy4.posY - enemy7.bounds[1];
				int i3 = enemy5.bounds[1] + k1 - enemy4.posY;
				enemy4.attachedTo = enemy5.id;
				if (enemy4.kind == 5 && enemy4.state == 84) {
					(new StringBuffer()).append(enemy5.id).append(" Set Y = ")
							.append(MathUtil.toPixel(enemy5.bounds[1] + k1))
							.append(" Height = ")
							.append(MathUtil.toPixel(i3));
					enemy4.posY += i;
					if (i3 < 0)
						enemy4.height2 += i3;
					else
						enemy4.height2 = i3;
				} else {
					enemy4.posY += i;
					enemy4.height2 += i;
				}
				if (enemy4.kind == 5 && enemy4.state == 84)
					Enemy.instance.height2 += i3;
				(new StringBuffer()).append("Y = ")
						.append(MathUtil.toPixel(enemy4.posY))
						.append("  Min : ")
						.append(MathUtil.toPixel(enemy5.stats[1]))
						.append("  max: ")
						.append(MathUtil.toPixel(enemy5.stats[2]));
				// A limit of 0 means unbounded. The minimum is applied first, so when both limits
				// are set and the minimum exceeds the maximum, the maximum wins.
				if (enemy5.stats[1] != 0 && enemy4.posY < enemy5.stats[1]) {
					(new StringBuffer()).append(
							"Spidermans Y is too low! (Y = ").append(
							enemy4.posY).append("   Min : ").append(
							enemy5.stats[1]);
					enemy4.posY = enemy5.stats[1];
				}
				if (enemy5.stats[2] != 0 && enemy4.posY > enemy5.stats[2]) {
					(new StringBuffer()).append(
							"Spidermans Y is too high! (Y = ").append(
							enemy4.posY).append("   Max : ").append(
							enemy5.stats[2]);
					enemy4.posY = enemy5.stats[2];
				}
				Enemy.current = enemy5;
			}
			break;

		case 126:
			Enemy enemy6;
			if ((enemy6 = Enemy.findById(j)).kind == 4)
				enemy6.stats[13] = k;
			break;

		case 127:
			if (j >= 0 && j <= 9) {
				bulletsVisible = true;
				gameOver = false;
				activeSlot = j;
				// k == 1 shifts the sequence by 21, so j = 3 with k = 1 selects 24.
				bulletSprite.setSequence(j + (k != 1 ? 0 : 21), -1);
				player.hidden = true;
				if (k == 1)
					cursorFrame = 250;
				else
					cursorFrame = 0;
			}
			break;

		case 128:
			player.hidden = false;
			bulletsVisible = false;
			if (cameraMode == 2) {
				endCinematic();
				resetState2();
			}
			// Runs cinematic j when gameOver is set and k otherwise, then clears gameOver.
			if (gameOver) {
				runCommand(100, 0, j, -1, -1);
				gameOver = false;
			} else {
				runCommand(100, 0, k, -1, -1);
			}
			delayTicks = 1500;
			break;

		case 129:
			(new StringBuffer()).append("Setting ground, ").append(j);
			if (Enemy.findById(j) == null)
				break;
			Enemy enemy13 = Enemy.findById(j);
			player.height2 = 0;
			Enemy.current = enemy13;
			player.attachedTo = enemy13.id;
			break;

		case 130:
			isSoundEnabled = !isSoundEnabled;
			player.posY -= player.height2;
			player.aimAtTarget();
			Enemy.nextId = 2;
			if (isWorldOneLevel()) {
				// On world-one levels the timer restarts from 90000.
				elapsedTime = 90000L;
				elapsedMillis = 0L;
			}
			break;

		case 131:
			// The assignment toggles the flag; the player enters state 101 only when it becomes
			// true.
			if (enemyFreezeFlag = !enemyFreezeFlag) {
				player.setState(101);
			} else {
				player.height2 = 0;
				player.setDirection(0);
			}
			break;

		case 132:
			followTargetEnabled = !followTargetEnabled;
			// k == 1 forces following off whatever the previous state was.
			if (k == 1)
				followTargetEnabled = false;
			if (followTargetEnabled)
				followTarget = Enemy.findById(j);
			else
				followTarget = null;
			break;

		case 133:
			frameCounter = 3000;
			// Toggles the block; minions are cleared only when unblocking.
			if (!(cinematicInputBlocked = !cinematicInputBlocked))
				Enemy.clearMinions();
			break;

		case 134:
			followTargetY = j;
			followSpeed = k;
			followMax = l;
			// Only an upper bound is applied; values below 0 pass through unchanged.
			if (followTargetY > 255)
				followTargetY = 255;
			break;

		case 135:
			if ((okWidget = Enemy.findById(j)) != null)
				setScreenState(5);
			break;

		case 136:
			startShake();
			break;

		case 137:
			player.unlock();
			player.release();
			// Damage is capped at health minus one, so this command never kills: health 5 and j =
			// 9 deals 4, leaving 1. Enemy.flagL marks that the cap applied.
			if (j >= player.health) {
				j = player.health - 1;
				Enemy.flagL = true;
				if (k != 1) {
					Enemy.lastHitX = player.posX;
					Enemy.cooldown = player.posY;
					Enemy.focus = Enemy.current;
				}
			}
			if (k == 2)
				Enemy.attacked = true;
			if (k == 4)
				player.hurtBy(j, 0, 0, true);
			else
				player.applyHit(j);
			if (k == 1) {
				player.setState(102);
				player.timeout = 200;
			}
			player.cooldown3 = 500;
			break;

		case 138:
			// Spawn x positions stay 10 pixels inside each screen edge.
			Enemy.spawnWave(j, k, l, 10, MathUtil.screenWidth - 10);
			break;

		case 139:
			// A request for the current direction is ignored. A j other than 0 or 1 keeps the
			// direction but still resets the camera below.
			if (j == 0 && isScrollingRight || !isScrollingRight && j == 1)
				break;
			if (j == 0) {
				isScrollingRight = true;
			} else if (j == 1) {
				isScrollingRight = false;
				(new StringBuffer()).append("Setting rightX : ")
						.append(MathUtil.toPixel(cameraX))
						.append("  spideyX = ")
						.append(MathUtil.toPixel(player.posX));
			}
			cameraY = 0;
			// The two shifts multiply by 4096, so a layer value of 3 gives 12288.
			cameraX = TileLayer.layerState[1][2] << 4;
			cameraX <<= 8;
			break;

		case 140:
			frameCounter = 3000;
			cameraTimeout = 3000;
			cameraLockFlag = j == 1;
			if (!cameraLockFlag)
				Enemy.resetCooldowns();
			break;

		case 141:
			if (j == 1)
				fadeOverlay = true;
			else
				fadeOverlay = false;
			break;

		case 142:
			Enemy enemy9;
			if ((enemy9 = Enemy.findById(j)) != null) {
				(new StringBuffer()).append("removing ").append(enemy9);
				enemy9.kind = -1;
			} else {
				(new StringBuffer()).append("Enemy : ").append(j).append(
						" does not exist. But..at least the " +
								"game didnt crash, right?");
			}
			break;

		case 143:
			player.height2 = 0;
			break;

		case 144:
			endOfLevelFlag = true;
			break;

		case 145:
			if (j == 0) {
				cameraLockFlag = false;
				cinematicInputBlocked = false;
			} else {
				frameCounter = j;
			}
			break;

		case 146:
			// Each achievement owns one bit of achievementFlags, and a shown one is never repeated
			// here. Java masks the shift count to its low five bits.
			if ((achievementFlags & 1 << sizeJ) == 0)
				showAchievement(sizeJ, sizeJ, findFreeMessageSlot());
			break;

		case 147:
			// This achievement needs at least 15 comics.
			if ((achievementFlags & 1 << messageTypeDefault) == 0)
				if (countComics() >= 15)
					showAchievement(messageTypeDefault, messageTypeDefault,
							findFreeMessageSlot());
			if (attachedGroundId == 0 && animationId == 0
					&& animationSubframe == 0
					&& (achievementFlags & 1 << sizeC) == 0)
				showAchievement(sizeC, sizeC, findFreeMessageSlot());
			if (extraTriggerEnabled && (achievementFlags & 1 << sizeG) == 0)
				showAchievement(sizeG, sizeG, findFreeMessageSlot());
			break;

		case 148:
			(new StringBuffer()).append(
					"Disable/enable ground: param2: ").append(j)
					.append(" pram3:").append(k);
			Enemy enemy10;
			if ((enemy10 = Enemy.findById(j)) != null
					&& enemy10.kind == 19) {
				(new StringBuffer()).append("ground : ").append(enemy10.id)
						.append(" disabled? ").append(k == 0);
				enemy10.attacking3 = k == 0;
			} else {
				(new StringBuffer())
						.append("Bad parameter sent to change groundMarker! ")
						.append(j).append(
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
			// Same as command 114 with l and i1 set to -1.
			runCommand(114, j, k, -1, -1);
			break;

		case 151:
			Enemy enemy11;
			if ((enemy11 = Enemy.findById(j)) != null
					&& enemy11.kind == 8)
				enemy11.startWave();
			break;

		case 152:
			Enemy.difficulty++;
			(new StringBuffer()).append("Level = ").append(Enemy.difficulty);
			showAchievement(levelStartCode, 0, findFreeMessageSlot());
			break;

		case 153:
			counterJ = j;
			break;

		case 154:
			player.facing = j;
			break;

		case 155:
			Enemy enemy12;
			if ((enemy12 = Enemy.findById(j)) != null) {
				enemy12.active2 = k == 0;
				(new StringBuffer()).append("Hide Shadow = ").append(
						enemy12.active2);
			}
			break;

		case 156:
			Enemy enemy8;
			if ((enemy8 = Enemy.findById(j)) != null && enemy8.kind == 31
					&& enemy8.health > 0) {
				(new StringBuffer()).append("Setting ").append(j).append(
						" to leave");
				enemy8.setDirection(125);
			} else {
				(new StringBuffer()).append("Object ").append(j).append(
						" is null or not a drone!");
			}
			break;

		case 157:
			if (j == 1) {
				Enemy.debugMode = true;
				Enemy.counter2 = k;
			} else {
				Enemy.debugMode = false;
			}
			break;

		case 158:
			// Removes battlezone j but leaves battlezoneId untouched, unlike command 120.
			if (Enemy.findInBucket(j, 4) != null) {
				Enemy.findInBucket(j, 4).remove();
			} else {
				(new StringBuffer()).append(j).append(
						" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
			}
			break;
		}
	}
}
