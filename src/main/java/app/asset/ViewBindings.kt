/*
 * Binds localized text and images to Android views through keyed asset lookups whose results may
 * arrive after the view was rebound. Each binding creates a fresh callback, stores it as the
 * view's entry in a weak, synchronized map, then starts the lookup. The callback applies a result
 * only while it is still that entry, so the newest binding for a view wins and older ones do
 * nothing. Text helpers all end in setTextKey with a value transformer, and image helpers in
 * setImageKey, loadImage or showPlaceholder.
 */
package app.asset

import android.graphics.drawable.Drawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.Avatar
import app.ui.util.ImageLoader
import com.google.android.material.imageview.ShapeableImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.ui.profileselector.SubtitleVisibilityBinder
import io.sentry.android.ndk.H
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap

/**
 * Keys are weak, and each callback reaches its view only through a WeakReference, because a value
 * holding its key strongly would keep a WeakHashMap entry alive. Replacing a view's entry turns
 * any earlier callback for it into a no-op.
 */
val textViewCallbacks = Collections
    .synchronizedMap(WeakHashMap<TextView, (String) -> Unit>())
/**
 * Group 1 is the bracketed label, and group 2 is the whole run of tokens after it.
 */
private val linkPattern by lazy(LinkPatternProvider)
private val expressionPattern by lazy(ExpressionPatternProvider)
val editTextCallbacks = Collections
    .synchronizedMap(WeakHashMap<EditText, (String) -> Unit>())
/**
 * The first parameter is star-projected so one map can hold both the Bitmap and the Drawable
 * callbacks.
 */
val imageViewCallbacks = Collections
    .synchronizedMap(WeakHashMap<ImageView, Function2<*, AssetLocation, Unit>>())

/**
 * urlOverride wins over remoteUrl. When both are null, localKey picks the placeholder and no
 * request is made. The view is cleared first so the previous image does not linger.
 */
fun loadImage(
    view: ShapeableImageView,
    localKey: String?,
    remoteUrl: String?,
    urlOverride: String?,
    animateOnLoad: Boolean
) {
    val viewRef = WeakReference<ImageView>(view)
    view.setImageDrawable(null)
    val url = urlOverride ?: remoteUrl
    if (url == null) {
        showPlaceholder(view, localKey, animateOnLoad)
        return
    }
    // Registering it replaces any earlier callback for this view in imageViewCallbacks.
    val callback = ImageTarget(viewRef, animateOnLoad, localKey)
    imageViewCallbacks[view] = callback
    val startTime = System.currentTimeMillis()
    ImageLoader.loadBitmap(url).H(
        imageView = view,
        onLoadSuccess = RemoteBitmapCallback(callback, startTime),
        onLoadError = CacheErrorCallback(callback)
    )
}

fun bold(text: String): Spanned {
    // Строку оборачиваем в тег жирного начертания
    val htmlString = "<b>$text</b>"

    // Используем стандартный парсер Android
    return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
}

/**
 * Removing the entry leaves any pending text callback for this view unmatched, so the value it
 * delivers later is ignored.
 */
fun unbindText(view: TextView) {
    textViewCallbacks.remove(view)
}

fun showPlaceholder(view: ImageView, localKey: String?, animateOnLoad: Boolean) {
    val viewRef = WeakReference(view)
    // A null key falls back to the generic image; a key that does not parse gives the default avatar.
    val avatar = localKey?.let { Avatar.parser.parse(it) }
    // A non-null parse result draws from portraits.png through ImageViewUpdater. A null key or a
    // null result loads unknown_user.png.
    if (avatar != null) {
        val callback = ImageViewUpdater(viewRef, avatar, animateOnLoad)
        imageViewCallbacks[view] = callback
        SupercellId.sharedServices.assets.loadAsset("portraits.png", callback)
    } else {
        val callback = ImageViewSetter(viewRef, animateOnLoad)
        imageViewCallbacks[view] = callback
        SupercellId.sharedServices.assets.loadAsset("unknown_user.png", callback)
    }
}

