/*
 * Shows a searchable, letter-grouped list of phone regions inside either a BackPressDialog or a
 * bottom sheet, chosen in onCreateDialog. RegionListAdapter lazily builds the region sections
 * once, then rebuilds the visible rows from its query field each time it is asked for a count, a
 * view type or an item. onViewCreated wires the list, fast scroller, sticky header and search
 * field to the adapter, and the search field's watcher pushes each edit into that query.
 * onActivityCreated sizes the dialog from its "height" and "width" arguments and starts the entry
 * animations; dismissWithAnimation plays them in reverse. Views are found through findCachedView,
 * whose cache lasts until onDestroyView.
 */
package dialogs

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import androidx.appcompat.widget.g_2
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.backdrop.PathIconDrawable
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.util.Region
import com.sellerex.id.view.FastScroll
import com.sellerex.id.view.SectionTitleProvider
import com.sellerex.id.view.TouchInterceptingFrameLayout

import interpolators.Interpolators
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt
import display.Density
import drawing.PathPainter
import app.sound.SoundPlayer
import app.ui.util.RemoteConfigKey
import app.ui.util.afterLaidOut
import utils.BitmapUtils
import android.content.res.Resources

import java.util.Locale

/**
 * Holds the listener only between onAttach and onDetach, and expects a view that contains the
 * dimmer, container, list, fastscroll, sticky header, touchInterceptor and searchField ids.
 */
class RegionListDialogFragment : AppCompatDialogFragment() {

    /**
     * onAttach casts the parent fragment, or the context when there is no parent, to this type.
     */
    interface RegionSelectedListener {
        fun onRegionSelected(regionCode: String)
    }

    /**
     * Created on first lookup and cleared in onDestroyView, so views from a destroyed hierarchy
     * are not handed out after the view is recreated.
     */
    private var viewCache: HashMap<Int, View?>? = null
    var listener: RegionSelectedListener? = null

