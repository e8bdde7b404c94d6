package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Player;

/**
 * The game's sounds: sound i is chunk i of package "/3", its type (0 audio/x-wav, 1 audio/midi,
 * 2 audio/amr, 3 silent) byte i of the sound header "/0". The game plays them (Game.playSound),
 * one at a time through player.
 */
final class SoundPlayer {
	static InputStream[] soundStreams;
	static int[] soundSizes;
	static byte[] soundTypes = new byte[37];
	/** The sound player holds, or -1. */
	static int activeSound = -1;
	static Player player;

	private SoundPlayer() {
	}

	/** Loads sound i from package pkg unless it is loaded. */
	static void loadSound(String pkg, int i) {
		if (soundStreams[i] == null) {
			MathUtil.openFile(pkg);
			soundStreams[i] = new ByteArrayInputStream(MathUtil.readChunk(i));
			soundSizes[i] = MathUtil.lastChunkSize;
			MathUtil.closeFile();
		}
	}

	/** Stops the playing sound; playing the same sound again resumes it. */
	static void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	/** Stops and frees the player (at exit). */
	static void release() {
		stop();
		if (player != null) {
			player.close();
		}
		player = null;
		activeSound = -1;
	}
}
