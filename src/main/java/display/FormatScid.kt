package display

/** A profile's id as shown in place of a missing name. */
fun formatScid(scid: String): String = scid
