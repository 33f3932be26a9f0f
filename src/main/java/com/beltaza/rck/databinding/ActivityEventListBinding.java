/*
 * Binds the activity_event_list layout: inflate builds the tree, and bind requires four child IDs
 * before it builds an object whose fields are all non-null.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class ActivityEventListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recEventList;

  /**
   * bind only demands that this SwipeRefreshLayout be found under the root, not that it contain
   * recEventList.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final View view;

  private ActivityEventListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recEventList, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView txtTitle, @NonNull View view) {
    this.rootView = rootView;
    this.recEventList = recEventList;
    this.swipeContainer = swipeContainer;
    this.txtTitle = txtTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaches to parent by hand only when attachToParent is true, which then requires parent to be
   * non-null.
   */
  @NonNull
  public static ActivityEventListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_event_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEventListBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // The order is recEventList, swipeContainer, txtTitle, view, and the first one not found is
    // the one named; for example, a tree missing both swipeContainer and view reports
    // swipeContainer.
    missingId: {
      id = R.id.recEventList;
      RecyclerView recEventList = ViewBindings.findChildViewById(rootView, id);
      if (recEventList == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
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

      // The root cast happens last, so a root of another type fails with ClassCastException only
      // after all four lookups pass.
      return new ActivityEventListBinding((ConstraintLayout) rootView, recEventList, swipeContainer,
          txtTitle, view);
    }
    // Converts the failing ID back to its resource name, so the message names the view rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
