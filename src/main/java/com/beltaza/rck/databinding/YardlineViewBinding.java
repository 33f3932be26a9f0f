/*
 * Binds the children of the yardline_view layout to typed fields, so callers reach the two stepper
 * buttons, the number field, the title and the stepper row without their own lookups. Both inflate
 * overloads inflate the layout and pass the root to bind. bind looks up each required child,
 * builds the binding, or throws naming the first id it could not find. getRoot returns the same
 * RelativeLayout that the fields were found under.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class YardlineViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts it to RelativeLayout, so a layout
   * whose root is another type fails there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDecrement;

  @NonNull
  public final Button btnIncrement;

  @NonNull
  public final EditText numberEditText;

  @NonNull
  public final TextView textViewTitle;

  @NonNull
  public final LinearLayout yardlineStepper;

  private YardlineViewBinding(@NonNull RelativeLayout rootView, @NonNull Button btnDecrement,
      @NonNull Button btnIncrement, @NonNull EditText numberEditText,
      @NonNull TextView textViewTitle, @NonNull LinearLayout yardlineStepper) {
    this.rootView = rootView;
    this.btnDecrement = btnDecrement;
    this.btnIncrement = btnIncrement;
    this.numberEditText = numberEditText;
    this.textViewTitle = textViewTitle;
    this.yardlineStepper = yardlineStepper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YardlineViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the view detached. Without a parent, the layout params
    // declared on the root in XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YardlineViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so this call returns the inflated root and not the parent, and
    // adds the view itself afterwards. The parent is still used to resolve layout params. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.yardline_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YardlineViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The block is left normally only by the return. Reaching the code after it therefore always
    // means a lookup failed, and id holds the id of that lookup.
    missingId: {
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

      // The lookup covers only views under rootView, so the same id used by other layouts does not
      // collide here.
      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.yardlineStepper;
      LinearLayout yardlineStepper = ViewBindings.findChildViewById(rootView, id);
      if (yardlineStepper == null) {
        break missingId;
      }

      // All five children were found. The cast requires the root view to be a RelativeLayout and
      // raises ClassCastException otherwise.
      return new YardlineViewBinding((RelativeLayout) rootView, btnDecrement, btnIncrement,
          numberEditText, textViewTitle, yardlineStepper);
    }
    // Converts the int id into its resource name, so the message names the view that is missing
    // and not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
