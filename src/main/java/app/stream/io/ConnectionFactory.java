package app.stream.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Opens and deletes files through JSR-75. Paths may be given as "file:///e:/x", "/e:/x" or "e:/x".
 */
public final class ConnectionFactory {

	private ConnectionFactory() {
	}

	public static FileConnection open(String path) throws IOException {
		return new JsrFile(url(path), Connector.READ_WRITE);
	}

	/** Deletes the file if it exists. */
	public static void delete(String path) throws IOException {
		javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection) Connector
				.open(url(path), Connector.READ_WRITE);
		try {
			if (fc.exists()) {
				fc.delete();
			}
		} finally {
			fc.close();
		}
	}

	/** A path (without leading '/') of a file that does not exist yet in the folder dirPath. */
	public static String fileFor(String dirPath, boolean temporary) throws IOException {
		String dir = url(dirPath).substring("file:///".length());
		for (int i = 0;; i++) {
			String path = dir + "~" + i + (temporary ? ".tmp" : "");
			if (!exists(path)) {
				return path;
			}
		}
	}

	/**
	 * Opens a separate read-only connection just to ask, then closes it.
	 */
	private static boolean exists(String path) throws IOException {
		javax.microedition.io.file.FileConnection fc = (javax.microedition.io.file.FileConnection) Connector
				.open(url(path), Connector.READ);
		boolean exists = fc.exists();
		fc.close();
		return exists;
	}

	/** Opens the file at path again, in mode. */
	public static FileConnection reopenAt(String path, int mode) {
		// The checked IOException from the constructor is rethrown unchecked, so callers need not
		// catch it.
		try {
			return new JsrFile(url(path), mode);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static String url(String path) {
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return "file:///" + path;
	}

	/**
	 * Rethrows an exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so a checked exception passes through undeclared. The
		// RuntimeException return type lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}

	private static final class JsrFile implements FileConnection {

		private javax.microedition.io.file.FileConnection fc;
		private final int mode;
		private String url;

		JsrFile(String url, int mode) throws IOException {
			this.url = url;
			this.mode = mode;
			this.fc = (javax.microedition.io.file.FileConnection) Connector.open(url, mode);
		}

		public long getSize() {
			try {
				return fc.fileSize();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}

		public void setSize(long newSize) throws IOException {
			if (mode == Connector.READ) {
				// JSR-75 refuses this on a read-only connection; MicroEmulator does not check.
				throw new javax.microedition.io.file.IllegalModeException();
			}
			// Growing writes zeros from the old end: going from 10 to 16 bytes writes 6 zero bytes
			// at offset 10.
			long oldSize = fc.fileSize();
			if (newSize <= oldSize) {
				fc.truncate(newSize);
			} else {
				OutputStream os = fc.openOutputStream(oldSize);
				os.write(new byte[(int) (newSize - oldSize)]);
				os.close();
			}
		}

		public InputStream openInputStream() {
			try {
				return fc.openInputStream();
			} catch (Throwable e) {
				throw rethrow(e);
			}
		}

		public OutputStream openOutputStream() throws IOException {
			return fc.openOutputStream();
		}

		public OutputStream openOutputStream(long offset) throws IOException {
			return fc.openOutputStream(offset);
		}

		public String getPath() {
			return fc.getPath();
		}

		public String getName() {
			return fc.getName();
		}

		public void create() throws IOException {
			fc.create();
		}

		public void rename(String newName) throws IOException {
			// getPath ends in '/', so path + newName is the new file's path in the same folder.
			String path = fc.getPath();
			// JSR-75 refuses a name that is taken; MicroEmulator would replace that file.
			if (exists(path + newName)) {
				throw new IOException(newName + " exists");
			}
			fc.rename(newName);
			// The connection is reopened at the new url with the same mode, so later calls act on
			// the renamed file.
			fc.close();
			url = url(path + newName);
			fc = (javax.microedition.io.file.FileConnection) Connector.open(url, mode);
		}

		/**
		 * Nothing to flush here, because the streams write straight to the file.
		 */
		public void commit() {
		}

		/**
		 * Sets fc to null so a second close does nothing; an IOException on close is ignored.
		 */
		public void close() {
			if (fc != null) {
				try {
					fc.close();
				} catch (IOException e) {
				}
				fc = null;
			}
		}
	}
}
