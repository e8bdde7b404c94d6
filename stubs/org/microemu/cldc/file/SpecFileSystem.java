package org.microemu.cldc.file;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * STUB for the host, not part of the suite: MicroEmulator 2.0.4's JSR-75 file connection made to
 * follow the specification where the suite relies on it. openOutputStream(offset) overwrites from
 * offset in place (MicroEmulator's truncates the file there) and openOutputStream() overwrites from
 * the start (MicroEmulator's truncates the file). Everything else is MicroEmulator's.
 * <p>
 * Register it with {@code --impl org.microemu.cldc.file.SpecFileSystem}; the root folder comes from
 * the parameter or system property {@code fsRoot} (default ~/.microemulator/filesystem), and
 * file:///e:/x is the file ROOT/e:/x.
 */
public class SpecFileSystem implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		String root = parameters == null ? null : (String) parameters.get("fsRoot");
		if (root == null) {
			root = System.getProperty("fsRoot");
		}
		final String fsRoot = root;
		// replacing the "file" protocol unloads a registered FileSystem with its registry, so both are set here
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				if (!name.startsWith("file://")) {
					throw new IOException("Invalid Protocol " + name);
				}
				return new SpecFileConnection(fsRoot, name.substring("file://".length()));
			}
		});
		ImplFactory.register(FileSystemRegistryDelegate.class, new FileSystemRegistryImpl(fsRoot, null));
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	static class SpecFileConnection extends FileSystemFileConnection {
		private final File file;

		SpecFileConnection(String fsRoot, String name) throws IOException {
			super(fsRoot, name, null);
			file = new File(getRoot(fsRoot), name.substring(name.indexOf('/') + 1));
		}

		public OutputStream openOutputStream() throws IOException {
			return openOutputStream(0);
		}

		public OutputStream openOutputStream(long offset) throws IOException {
			if (!exists() || isDirectory()) {
				throw new IOException("Not a file: " + getURL());
			}
			final RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.seek(offset);
			return new OutputStream() {
				public void write(int b) throws IOException {
					raf.write(b);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					raf.write(b, off, len);
				}

				public void close() throws IOException {
					raf.close();
				}
			};
		}
	}
}
