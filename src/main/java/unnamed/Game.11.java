package unnamed;

import javax.microedition.lcdui.Image;

// Screen handlers take an event: 0 enters the screen, 1 updates it, 2 paints it, 3 leaves it.
public final class Game extends MathUtil implements UiMetrics, ScreenDimensions, Collidable {
	private static int cursorY;
	public static int cinematicStage;
	public static int cinematicMode;
	private static boolean debugMode = false;
	private static int[] buttonStates = new int[11];
	private static int[] itemCodes = new int[30];
	private static int currentIndex;
	private static int enemyCount;
	private static int comboCount2;
	private static int[] achievementIds = {77, 33, 45, 333, 49, 38, 39, 41, 43};
	public static final int[] levelIndexMap = {0, 2, 1, 3, 7, 4, 6, 9, 5, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25};
	private static int[] iconIds = {130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147,
			148, 149, 150, 151, 152, 153, 154, 155};
	private static int[] frameIdsB;
	private static int[] countItems;
	private static int[] labelIds;
	private static int[] taskTextIds;
	private static int[] menuIds;
	private static boolean hidden;
	private static boolean hasShownHint;
	private static int[] listS;
	private static int bitOffset;
	private static int bitCount;
	private static boolean dialogEnd;
	private static Image fadeTopImage;
	private static Image backgroundImage;
	private static boolean flagT;
	private static int selectedCount;
	private static Image[] images;
	public static Sprite[] sprites;
	private static Animation audioController;
	public static String messageText;
	public static int messageTimer;
	private static int animState;
	private static int achievementFlags;
	private static boolean isAccelerating;
	private static int[] levelValues;
	private static boolean needsRedraw2;
	public static int currentLevel;
	public static byte[] saveData;
	private static int fadeTarget;
	public static String cinematicName;
	public static short[] glyphData;
	public static int holdStep;
	private static Animation cursorSprite2;

