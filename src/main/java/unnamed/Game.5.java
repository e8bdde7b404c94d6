package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

// This file holds one section of the Game class: save-data handling, screen transitions,
// sound playback, tile and collision checks, and gradient and sprite drawing helpers.
public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {

	/**
	 * Entries 0..10 are permuted and the rest map to themselves. iconIds[i] equals 0x82 +
	 * levelIndexMap[i], e.g. index 4 gives 7 and icon 0x89.
	 */
	public static final int[] levelIndexMap = { 0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
			20, 21, 22, 23, 24, 25 };
	private static int[] iconIds = { 0x82, 0x84, 0x83, 0x85, 0x89, 0x86, 0x88, 0x8b, 0x87, 0x8a, 0x8c, 0x8d, 0x8e, 0x8f,
			0x90, 0x91, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0x9b };
	private static int[] menuIds;
	private static int[] bossTileIds;
	private static int[] emptyIds;
	private static int[] animTable;
	private static boolean hasShownTutorial;
	private static int comboTimer;
	private static int[] listS;
	public static boolean extraTriggerEnabled;
	private static byte alphaState;
	public static Sprite[] sprites;
	private static Sprite currentItem;
	private static byte[] decodedNibbles;
	public static int bestScore;
	public static int checkpointCounter;
	public static int bonusPoints;
	public static int attachedGroundId;
	public static int animationId;
	public static int w;
	public static int coins;
	private static int achievementFlags;
	private static int gridOffsetY;
	private static int gridCellX;
	private static int gridCellY;
	private static int savedDefense;
	private static int savedSpeed;
	public static int currentLevel;
	public static Enemy player;
	public static byte[] saveData;
	private static int transitionType;
	private static int lastPage;
	private static int transitionLength;

	/**
	 * This builds the 50-byte default save. Byte 36 and Enemy.cI both start at 3.
	 */
	private static void resetSave() {
		saveData = new byte[50];
		saveData[7] = (byte) 1;
		saveData[6] = (byte) 0;
		saveData[9] = (byte) 0;
		saveData[0] = (byte) emptyIds[0];
		saveData[38] = (byte) 0;
		saveData[44] = (byte) 0;
		saveData[40] = (byte) 0;
		saveData[49] = (byte) 0;
		coins = 0;
		achievementFlags = 0;
		gridOffsetY = 0;
		checkpointCounter = 0;
		bestScore = 0;
		extraTriggerEnabled = false;
		gridCellX = 0;
		bonusPoints = 0;
		gridCellY = 0;
		attachedGroundId = 0;
		savedDefense = 0;
		animationId = 0;
		saveData[36] = (byte) 3;
		Enemy.cI = 3;
		savedSpeed = 0;
		Enemy.cu = 0;
		animationId = 0;
		saveData[37] = (byte) 0;
	}

	public static void writeSave() {
		try {
			saveData[2] = (byte) 0;
			// Each int is stored big-endian in four bytes at fixed offsets that loadSave reads
			// back. Change both methods together. Example: coins 300 becomes 0, 0, 1, 44.
			saveData[10] = (byte) (coins >> 24);
			saveData[11] = (byte) (coins >>> 16);
			saveData[12] = (byte) (coins >>> 8);
			saveData[13] = (byte) (coins);
			saveData[14] = (byte) (achievementFlags >> 24);
			saveData[15] = (byte) (achievementFlags >>> 16);
			saveData[16] = (byte) (achievementFlags >>> 8);
			saveData[17] = (byte) (achievementFlags);
			// This is a single signed byte, so only -128..127 round-trip through the save.
			saveData[18] = (byte) (gridOffsetY);
			// Byte 38 is rewritten from alphaState on every save, which overrides any direct
			// change to saveData[38].
			saveData[38] = (byte) (alphaState);
			saveData[20] = (byte) (gridCellX >> 24);
			saveData[21] = (byte) (gridCellX >>> 16);
			saveData[22] = (byte) (gridCellX >>> 8);
			saveData[23] = (byte) (gridCellX);
			saveData[24] = (byte) (gridCellY >> 24);
			saveData[25] = (byte) (gridCellY >>> 16);
			saveData[26] = (byte) (gridCellY >>> 8);
			saveData[27] = (byte) (gridCellY);
			saveData[28] = (byte) (savedDefense >> 24);
			saveData[29] = (byte) (savedDefense >>> 16);
			saveData[30] = (byte) (savedDefense >>> 8);
			saveData[31] = (byte) (savedDefense);
			saveData[32] = (byte) (savedSpeed >> 24 & 0xff);
			saveData[33] = (byte) (savedSpeed >>> 16 & 0xff);
			saveData[34] = (byte) (savedSpeed >>> 8 & 0xff);
			saveData[35] = (byte) (savedSpeed & 0xff);
			saveData[44] = (byte) (bestScore >> 24 & 0xff);
			saveData[45] = (byte) (bestScore >>> 16 & 0xff);
			saveData[46] = (byte) (bestScore >>> 8 & 0xff);
			saveData[47] = (byte) (bestScore & 0xff);
			saveData[40] = (byte) (checkpointCounter >> 24 & 0xff);
			saveData[41] = (byte) (checkpointCounter >>> 16 & 0xff);
			saveData[42] = (byte) (checkpointCounter >>> 8 & 0xff);
			saveData[43] = (byte) (checkpointCounter & 0xff);
			if (extraTriggerEnabled)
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
			coins = (int) (saveData[10] & 0xff) << 24 | (int) (saveData[11] & 0xff) << 16
					| (int) (saveData[12] & 0xff) << 8 | (int) (saveData[13] & 0xff);
			achievementFlags = (int) (saveData[14] & 0xff) << 24 | (int) (saveData[15] & 0xff) << 16
					| (int) (saveData[16] & 0xff) << 8 | (int) (saveData[17] & 0xff);
			gridOffsetY = (int) (saveData[18]);
			alphaState = (byte) (saveData[38]);
			// Chained assignments also seed the live values from the stored ones.
			bonusPoints = gridCellX = (int) (saveData[20] & 0xff) << 24 | (int) (saveData[21] & 0xff) << 16
					| (int) (saveData[22] & 0xff) << 8 | (int) (saveData[23] & 0xff);
			attachedGroundId = gridCellY = (int) (saveData[24] & 0xff) << 24 | (int) (saveData[25] & 0xff) << 16
					| (int) (saveData[26] & 0xff) << 8 | (int) (saveData[27] & 0xff);
			animationId = savedDefense = (int) (saveData[28] & 0xff) << 24 | (int) (saveData[29] & 0xff) << 16
					| (int) (saveData[30] & 0xff) << 8 | (int) (saveData[31] & 0xff);
			w = savedSpeed = (int) (saveData[32] & 0xff) << 24 | (int) (saveData[33] & 0xff) << 16
					| (int) (saveData[34] & 0xff) << 8 | (int) (saveData[35] & 0xff);
			checkpointCounter = (int) (saveData[40] & 0xff) << 24 | (int) (saveData[41] & 0xff) << 16
					| (int) (saveData[42] & 0xff) << 8 | (int) (saveData[43] & 0xff);
			bestScore = (int) (saveData[44] & 0xff) << 24 | (int) (saveData[45] & 0xff) << 16
					| (int) (saveData[46] & 0xff) << 8 | (int) (saveData[47] & 0xff);
			// Byte 36 is copied unmasked, so it is sign-extended.
			Enemy.cI = saveData[36];
			if (saveData[49] == 1) {
				extraTriggerEnabled = true;
			} else {
				extraTriggerEnabled = false;
			}
			// Byte 37 is cleared in memory only and persists on the next write.
			saveData[37] = (byte) 0;
		}
		// make sure id exists in data
		boolean flag = false;
		// loop through ids to check if it is in there
		for (int i = 0; i < emptyIds.length; i++) {
			// saveData[0] is a signed byte and is sign-extended before this comparison, so only
			// ids in -128..127 can ever match an entry here.
			if (emptyIds[i] == saveData[0]) {
				// set flag to true
				flag = true;
				// end the loop
				break;
			}
		}
		// fall back to the first id
		if (!flag) {
			saveData[0] = (byte) emptyIds[0];
		}
	}

	/**
	 * id is not used. This writes byte 1, the sound flag read by isSoundOn, straight into the
	 * stored record, not into saveData.
	 */
	private static void setSaveByte(int id, int data) {
		byte[] array = readRecord("Spidey5");
		array[1] = (byte) data;
		writeRecord("Spidey5", array);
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
				screenGraphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				// Option 2 cuts a diagonal corner near x: a column d pixels from x starts at rY -
				// d.
				if (option == 2) {
					if (i - x < length) {
						y = rY - (i - x);
					}
				}
				screenGraphics.drawLine(i, y, i, rY);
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
				screenGraphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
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
				screenGraphics.drawLine(i + extra, y, i, rY);
				index++;
			}
		} else if (type == 16) {
			int rgbVarRatio = rY - y;
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = rY - 1; i >= y; i--) {
				screenGraphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				screenGraphics.drawLine(x, i, rX, i);
				index++;
			}
		} else if (type == 32) {
			int rgbVarRatio = rY - y;
			if (rgbVarRatio == 0) {
				rgbVarRatio = 1;
			}
			int index = 0;
			for (int i = y; i < rY; i++) {
				screenGraphics.setColor(R + rDiff * index / rgbVarRatio, G + gDiff * index / rgbVarRatio,
						B + bDiff * index / rgbVarRatio);
				screenGraphics.drawLine(x, i, rX, i);
				index++;
			}
		}
	}

	public static void drawSpriteString(int id, int id2, String text, int x, int y, int anchor) {
		sprites[id].setFrame(id2);
		sprites[id].drawText(screenGraphics, text, x, y,anchor, true);
	}

	private static void clearScreen(Graphics g) {
		// fill the whole screen black
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	private static void transitionStripes(Graphics g) {
		int skip;
		if (transitionType == 16) {
			skip = lastPage;
		} else {
			skip = transitionLength - lastPage;
		}
		// Width grows with progress. Example: length 10, type 16, lastPage 5 covers half the
		// screen with eight 40-pixel bands, even bands from the left and odd bands from the right.
		int width = skip * screenWidth / (transitionLength - (transitionType == 15 ? 1 : 0));
		if (transitionType == 16 && lastPage == transitionLength || transitionType == 15 && lastPage == 1) {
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
		lastPage--;
		if (lastPage == 0) {
			transitionType = -1;
		}
	}

	private static void transitionBlocks(Graphics g) {
		int progress;
		if (transitionType == 20) {
			progress = lastPage;
		} else {
			progress = transitionLength - lastPage;
		}
		// Each of the 6x8 40-pixel cells gets a black block centred at its middle, growing with
		// progress.
		int width = progress * screenWidth / (transitionLength - (transitionType == 19 ? 1 : 0));
		int height = progress * screenHeight / (transitionLength - (transitionType == 19 ? 1 : 0));
		int blockWidth = width / 6;
		int blockHeight = height / 8;
		if (transitionType == 20 && lastPage == transitionLength || transitionType == 19 && lastPage == 1) {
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
		lastPage--;
		if (lastPage == 0) {
			transitionType = -1;
		}
	}

	private static void transitionSpread(Graphics g) {
		if (transitionType == 24 && lastPage == transitionLength || transitionType == 23 && lastPage == 0) {
			clearScreen(g);
		} else {
			g.setColor(0);
			// Cells fill cumulatively: every frame repaints all steps up to the current one.
			for (int i = 0; i <= transitionLength - lastPage; i++) {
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
		lastPage--;
		if (lastPage == 0) {
			transitionType = -1;
		}
	}

	/**
	 * flag is not passed on, so this always checks actorLists[6].
	 */
	public static void checkRect(int x1, int y1, int x2, int y2, boolean flag, Enemy level) {
		int[] rect = { x1, y1, x2, y2 };
		checkRectCollision(rect, false, level);
	}

	public static boolean checkRectCollision(int[] rect, boolean flag, Enemy level) {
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
						&& ((level.kind == 5 || level.kind == 13 || level.kind == 24) && Enemy.current != null
								&& Enemy.current.stats[0] == 0 || level.kind == 6 && level.movementMode != 86)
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

			if (level.kind == 13 || level.kind == 24) {
				if (right > 0) {
					isWallhit = true;
				}
			}

			else {
				if (flag && object.bounds[2] - rect[0] > 26)
				{
					if (level.screenY - MathUtil.scaleUnit(level.height2) - 44 > object.bounds[1]
							+ MathUtil.scaleUnit(level.posX - object.posX) / 2) {

						int y3;
						if ((y3 = top - bottom) < 0) {
							y3 = -y3;
						}
						// A wall hit for kind 5 requires an overlap taller than 40 pixels.
						if (y3 > 40) {
							if (right > 0) {
								if (level.kind == 5) {
									if (level.screenX < object.bounds[2]) {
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
			if (level == player) {
				object = object.next;
			} else {
				object = null;
			}
		}
		return isWallhit;
	}

	private static void resetBounds() {

		Enemy object = Enemy.actorLists[6];
		// This converts world clip rects into screen space by subtracting the layer 1 scroll.
		// checkRectCollision compares screen-space rects against bounds, so it must run after
		// scrolling changes.
		int ox = TileLayer.layerState[1][12];
		int oy = TileLayer.getScrollY(1);
		while (object != null) {
			object.bounds[0] = object.clipRect[0] - ox;
			object.bounds[1] = object.clipRect[1] - oy;
			object.bounds[2] = object.clipRect[2] - ox;
			object.bounds[3] = object.clipRect[3] - oy;
			object = object.next;
		}
		object = Enemy.actorLists[8];
		while (object != null) {
			object.bounds[0] = object.clipRect[0] - ox;
			object.bounds[1] = object.clipRect[1] - oy;
			object.bounds[2] = object.clipRect[2] - ox;
			object.bounds[3] = object.clipRect[3] - oy;
			object = object.next;
		}
	}

	public static void fillRectColor(int x, int y, int width, int height, int color, boolean fill, int borderSize) {
		screenGraphics.setColor(color);
		for (int i = 0; i <= 0; i++) {
			MathUtil.fillRectangle(x, y, width, height);
		}
	}

	private static void setSoundFlag(boolean flag) {
		saveData[1] = (byte) (flag == true ? 1 : 0);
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
			int music = sound;
			// If resuming throws, execution falls through and a new player is created for the same
			// track.
			if (Loader.currentTrack == music) {
				try {
					// the same track is requested: resume it
					Loader.player.start();
					return;
				} catch (Exception ex) {
				}
			}
			// stop playing the other music
			if (Loader.player != null && Loader.currentTrack >= 0) {
				if (Loader.currentTrack <= 10) {
					// State 400 is Player.STARTED. While a track numbered 0..10 is still playing,
					// a new request is ignored instead of interrupting it.
					if (Loader.player.getState() == 400) {
						return;
					}
				}
				Loader.stop();
			}
			switch (Loader.trackTypes[music]) {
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
				Loader.trackData[music].reset();
				Loader.player = Manager.createPlayer(Loader.trackData[music], type);
				if (currentLevel == 14) {
					Loader.player.setLoopCount(-1);
				}
				Loader.player.start();
				Loader.currentTrack = music;
			} catch (Exception massage) {
			}
		}
	}

	static void stopAudio() {
		if (isSoundOn()) {
			Loader.stop();
		}
	}

	private static void silenceAudio() {
		if (isSoundOn())
			Loader.stop();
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
		int j, k, l, p, physicsIndex;
		int mapWidth = TileLayer.layerState[1][2];
		int physicsOffset = 0;
		for (j = tileTop; j <= tileBottom; j++) {
			physicsOffset = tileLeft + (j * mapWidth);
			for (k = tileLeft; k <= tileRight; k++) {
				int tileOffsetX = 0;
				int tileOffsetY = 0;
				// Flag bits 1 and 2 shift the part drawing by 16 pixels horizontally and
				// vertically.
				physicsIndex = TileLayer.getTileFlag(1, k, j);
				if ((physicsIndex & 1) != 0)
					tileOffsetX = 16;
				if ((physicsIndex & 2) != 0)
					tileOffsetY = 16;
				// comboTimer is the upper bound for the physics index. The first index past it
				// ends the whole repaint, not just the current row.
				if (physicsOffset > comboTimer) {
					new StringBuffer().append("index out of bounds in repaint physics map! index: ").append(physicsOffset).append("  map_phyData.length : ").append(comboTimer);
					return;
				}
				// When checkCollision is set, only tiles carrying flag 1 are redrawn.
				if (!checkCollision || hasTileFlag(k, j, 1)) {
					try {
						p = TileLayer.getTileValue(1, k, j);
						int partCount = currentItem.partCounts[p] & 0xFF;
						for (l = 0; l < partCount; l++) {
							int id = currentItem.partOffsets[p] + (l);
							int partIndex = (currentItem.partIndices[id] & 0xFF);
							// Parts of type 2 are never drawn by this repaint.
							if (currentItem.partTypes[partIndex] != 2)
								currentItem.drawPart(screenGraphics, p, l, (k << 4) - offsetX + tileOffsetX, (j << 4)
										- offsetY + tileOffsetY, physicsIndex, 0, 0);

						}

					} catch (Exception error) {
						new StringBuffer().append("Exception ").append(error);
					}
				}
				physicsOffset++;
			}
		}
	}

}
