/*
 * A PIN entry widget that shows a row of TextView cells, one per digit, on top of which sits a
 * transparent EditText that actually takes the keyboard input. Each text change and focus change
 * of the EditText goes to updateDigitViews, which copies each character into its cell and marks
 * the cell for the next digit as selected, which swaps its colours and background. Touches on
 * either view go to onTouchEvent, which focuses the field or reshows the keyboard; typing the last
 * digit hides the keyboard and drops focus. onMeasure and onLayout share one formula that splits
 * the width left after spacing and a centre gap among the cells, and SavedState carries the pin
 * across state saves.
 */
package com.sellerex.id.view

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.sellerex.id.R
import app.backdrop.NinePatchFactory
import app.ui.util.FontLoader
import interpolators.Interpolators
import display.Density
import app.ui.util.innerShadowLayerType
import kotlin.math.roundToInt

class PinEntryView : ViewGroup {

    companion object {
        const val INITIAL_INDEX = 0

        /**
         * Cells past the text length are emptied. For selection with digits = 6: length 2 selects
         * cell 2, and length 6 selects cell 5, because index == length cannot match any cell then.
         * Without focus no cell is selected.
         */
        internal fun updateDigitViews(view: PinEntryView, s: CharSequence?, hasFocus: Boolean) {
            val length = s?.length ?: 0
            view.digitViews.forEachIndexed { index, tv ->
                tv.text = if (length > index && s != null) {
                    s.subSequence(index, index+1).toString()
                } else {
                    ""
                }
                // Highlight the next digit to type, or the last one once the pin is complete
                tv.isSelected = hasFocus && (((index == length)
                        || (index == view.digits - 1 && length == view.digits)))
            }
        }
    }

    /**
     * Sets both the number of cells and the LengthFilter limit of the EditText. It is read once in
     * the constructor and defaults to 6.
     */
    var digits: Int = 0
        private set
    /**
     * Sizes are in pixels. The defaults below are 7, 5, 50 and 48 scaled by Density.density.
     * digitWidth caps the cell width under AT_MOST and is the cell width under UNSPECIFIED.
     */
    private var digitSpacing: Float = 0f
    private var digitCenterExtraSpacing: Float = 0f
    private var digitWidth: Float = 0f
    private var digitHeight: Float = 0f

    /**
     * Both are assigned in the constructor before any callback can use them.
     */
    private lateinit var editText: EditText
    private lateinit var digitViews: ArrayList<TextView>

    /**
     * Called from afterTextChanged on every change, including setText and state restore, with the
     * EditText's live text.
     */
    var onPinChangedListener: ((PinEntryView, kotlin.CharSequence?) -> Unit)? = null

