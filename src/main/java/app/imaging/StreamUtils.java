package app.imaging;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

/**
 * Utility methods for dealing with Java data streams.
 */
public final class StreamUtils {

  /**
   * Close a {@link Closeable} quietly. Catches any errors from {@link Closeable#close()} and silently discards them.
   *
   * @param closeable the {@link Closeable} to be closed, may be null.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Exception e) {
        //Do nothing.
      }
    }
  }

  /**
   * Copy the contents of a given input stream into an output stream and flush the output stream. Neither stream is
   * closed.
   *
   * @param source      the source stream.
   * @param destination the destination stream to copy to.
   * @param cancel      optional support to cancel the copy.
   * @return false if the copy was aborted, true otherwise.
   * @throws IOException if reading or writing fails.
   */
  public static boolean copyStream(InputStream source, BufferedOutputStream destination, CancelSignal cancel)
      throws IOException {
    // Expected total size, used for the progress check
    int available = source.available();
    // available() is only an estimate and may be 0; 500 * 1024 bytes is then assumed, used solely
    // as the progress denominator.
    final int bufferSize = available > 0 ? available : 500 * 1024;
    // Reads always go in 32 KiB chunks, whatever the expected size.
    final byte[] buffer = new byte[32 * 1024];

    // Report starting
    if (shouldAbort(cancel, 0, bufferSize)) {
      return false;
    }

    int read, total = 0;
    while ((read = source.read(buffer, 0, buffer.length)) != -1) {

      // Copy
      destination.write(buffer, 0, read);
      total += read;

      // Report progress
      if (shouldAbort(cancel, total, bufferSize)) {
        // On abort the destination keeps what was already written and is not flushed.
        return false;
      }
    }

    // Flush the destination
    destination.flush();
    return true;
  }

  /**
   * Checks if the copy should abort or not: it does when the task may not go on and less than 75 percent
   * has been copied.
   *
   * @param cancel the cancel signal
   * @param total  the total bytes read
   * @param size   the resource size
   * @return whether the copy should abort or not
   */
  public static boolean shouldAbort(CancelSignal cancel, int total, int size) {
    if (cancel != null) {
      // Any non-null signal must be the image loader's copy listener, or this cast throws.
      IoUtils.CopyListener task = (IoUtils.CopyListener) cancel;
      boolean proceed = task.onBytesCopied(total, size);
      // Percent copied: 400 KiB of an expected 500 KiB gives 80, so no abort; past 75 percent a
      // copy is allowed to finish.
      if (!proceed && (total * 100 / size) < 75) {
        return true;
      }
    }
    return false;
  }

  /**
   * Wraps the cancel signal from the system.
   */
  public interface CancelSignal {
  }
}
