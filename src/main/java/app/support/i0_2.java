package app.support;

/** A traced transaction, known by its name. */
public interface i0_2 {
  String getName();
}
