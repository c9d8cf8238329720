/*
 * Binds the media control layout: a channel logo and name, the current event's name, start time,
 * length, rating and progress, a stop button, and a speaker icon with a volume slider, plus two
 * barriers and a guideline. bind resolves fifteen children in a fixed order and returns only when
 * all are present; otherwise it throws a NullPointerException naming the first absent one. The two
 * inflate methods build the tree from the mediacontrol_layout resource and then delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import hu.pelviza.online.v4.view.RatingView;

import androidx.viewbinding.ViewBindings;

public final class MediaControlBinding {

    /**
     * Same object as controlLayout; bind passes the one cast root for both.
     */
    private final ConstraintLayout rootView;

    public final Barrier bottomBarrier;

    /**
     * Not found by id: bind casts the root view to ConstraintLayout and stores it here and in
     * rootView, so changing the layout's root type breaks that cast.
     */
    public final ConstraintLayout controlLayout;

    public final AppCompatImageView channelLogo;

    public final TextView channelName;

    public final AppCompatImageView clockIcon;

    public final TextView currentEventLength;

    public final TextView currentEventName;

    public final ProgressBar currentEventProgress;

    /**
     * Typed as the app's RatingView; the cast in bind fails if the layout declares another type
     * under current_event_rating.
     */
    public final RatingView currentEventRating;

    public final TextView currentEventStartTime;

    public final LinearLayout progressbarHolder;

    public final Barrier rightBarrier;

    public final AppCompatImageView speaker;

    public final AppCompatImageView stopButton;

    /**
     * A Guideline, looked up and required like any visible child, so removing it from the layout
     * makes bind throw.
     */
    public final Guideline vCenterGuide;

    /**
     * Filled from R.id.volume_slider; the binding attaches no listener, so callers wire up their
     * own.
     */
    public final SeekBar volumeSlider;

    /**
     * Takes rootView and controlLayout as separate parameters, though bind passes the same
     * instance for both. Argument order must match the call in bind, since several neighbouring
     * parameters share a type and a swap would still compile.
     */
    private MediaControlBinding(
            ConstraintLayout rootView,
            Barrier bottomBarrier,
            ConstraintLayout controlLayout,
            AppCompatImageView channelLogo,
            TextView channelName,
            AppCompatImageView clockIcon,
            TextView currentEventLength,
            TextView currentEventName,
            ProgressBar currentEventProgress,
            RatingView currentEventRating,
            TextView currentEventStartTime,
            LinearLayout progressbarHolder,
            Barrier rightBarrier,
            AppCompatImageView speaker,
            AppCompatImageView stopButton,
            Guideline vCenterGuide,
            SeekBar volumeSlider
    ) {
        this.rootView = rootView;
        this.bottomBarrier = bottomBarrier;
        this.controlLayout = controlLayout;
        this.channelLogo = channelLogo;
        this.channelName = channelName;
        this.clockIcon = clockIcon;
        this.currentEventLength = currentEventLength;
        this.currentEventName = currentEventName;
        this.currentEventProgress = currentEventProgress;
        this.currentEventRating = currentEventRating;
        this.currentEventStartTime = currentEventStartTime;
        this.progressbarHolder = progressbarHolder;
        this.rightBarrier = rightBarrier;
        this.speaker = speaker;
        this.stopButton = stopButton;
        this.vCenterGuide = vCenterGuide;
        this.volumeSlider = volumeSlider;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static MediaControlBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true and a null parent, addView throws a NullPointerException.
     */
    public static MediaControlBinding inflate(
            LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates without attaching, so the returned view is the layout root; a parent, when
        // given, only supplies layout params.
        View root = inflater.inflate(R.layout.mediacontrol_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Fails fast: each lookup runs only if every earlier one found its view.
     */
    public static MediaControlBinding bind(View rootView) {
        // Updated before each lookup so the failure message names the missing view. For example, a
        // layout lacking speaker leaves id at R.id.speaker, because stop_button and later views
        // are never tried.
        int id;
        id = R.id.bottom_barrier;
        Barrier bottomBarrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.bottom_barrier);
        if (bottomBarrier != null) {
            // The root is cast here, after bottom_barrier was found. This is the only step that
            // leaves id unchanged, because it performs no lookup. A wrong root type throws
            // ClassCastException rather than the missing-view exception.
            ConstraintLayout controlLayout = (ConstraintLayout) rootView;
            id = R.id.channel_logo;
            AppCompatImageView channelLogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.channel_logo);
            if (channelLogo != null) {
                id = R.id.channel_name;
                TextView channelName = (TextView) ViewBindings.findChildViewById(rootView, R.id.channel_name);
                if (channelName != null) {
                    id = R.id.clock_icon;
                    AppCompatImageView clockIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.clock_icon);
                    if (clockIcon != null) {
                        id = R.id.current_event_length;
                        TextView currentEventLength = (TextView) ViewBindings.findChildViewById(rootView, R.id.current_event_length);
                        if (currentEventLength != null) {
                            id = R.id.current_event_name;
                            TextView currentEventName = (TextView) ViewBindings.findChildViewById(rootView, R.id.current_event_name);
                            if (currentEventName != null) {
                                id = R.id.current_event_progress;
                                ProgressBar currentEventProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.current_event_progress);
                                if (currentEventProgress != null) {
                                    id = R.id.current_event_rating;
                                    RatingView currentEventRating = (RatingView) ViewBindings.findChildViewById(rootView, R.id.current_event_rating);
                                    if (currentEventRating != null) {
                                        id = R.id.current_event_start_time;
                                        TextView currentEventStartTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.current_event_start_time);
                                        if (currentEventStartTime != null) {
                                            id = R.id.progressbar_holder;
                                            LinearLayout progressbarHolder = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.progressbar_holder);
                                            if (progressbarHolder != null) {
                                                id = R.id.right_barrier;
                                                Barrier rightBarrier = (Barrier) ViewBindings.findChildViewById(rootView, R.id.right_barrier);
                                                if (rightBarrier != null) {
                                                    id = R.id.speaker;
                                                    AppCompatImageView speaker = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.speaker);
                                                    if (speaker != null) {
                                                        id = R.id.stop_button;
                                                        AppCompatImageView stopButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.stop_button);
                                                        if (stopButton != null) {
                                                            id = R.id.v_center_guide;
                                                            Guideline vCenterGuide = (Guideline) ViewBindings.findChildViewById(rootView, R.id.v_center_guide);
                                                            if (vCenterGuide != null) {
                                                                id = R.id.volume_slider;
                                                                SeekBar volumeSlider = (SeekBar) ViewBindings.findChildViewById(rootView, R.id.volume_slider);
                                                                if (volumeSlider != null) {
                                                                    // controlLayout fills both the rootView and
                                                                    // controlLayout slots.
                                                                    return new MediaControlBinding(
                                                                            controlLayout,
                                                                            bottomBarrier,
                                                                            controlLayout,
                                                                            channelLogo,
                                                                            channelName,
                                                                            clockIcon,
                                                                            currentEventLength,
                                                                            currentEventName,
                                                                            currentEventProgress,
                                                                            currentEventRating,
                                                                            currentEventStartTime,
                                                                            progressbarHolder,
                                                                            rightBarrier,
                                                                            speaker,
                                                                            stopButton,
                                                                            vCenterGuide,
                                                                            volumeSlider
                                                                    );
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached on any null lookup; resolves id to its resource name for the message.
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
