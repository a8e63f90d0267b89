package storage;

import java.io.File;

/**
 * Decides whether a value may be stored in a file, given the file and the one it replaces.
 */
public interface FileAcceptor {
    boolean accept(Object value, File file, File otherFile);
}
