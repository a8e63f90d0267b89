package app.gamelist

class ScoreComparator<T> : Comparator<T> {
    /**
     * o2 is passed before o1, the reverse of the compare arguments.
     */
    override fun compare(o1: T, o2: T) = compareValues((o2 as NamedRow).score, (o1 as NamedRow).score)
}
