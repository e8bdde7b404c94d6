package unnamed;

/**
 * Where Game puts the arrow towards an off-screen target: on the edges of the 200x180 box its tests
 * use (x 20 to 220, y 70 to 250), so the edge arrows, which follow the target, meet the corner ones.
 */
interface PanelLayout {
	int leftPanelX = (MathUtil.screenWidth - 200) >> 1, leftPanelXAlt = leftPanelX, leftPanelXAlt2 = leftPanelX;
	int rightPanelX = (MathUtil.screenWidth + 200) >> 1, rightPanelXAlt = rightPanelX, rightPanelXAlt2 = rightPanelX;
	int topPanelY = (MathUtil.screenHeight - 180) >> 1, topPanelYAlt = topPanelY, topPanelYAlt2 = topPanelY;
	int bottomPanelY = (MathUtil.screenHeight + 180) >> 1, bottomPanelYAlt = bottomPanelY, bottomPanelYAlt2 = bottomPanelY;
}
