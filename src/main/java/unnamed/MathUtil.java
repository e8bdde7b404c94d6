package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The game's base: a full-screen 240x320 canvas whose frame loop calls update() about every
 * 50 ms with the back buffer in graphics, plus the keys, resource packages, texts, record store
 * and integer math the game uses. Resource packages are laid out as the README describes.
 */
abstract class MathUtil extends Canvas implements Runnable {
	static final int screenWidth = 240, screenHeight = 320;
	/** -1 ends the loop: releaseResources(), then the MIDlet's notifyDestroyed(). */
	static int appState;
	static boolean isReleased;
	static MIDlet midlet;
	static Object configData;
	static String charEncoding = "UTF-8";
	/** The back buffer the game draws on during update(). */
	static Graphics graphics;
	/** Milliseconds since the previous frame. */
	static int frameDelta;
	/** True for one frame after the game was hidden, shown, paused or resumed. */
	static boolean wasInterrupted;

	private static MathUtil self;
	private static Display display;
	private static Image buffer;
	private static Thread loop;
	private static boolean paused, interruptPending;

	MathUtil(Object midlet, Object display) {
		MathUtil.midlet = (MIDlet) midlet;
		MathUtil.display = (Display) display;
		self = this;
	}

	void init() {
		setFullScreenMode(true);
		buffer = Image.createImage(screenWidth, screenHeight);
		graphics = buffer.getGraphics();
		clearKeys();
		appState = 0;
		loop = new Thread(this);
		loop.start();
	}

	void resume() {
		display.setCurrent(this);
		paused = false;
		interruptPending = true;
	}

	void pause() {
		paused = true;
		interruptPending = true;
		SoundPlayer.stop();
	}

	/** Stops the loop for good (the MIDlet is being destroyed) and releases the resources. */
	static void shutdown() {
		loop = null;
		if (self != null) {
			self.releaseResources();
		}
	}

	/** One frame of the game: logic and drawing on graphics. */
	abstract void update();

