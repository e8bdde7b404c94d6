/*
 * Gathers static helpers: little-endian integer reading and writing, resource loading, random
 * numbers and index shuffling, parsing with defaults, date, duration and number formatting, and
 * file-name checks. The largest part saves an edited CompositeStream chain back to its file.
 * commitPieces either replays each level's replacement into the file in place through
 * rewriteBlock, or writes the whole view to a temporary file that takes the original's place, and
 * then closes every piece. Shared state is the Random used by both random helpers, the batchWrites
 * switch, the timestampPattern and the lazily cached Object class used for resources.
 */
package app.util;

import app.stream.ByteSource;
import app.stream.CompositeStream;
import app.stream.FileStream;
import app.stream.TextTemplate;
import app.stream.io.ConnectionFactory;
import app.stream.io.FileConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Utility functions.
 */
public final class AppUtils {
	
	/**
	 * getTitle picks an entry by index, so reordering this array changes which title each index
	 * gives.
	 */
	public static final String[] labels = {
		"Ca\u0300i \u0111\u0103\u0323t", "\u01afa thi\u0301ch", "Chi\u0309 mu\u0323c",
		"\u0110i\u00ea\u0300u chi\u0309nh", "B\u00f4\u0323 nh\u01a1\u0301 hi\u0300nh",
		"Bi\u00ea\u0309u t\u01b0\u01a1\u0323ng MIDlet", "B\u00f4\u0323 nh\u01a1\u0301",
		"\u0110i\u0323nh da\u0323ng t\u00ea\u0323p", "Bi\u00ea\u0309u t\u01b0\u01a1\u0323ng", "M\u00e2\u0303u",
		"Ph\u00f4ng", "Th\u00ea\u0309 loa\u0323i"
	};

	private static Random random = new Random();

	/**
	 * When true, commitPieces rewrites the base file in place if getStoredSize() is below
	 * length(); when false it always goes through a temporary file.
	 */
	public static boolean batchWrites = true;

	/**
	 * formatTimestampName replaces the tokens [Y], [y], [M], [D], [h], [m] and [s]; the default
	 * gives six digits, an underscore and six more digits.
	 */
	public static String timestampPattern = "[y][M][D]_[h][m][s]";
	
	/**
	 * Allocates 64 KiB blocks and keeps them reachable in blocks until an OutOfMemoryError, then
	 * returns the amount reached; the blocks become garbage on return. The result is a multiple of
	 * 65536, e.g. three successful blocks give 196608.
	 */
	public static int measureFreeMemory(int max, int step) {
		int mem = 0;
		Vector blocks = new Vector();
		try {
			for (;;) {
				byte[] chunk = new byte[65536];
				blocks.addElement(chunk);
				mem += 65536;
			}
		} catch (OutOfMemoryError e) { }
		return mem;
	}

	/**
	 * Java evaluates operands left to right, so the first byte read becomes the low byte: bytes
	 * 0x01 0x02 0x00 0x00 give 513.
	 */
	public static int readIntLE(InputStream is) throws IOException {
		return (is.read() & 0xFF) 
				| ((is.read() & 0xFF) << 8) 
				| ((is.read() & 0xFF) << 16)
				| ((is.read() & 0xFF) << 24);
	}

	/**
	 * The result is unsigned, from 0 to 65535.
	 */
	public static int readShortLE(InputStream is) throws IOException {
		return (is.read() & 0xFF) | ((is.read() & 0xFF) << 8);
	}
	
	/**
	 * Writes the low byte first, the inverse of readIntLE; the last shift is unsigned, so it needs
	 * no mask. 513 is written as 0x01 0x02 0x00 0x00.
	 */
	public static void writeIntLE(OutputStream os, int val) throws IOException {
		os.write(val & 0xFF);
		os.write((val >> 8) & 0xFF);
		os.write((val >> 16) & 0xFF);
		os.write(val >>> 24);
	}
	
	/**
	 * Only the low 16 bits of val are written.
	 */
	public static void writeShortLE(OutputStream os, int val) throws IOException {
		os.write(val & 0xFF);
		os.write((val >> 8) & 0xFF);
	}
	
