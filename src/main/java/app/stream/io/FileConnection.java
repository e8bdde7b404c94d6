package app.stream.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file, opened by ConnectionFactory on JSR-75's javax.microedition.io.file.FileConnection.
 */
public interface FileConnection extends javax.microedition.io.Connection {

	long getSize();

	/** Shrinks or extends (with zeros) the file; fails on a connection that cannot write. */
	void setSize(long size) throws IOException;

	InputStream openInputStream();

	/** Overwrites from the start. */
	OutputStream openOutputStream() throws IOException;

	/** Overwrites from offset, keeping the bytes not written. */
	OutputStream openOutputStream(long offset) throws IOException;

	/** The folder, with a trailing '/': getPath() + getName() is the file's path. */
	String getPath();

	String getName();

	void create() throws IOException;

	/** Gives the file newName in its folder, where no file may have that name; the connection follows it. */
	void rename(String newName) throws IOException;

	/** Makes what was written durable. */
	void commit() throws IOException;

	void close();
}