/**
 * The span is wrapped in ClickableSpanFormatter, which setTextKey then runs on every delivered
 * value.
 */
fun setClickableText(textView: TextView, textKey: String, clickableSpan: ClickableSpan) {
    setTextKey(textView, textKey, ClickableSpanFormatter(clickableSpan))
}

fun setTextKeyWithReplacements(
    view: TextView,
    textKey: String,
    replacements: Array<out Pair<String, CharSequence>>,
    valueTransformer: ((String) -> CharSequence?)?
) {
    // toMap keeps the last pair for a repeated name, so ("n","1") and ("n","2") give n to "2".
    val replacementMap = replacements.toMap()
    setTextWithParams(view, textKey, replacementMap, valueTransformer)
}

fun setImageKey(imageView: ImageView, assetKey: String, animateOnLoad: Boolean) {
    val viewRef = WeakReference(imageView)
    // An object expression rather than a lambda, so that this inside invoke is the callback
    // itself, which is what gets compared with the map entry.
    val callback = object : Function2<Drawable, AssetLocation, Unit> {
        override fun invoke(
            drawable: Drawable,
            assetLocation: AssetLocation
        ) {
            val view = viewRef.get() ?: return
            if (this == imageViewCallbacks[view]) {
                view.setImageDrawable(drawable)
                if (animateOnLoad &&
                    assetLocation == AssetLocation.EXTERNAL
                ) {
                    // Only EXTERNAL assets fade: the view goes transparent, then animates back to
                    // its own alpha over 300 ms, so 0.8 stays the end value.
                    val alpha = view.alpha
                    view.alpha = 0f
                    view.animate().alpha(alpha).setDuration(300).start()
                }
            }
        }
    }
    // Stored before loadAsset, so if the asset arrives before loadAsset returns, the callback
    // already finds itself as the view's entry.
    imageViewCallbacks[imageView] = callback
    SupercellId.sharedServices.assets.loadAsset(assetKey, callback)
}

fun setTextKey(
    textView: TextView,
    textKey: String,
    valueTransformer: ((TextView, String) -> CharSequence?)?
) {
    val viewRef = WeakReference(textView)

    val callback = object : (String) -> Unit {
        override fun invoke(value: String) {
            var finalValue: CharSequence = value
            val view = viewRef.get() ?: return
            if (this == textViewCallbacks[view]) {
                if (valueTransformer != null) {
                    // A transformer that returns null leaves the raw string in place, so the view
                    // never gets null text.
                    finalValue = valueTransformer.invoke(view, value) ?: value
                }
                view.text = finalValue
            }
        }
    }

    // Rebinding the view to another key replaces this entry, and this listener then drops later
    // values without touching the view.
    textViewCallbacks[textView] = callback

    SupercellId.sharedServices.assets.addListener(textKey, callback)
}

/** The extension forms of the helpers here: `imageView.setImageKey(key)` and so on. */
@JvmName("setImageKeyOf")
fun ImageView.setImageKey(assetKey: String, crossFade: Boolean = false) = setImageKey(this, assetKey, crossFade)

/**
 * On the JVM a vararg is an array, so this form and the array form compile to the same parameters
 * as the top-level function, and distinct JVM names avoid the clash.
 */
@JvmName("setTextKeyWithReplacementsOf")
fun TextView.setTextKeyWithReplacements(textKey: String, vararg replacements: Pair<String, CharSequence>,
                                        expressionReplacer: ((String) -> CharSequence?)? = null) =
    setTextKeyWithReplacements(this, textKey, replacements, expressionReplacer)

@JvmName("setTextKeyWithReplacementArrayOf")
fun TextView.setTextKeyWithReplacements(textKey: String, replacements: Array<out Pair<String, CharSequence>>,
                                        expressionReplacer: ((String) -> CharSequence?)? = null) =
    setTextKeyWithReplacements(this, textKey, replacements, expressionReplacer)

