package unnamed;

/**
 * An animation player (one sequence of a sprite, drawn at offsetX, offsetY on MathUtil.graphics),
 * and, as statics, the tile layers of a level: a grid of tile values (frames of the tileset
 * sprite) with flip flags, and its scroll position. The level chunks are laid out as the README
 * describes.
 */
class TileLayer {
	Sprite source;
	int offsetX, offsetY;
	/** The sequence playing, and the index of its frame on show. */
	int sequence, frame;
	private int time, loops, played;
	private boolean done;

	TileLayer(Sprite sprite, int x, int y) {
		source = sprite;
		offsetX = x;
		offsetY = y;
	}

	/** Plays sequence seq from its first frame, loops times (-1 for ever). */
	void setSequence(int seq, int loops) {
		sequence = seq;
		this.loops = loops;
		frame = time = played = 0;
		done = false;
	}

	private short[] frames() {
		return sequence < source.sequences.length ? source.sequences[sequence] : new short[0];
	}

	int getFrameCount() {
		return frames().length >> 1;
	}

	/** Shows frame index of the sequence (the last one for index past it). */
	void seek(int index) {
		frame = Math.max(0, Math.min(index, getFrameCount() - 1));
	}

	/** Moves the animation on by ms milliseconds; a finished one stays on its last frame. */
	void advance(int ms) {
		short[] seqFrames = frames();
		if (done || seqFrames.length == 0) {
			return;
		}
		time += ms;
		while (time >= Math.max(1, seqFrames[frame * 2 + 1])) {
			time -= Math.max(1, seqFrames[frame * 2 + 1]);
			if (++frame == seqFrames.length >> 1) {
				if (loops != -1 && ++played >= loops) {
					frame--;
					done = true;
					return;
				}
				frame = 0;
			}
		}
	}

	boolean isDone() {
		return done;
	}

	void draw() {
		short[] seqFrames = frames();
		if (seqFrames.length > 0) {
			source.drawFrame(MathUtil.graphics, seqFrames[frame * 2], offsetX, offsetY, 0, 0, 0);
		}
	}

	// ---- the tile layers of a level

	/**
	 * Per layer: [0] [1] tile width and height, [2] [3] width and height in tiles, [4] [5] view
	 * width and height, [12] [13] scroll x and y in pixels.
	 */
	static int[][] layerState = new int[2][14];
	private static byte[][] tiles = new byte[2][], flags = new byte[2][];
	private static Sprite[] tilesets = new Sprite[2];

	/** Layers show a view of viewW by viewH pixels, in tiles of tileW by tileH. */
	static void allocate(int viewW, int viewH, int tileW, int tileH) {
		for (int i = 0; i < layerState.length; i++) {
			int[] state = layerState[i];
			state[0] = tileW;
			state[1] = tileH;
			state[4] = viewW;
			state[5] = viewH;
		}
	}

	/**
	 * Loads layer from the level chunks size (u16 width, u16 height in tiles), values (a byte per
	 * tile, row by row) and flags (a byte per tile); tileset draws it. alt, the tile size (16),
	 * mode and the last argument (0) change nothing.
	 */
	static void loadLayer(int layer, byte[] size, byte[] values, byte[] tileFlags, Sprite tileset, boolean alt, int tileSize, int mode, int unused) {
		int[] state = layerState[layer];
		state[2] = size[0] & 0xFF | (size[1] & 0xFF) << 8;
		state[3] = size[2] & 0xFF | (size[3] & 0xFF) << 8;
		state[12] = state[13] = 0;
		tiles[layer] = values;
		flags[layer] = tileFlags;
		tilesets[layer] = tileset;
	}

	static void clearLayer(int layer) {
		tiles[layer] = flags[layer] = null;
		tilesets[layer] = null;
		layerState[layer][2] = layerState[layer][3] = layerState[layer][12] = layerState[layer][13] = 0;
	}

	/**
	 * Called with 0 on the return from the pause menu; a layer keeps its tiles and scroll through
	 * the pause and drawLayer draws it whole, so nothing needs resetting.
	 */
	static void resetLayers(int layer) {
	}

	/** Scrolls layer to (x, y), kept inside the layer: 0 to its size less the view. */
	static void scroll(int layer, int x, int y) {
		int[] state = layerState[layer];
		state[12] = Math.max(0, Math.min(x, state[2] * state[0] - state[4]));
		state[13] = Math.max(0, Math.min(y, state[3] * state[1] - state[5]));
	}

	static int getScrollY(int layer) {
		return layerState[layer][13];
	}

	/** The tile value at tile (tx, ty): 0xFF for no tile (also off the layer). */
	static int getTileValue(int layer, int tx, int ty) {
		int[] state = layerState[layer];
		return tx < 0 || ty < 0 || tx >= state[2] || ty >= state[3] ? 0xFF : tiles[layer][ty * state[2] + tx] & 0xFF;
	}

	/** The tile's flags at tile (tx, ty): bit 0 mirrored left-right, bit 1 top-bottom (0 off the layer). */
	static int getTileFlag(int layer, int tx, int ty) {
		int[] state = layerState[layer];
		return tx < 0 || ty < 0 || tx >= state[2] || ty >= state[3] ? 0 : flags[layer][ty * state[2] + tx] & 0xFF;
	}

	/** Draws the part of layer the view shows at its scroll position on MathUtil.graphics. */
	static void drawLayer(int layer) {
		int[] state = layerState[layer];
		int tw = state[0], th = state[1];
		for (int ty = state[13] / th; ty * th < state[13] + state[5] && ty < state[3]; ty++) {
			for (int tx = state[12] / tw; tx * tw < state[12] + state[4] && tx < state[2]; tx++) {
				int tile = getTileValue(layer, tx, ty), tileFlags = getTileFlag(layer, tx, ty);
				if (tile != 0xFF) {
					// a mirrored tile is drawn about its far edge, as Game.repaintArea does
					tilesets[layer].drawFrame(MathUtil.graphics, tile, tx * tw - state[12] + ((tileFlags & 1) != 0 ? tw : 0),
							ty * th - state[13] + ((tileFlags & 2) != 0 ? th : 0), tileFlags, 0, 0);
				}
			}
		}
	}
}
