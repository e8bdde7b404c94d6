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
	int CAMERA_SPECIAL_OFFSET_LEFT_X = -CAMERA_SPECIAL_OFFSET_X;
	// moveToward speeds: the camera closes 1/speed of the distance each call; a smaller number follows faster.
	int CAMERA_SPEED_NORMAL = 4;
	/** State 84 and the world-one race levels need a camera that keeps up. */
	int CAMERA_SPEED_FAST = 2;
	int CAMERA_SPEED_SPECIAL = 1;
	// The screen centre: the splash logo, the menu animation (drawMenuAnimation, and the sibling screens'
	// drawMenuAnimationAt), the modal message box on it (menuAnimation, drawn at halfHeight), the warning
	// triangle, the yes/no rows (highlight x 23 to 217), the result title and stars (centerX +-60, as x).
	int centerX = MathUtil.screenWidth >> 1, halfHeight = MathUtil.screenHeight >> 1;
	// The sibling screens wrap their descriptions at screenWidth - 60, centred 3 or 4 px right of the middle.
	int TEXT_WRAP_WIDTH = MathUtil.screenWidth - 60, pageTextWidth = MathUtil.screenWidth - 80;
	int pageTextX = (MathUtil.screenWidth >> 1) + 3;
	/** Credits scroll 20 px a second (24.8 px per 1024 ms). */
	int SCROLL_SPEED = 20 << 8;
}
