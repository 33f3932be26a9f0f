/*
 * Binds the down_view layout to typed fields. The layout's root is a RelativeLayout, with four
 * radio buttons, a radio group and a title text beneath it. inflate builds the layout and passes
 * its root to bind. bind looks up each child by id, in the order of the fields, and throws an
 * exception naming the first id it cannot find. Otherwise it returns a binding whose fields are
 * all non-null.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class DownViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton radioDown1;

  @NonNull
  public final RadioButton radioDown2;

  @NonNull
  public final RadioButton radioDown3;

  @NonNull
  public final RadioButton radioDown4;

  @NonNull
  public final RadioGroup radioGroupDown;

  @NonNull
  public final TextView textViewTitle;

  private DownViewBinding(@NonNull RelativeLayout rootView, @NonNull RadioButton radioDown1,
      @NonNull RadioButton radioDown2, @NonNull RadioButton radioDown3,
      @NonNull RadioButton radioDown4, @NonNull RadioGroup radioGroupDown,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.radioDown1 = radioDown1;
    this.radioDown2 = radioDown2;
    this.radioDown3 = radioDown3;
    this.radioDown4 = radioDown4;
    this.radioGroupDown = radioGroupDown;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching it gives the root layout params suited to that
    // parent. parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.down_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The radio buttons are looked up by their own ids rather than through radioGroupDown, so each
   * one is found wherever it sits under the root.
   */
  @NonNull
  public static DownViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.radioDown1;
      RadioButton radioDown1 = ViewBindings.findChildViewById(rootView, id);
      if (radioDown1 == null) {
        // A missing radioDown1 ends the search at once, so radioDown2 through textViewTitle are
        // not checked at all.
        break missingId;
      }

      id = R.id.radioDown2;
      RadioButton radioDown2 = ViewBindings.findChildViewById(rootView, id);
      if (radioDown2 == null) {
        break missingId;
      }

      id = R.id.radioDown3;
      RadioButton radioDown3 = ViewBindings.findChildViewById(rootView, id);
      if (radioDown3 == null) {
        break missingId;
      }

      id = R.id.radioDown4;
      RadioButton radioDown4 = ViewBindings.findChildViewById(rootView, id);
      if (radioDown4 == null) {
        break missingId;
      }

      id = R.id.radioGroupDown;
      RadioGroup radioGroupDown = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupDown == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type fails here with
      // ClassCastException even when every child was found.
      return new DownViewBinding((RelativeLayout) rootView, radioDown1, radioDown2, radioDown3,
          radioDown4, radioGroupDown, textViewTitle);
    }
    // id is the last one assigned before the break, and that is the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
