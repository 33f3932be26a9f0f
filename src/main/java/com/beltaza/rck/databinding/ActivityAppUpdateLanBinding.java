/*
 * Wraps the activity_app_update_lan layout: inflate builds the tree and passes it to bind, which
 * requires 13 child IDs in a fixed order before creating the object. A returned instance therefore
 * has every field non-null, including progressBar and both buttons. A tree lacking any ID produces
 * a NullPointerException that names the first ID missing in that order, rather than a partly
 * filled object.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class ActivityAppUpdateLanBinding implements ViewBinding {
  /**
   * The same instance bind received; getRoot returns this exact object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnForceReinstall;

  @NonNull
  public final Button btnTryAgain;

  /**
   * Guideline fields hold ConstraintLayout guideline helpers, and bind requires them even though
   * they are only layout aids.
   */
  @NonNull
  public final Guideline guidelineColumn2;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtCurrentVersion;

  @NonNull
  public final TextView txtCurrentVersionLabel;

  @NonNull
  public final TextView txtHostVersion;

  @NonNull
  public final TextView txtInstructions;

  @NonNull
  public final TextView txtProgress;

  @NonNull
  public final TextView txtTitle;

  /**
   * Declared as View rather than a subclass, so whatever class the layout gives this ID is
   * accepted.
   */
  @NonNull
  public final View view;

  /**
   * Callable only from bind, which guarantees every argument was found; the constructor adds no
   * checks of its own.
   */
  private ActivityAppUpdateLanBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnForceReinstall, @NonNull Button btnTryAgain,
      @NonNull Guideline guidelineColumn2, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineTop, @NonNull ProgressBar progressBar,
      @NonNull TextView txtCurrentVersion, @NonNull TextView txtCurrentVersionLabel,
      @NonNull TextView txtHostVersion, @NonNull TextView txtInstructions,
      @NonNull TextView txtProgress, @NonNull TextView txtTitle, @NonNull View view) {
    this.rootView = rootView;
    this.btnForceReinstall = btnForceReinstall;
    this.btnTryAgain = btnTryAgain;
    this.guidelineColumn2 = guidelineColumn2;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.progressBar = progressBar;
    this.txtCurrentVersion = txtCurrentVersion;
    this.txtCurrentVersionLabel = txtCurrentVersionLabel;
    this.txtHostVersion = txtHostVersion;
    this.txtInstructions = txtInstructions;
    this.txtProgress = txtProgress;
    this.txtTitle = txtTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with a null parent and no attach, so the root gets no
   * parent-derived layout params.
   */
  @NonNull
  public static ActivityAppUpdateLanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; true with a null parent reaches
   * parent.addView and throws.
   */
  @NonNull
  public static ActivityAppUpdateLanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching; the explicit addView below is the only
    // attach, so the root is never added twice.
    View root = inflater.inflate(R.layout.activity_app_update_lan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppUpdateLanBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Checks run in field order from btnForceReinstall to view; each failure breaks out with id
    // naming the view just tried.
    missingId: {
      id = R.id.btnForceReinstall;
      Button btnForceReinstall = ViewBindings.findChildViewById(rootView, id);
      if (btnForceReinstall == null) {
        break missingId;
      }

      id = R.id.btnTryAgain;
      Button btnTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnTryAgain == null) {
        break missingId;
      }

      id = R.id.guidelineColumn2;
      Guideline guidelineColumn2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineColumn2 == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // The target type is inferred from this variable, so a view with this ID that is not a
      // ProgressBar raises ClassCastException at this assignment.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtCurrentVersion;
      TextView txtCurrentVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentVersion == null) {
        break missingId;
      }

      id = R.id.txtCurrentVersionLabel;
      TextView txtCurrentVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (txtCurrentVersionLabel == null) {
        break missingId;
      }

      id = R.id.txtHostVersion;
      TextView txtHostVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtHostVersion == null) {
        break missingId;
      }

      id = R.id.txtInstructions;
      TextView txtInstructions = ViewBindings.findChildViewById(rootView, id);
      if (txtInstructions == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      TextView txtProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached only when all 13 lookups succeeded; the ConstraintLayout cast can still throw if
      // the root is another layout class.
      return new ActivityAppUpdateLanBinding((ConstraintLayout) rootView, btnForceReinstall,
          btnTryAgain, guidelineColumn2, guidelineLeft, guidelineTop, progressBar,
          txtCurrentVersion, txtCurrentVersionLabel, txtHostVersion, txtInstructions, txtProgress,
          txtTitle, view);
    }
    // For example, a tree that has every earlier ID but lacks txtProgress leaves id at
    // R.id.txtProgress, and the message ends with id/txtProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
