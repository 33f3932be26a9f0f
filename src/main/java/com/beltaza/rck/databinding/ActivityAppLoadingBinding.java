/*
 * Wraps the views of the activity_app_loading layout in one object, so callers reach each child
 * through a typed final field instead of repeated lookups. Callers enter through either inflate
 * overload, which builds the view tree and hands it to bind, or they call bind directly on a tree
 * that already exists. bind resolves 23 child IDs in a fixed order and builds the object only once
 * every one is found, so a returned instance never has a null field. A tree missing any of those
 * IDs makes bind throw instead of returning a partly filled wrapper.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class ActivityAppLoadingBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot; it is the same object bind received, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and set once by the private constructor, which only bind calls
   * after a non-null lookup, so none of them is null on a returned instance.
   */
  @NonNull
  public final Button btnCloseApp;

  @NonNull
  public final Button btnOpenEventList;

  @NonNull
  public final Button btnOpenPreview;

  @NonNull
  public final Button btnPreferences;

  @NonNull
  public final Button btnResetDevice;

  /**
   * The five Guideline fields are ConstraintLayout layout helpers, yet bind requires them exactly
   * like the visible views.
   */
  @NonNull
  public final Guideline guidelineCenterVertical;

  @NonNull
  public final Guideline guidelineTableBottom;

  @NonNull
  public final Guideline guidelineTableLeft;

  @NonNull
  public final Guideline guidelineTableRight;

  @NonNull
  public final Guideline guidelineTableTop;

  @NonNull
  public final ImageView imgCameraStatus;

  @NonNull
  public final ImageView imgHostStatus;

  @NonNull
  public final ImageView imgNetworkStatus;

  @NonNull
  public final ImageView imgRCKSupported;

  @NonNull
  public final ListView listWarnings;

  @NonNull
  public final TextView txtAngle;

  @NonNull
  public final TextView txtCameraId;

  @NonNull
  public final TextView txtConnectionStatus;

  @NonNull
  public final TextView txtDiskSpace;

  @NonNull
  public final TextView txtIpAddress;

  @NonNull
  public final TextView txtTeamId;

  @NonNull
  public final TextView txtVersion;

  @NonNull
  public final TextView txtWarning;

  /**
   * Only stores its arguments; all checking happens in bind before this runs.
   */
  private ActivityAppLoadingBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCloseApp,
      @NonNull Button btnOpenEventList, @NonNull Button btnOpenPreview, @NonNull Button btnPreferences,
      @NonNull Button btnResetDevice, @NonNull Guideline guidelineCenterVertical,
      @NonNull Guideline guidelineTableBottom, @NonNull Guideline guidelineTableLeft,
      @NonNull Guideline guidelineTableRight, @NonNull Guideline guidelineTableTop,
      @NonNull ImageView imgCameraStatus, @NonNull ImageView imgHostStatus,
      @NonNull ImageView imgNetworkStatus, @NonNull ImageView imgRCKSupported,
      @NonNull ListView listWarnings, @NonNull TextView txtAngle, @NonNull TextView txtCameraId,
      @NonNull TextView txtConnectionStatus, @NonNull TextView txtDiskSpace,
      @NonNull TextView txtIpAddress, @NonNull TextView txtTeamId, @NonNull TextView txtVersion,
      @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.btnCloseApp = btnCloseApp;
    this.btnOpenEventList = btnOpenEventList;
    this.btnOpenPreview = btnOpenPreview;
    this.btnPreferences = btnPreferences;
    this.btnResetDevice = btnResetDevice;
    this.guidelineCenterVertical = guidelineCenterVertical;
    this.guidelineTableBottom = guidelineTableBottom;
    this.guidelineTableLeft = guidelineTableLeft;
    this.guidelineTableRight = guidelineTableRight;
    this.guidelineTableTop = guidelineTableTop;
    this.imgCameraStatus = imgCameraStatus;
    this.imgHostStatus = imgHostStatus;
    this.imgNetworkStatus = imgNetworkStatus;
    this.imgRCKSupported = imgRCKSupported;
    this.listWarnings = listWarnings;
    this.txtAngle = txtAngle;
    this.txtCameraId = txtCameraId;
    this.txtConnectionStatus = txtConnectionStatus;
    this.txtDiskSpace = txtDiskSpace;
    this.txtIpAddress = txtIpAddress;
    this.txtTeamId = txtTeamId;
    this.txtVersion = txtVersion;
    this.txtWarning = txtWarning;
  }

  /**
   * Returns the layout root typed as ConstraintLayout rather than View, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no parent-derived layout params; a
   * caller that attaches it later must supply them.
   */
  @NonNull
  public static ActivityAppLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced for addView.
   */
  @NonNull
  public static ActivityAppLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater use parent only to build the root's layout
    // params; attaching is done by hand below, so the tree is added at most once.
    View root = inflater.inflate(R.layout.activity_app_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so a layout missing a required ID fails the same way as a
    // direct bind call.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout and whose descendants carry all 23 IDs; the
   * order of the checks below decides which ID is reported when several are missing.
   */
  @NonNull
  public static ActivityAppLoadingBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // The labeled block lets every failed lookup jump to the single error path after it; the
    // return inside is reached only when no break ran.
    missingId: {
      id = R.id.btnCloseApp;
      // findChildViewById is generic, so the expected type comes from this variable; a view with
      // this ID but of another class raises ClassCastException here rather than returning null.
      Button btnCloseApp = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseApp == null) {
        break missingId;
      }

      id = R.id.btnOpenEventList;
      Button btnOpenEventList = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenEventList == null) {
        break missingId;
      }

      id = R.id.btnOpenPreview;
      Button btnOpenPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenPreview == null) {
        break missingId;
      }

      id = R.id.btnPreferences;
      Button btnPreferences = ViewBindings.findChildViewById(rootView, id);
      if (btnPreferences == null) {
        break missingId;
      }

      id = R.id.btnResetDevice;
      Button btnResetDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnResetDevice == null) {
        break missingId;
      }

      id = R.id.guidelineCenterVertical;
      Guideline guidelineCenterVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenterVertical == null) {
        break missingId;
      }

      id = R.id.guidelineTableBottom;
      Guideline guidelineTableBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTableBottom == null) {
        break missingId;
      }

      id = R.id.guidelineTableLeft;
      Guideline guidelineTableLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTableLeft == null) {
        break missingId;
      }

      id = R.id.guidelineTableRight;
      Guideline guidelineTableRight = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTableRight == null) {
        break missingId;
      }

      id = R.id.guidelineTableTop;
      Guideline guidelineTableTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTableTop == null) {
        break missingId;
      }

      id = R.id.imgCameraStatus;
      ImageView imgCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgCameraStatus == null) {
        break missingId;
      }

      id = R.id.imgHostStatus;
      ImageView imgHostStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgHostStatus == null) {
        break missingId;
      }

      id = R.id.imgNetworkStatus;
      ImageView imgNetworkStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgNetworkStatus == null) {
        break missingId;
      }

      id = R.id.imgRCKSupported;
      ImageView imgRCKSupported = ViewBindings.findChildViewById(rootView, id);
      if (imgRCKSupported == null) {
        break missingId;
      }

      id = R.id.listWarnings;
      ListView listWarnings = ViewBindings.findChildViewById(rootView, id);
      if (listWarnings == null) {
        break missingId;
      }

      id = R.id.txtAngle;
      TextView txtAngle = ViewBindings.findChildViewById(rootView, id);
      if (txtAngle == null) {
        break missingId;
      }

      id = R.id.txtCameraId;
      TextView txtCameraId = ViewBindings.findChildViewById(rootView, id);
      if (txtCameraId == null) {
        break missingId;
      }

      id = R.id.txtConnectionStatus;
      TextView txtConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtConnectionStatus == null) {
        break missingId;
      }

      id = R.id.txtDiskSpace;
      TextView txtDiskSpace = ViewBindings.findChildViewById(rootView, id);
      if (txtDiskSpace == null) {
        break missingId;
      }

      id = R.id.txtIpAddress;
      TextView txtIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtIpAddress == null) {
        break missingId;
      }

      id = R.id.txtTeamId;
      TextView txtTeamId = ViewBindings.findChildViewById(rootView, id);
      if (txtTeamId == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, so a root that is not a ConstraintLayout
      // throws ClassCastException instead of the missing-view error.
      return new ActivityAppLoadingBinding((ConstraintLayout) rootView, btnCloseApp,
          btnOpenEventList, btnOpenPreview, btnPreferences, btnResetDevice,
          guidelineCenterVertical, guidelineTableBottom, guidelineTableLeft, guidelineTableRight,
          guidelineTableTop, imgCameraStatus, imgHostStatus, imgNetworkStatus, imgRCKSupported,
          listWarnings, txtAngle, txtCameraId, txtConnectionStatus, txtDiskSpace, txtIpAddress,
          txtTeamId, txtVersion, txtWarning);
    }
    // getResourceName turns the numeric ID into package:type/entry form; for example, if
    // btnOpenEventList is the first absent view, the text ends in id/btnOpenEventList.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces here, at bind time, with the resource name attached, rather than later
    // as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
