package app.support;

/** A traced transaction, known by its name. */
public interface TracedTransaction {
  String getName();
}
