/*
 * Builds the rows of a settings list and reacts to taps on them. The constructor creates one
 * SettingsItem per setting, reads its starting value from Database, and appends the items in
 * display order. getView turns each item into a new RelativeLayout row whose extra widget depends
 * on the item's SettingsValueType. A tap on a row, or a change of its checkbox, calls the item's
 * onItemClicked. That handler writes the new choice to Database, updates the item's cached value
 * and calls notifyDataSetChanged, so the list redraws from that value.
 */
package hu.pelviza.online.v4.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.activity.MainActivity
import hu.pelviza.online.v4.app.DigiOnline
import hu.pelviza.online.v4.database.Database
import hu.pelviza.online.v4.dialog.DialogBuilder
import hu.pelviza.online.v4.view.CustomEditText
import java.util.Locale

/**
 * List adapter over a fixed list of settings. The Activity supplies the Context for strings,
 * inflation and dialogs, and the window metrics shown in the info dialog.
 */
class SettingsAdapter
    (
    private val mainActivity: MainActivity
) : BaseAdapter() {

    // Obtained by a safe cast, so it may be null; in that case getView inflates no label TextView
    // and rows show no text.
    private val mLayoutInflater: LayoutInflater? =
        mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater?
    private val settingsItems: ArrayList<SettingsItem> = ArrayList()

    // Chooses which widget getView puts beside the label: nothing, a checkbox, a second text view
    // or an edit field.
    enum class SettingsValueType {
        SETTINGS_VALUE_TYPE_EMPTY,
        SETTINGS_VALUE_TYPE_BOOLEAN,
        SETTINGS_VALUE_TYPE_STRING,
        SETTINGS_VALUE_TYPE_EDITABLE_STRING
    }

    // One row of the list. The label and the optional hint are shown, the value is cached for
    // drawing, and subclasses decide what a tap or a text edit does.
    abstract class SettingsItem(internal val settingsValueType: SettingsValueType) {
        internal var hint: String? = null
        internal var label: String? = null
        /**
         * Holds either a Boolean or a String; the guarded setters below choose which one, based on
         * settingsValueType.
         */
        private var value: Any? = null

        /**
         * Returns false when the value is unset or holds a String, so an unset checkbox item is
         * drawn unchecked.
         */
        internal val booleanValue: Boolean
            get() = if (value is Boolean) value as Boolean? == true else false

        /**
         * Null for a Boolean or unset value; only the edit field branch in getView replaces null
         * with an empty string.
         */
        internal val stringValue: String?
            get() = if (value is String) value as String? else null

        /**
         * Ignored unless the item is BOOLEAN; for example, setValue(true) on a STRING item keeps
         * its old text.
         */
        fun setValue(bool: Boolean) {
            if (settingsValueType == SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN) {
                value = bool
            }
        }

        /**
         * Accepted for both STRING and EDITABLE_STRING items; any other type keeps its value
         * unchanged.
         */
        fun setValue(string: String) {
            if (settingsValueType == SettingsValueType.SETTINGS_VALUE_TYPE_EDITABLE_STRING || settingsValueType == SettingsValueType.SETTINGS_VALUE_TYPE_STRING) {
                value = string
            }
        }

        /**
         * Called from the row's click listener and from the checkbox's change listener in getView.
         */
        abstract fun onItemClicked()

        /**
         * Does nothing by default; the edit field's TextWatcher forwards every change here.
         */
        open fun onTextChanged(newText: String) {}
    }

    // The add calls below set the order of the rows, and exactly seven items are added, so
    // getCount returns 7.
    init {
        var item: SettingsItem
        // Asks for confirmation before wiping the stored settings; the No button only closes the
        // dialog.
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_EMPTY) {
            override fun onItemClicked() {
                val dialogBuilder = DialogBuilder(mainActivity)
                dialogBuilder.setMessage(R.string.ss_delete_my_settings_confirmation).setCancelable(false).setNegativeButton(
                    R.string.quit_message_no, null

                ).setPositiveButton(
                    R.string.quit_message_yes
                ) { _: DialogInterface, _: Int ->
                    Database.clear()
                    // Relaunch the app so it starts with the cleared settings
                    val packageName = DigiOnline.instance?.baseContext?.packageName
                    // The launch intent comes from the application instance's base context. If
                    // that instance, its package name or the intent is null, the settings are
                    // still cleared but the app is not restarted.
                    val intent =
                        packageName?.let { DigiOnline.instance?.baseContext?.packageManager?.getLaunchIntentForPackage(it) }
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mainActivity.startActivity(intent)
                        // Ends the current process right after requesting the launch, so only the
                        // newly started task remains.
                        System.exit(0)
                    }
                }

                dialogBuilder.show()
            }
        }
        item.label = mainActivity.getString(R.string.ss_delete_my_settings)
        settingsItems.add(item)
        // Picking a quality stores it and shows the picked name. The dialog index maps straight
        // into qualities; for example, which = 2 selects Quality.Q_HQ.name.
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_STRING) {
            override fun onItemClicked() {
                val dialogBuilder = DialogBuilder(mainActivity)
                dialogBuilder.setTitle(R.string.q_default)
                val qualities = arrayOf(Quality.Q_LQ.name, Quality.Q_MQ.name, Quality.Q_HQ.name, Quality.Q_HD.name)

                dialogBuilder.setItems(qualities) {dialog: DialogInterface, which: Int ->
                    Database.defaultQuality = Quality(qualities[which], true)
                    setValue(qualities[which])
                    notifyDataSetChanged()
                }
                dialogBuilder.show()
            }
        }
        item.label = mainActivity.getString(R.string.ss_default_quality)
        // Shows the stored quality's name in upper case for the default locale; with no stored
        // quality the value stays null and the value text view is empty.
        Database.defaultQuality?.name?.uppercase(Locale.getDefault())?.let { item.setValue(it) }
        settingsItems.add(item)
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN) {
            override fun onItemClicked() {
                // Reads the Database flag rather than the cached value, so each tap inverts
                // whatever Database currently holds.
                if (Database.mobileNetworkWarn) {
                    Database.mobileNetworkWarn = false
                    super.setValue(false)
                } else {
                    Database.mobileNetworkWarn = true
                    super.setValue(true)
                }

                // Redraws the list, so getView rebuilds this row with the new checked state.
                notifyDataSetChanged()
            }

        }
        item.label = mainActivity.getString(R.string.ss_connection_type_warning)
        item.setValue(Database.mobileNetworkWarn)
        settingsItems.add(item)
        // The warning dialog appears on every tap, whether the player option is being turned on or
        // off. The flag flips right after show returns, not when OK is pressed.
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN) {
            override fun onItemClicked() {
                val dialogBuilder = DialogBuilder(mainActivity)
                dialogBuilder.setTitle(R.string.ss_alert)
                dialogBuilder.setMessage(R.string.ss_exo_warning)
                dialogBuilder.setPositiveButton(R.string.ss_ok) { _: DialogInterface?, _: Int -> }
                dialogBuilder.show()

                if (Database.useExoPlayer) {
                    Database.useExoPlayer = false
                    super.setValue(false)
                } else {
                    Database.useExoPlayer = true
                    super.setValue(true)
                }

                notifyDataSetChanged()
            }

        }
        item.label = mainActivity.getString(R.string.ss_use_exoplayer)
        item.setValue(Database.useExoPlayer)
        settingsItems.add(item)
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN) {
            override fun onItemClicked() {
                // Turning background playback off also stops a player that is playing. Turning it
                // on first shows a warning dialog and then sets the flag.
                if (Database.isBackgroundPlayEnabled) {
                    Database.isBackgroundPlayEnabled = false
                    super.setValue(false)

                    if (DigiOnline.instance?.mediaPlayer?.isPlaying == true)
                        DigiOnline.instance?.mediaPlayer?.stopPlayer()
                } else {
                    val dialogBuilder = DialogBuilder(mainActivity)
                    dialogBuilder.setTitle(R.string.ss_alert)
                    dialogBuilder.setMessage(R.string.ss_background_playback_warning)
                    dialogBuilder.setPositiveButton(R.string.ss_ok) { _: DialogInterface?, _: Int -> }
                    dialogBuilder.show()
                    Database.isBackgroundPlayEnabled = true
                    super.setValue(true)
                }

                notifyDataSetChanged()
            }

        }
        item.label = mainActivity.getString(R.string.ss_background_playback)
        item.setValue(Database.isBackgroundPlayEnabled)
        settingsItems.add(item)
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN) {
            override fun onItemClicked() {
                if (Database.useEventGrid) {
                    Database.useEventGrid = false
                    super.setValue(false)
                } else {
                    Database.useEventGrid = true
                    super.setValue(true)
                }
                notifyDataSetChanged()
            }

        }
        item.label = mainActivity.getString(R.string.ss_event_grid)
        item.setValue(Database.useEventGrid)
        settingsItems.add(item)
        // Shows the window's display metrics in a dialog; the row has no value widget.
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_EMPTY) {

            override fun onItemClicked() {
                val displayMetrics = DisplayMetrics()
                val windowManager = mainActivity.windowManager
                windowManager.defaultDisplay.getMetrics(displayMetrics)
                val screenPixelWidth = displayMetrics.widthPixels
                val screenPixelHeight = displayMetrics.heightPixels
                val densityDpiX = displayMetrics.xdpi
                val densityDpiY = displayMetrics.ydpi
                val densityDpi = displayMetrics.densityDpi
                val density: Float = displayMetrics.density
                val scaledDensity = displayMetrics.scaledDensity
                val densityDisplay: String
                // Branches are tested top to bottom, so a dpi equal to both DENSITY_DEVICE_STABLE
                // and a later constant gets the earlier label. An unlisted dpi such as 250 is
                // shown as "250".
                densityDisplay = when (densityDpi) {
                    DisplayMetrics.DENSITY_260 -> "DENSITY_260"
                    DisplayMetrics.DENSITY_280 -> "DENSITY_280"
                    DisplayMetrics.DENSITY_300 -> "DENSITY_300"
                    DisplayMetrics.DENSITY_340 -> "DENSITY_340"
                    DisplayMetrics.DENSITY_360 -> "DENSITY_360"
                    DisplayMetrics.DENSITY_400 -> "DENSITY_400"
                    DisplayMetrics.DENSITY_420 -> "DENSITY_420"
                    DisplayMetrics.DENSITY_440 -> "DENSITY_440"
                    DisplayMetrics.DENSITY_560 -> "DENSITY_560"
                    DisplayMetrics.DENSITY_DEVICE_STABLE -> "DENSITY_DEVICE_STABLE"
                    DisplayMetrics.DENSITY_MEDIUM -> "DENSITY_MEDIUM"
                    DisplayMetrics.DENSITY_XXHIGH -> "DENSITY_XXHIGH"
                    DisplayMetrics.DENSITY_XXXHIGH -> "DENSITY_XXXHIGH"
                    DisplayMetrics.DENSITY_LOW -> "DENSITY_LOW"
                    DisplayMetrics.DENSITY_HIGH -> "DENSITY_HIGH"
                    DisplayMetrics.DENSITY_XHIGH -> "DENSITY_XHIGH"
                    DisplayMetrics.DENSITY_TV -> "DENSITY_TV"
                    else -> densityDpi.toString()
                }
                // Visible text: each line pairs a localised label with its value, and xdpi and
                // ydpi appear as floats.
                val message = mainActivity.getString(R.string.app_version) + "\n" + mainActivity.getString(R.string.ss_screen_size) + " " + screenPixelWidth + " x " + screenPixelHeight + "\n" + mainActivity.getString(R.string.ss_density) + " " + densityDpi + "\n" + mainActivity.getString(R.string.ss_scaled_density) + " " + scaledDensity + "\n" + mainActivity.getString(R.string.ss_density_dpi) + " " + densityDpiX + " x " + densityDpiY + "\n" + mainActivity.getString(R.string.ss_density1) + " " + density + "\n" + mainActivity.getString(R.string.ss_density_display) + " " + densityDisplay + "\n"
                val dialogBuilder = DialogBuilder(mainActivity)

                val textView =
                    mainActivity.layoutInflater.inflate(R.layout.textview, null, false) as? TextView
                textView?.text = message
                // Spoken variant of the same data, with xdpi and ydpi truncated to whole numbers.
                textView?.contentDescription =
                    (mainActivity.getString(R.string.dsc_app_version) + ". " +
                            mainActivity.getString(R.string.dsc_screen_size) + ": szélesség: " + screenPixelWidth + ", magasság: " + screenPixelHeight + ". " +
                            mainActivity.getString(R.string.dsc_density) + ": " + densityDpi + " " + mainActivity.getString(R.string.dsc_dpi) + ". " +
                            mainActivity.getString(R.string.ss_scaled_density) + ": " + scaledDensity + ". " +
                            mainActivity.getString(R.string.dsc_density_dpi) + ": szélesség: " + densityDpiX.toInt() + " pont, magasság: " + densityDpiY.toInt() + " pont. " +
                            mainActivity.getString(R.string.ss_dsc_density1) + ": " + density + ". " +
                            mainActivity.getString(R.string.dsc_density_display) + ": " + densityDisplay + "\n")
                // The two checks exclude each other. The inflated TextView becomes the dialog
                // body; if inflation did not yield a TextView, the block below puts the same text
                // in as a plain message.
                if (textView != null) {
                    dialogBuilder.setTitle(R.string.info_message_title).setPositiveButton(
                        R.string.quit_message_close, null
                    ).setView(textView)
                }

                if (textView == null) {
                    dialogBuilder.setTitle(R.string.info_message_title)
                        .setPositiveButton(R.string.quit_message_close, null)
                        .setMessage(message)
                }
                dialogBuilder.show()
            }
        }
        item.label = mainActivity.getString(R.string.ss_advanced_info)
        settingsItems.add(item)
        // The server address item is prepared but not added to the list
        item = object : SettingsItem(SettingsValueType.SETTINGS_VALUE_TYPE_EDITABLE_STRING) {
            // Only forwards to the base no-op, so edits in this field change nothing in Database.
            override fun onTextChanged(newText: String) {
                super.onTextChanged(newText)
            }

            override fun onItemClicked() {}
        }

        item.label = mainActivity.getString(R.string.ss_server_label)
        // The field starts from the stored server address, and the hint is shown while the field
        // is empty.
        item.setValue(Database.serverAddress)
        item.hint = mainActivity.getString(R.string.ss_server_address_label)
    }


    // Size of the list built in the constructor.
    override fun getCount(): Int = settingsItems.size

    override fun getItem(position: Int): Any = settingsItems[position]

    // Positions serve as ids, since the private list is only filled in the constructor.
    override fun getItemId(position: Int): Long = position.toLong()

    // convertView is not reused: each call builds a new row, so no widgets or listeners carry over
    // from an earlier row.
    @SuppressLint("ViewHolder", "ResourceType", "InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = settingsItems[position]
        val layout = RelativeLayout(mainActivity)
        val textView =
            mLayoutInflater?.inflate(R.layout.textview, layout, false) as? TextView


        layout.removeAllViews()
        layout.addView(textView)

        if (textView != null) {
            // Ids 1 and 2 let the layout rules below refer from one view to the other.
            textView.id = 1
        }
        textView?.text = item.label
        when (item.settingsValueType) {
            SettingsValueType.SETTINGS_VALUE_TYPE_EMPTY -> {}
            SettingsValueType.SETTINGS_VALUE_TYPE_BOOLEAN -> {
                // Inflates the checkbox layout. An exception falls back to a plain CheckBox, while
                // a result that is not a CheckBox leaves checkBox null and the row without one.
                val checkBox = try {
                    mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        ?.let {
                            val view = (it as? LayoutInflater)?.inflate(R.layout.checkbox, null)
                            view as? CheckBox
                        }
                } catch (e: Exception) {
                    CheckBox(mainActivity)
                }
                checkBox?.id = 2
                checkBox?.isChecked = item.booleanValue
                // The view must be added before its layoutParams are read: a view inflated without
                // a parent has none, and addView gives it the layout's default
                // RelativeLayout.LayoutParams, so the casts below succeed.
                layout.addView(checkBox)
                textView?.ellipsize = TextUtils.TruncateAt.END
                // The label fills the width and is cut with an ellipsis; the verb-0 rule with id 2
                // then lays it out relative to the checkbox.
                textView?.layoutParams?.apply {
                    width = RelativeLayout.LayoutParams.MATCH_PARENT
                }
                (checkBox?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(11, 1)
                }
                (checkBox?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(15, 1)
                }
                (textView?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(9, 1)
                }
                (textView?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(0, checkBox?.id ?: 0)
                }
                // Attached after isChecked is set, so the initial state does not trigger
                // onItemClicked; a toggle by the user runs the same handler as a tap on the row.
                checkBox?.setOnCheckedChangeListener {
                    _: CompoundButton?, _: Boolean
                    ->
                    item.onItemClicked()
                }
                // Both views announce the label and the checked state for accessibility.
                checkBox?.contentDescription = (item.label + ". " +
                        if (item.booleanValue) mainActivity.getString(R.string.dsc_checked) else mainActivity.getString(
                            R.string.dsc_unchecked
                        ))

                textView?.contentDescription = item.label + ". " +
                        if (item.booleanValue) mainActivity.getString(R.string.dsc_checked) else mainActivity.getString(
                            R.string.dsc_unchecked
                        )
            }
            SettingsValueType.SETTINGS_VALUE_TYPE_STRING -> {
                // The value goes in a larger text view with id 2, sized to its content, and the
                // label is arranged against it the same way as against the checkbox.
                val textView2 = mLayoutInflater?.inflate(R.layout.textview_big, layout, false) as? TextView
                textView2?.text = item.stringValue
                layout.addView(textView2)
                textView2?.id = 2
                textView?.ellipsize = TextUtils.TruncateAt.END
                textView?.layoutParams?.apply {
                    width = RelativeLayout.LayoutParams.MATCH_PARENT
                }
                (textView2?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(11, 1)
                }
                (textView2?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(15, 1)
                }
                (textView?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(9, 1)
                }
                (textView?.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(0, textView2?.id ?: 0)
                }
                textView2?.layoutParams?.apply {
                    height = RelativeLayout.LayoutParams.WRAP_CONTENT
                }
                textView2?.layoutParams?.apply {
                    width = RelativeLayout.LayoutParams.WRAP_CONTENT
                }

            }
            SettingsValueType.SETTINGS_VALUE_TYPE_EDITABLE_STRING -> {
                // Edit field for EDITABLE_STRING items; the hint and the text fall back to empty
                // strings when null.
                val editText = CustomEditText(mainActivity)
                layout.addView(editText)
                editText.hint = item.hint ?: ""
                editText.setText(item.stringValue ?: "")
                val textWatcher = object: TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                        // A null sequence is passed on as an empty string.
                        item.onTextChanged(if (charSequence == null) "" else charSequence.toString())
                    }

                    override fun afterTextChanged(editable: Editable) {}
                }
                editText.setTextWatcher(textWatcher)
                // Long click restores the stored server address without notifying the watcher
                editText.setOnLongClickListener { view: View? ->
                    (view as? CustomEditText)?.setTextWatcher(null)
                    (view as? CustomEditText)?.setText(Database.serverAddress)
                    (view as? CustomEditText)?.setTextWatcher(textWatcher)
                    // Returning true consumes the long click.
                    true
                }
                (editText.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    addRule(11, 1)
                }
                (editText.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    // This rule refers to id 1, the label.
                    addRule(0, textView?.id ?: 0)
                }
            }
        }
        // The click listener reads the item back from the tag and calls onItemClicked only when
        // the tag is a SettingsItem.
        layout.tag = item

        layout.setOnClickListener { view: View? ->
            if (view?.tag is SettingsItem) {
                (view.tag as? SettingsItem)?.onItemClicked()
            }
        }

        // Converts 5 dp with the current density and truncates the result; for example, density
        // 1.5 gives 7.5, so 7 px on every side.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5F, mainActivity.resources.displayMetrics).toInt()
        layout.setPadding(padding, padding, padding, padding)

        return layout
    }
}