    /**
     * Bound for both letter headers and the current-location header, because CurrentLocationItem
     * extends RegionHeaderItem.
     */
    class HeaderViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_header, parent, false)) {

        val title: TextView = itemView.findViewById(R.id.region_header_title)
    }

    /**
     * Declared inner so that fragment can return the enclosing dialog fragment. The whole row is
     * clickable through ItemSelectClickListener, and the platform click sound is turned off for
     * the row.
     */
    inner class RegionViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_region_list_dialog_item, parent, false)) {

        val nameAndCountryCode: TextView = itemView.findViewById(R.id.region_name_and_country_code)
        val selected: ImageView = itemView.findViewById(R.id.region_selected)
        val flag: ImageView = itemView.findViewById(R.id.region_flag)

        val fragment get() = this@RegionListDialogFragment

        init {
            itemView.setOnClickListener(ItemSelectClickListener(this))
            itemView.isSoundEffectsEnabled = false
        }
    }

    /**
     * currentRegion only decides whether a current-location section is added. selectedRegionCode
     * only decides which row shows the check mark.
     */
    inner class RegionListAdapter(
            currentRegion: String?,
            private val selectedRegionCode: String
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionTitleProvider {

        /**
         * Built on first access and kept for the adapter's lifetime. A null or empty remote list
         * gives no regions at all.
         */
        private val allRegions: List<Region> by lazy {
            val supportedRegions = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.SMS_REGIONS)
            val regionCodes = (
                if (supportedRegions == null || supportedRegions.isEmpty()) {
                    emptyList()
                } else {
                    // Intersecting with the phone-number library's supported set drops configured
                    // codes the library does not know and removes duplicates.
                    PhoneNumberUtil.getInstance().supportedRegions.intersect(supportedRegions).toList()
                }
            )
                    .map {
                        // Each Region gets its dialling code from the library and a display name
                        // in the configured locale. Locale("", code) carries only the country
                        // part.
                        Region(PhoneNumberUtil.getInstance().getCountryCodeForRegion(it),
                                Locale("", it).getDisplayCountry(SupercellId.sharedServices.configuration.locale), it)
                    }
            // Sorted with the configured collator, so the order follows the user's locale rather
            // than raw character codes.
            regionCodes.sortedWith(
                    RegionComparator(
                            SupercellId.sharedServices.configuration.collator))
        }

        /**
         * A list of header-to-rows pairs. The optional current-location section comes first, then
         * one section per first letter.
         */
        private val listItems: List<Pair<RegionListItem, List<RegionListItem>>> by lazy {
            // A currentRegion that is null or not among allRegions yields no current-location
            // section.
            val region = if (currentRegion == null) null else allRegions.find { it.code == currentRegion }
            val currentLocation: List<Pair<RegionListItem, List<RegionListItem>>> = region?.let {
                listOf<Pair<RegionListItem, List<RegionListItem>>>(
                    (
                        RegionListItem.CurrentLocationItem(
                            SupercellId.sharedServices.assets.getText(
                                "region_selection_current_location"
                            ) ?: ""
                        ) to listOf<RegionListItem>(
                            (
                                RegionListItem.SelectedRegionItem(
                                    region
                                )
                                )
                        ))
                )
            } ?: emptyList()

                    val regionsList: List<Pair<RegionListItem, List<RegionListItem>>> =
                            currentLocation + allRegions.groupBy { it.firstLetter() }.map {
                        RegionListItem.RegionHeaderItem(it.key) to
                                it.value.map { RegionListItem.RegionItem(it) }
                    }

                    regionsList
        }

        /**
         * Setting this does not refresh the list. The caller must call notifyDataSetChanged, as
         * the search field's watcher does.
         */
        var query: String = ""

        /**
         * Counted from a freshly built visible list, so the count always matches the current
         * query.
         */
        override fun getItemCount(): Int {
            return visibleItems().size
        }

        /**
         * Subclasses are listed before their parents, but each is mapped to the same view type as
         * its parent anyway.
         */
        override fun getItemViewType(i2: Int): Int {
            return when (getItem(i2)) {
                is RegionListItem.CurrentLocationItem -> view_type_header
                is RegionListItem.SelectedRegionItem -> view_type_region
                is RegionListItem.RegionHeaderItem -> view_type_header
                is RegionListItem.RegionItem -> view_type_region
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                view_type_header   -> HeaderViewHolder(LayoutInflater.from(parent.context), parent)
                view_type_region   -> RegionViewHolder(LayoutInflater.from(parent.context), parent)
                else               -> throw IllegalArgumentException("Unknown view type $viewType")
            }
        }

        /**
         * The casts work for CurrentLocationItem and SelectedRegionItem too, because each
         * subclasses the type cast to.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i2: Int) {
            when (holder.itemViewType) {
                view_type_header   -> {
                    val headerItem: RegionListItem.RegionHeaderItem = getItem(i2) as RegionListItem.RegionHeaderItem
                    holder as HeaderViewHolder
                    holder.title.text = headerItem.title
                }
                view_type_region   -> {
                    val regionItem: RegionListItem.RegionItem = getItem(i2) as RegionListItem.RegionItem
                    holder as RegionViewHolder

                    // When the fragment has no context, the row keeps whatever text and flag it
                    // had before.
                    this@RegionListDialogFragment.context?.also { context ->
                        val builder = SpannableStringBuilder()
                        builder.append(
                            regionItem.region.name,
                            ForegroundColorSpan(
                                context.getColor(
                                    R.color.black
                                )
                            ),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // Three spaces separate the name from the code. The code is wrapped in
                        // U+202A (left-to-right embedding) and U+202C (pop directional formatting)
                        // so that "(+33)" keeps its order inside right-to-left text. A row reads
                        // like "France   (+33)".
                        builder.append("   ")
                        builder.append(
                            "\u202a(+${regionItem.region.countryCode})\u202c",
                            ForegroundColorSpan(
                                context.getColor(
                                    R.color.gray60
                                )
                            ),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        holder.nameAndCountryCode.text = builder

                        // The flag sheet is loaded through a callback, and the flag for this row's
                        // region code is then set on the holder.
                        SupercellId.sharedServices.assets.loadAsset("regionFlags.png") { drawable, _ ->
                            holder.flag.setImageDrawable(
                                BitmapUtils.flagDrawable(
                                    regionItem.region.code, drawable,
                                    this@RegionListDialogFragment.resources
                                )
                            )
                            g_2.d(
                                holder.flag,
                                context.getColor(R.color.blackTranslucent11),
                                3 * Density.scale,
                                2 * Density.scale,
                                3 * Density.scale,
                                null,
                                16
                            )
                        }
                    }


                    // INVISIBLE rather than GONE keeps the check mark's space, so unselected rows
                    // line up with the selected one.
                    holder.selected.visibility = if (regionItem.region.code == selectedRegionCode) View.VISIBLE else View.INVISIBLE
                }
            }
        }

        /**
         * Returns null for the current-location header and its row, the header title for letter
         * headers, and the region's first letter for region rows.
         */
        override fun getSectionTitle(i2: Int): String? {
            return when (val item = getItem(i2)) {
                is RegionListItem.CurrentLocationItem -> null
                is RegionListItem.SelectedRegionItem -> null
                is RegionListItem.RegionHeaderItem -> item.title
                is RegionListItem.RegionItem -> item.region.firstLetter()
            }
        }

        /**
         * With an empty query, every section is flattened as its header followed by its rows.
         * Otherwise only matching rows are kept and no headers are added.
         */
        fun visibleItems(): ArrayList<RegionListItem> {
            return ArrayList<RegionListItem>().apply {
                if (query.isEmpty()) {
                    for ((header, items) in listItems) {
                        addAll(listOf<RegionListItem>(header) + items)
                    }
                } else {
                    for ((header, items) in listItems) {
                        // The current-location section is left out entirely while searching.
                        val filteredItems: List<RegionListItem> = when (header) {
                            is RegionListItem.CurrentLocationItem -> emptyList()
                            else -> items.filter { item ->
                                item as RegionListItem.RegionItem
                                // Matching is case-insensitive against the name, the region code
                                // or "+" followed by the dialling code. For example, "fr" matches
                                // France by name or code, and "+33" matches its dialling code.
                                item.region.name?.contains(query, true) == true ||
                                        item.region.code.contains(query, true) ||
                                        "+${item.region.countryCode}".contains(query, true)
                            }.takeIf { it.isNotEmpty() } ?: emptyList()
                        }

                        // headers are left out while searching
                        addAll(filteredItems)
                    }
                }
            }
        }

        /**
         * The list is rebuilt on every call, so the index must be below the current getItemCount.
         */
        fun getItem(i2: Int): RegionListItem {
            return visibleItems()[i2]
        }
    }

    companion object {

        /**
         * Both header kinds share type 0 and both region kinds share type 1. onCreateViewHolder
         * rejects any other value.
         */
        private const val view_type_header = 0
        private const val view_type_region = 1

        /**
         * Does nothing when the fragment has no view. Otherwise it hides the soft keyboard for
         * that view's window.
         */
        fun hideKeyboard(fragment: RegionListDialogFragment) {
            fragment.view?.also { fragmentView ->
                fragmentView.context?.apply {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                        fragmentView.windowToken,
                        0
                    )
                }
            }
        }
    }

    /**
     * setStyle runs before the dialog is built so that theme returns the style just chosen. When
     * a_2.q returns true, a BackPressDialog is used; otherwise a bottom sheet is used, and a show
     * listener is attached to it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (io.sentry.android.ndk.a_2.q(resources)) {
            setStyle(STYLE_NORMAL, R.style.SupercellIdTheme)
            BackPressDialog(this, requireContext(), theme)
        } else {
            setStyle(STYLE_NORMAL, R.style.SupercellIdBottomSheetDialogTheme)
            BottomSheetDialog(requireContext(), theme).apply {
                setOnShowListener(
                        BottomSheetShowListener(
                            this
                        )
                )
            }
        }
    }

    /**
     * For example, the first call for R.id.list runs findViewById and stores the result, and later
     * calls read it from the map. A stored null is looked up again on the next call.
     */
    fun findCachedView(@IdRes resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view = viewCache!![resId]
        if (view == null) {
            // Before onCreateView returns, or after the view is destroyed, the method returns null
            // and caches nothing.
            val fragmentView = this.view ?: return null
            view = fragmentView.findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    /**
     * With a dimmer, the dialog is dismissed (allowing state loss) only after the 150 ms fade ends.
     * Without one, it is dismissed at once.
     */
    fun dismissWithAnimation() {
        (
                findCachedView(R.id.dimmer)
                )?.also { dimmer ->
            dimmer.animate()
                    .setDuration(150)
                    .setInterpolator(Interpolators.DECELERATE)
                    .alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            dismissAllowingStateLoss()
                        }
                    })
                    .start()
        } ?: run {
            dismiss()
        }

        (
                findCachedView(R.id.container) as LinearLayout?
                )?.also { container ->
            container.afterLaidOut {
                // The container slides out by its own width toward the end edge while the dimmer
                // fades. afterLaidOut ensures the width is measured, and isAdded skips the
                // animation once the fragment is gone.
                if (isAdded) {
                    container.animate()
                            .setDuration(150)
                            .setInterpolator(Interpolators.DECELERATE)
                            .translationX(
                                if (container.layoutDirection == View.LAYOUT_DIRECTION_RTL) -container.width.toFloat() else container.width.toFloat()
                            ).start()
                }
            }
        }
    }

    /**
     * Gravity.RIGHT is used on purpose below, which is why the right-to-left lint warning is
     * suppressed.
     */
    @SuppressLint("RtlHardcoded")
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        val dialog = dialog
        when (dialog) {
            is BottomSheetDialog -> {
                arguments?.run {
                    // Bundle.getInt returns 0 when "height" is missing, which would set the view's
                    // height to 0.
                    getInt("height").also { height ->
                        view?.layoutParams?.also {
                            it.height = height
                        }
                    }
                }

                dialog.findViewById<FrameLayout>(
                        com.google.android.material.R.id.container
                        )?.also {
                    // fitsSystemWindows is turned off on the sheet's container and coordinator, so
                    // neither adds system-bar insets as padding.
                    it.fitsSystemWindows = false
                }

                dialog.findViewById<CoordinatorLayout>(
                        com.google.android.material.R.id.coordinator
                        )?.also {
                    it.fitsSystemWindows = false
                }

                // When a_2.s returns true, the sheet takes its width from the "width" argument and
                // is placed at the top right by gravity.
                if (io.sentry.android.ndk.a_2.s(resources)) {
                    (
                        dialog.findViewById<FrameLayout>(
                            com.google.android.material.R.id.design_bottom_sheet
                            )
                        )?.also { bottomSheetView ->
                        arguments?.run {
                            getInt("width").also { width ->
                                bottomSheetView.layoutParams?.also {
                                    it.width = width
                                }
                            }
                        }

                        (bottomSheetView.layoutParams as? CoordinatorLayout.LayoutParams)?.also { coordinatorParams ->
                            coordinatorParams.gravity = Gravity.TOP or Gravity.RIGHT
                        }
                    }
                }
            }
            else        -> {
                // This branch covers the non-bottom-sheet dialog, which animates its own dimmer
                // and container.
                arguments?.run {
                    getInt("width").also { width ->
                        resources.getDimensionPixelSize(R.dimen.region_code_dialog_max_width)
                            .also { regionCodeDialogMaxWidth ->
                                (
                                    findCachedView(R.id.container) as LinearLayout?
                                    )?.also { container ->
                                    container.layoutParams?.also {
                                        // The width is capped by the dimension. For example, a
                                        // width argument of 1200 px with a 480 px maximum gives a
                                        // 480 px container.
                                        it.width = min(width, regionCodeDialogMaxWidth)
                                    }
                                }
                            }
                    }
                }

                // The dimmer fades in to full opacity over 300 ms once it is laid out.
                findCachedView(R.id.dimmer)?.also { dimmer ->
                    dimmer.afterLaidOut {
                        if (isAdded) {
                            dimmer.animate()
                                    .setDuration(300)
                                    .setInterpolator(Interpolators.DECELERATE)
                                    .alpha(1f)
                                    .start()
                        }
                    }
                }

                (
                        findCachedView(R.id.container) as LinearLayout?
                          )?.also { container ->
                    container.afterLaidOut {
                        if (isAdded) {
                            // The container is first moved a full width toward the end edge, for
                            // example +300 px in left-to-right or -300 px in right-to-left for a
                            // 300 px container. It is then made opaque and slid back to 0 over 300
                            // ms.
                            container.translationX =
                                if (container.layoutDirection == View.LAYOUT_DIRECTION_RTL) -container.width.toFloat() else container.width.toFloat()
                            container.alpha = 1f
                            container.animate().setDuration(300).setInterpolator(Interpolators.DECELERATE)
                                    .translationX(0f)
                                    .start()
                        }
                    }
                }
            }
        }

        // The translucent-status flag is always cleared on the window.
        dialog?.window?.also { window ->
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // The fullscreen and not-touch-modal flags are added only when a_2.o accepts the activity.
            activity?.takeIf { io.sentry.android.ndk.a_2.o(it) }?.also {
                window.addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                )
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Whichever of the parent fragment or context is used must implement RegionSelectedListener, otherwise this
        // cast throws ClassCastException.
        listener = (parentFragment ?: context) as RegionSelectedListener
    }

    /**
     * The layout is inflated without attaching it to group, since the fragment manager adds the
     * returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.fragment_region_list_dialog, group, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        viewCache?.clear()
    }

    override fun onDetach() {
        // Dropped before super.onDetach() so the listener is not held past detach.
        listener = null

        super.onDetach()
    }

    /**
     * All lookups here go through findCachedView, because the view passed to this method is
     * already the fragment's view.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        (
                findCachedView(R.id.dimmer)
                )?.also {
            // Tapping the dimmer plays the cancel sound and then dismisses with the exit
            // animation.
            it.setOnClickListener {
                SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
                dismissWithAnimation()
            }
        }
        // The platform click sound is turned off so only the cancel sound plays. Any touch passing
        // through touchInterceptor hides the keyboard, and the handler returns false.
        findCachedView(R.id.dimmer)?.also { it.isSoundEffectsEnabled = false }
        (findCachedView(R.id.touchInterceptor) as TouchInterceptingFrameLayout).touchInterceptor = { _, _ ->
            hideKeyboard(this)
            false
        }
        (findCachedView(R.id.list) as RecyclerView).setHasFixedSize(true)
        // "us" is the selected region when the "selectedRegion" argument is absent.
        // "currentRegion" may be null, which leaves out the current-location section.
        RegionListAdapter(arguments?.getString("currentRegion"),
                arguments?.getString("selectedRegion") ?: "us").also { adapter ->
            (findCachedView(R.id.list) as RecyclerView).also {
                it.setLayoutManager(LinearLayoutManager(requireContext()))
            }
            (findCachedView(R.id.list) as RecyclerView).also {
                it.setAdapter(adapter)
            }

            (findCachedView(R.id.fastscroll) as FastScroll).also {
                it.setRecyclerView(findCachedView(R.id.list) as RecyclerView)
            }

            val header = findCachedView(R.id.region_header_title_sticky) as TextView
            // section shown in the sticky header, none yet
            val currentSection = Ref.IntRef()
            // The value lives in a Ref so the scroll listener can keep updating it across scroll
            // events.
            currentSection.element = -1
            (
                findCachedView(R.id.list) as RecyclerView
                ).also { list ->
                list.addOnScrollListener(StickyHeaderScrollListener(header, adapter, currentSection))
            }
        }

        // search icon drawn from a path
        val magnifyingGlass = context?.let { context ->
            val size = 16 * Density.scale
            // Draws a circle spanning 1.25 to 11.75 in each axis, which is 10.5 units across with
            // its centre at 6.5, before the a_2 calls add to the path.
            val path = Path()
            path.addOval(RectF(1.25f, 1.25f, 11.75f, 11.75f), Path.Direction.CCW)
            io.sentry.android.ndk.a_2.c(path, 9.5f, 9.5f)
            io.sentry.android.ndk.a_2.b(path, 15, 15)
            io.sentry.android.ndk.a_2.C(path)
            val paint = Paint()
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            // A stroke of 2.5 density-scaled pixels is used, so the icon gets heavier on denser
            // screens in step with its 16-unit size.
            paint.strokeWidth = Density.scale * 2.5f
            PathIconDrawable(
                "MagnifyingGlass",
                size,
                size,
                *arrayOf(PathPainter.withColor(context, R.color.gray60, paint, path, paint))
            )
        }
        // setCompoundDrawablesRelative uses the drawable's own bounds, so they are set first. For
        // example, a scale of 2 gives a 32×32 box. The icon is placed at the start edge only after
        // the field is laid out.
        magnifyingGlass?.setBounds(
                Rect(
                    0,
                    0,
                    (Density.scale * 16).roundToInt(),
                    (16 * Density.scale).roundToInt()
                ))
        (findCachedView(R.id.searchField) as EditText).afterLaidOut {
            (findCachedView(R.id.searchField) as EditText).setCompoundDrawablesRelative(
                magnifyingGlass,
                null,
                null,
                null
            )
        }
        (findCachedView(R.id.searchField) as EditText).apply {
            // Only afterTextChanged does any work; the other two callbacks are empty.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    val text = editable.toString()
                    (findCachedView(R.id.list) as RecyclerView).also {
                        (it.adapter as? RegionListAdapter)?.apply {
                            // The query is set before notifyDataSetChanged because the count and
                            // items are recomputed from it when the list redraws.
                            query = text
                            notifyDataSetChanged()
                        }
                    }
                }

                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }
            })

            // Losing focus hides the keyboard.
            setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard(this@RegionListDialogFragment)
                }
            }
        }
    }

    /**
     * Plays the cancel sound when the dialog is cancelled. Dismissals made through
     * dismissWithAnimation are not cancellations and play the sound from the dimmer's click
     * handler instead.
     */
    override fun onCancel(dialog: DialogInterface) {
        SupercellId.sharedServices.soundPlayer.play(SoundPlayer.SoundEffect.CANCEL_BUTTON_01)
    }

    /**
     * The subclass links let the adapter treat the current-location header as a letter header and
     * the selected region as a normal region row, both when binding and when picking view types.
     */
    sealed class RegionListItem {

        open class RegionHeaderItem(

            val title: String
        ) : RegionListItem()

        /**
         * Shows the localized "region_selection_current_location" text, or an empty title when
         * that text is missing.
         */
        class CurrentLocationItem(title: String) : RegionHeaderItem(title)

        open class RegionItem(

            val region: Region
        ) : RegionListItem()

        /**
         * Wraps the region matching currentRegion and is listed only under the current-location
         * header.
         */
        class SelectedRegionItem(region: Region) : RegionItem(region)
    }
}
