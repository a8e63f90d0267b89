package strings

/**
 * The address with its name part hidden but for the first and last letter, for showing it on screen:
 * "lea.m@example.com" gives "l***m@example.com". A name of one or two letters keeps only the first.
 */
fun maskEmail(email: String): String {
    val at = email.lastIndexOf('@')
    if (at <= 0) return email
    val name = email.substring(0, at)
    val masked = if (name.length <= 2) name.take(1) + "*".repeat(name.length - 1)
            else name.first() + "*".repeat(name.length - 2) + name.last()
    return masked + email.substring(at)
}
