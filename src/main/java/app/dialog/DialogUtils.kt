/*
 * Small Android UI helpers for dates, Editables, the soft keyboard and theme images, plus
 * createAlertDialog, which turns many optional arguments into one AlertDialog that is already
 * shown. That function feeds a single AlertDialog.Builder and settles each choice by a fixed
 * precedence. A custom view wins over the message, a title view wins over title text, which wins
 * over the alertType default, and a text resource wins over a plain string for the positive
 * button. TextViews tagged as buttons inside a custom view replace the builder's buttons, and
 * their listeners dismiss the dialog through a variable that is set only after show().
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Editable
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ListAdapter
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import hu.pelviza.online.v4.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between callers
 * or threads; an invalid pattern makes the constructor throw IllegalArgumentException.
 */
fun formatDate(date: Date, format: String, locale: Locale = Locale.getDefault()): String {
    val formatter = SimpleDateFormat(format, locale)
    return formatter.format(date)
}

/**
 * Returns an empty Editable object. The Editable object is created using the Editable.Factory class.
 *
 * @return an empty Editable object
 */
fun emptyEditable(): Editable {
    // Each call builds a new Editable, so callers never share one instance.
    return "".newEditable()
}

/**
 * Hides the keyboard associated with this view.
 * This method retrieves the InputMethodManager service from the view's context and hides the keyboard by invoking the hideSoftInputFromWindow method of the InputMethodManager.
 */
