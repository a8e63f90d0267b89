/*
 * Plays short sound effects through one SoundPool, keyed by SoundEffect. loadSound matches a file
 * to an effect and loads it once, and play later looks up that id. Both return early while sound
 * effects are off in settings, and both lock on the player while touching the map and pool.
 */
package app.sound

import android.media.AudioAttributes
import android.media.SoundPool
import com.sellerex.id.SupercellId
import java.io.File

class SoundPlayer {
    /**
     * Holds pool ids of loaded effects; an effect missing here plays nothing.
     */
    @JvmField
    val soundIds = LinkedHashMap<SoundEffect, Int>()
    @JvmField
    var soundPool = createSoundPool()

    fun play(effect: SoundEffect) {
        // The setting is checked before taking the lock, so disabled effects cost no
        // synchronization.
        if (!SupercellId.getSharedServices().settings.sfxEnabled) {
            return
        }
        synchronized(this) {
            val id = soundIds[effect] ?: return
            // Plays at priority 1, with no loop and normal rate.
            soundPool.play(id, LEFT_VOLUME, RIGHT_VOLUME, 1, 0, 1f)
        }
    }

    fun loadSound(file: File) {
        if (!SupercellId.getSharedServices().settings.sfxEnabled) {
            return
        }

        // Sound files are matched to effects by their name without extension.
        val name = file.name.substringBefore(".")
        // For example, "generic_button_01.ogg" yields "generic_button_01", which matches
        // BUTTON_01; unmatched names are ignored.
        val effect = SoundEffect.values().find {
            name == it.resourceName
        } ?: return
        synchronized(this) {
            // Duplicate loads of an effect are skipped, so the first stored id wins.
            if (soundIds[effect] != null) {
                return
            }
            val id = soundPool.load(file.absolutePath, 1)
            // Only non-zero ids are stored, so an effect whose load returned 0 stays unplayable.
            if (id != 0) {
                soundIds[effect] = id
            }
        }
    }

    enum class SoundEffect(@JvmField val resourceName: String) {
        BUTTON_01("generic_button_01"),
        CANCEL_BUTTON_01("cancel_btn_01"),
        TAB_SWITCH("switching_tabs_jump_02"),
        NEW_GAME("new_game_02");

        companion object {
            @JvmField
            val ALL = values()
        }
    }

    companion object {
        private const val LEFT_VOLUME = 0.25f
        private const val RIGHT_VOLUME = 0.25f

        @JvmStatic
        fun createSoundPool(): SoundPool {
            val soundPool = SoundPool.Builder().apply {
                // Limits the pool to one stream, so effects cannot overlap.
                setMaxStreams(1)
                setAudioAttributes(AudioAttributes.Builder().apply {
                    setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    setUsage(AudioAttributes.USAGE_GAME)
                }.build())
            }
            return soundPool.build()
        }
    }
}
