package unnamed;

/** Screen positions, wrap widths and camera settings of Game, for the 240x320 screen. */
interface UiMetrics {
	// Camera offsets are 8.8 fixed point (updateCamera).
	/** The player's feet 40 px below the centre, so its ~90 px figure (bubbles sit 90 px up, drawSpeechBubbles) is centred. */
	int CAMERA_OFFSET_Y = 40 << 8;
	/** Looks 40 px further up while the player rises high, as CAMERA_LOOK_AHEAD does sideways. */
	int CAMERA_JUMP_OFFSET_Y = -(40 << 8);
	/** The player 40 px behind the centre, facing the larger view. */
	int CAMERA_LOOK_AHEAD = 40 << 8;
	/** Special-mode levels lead by 60 px; counter 3 is left in the game's direction codes, so that one leads left. */
	int CAMERA_SPECIAL_OFFSET_X = 60 << 8;
	int CAMERA_MODE3_OFFSET_X = -CAMERA_SPECIAL_OFFSET_X;
	// moveToward speeds: the camera closes 1/speed of the distance each call; a smaller number follows faster.
	int CAMERA_SPEED_NORMAL = 4;
	/** State 84 and the world-one race levels need a camera that keeps up. */
	int CAMERA_SPEED_ALT = 2;
	int CAMERA_SPEED_SPECIAL = 1;
	/** The splash logo centred (its x is screenWidth >> 1 in the same call). */
	int HEIGHT_LOAD_BAR = MathUtil.screenHeight >> 1;
	// The menu animation at the centre: drawMenuAnimation, and (W/2, H/2) in the sibling screens' drawMenuAnimationAt.
	int halfWidthB = MathUtil.screenWidth >> 1, halfHeight = MathUtil.screenHeight >> 1, halfHeightC = halfHeight;
	int LEVEL_CURSOR_X = halfWidthB, LEVEL_CURSOR_Y = halfHeight, PROGRESS_CURSOR_X = halfWidthB, PROGRESS_CURSOR_Y = halfHeight;
	/** The modal message box is centred on the menu animation (menuAnimation, drawn at halfHeight). */
	int screenTop = halfHeight;
	// Centred: the warning triangle, the yes/no rows (highlight x 23 to 217), the result title and stars (listTopY +-60, as x).
	int halfWidthC = halfWidthB, textCenterX = halfWidthB, centerX = halfWidthB, listTopY = halfWidthB;
	// The sibling screens wrap their descriptions at screenWidth - 60, centred 3 or 4 px right of the middle.
	int PROGRESS_TEXT_WIDTH = MathUtil.screenWidth - 60, widthMinus60B = PROGRESS_TEXT_WIDTH, widthMinus80 = MathUtil.screenWidth - 80;
	int widthHalfPlus3 = (MathUtil.screenWidth >> 1) + 3;
	/** Credits scroll 20 px a second (24.8 px per 1024 ms). */
	int SCROLL_SPEED = 20 << 8;
}
