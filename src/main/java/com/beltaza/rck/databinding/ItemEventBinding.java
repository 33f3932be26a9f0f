/*
 * Binds the item_event layout, a LinearLayout holding a delete image button and three text views,
 * to typed fields. inflate builds the layout and hands the root to bind. bind looks up each child
 * by id, and throws an exception naming the first missing id or returns a binding with every field
 * set.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeleteEvent;

  @NonNull
  public final TextView txtEventDate;

  @NonNull
  public final TextView txtEventName;

  @NonNull
  public final TextView txtPTU;

  private ItemEventBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnDeleteEvent,
      @NonNull TextView txtEventDate, @NonNull TextView txtEventName, @NonNull TextView txtPTU) {
    this.rootView = rootView;
    this.btnDeleteEvent = btnDeleteEvent;
    this.txtEventDate = txtEventDate;
    this.txtEventName = txtEventName;
    this.txtPTU = txtPTU;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the real parent with attachToParent false gives the root layout params for that parent
   * without adding it. Passing true adds it at once and requires a non-null parent.
   */
  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookups stop at the first null, so a layout missing btnDeleteEvent reports that id even if
      // the text views are missing too.
      id = R.id.btnDeleteEvent;
      ImageButton btnDeleteEvent = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteEvent == null) {
        break missingId;
      }

      id = R.id.txtEventDate;
      TextView txtEventDate = ViewBindings.findChildViewById(rootView, id);
      if (txtEventDate == null) {
        break missingId;
      }

      id = R.id.txtEventName;
      TextView txtEventName = ViewBindings.findChildViewById(rootView, id);
      if (txtEventName == null) {
        break missingId;
      }

      id = R.id.txtPTU;
      TextView txtPTU = ViewBindings.findChildViewById(rootView, id);
      if (txtPTU == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a different root type throws ClassCastException here
      // after all the children were found.
      return new ItemEventBinding((LinearLayout) rootView, btnDeleteEvent, txtEventDate,
          txtEventName, txtPTU);
    }
    // Reached only through a break, and id then names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
