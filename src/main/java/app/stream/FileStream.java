/*
 * Reads a FileConnection as a positioned byte source, keeping the offset itself because an
 * InputStream only skips forward. Forward seeks skip; backward seeks either reset to a mark placed
 * at offset 0 when the stream was opened, or reopen the file and skip from the start. The object
 * is closed once file is null and paused while only stream is null: closeStream pauses, and open
 * or reopen resume at the saved offset. Checked exceptions from the connection leave methods
 * without a throws clause through rethrow.
 */
package app.stream;

import app.stream.io.FileConnection;

import java.io.IOException;
import java.io.InputStream;

public final class FileStream extends ByteSource {
	
	private FileConnection file;
	private InputStream stream;
	private int position;
	/**
	 * True when the open stream supports mark, in which case a mark sits at offset 0.
	 */
	private boolean markable;
	private int markPos;

	public FileStream(FileConnection file) throws IOException {
		close();
		this.file = file;
		this.open();
		this.position = 0;
		this.markPos = this.position;
	}

	public FileConnection getFile() {
		return file;
	}
	
	private void checkOpen() {
		if (file == null) {
			throw rethrow(new IOException("Stream is closed"));
		}
	}
	
	/**
	 * Closed (no file) and paused (no stream) are reported as different IOExceptions, thrown
	 * unchecked.
	 */
	private void checkReady() {
		checkOpen();
		if (stream == null) {
			throw rethrow(new IOException("Stream is paused"));
		}
	}
	
	public int available() {
		checkReady();
		return (int)(file.getSize() - position);
	}

	public void close() throws IOException {
		closeStream();
		file = null;
	}
	
	public void mark(int readLimit) {
		markPos = position;
	}

	public int read() throws IOException {
		checkReady();
		// Checking available() first returns -1 at end of file without touching the stream.
		if (available() > 0) {
			position++;
			return stream.read();
		} else {
			return -1;
		}
	}
	
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		checkReady();
		int available;
		if ((available = available()) > 0) {
			if (len > available) {
				len = available;
			}
			// The underlying read may give fewer bytes than asked for; position moves by what it gave.
			len = stream.read(b, off, len);
			position += len;
			return len;
		} else {
			return -1;
		}
	}
	
	public void reset() {
		checkReady();
		seek(markPos);
	}
	
	public long skip(long n) throws IOException {
		checkReady();
		if (n > available()) {
			n = available();
		}
		// The underlying skip may move less than asked, and position advances only by what it
		// reports.
		n = stream.skip(n);
		position += n;
		return n;
	}

	public void seek(int position) {
		try {
			checkReady();
			if (position == this.position) {
				return;
			} else if (position < 0) {
				position = 0;
			} else if (position > length()) {
				position = length();
			}
			// Backward: rewind to offset 0, by reset when a mark exists or else by reopening, then
			// skip to the target, so position becomes what skip actually covered.
			if (position < this.position) {
				if (markable) {
					stream.reset();
				} else {
					stream.close();
					stream = file.openInputStream();
				}
				position = (int) stream.skip(position);
			} else {
				// Forward: skip only the gap from the current offset.
				position = this.position + (int) stream.skip(position - this.position);
			}
			this.position = position;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int getPosition() {
		return position;
	}

	public int length() {
		checkReady();
		return (int)file.getSize();
	}
	
	//
	// file operations
	//
	
	public void reopen() {
		try {
			checkReady();
			int pos = this.position;
			this.position = 0;
			stream.close();
			stream = file.openInputStream();
			// available() here sees position 0, so the mark limit is the file size plus 256,
			// enough to reset from anywhere in the file.
			if (markable = stream.markSupported()) {
				stream.mark(available() + 256);
			}
			seek(pos);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public void closeStream() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
	
	public void open() {
		checkOpen();
		// position is zeroed because the new stream starts at offset 0; seek(pos) then moves it
		// back to the saved offset, and does nothing when that offset is 0.
		int pos = this.position;
		this.position = 0;
		stream = file.openInputStream();
		if (markable = stream.markSupported()) {
			stream.mark(available() + 256);
		}
		seek(pos);
	}

	/**
	 * Rethrows an exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so the Throwable is thrown unchanged, checked or not; the
		// RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
		// the branch end.
		throw (T) thrown;
	}
}
