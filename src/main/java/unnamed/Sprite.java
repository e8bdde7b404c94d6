package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite of a resource package: rectangles (modules) of a PNG, frames made of modules, and
 * animations (sequences) of frames with their durations; optionally a bitmap font whose frames
 * are the glyphs. Palettes are recoloured copies of the PNG. The chunk layout is in the README.
 */
class Sprite {
	/** Size of the text measureText measured last. */
	static int textWidth, textHeight;
	/** Fonts: width of a space (and of a character the font has no glyph for). */
	int charSpacing;
	/** Fonts: pixels between two lines. */
	int lineSpacing;
	/** Sequence s: frame, milliseconds, frame, milliseconds, ... */
	short[][] sequences;
	/** Frame f has partCounts[f] parts from partOffsets[f] in partIndices (their module), partX, partY. */
	byte[] partCounts;
	int[] partOffsets;
	byte[] partIndices;
	/** Type of each module: 0 a rectangle of the PNG, 2 a box that is never drawn. */
	byte[] moduleTypes;
	private short[] partX, partY, modX, modY, modW, modH;
	/** Fonts: the character of glyph frame i (empty when the sprite is no font). */
	private char[] glyphs;
	private int fontHeight;
	/** Palette p: {alpha or -1, from colour, to colour, from, to, ...}. */
	private int[][] palettes;
	private Image png;
	private Image[] images;
	private int palette;
	private byte[][] maps = new byte[0][];
	private int map = -1;

	/** drawRegion transforms for flags 0-3: none, mirror, mirror and turn by 180 (a flip top-bottom), turn by 180. */
	private static final int[] TRANSFORMS = {0, 2, 1, 3};
	private byte[] data;
	private int pos;

	private int read(int byteCount) {
		int value = 0;
		for (int i = 0; i < byteCount; i++) {
			value |= (data[pos++] & 0xFF) << (i << 3);
		}
		return value;
	}

