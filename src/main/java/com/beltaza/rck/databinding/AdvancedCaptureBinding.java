/*
 * Binds the advanced_capture layout to typed fields, so callers reach each of its child views
 * without their own lookups. Either inflate overload inflates the layout and hands the root to
 * bind. bind looks up each required child by id in a fixed order, stops at the first one it cannot
 * find and throws an exception naming that id. On success every public field holds a non-null
 * view. advCapContainer is not looked up: it is the root itself, so it and getRoot return the same
 * LinearLayout.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;
import com.beltaza.rck.view.recordControls.DownView;
import com.beltaza.rck.view.recordControls.EditableIncrementerView;
import com.beltaza.rck.view.recordControls.FavoritesView;
import com.beltaza.rck.view.recordControls.LockedScrollView;
import com.beltaza.rck.view.recordControls.PlayTypeView;
import com.beltaza.rck.view.recordControls.SquadView;
import com.beltaza.rck.view.recordControls.YardLineView;
import com.beltaza.rck.view.recordControls.YesNoToggleView;

/**
 * The constructor is private, so instances come only from bind, and each instance holds views
 * whose presence bind has already checked.
 */
public final class AdvancedCaptureBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; it is the same object stored in
   * advCapContainer.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout advCapBody;

  @NonNull
  public final LinearLayout advCapContainer;

  @NonNull
  public final LockedScrollView advCapScrollView;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final CheckBox checkboxBlitzLastPlay;

  @NonNull
  public final DownView downViewLastPlay;

  @NonNull
  public final DownView downViewNextPlay;

  @NonNull
  public final YardLineView endYardLineViewLastPlay;

  @NonNull
  public final LinearLayout favoritesColumnLastPlay;

  @NonNull
  public final FavoritesView favoritesViewLastPlay;

  @NonNull
  public final EditableIncrementerView incGainLossLastPlay;

  @NonNull
  public final EditableIncrementerView incrementerDistanceLastPlay;

  @NonNull
  public final EditableIncrementerView incrementerDistanceNextPlay;

  @NonNull
  public final TextView labelNextPlay;

  @NonNull
  public final TextView labelPrevPlay;

  @NonNull
  public final TextView labelPrevPlayResults;

  @NonNull
  public final YesNoToggleView penaltyToggleLastPlay;

  @NonNull
  public final PlayTypeView playTypeViewLastPlay;

  @NonNull
  public final SquadView squadViewLastPlay;

  @NonNull
  public final YardLineView yardlineViewLastPlay;

  @NonNull
  public final YardLineView yardlineViewNextPlay;

  /**
   * Stores the views exactly as given and checks nothing itself; it relies on bind having found
   * every one of them.
   */
  private AdvancedCaptureBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout advCapBody,
      @NonNull LinearLayout advCapContainer, @NonNull LockedScrollView advCapScrollView,
      @NonNull Button btnDone, @NonNull CheckBox checkboxBlitzLastPlay,
      @NonNull DownView downViewLastPlay, @NonNull DownView downViewNextPlay,
      @NonNull YardLineView endYardLineViewLastPlay, @NonNull LinearLayout favoritesColumnLastPlay,
      @NonNull FavoritesView favoritesViewLastPlay, @NonNull EditableIncrementerView incGainLossLastPlay,
      @NonNull EditableIncrementerView incrementerDistanceLastPlay,
      @NonNull EditableIncrementerView incrementerDistanceNextPlay,
      @NonNull TextView labelNextPlay, @NonNull TextView labelPrevPlay,
      @NonNull TextView labelPrevPlayResults, @NonNull YesNoToggleView penaltyToggleLastPlay,
      @NonNull PlayTypeView playTypeViewLastPlay, @NonNull SquadView squadViewLastPlay,
      @NonNull YardLineView yardlineViewLastPlay, @NonNull YardLineView yardlineViewNextPlay) {
    this.rootView = rootView;
    this.advCapBody = advCapBody;
    this.advCapContainer = advCapContainer;
    this.advCapScrollView = advCapScrollView;
    this.btnDone = btnDone;
    this.checkboxBlitzLastPlay = checkboxBlitzLastPlay;
    this.downViewLastPlay = downViewLastPlay;
    this.downViewNextPlay = downViewNextPlay;
    this.endYardLineViewLastPlay = endYardLineViewLastPlay;
    this.favoritesColumnLastPlay = favoritesColumnLastPlay;
    this.favoritesViewLastPlay = favoritesViewLastPlay;
    this.incGainLossLastPlay = incGainLossLastPlay;
    this.incrementerDistanceLastPlay = incrementerDistanceLastPlay;
    this.incrementerDistanceNextPlay = incrementerDistanceNextPlay;
    this.labelNextPlay = labelNextPlay;
    this.labelPrevPlay = labelPrevPlay;
    this.labelPrevPlayResults = labelPrevPlayResults;
    this.penaltyToggleLastPlay = penaltyToggleLastPlay;
    this.playTypeViewLastPlay = playTypeViewLastPlay;
    this.squadViewLastPlay = squadViewLastPlay;
    this.yardlineViewLastPlay = yardlineViewLastPlay;
    this.yardlineViewNextPlay = yardlineViewNextPlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static AdvancedCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static AdvancedCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the real parent with attachToRoot false lets the inflater build layout params for
    // that parent but not attach the view. The inflater then returns the layout's own root rather
    // than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.advanced_capture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout that holds every required id beneath it. A root of any other
   * type fails with ClassCastException at the cast to LinearLayout.
   */
  @NonNull
  public static AdvancedCaptureBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.advCapBody;
      // findChildViewById searches under the root, and a null result means the inflated layout has
      // no view with this id.
      LinearLayout advCapBody = ViewBindings.findChildViewById(rootView, id);
      if (advCapBody == null) {
        break missingId;
      }

      // The container is the root view cast in place, not searched for, so it needs no null check
      // and can never be the missing view reported.
      LinearLayout advCapContainer = (LinearLayout) rootView;

      id = R.id.advCapScrollView;
      LockedScrollView advCapScrollView = ViewBindings.findChildViewById(rootView, id);
      if (advCapScrollView == null) {
        break missingId;
      }

      // Checks run in a fixed order and end at the first failure. If both btnDone and
      // labelNextPlay were absent, only btnDone's id would reach the exception, and the later
      // views would not be searched.
      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.checkboxBlitzLastPlay;
      CheckBox checkboxBlitzLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (checkboxBlitzLastPlay == null) {
        break missingId;
      }

      id = R.id.downViewLastPlay;
      DownView downViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (downViewLastPlay == null) {
        break missingId;
      }

      id = R.id.downViewNextPlay;
      DownView downViewNextPlay = ViewBindings.findChildViewById(rootView, id);
      if (downViewNextPlay == null) {
        break missingId;
      }

      id = R.id.endYardLineViewLastPlay;
      YardLineView endYardLineViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (endYardLineViewLastPlay == null) {
        break missingId;
      }

      id = R.id.favoritesColumnLastPlay;
      LinearLayout favoritesColumnLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (favoritesColumnLastPlay == null) {
        break missingId;
      }

      id = R.id.favoritesViewLastPlay;
      FavoritesView favoritesViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (favoritesViewLastPlay == null) {
        break missingId;
      }

      id = R.id.incGainLossLastPlay;
      EditableIncrementerView incGainLossLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (incGainLossLastPlay == null) {
        break missingId;
      }

      id = R.id.incrementerDistanceLastPlay;
      EditableIncrementerView incrementerDistanceLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (incrementerDistanceLastPlay == null) {
        break missingId;
      }

      id = R.id.incrementerDistanceNextPlay;
      EditableIncrementerView incrementerDistanceNextPlay = ViewBindings.findChildViewById(rootView, id);
      if (incrementerDistanceNextPlay == null) {
        break missingId;
      }

      id = R.id.labelNextPlay;
      TextView labelNextPlay = ViewBindings.findChildViewById(rootView, id);
      if (labelNextPlay == null) {
        break missingId;
      }

      id = R.id.labelPrevPlay;
      TextView labelPrevPlay = ViewBindings.findChildViewById(rootView, id);
      if (labelPrevPlay == null) {
        break missingId;
      }

      id = R.id.labelPrevPlayResults;
      TextView labelPrevPlayResults = ViewBindings.findChildViewById(rootView, id);
      if (labelPrevPlayResults == null) {
        break missingId;
      }

      id = R.id.penaltyToggleLastPlay;
      YesNoToggleView penaltyToggleLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (penaltyToggleLastPlay == null) {
        break missingId;
      }

      id = R.id.playTypeViewLastPlay;
      PlayTypeView playTypeViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (playTypeViewLastPlay == null) {
        break missingId;
      }

      id = R.id.squadViewLastPlay;
      SquadView squadViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (squadViewLastPlay == null) {
        break missingId;
      }

      id = R.id.yardlineViewLastPlay;
      YardLineView yardlineViewLastPlay = ViewBindings.findChildViewById(rootView, id);
      if (yardlineViewLastPlay == null) {
        break missingId;
      }

      id = R.id.yardlineViewNextPlay;
      YardLineView yardlineViewNextPlay = ViewBindings.findChildViewById(rootView, id);
      if (yardlineViewNextPlay == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root appears twice in the arguments: once as
      // rootView and once through advCapContainer.
      return new AdvancedCaptureBinding((LinearLayout) rootView, advCapBody, advCapContainer,
          advCapScrollView, btnDone, checkboxBlitzLastPlay, downViewLastPlay, downViewNextPlay,
          endYardLineViewLastPlay, favoritesColumnLastPlay, favoritesViewLastPlay,
          incGainLossLastPlay, incrementerDistanceLastPlay, incrementerDistanceNextPlay, labelNextPlay,
          labelPrevPlay, labelPrevPlayResults, penaltyToggleLastPlay, playTypeViewLastPlay,
          squadViewLastPlay, yardlineViewLastPlay, yardlineViewNextPlay);
    }
    // id still holds the first id that failed, because it was assigned just before that lookup.
    // getResourceName turns it into the package:type/entry form, which is easier to read in a
    // crash report than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The whole bind fails rather than returning a binding with a null field, so callers never
    // have to null-check the public fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
