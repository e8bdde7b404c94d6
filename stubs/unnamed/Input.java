package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the in-game promotion (an ad module that is not rebuilt). It makes no network
 * calls: its menu entry opens a plain screen with the title and "no offers", and the back key
 * leads back to the menu.
 */
final class Input {
	private static int width, height;
	private static String title = "";

	private Input() {
	}

	static void init(MIDlet midlet, Object config, int w, int h) {
		width = w;
		height = h;
	}

	/** 0: the menu keeps its promotion entry. */
	static int platformId() {
		return 0;
	}

	static boolean isViewportActive() {
		return false;
	}

	static boolean hasNewContent() {
		return false;
	}

	static boolean hasSaveData() {
		return false;
	}

	static void begin(String pageTitle, int page) {
		title = pageTitle;
	}

	/** Only back (0x1a) is taken: it leaves the screen. */
	static boolean isActionPressed(int action) {
		return action == 0x1a;
	}

	static void render(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0x202040);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);
		g.drawString(title, width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("no offers", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
	}

	static void setActive(boolean active) {
	}
}