	protected void releaseResources() {
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (loop == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			if (appState == -1) {
				releaseResources();
				midlet.notifyDestroyed();
				return;
			}
			if (!paused) {
				frameDelta = (int) (now - last);
				nextFrameKeys();
				try {
					update();
				} catch (Exception e) {
					e.printStackTrace();
				}
				repaint();
				serviceRepaints();
			}
			last = now;
			try {
				Thread.sleep(Math.max(1, now + 50 - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void showNotify() {
		interruptPending = true;
	}

	protected void hideNotify() {
		interruptPending = true;
	}

	// ---- keys: game codes 1-4 up/down/left/right, 5 fire, 6+d keypad digit d, 17 '*', 18 left soft key, 19 right soft key

	/** MIDP key code, game key pairs; looked up before the keypad digits and the game actions. */
	private static int[] keyTable = {'*', 17, -6, 18, -7, 19};
	/** Presses not yet handed to a frame, one per frame. */
	private static final int[] pressQueue = new int[8];
	private static int queued, heldBits, pressedKey = -1, frameHeld;

	/** Maps MIDP key code code to game key gameKey (the flag is not used). */
	static void bindKey(boolean flag, int code, int gameKey) {
		int length = keyTable.length;
		int[] grown = new int[length + 2];
		System.arraycopy(keyTable, 0, grown, 0, length);
		grown[length] = code;
		grown[length + 1] = gameKey;
		keyTable = grown;
	}

	private int gameKey(int code) {
		for (int i = keyTable.length - 2; i >= 0; i -= 2) {
			if (keyTable[i] == code) {
				return keyTable[i + 1];
			}
		}
		if (code >= '0' && code <= '9') {
			return 6 + code - '0';
		}
		switch (getGameAction(code)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 3;
		case RIGHT:
			return 4;
		case FIRE:
			return 5;
		}
		return -1;
	}

	protected void keyPressed(int code) {
		int key = gameKey(code);
		if (key >= 0) {
			synchronized (pressQueue) {
				if (queued < pressQueue.length) {
					pressQueue[queued++] = key;
				}
				heldBits |= 1 << key;
			}
		}
	}

	protected void keyReleased(int code) {
		int key = gameKey(code);
		if (key >= 0) {
			synchronized (pressQueue) {
				heldBits &= ~(1 << key);
			}
		}
	}

	/** Hands the oldest waiting press to this frame; a key counts as held in the frame it was pressed. */
	private static void nextFrameKeys() {
		synchronized (pressQueue) {
			pressedKey = -1;
			if (queued > 0) {
				pressedKey = pressQueue[0];
				System.arraycopy(pressQueue, 1, pressQueue, 0, --queued);
			}
			frameHeld = heldBits | (pressedKey < 0 ? 0 : 1 << pressedKey);
			wasInterrupted = interruptPending;
			interruptPending = false;
		}
	}

	/** The game key pressed for this frame, or -1. */
	static int getPressedKey() {
		return pressedKey;
	}

	/** A game key held in this frame (the lowest), or -1. */
	static int getHeldKey() {
		for (int k = 0; k < 32; k++) {
			if (isKeyDown(k)) {
				return k;
			}
		}
		return -1;
	}

	static boolean isKeyDown(int key) {
		return (frameHeld & 1 << key) != 0;
	}

	static boolean wasKeyPressed(int key) {
		return pressedKey == key;
	}

	/** Drops the waiting presses and this frame's pressed and held keys. */
	static void clearKeys() {
		synchronized (pressQueue) {
			queued = heldBits = frameHeld = 0;
			pressedKey = -1;
		}
	}

	// ---- drawing on the back buffer

	static void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	static void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	static void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	static void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
		graphics.fillRoundRect(x, y, w, h, aw, ah);
	}

	static void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
		graphics.drawRoundRect(x, y, w, h, aw, ah);
	}

	// ---- resource packages: u16 chunk count n, n+1 u32 offsets from the file start, the chunks

	private static byte[] openPackage;
	static int lastChunkSize;
	private static Object[] resources = new Object[0], texts = new Object[0];

	static void openFile(String name) {
		openPackage = readAll(name);
	}

	static void closeFile() {
		openPackage = null;
	}

	/** Chunk i of the open package. */
	static byte[] readChunk(int i) {
		byte[] bytes = chunk(openPackage, i);
		lastChunkSize = bytes.length;
		return bytes;
	}

	/** Loads chunks first to last of a package: text chunks into the texts, others as resources. */
	static void loadPackageRange(String name, int first, int last) {
		byte[] pkg = readAll(name);
		for (int i = first; i <= last; i++) {
			byte[] bytes = chunk(pkg, i);
			if (bytes[0] == 0) {
				int id = littleEndian(bytes, 1, 2), count = littleEndian(bytes, 3, 2);
				texts = fit(texts, id + count);
				for (int offset = 5; count-- > 0; offset += 2 + littleEndian(bytes, offset, 2)) {
					texts[id++] = text(bytes, offset + 2, littleEndian(bytes, offset, 2));
				}
			} else {
				short[] words = new short[(bytes.length - 1) / 2];
				for (int k = 0; k < words.length; k++) {
					words[k] = (short) littleEndian(bytes, 1 + 2 * k, 2);
				}
				resources = fit(resources, i + 1);
				resources[i] = words;
			}
		}
	}

	static void loadTextPackage(String name, int i) {
		loadPackageRange(name, i, i);
	}

	/** Resource chunk i of the last loadPackageRange that had it. */
	static Object getResource(int i) {
		return resources[i];
	}

	/** Loads the sound header: chunk 0 holds one type byte per sound. */
	static void openArchive(String name) {
		SoundPlayer.soundTypes = chunk(readAll(name), 0);
	}

	/** The name of the text package of a language, without the "/". */
	static String toFileName(int language) {
		return String.valueOf(40 + language);
	}

	/** Text id, or "#id" when no loaded text has it. */
	static String getString(int id) {
		return id >= 0 && id < texts.length && texts[id] != null ? (String) texts[id] : "#".concat(String.valueOf(id));
	}

	private static byte[] readAll(String name) {
		try {
			InputStream in = MathUtil.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	private static byte[] chunk(byte[] pkg, int i) {
		int start = littleEndian(pkg, 2 + 4 * i, 4);
		byte[] bytes = new byte[littleEndian(pkg, 6 + 4 * i, 4) - start];
		System.arraycopy(pkg, start, bytes, 0, bytes.length);
		return bytes;
	}

	/** The size-byte little-endian number at bytes[offset]. */
	private static int littleEndian(byte[] bytes, int offset, int size) {
		int value = 0;
		while (--size >= 0) {
			value = value << 8 | bytes[offset + size] & 255;
		}
		return value;
	}

	private static String text(byte[] bytes, int offset, int length) {
		try {
			return new String(bytes, offset, length, charEncoding);
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	private static Object[] fit(Object[] array, int size) {
		if (array.length >= size) {
			return array;
		}
		Object[] grown = new Object[size];
		System.arraycopy(array, 0, grown, 0, array.length);
		return grown;
	}

	// ---- record store: one record per store

	/** The record of store name, or null when there is none. */
	static byte[] readRecord(String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			try {
				return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	static void writeRecord(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try {
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	// ---- math: 8.8 fixed point, angles in angleSteps per turn, cosines x256

	static final int angleSteps = 256, quarterAngle = 64;
	private static final int[] COS = new int[angleSteps];
	static {
		for (int i = 0; i < angleSteps; i++) {
			COS[i] = (int) Math.floor(Math.cos(i * 2 * Math.PI / angleSteps) * 256 + 0.5);
		}
	}
	static Random random = new Random();
	/** The last number random(min, max) gave. */
	static int randomValue;

	static int fromFixed(int v) {
		return v >> 8;
	}

	/** a / b in 8.8 fixed point. */
	static int fixedDiv(int a, int b) {
		return (a << 8) / b;
	}

	static int difference(int a, int b) {
		return a - b;
	}

	static int addOffset(int a, int b) {
		return a + b;
	}

	static int subtractOffset(int a, int b) {
		return a - b;
	}

	static int isqrt(int n) {
		int r = 0;
		for (int bit = 1 << 30; bit != 0; bit >>>= 2) {
			if (n >= r + bit) {
				n -= r + bit;
				r = (r >> 1) + bit;
			} else {
				r >>= 1;
			}
		}
		return r;
	}

	static int cos(int angle) {
		return COS[angle & angleSteps - 1];
	}

	/** min up to max - 1; min when the range is empty. */
	static int random(int min, int max) {
		return randomValue = max > min ? min + random.nextInt(max - min) : min;
	}

	static void setRandomSeed(int seed) {
		random.setSeed(seed);
	}
}
