/*
 * Wraps the play_type_view layout in a holder of typed references to its radio group, three
 * play-type radio buttons and title text. Both inflate overloads end in bind, the one place views
 * are looked up. bind checks each id in a fixed order and either builds the immutable holder or
 * throws, naming the first id it could not find.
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

public final class PlayTypeViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioGroup radioGroupPlayType;

  @NonNull
  public final RadioButton radioPlayTypeKick;

  @NonNull
  public final RadioButton radioPlayTypePass;

  @NonNull
  public final RadioButton radioPlayTypeRun;

  @NonNull
  public final TextView textViewTitle;

  private PlayTypeViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioGroup radioGroupPlayType, @NonNull RadioButton radioPlayTypeKick,
      @NonNull RadioButton radioPlayTypePass, @NonNull RadioButton radioPlayTypeRun,
      @NonNull TextView textViewTitle) {
    this.rootView = rootView;
    this.radioGroupPlayType = radioGroupPlayType;
    this.radioPlayTypeKick = radioPlayTypeKick;
    this.radioPlayTypePass = radioPlayTypePass;
    this.radioPlayTypeRun = radioPlayTypeRun;
    this.textViewTitle = textViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayTypeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayTypeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attaching is requested. The parent still lends layout
    // params, and bind gets the layout root rather than the parent that an attaching inflate would
    // return. The add is done separately. With attachToParent true and a null parent, addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.play_type_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayTypeViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.radioGroupPlayType;
      // Each id is stored before its lookup so that a break leaves id naming the view that failed.
      // If only the Kick button is absent, the group passes, id becomes R.id.radioPlayTypeKick and
      // the block exits with it.
      RadioGroup radioGroupPlayType = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupPlayType == null) {
        break missingId;
      }

      id = R.id.radioPlayTypeKick;
      RadioButton radioPlayTypeKick = ViewBindings.findChildViewById(rootView, id);
      if (radioPlayTypeKick == null) {
        break missingId;
      }

      id = R.id.radioPlayTypePass;
      RadioButton radioPlayTypePass = ViewBindings.findChildViewById(rootView, id);
      if (radioPlayTypePass == null) {
        break missingId;
      }

      id = R.id.radioPlayTypeRun;
      RadioButton radioPlayTypeRun = ViewBindings.findChildViewById(rootView, id);
      if (radioPlayTypeRun == null) {
        break missingId;
      }

      id = R.id.textViewTitle;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a RelativeLayout, even when every child
      // was found.
      return new PlayTypeViewBinding((RelativeLayout) rootView, radioGroupPlayType,
          radioPlayTypeKick, radioPlayTypePass, radioPlayTypeRun, textViewTitle);
    }
    // getResourceName yields the package:type/entry form, so the message ends in something like
    // package:id/radioPlayTypeKick.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
