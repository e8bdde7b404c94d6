package app.stream;

import java.io.File;
import java.io.OutputStream;
import java.util.Collections;

import org.microemu.cldc.file.SpecFileSystem;

import app.stream.io.ConnectionFactory;
import app.stream.io.FileConnection;
import app.util.AppUtils;

/**
 * The file library at work (README): replaces a span of a file's bytes through FileStream and
 * CompositeStream and commits it with AppUtils.commitPieces, once in place and once through the
 * temporary file, reading the result back each time. Argument: the folder to use as JSR-75 root.
 */
public class SpliceExample {

    public static void main(String[] args) throws Exception {
        File root = new File(args.length > 0 ? args[0] : "target/example-fs");
        new File(root, "e:").mkdirs();
        new SpecFileSystem().registerImplementation(Collections.singletonMap("fsRoot", root.getAbsolutePath() + "/"));
        FileConnection file = ConnectionFactory.open("file:///e:/example.txt");
        if (file.getSize() > 0) file.setSize(0);
        else file.create();
        OutputStream os = file.openOutputStream();
        os.write("The quick brown fox jumps over the lazy dog.".getBytes());
        os.close();
        System.out.println("written:          " + read(file));
        file = splice(file, 10, 15, "red");  // a piece inside the file: rewritten in place
        System.out.println("in place:         " + read(file));
        file = splice(file, 0, 3, "A");      // a piece at the start: copied to a temporary file
        System.out.println("via a temporary:  " + read(file));
        System.out.println("files in " + new File(root, "e:") + ": " + String.join(", ", new File(root, "e:").list()));
        file.close();
    }

    /** Replaces bytes [start, end) of file by text. */
    static FileConnection splice(FileConnection file, int start, int end, String text) throws Exception {
        CompositeStream cs = new CompositeStream(new FileStream(file));
        cs.setPieceFromBytes(text.getBytes(), start, end);
        return AppUtils.commitPieces(file, cs, null);
    }

    static String read(FileConnection file) throws Exception {
        FileStream in = new FileStream(file);
        String text = new String(new ByteArraySource(in, false, false).getBytes());
        in.closeStream();
        return text;
    }
}
