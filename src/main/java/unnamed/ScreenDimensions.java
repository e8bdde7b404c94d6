package unnamed;

/** Empty: the screen size is MathUtil.screenWidth and screenHeight (a screenWidth here would clash with them in Game). */
interface ScreenDimensions {
}
