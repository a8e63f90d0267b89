/*
 * Holds the settings a game supplies for an account session and derives further values from them.
 * Locale, collator and layout direction are computed lazily in a chain from language. The token,
 * young-player and web socket getters query remote configuration on every read, so their results
 * can change during one instance's life. The localized game name is read or watched in shared
 * preferences under a key built from game.
 */
package com.sellerex.id

import android.text.TextUtils
import android.util.Base64
import android.view.View
import app.id.model.AppId
import com.sellerex.id.model.IdSeason
import app.ui.util.RemoteConfigKey
import java.text.Collator
import java.util.Date
import java.util.Locale
import org.json.JSONObject

public data class IdConfiguration(
  public val _gameAccountToken: String,
  public val gameAccountNickname: String,
  public val gameSeasonName: String,
  public val gameSeasonStart: Long,
  public val gameSeasonEnd: Long,
  public val gameSeasonPassActive: Boolean,
  public val _isDorbeVel: Boolean,
  public val language: String,
  public val game: String,
  public val environment: String,
  public val playerRegion: String?,
  public val gameHelpLink: String?,
  public val sfxEnabled: Boolean,
  public val guestAccountEnabled: Boolean,
  public val versionSuffix: String,
  public val productionScidEnabled: Boolean,
  val useWebSocket: Boolean,
  /** Base URL of the account server that all endpoints are built from; empty means none. */
  val serverUrl: String = ""
) {

  public val app: AppId = AppId(game, environment)

  public val gameLocalizedNameKey: String = "game_name_$game"
  val locale: Locale by lazy {
    // Lowercased with Locale.ENGLISH so the result does not depend on the device's default locale;
    // "CNT" and "cnt" both map to Traditional Chinese, and other codes go to Locale(code).
    val code = language.lowercase(Locale.ENGLISH)
    // Special language codes are compared only when their hash matches
    when (code.hashCode()) {
      98665 -> if (code == "cnt") Locale.TRADITIONAL_CHINESE else Locale(code)
      3179 -> if (code == "") Locale.SIMPLIFIED_CHINESE else Locale(code)
      3431 -> if (code == "") Locale.KOREAN else Locale(code)
      3398 -> if (code == "") Locale.JAPANESE else Locale(code)
      else -> Locale(code)
    }
  }

  val collator: Collator by lazy {
    Collator.getInstance(locale).apply {
      // SECONDARY strength tells accented letters apart but ignores case, so "a" equals "A" while
      // "a" and "á" still differ.
      strength = Collator.SECONDARY
    }
  }

  val isRTL: Boolean by lazy {
    val direction = TextUtils.getLayoutDirectionFromLocale(locale)
    direction == View.LAYOUT_DIRECTION_RTL
  }

  // Empty for young players while young player mode is disabled remotely
  val gameAccountToken: String
    get() = if (_isDorbeVel &&
                SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE)
    ) ""
    else _gameAccountToken

  /**
   * Computed once on first access from the gated token getter, then kept for this instance.
   */
  val hasGameAccountToken: Boolean by lazy {
    gameAccountToken.isNotEmpty()
  }

  // Read from the payload part of the JWT token
  public val gameAccountPid: String? by lazy {
    // Any failure in splitting, URL-safe Base64 decoding or JSON parsing yields null, as does a
    // pid that is missing or not a string.
    try {
      _gameAccountToken.split(*charArrayOf())
          .getOrNull(1)
          ?.let { stringPart ->
            JSONObject(String(Base64.decode(stringPart, Base64.URL_SAFE)))
          }
          ?.let {
            it.opt("pid") as? String
          }
    } catch (e: Exception) {
      null
    }
  }

  public val gameAccountPt: String? by lazy {
    // Decodes the raw token like gameAccountPid, so it does not depend on the young-player gate
    // that can blank gameAccountToken.
    try {
      _gameAccountToken.split(*charArrayOf())
          .getOrNull(1)
          ?.let { stringPart ->
            JSONObject(String(Base64.decode(stringPart, Base64.URL_SAFE)))
          }
          ?.let {
            it.opt("") as? String
          }
    } catch (e: Exception) {
      null
    }
  }

  public fun gameLocalizedName(callback: (String) -> Unit) {
    SupercellId.getSharedServices().sharedPreferences.addListener(gameLocalizedNameKey, callback)
  }

  public fun getInstantGameLocalizedName(): String {
    // Returns an empty string when no asset is stored under the key.
    return SupercellId.getSharedServices().sharedPreferences.getAsset(gameLocalizedNameKey) ?: ""
  }

  /**
   * Built anew on each read from millisecond timestamps; an empty season name means no season.
   */
  public val season: IdSeason? get() =
    if (gameSeasonName.isNotEmpty())
      IdSeason(
          Date(
              gameSeasonStart
          ), Date(gameSeasonEnd))
    else null

  public val webSocketEnabled: Boolean
    get() {
      return useWebSocket || SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.WEB_SOCKET_ENABLED)
    }

  public val webSocketNotificationsEnabled: Boolean
    get() {
      // useWebSocket alone turns notifications on; otherwise both remote flags must be set.
      return useWebSocket || (webSocketEnabled && SupercellId.getRemoteConfigurationBoolean(
          RemoteConfigKey.WEB_SOCKET_NOTIFICATIONS_ENABLED))
    }

  public val webSocketPresenceEnable: Boolean
    get() {
      // Unlike notifications, useWebSocket alone is not enough here: the remote presence flag is
      // always required.
      return webSocketEnabled && SupercellId.getRemoteConfigurationBoolean(
          RemoteConfigKey.WEB_SOCKET_PRESENCE_ENABLED)
    }

  public fun isDorbeVel(): Boolean {
    val disableYPlayerMode =
        SupercellId.getRemoteConfigurationBoolean(RemoteConfigKey.DISABLE_YOUNG_PLAYER_MODE)
    // With _isDorbeVel true and the remote switch on, this returns false and gameAccountToken
    // returns an empty string.
    return _isDorbeVel && !disableYPlayerMode
  }
  companion object {
    @JvmStatic
    public val NONE: IdConfiguration = IdConfiguration(
        _gameAccountToken = "",
        gameAccountNickname = "",
        gameSeasonName = "",
        gameSeasonStart = 0,
        gameSeasonEnd = 0,
        gameSeasonPassActive = false,
        _isDorbeVel = false,
        language = "",
        game = "",
        environment = "",
        playerRegion = null,
        gameHelpLink = "",
        sfxEnabled = false,
        guestAccountEnabled = false,
        versionSuffix = "",
        productionScidEnabled = false,
        useWebSocket = false,
    )
  }
}