/** The names callers also use: setTextKeyWithParams with pairs or with a map. */
fun TextView.setTextKeyWithParams(textKey: String, params: Array<out Pair<String, CharSequence>>,
                                  expressionReplacer: ((String) -> CharSequence?)? = null) =
    setTextKeyWithReplacements(this, textKey, params, expressionReplacer)

fun TextView.setTextKeyWithParams(textKey: String, params: Map<String, CharSequence?>,
                                  expressionReplacer: ((String) -> CharSequence?)? = null) =
    setTextWithParams(this, textKey, params, expressionReplacer)

@JvmName("setTextWithParamsOf")
fun TextView.setTextWithParams(textKey: String, params: Map<String, CharSequence?>,
                               expressionReplacer: ((String) -> CharSequence?)? = null) =
    setTextWithParams(this, textKey, params, expressionReplacer)

@JvmName("setTimeAgoOf")
fun TextView.setTimeAgo(date: Date) = setTimeAgo(this, date)

/** `imageView.loadImage(key, animate)`: the image asset of that key, as setImageKey. */
@JvmName("loadImageOf")
fun ImageView.loadImage(assetKey: String, animateOnLoad: Boolean = false) = setImageKey(this, assetKey, animateOnLoad)

@JvmName("loadProfileImageOf")
fun ShapeableImageView.loadProfileImage(profileImage: ProfileImage?) = loadProfileImage(this, profileImage)

/** The extension form: `textView.setTextKey(key, transformer)`. */
@JvmName("setTextKeyOf")
fun TextView.setTextKey(textKey: String, valueTransformer: ((TextView, String) -> CharSequence?)? = null) =
    setTextKey(this, textKey, valueTransformer)

/**
 * All parameterized text goes through one LocalizedTextFormatter built from the map and both
 * transformers, then through setTextKey, so the newest-binding rule applies here too.
 */
fun setTextWithParams(
    view: TextView,
    textKey: String,
    replacements: Map<String, CharSequence?>,
    valueTransformer: ((String) -> CharSequence?)? = null,
    transformer: SubtitleVisibilityBinder? = null
) {
    val formatter = LocalizedTextFormatter(transformer, replacements, valueTransformer)
    setTextKey(view, textKey, formatter)
}

fun setText(textView: TextView, textKey: String) {
    setTextKey(textView, textKey, PlainTextReplacer)
}

fun setTimeAgo(view: TextView, date: Date) {
    val calendar = Calendar.getInstance()
    val now = calendar.time
    val diffInMillis = now.time - date.time
    val timeText: String
    val timeKey: String
    // Picks the first unit whose limit the age stays under, using hour, day, week, 30-day and
    // 365-day lengths, and truncates by integer division. For a date 10 days ago, 864,000,000 ms
    // is under 2,592,000,000, so the week branch gives 864,000,000 / 604,800,000 = 1.
    when {
        diffInMillis < 3600000L -> {
            timeText = (diffInMillis / 60000L).toString()
            timeKey = "date_util_time_ago_minute"
        }
        diffInMillis < 86400000L -> {
            timeText = (diffInMillis / 3600000L).toString()
            timeKey = "date_util_time_ago_hour"
        }
        diffInMillis < 604800000L -> {
            timeText = (diffInMillis / 86400000L).toString()
            timeKey = "date_util_time_ago_day"
        }
        diffInMillis < 2592000000L -> {
            timeText = (diffInMillis / 604800000L).toString()
            timeKey = "date_util_time_ago_week"
        }
        diffInMillis < 31536000000L -> {
            timeText = (diffInMillis / 2592000000L).toString()
            timeKey = "date_util_time_ago_month"
        }
        else -> {
            timeText = (diffInMillis / 31536000000L).toString()
            timeKey = "date_util_time_ago_year"
        }
    }
    setTextWithParams(view, timeKey, mapOf(Pair("time", timeText)), null, null)
}