    /**
     * Holds the listener passed to the overridden setOnFocusChangeListener. It reports the inner
     * EditText's focus with this view as the source.
     */
    private var focusChangeListener: OnFocusChangeListener? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        // In the layout preview, Density.density is computed here because the attribute defaults
        // below depend on it.
        if (isInEditMode) {
            Density.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f,
                context.resources.displayMetrics)
        }

        // The EditText is laid out digitSpacing beyond the top and bottom edges, so clipping is
        // turned off.
        clipToPadding = false
        clipChildren = false

        context.theme.obtainStyledAttributes(
                attrs, R.styleable.PinEntryView, defStyleAttr, 0)
                .apply {

                    try {
                        digits = getInteger(R.styleable.PinEntryView_digits, 6)
                        digitSpacing = getDimension(R.styleable.PinEntryView_digitSpacing, Density.density * 7)
                        digitCenterExtraSpacing = getDimension(R.styleable.PinEntryView_digitCenterExtraSpacing, Density.density * 5)
                        digitWidth = getDimension(R.styleable.PinEntryView_digitWidth, Density.density * 50)
                        digitHeight = getDimension(R.styleable.PinEntryView_digitHeight, Density.density * 48)
                    } finally {
                        // Recycled in finally so the TypedArray is released even if a read throws.
                        recycle()
                    }
                }

        val selectedTextColor = if (isInEditMode) Color.WHITE else context.getColor(R.color.white)

        val selectedBackgroundColor = if (isInEditMode) Color.BLUE else context.getColor(R.color.text_blue)

        val unselectedForegroundColor = if (isInEditMode) Color.BLACK else context.getColor(R.color.black)

        val unselectedBackgroundColor = if (isInEditMode) Color.LTGRAY else context.getColor(R.color.gray95)

        // The selected state comes first because the first matching state set wins. The empty set
        // matches every other state.
        val textColorStateList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(selectedTextColor, unselectedForegroundColor)
        )

        // Builds one cell per digit; digits = 0 gives no cells.
        digitViews = ArrayList((0 until digits).map { _ ->

            TextView(context).apply {
                typeface = FontLoader.load(context, R.font.supercell_text_android_md)
                setTextColor(textColorStateList)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
                gravity = Gravity.CENTER

                setLayerType(innerShadowLayerType(), null)

                val stateListDrawable = StateListDrawable()

                stateListDrawable.addState(
                        intArrayOf(android.R.attr.state_selected),
                        GradientDrawable().apply {
                            cornerRadius = Density.density * 8
                            setColor(selectedBackgroundColor)
                        })

                // The empty state set is the fallback for unselected cells, so it has to be added
                // after the selected entry.
                stateListDrawable.addState(
                        intArrayOf(),
                        NinePatchFactory.createNinePatch(this.resources, unselectedBackgroundColor, 0f, Density.density * 1, Density.density * 1, Density.density * 8))

                background = stateListDrawable

            }
        })


        digitViews.forEach {
            this@PinEntryView.addView(it)
        }


        // A transparent background and text with no cursor leave only the cells visible, while
        // this field still receives input.
        editText = EditText(context).apply {

            setBackgroundColor(context.getColor(android.R.color.transparent))
            setTextColor(context.getColor(android.R.color.transparent))

            isCursorVisible = false

            filters = arrayOf(InputFilter.LengthFilter(digits))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ViewUtils.setNoAutofill(this)
            }

            // The numeric password type asks for a digit keyboard. IME_FLAG_NO_EXTRACT_UI stops
            // the full-screen extract editor from covering the cells.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI

            // Consuming the touch keeps the EditText's own caret and selection handling from
            // running; onTouchEvent decides about focus and the keyboard instead.
            setOnTouchListener { _, event ->
                this@PinEntryView.onTouchEvent(event)

                true
            }

            setOnFocusChangeListener { _, hasFocus ->
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                if (hasFocus) {
                    imm.showSoftInput(this@PinEntryView.editText, 0)
                } else {
                    imm.hideSoftInputFromWindow(this@PinEntryView.editText.windowToken, 0)
                }

                updateDigitViews(this@PinEntryView, this@PinEntryView.editText.text, hasFocus)

                // Moves the caret to the end so new digits append after the existing ones.
                this@PinEntryView.editText.setSelection(this@PinEntryView.editText.text.length)

                this@PinEntryView.focusChangeListener?.onFocusChange(this@PinEntryView, hasFocus)
            }

            addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    updateDigitViews(this@PinEntryView, s, this@PinEntryView.editText.hasFocus())

                    // Only a complete pin typed while focused closes input. If focus was already
                    // cleared, as in testClipboardForPin, this block is skipped.
                    if ((s?.length ?: 0) == digits && this@PinEntryView.editText.hasFocus()) {
                        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(this@PinEntryView.editText.windowToken, 0)

                        this@PinEntryView.editText.clearFocus()

                        // The field is made unfocusable while focus is cleared so focus cannot
                        // land straight back on it. Setting it unfocusable also clears
                        // focusable-in-touch-mode, so both flags are restored on the next loop
                        // pass.
                        this@PinEntryView.editText.isFocusable = false
                        this@PinEntryView.editText.post {
                            this@PinEntryView.editText.isFocusable = true
                            this@PinEntryView.editText.isFocusableInTouchMode = true
                        }
                    }

                    // Passes the EditText's current text rather than s.
                    text.let {
                        onPinChangedListener?.invoke(this@PinEntryView, it)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })

            gravity = Gravity.BOTTOM

            // Added after the cells, so it is the last child, is drawn on top, and gets touches
            // first.
            this@PinEntryView.addView(this)
        }
    }

    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return focusChangeListener
    }

    /**
     * The listener is not passed to the ViewGroup itself, so this group's own focus changes never
     * reach l.
     */
    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        focusChangeListener = l
    }

    /**
     * Returns the live Editable of the EditText, not a copy.
     */
    val text: kotlin.CharSequence
            get() {
                return editText.text
            }

    fun setPin(pin: String) {
        setText(pin)
    }

    fun setText(text: kotlin.CharSequence) {
        // Truncates to digits, e.g. digits = 6 and "12345678" gives "123456". It fires
        // afterTextChanged, and therefore onPinChangedListener.
        editText.setText(if (text.length > digits) text.subSequence(0, digits) else text)
    }

    fun isFull(): Boolean {
        return editText.text.length == digits
    }

    fun testClipboardForPin() {
        if (isFull()) {
            return
        }

        // The length check allows three extra characters for the stripped ones. With digits = 6,
        // "[123 456]" has 9 characters, passes, and becomes "123456". Any exception is swallowed,
        // leaving the pin unchanged.
        try {
            when (val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE)) {
                is ClipboardManager -> {
                    // Accept the clip only when it holds a numeric pin of the right length, ignoring spaces and brackets
                    clipboardManager.primaryClip?.getItemAt(0)?.text?.let { text ->

                        if (text.length > digits + 3) {
                            null
                        } else {
                            text
                        }
                    }?.toString()?.replace("[ \\[\\]]".toRegex(), "")?.takeIf { clipboardText ->
                        clipboardText.length == digits && clipboardText.all { it in '0'..'9' }
                    }?.let { clipboardText ->

                        setPin(clipboardText)

                        // Clearing focus turns off the cell highlight through the focus listener.
                        editText.clearFocus()

                        // Starts the view at 140% scale and eases it back to normal size over 700
                        // ms as a cue that the pin was pasted.
                        scaleX = 1.4f
                        scaleY = 1.4f
                        animate().scaleX(1.0f).scaleY(1.0f).setInterpolator(Interpolators.DECELERATE).setDuration(700).start()
                    }
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * This is not a scrolling container, so children show their pressed state without delay.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return false
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        // This local digitWidth holds the total width and shadows the field, hence the qualified
        // names. Example with digits 6, spacing 7, extra 5, cap 50: AT_MOST 300 gives a cell of
        // (300-5-35)/6 ≈ 43.3 and a total of 300. AT_MOST 500 clamps the cell to 50 and gives 340.
        // UNSPECIFIED also gives 340.
        val digitWidth = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                widthSize
            }
            MeasureSpec.AT_MOST -> {
                (widthSize - digitCenterExtraSpacing - (this@PinEntryView.digits - 1) * digitSpacing).div(this@PinEntryView.digits).let {
                    if (it.compareTo(1f) < 0) 1f else if (it.compareTo(this@PinEntryView.digitWidth) > 0) this@PinEntryView.digitWidth else it
                }.let {
                    (this@PinEntryView.digits * it + (this@PinEntryView.digits - 1) * digitSpacing + digitCenterExtraSpacing).roundToInt()
                }
            }
            else -> {
                (this@PinEntryView.digits * this@PinEntryView.digitWidth + (this@PinEntryView.digits - 1) * digitSpacing + digitCenterExtraSpacing).roundToInt()
            }
        }


        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val digitHeight = when (heightMode) {
            MeasureSpec.EXACTLY -> {
                heightSize
            }
            MeasureSpec.AT_MOST -> {
                val preferredHeight = this@PinEntryView.digitHeight.roundToInt()
                // The height is clamped between 1 and the preferred digitHeight.
                if (heightSize < 1) 1 else if (heightSize > preferredHeight) preferredHeight else heightSize
            }
            else -> {
                this@PinEntryView.digitHeight.roundToInt()
            }
        }


        setMeasuredDimension(digitWidth, digitHeight)


        // Uses the same cell-width formula as onLayout, so each measured width matches its
        // laid-out slot.
        val dwm = MeasureSpec.makeMeasureSpec(
                (digitWidth - digitCenterExtraSpacing - (this@PinEntryView.digits - 1) * digitSpacing).div(this@PinEntryView.digits).roundToInt(),
                MeasureSpec.EXACTLY)

        val dhm = MeasureSpec.makeMeasureSpec(digitHeight, MeasureSpec.EXACTLY)

        digitViews.forEach {
            it.measure(dwm, dhm)
        }

        // The EditText is measured 2 × digitSpacing taller to match its layout, which reaches past
        // both edges.
        editText.measure(MeasureSpec.makeMeasureSpec(digitWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(digitHeight + 2 * digitSpacing.roundToInt(), MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val viewWidthInt = r - l
        val viewHeightInt = b - t

        val digitWidthInt = (viewWidthInt - digitCenterExtraSpacing - (this@PinEntryView.digits - 1) * digitSpacing).div(this@PinEntryView.digits).roundToInt()

        digitViews.forEachIndexed { i, it ->

            val paddingLft = (digitWidthInt + digitSpacing) * i + if (i >= digits / 2) digitCenterExtraSpacing else 0f

            val pl = paddingLft.roundToInt()

            val pr = paddingLft.roundToInt() + digitWidthInt

            it.layout(pl, 0, pr, viewHeightInt)
        }

        // The EditText spans the full width so a touch anywhere lands on it.
        editText.layout(0, -digitSpacing.roundToInt(),
                viewWidthInt, viewHeightInt + digitSpacing.roundToInt())
    }

    class SavedState: BaseSavedState {

        var pin: String? = null

        /**
         * Reads fields in the order writeToParcel writes them: super state first, then the pin.
         */
        constructor(source: Parcel) : super(source) {
            pin = source.readString()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(out: Parcel?, flags: Int) {
            super.writeToParcel(out, flags)

            out?.writeString(pin)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // If the superclass returns no state, nothing is saved and the pin is lost.
        return super.onSaveInstanceState()?.let { superState ->
            SavedState(superState).apply {
                pin = text.toString()
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable?) {

        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        // Restoring goes through setText, so the pin is truncated to digits and
        // onPinChangedListener fires.
        state.pin?.let {
            setText(it)
        }

        editText.setSelection(state.pin?.length ?: 0)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consuming ACTION_DOWN brings the rest of the gesture here. When the field is already
        // focused, the focus listener will not fire again, so the keyboard is shown directly;
        // otherwise requestFocus triggers the focus listener, which shows it.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (editText.hasFocus()) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, 0)
            } else {
                editText.requestFocus()
            }
            return true
        }

        return super.onTouchEvent(event)
    }
}
