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

	/** Shows frame i of the sequence (the last one for i past it). */
	void seek(int i) {
		frame = Math.max(0, Math.min(i, getFrameCount() - 1));
	}

	/** Moves the animation on by ms milliseconds; a finished one stays on its last frame. */
	void advance(int ms) {
		short[] f = frames();
		if (done || f.length == 0) {
			return;
		}
		time += ms;
		while (time >= Math.max(1, f[frame * 2 + 1])) {
			time -= Math.max(1, f[frame * 2 + 1]);
			if (++frame == f.length >> 1) {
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
		short[] f = frames();
		if (f.length > 0) {
			source.drawFrame(MathUtil.graphics, f[frame * 2], offsetX, offsetY, 0, 0, 0);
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
			int[] s = layerState[i];
			s[0] = tileW;
			s[1] = tileH;
			s[4] = viewW;
			s[5] = viewH;
		}
	}

	/**
	 * Loads layer from the level chunks size (u16 width, u16 height in tiles), values (a byte per
	 * tile, row by row) and flags (a byte per tile); tileset draws it. alt, the tile size (16),
	 * mode and the last argument (0) change nothing.
	 */
	static void loadLayer(int layer, byte[] size, byte[] values, byte[] tileFlags, Sprite tileset, boolean alt, int tileSize, int mode, int unused) {
		int[] s = layerState[layer];
		s[2] = size[0] & 0xFF | (size[1] & 0xFF) << 8;
		s[3] = size[2] & 0xFF | (size[3] & 0xFF) << 8;
		s[12] = s[13] = 0;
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
		int[] s = layerState[layer];
		s[12] = Math.max(0, Math.min(x, s[2] * s[0] - s[4]));
		s[13] = Math.max(0, Math.min(y, s[3] * s[1] - s[5]));
	}

	static int getScrollY(int layer) {
		return layerState[layer][13];
	}

	/** The tile value at tile (tx, ty): 0xFF for no tile (also off the layer). */
	static int getTileValue(int layer, int tx, int ty) {
		int[] s = layerState[layer];
		return tx < 0 || ty < 0 || tx >= s[2] || ty >= s[3] ? 0xFF : tiles[layer][ty * s[2] + tx] & 0xFF;
	}

	/** The tile's flags at tile (tx, ty): bit 0 mirrored left-right, bit 1 top-bottom (0 off the layer). */
	static int getTileFlag(int layer, int tx, int ty) {
		int[] s = layerState[layer];
		return tx < 0 || ty < 0 || tx >= s[2] || ty >= s[3] ? 0 : flags[layer][ty * s[2] + tx] & 0xFF;
	}

	/** Draws the part of layer the view shows at its scroll position on MathUtil.graphics. */
	static void drawLayer(int layer) {
		int[] s = layerState[layer];
		int tw = s[0], th = s[1];
		for (int ty = s[13] / th; ty * th < s[13] + s[5] && ty < s[3]; ty++) {
			for (int tx = s[12] / tw; tx * tw < s[12] + s[4] && tx < s[2]; tx++) {
				int v = getTileValue(layer, tx, ty), f = getTileFlag(layer, tx, ty);
				if (v != 0xFF) {
					// a mirrored tile is drawn about its far edge, as Game.repaintArea does
					tilesets[layer].drawFrame(MathUtil.graphics, v, tx * tw - s[12] + ((f & 1) != 0 ? tw : 0),
							ty * th - s[13] + ((f & 2) != 0 ? th : 0), f, 0, 0);
				}
			}
		}
	}
}
