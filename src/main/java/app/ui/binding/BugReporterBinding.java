/*
 * Holds typed references to the views of the bug_reporter layout: seven check boxes and one
 * free-text field under a ScrollView root. Callers either inflate the layout through one of the
 * two inflate methods, which both end in bind, or pass an already inflated view straight to bind.
 * bind resolves every child once and fails fast if any is absent, so every public field of a built
 * instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;

import hu.pelviza.helper.widget.EditText;
import hu.pelviza.online.v4.R;

import androidx.viewbinding.ViewBindings;

public final class BugReporterBinding {

    /**
     * bind casts the passed root to ScrollView, so a root of any other type fails with
     * ClassCastException instead of the missing-view exception.
     */
    private final ScrollView rootView;

    public final AppCompatCheckBox bugAvSync;

    public final AppCompatCheckBox bugCannotPlay;

    public final AppCompatCheckBox bugChoppy;

    public final AppCompatCheckBox bugNoAudio;

    public final AppCompatCheckBox bugNoAudioVideo;

    public final AppCompatCheckBox bugNoVideo;

    public final EditText bugOther;

    public final AppCompatCheckBox bugVideoCorruption;

    /**
     * Private, so instances only come from bind, which has already found every argument in the
     * view tree.
     */
    private BugReporterBinding(
            ScrollView rootView,
            AppCompatCheckBox bugAvSync,
            AppCompatCheckBox bugCannotPlay,
            AppCompatCheckBox bugChoppy,
            AppCompatCheckBox bugNoAudio,
            AppCompatCheckBox bugNoAudioVideo,
            AppCompatCheckBox bugNoVideo,
            EditText bugOther,
            AppCompatCheckBox bugVideoCorruption
    ) {
        this.rootView = rootView;
        this.bugAvSync = bugAvSync;
        this.bugCannotPlay = bugCannotPlay;
        this.bugChoppy = bugChoppy;
        this.bugNoAudio = bugNoAudio;
        this.bugNoAudioVideo = bugNoAudioVideo;
        this.bugNoVideo = bugNoVideo;
        this.bugOther = bugOther;
        this.bugVideoCorruption = bugVideoCorruption;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and is not
     * attached anywhere; the caller must add it.
     */
    public static BugReporterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true and a null parent, the addView call below throws a
     * NullPointerException.
     */
    public static BugReporterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflater returns the layout root rather than the
        // parent; the parent only supplies layout params here, and the root is added by hand below
        // when requested.
        View root = inflater.inflate(R.layout.bug_reporter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup sits inside the previous one's null check, so lookups stop at the first missing
     * view.
     */
    public static BugReporterBinding bind(View rootView) {
        // Holds the id being looked up; when a lookup returns null, control falls through to the
        // throw with id still naming that view. For example, if bug_no_audio is absent, id holds
        // R.id.bug_no_audio and the message names that resource.
        int id;
        id = R.id.bug_av_sync;
        AppCompatCheckBox bugAvSync = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_av_sync);
        if (bugAvSync != null) {
            id = R.id.bug_cannot_play;
            AppCompatCheckBox bugCannotPlay = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_cannot_play);
            if (bugCannotPlay != null) {
                id = R.id.bug_choppy;
                AppCompatCheckBox bugChoppy = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_choppy);
                if (bugChoppy != null) {
                    id = R.id.bug_no_audio;
                    AppCompatCheckBox bugNoAudio = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_no_audio);
                    if (bugNoAudio != null) {
                        id = R.id.bug_no_audio_video;
                        AppCompatCheckBox bugNoAudioVideo = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_no_audio_video);
                        if (bugNoAudioVideo != null) {
                            id = R.id.bug_no_video;
                            AppCompatCheckBox bugNoVideo = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_no_video);
                            if (bugNoVideo != null) {
                                id = R.id.bug_other;
                                EditText bugOther = (EditText) ViewBindings.findChildViewById(rootView, R.id.bug_other);
                                if (bugOther != null) {
                                    id = R.id.bug_video_corruption;
                                    AppCompatCheckBox bugVideoCorruption = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, R.id.bug_video_corruption);
                                    if (bugVideoCorruption != null) {
                                        // Reached only when all eight lookups succeeded.
                                        return new BugReporterBinding(
                                                (ScrollView) rootView,
                                                bugAvSync,
                                                bugCannotPlay,
                                                bugChoppy,
                                                bugNoAudio,
                                                bugNoAudioVideo,
                                                bugNoVideo,
                                                bugOther,
                                                bugVideoCorruption
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id back into its package:type/name string for the
        // message, and throws Resources.NotFoundException if the id has no name.
        String missingViewId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingViewId));
    }
}
