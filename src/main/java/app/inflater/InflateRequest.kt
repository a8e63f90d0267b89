package app.inflater

import android.content.Context
import android.util.AttributeSet

/** What to inflate: the view's name in the layout, with the context and attributes it is inflated with. */
class InflateRequest(val name: String, val context: Context, val attrs: AttributeSet?)
