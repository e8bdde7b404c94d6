package unnamed;

interface WidthMargin {
	/** The level progress track runs from x 5 and stops short of the timer right-aligned at screenWidth - 5 on the same row. */
	int progressTrackWidth = MathUtil.screenWidth - 60;
}
