/*
 * Binds the activity_app_update layout the same way: an inflate overload builds the tree, bind
 * requires five child IDs in order, and the object exists only when all five were found.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class ActivityAppUpdateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final TextView txtInstructions;

  @NonNull
  public final TextView txtTitle;

  /**
   * Typed as plain View, so any view class carrying the ID view satisfies the lookup and no
   * narrowing cast can fail for it.
   */
  @NonNull
  public final View view;

  private ActivityAppUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineTop,
      @NonNull TextView txtInstructions, @NonNull TextView txtTitle, @NonNull View view) {
    this.rootView = rootView;
    this.guidelineLeft = guidelineLeft;
    this.guidelineTop = guidelineTop;
    this.txtInstructions = txtInstructions;
    this.txtTitle = txtTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, then adds the root by hand only when asked;
   * attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static ActivityAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppUpdateBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Lookups run guidelineLeft, guidelineTop, txtInstructions, txtTitle, view; if both txtTitle
    // and view are absent, only txtTitle is named in the exception.
    missingId: {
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

      id = R.id.txtInstructions;
      TextView txtInstructions = ViewBindings.findChildViewById(rootView, id);
      if (txtInstructions == null) {
        break missingId;
      }

      // R.id.txtTitle is one ID shared by every layout that declares it; the search is confined to
      // rootView's tree, so only this layout's view is matched.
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

      return new ActivityAppUpdateBinding((ConstraintLayout) rootView, guidelineLeft, guidelineTop,
          txtInstructions, txtTitle, view);
    }
    // Reached only through a break, with id still holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
