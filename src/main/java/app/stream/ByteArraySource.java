package app.stream;

/**
 * Bytes held in memory.
 */
public final class ByteArraySource extends ByteSource {

	private byte[] data;
	private int position;

	public ByteArraySource(byte[] data) {
		this.data = data;
	}

	/**
	 * Reads source into memory: from its current position to its end if rest, else all of it;
	 * closes it afterwards if close.
	 */
	public ByteArraySource(ByteSource source, boolean rest, boolean close) {
		try {
			if (!rest) {
				source.seek(0);
			}
			byte[] bytes = new byte[source.available()];
			int filled = 0, read;
			while (filled < bytes.length && (read = source.read(bytes, filled, bytes.length - filled)) > 0) {
				filled += read;
			}
			if (close) {
				source.close();
			}
			this.data = bytes;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public byte[] getBytes() {
		return data;
	}

	public int available() {
		return data.length - position;
	}

	public int read() {
		return position < data.length ? data[position++] & 0xFF : -1;
	}

	public int read(byte[] b, int off, int len) {
		if (position >= data.length) {
			return -1;
		}
		if (len > data.length - position) {
			len = data.length - position;
		}
		System.arraycopy(data, position, b, off, len);
		position += len;
		return len;
	}

	public void seek(int position) {
		this.position = position < 0 ? 0 : position > data.length ? data.length : position;
	}

	public int length() {
		return data.length;
	}

	public void reopen() {
	}

	public void open() {
	}

	public void closeStream() {
	}

	/**
	 * Rethrows an exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
