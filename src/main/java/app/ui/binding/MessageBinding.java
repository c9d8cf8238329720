/*
 * Wraps the views of the R.layout.layout_message layout. inflate builds the view tree and hands
 * its root to bind, which finds the image and text children by id and keeps them with the root
 * FrameLayout. Callers reach the children through the public fields and the root through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the push message view: the message text and its image under one FrameLayout root.
 */
public final class MessageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView messageImage;

  @NonNull
  public final TextView messageTextView;

  private MessageBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView messageImage,
      @NonNull TextView messageTextView) {
    this.rootView = rootView;
    this.messageImage = messageImage;
    this.messageTextView = messageTextView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and then adds the root itself, so the returned
    // binding always holds the inflated view and never the parent. parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.layout_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws a NullPointerException naming the first missing id, checking message_image before
   * message_text_view.
   */
  @NonNull
  public static MessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_image;
      AppCompatImageView messageImage = ViewBindings.findChildViewById(rootView, id);
      if (messageImage == null) {
        break missingId;
      }

      id = R.id.message_text_view;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout. Any other root type fails here with a
      // ClassCastException.
      return new MessageBinding((FrameLayout) rootView, messageImage, messageTextView);
    }
    // id still holds the id of the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