fun hideKeyboard(view: View) {
    // Any exception thrown inside is swallowed, and a missing context or a service that is not an
    // InputMethodManager turns the call into a no-op.
    runCatching {
        val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Resolves the attribute through the theme with references followed, so an attribute that points
 * at a drawable yields that drawable's resource id.
 */
fun AppCompatImageView.setImageFromThemeAttr(@AttrRes attrResId: Int) {
    context?.theme?.apply {
        val typedValue = TypedValue()
        if (resolveAttribute(attrResId, typedValue, true)) {
            // A resolved value with resourceId 0, such as an inline color, is not an image
            // resource, so the current image is left unchanged.
            if (typedValue.resourceId != 0) {
                setImageResource(typedValue.resourceId)
            }
        }
    }
}

/**
 * Returns null without building anything when there is no context or the Activity is finishing;
 * otherwise returns the dialog already shown. Every argument is optional, and conflicting
 * combinations are settled by precedence rather than rejected.
 */
fun createAlertDialog(
    context: Context?,
    message: String? = null,
    @StringRes positiveButtonRes: Int? = null,
    positiveButtonTextString: String? = null,
    @StringRes negativeButtonRes: Int? = null,
    @StringRes messageRes: Int? = null,
    alertType: AlertType = AlertType.ERROR,
    customView: View? = null,
    positiveButtonCallback: (() -> Unit)? = null,
    negativeButtonCallback: (() -> Unit)? = null,
    listAdapter: ListAdapter? = null,
    listItemClickListener: ((dialog: DialogInterface, which: Int) -> Unit)? = null,
    title: String? = null,
    @StringRes titleRes: Int? = null,
    @DrawableRes titleIconRes: Int? = null,
    @AttrRes titleIconAttr: Int? = null,
    @StringRes neutralButtonRes: Int? = null,
    neutralButtonCallback: (() -> Unit)? = null,
    dismissCallback: (() -> Unit)? = null,
    items: Array<String>? = null,
    @ArrayRes itemsRes: Int? = null,
    itemListener: DialogInterface.OnClickListener? = null,
    titleView: View? = null,
    @StyleRes themeResId: Int? = null
): AlertDialog? {

    if (context == null || (context is Activity && context.isFinishing)) {
        return null
    }

    // Stays null until show() returns; the custom-view button listeners read it only when clicked,
    // so they dismiss the dialog that was actually shown.
    var mDialog: AlertDialog? = null

    val builder = (if (themeResId != null) AlertDialog.Builder(context, themeResId) else null)
        ?: AlertDialog.Builder(context)

    // With a custom view, message, messageRes and listAdapter are all ignored, while items and
    // itemsRes are still applied further down.
    if (customView != null) {
        builder.setView(customView)
    } else {
        // A blank message falls back to messageRes.
        if (message.isNullOrBlank()) {
            messageRes?.let { builder.setMessage(it) }
        } else {
            // The message is parsed as HTML, so "<b>Saved</b>" shows a bold "Saved"; if parsing
            // throws, the raw string is shown with its tags.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(
                        Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV)
                    )
                } else {
                    @Suppress("DEPRECATION")
                    builder.setMessage(Html.fromHtml(message))
                }
            } catch (e: Exception) {
                builder.setMessage(message)
            }
        }

        // Item clicks are forwarded to listItemClickListener with the dialog and the clicked
        // position; with no listener, a click runs no extra code.
        if (listAdapter != null) {
            builder.setAdapter(listAdapter) { dialog, which ->
                listItemClickListener?.invoke(dialog, which)
            }
        }
    }

    // Title precedence is titleView, then a non-blank title, then titleRes, then the alertType default.
    if (titleView != null) {
        builder.setCustomTitle(titleView)
    } else if (title.isNullOrBlank() && titleRes == null) {
        // Reached only when title is null or blank and titleRes is null; for example, title "  "
        // with alertType ERROR shows R.string.alert_error.
        when (alertType) {
            AlertType.INFORMATION->{
                builder.setTitle(R.string.alert_information)
            }
            AlertType.QUESTION->{
                builder.setTitle(R.string.alert_question)
            }
            AlertType.CONFIRMATION->{
                builder.setTitle(R.string.alert_confirmation)
            }
            AlertType.ERROR->{
                builder.setTitle(R.string.alert_error)
            }
            AlertType.WARNING->{
                builder.setTitle(R.string.alert_warning)
            }
            AlertType.NONE->{
                builder.setTitle(null)
            }
        }
    } else if (!title.isNullOrBlank()) {
        // A non-blank title wins over titleRes when both are passed.
        builder.setTitle(title)
    } else if (titleRes != null) {
        builder.setTitle(titleRes)
    }

    if (titleIconRes != null) {
        builder.setIcon(titleIconRes)
    }

    // Runs after setIcon, so when both titleIconRes and titleIconAttr are passed, the attribute is
    // applied second.
    if (titleIconAttr != null) {
        builder.setIconAttribute(titleIconAttr)
    }

    // Button views inside a custom view are looked up by their tags
    val pv = customView?.findViewWithTag<View?>(context.getString(R.string.tag_positive_button)) as? TextView
    // The as? casts keep only TextViews; a tagged view of another type, or a missing custom view,
    // gives null, and the builder's own button is used instead.
    val nv = customView?.findViewWithTag<View?>(context.getString(R.string.tag_negative_button)) as? TextView
    val nuv = customView?.findViewWithTag<View?>(context.getString(R.string.tag_neutral_button)) as? TextView

    // positiveButtonRes takes precedence over positiveButtonTextString; when neither is given, a
    // tagged positive view is hidden and no positive button is added.
    positiveButtonRes?.run {
        if (pv == null) {
            // Builder buttons dismiss the dialog by themselves after the click, which is why only
            // the custom-view listeners call dismiss().
            builder.setPositiveButton(positiveButtonRes) { _: DialogInterface, _: Int ->
                positiveButtonCallback?.invoke()
            }
        }else {
            pv.setText(positiveButtonRes)
            pv.setOnClickListener {
                mDialog?.dismiss()
                positiveButtonCallback?.invoke()
            }
        }
    } ?: run {
        positiveButtonTextString?.run {
            if (pv == null) {
                builder.setPositiveButton(positiveButtonTextString) { _: DialogInterface, _: Int ->
                    positiveButtonCallback?.invoke()
                }
            }else {
                pv.text=positiveButtonTextString
                pv.setOnClickListener {
                    mDialog?.dismiss()
                    positiveButtonCallback?.invoke()
                }
            }
        } ?: run {
            pv?.visibility = View.GONE
        }
    }

    negativeButtonRes?.let {
        if (nv == null) {
            builder.setNegativeButton(it) { _: DialogInterface, _: Int ->
                negativeButtonCallback?.invoke()
            }
        }else {
            nv.setText(negativeButtonRes)
            nv.setOnClickListener {
                // Unlike the positive and neutral views, the negative view runs its callback first
                // and dismisses afterwards, so the callback still sees the dialog showing.
                negativeButtonCallback?.invoke()
                mDialog?.dismiss()
            }
        }
    } ?: run {
        // Without negativeButtonRes, a tagged negative view is hidden, and a dialog with no custom
        // view simply has no negative button.
        nv?.visibility = View.GONE
    }

    neutralButtonRes?.let {
        if (nuv == null) {
            builder.setNeutralButton(it) { _: DialogInterface, _: Int ->
                neutralButtonCallback?.invoke()
            }
        } else {
            nuv.setText(it)
            nuv.setOnClickListener {
                mDialog?.dismiss()
                neutralButtonCallback?.invoke()
            }
        }
    } ?: run {
        nuv?.visibility = View.GONE
    }

    // Both calls set the same builder list, and itemsRes is applied second, so it is the one kept
    // when both are given.
    items?.let { it1 -> builder.setItems(it1, itemListener) }
    itemsRes?.let { it1 -> builder.setItems(it1, itemListener) }

    val dialog = builder.show()
    mDialog = dialog
    // A tap outside cancels the dialog, and cancelling dismisses it, so dismissCallback runs in
    // that case as well as after button presses.
    dialog.setCanceledOnTouchOutside(true)
    dialog.setOnDismissListener {
        dismissCallback?.invoke()
    }

    return dialog
}

fun String?.newEditable(): Editable {
    // A null receiver yields an empty Editable, so null.newEditable() has length 0.
    return Editable.Factory().newEditable(this?:"")
}
