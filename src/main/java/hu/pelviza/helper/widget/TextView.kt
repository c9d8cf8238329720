/*
 * A checked text view that turns bracketed image tags in its text into inline drawable spans,
 * sizes its compound drawables to one line of text, adds the selected state to its drawable state,
 * and can draw its text justified. setText passes text through buildImageSpannable and
 * replaceImageTags, and when a tag was replaced it stores the spannable and sets hasImageSpans,
 * which turns off the custom drawing. When justifyText is set, onDraw wraps the text with
 * wrapText, which sends single-word lines to splitLongWord. It then pads every line except the
 * last with thin spaces until the line fills the width.
 */
package hu.pelviza.helper.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import app.dialog.LogConfig
import android.text.style.ImageSpan
import java.util.regex.Pattern
import kotlin.math.abs

/**
 * Only the two-argument constructor exists, so an AttributeSet must always be supplied, as with
 * layout inflation.
 */
class TextView(context: Context, attrs: AttributeSet) : AppCompatCheckedTextView(
    context,
    attrs
) {

    /**
     * It starts false, and while it is false onDraw leaves all drawing to the platform.
     */
    private var justifyText = false
    /**
     * The justified path draws plain strings and would drop image spans, so onDraw skips it once
     * this is set.
     */
    private var hasImageSpans = false

    // Replaces "[img src=name/]" tags with image spans of the drawable resource of that name
    private fun replaceImageTags(context: Context, spannable: Spannable): Boolean {
        var modified = false
        // The \Q and \E pairs make the brackets, "src=" and slash literal, so "[img src=ic_star/]"
        // gives the group "ic_star".
        val matcher = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E").matcher(spannable)

        while (matcher.find()) {
            val spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan::class.java)
            var replace = true

            for (span in spans)
                // An existing image span that lies wholly inside the tag is replaced. One that
                // reaches outside the tag leaves the tag untouched, so a wider span is never
                // split.
                if (spannable.getSpanStart(span) >= matcher.start() && spannable.getSpanEnd(span) <= matcher.end())
                    spannable.removeSpan(span)
                else {
                    replace = false
                    break
                }

            val name = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim { it <= ' ' }
            // getIdentifier looks the name up among this package's drawables and returns 0 when
            // there is none.
            val resId = context.resources.getIdentifier(name, "drawable", context.packageName)
            val imageSpan = ImageSpan(context, resId)

            if (replace) {
                spannable.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                modified = true
            }
        }

        // The result is true if at least one tag received a span, and the caller uses it to decide
        // whether to keep the spannable.
        return modified
    }

    private fun adjustCompoundDrawables() {
        val drawables = compoundDrawables

        for (drawable in drawables.filterNotNull())
            // Each compound drawable becomes a square one line high, so icons match the text rows.
            drawable.setBounds(0, 0, lineHeight, lineHeight)

        // Calling super directly avoids the override, which would call this method again and
        // recurse.
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    private fun buildImageSpannable(context: Context, chars: CharSequence): Spannable? {
        val spannable = Spannable.Factory.getInstance().newSpannable(chars)
        // Null tells setText that no tag matched, so the caller keeps the original text and buffer
        // type.
        return if (replaceImageTags(context, spannable)) spannable else null
    }

    private fun wrapText(string: String, paint: Paint): ArrayList<String> {
        if (measuredWidth == 0)
            // Before measurement there is no width to wrap against, so the result is empty, which
            // onDraw then treats as more than one line.
            return arrayListOf()

        val lines = ArrayList<String>()
        val containerWidth = measuredWidth - paddingLeft - paddingRight
        var line = ""

        string.split(" ").forEachIndexed { i, word ->
            if (paint.measureText("$line $word") <= containerWidth)
                line = if (i == 0) word else "$line $word"
            else {
                line = line.trim()
                // A line with no spaces holds a single word. splitLongWord keeps such a word as
                // one piece if it fits and breaks it if it does not. An empty line, left when the
                // first word is already too wide, is dropped.
                if (line.count { it == ' ' } == 0)
                    splitLongWord(line, lines, paint)
                else
                    lines.add(line)
                line = word
            }
        }

        // The last pending line is flushed by the same rule.
        line = line.trim()
        if (line.isNotEmpty()) {
            if (line.count { it == ' ' } == 0)
                splitLongWord(line, lines, paint)
            else
                lines.add(line)
        }

        return lines
    }

    // Splits a word wider than the view into chunks that fit, hyphenating all but the last
    private fun splitLongWord(string: String, lines: ArrayList<String>, paint: Paint) {
        var split = string
        if (split.isEmpty() || measuredWidth == 0)
            return

        val words = ArrayList<String>()
        val containerWidth = measuredWidth - paddingLeft - paddingRight

        var index = 0
        while (index < split.length) {
            var word = ""
            // Each chunk greedily takes as many characters as fit in the content width.
            while (index < split.length && paint.measureText("$word${split[index]}") <= containerWidth) {
                word = "$word${split[index]}"
                index++
            }
            words.add(word)
        }

        if ("".isNotEmpty())
            words.add("")

        if (words.size < 100) {
            var maxDiff = 0

            for (word in words) {
                for (w in words) {
                    val diff = abs(word.length - w.length)
                    if (diff > maxDiff)
                        maxDiff = diff
                }
            }

            // Chunks of very unequal length are redistributed evenly
            if (maxDiff > 2) {
                // This is ceiling division. A 10-character word in 3 chunks gives length 4, and
                // the loop below yields chunks of 4, 4 and 2. With 9 characters it yields 3, 3 and
                // 3.
                val length = if (split.length % words.size == 0)  split.length / words.size else split.length / words.size + 1
                words.clear()
                while (split.isNotEmpty()) {
                    words.add(split.substring(0, length))
                    split = split.substring(length, split.length)
                    if (split.length <= length) {
                        words.add(split)
                        split = ""
                    }
                }
            }
        }

        words.forEachIndexed { i, word ->
            if (i < words.size - 1 && paint.measureText("$word\u002D") < containerWidth)
                lines.add("$word\u002D")
            else
                lines.add(word)
        }
    }

    init {
        // This sizes any compound drawables that exist once construction has finished.
        adjustCompoundDrawables()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        return if (isSelected) {
            // One extra slot is reserved, and mergeDrawableStates writes state_selected into it.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            CheckedTextView.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_selected))
            drawableState
        } else
            super.onCreateDrawableState(extraSpace)
    }

    override fun onDraw(canvas: Canvas?) {
        // Justification needs a fixed, measured width and plain text. Any other case uses normal
        // drawing.
        if (!justifyText || text.isNullOrEmpty() || hasImageSpans || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || measuredWidth == 0)
            super.onDraw(canvas)
        else {
            paint.textSize = textSize
            paint.color = currentTextColor
            paint.typeface = typeface

            val lines = wrapText(text.toString(), paint)

            when (lines.size) {
                1 -> super.onDraw(canvas)
                else -> {
                    // This is the first baseline, with half of the extra leading removed. For
                    // textSize 40, lineHeight 50 and paddingTop 10, it gives 45.
                    var startHeight = textSize + paddingTop - (lineHeight - textSize) / 2
                    val containerWidth = measuredWidth - paddingLeft - paddingRight

                    lines.forEachIndexed { i, string ->
                        var line = string
                        val spaces = ArrayList<Int>()
                        for (j in line.indices)
                            if (line[j] == ' ')
                                spaces.add(j)

                        when (i) {
                            // The last line stays left-aligned, as does any line with no spaces.
                            lines.size - 1 -> canvas?.drawText(line, paddingLeft.toFloat(), startHeight, paint)
                            else -> {
                                if (spaces.size == 0)
                                    canvas?.drawText(line, paddingLeft.toFloat(), startHeight, paint)
                                else {
                                    // Justifies the line by inserting thin spaces at its spaces in turn
                                    var currentSpace = 0
                                    // Thin spaces are added one at a time, each before the next
                                    // space in round-robin order, for as long as one more would
                                    // still fit. The space positions are rescanned because each
                                    // insertion shifts later indexes: spaces at 3 and 8 become 4
                                    // and 9.
                                    while (paint.measureText("$line\u2009") < containerWidth) {
                                        line = line.substring(0, spaces[currentSpace]) + "\u2009" + line.substring(spaces[currentSpace], line.length)
                                        if (currentSpace < spaces.size - 1)
                                            currentSpace += 1
                                        else
                                            currentSpace = 0
                                        spaces.clear()
                                        for (j in line.indices)
                                            if (line[j] == ' ')
                                                spaces.add(j)
                                    }
                                    canvas?.drawText(line, paddingLeft.toFloat(), startHeight, paint)
                                }
                            }
                        }

                        startHeight += lineHeight
                    }

                    // On this path only the custom lines are drawn, and the platform text drawing
                    // is skipped.
                    return
                }
            }
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        super.setCompoundDrawables(left, top, right, bottom)
        // The platform stores the drawables first, and then they are resized to the line height.
        adjustCompoundDrawables()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        refreshDrawableState()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        kotlin.runCatching {
            // Null text is searched as an empty string, but the original null and type are passed
            // to super when no tag matches.
            val spannable = buildImageSpannable(context, text ?: "") ?: return@runCatching super.setText(text, type)
            hasImageSpans = true
            super.setText(spannable, BufferType.SPANNABLE)
        }.onFailure {
            LogConfig.logger.log(it, null)
            // If building the spans or setting the text throws, the error is logged and the
            // original text is set unchanged.
            super.setText(text, type)
        }
    }

}
