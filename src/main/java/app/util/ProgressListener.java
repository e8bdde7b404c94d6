package app.util;

/**
 * Told how far a long job (copyStream, commitPieces) has got; a total of -1 means unknown.
 */
public interface ProgressListener {

	void setTotal(int total);

	int getTotal();

	void setProgress(int done);

	void advance(int more);
}
