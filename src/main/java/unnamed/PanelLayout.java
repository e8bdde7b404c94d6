package unnamed;

/**
 * Where Game puts the arrow towards an off-screen target: on the edges of the 200x180 box its tests
 * use (x 20 to 220, y 70 to 250), so the edge arrows, which follow the target, meet the corner ones.
 */
interface PanelLayout {
	int arrowLeftX = (MathUtil.screenWidth - 200) >> 1;
	int arrowRightX = (MathUtil.screenWidth + 200) >> 1;
	int arrowTopY = (MathUtil.screenHeight - 180) >> 1;
	int arrowBottomY = (MathUtil.screenHeight + 180) >> 1;
}
