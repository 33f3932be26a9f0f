/*
 * Binds the editable_incrementer layout to typed fields: decrement and increment buttons, a number
 * EditText and a title TextView under a RelativeLayout root. inflate builds the layout and passes
 * its root to bind. bind either returns a binding with every field non-null or throws an exception
 * naming the first required id that is missing.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class EditableIncrementerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDecrement;

  @NonNull
  public final Button btnIncrement;

  @NonNull
  public final EditText numberEditText;

  @NonNull
  public final TextView textTitle;

  private EditableIncrementerBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnDecrement, @NonNull Button btnIncrement,
      @NonNull EditText numberEditText, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnDecrement = btnDecrement;
    this.btnIncrement = btnIncrement;
    this.numberEditText = numberEditText;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditableIncrementerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditableIncrementerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToRoot false so that the call returns the layout's own
    // root. Attaching, if requested, happens separately on the next line and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.editable_incrementer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditableIncrementerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Layout ids and field names differ here: btn_decrement, btn_increment and number_edit_text
      // are bound to btnDecrement, btnIncrement and numberEditText. A search by field name would
      // therefore not find these ids.
      id = R.id.btn_decrement;
      Button btnDecrement = ViewBindings.findChildViewById(rootView, id);
      if (btnDecrement == null) {
        break missingId;
      }

      id = R.id.btn_increment;
      Button btnIncrement = ViewBindings.findChildViewById(rootView, id);
      if (btnIncrement == null) {
        break missingId;
      }

      id = R.id.number_edit_text;
      EditText numberEditText = ViewBindings.findChildViewById(rootView, id);
      if (numberEditText == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all four
      // lookups have already succeeded.
      return new EditableIncrementerBinding((RelativeLayout) rootView, btnDecrement, btnIncrement,
          numberEditText, textTitle);
    }
    // The message carries the resource name of the first id that failed, such as the entry for
    // btn_increment when only that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
