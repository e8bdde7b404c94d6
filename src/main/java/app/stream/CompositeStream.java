/*
 * Presents a parent byte source with one region replaced by a piece, as a seekable stream of its
 * own; a chain of these, each wrapping the previous, records successive edits over a root source.
 * Reads map this stream's own position to the parent for bytes before start, to the piece for
 * bytes in [start, end), and back to the parent, shifted by shift, for bytes from end on. setPiece
 * fixes that mapping and clearState removes it so reads pass straight through. Every read seeks
 * the parent first, so the parent's own cursor is never relied on.
 */
package app.stream;

import java.io.IOException;
import java.util.Vector;

/**
 * Streams data in pieces:
 * root (parent)
 * |- versioned pieces
 * + edited piece
 */
public final class CompositeStream extends ByteSource {
	
	/**
	 * Cursor of this view, kept in [0, length()] by seek and independent of the parent's cursor.
	 */
	private int position;
	private ByteSource parent;
	private ByteSource piece;
	private int markPos;
	/**
	 * Size change the piece makes, and also the amount subtracted from positions at or past end to
	 * reach the parent; 0 while no piece is set.
	 */
	private int shift;
	private int start, end;
	private int pieceLength;
	/**
	 * Parent offset where the parent resumes after the piece; start and pieceOffset bound the
	 * parent range the piece replaces.
	 */
	private int pieceOffset;
	
	public CompositeStream(ByteSource parent) {
		this.parent = parent;
		this.position = 0;
		this.markPos = 0;
		clearState();
	}

	/**
	 * Appends the chain root-first: ancestors recurse before this adds itself, so index 0 is the
	 * level wrapping the root source and the last element is this.
	 */
	public void collectPieces(Vector result) {
		if (parent instanceof CompositeStream) {
			((CompositeStream)parent).collectPieces(result);
		}
		result.addElement(this);
	}
	
	/**
	 * Walks parents until the first one that is not a CompositeStream and returns that source
	 * itself.
	 */
	public ByteSource getRoot() {
		CompositeStream root = this;
		while (root.parent instanceof CompositeStream) {
			root = ((CompositeStream)root.parent);
		}
		return root.parent;
	}

	/**
	 * Example: a 100-byte parent, a 5-byte piece, start 10 and offset 20 give end 15 and shift 5 -
	 * 20 + 10 = -5. length() is then 95, and position 15 reads parent byte 20. The returned value
	 * is that size change.
	 */
	public int setPiece(ByteSource piece, int start, int offset) {
		this.piece = piece;
		this.start = start;
		this.pieceOffset = offset;
		this.pieceLength = piece.length();
		this.end = this.start + this.pieceLength;
		this.shift = this.pieceLength - this.pieceOffset + this.start;
		return this.shift;
	}

	public int setPieceFromBytes(byte[] piece, int start, int offset) {
		return setPiece(new ByteArraySource(piece), start, offset);
	}

	/**
	 * A pieceLength of -1 is what switches the read methods to pass-through, and with shift 0
	 * length() equals the parent's length.
	 */
	private void clearState() {
		this.piece = null;
		System.gc();
		this.end = this.start = this.pieceOffset = this.pieceLength = -1;
		this.shift = 0;
	}
	
	/**
	 * Calculates the size of stored bytes
	 */
	public int getStoredSize() {
		// Sums one term per chain level, recursing to the root first; the term depends on the sign
		// of shift, and with no size change only the piece length counts. commitPieces compares
		// this total with length() to choose between rewriting in place and a full copy.
		int bytes = parent instanceof CompositeStream ? ((CompositeStream)parent).getStoredSize() : 0;
		if (shift > 0) {
			bytes += (shift + (parent.length() - pieceOffset) + pieceLength);
		} else if (shift < 0) {
			bytes += (parent.length() - pieceOffset + pieceLength);
		} else {
			bytes += pieceLength;
		}
		return bytes;
	}
	
	public ByteSource getPiece() {
		return piece;
	}

	/**
	 * Byte-array pieces hand back their array; any other piece is rewound to 0 and copied into a
	 * new ByteArraySource.
	 */
	public byte[] toBytes() {
		if (piece instanceof ByteArraySource) {
			return ((ByteArraySource)piece).getBytes();
		} else {
			piece.seek(0);
			return new ByteArraySource(piece, true, false).getBytes();
		}
	}

	public int getStart() {
		return start;
	}
	
	public int getPieceOffset() {
		return pieceOffset;
	}
	
	//
	// stream operations
	//

	public int available() {
		return length() - position;
	}

	public void close() {
		clearState();
	}
	
	/**
	 * readLimit is ignored: positions are plain numbers mapped again on each read, so reset can
	 * return to any marked position.
	 */
	public void mark(int readLimit) {
		markPos = position;
	}

	public int read() throws IOException {
		// A negative pieceLength means no piece is set, and positions map to the parent unchanged.
		if (pieceLength >= 0) {
			if (position < start) {
				parent.seek(position++);
				return parent.read();
			} else if (position < end) {
				piece.seek(position++ - start);
				return piece.read();
			} else {
				// Past the piece the parent offset is position - shift; with the example in
				// setPiece, position 15 maps to 15 - (-5) = 20.
				parent.seek(position - shift);
				position++;
				return parent.read();
			}
		} else {
			parent.seek(position++);
			return parent.read();
		}
	}
	
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (pieceLength < 0) {
			parent.seek(position);
			int read = parent.read(b, off, len);
			if (read > 0) {
				position += read;
			}
			return read;
		} else {
			int total = 0;
			int available;
			// Clamping len to available() keeps the loop from reading past the view's end; at the
			// end the method returns -1 instead of 0.
			if ((available = available()) > 0) {
				if (len > available) {
					len = available;
				}
				// Each pass reads from one region at most, stopping at start or end, so a single
				// call can span the parent head, the piece and the parent tail in order.
				while (len > 0) {
					int read;
					if (position < start) {
						int bytes;
						if ((bytes = start - position) > len) {
							bytes = len;
						}
						parent.seek(position);
						read = parent.read(b, off, bytes);
					} else if (position < end) {
						int bytes;
						if ((bytes = end - position) > len) {
							bytes = len;
						}
						piece.seek(position - start);
						read = piece.read(b, off, bytes);
					} else {
						parent.seek(position - shift);
						read = parent.read(b, off, len);
					}
					position += read;
					total += read;
					off += read;
					len -= read;
				}
			} else {
				return -1;
			}
			return total;
		}
	}

	public void reset() {
		position = markPos;
	}
	
	public long skip(long n) {
		if (n > available()) {
			n = available();
		}
		position += n;
		return n;
	}

	/**
	 * Clamps to [0, length()] and moves only this view's cursor; the parent is sought on the next
	 * read.
	 */
	public void seek(int position) {
		if (position == this.position) {
			return;
		} else if (position < 0) {
			position = 0;
		} else if (position > length()) {
			position = length();
		}
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * The length follows the parent's, so a change in a lower level also changes it.
	 */
	public int length() {
		return parent.length() + shift;
	}
	
	//
	// file operations
	//
	
	public void reopen() {
		// File operations pass down the chain until they reach the root source.
		parent.reopen();
	}
	
	public void closeStream() throws IOException {
		parent.closeStream();
	}
	
	public void open() {
		parent.open();
	}
}
