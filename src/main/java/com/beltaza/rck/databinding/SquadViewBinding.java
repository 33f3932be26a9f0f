/*
 * Wraps the squad_view layout in a holder of typed references to its radio group, three squad
 * radio buttons and title text. Both inflate overloads end in bind, which resolves each id in a
 * fixed order and either builds the immutable holder or throws, naming the first id it could not
 * find.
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

public final class SquadViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioGroup radioGroupSquad;

  @NonNull
  public final RadioButton radioSquadDefense;

  @NonNull
  public final RadioButton radioSquadOffense;

  @NonNull
  public final RadioButton radioSquadSpecial;

  @NonNull
  public final TextView textViewTitle;

  private SquadViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioGroup radioGroupSquad, @NonNull RadioButton radioSquadDefense,
      @NonNull RadioButton radioSquadOffense, @NonNull RadioButton radioSquadSpecial,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.radioGroupSquad = radioGroupSquad;
    this.radioSquadDefense = radioSquadDefense;
    this.radioSquadOffense = radioSquadOffense;
    this.radioSquadSpecial = radioSquadSpecial;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SquadViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SquadViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that root stays the layout itself; the parent only lends
    // layout params. With attachToParent true and a null parent, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.squad_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SquadViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup so that a break exits with the failing id. If the group
      // is present but radioSquadDefense is not, id holds R.id.radioSquadDefense.
      id = R.id.radioGroupSquad;
      RadioGroup radioGroupSquad = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSquad == null) {
        break missingId;
      }

      id = R.id.radioSquadDefense;
      RadioButton radioSquadDefense = ViewBindings.findChildViewById(rootView, id);
      if (radioSquadDefense == null) {
        break missingId;
      }

      id = R.id.radioSquadOffense;
      RadioButton radioSquadOffense = ViewBindings.findChildViewById(rootView, id);
      if (radioSquadOffense == null) {
        break missingId;
      }

      id = R.id.radioSquadSpecial;
      RadioButton radioSquadSpecial = ViewBindings.findChildViewById(rootView, id);
      if (radioSquadSpecial == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout, even when every child
      // was found.
      return new SquadViewBinding((RelativeLayout) rootView, radioGroupSquad, radioSquadDefense,
          radioSquadOffense, radioSquadSpecial, textViewTitle);
    }
    // getResourceName returns package:type/entry form, so the message ends in something like
    // package:id/radioSquadDefense.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
