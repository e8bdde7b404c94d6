package unnamed;

public final class Game extends MathUtil implements UiMetrics, ScreenDimensions,
Collidable {
	/**
	 * A permutation of 0..25 in which only the first ten entries are reordered.
	 */
	public static final int[] levelIndexMap = {
		0,
		2,
		1,
		3,
		7,
		4,
		6,
		9,
		5,
		8,
		10,
		11,
		12,
		13,
		14,
		15,
		16,
		17,
		18,
		19,
		20,
		21,
		22,
		23,
		24,
		25
	};
	/**
	 * Each entry is 130 plus the entry at the same position in levelIndexMap; for example,
	 * position 4 holds 7 there and 137 here. The two tables must change together.
	 */
	private static int[] iconIds = { 130, 132, 131, 133, 137, 134, 136, 139, 135, 138, 140, 141, 142, 143, 144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155 };
	private static byte[] scriptBytes;
	/**
	 * Per-track tick counter, compared against each step's delay.
	 */
	private static int[] listS;
	/**
	 * Per-track kind: 1 moves the camera, 2 a leftWidgets entry, 3 a rightWidgets entry.
	 */
	private static byte[] levelData;
	private static byte[] trackFlags;
	private static int[] trackAux;
	/**
	 * Offset of the next step to run, or -1 once the track has ended.
	 */
	private static int[] trackEnd;
	/**
	 * Offset at which each track's script bytes end.
	 */
	private static int[] trackEndPos;
	/**
	 * Per-tick x delta in 8.8 fixed point, added while trackFlags bit 0 is set; spriteOffsets
	 * holds the y delta.
	 */
	private static int[] heightTable;
	private static int[] spriteOffsets;
	private static Enemy[] leftWidgets;
	private static Enemy[] rightWidgets;
	private static Enemy footerWidget;
	private static boolean cameraDirty;
	public static Enemy cameraActor;
	public static int comboCount;
	public static int panelHeight;
	private static boolean conditionFlag;

	/*
	 * Advances the script track at the given index by one tick: when its delay is reached,
	 * runs the commands of the current step and prepares the per-tick movement towards the
	 * next step; otherwise applies that movement. Returns true once the track has ended.
	 */
	private static boolean updateTrack(int index) {
		if (trackEnd[index] == -1) {
			return true;
		}
		listS[index]++;
		// Each step begins with a little-endian signed 16-bit delay, then a command-count byte,
		// then the commands. The bytes 0x2C 0x01 read as 300.
		short delay = (short) ((scriptBytes[trackEnd[index] + 1] & 0xFF) << 8 | scriptBytes[trackEnd[index]] & 0xFF);
		// Delays are absolute values of listS, which this method only increments and never resets,
		// and the test is equality. Each step's delay must therefore be larger than the previous
		// one. A delay at or below the current count never fires and the track stalls.
		if (listS[index] == delay) {
			int pos = trackEnd[index] + 2;
			int count = scriptBytes[pos++] & 0xFF;
			for (int n = 0; n < count; n++) {
				int op;
				// Every opcode must advance pos by exactly its argument size, or the following
				// commands of the step are read from the wrong offsets. An opcode not listed here
				// consumes no argument bytes.
				switch (op = scriptBytes[pos++] & 0xFF) {
					case 11: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						TileLayer.scroll(1, arg1, arg2);
						int value;
						// Positions are 8.8 fixed point, so a scroll of 100 px becomes 25600. The
						// camera actor is set from the layer's scroll after scrolling, not from
						// the arguments.
						cameraActor.fixedX = (value = TileLayer.layerState[1][12]) << 8;
						int scrollY;
						cameraActor.fixedY = (scrollY = TileLayer.getScrollY(1)) << 8;
						Enemy.updateAll2();
						cameraDirty = true;
						footerWidget = null;
						break;
					}
					case 12: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// Half of comboCount and panelHeight is subtracted from the target; with
						// comboCount 240, x 500 scrolls the layer to 380.
						TileLayer.scroll(1, arg1 - comboCount / 2, arg2 - panelHeight / 2);
						int value;
						cameraActor.fixedX = (value = TileLayer.layerState[1][12]) << 8;
						int scrollY;
						cameraActor.fixedY = (scrollY = TileLayer.getScrollY(1)) << 8;
						footerWidget = null;
						break;
					}
					// The arguments are skipped without effect so pos stays aligned with the next
					// command; opcodes 31 and 32 do the same.
					case 13: {
						pos++;
						pos += 2;
						pos += 2;
						break;
					}
					case 21: {
						new StringBuffer().append("Object Track Index ").append(index);
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						new StringBuffer().append("Object SetPos ").append(index).append(", ").append(arg1).append(", ").append(arg2);
						Game.leftWidgets[index].fixedX = arg1 << 8;
						Game.leftWidgets[index].fixedY = arg2 << 8;
						break;
					}
					case 22: {
						int value = scriptBytes[pos++] & 0xFF;
						new StringBuffer().append("Object ").append(Game.leftWidgets[index].objectId).append(" SetAnim ").append(value);
						Game.leftWidgets[index].sprite.playAnim(value, -1);
						break;
					}
					case 23: {
						// A four-byte little-endian flag word.
						int value = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						new StringBuffer().append("Sprite ").append(Game.leftWidgets[index].spriteId).append(" mmap ").append(Game.leftWidgets[index].moduleMapId).append(" Object AddFlags ").append(value);
						if ((value & 0x800000) != 0) {
							Game.leftWidgets[index].dead = true;
						}
						if ((value & 0x20000000) != 0) {
							new StringBuffer().append("Stop the Object Anim at Index = ").append(index);
							Game.leftWidgets[index].frozen = true;
						}
						// This replaces all flags rather than OR-ing them in. Bits 0x800000 and
						// 0x20000000 are also mirrored into dead and frozen above.
						Game.leftWidgets[index].flags = value;
						break;
					}
					case 24: {
						int value = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						new StringBuffer().append("Sprite ").append(Game.leftWidgets[index].spriteId).append(" mmap ").append(Game.leftWidgets[index].moduleMapId).append(" Object RemoveFlags ").append(value);
						if ((value & 0x800000) != 0) {
							Game.leftWidgets[index].dead = false;
						}
						if ((value & 0x20000000) != 0) {
							new StringBuffer().append("Resume the Object Anim  at Index = ").append(index);
							Game.leftWidgets[index].frozen = false;
						}
						Game.leftWidgets[index].flags &= ~value;
						break;
					}
					case 31: {
						pos += 2;
						pos += 2;
						break;
					}
					case 32: {
						pos += 2;
						break;
					}
					case 34: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, -1, -1);
						break;
					}
					case 35: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, arg3, -1);
						break;
					}
					case 36: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						forwardToActor(arg1, arg2, arg3, arg4);
						break;
					}
					case 37: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, -1, -1, -1, -1);
						break;
					}
					case 38: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, -1, -1, -1);
						break;
					}
					case 39: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, arg3, -1, -1);
						break;
					}
					case 41: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						rightWidgets[index].fixedX = arg1 << 8;
						rightWidgets[index].fixedY = arg2 << 8;
						break;
					}
					case 42: {
						int value = scriptBytes[pos++] & 0xFF;
						rightWidgets[index].sprite.playAnim(value, -1);
						break;
					}
					case 43: {
						int value = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						// Unlike opcode 23, a value carrying 0x800000 only sets dead and leaves
						// flags unchanged; other values are OR-ed in.
						if ((value & 0x800000) != 0) {
							rightWidgets[index].dead = true;
						} else {
							rightWidgets[index].flags |= value;
						}
						break;
					}
					case 44: {
						int value = (scriptBytes[pos + 3] & 0xFF) << 24 | (scriptBytes[pos + 2] & 0xFF) << 16 | (scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF;
						pos += 4;
						if ((value & 0x800000) != 0) {
							rightWidgets[index].dead = false;
						} else {
							rightWidgets[index].flags &= ~value;
						}
						break;
					}
					case 50: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						new StringBuffer().append("START CINEMATIC CCMD CALL  ").append(arg1).append("   ").append(arg2);
						new StringBuffer().append("Starting ").append(arg2);
						runCommand(100, arg1, arg2, -1, -1);
						break;
					}
					case 51: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(104, arg1, arg2, -1, -1);
						break;
					}
					case 52: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(105, arg1, arg2, -1, -1);
						break;
					}
					case 53: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(103, arg1, -1, -1, -1);
						break;
					}
					case 54: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(106, arg1, -1, -1, -1);
						break;
					}
					case 55: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg5 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// The arguments are used out of byte order: arg1 and arg2 go to 104, arg4
						// and arg5 to 105, and arg3 to 106, run in that order.
						runCommand(104, arg1, arg2, -1, -1);
						runCommand(105, arg4, arg5, -1, -1);
						runCommand(106, arg3, -1, -1, -1);
						break;
					}
					case 56: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(107, arg1, arg2, -1, -1);
						break;
					}
					case 57: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						// conditionFlag decides between opcodes 57 and 59. Opcode 57 runs the
						// command id given in arg1 when the flag is set; opcode 59 runs command
						// 110 when it is clear.
						if (conditionFlag) {
							runCommand(arg1, arg2, arg3, arg4, -1);
						}
						break;
					}
					case 58: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(109, arg1, arg2, -1, -1);
						break;
					}
					case 59: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						if (!conditionFlag) {
							runCommand(110, arg1, arg2, arg3, arg4);
						}
						break;
					}
					case 60: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(111, arg1, arg2, arg3, -1);
						break;
					}
					case 61: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(112, arg1, arg2, arg3, -1);
						break;
					}
					case 62: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(113, arg1, -1, -1, -1);
						break;
					}
					case 63: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg4 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(arg1, arg2, arg3, arg4, -1);
						break;
					}
					case 64: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(116, arg1, -1, -1, -1);
						break;
					}
					case 65: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(118, arg1, arg2, arg3, -1);
						break;
					}
					case 66: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(119, arg1, arg2, arg3, -1);
						break;
					}
					case 67: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(121, arg1, arg2, -1, -1);
						break;
					}
					case 68: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(122, arg1, arg2, arg3, -1);
						break;
					}
					case 69: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(123, arg1, -1, -1, -1);
						break;
					}
					case 70: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(124, arg1, -1, -1, -1);
						break;
					}
					case 71: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(129, arg1, -1, -1, -1);
						break;
					}
					case 72: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg3 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(134, arg1, arg2, arg3, -1);
						break;
					}
					case 73: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(135, arg1, -1, -1, -1);
						break;
					}
					case 74: {
						short arg1 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						short arg2 = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
						pos += 2;
						runCommand(136, arg1, arg2, -1, -1);
						break;
					}
				}
			}
			// Deltas are cleared before the next step is examined, so a target whose next step
			// does not begin with a matching move stays still between steps.
			Game.heightTable[index] = 0;
			Game.spriteOffsets[index] = 0;
			// trackAux keeps the offset of the step that just ran.
			Game.trackAux[index] = Game.trackEnd[index];
			// pos now points just past the last command. Reaching trackEndPos ends the track, but
			// this call still returns false; only the next call returns true.
			if (pos >= Game.trackEndPos[index]) {
				Game.trackEnd[index] = -1;
			} else {
				Game.trackEnd[index] = pos;
				int frame = listS[index];
				short targetPos = (short) ((scriptBytes[pos + 1] & 0xFF) << 8 | scriptBytes[pos] & 0xFF);
				switch (Game.levelData[index]) {
					case 1: {
						// Peeks at the next step without consuming it: pos+2 is its command count
						// and pos+3 its first opcode. Only a first command of 11 or 12 drives
						// interpolation; otherwise both deltas stay 0 and the camera jumps when
						// that step fires.
						if (scriptBytes[pos + 3] == 11) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							int dx;
							int dt;
							// dt is the number of ticks until the next step fires. For example,
							// frame 10 and a next delay of 30 give dt 20, passed as 5120;
							// distances are likewise shifted into 8.8 fixed point.
							Game.heightTable[index] = MathUtil.angleTo((dx = targetX - TileLayer.layerState[1][12]) << 8, (dt = targetPos - frame) << 8);
							int dy;
							int dt2;
							Game.spriteOffsets[index] = MathUtil.angleTo((dy = targetY - TileLayer.getScrollY(1)) << 8, (dt2 = targetPos - frame) << 8);
						} else if (scriptBytes[pos + 3] == 12) {
							// This uses the same half offset as opcode 12, so the interpolation
							// aims at the scroll position that opcode 12 will set.
							int dx = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF) - comboCount / 2;
							int dy = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF) - panelHeight / 2;
							int dx2;
							int dt;
							Game.heightTable[index] = MathUtil.angleTo((dx2 = dx - TileLayer.layerState[1][12]) << 8, (dt = targetPos - frame) << 8);
							int dy2;
							int dt2;
							Game.spriteOffsets[index] = MathUtil.angleTo((dy2 = dy - TileLayer.getScrollY(1)) << 8, (dt2 = targetPos - frame) << 8);
						}
						break;
					}
					case 2: {
						// Left widgets interpolate only towards an opcode 21 set-position, and
						// right widgets only towards opcode 41.
						if (scriptBytes[pos + 3] == 21) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							int[] heightArr = heightTable;
							short savedX = targetX;
							int dt;
							heightArr[index] = MathUtil.angleTo(MathUtil.difference(targetX << 8, leftWidgets[index].fixedX), (dt = targetPos - frame) << 8);
							int[] offsetArr = spriteOffsets;
							short savedY = targetY;
							int dt2;
							offsetArr[index] = MathUtil.angleTo(MathUtil.difference(targetY << 8, leftWidgets[index].fixedY), (dt2 = targetPos - frame) << 8);
						}
						break;
					}
					case 3: {
						if (scriptBytes[pos + 3] == 41) {
							short targetX = (short) ((scriptBytes[pos + 4 + 1] & 0xFF) << 8 | scriptBytes[pos + 4] & 0xFF);
							short targetY = (short) ((scriptBytes[pos + 6 + 1] & 0xFF) << 8 | scriptBytes[pos + 6] & 0xFF);
							int[] heightArr = heightTable;
							short savedX = targetX;
							int dt;
							heightArr[index] = MathUtil.angleTo(MathUtil.difference(targetX << 8, rightWidgets[index].fixedX), (dt = targetPos - frame) << 8);
							int[] offsetArr = spriteOffsets;
							short savedY = targetY;
							int dt2;
							offsetArr[index] = MathUtil.angleTo(MathUtil.difference(targetY << 8, rightWidgets[index].fixedY), (dt2 = targetPos - frame) << 8);
						}
						break;
					}
				}
			}
		} else if ((trackFlags[index] & 1) != 0) {
			switch (Game.levelData[index]) {
				case 1: {
					int value;
					// The per-tick delta is added to the current scroll and the layer is scrolled
					// to the resulting pixel position. The scroll is then read back so cameraActor
					// matches what the layer holds.
					cameraActor.fixedX = ((value = TileLayer.layerState[1][12]) << 8) + Game.heightTable[index];
					int scrollY;
					cameraActor.fixedY = ((scrollY = TileLayer.getScrollY(1)) << 8) + Game.spriteOffsets[index];
					TileLayer.scroll(1, MathUtil.toPixels(cameraActor.fixedX), MathUtil.toPixels(cameraActor.fixedY));
					int value2;
					cameraActor.fixedX = (value2 = TileLayer.layerState[1][12]) << 8;
					int scrollY2;
					cameraActor.fixedY = (scrollY2 = TileLayer.getScrollY(1)) << 8;
					Enemy.updateAll2();
					cameraDirty = true;
					break;
				}
				case 2: {
					final Enemy[] leftWidgets = Game.leftWidgets;
					int slot = index;
					leftWidgets[slot].fixedX += Game.heightTable[index];
					final Enemy[] leftWidgets2 = Game.leftWidgets;
					int slot2 = index;
					leftWidgets2[slot2].fixedY += Game.spriteOffsets[index];
					Game.leftWidgets[index].updateScreenPos();
					break;
				}
				case 3: {
					final Enemy[] rightWidgets = Game.rightWidgets;
					int slot3 = index;
					rightWidgets[slot3].fixedX += Game.heightTable[index];
					final Enemy[] rightWidgets2 = Game.rightWidgets;
					int slot4 = index;
					rightWidgets2[slot4].fixedY += Game.spriteOffsets[index];
					break;
				}
			}
		}
		return false;
	}
}