	private static Class objectClass;
	
	/**
	 * Gets a resource as stream.
	 */
	public static InputStream getResourceStream(String resource) {
		// Class.getResourceAsStream resolves a name without a leading slash relative to the
		// class's package, so the slash makes the lookup start at the classpath root.
		if (!resource.startsWith("/")) {
			resource = "/" + resource;
		}
		if (objectClass == null) {
			objectClass = loadClass("java.lang.Object");
		}
		return objectClass.getResourceAsStream(resource);
	}
	
    /**
     * Turns the checked ClassNotFoundException into an error, so getResourceStream needs no throws
     * clause.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
	/** 
	 * Gets a random integer value between a minimum and a maximum (inclusive). 
	 */
	public static int randomInRange(int min, int max) {
        // Masking clears the sign bit so the remainder is never negative; min 3 and max 5 take the
        // remainder modulo 3 and yield 3, 4 or 5.
        return min + (random.nextInt() & Integer.MAX_VALUE) % (max - min + 1);
	}
	
	/**
	 * Picks random non-conflicted indices [0 ... max].
	 */
	public static int[] pickRandomIndices(int min, int max, int step) {
		// Returns a permutation of 0..max. Each draw starts at a random slot and, if it is taken,
		// probes upward for even starts or downward for odd ones, wrapping around, to the nearest
		// free slot. There are as many draws as slots, so a free slot always exists and each value
		// appears once. With max 2, drawing 1, then 1 again (probed down to 0), gives 1, 0 and
		// then 2 whatever the third draw is.
		boolean[] taken = new boolean[max + 1];
		int[] result = new int[taken.length];
		for (int i = 0; i < taken.length; i++) {
			taken[i] = false;
		}
		for (int i = 0; i < result.length; i++) {
			int index = (random.nextInt() & Integer.MAX_VALUE) % taken.length;
			if ((index & 0x01) == 0) {
				while (taken[index]) {
					index += 1;
					if (index >= taken.length) {
						index = 0;
					}
				}
			} else {
				while (taken[index]) {
					index -= 1;
					if (index < 0) {
						index = taken.length - 1;
					}
				}
			}
			result[i] = index;
			taken[index] = true;
		}
		return result;
	}

