/*
 * Wraps the record_controls_small layout in a holder with the same twelve fields, types and ids as
 * RecordControlsBinding. Code can therefore drive either layout's controls through the same set of
 * views. Both inflate overloads route into bind, which looks the ids up in a fixed order and
 * either builds the holder or throws, naming the first id that is absent. The references are final
 * and are not looked up again after construction.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;
import com.beltaza.rck.view.recordControls.DownView;
import com.beltaza.rck.view.recordControls.EditableIncrementerView;
import com.beltaza.rck.view.recordControls.FavoritesView;
import com.beltaza.rck.view.recordControls.PenaltyBlitzView;
import com.beltaza.rck.view.recordControls.PlayTypeView;
import com.beltaza.rck.view.recordControls.SquadView;
import com.beltaza.rck.view.recordControls.YardLineView;

public final class RecordControlsSmallBinding implements ViewBinding {
  /**
   * Private root reached only via getRoot. bind casts it to RelativeLayout, so the small layout
   * must also keep a RelativeLayout root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnRecord;

  @NonNull
  public final DownView downView;

  @NonNull
  public final FavoritesView favoritesView;

  /**
   * incrementerDistance, incrementerPlayNumber, incrementerQuarter and incrementerSeries share one
   * type and are distinguished only by the id each was found under.
   */
  @NonNull
  public final EditableIncrementerView incrementerDistance;

  @NonNull
  public final EditableIncrementerView incrementerPlayNumber;

  @NonNull
  public final EditableIncrementerView incrementerQuarter;

  @NonNull
  public final EditableIncrementerView incrementerSeries;

  @NonNull
  public final PenaltyBlitzView penaltyBlitzView;

  @NonNull
  public final PlayTypeView playTypeView;

  @NonNull
  public final ProgressBar progressBarRecordButton;

  @NonNull
  public final SquadView squadView;

  @NonNull
  public final YardLineView yardlineView;

  /**
   * Private, so a holder exists only once bind has found every one of the twelve views.
   */
  private RecordControlsSmallBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnRecord, @NonNull DownView downView,
      @NonNull FavoritesView favoritesView, @NonNull EditableIncrementerView incrementerDistance,
      @NonNull EditableIncrementerView incrementerPlayNumber,
      @NonNull EditableIncrementerView incrementerQuarter,
      @NonNull EditableIncrementerView incrementerSeries,
      @NonNull PenaltyBlitzView penaltyBlitzView, @NonNull PlayTypeView playTypeView,
      @NonNull ProgressBar progressBarRecordButton, @NonNull SquadView squadView,
      @NonNull YardLineView yardlineView) {
    this.rootView = rootView;
    this.btnRecord = btnRecord;
    this.downView = downView;
    this.favoritesView = favoritesView;
    this.incrementerDistance = incrementerDistance;
    this.incrementerPlayNumber = incrementerPlayNumber;
    this.incrementerQuarter = incrementerQuarter;
    this.incrementerSeries = incrementerSeries;
    this.penaltyBlitzView = penaltyBlitzView;
    this.playTypeView = playTypeView;
    this.progressBarRecordButton = progressBarRecordButton;
    this.squadView = squadView;
    this.yardlineView = yardlineView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordControlsSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the attach branch is skipped and the root has no container layout params
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordControlsSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching happens separately so that root stays
    // the layout itself rather than the parent an attaching inflate would return. attachToParent
    // true with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.record_controls_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordControlsSmallBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Assigning id ahead of each lookup lets a break report exactly which view failed. If
      // btnRecord and downView exist but favoritesView does not, id holds R.id.favoritesView at
      // the exit.
      id = R.id.btnRecord;
      ImageButton btnRecord = ViewBindings.findChildViewById(rootView, id);
      if (btnRecord == null) {
        break missingId;
      }

      id = R.id.downView;
      DownView downView = ViewBindings.findChildViewById(rootView, id);
      if (downView == null) {
        break missingId;
      }

      id = R.id.favoritesView;
      FavoritesView favoritesView = ViewBindings.findChildViewById(rootView, id);
      if (favoritesView == null) {
        break missingId;
      }

      id = R.id.incrementerDistance;
      EditableIncrementerView incrementerDistance = ViewBindings.findChildViewById(rootView, id);
      if (incrementerDistance == null) {
        break missingId;
      }

      id = R.id.incrementerPlayNumber;
      EditableIncrementerView incrementerPlayNumber = ViewBindings.findChildViewById(rootView, id);
      if (incrementerPlayNumber == null) {
        break missingId;
      }

      id = R.id.incrementerQuarter;
      EditableIncrementerView incrementerQuarter = ViewBindings.findChildViewById(rootView, id);
      if (incrementerQuarter == null) {
        break missingId;
      }

      id = R.id.incrementerSeries;
      EditableIncrementerView incrementerSeries = ViewBindings.findChildViewById(rootView, id);
      if (incrementerSeries == null) {
        break missingId;
      }

      id = R.id.penaltyBlitzView;
      PenaltyBlitzView penaltyBlitzView = ViewBindings.findChildViewById(rootView, id);
      if (penaltyBlitzView == null) {
        break missingId;
      }

      id = R.id.playTypeView;
      PlayTypeView playTypeView = ViewBindings.findChildViewById(rootView, id);
      if (playTypeView == null) {
        break missingId;
      }

      id = R.id.progressBarRecordButton;
      ProgressBar progressBarRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (progressBarRecordButton == null) {
        break missingId;
      }

      id = R.id.squadView;
      SquadView squadView = ViewBindings.findChildViewById(rootView, id);
      if (squadView == null) {
        break missingId;
      }

      // This lookup uses the underscore id yardline_view, which differs in spelling from the field
      // yardlineView.
      id = R.id.yardline_view;
      YardLineView yardlineView = ViewBindings.findChildViewById(rootView, id);
      if (yardlineView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException, after all child
      // lookups have passed.
      return new RecordControlsSmallBinding((RelativeLayout) rootView, btnRecord, downView,
          favoritesView, incrementerDistance, incrementerPlayNumber, incrementerQuarter,
          incrementerSeries, penaltyBlitzView, playTypeView, progressBarRecordButton, squadView,
          yardlineView);
    }
    // Only a break reaches this point. getResourceName renders the id as package:id/entry, for
    // example package:id/favoritesView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
