/*
 * Binds the children of the yes_no_toggle_view layout to typed fields: a radio group with its yes
 * and no buttons, plus a title. Both inflate overloads inflate the layout and hand the root to
 * bind. bind finds the four required children in order and throws, naming the first absent id,
 * before it builds anything. getRoot gives back the RelativeLayout root.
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

public final class YesNoToggleViewBinding implements ViewBinding {
  /**
   * Root passed to bind, cast there to RelativeLayout. Any other root type fails with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioGroup radioGroupYesNo;

  @NonNull
  public final RadioButton radioNo;

  @NonNull
  public final RadioButton radioYes;

  @NonNull
  public final TextView textViewTitle;

  private YesNoToggleViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioGroup radioGroupYesNo, @NonNull RadioButton radioNo,
      @NonNull RadioButton radioYes, @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.radioGroupYesNo = radioGroupYesNo;
    this.radioNo = radioNo;
    this.radioYes = radioYes;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YesNoToggleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and does not attach, so the root's XML layout params are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YesNoToggleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the inflated root itself. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.yes_no_toggle_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YesNoToggleViewBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in a fixed order: radioGroupYesNo, radioNo, radioYes, textViewTitle. If several
    // views are absent, the first of them in that order is the one reported.
    missingId: {
      id = R.id.radioGroupYesNo;
      RadioGroup radioGroupYesNo = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupYesNo == null) {
        break missingId;
      }

      id = R.id.radioNo;
      RadioButton radioNo = ViewBindings.findChildViewById(rootView, id);
      if (radioNo == null) {
        break missingId;
      }

      id = R.id.radioYes;
      RadioButton radioYes = ViewBindings.findChildViewById(rootView, id);
      if (radioYes == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Built only when all four lookups succeed, so none of the @NonNull fields is null.
      return new YesNoToggleViewBinding((RelativeLayout) rootView, radioGroupYesNo, radioNo,
          radioYes, textViewTitle);
    }
    // Turns the id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