	/**
	 * Any exception, whether for null or for malformed text, gives the default.
	 */
	public static float parseFloatOr(String value, float defaultValue) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int parseIntOr(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * Parsing as a long and then narrowing accepts every eight-digit hex value: ffffffff gives -1
	 * and 80000000 gives Integer.MIN_VALUE.
	 */
	public static int parseHexOr(String value, int defaultValue) {
		try {
			return (int)Long.parseLong(value, 16);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * A null or blank message falls back to the exception's class name; otherwise the trimmed
	 * message is returned.
	 */
	public static String getErrorMessage(Throwable err) {
		String msg = err.getMessage();
		if (msg != null && msg.trim().length() > 0) {
			return msg.trim();
		} else {
			return err.getClass().getName();
		}
	}

	/**
	 * factor is 10 to the power of scale, and floor(value * factor + 0.5) / factor rounds half up.
	 * Double.toString adds no trailing zeros, so 2.5 at scale 2 gives 2.5.
	 */
	public static String formatDecimal(double value, int scale) {
		int factor = 1;
		for (int i = 0; i < scale; i++) {
			factor *= 10;
		}
		// At scale 0 the result is printed as an int, so 7.5 gives 8 with no decimal part.
		if (scale == 0) {
			// The result is rounded half up; formatDecimal(2.345, 2) gives 2.35 with factor = 100.
			return Integer.toString((int)(Math.floor(value * factor + 0.5) / factor));
		} else {
			return Double.toString(Math.floor(value * factor + 0.5) / factor);
		}
	}

	/**
	 * Returns a new Vector holding the enumeration's elements in their order.
	 */
	public static Vector toVector(Enumeration enumeration, Vector result) {
		Vector elements = new Vector();
		while (enumeration.hasMoreElements()) {
			elements.addElement(enumeration.nextElement());
		}
		return elements;
	}

	/**
	 * Any Throwable, linkage errors during loading included, counts as absent.
	 */
	public static boolean classExists(String className) {
		try {
			return Class.forName(className) != null;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * progress must not be null. Its total starts as is.available(); once more bytes have been
	 * copied than that estimate, the total is set to -1 one time and no longer checked. Copying
	 * ends when read returns 0 or -1, and the byte count is returned.
	 */
	public static int copyStream(InputStream is, OutputStream os, ProgressListener progress) {
		try {
			byte[] buffer = new byte[65536];
			int total = 0;
			progress.setTotal(is.available());
			int count;
			boolean checkTotal = true;
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
				total += count;
				if (checkTotal && progress.getTotal() < total) {
					progress.setTotal(-1);
					checkTotal = false;
				}
				progress.setProgress(total);
			}
			return total;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Rewrite block of bytes.
	 */
	private static int rewriteBlock(FileConnection file, byte[] bytes, 
			int position, int end) {
		// Replaces the file range [position, end) with bytes, moving the tail so that it starts
		// right after them, and returns the size change: replacing 10 bytes with 4 returns -6. A
		// negative range length returns 0 and leaves the file alone.
		try {
			int replacedLength = end - position;
			int newLength = bytes.length;
			if (replacedLength < 0 || newLength < 0) {
				return 0;
			}
			
			FileStream baseStream = new FileStream(file);
			int size = baseStream.length();
			// baseStream now sits at the start of the tail, the bytes that have to move.
			baseStream.seek(end);
			// Shrinking copies the tail forward from end to position + newLength, then truncates
			// the file.
			if (newLength < replacedLength) {
				// shrinking, rewrite bytes after the replaced piece
				byte[] buffer = new byte[65536];
				OutputStream os = file.openOutputStream(position + newLength);
				while (baseStream.available() > 0) {
					os.write(buffer, 0, baseStream.read(buffer));
				}
				os.close();
				baseStream.close();
				file.setSize(size + newLength - replacedLength);
			} else if (newLength > replacedLength) {
				// enlarging, rewrite bytes after the replaced piece
				byte[] buffer = new byte[65536];
				// blockCount is the tail length divided by 65536, rounded up: a 100000-byte tail
				// gives 2 blocks, so block starts at 1.
				int block, blockCount = (baseStream.available() + buffer.length - 1) / buffer.length;
				block = blockCount - 1;
				if (blockCount > 0) {
					// block << 16 is block times 65536, the buffer size.
					int sizeShift = position + newLength + (block << 16) - size + 1;
					// sizeShift is positive exactly when the last block's destination is at or
					// past the current size; writing that many buffer bytes at the old end first
					// makes the file long enough that the destination lies inside it.
					if (sizeShift > 0) {
						OutputStream os = file.openOutputStream(size);
						while (sizeShift > 0) {
							os.write(buffer, 0, Math.min(sizeShift, buffer.length));
							sizeShift -= buffer.length;
						}
						os.close();
					}
					// Blocks move from last to first: each destination lies above its source, so
					// copying the front first would overwrite tail bytes not yet read. Example:
					// size 1000, position 100, end 110 and 20 new bytes give one block and
					// sizeShift -879, so the 890 tail bytes move from 110 to 120 with no growth
					// step.
					do {
						baseStream.seek(end + (block << 16));
						int readLength = baseStream.read(buffer);
						if (baseStream.getPosition() > size) {
							readLength -= baseStream.getPosition() - size;
						}
						OutputStream os = file.openOutputStream(position + newLength + (block << 16));
						os.write(buffer, 0, readLength);
						os.close();
					} while (--block >= 0);
				}
				baseStream.close();
			} else {
				baseStream.close();
			}
			
			// write bytes in one piece
			OutputStream os = file.openOutputStream(position);
			os.write(bytes);
			os.close();
			
			return newLength - replacedLength;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * Complete editing a file by using a composite stream.
	 */
	public static FileConnection commitPieces(FileConnection base, 
			CompositeStream cs, ProgressListener progress) {
		// Pieces arrive root-first, and each level's start and pieceOffset are offsets in the view
		// of the level below it. Applying rewriteBlock in that order turns the file into each view
		// in turn, ending with cs's content.
		try {
			Vector pieces = new Vector();
			cs.collectPieces(pieces);
			ByteSource piece;
			
			FileConnection result;
			// The in-place path needs batchWrites and a getStoredSize() below the view's length;
			// otherwise the whole view is copied.
			if (batchWrites && cs.getStoredSize() < cs.length()) {
				// replace bytes without temporary
				cs.getRoot().close();
				if (progress != null) {
					progress.setProgress(0);
					// On this path progress counts pieces, one per rewrite, not bytes.
					progress.setTotal(pieces.size());
				}
				base = ensureWritable(base);
				for (int i = 0; i < pieces.size(); i++) {
					CompositeStream edit = (CompositeStream)pieces.elementAt(i);
					rewriteBlock(base, edit.toBytes(), 
							edit.getStart(), edit.getPieceOffset());
					if (progress != null) {
						progress.advance(1);
					}
				}
				result = base;
			} else {
				// create temporary.
				String path = ConnectionFactory.fileFor(base.getPath(), true);
				FileConnection temp = ConnectionFactory
						.open("file:///" + path);
				temp.create();
				
				OutputStream os = temp.openOutputStream();
				// The copy starts from offset 0 wherever cs was left, and progress counts bytes.
				cs.seek(0);
				if (progress != null) {
					progress.setProgress(0);
					progress.setTotal(cs.length());
				}
				byte[] buffer = new byte[65536];
				int count;
				if (progress != null) {
					while (cs.available() > 0) {
						// count serves both as the write length and as the progress step.
						os.write(buffer, 0, count = cs.read(buffer));
						progress.advance(count);
					}
				} else {
					while (cs.available() > 0) {
						os.write(buffer, 0, cs.read(buffer));
					}
				}
				os.close();
				
				cs.getRoot().close();
				base = ensureWritable(base);
				String filename = base.getName();
				String basePath = base.getPath() + filename;
				// The base is committed, closed and deleted before the temporary file takes its name.
				base.commit();
				base.close();
				ConnectionFactory.delete(basePath);
				temp.rename(filename);
				result = temp;
			}
			
			// release pieces and delete their files
			for (int i = 0; i < pieces.size(); i++) {
				// Runs on both paths: each level is closed, and a file-backed piece has its file
				// deleted through ConnectionFactory before that connection is committed and
				// closed.
				CompositeStream edit = (CompositeStream)pieces.elementAt(i); 
				piece = edit.getPiece();
				edit.close();
				if (piece instanceof FileStream) {
					FileConnection dest = ((FileStream)piece).getFile();
					piece.close();
					ConnectionFactory.delete(
							dest.getPath() + dest.getName());
					dest.commit();
					dest.close();
				} else {
					piece.close();
				}
			}
			
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Re-opens a writable file.
	 */
	public static FileConnection ensureWritable(FileConnection file) {
		// Setting the size to its current value changes nothing but fails on a connection without
		// write access; in that case the connection is closed and the same path is reopened
		// read-write through ConnectionFactory.
		try {
			file.setSize(file.getSize());
			return file;
		} catch (Exception e) {
			String path = file.getPath() + file.getName();
			file.close();
			return ConnectionFactory.reopenAt(path, 
					Connector.READ_WRITE);
		}
	}
	
	/**
	 * Formats a file name from the current date/time.
	 */
	public static String formatTimestampName(long when) {
		String name = timestampPattern;
		Calendar calendar = Calendar.getInstance();
		// A negative value of when keeps the calendar's current time.
		if (when >= 0) {
			calendar.setTime(new Date(when));
		}
		
		// apply pattern
		String year = padInt(calendar.get(Calendar.YEAR), 2);
		// Keeps the last two digits of the year for [y].
		year = year.substring(year.length() - 2);
		// [Y] is replaced before [y], and tokens are case-sensitive, so [M] is the month and [m]
		// the minute; Calendar.MONTH is zero-based, hence the + 1.
		name = TextTemplate.replace(name, "[Y]", padInt(calendar.get(Calendar.YEAR), 4));
		name = TextTemplate.replace(name, "[y]", year);
		name = TextTemplate.replace(name, "[M]", padInt(calendar.get(Calendar.MONTH) + 1, 2));
		name = TextTemplate.replace(name, "[D]", padInt(calendar.get(Calendar.DAY_OF_MONTH), 2));
		name = TextTemplate.replace(name, "[h]", padInt(calendar.get(Calendar.HOUR_OF_DAY), 2));
		name = TextTemplate.replace(name, "[m]", padInt(calendar.get(Calendar.MINUTE), 2));
		name = TextTemplate.replace(name, "[s]", padInt(calendar.get(Calendar.SECOND), 2));
		
		return name;
	}
	
	/**
	 * Formats date+time of timestamp in milliseconds.
	 */
	public static String formatDateTime(long ts, boolean millis) {
		// Builds DD.MM.YYYY HH:MM:SS, plus .mmm when millis is set; a negative ts keeps the
		// current time. The capacity of 19 fits the form without milliseconds.
		Calendar calendar = Calendar.getInstance();
		if (ts >= 0) {
			calendar.setTime(new java.util.Date(ts));
		}
		StringBuffer buffer = new StringBuffer(19);
		int value;
		if ((value = calendar.get(Calendar.DAY_OF_MONTH)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		buffer.append('.');
		if ((value = calendar.get(Calendar.MONTH) + 1) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		buffer.append('.');
		buffer.append(calendar.get(Calendar.YEAR));
		buffer.append(' ');
		if ((value = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		buffer.append(':');
		if ((value = calendar.get(Calendar.MINUTE)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		buffer.append(':');
		if ((value = calendar.get(Calendar.SECOND)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		if (millis) {
			buffer.append('.');
			// Milliseconds are padded to three digits: 7 gives 007 and 42 gives 042.
			if ((value = calendar.get(Calendar.MILLISECOND)) < 10) {
				buffer.append('0');
				buffer.append('0');
			} else if (value < 100) {
				buffer.append('0');
			}
			buffer.append(value);
		}
		return buffer.toString();
	}
	
	/**
	 * Formats elapsed time in microseconds.
	 */
	public static String formatDuration(long microseconds) {
		// Negative durations give an empty string.
		if (microseconds < 0) {
			return "";
		}
		
		StringBuffer text = new StringBuffer();
		int seconds = (int)(microseconds / 1000000L);
		int minutes = seconds / 60;
		int second = seconds % 60;
		int hour = minutes / 60;
		int minute = minutes % 60;
		// Hours appear only when nonzero, and only then is the minute padded: 3725 seconds gives
		// 1:02:05, while 65 seconds gives 1:05.
		if (hour > 0) {
			text.append(hour);
			text.append(':');
			if (minute < 10) {
				text.append('0');
			}
		}
		text.append(minute);
		text.append(':');
		if (second < 10) {
			text.append('0');
		}
		text.append(second);
		return text.toString();
	}
	
	/**
	 * Gets current time (HH:MM).
	 */
	public static String getCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		StringBuffer buffer = new StringBuffer();
		int value;
		if ((value = calendar.get(Calendar.HOUR_OF_DAY)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		buffer.append(':');
		if ((value = calendar.get(Calendar.MINUTE)) < 10) {
			buffer.append('0');
		}
		buffer.append(value);
		return buffer.toString();
	}
	
	/**
	 * Appends "," to a long integer in every 3 digits.
	 */
	public static String formatWithCommas(long n) {
		// A negative value is formatted as its magnitude with a leading minus.
		if (n < 0) {
			return "-" + formatWithCommas(-n);
		}
		StringBuffer text = new StringBuffer();
		String group;
		// Groups are taken from the right and padded to three digits after their comma: 1002003
		// yields ,003, then ,002,003, and finally 1,002,003.
		while (n > 999) {
			text.insert(0, group = Long.toString(n % 1000));
			if (group.length() == 1) {
				text.insert(0, ",00");
			} else if (group.length() == 2) {
				text.insert(0, ",0");
			} else {
				text.insert(0, ",");
			}
			n /= 1000;
		}
		text.insert(0, Long.toString(n));
		return text.toString();
	}
	
	/**
	 * Appends "0" to integer.
	 */
	public static String padInt(int n, int length) {
		// Pads the magnitude and then adds the sign, so length counts digits only: -5 with length
		// 3 gives -005, and longer numbers are not cut.
		StringBuffer zeroes = new StringBuffer(length + 1);
		zeroes.append(Math.abs(n));
		while (zeroes.length() < length) {
			zeroes.insert(0, '0');
		}
		if (n < 0) {
			zeroes.insert(0, '-');
		}
		return zeroes.toString();
	}

	/**
	 * Gets extension of file.
	 */
	public static String getExtension(String path) {
		int pos;
		// Only the last path segment is searched, so dots in directory names are ignored. A name
		// with no dot comes back whole: /a/README gives README, and /a/b.tar.gz gives gz.
		if ((pos = path.lastIndexOf('/')) >= 0) {
			path = path.substring(pos + 1);
		}
		if ((pos = path.lastIndexOf('.')) >= 0) {
			return path.substring(pos + 1);
		} else {
			return path;
		}
	}
	
	/**
	 * Concatenates '.' to extension if necessary.
	 */
	public static String ensureDotPrefix(String ext) {
		// Null gives an empty string; jpg becomes .jpg, and .jpg is kept as it is.
		if (ext == null) {
			return "";
		} else if (ext.charAt(0) != '.') {
			ext = "." + ext;
		}
		return ext;
	}

	/**
	 * Calculates relative path.
	 */
	public static String relativePath(String path1, String path2) {
		// Compares ever longer trailing parts of both paths, one segment at a time from the end,
		// and returns the longest part they share, taken from path1: /x/a/b/ and /y/a/b/ give
		// a/b/. When even the last segments differ, matching stays -1 and path1 comes back whole.
		if (path1.equals(path2)) {
			return path1;
		}
		// A trailing slash is skipped in the search, so it stays part of the last segment.
		int lastSlash1 = path1.lastIndexOf('/', path1.endsWith("/") 
				? path1.length() - 2 : path1.length() - 1);
		int lastSlash2 = path2.lastIndexOf('/', path2.endsWith("/") 
				? path2.length() - 2 : path2.length() - 1);
		int matching = -1;
		while (path1.substring(lastSlash1 + 1).equals(path2.substring(lastSlash2 + 1))) {
			matching = lastSlash1;
			lastSlash1 = path1.lastIndexOf('/', lastSlash1 - 1);
			lastSlash2 = path2.lastIndexOf('/', lastSlash2 - 1);
		}
		return path1.substring(matching + 1);
	}
	
	/**
	 * Sanitizes filename for file system.
	 */
	public static String sanitizeFileName(String filename) {
		// Each of these nine characters becomes an underscore; isValidFileName checks the same
		// set, so the two lists must stay equal.
		char[] specials = "\\/:*?\"<>|".toCharArray();
		for (int i = 0; i < specials.length; i++) {
			filename = filename.replace(specials[i], '_');
		}
		return filename;
	}
	
	/**
	 * Checks if filename is acceptable on file system.
	 */
	public static boolean isValidFileName(String filename) {
		char[] specials = "\\/:*?\"<>|".toCharArray();
		for (int i = 0; i < specials.length; i++) {
			if (filename.indexOf(specials[i]) >= 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Constructs application title.
	 */
	public static String getTitle(int label) {
		// An index outside labels throws ArrayIndexOutOfBoundsException.
		return "GalbeZo_" + labels[label];
	}

	/**
	 * Rethrows an exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Same erased-cast rethrow as in FileStream: callers write throw rethrow(e), and the
		// caught Throwable leaves unchanged.
		throw (T) thrown;
	}
}
