/*
 * Builds a non-cancelable dialog of seven problem checkboxes. On Send it turns the checked boxes
 * into a code string and gathers screen size and density. It hands these, with the given channel
 * and quality, to ReportSender.sendErrorReport and then shows a confirmation toast. The views are
 * found once in init and read only when Send is tapped, so the fields carry the state between the
 * two. If no LayoutInflater is available, no view, title or buttons are set.
 */
package hu.pelviza.online.v4.dialog

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Toast
import hu.pelviza.online.v4.Channel
import hu.pelviza.online.v4.R
import hu.pelviza.online.v4.adapter.Quality
import hu.pelviza.online.v4.utils.ReportSender

class BugReportDialog
    @JvmOverloads
    constructor(
        context: Context,
        channel: Channel?,
        quality: Quality?) : DialogBuilder(context) {
    // Bound in init; these stay null if inflation was skipped, and the checks on Send treat null
    // as unchecked.
    private var bugAvSync: CheckBox? = null
    private var bugVideoCorrupted: CheckBox? = null
    private var bugChoppy: CheckBox? = null
    private var bugNoVideo: CheckBox? = null
    private var bugNoAudio: CheckBox? = null
    private var bugNoAudioVideo: CheckBox? = null
    private var bugCannotPlay: CheckBox? = null

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        inflater?.let { f ->
            val view = f.inflate(R.layout.bug_reporter, null)
            bugAvSync = view.findViewById(R.id.bug_av_sync)
            bugVideoCorrupted = view.findViewById(R.id.bug_video_corrupted)
            bugChoppy = view.findViewById(R.id.bug_choppy)
            bugNoVideo = view.findViewById(R.id.bug_no_video)
            bugNoAudio = view.findViewById(R.id.bug_no_audio)
            bugNoAudioVideo = view.findViewById(R.id.bug_no_audio_video)
            bugCannotPlay = view.findViewById(R.id.bug_cannot_play)

            setTitle(R.string.ss_send_report)
            setView(view)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ss_send) { _, _ ->
                        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                        // Falls back to a 0x0 Point when the WindowManager service cannot be
                        // obtained.
                        val displaySize = wm
                                ?.let {
                                    val size = Point()
                                    wm.defaultDisplay.getSize(size)
                                    return@let size
                                }
                                ?: Point()

                        // Each checked box appends its number and a space in fixed order, so
                        // checking choppy and no audio gives "3 5 "; with nothing checked, an
                        // empty string is sent.
                        var desc = ""

                        if (bugAvSync != null && bugAvSync!!.isChecked) {
                            desc += "1 "
                        }
                        if (bugVideoCorrupted != null && bugVideoCorrupted!!.isChecked) {
                            desc += "2 "
                        }
                        if (bugChoppy != null && bugChoppy!!.isChecked) {
                            desc += "3 "
                        }
                        if (bugNoVideo != null && bugNoVideo!!.isChecked) {
                            desc += "4 "
                        }
                        if (bugNoAudio != null && bugNoAudio!!.isChecked) {
                            desc += "5 "
                        }
                        if (bugNoAudioVideo != null && bugNoAudioVideo!!.isChecked) {
                            desc += "6 "
                        }
                        if (bugCannotPlay != null && bugCannotPlay!!.isChecked) {
                            desc += "7 "
                        }

                        // Density is a scale factor relative to 160 dpi, so a factor of 2.0 yields
                        // 320.
                        val displayDensity = (context.resources.displayMetrics.density * 160).toInt()
                        ReportSender.sendErrorReport(desc, channel, quality, displaySize, displayDensity)
                        // The toast is shown as soon as sendErrorReport returns, with no check of
                        // its outcome.
                        Toast.makeText(context, R.string.ss_report_sent, Toast.LENGTH_LONG).show()
                    }
                    .setNegativeButton(R.string.ss_cancel) { di, _ -> di?.cancel() }
        }
    }
}
