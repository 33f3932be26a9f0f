/*
 * Binds the favorites_view layout, with four checkboxes and a radio group under a RelativeLayout
 * root, to typed fields. inflate inflates the layout and passes its root to bind. bind looks up
 * each child by id in a fixed order and throws an exception naming the first one that is missing.
 * On success it wraps the root and the views it found in a binding whose fields are all non-null.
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

public final class FavoritesViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkboxFavorite1;

  @NonNull
  public final CheckBox checkboxFavorite2;

  @NonNull
  public final CheckBox checkboxFavorite3;

  @NonNull
  public final CheckBox checkboxFavorite4;

  @NonNull
  public final RadioGroup radioGroupFavorites;

  private FavoritesViewBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox checkboxFavorite1, @NonNull CheckBox checkboxFavorite2,
      @NonNull CheckBox checkboxFavorite3, @NonNull CheckBox checkboxFavorite4,
      @NonNull RadioGroup radioGroupFavorites) {
    this.rootView = rootView;
    this.checkboxFavorite1 = checkboxFavorite1;
    this.checkboxFavorite2 = checkboxFavorite2;
    this.checkboxFavorite3 = checkboxFavorite3;
    this.checkboxFavorite4 = checkboxFavorite4;
    this.radioGroupFavorites = radioGroupFavorites;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FavoritesViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FavoritesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout root itself. Adding the root
    // to parent is done just below, only when the caller asks for it.
    View root = inflater.inflate(R.layout.favorites_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run checkboxFavorite1 to checkboxFavorite4 and then radioGroupFavorites. If
   * checkboxFavorite3 and radioGroupFavorites were both absent, the exception would name only
   * checkboxFavorite3.
   */
  @NonNull
  public static FavoritesViewBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.checkboxFavorite1;
      // The checkboxes are searched from the root rather than from radioGroupFavorites, so the
      // lookup does not depend on where they are nested.
      CheckBox checkboxFavorite1 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite1 == null) {
        break missingId;
      }

      id = R.id.checkboxFavorite2;
      CheckBox checkboxFavorite2 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite2 == null) {
        break missingId;
      }

      id = R.id.checkboxFavorite3;
      CheckBox checkboxFavorite3 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite3 == null) {
        break missingId;
      }

      id = R.id.checkboxFavorite4;
      CheckBox checkboxFavorite4 = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFavorite4 == null) {
        break missingId;
      }

      id = R.id.radioGroupFavorites;
      RadioGroup radioGroupFavorites = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupFavorites == null) {
        break missingId;
      }

      // Built only after all five views are found; the root must be a RelativeLayout for the cast
      // to succeed.
      return new FavoritesViewBinding((RelativeLayout) rootView, checkboxFavorite1,
          checkboxFavorite2, checkboxFavorite3, checkboxFavorite4, radioGroupFavorites);
    }
    // getResourceName gives the full resource name of the failed id, so the message points
    // straight at the layout entry that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
