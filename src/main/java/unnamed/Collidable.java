package unnamed;

/** Menu layout of Game for the 240x320 screen. */
interface Collidable {
	/** Titles at TITLE_Y + 10 = 20, the middle of the 40 px black bars behind the pause menus. */
	int TITLE_Y = 10;
	/** Menu rows are 23 px apart (drawItemRows). */
	int MENU_ROW_HEIGHT = 23;
	/** MENU_CENTER_ROW_TOP + MENU_ROW_HEIGHT / 2 centres the list on the screen, like the menu animation. */
	int MENU_CENTER_ROW_TOP = (MathUtil.screenHeight - MENU_ROW_HEIGHT) >> 1;
	/** Long IGP labels scroll in a clip from x 11 to 229, leaving 10 px either side of the text run from 21 to 219. */
	int listWidth = MathUtil.screenWidth - 22;
	/** The yes/no box: its highlight spans x 23 to 217. */
	int textAreaWidth = MathUtil.screenWidth - 46;
	/** The "n/m" counter ends at the right of the level screen's 180 px text column. */
	int COUNTER_X = MathUtil.screenWidth - 30;
	/** The scroll arrow sits 35 px from the left or from the right. */
	int scrollArrowLeftX = 35;
	int scrollArrowRightX = MathUtil.screenWidth - 35;
}
