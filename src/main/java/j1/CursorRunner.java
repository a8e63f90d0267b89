package j1;

import android.database.Cursor;

/** Runs a function over a database cursor and closes the cursor afterwards. */
public final class CursorRunner {

    /** A function from one value to another, as the store's queries apply them. */
    public interface a_2<T, U> {
        U apply(T t);
    }

    /** Applies fn to the cursor and closes the cursor, also when fn throws. */
    public static <T> T g(Cursor cursor, a_2<Cursor, T> fn) {
        try {
            return fn.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
