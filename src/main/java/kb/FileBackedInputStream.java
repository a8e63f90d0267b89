package kb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;

/**
 * Input stream over a file: reads come straight from the wrapped FileInputStream.
 */
public final class FileBackedInputStream extends FilterInputStream {
    public final File file;

    public FileBackedInputStream(FileInputStream in, File file) {
        super(in);
        this.file = file;
    }

    public static final class a_2 {
        public static FileBackedInputStream a(FileInputStream in, File file) {
            return new FileBackedInputStream(in, file);
        }
    }
}