	void load(byte[] bytes, int offset) {
		data = bytes;
		pos = offset;
		int n = read(2);
		moduleTypes = new byte[n];
		modX = new short[n];
		modY = new short[n];
		modW = new short[n];
		modH = new short[n];
		for (int m = 0; m < n; m++) {
			moduleTypes[m] = (byte) read(1);
			modX[m] = (short) read(2);
			modY[m] = (short) read(2);
			modW[m] = (short) read(2);
			modH[m] = (short) read(2);
		}
		partCounts = new byte[read(2)];
		partOffsets = new int[partCounts.length];
		n = read(2);
		partIndices = new byte[n];
		partX = new short[n];
		partY = new short[n];
		for (int f = 0, parts = 0; f < partCounts.length; parts += partCounts[f++] & 0xFF) {
			partCounts[f] = (byte) read(1);
			partOffsets[f] = parts;
		}
		for (int i = 0; i < n; i++) {
			partIndices[i] = (byte) read(1);
			partX[i] = (short) read(2);
			partY[i] = (short) read(2);
		}
		sequences = new short[read(2)][];
		for (int s = 0; s < sequences.length; s++) {
			short[] seq = sequences[s] = new short[read(1) * 2];
			for (int i = 0; i < seq.length; i++) {
				seq[i] = (short) read(2);
			}
		}
		n = read(1);
		palettes = new int[Math.max(1, n)][];
		palettes[0] = new int[] {-1};
		for (int p = 0; p < n; p++) {
			int[] pal = palettes[p] = new int[1 + read(1) * 2];
			pal[0] = -1;
			for (int i = 1; i < pal.length; i++) {
				pal[i] = read(3);
			}
		}
		glyphs = new char[read(2)];
		if (glyphs.length > 0) {
			charSpacing = read(1);
			lineSpacing = read(1);
		}
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = (char) read(2);
			fontHeight = Math.max(fontHeight, getFrameHeight(i));
		}
		n = read(4);
		png = Image.createImage(bytes, pos, n);
		images = new Image[palettes.length];
		data = null;
	}

	/** Builds the image of palette pal (the other arguments are always 0, -1, -1). */
	void buildPalette(int pal, int a, int b, int c) {
		if (pal < images.length) {
			images[pal] = build(pal);
		}
	}

	private Image build(int paletteId) {
		int[] pal = palettes[paletteId];
		if (pal.length == 1 && pal[0] < 0) {
			return png;
		}
		int w = png.getWidth(), h = png.getHeight();
		int[] argb = new int[w * h];
		png.getRGB(argb, 0, w, 0, 0, w, h);
		for (int i = 0; i < argb.length; i++) {
			int pixel = argb[i];
			for (int j = 1; j < pal.length; j += 2) {
				if ((pixel & 0xFFFFFF) == pal[j]) {
					pixel = pixel & 0xFF000000 | pal[j + 1];
					break;
				}
			}
			argb[i] = pal[0] >= 0 && pixel >>> 24 != 0 ? pal[0] << 24 | pixel & 0xFFFFFF : pixel;
		}
		return Image.createRGBImage(argb, w, h, true);
	}

	/** Palette pal draws with the given opacity (0-255) once its image is built. */
	void setPaletteAlpha(int pal, int alpha) {
		palettes[pal][0] = alpha;
	}

	/** Palette pal draws the PNG's own colours once its image is built. */
	void resetPalette(int pal) {
		palettes[pal] = new int[] {-1};
	}

	/** Drops the PNG; palettes whose image was not built draw with a built one. */
	void finish() {
		png = null;
	}

	void release() {
		png = null;
		images = null;
		maps = null;
	}

	void setPalette(int pal) {
		palette = pal < images.length && pal >= 0 ? pal : 0;
	}

	/** Fonts: palette i paints the white pixels of the glyphs in colours[i] (0xRGB, 4 bits each). */
	void setPalette(short[] colours) {
		palettes = new int[colours.length][];
		for (int i = 0; i < colours.length; i++) {
			int c = colours[i];
			palettes[i] = new int[] {-1, 0xFFFFFF, (c >> 8 & 15) * 0x110000 | (c >> 4 & 15) * 0x1100 | (c & 15) * 0x11};
		}
		images = new Image[colours.length];
		palette = 0;
	}

	/** Selects module map i (loaded by loadMap), or none if it is not loaded. */
	void setModuleMap(int i) {
		map = i;
	}

	/** Module map i: byte j is the module drawn in place of module j. */
	void loadMap(int i, byte[] bytes) {
		if (i >= maps.length) {
			byte[][] grown = new byte[i + 1][];
			System.arraycopy(maps, 0, grown, 0, maps.length);
			maps = grown;
		}
		maps[i] = bytes;
	}

	private Image image() {
		Image img = images[palette];
		if (img == null && png != null) {
			img = images[palette] = build(palette);
		}
		for (int i = 0; img == null; i++) {
			img = images[i];
		}
		return img;
	}

	/** Draws frame at (x, y); flags bit 0 mirrors it left-right and bit 1 top-bottom about (x, y). */
	void drawFrame(Graphics g, int frame, int x, int y, int flags, int a, int b) {
		for (int part = 0; part < (partCounts[frame] & 0xFF); part++) {
			drawPart(g, frame, part, x, y, flags, a, b);
		}
	}

	void drawPart(Graphics g, int frame, int part, int x, int y, int flags, int a, int b) {
		int i = partOffsets[frame] + part;
		int module = partIndices[i] & 0xFF;
		if (map >= 0 && map < maps.length && maps[map] != null && module < maps[map].length) {
			module = maps[map][module] & 0xFF;
		}
		int w = modW[module], h = modH[module];
		if (moduleTypes[module] == 2 || w <= 0 || h <= 0) {
			return;
		}
		x = (flags & 1) != 0 ? x - partX[i] - w : x + partX[i];
		y = (flags & 2) != 0 ? y - partY[i] - h : y + partY[i];
		g.drawRegion(image(), modX[module], modY[module], w, h, TRANSFORMS[flags & 3], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Edge of frame's box: 0 left, 1 top, 2 right, 3 bottom (0 for a frame without parts). */
	private int bound(int frame, int edge) {
		int result = 0;
		for (int part = 0; part < (partCounts[frame] & 0xFF); part++) {
			int i = partOffsets[frame] + part, module = partIndices[i] & 0xFF;
			int coord = edge == 0 ? partX[i] : edge == 1 ? partY[i] : edge == 2 ? partX[i] + modW[module] : partY[i] + modH[module];
			result = part == 0 || (edge < 2 ? coord < result : coord > result) ? coord : result;
		}
		return result;
	}

	int getFrameHeight(int frame) {
		return bound(frame, 3) - bound(frame, 1);
	}

	// ---- fonts: glyph i is frame i; a glyph advances the pen by its frame's width, a space (or a
	// character without a glyph) by charSpacing

	int getCharSpacing() {
		return charSpacing;
	}

	/** Height of a line of text (without lineSpacing). */
	int getLineHeight() {
		return fontHeight;
	}

	int getLineGap() {
		return lineSpacing;
	}

	private int glyph(char c) {
		for (int k = 0; k < 2; k++, c = Character.toUpperCase(c)) {
			for (int i = 0; i < glyphs.length; i++) {
				if (glyphs[i] == c) {
					return i;
				}
			}
		}
		return -1;
	}

	private int charWidth(char c) {
		int frame = glyph(c);
		return c == '\n' ? 0 : c == ' ' || frame < 0 ? charSpacing : bound(frame, 2) - bound(frame, 0);
	}

	private int width(String text, int from, int to) {
		int w = 0;
		for (int i = from; i < to; i++) {
			w += charWidth(text.charAt(i));
		}
		return w;
	}

	/** Sets textWidth to the widest line of text and textHeight to its lines' height (lines is always null). */
	void measureText(String text, short[] lines) {
		short[] table = splitLines(text, Short.MAX_VALUE);
		textWidth = 0;
		for (int i = 0; i < table[0]; i++) {
			textWidth = Math.max(textWidth, table[i * 2 + 2]);
		}
		textHeight = Math.max(1, table[0]) * (fontHeight + lineSpacing) - lineSpacing;
	}

	/**
	 * Breaks text into lines no wider than maxWidth (at spaces where it can, and at every '\n').
	 * Table: [count, (end, width) per line]; a line runs from the previous line's end (0 for the
	 * first), less one leading ' ' or '\n', to its end (exclusive). An empty line has width 0.
	 */
	short[] splitLines(String text, int maxWidth) {
		short[] table = new short[1];
		int start = 0, len = text.length();
		while (start < len) {
			int end = start, w = 0, space = -1;
			while (end < len && text.charAt(end) != '\n') {
				int cw = charWidth(text.charAt(end));
				if (w + cw > maxWidth && end > start) {
					if (text.charAt(end) != ' ' && space > start) {
						end = space;
					}
					break;
				}
				space = text.charAt(end) == ' ' ? end : space;
				w += cw;
				end++;
			}
			int lineCount = table[0];
			short[] grown = new short[lineCount * 2 + 3];
			System.arraycopy(table, 0, grown, 0, table.length);
			grown[0] = (short) (lineCount + 1);
			grown[lineCount * 2 + 1] = (short) end;
			grown[lineCount * 2 + 2] = (short) width(text, start, end);
			table = grown;
			start = end;
			if (start < len && (text.charAt(start) == ' ' || text.charAt(start) == '\n')) {
				start++;
			}
		}
		return table;
	}

	private static int lineStart(String text, int from) {
		return from < text.length() && (text.charAt(from) == ' ' || text.charAt(from) == '\n') ? from + 1 : from;
	}

	/** text with a '\n' wherever splitLines breaks it. */
	String wrapText(String text, int maxWidth) {
		short[] table = splitLines(text, maxWidth);
		StringBuffer out = new StringBuffer();
		for (int i = 0, from = 0; i < table[0]; from = table[i * 2 + 1], i++) {
			out.append(i > 0 ? "\n" : "").append(text.substring(i > 0 ? lineStart(text, from) : 0, table[i * 2 + 1]));
		}
		return out.toString();
	}

	/** Draws the lines of text (split at '\n') in a block anchored at (x, y) by a Graphics anchor. */
	void drawText(Graphics g, String text, int x, int y, int anchor) {
		drawLines(g, text, splitLines(text, Short.MAX_VALUE), x, y, 0, Short.MAX_VALUE, anchor, -1);
	}

	/** As drawText (the flag is always true). */
	void drawString(Graphics g, String text, int x, int y, int anchor, boolean flag) {
		drawText(g, text, x, y, anchor);
	}

	/**
	 * Draws lines first to first + count - 1 of the splitLines table lines in a block anchored at
	 * (x, y); each line is aligned by its width (the last argument is always -1).
	 */
	void drawLines(Graphics g, String text, short[] lines, int x, int y, int first, int count, int anchor, int c) {
		int last = Math.min(lines[0], first + count), step = fontHeight + lineSpacing;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= ((last - first) * step - lineSpacing) / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= (last - first) * step - lineSpacing;
		}
		for (int i = first; i < last; i++, y += step) {
			int w = lines[i * 2 + 2];
			int px = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
			for (int k = i == 0 ? 0 : lineStart(text, lines[i * 2 - 1]); k < lines[i * 2 + 1]; k++) {
				char ch = text.charAt(k);
				int f = glyph(ch);
				if (f >= 0) {
					drawFrame(g, f, px - bound(f, 0), y, 0, 0, 0);
				}
				px += charWidth(ch);
			}
		}
	}
}
