package unnamed;

interface HeightMargin {
	/** Top of the three caption lines, about 40 px, centred on the caption box drawn at the screen centre. */
	int captionTopY = (MathUtil.screenHeight >> 1) - 20;
}
