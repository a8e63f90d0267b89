/*
 * A three-argument function interface whose apply returns an R.
 */
package app.functional

fun interface TripleArgAction<P1, P2, P3, R> {
  fun apply(p1: P1, p2: P2, p3: P3): R
}
