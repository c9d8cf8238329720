/*
 * Gives typed, final references to the views of the fragment_about_screen layout so callers reach
 * them without repeated lookups. A caller either lets inflate build the view tree from that layout
 * and bind it, or hands an existing tree straight to bind. bind finds every required child by id
 * in a fixed order, and the first one it cannot find stops it with a NullPointerException that
 * names the resource. Only when all nineteen children are found does it build the binding, whose
 * fields never change afterwards.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;

import hu.pelviza.helper.widget.TextView;
import hu.pelviza.online.v4.R;
import androidx.viewbinding.ViewBindings;

public final class AboutScreenBinding {
  /**
   * The top of the tree, typed as ScrollView; it stays private and is reached through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Barrier views are ConstraintLayout helpers that hold no content, yet bind requires them like
   * any other child, so their ids must stay in the layout.
   */
  @NonNull
  public final Barrier addressBarrier;

  /**
   * TextView in this file is the helper widget class imported above, not android.widget.TextView,
   * so the views under these ids must be of that class or a subclass or the casts in bind fail.
   */
  @NonNull
  public final TextView addressLabel;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final Barrier callCenterPhoneBarrier;

  @NonNull
  public final TextView callCenterPhoneLabel;

  @NonNull
  public final TextView callCenterPhoneText;

  @NonNull
  public final TextView changelogLabel;

  /**
   * changelogLayout is a RecyclerView; this class only holds the reference, and filling it with
   * items is left to the caller.
   */
  @NonNull
  public final RecyclerView changelogLayout;

  @NonNull
  public final TextView companyName;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final AppCompatImageView logo;

  @NonNull
  public final Barrier phoneBarrier;

  @NonNull
  public final TextView phoneLabel;

  @NonNull
  public final TextView phoneText;

  /**
   * rootLayout is a child found by id and is distinct from rootView, because findChildViewById
   * searches below the root and never matches the ScrollView itself.
   */
  @NonNull
  public final LinearLayoutCompat rootLayout;

  @NonNull
  public final Barrier supportEmailBarrier;

  @NonNull
  public final TextView supportEmailLabel;

  @NonNull
  public final TextView supportEmailText;

  @NonNull
  public final TextView versionLabel;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the references are
   * stored as given without further checks.
   */
  private AboutScreenBinding(@NonNull ScrollView rootView, @NonNull Barrier addressBarrier,
      @NonNull TextView addressLabel, @NonNull TextView addressText,
      @NonNull Barrier callCenterPhoneBarrier, @NonNull TextView callCenterPhoneLabel,
      @NonNull TextView callCenterPhoneText, @NonNull TextView changelogLabel,
      @NonNull RecyclerView changelogLayout, @NonNull TextView companyName,
      @NonNull TextView copyrightText, @NonNull AppCompatImageView logo,
      @NonNull Barrier phoneBarrier, @NonNull TextView phoneLabel, @NonNull TextView phoneText,
      @NonNull LinearLayoutCompat rootLayout, @NonNull Barrier supportEmailBarrier,
      @NonNull TextView supportEmailLabel, @NonNull TextView supportEmailText,
      @NonNull TextView versionLabel) {
    this.rootView = rootView;
    this.addressBarrier = addressBarrier;
    this.addressLabel = addressLabel;
    this.addressText = addressText;
    this.callCenterPhoneBarrier = callCenterPhoneBarrier;
    this.callCenterPhoneLabel = callCenterPhoneLabel;
    this.callCenterPhoneText = callCenterPhoneText;
    this.changelogLabel = changelogLabel;
    this.changelogLayout = changelogLayout;
    this.companyName = companyName;
    this.copyrightText = copyrightText;
    this.logo = logo;
    this.phoneBarrier = phoneBarrier;
    this.phoneLabel = phoneLabel;
    this.phoneText = phoneText;
    this.rootLayout = rootLayout;
    this.supportEmailBarrier = supportEmailBarrier;
    this.supportEmailLabel = supportEmailLabel;
    this.supportEmailText = supportEmailText;
    this.versionLabel = versionLabel;
  }

  /**
   * Returns the view that was passed to bind, cast to ScrollView, so callers can hand the whole
   * tree to whatever displays it.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passing parent to the inflater with attachToRoot false lets it build layout parameters for the
   * root from the parent, while adding the view is left to the explicit addView below; when
   * attachToParent is true, parent must be non-null or addView throws.
   */
  @NonNull
  public static AboutScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_about_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so a layout missing an id fails
    // here with the same exception.
    return bind(root);
  }

  /**
   * Looks up each required child and casts it to its field's type, and only then casts the root to
   * ScrollView; a root of another type fails with ClassCastException after all lookups pass.
   */
  @NonNull
  public static AboutScreenBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the lines after it can still read which id was being
    // looked up when a break happened.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw below.
    missingId: {
      // Lookups run in this fixed order and stop at the first miss; for example, if
      // address_barrier is found but address_label is not, id still holds R.id.address_label at
      // the break and that name appears in the message.
      id = R.id.address_barrier;
      Barrier addressBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (addressBarrier == null) {
        break missingId;
      }

      id = R.id.address_label;
      TextView addressLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressLabel == null) {
        break missingId;
      }

      id = R.id.address_text;
      TextView addressText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.call_center_phone_barrier;
      Barrier callCenterPhoneBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (callCenterPhoneBarrier == null) {
        break missingId;
      }

      id = R.id.call_center_phone_label;
      TextView callCenterPhoneLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (callCenterPhoneLabel == null) {
        break missingId;
      }

      id = R.id.call_center_phone_text;
      TextView callCenterPhoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (callCenterPhoneText == null) {
        break missingId;
      }

      id = R.id.changelog_label;
      TextView changelogLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (changelogLabel == null) {
        break missingId;
      }

      id = R.id.changelog_layout;
      RecyclerView changelogLayout = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (changelogLayout == null) {
        break missingId;
      }

      id = R.id.company_name;
      TextView companyName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (companyName == null) {
        break missingId;
      }

      id = R.id.copyright_text;
      TextView copyrightText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.logo;
      AppCompatImageView logo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.phone_barrier;
      Barrier phoneBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (phoneBarrier == null) {
        break missingId;
      }

      id = R.id.phone_label;
      TextView phoneLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneLabel == null) {
        break missingId;
      }

      id = R.id.phone_text;
      TextView phoneText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.root_layout;
      LinearLayoutCompat rootLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.support_email_barrier;
      Barrier supportEmailBarrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (supportEmailBarrier == null) {
        break missingId;
      }

      id = R.id.support_email_label;
      TextView supportEmailLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (supportEmailLabel == null) {
        break missingId;
      }

      id = R.id.support_email_text;
      TextView supportEmailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (supportEmailText == null) {
        break missingId;
      }

      id = R.id.version_label;
      TextView versionLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned views, so no null reaches the constructor.
      return new AboutScreenBinding((ScrollView) rootView, addressBarrier, addressLabel, addressText,
          callCenterPhoneBarrier, callCenterPhoneLabel, callCenterPhoneText, changelogLabel,
          changelogLayout, companyName, copyrightText, logo, phoneBarrier, phoneLabel, phoneText,
          rootLayout, supportEmailBarrier, supportEmailLabel, supportEmailText, versionLabel);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // an id the resources do not know makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown at bind time, so a layout lacking one of these ids fails here rather
    // than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
