/*
 * Turns an avatar's name and two-color background into the string 0,<name>,#RRGGBB,#RRGGBB and
 * parses it back, falling back to a shared default avatar for text in any other layout.
 */
package app.ui.util

import android.graphics.Color

internal class Avatar(val name: String, val background: AvatarBackground) {

    internal fun encode(): String {
        return StringBuilder()
            .append("0").append(',')
            .append(name).append(',')
            .append(String.format("#%06X", 0xFFFFFF and background.startColor)).append(',')
            .append(String.format("#%06X", 0xFFFFFF and background.endColor))
            .toString()
    }

    override fun toString(): String {
        return encode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        return if (other is Avatar) {
            this.name == other.name && this.background == other.background
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return name.hashCode() * 31 + background.hashCode()
    }

    class AvatarParser {
        fun parse(avatarString: String): Avatar {
            val data = avatarString.split(",")
            // A name with a comma splits into more than four fields and falls back to
            // defaultAvatar, while a bad color in the right layout throws from parseColor.
            return if (data.size == 4 && data[0] == "0") {
                val bgStart = Color.parseColor(data[2])
                val bgEnd = Color.parseColor(data[3])
                Avatar(data[1], AvatarBackground(bgStart, bgEnd))
            } else {
                defaultAvatar
            }
        }
    }

    companion object {
        internal val parser = AvatarParser()
        internal val defaultBackground = AvatarBackground(-1447447, -1447447)
        internal val defaultAvatar = Avatar("archer", defaultBackground)
    }
}
