/*
 * Binds the penalty_blitz_view layout to typed fields: three checkboxes and a radio group under a
 * RelativeLayout root. inflate builds the layout and passes its root to bind. bind looks up each
 * child by id, in the order blitz, penalty, snapshot, then the group. It throws an exception
 * naming the first missing id, or returns a binding whose fields are all non-null.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class PenaltyBlitzViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkboxBlitz;

  @NonNull
  public final CheckBox checkboxPenalty;

  @NonNull
  public final CheckBox checkboxSnapshot;

  @NonNull
  public final RadioGroup radioGroupPenaltyBlitz;

  private PenaltyBlitzViewBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkboxBlitz, @NonNull CheckBox checkboxPenalty,
      @NonNull CheckBox checkboxSnapshot, @NonNull RadioGroup radioGroupPenaltyBlitz) {
    this.rootView = rootView;
    this.checkboxBlitz = checkboxBlitz;
    this.checkboxPenalty = checkboxPenalty;
    this.checkboxSnapshot = checkboxSnapshot;
    this.radioGroupPenaltyBlitz = radioGroupPenaltyBlitz;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PenaltyBlitzViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PenaltyBlitzViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root; the root is attached to
    // parent below only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.penalty_blitz_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PenaltyBlitzViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // If checkboxBlitz is absent the search ends here, and the later ids are never looked up or
      // reported.
      id = R.id.checkboxBlitz;
      CheckBox checkboxBlitz = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBlitz == null) {
        break missingId;
      }

      id = R.id.checkboxPenalty;
      CheckBox checkboxPenalty = ViewBindings.findChildViewById(rootView, id);
      if (checkboxPenalty == null) {
        break missingId;
      }

      id = R.id.checkboxSnapshot;
      CheckBox checkboxSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSnapshot == null) {
        break missingId;
      }

      id = R.id.radioGroupPenaltyBlitz;
      RadioGroup radioGroupPenaltyBlitz = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPenaltyBlitz == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; the cast here is the only check of the root's type, and
      // it throws ClassCastException on a mismatch.
      return new PenaltyBlitzViewBinding((RelativeLayout) rootView, checkboxBlitz, checkboxPenalty,
          checkboxSnapshot, radioGroupPenaltyBlitz);
    }
    // Turns the failed id into its resource name, so the exception shows which layout entry is
    // missing instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
