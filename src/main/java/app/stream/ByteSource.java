package app.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream of bytes that can be sought, measured, paused and resumed: the base of FileStream,
 * CompositeStream and ByteArraySource.
 */
public abstract class ByteSource extends InputStream {

	/** Moves to position, clamped to [0, length()]. */
	public abstract void seek(int position);

	/** The total number of bytes. */
	public abstract int length();

	/** Re-creates the underlying stream at the current position. */
	public abstract void reopen();

	/** Resumes the underlying stream at the position closeStream() left. */
	public abstract void open();

	/** Pauses the underlying stream; open() resumes it. */
	public abstract void closeStream() throws IOException;
}