/**
 * A null color keeps the url spans but skips highlight tokens, and labels stay in the text either
 * way.
 */
fun setHighlightedLinks(textView: TextView, textKey: String, highlightColor: Int?) {
    val formatter: (TextView, String) -> CharSequence = { view, text ->
        formatHighlightedLinks(view, text, highlightColor)
    }
    setTextKey(textView, textKey, formatter)
}

fun loadProfileImage(view: ShapeableImageView, profileImage: ProfileImage?) {
    // Only Avatar supplies an asset key and only Image a URL. Any other value, or null, leaves
    // both null, so loadImage ends at unknown_user.png.
    val assetKey = (profileImage as? ProfileImage.Avatar)?.avatarImage
    val url = (profileImage as? ProfileImage.Image)?.url
    loadImage(view, assetKey, url, null, true)
}

// Turns "[label]${key:value}..." markup into URL and highlight spans on the label.
private fun formatHighlightedLinks(textView: TextView, text: String, highlightColor: Int?): CharSequence {
    // Plain stretches are copied as they are, and each matched link is replaced by its label
    // alone, with its tokens dropped.
    val result = SpannableStringBuilder()
    var lastEnd = 0
    linkPattern.findAll(text).forEach { match ->
        val beforeText = text.subSequence(lastEnd, match.range.first)
        result.append(beforeText)
        // range.last is inclusive, hence the + 1 to resume right after the final token.
        lastEnd = match.range.last + 1
        val displayText = match.groupValues[1]
        val tags = match.groupValues[2]
        // Recorded before the label is appended, so each span covers just the label. "Read
        // [rules]${highlight} now" becomes "Read rules now", with the span from 5 to 10.
        val start = result.length
        val typedValuePairs = expressionPattern.findAll(tags)
        result.append(displayText)
        typedValuePairs.iterator()?.forEachRemaining { match2 ->
            val it = GroupPairMapper.invoke(match2)
            val key = it.component1()
            val value = it.component2()
            // Unknown token names are ignored, and several url or highlight tokens each add their
            // own span over the same label.
            when (key) {
                "url" -> {
                    result.setSpan(URLSpan(value), start, result.length, 0x21)
                }
                "highlight" -> {
                    if (highlightColor != null) {
                        result.setSpan(
                            ForegroundColorSpan(highlightColor),
                            start,
                            result.length,
                            0x21
                        )
                    }
                }
            }
        }
    }
    if (lastEnd < text.length) {
        val endText = text.subSequence(lastEnd, text.length)
        result.append(endText)
    }
    val urlSpans = result.getSpans(0, result.length, URLSpan::class.java)
    // Link taps need a movement method, so an existing one is kept and LinkMovementMethod is set
    // only when none is present.
    if (urlSpans.isNotEmpty()) {
        val method = textView.movementMethod
        textView.movementMethod = method ?: LinkMovementMethod.getInstance()
        textView.setLinksClickable(true)
    }
    return result
}

/**
 * This works like loadImage with no local key: a null URL loads unknown_user.png through
 * showPlaceholder, and animateOnLoad is always true.
 */
fun loadImageUrl(view: ShapeableImageView, url: String?) {
    val viewRef = WeakReference<ImageView>(view)
    view.setImageDrawable(null)
    if (url == null) {
        showPlaceholder(view, null, true)
    } else {
        val callback = ImageLoadCallback(viewRef, true)
        imageViewCallbacks[view] = callback
        val startTime = System.currentTimeMillis()
        ImageLoader.loadBitmap(url).H(
            imageView = view,
            onLoadSuccess = LocalBitmapCallback(callback, startTime),
            onLoadError = LocalErrorCallback(callback)
        )
    }
}
