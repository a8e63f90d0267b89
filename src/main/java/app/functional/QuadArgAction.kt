/*
 * A four-argument callback that is invoked like a function and returns nothing.
 */
package app.functional

internal fun interface QuadArgAction<P1, P2, P3, P4, R> {
  operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4)
}
