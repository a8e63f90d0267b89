package files;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The open input stream of a file, read in ranges and closed once.
 */
public final class FileSource implements Closeable {
    private final InputStream stream;

    private FileSource(InputStream stream) {
        this.stream = stream;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return stream.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    public static final class Factory {
        private Factory() {
        }

        /** The source of {@code file}, read through {@code stream}. */
        public static FileSource create(InputStream stream, File file) {
            return new FileSource(stream);
        }
    }
}