	private void drawLevelScreen(int event) {
		if (event == 0) {
			setMenuWithMode(6, iconIds, 1, 3);
			if (dialogEnd == false) {
				// only the first saveData[9] + 1 entries stay listed
				for (int i = 0; i < iconIds.length; i++) {
					if (i > Game.saveData[9]) {
						removeMenuItem(iconIds[i], false);
					}
				}
			}
			setMessages(2, 0, false);
			cursorSprite2.setSequence(44, -1);
			cursorSprite2.offsetX = (MathUtil.screenWidth >> 1) + 3;
			cursorSprite2.offsetY = 75;
			needsRedraw2 = true;
		}
		if (event == 3) {
			// Each screen keeps its last cursor position in its own buttonStates slot: 6 here, 9
			// for tasks, 8 for progress.
			Game.buttonStates[6] = currentIndex;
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
				Game.cinematicMode = 14;
				Game.cinematicStage = 1;
				setSelectedItem(4);
			} else if (key == 19) {
				Game.comboCount2 = 4;
				Game.cinematicMode = 6;
				audioController.setSequence(23, 1);
			}
			updateMenuAnimation(true);
		}
		if (event == 2) {
			// Painting happens only when something marked the screen dirty or a full repaint is
			// forced; the flag is cleared afterwards.
			if (needsRedraw2 || MathUtil.forceRedraw) {
				int x = 0;
				int y = 0;
				int w = MathUtil.screenWidth;
				int h = MathUtil.screenHeight;
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillLineBuffer(-1879048192);
				drawTiledArea(x, y, w, h);
				if (!Game.hidden) {
					setCursorPosition(UiMetrics.LEVEL_CURSOR_X, UiMetrics.LEVEL_CURSOR_Y);
					// The panel text shows only while audioController plays sequence 22, or
					// sequence 21 past its first frame.
					if (audioController.sequence == 22 || (audioController.sequence == 21 && audioController.frame > 0)) {
						sprites[2].drawString(MathUtil.graphics, MathUtil.getText(45), MathUtil.screenWidth >> 1, 75, 17, true);
						// The animated cursor shows only when more than one level is listed.
						if (saveData[9] + 1 > 1) {
							cursorSprite2.advance(MathUtil.frameTime);
							cursorSprite2.draw();
						}
						// The counter's total is the unlocked level count, or enemyCount once
						// dialogEnd is set.
						if (!dialogEnd) {
							sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(currentIndex + 1).append("/").append(saveData[9] + 1).toString(), Collidable.COUNTER_X, 50, 24, true);
						} else {
							sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(currentIndex + 1).append("/").append(enemyCount).toString(), Collidable.COUNTER_X, 50, 24, true);
						}
						// the low 28 bits of an item code are its text id
						int stringId = itemCodes[currentIndex] & 268435455;
						String longText = MathUtil.getText(stringId);
						sprites[1].setPalette(0);
						sprites[1].drawString(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 1, 88, 17, true);
						sprites[13].drawFrame(MathUtil.graphics, levelValues[levelIndexMap[currentIndex]], MathUtil.screenWidth >> 1, 140, 0, 0, 0);
						// Level descriptions follow on from text 305, so position 2, which is
						// level 1, shows text 306.
						stringId = 305 + levelIndexMap[currentIndex];
						longText = MathUtil.getText(stringId);
						longText = sprites[1].wrapText(longText, MathUtil.screenWidth - 60);
						sprites[1].drawText(MathUtil.graphics, longText, MathUtil.screenWidth >> 1, 224, 3);
						MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
					}
				}
				needsRedraw2 = false;
			}
		}
	}

	private void drawTaskScreen(int event) {
		if (event == 0) {
			setMenuWithMode(9, menuIds, 5, 3);
			setMessages(2, 0, false);
			animState = 1;
			needsRedraw2 = true;
		}

		if (event == 3) {
			Game.buttonStates[9] = currentIndex;
		}

		if (event == 1) {
			// The update right after a hint only clears it; keys are not read until the next
			// update.
			if (hasShownHint == true) {
				hasShownHint = false;
				animState = 1;
			} else {
				updateSelection();

				{
					boolean showAction2;
					showAction2 = true;
					if ((Game.itemCodes[currentIndex] & 268435455) == 47) {
						if (countComics() == 0) {
							showAction2 = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 331) {
						// Bit 1 of achievementFlags unlocks task 331, bit bitOffset + 1 unlocks
						// 332, and 351 needs either; a locked entry hides the action message and
						// ignores confirm.
						if (((achievementFlags >> 1) & 1) == 0) {
							showAction2 = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 332) {
						if (((achievementFlags >> (bitOffset + 1)) & 1) == 0) {
							showAction2 = false;
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 351) {
						if ((((achievementFlags >> (bitOffset + 1)) & 1) == 0) && (((achievementFlags >> 1) & 1) == 0)) {
							showAction2 = false;
						}
					}

					if (showAction2) {
						setMessages(2, 0, false);
					} else {
						setMessages(2, -1, false);
					}
				}

				int key = MathUtil.getPressedKey();
				if ((key == 18) || (key == 5) || (key == 11)) {
					if ((Game.itemCodes[currentIndex] & 268435455) == 334) {
						flagT = true;
						// Task 334 sets flagT and starts the level at map slot 16.
						Game.currentLevel = Game.levelIndexMap[16];
						stopAudio();
						Game.cinematicMode = 14;
						Game.cinematicStage = 1;
						setSelectedItem(4);
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 46) {
						Game.comboCount2 = 4;
						Game.cinematicMode = 13;
						audioController.setSequence(23, 1);
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 47) {
						if (countComics() != 0) {
							Game.comboCount2 = 4;
							Game.cinematicMode = 21;
							audioController.setSequence(23, 1);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 331) {
						if (((achievementFlags >> 1) & 1) != 0) {
							Game.currentLevel = Game.levelIndexMap[17];
							stopAudio();
							Game.cinematicMode = 14;
							Game.cinematicStage = 1;
							audioController.setSequence(23, 1);
							setSelectedItem(4);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 332) {
						if (((achievementFlags >> (bitOffset + 1)) & 1) != 0) {
							Game.currentLevel = Game.levelIndexMap[18];
							stopAudio();
							Game.cinematicMode = 14;
							Game.cinematicStage = 1;
							audioController.setSequence(23, 1);
							setSelectedItem(4);
						}
					} else if ((Game.itemCodes[currentIndex] & 268435455) == 351) {
						if (((achievementFlags >> (bitOffset + 1)) & 1) != 0 || ((achievementFlags >> 1) & 1) != 0) {
							Game.comboCount2 = 4;
							Game.cinematicMode = 25;
							audioController.setSequence(23, 1);
						}
					}
				} else if (key == 19) {
					Game.comboCount2 = 4;
					Game.cinematicMode = 6;
					audioController.setSequence(23, 1);
				}
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (needsRedraw2 || MathUtil.forceRedraw) {
				int x = 0;
				int y = 0;
				int w = MathUtil.screenWidth;
				int h = MathUtil.screenHeight;
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillLineBuffer(-1879048192);
				drawTiledArea(x, y, w, h);
				if (!Game.hidden) {
					drawMenu(MathUtil.graphics, -2135944429, -1);
					sprites[2].drawString(MathUtil.graphics, MathUtil.getText(333), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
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
							if (((achievementFlags >> (bitOffset + 1)) & 1) == 0) {
								stringId = 3;
							}
							break;
						case 5:
							if (((achievementFlags >> 1) & 1) == 0 && ((achievementFlags >> (bitOffset + 1)) & 1) == 0) {
								stringId = 3;
							}
							break;
					}
					// Locked entries at positions 3 to 5 read the id three slots on, so
					// taskTextIds must hold at least currentIndex + 4 entries for those positions.
					stringId = taskTextIds[currentIndex + stringId];
					String longText = MathUtil.getText(stringId);
					longText = sprites[1].wrapText(longText, MathUtil.screenWidth - 60);
					sprites[1].drawText(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 3, 227, 3);
					MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				} else {
					paintMenu(MathUtil.graphics);
				}
				needsRedraw2 = false;
			}
		}
	}

	private void drawSkillScreen(int event) {
		if (event == 0) {
			setMenuWithMode(3, frameIdsB, 3, 2);
			setMessages(2, 0, false);
		}

		if (event == 1) {
			updateSelection();
			int key = MathUtil.getPressedKey();
			if ((key == 18) || (key == 5) || (key == 11)) {
				if ((Game.itemCodes[currentIndex] & 268435455) == 19) {
					setSoundFlag(true);
					// Save byte 1 records the sound choice: 1 for on, 0 for off.
					setSaveByte(1, 1);
				} else if ((Game.itemCodes[currentIndex] & 268435455) == 20) {
					stopAudio();
					setSoundFlag(false);
					setSaveByte(1, 0);
				}
				playSound(11, false);
				Game.comboCount2 = 4;
				Game.cinematicMode = 10;
				audioController.setSequence(19, 1);
			} else if (key == 19) {
				Game.comboCount2 = 4;
				Game.cinematicMode = 10;
				audioController.setSequence(19, 1);
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (needsRedraw2 || MathUtil.forceRedraw) {
				renderScene();
				MathUtil.graphics.setColor(0);
				// Black 40-pixel bands cover the top and bottom of the scene behind the menu.
				MathUtil.fillRect(0, 0, MathUtil.screenWidth, 40);
				MathUtil.fillRect(0, MathUtil.screenHeight - 40, MathUtil.screenWidth, 40);
				drawMenu(MathUtil.graphics, -2135944429, -1);
				sprites[2].drawString(MathUtil.graphics, MathUtil.getText(14), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
				paintStatsPanel();
				MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				needsRedraw2 = false;
			}
		}
	}

	private void drawProgressScreen(int event) {
		if (event == 0) {
			setMenuWithMode(8, countItems, 6, 4);
			int count = 0;
			// Counts set flags among the low bitCount bits of achievementFlags.
			for (int i = 0; i < bitCount; i++) {
				if (((achievementFlags >> i) & 1) == 1) {
					count++;
				}
			}
			selectedCount = count;
			new StringBuffer().append("Count: ").append(count);
			setMessages(2, -1, false);
			needsRedraw2 = true;
		}
		if (event == 3) {
			Game.buttonStates[8] = currentIndex;
		}
		if (event == 1) {
			updateSelection();
			int key = MathUtil.getPressedKey();
			if ((key == 18) || (key == 5) || (key == 11)) {
			} else if (key == 19) {
				Game.comboCount2 = 4;
				Game.cinematicMode = 23;
				audioController.setSequence(26, 1);
			}
			updateMenuAnimation(true);
		}

		if (event == 2) {
			if (needsRedraw2 || MathUtil.forceRedraw) {
				int x = 0;
				int y = 0;
				int w = MathUtil.screenWidth;
				int h = MathUtil.screenHeight;
				MathUtil.graphics.drawImage(images[0], 0, 0, 0);
				fillLineBuffer(-1879048192);
				drawTiledArea(x, y, w, h);
				if (!Game.hidden) {
					setCursorPosition(UiMetrics.PROGRESS_CURSOR_X, UiMetrics.PROGRESS_CURSOR_Y);
					sprites[2].drawString(MathUtil.graphics, MathUtil.getText(46), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10, 3, true);
					drawItemRows(MathUtil.graphics, 20, 125, 3);
					sprites[1].setPalette(0);
					int stringId = labelIds[currentIndex];
					String longText = MathUtil.getText(stringId);
					longText = sprites[1].wrapText(longText, UiMetrics.PROGRESS_TEXT_WIDTH);
					sprites[1].drawText(MathUtil.graphics, longText, (MathUtil.screenWidth >> 1) + 4, 224, 3);
					// Each flag takes 6 pixels of bar, so 12 flags give a 72-pixel bar.
					drawHealthBar(67, 272, bitCount * 6, selectedCount * 6, true);
					// The integer percentage rounds down, so 5 of 12 flags shows 41%.
					sprites[1].drawString(MathUtil.graphics, new StringBuffer().append(100 * selectedCount / bitCount).append("%").toString(), 32, 276, 6, true);
					MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
				}
				needsRedraw2 = false;
			}
		}
	}

	private static void runTitleScreen(int event) {
		if (event == 0) {
			messageText = MathUtil.getText(122);
			// The version placeholder comes from the MIDlet-Version application property.
			messageText = formatMessage(messageText, new String[]{MathUtil.midlet.getAppProperty("MIDlet-Version"), MathUtil.getText(28)});
			setMessages(2, -1, false);
			sprites[3].prepareText(messageText, null);
			// Each line advances by the font line height plus 4 pixels; the wrap bound uses this
			// as the per-line step.
			messageTimer = sprites[3].getLineHeight() + 4;
			cinematicName = messageText;
			holdStep = 9999;
			glyphData = sprites[3].splitLines(cinematicName, MathUtil.screenWidth - 30);
			fadeTarget = glyphData[0];
			// scroll position in 24.8 fixed point, starting below the screen
			cursorY = MathUtil.screenHeight << 8;
			int packet = 40;
			int total = packet * MathUtil.screenWidth;
			int[] gr = new int[total];
			int[] gr2 = new int[total];

			// black alpha ramps that fade the scrolling text at its edges
			int offset = 0;
			for (int row = 0; row < packet; row++) {
				// Alpha climbs from 0 on row 0 to 248 on row 39 and never reaches 255; row 20
				// gives 127.
				int alpha = (row * 255) / packet;
				// Only the alpha byte is set, so both ramps are black; gr runs from opaque to
				// clear going down, gr2 the other way.
				int color0 = (255 - alpha) << 24;
				int colorAlpha = alpha << 24;
				for (int col = 0; col < MathUtil.screenWidth; col++) {
					gr[offset + col] = color0;
					gr2[offset + col] = colorAlpha;
				}

				offset += MathUtil.screenWidth;
			}

			fadeTopImage = Image.createRGBImage(gr, MathUtil.screenWidth, packet, true);
			backgroundImage = Image.createRGBImage(gr2, MathUtil.screenWidth, packet, true);
		}

		// The ramp images live only while this screen is shown and are built again on entry.
		if (event == 3) {
			fadeTopImage = null;
			backgroundImage = null;
		}

		if (event == 1) {
			int key = MathUtil.getCurrentKey();
			int speed = UiMetrics.SCROLL_SPEED;
			// Key 19 leaves the screen, noting whether 11 or 5 was held; otherwise 11 or 5 pauses,
			// 14 or 2 scrolls four times faster and 8 or 1 scrolls backwards.
			if (key == 19) {
				if (MathUtil.isKeyDown(11) || MathUtil.isKeyDown(5)) {
					isAccelerating = true;
				}
				setSelectedItem(6);
			} else if (MathUtil.isKeyDown(11) || MathUtil.isKeyDown(5)) {
				speed = 0;
			} else if (MathUtil.isKeyDown(14) || MathUtil.isKeyDown(2)) {
				speed <<= 2;
			} else if (MathUtil.isKeyDown(8) || MathUtil.isKeyDown(1)) {
				speed = -speed;
			}
			// Java evaluates the product before the shift, so the step is (speed * frameTime) >>
			// 10 in 24.8 units; speed 256 with frameTime 40 gives 10240 >> 10 = 10, a move of
			// 10/256 pixel.
			cursorY -= speed * MathUtil.frameTime >> 10;
			// Once the text has scrolled a full messageTimer * fadeTarget pixels above the top it
			// restarts below the screen; with 14 and 20 the limit is -(280 << 8) = -71680.
			if (cursorY < -(messageTimer * fadeTarget << 8)) {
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
			sprites[3].drawLines(MathUtil.graphics, cinematicName, glyphData, MathUtil.screenWidth >> 1, MathUtil.fixedToInt(cursorY), 0, holdStep, 17, -1);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			sprites[7].drawFrame(MathUtil.graphics, 2, MathUtil.screenWidth >> 1, 0, 0, 0, 0);
			sprites[2].drawString(MathUtil.graphics, MathUtil.getText(41), MathUtil.screenWidth >> 1, Collidable.TITLE_Y + 10 + 62, 3, true);
			// The clip ends at row 133 while the image drawn at 95 reaches 135, so its last two
			// rows never show.
			MathUtil.setClip(0, 93, MathUtil.screenWidth, 40);
			MathUtil.graphics.drawImage(fadeTopImage, 0, 95, 20);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			// The same ramp is drawn at the top and bottom of the text window, after the header,
			// so it sits over the text.
			MathUtil.graphics.drawImage(backgroundImage, 0, 55, 20);
			MathUtil.setClip(0, 0, MathUtil.screenWidth, MathUtil.screenHeight);
			MathUtil.graphics.drawImage(backgroundImage, 0, 260, 20);
		}
	}
}
