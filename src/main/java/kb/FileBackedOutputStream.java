/*
 * Pairs a file output stream with the File it writes to, so callers can read the target back from
 * the public field; the nested factory only calls the constructor.
 */
package kb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Output stream over a file: writes go straight to the wrapped FileOutputStream.
 */
public final class FileBackedOutputStream extends FilterOutputStream {
    public final File file;

    public FileBackedOutputStream(FileOutputStream out, File file) {
        super(out);
        this.file = file;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // FilterOutputStream's own version of this method writes one byte at a time through
        // write(int), so this override hands the whole range to the file stream in one call.
        out.write(b, off, len);
    }

    public static final class a_2 {
        public static FileBackedOutputStream a(FileOutputStream out, File file) {
            return new FileBackedOutputStream(out, file);
        }
    }
}
