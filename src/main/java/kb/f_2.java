package kb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;

/**
 * Input stream over a file: reads come straight from the wrapped FileInputStream.
 */
public final class f_2 extends FilterInputStream {
    public final File file;

    public f_2(FileInputStream in, File file) {
        super(in);
        this.file = file;
    }

    public static final class a_2 {
        public static f_2 a(FileInputStream in, File file) {
            return new f_2(in, file);
        }
    }
}
