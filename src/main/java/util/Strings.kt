package util

/** Null for null or "", the string itself otherwise. */
fun String?.emptyToNull(): String? = if (isNullOrEmpty()) null else this
