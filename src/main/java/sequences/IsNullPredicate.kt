package sequences

/**
 * A predicate function that returns `true` if its argument is null.
 */
internal val IsNullPredicate = { element : Any? -> element == null }
