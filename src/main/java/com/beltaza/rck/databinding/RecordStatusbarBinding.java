/*
 * Wraps the record_statusbar layout in a holder of typed references to a duration Chronometer, a
 * nested ConstraintLayout and six text views. Both inflate overloads route through bind. bind
 * resolves the eight ids in a fixed order and either builds the holder or throws, naming the first
 * id that is absent.
 */
package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

public final class RecordStatusbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chronometer chronometerRecordDuration;

  /**
   * A nested ConstraintLayout found under the root by id statusbar_container. It is a separate
   * view from rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout statusbarContainer;

  @NonNull
  public final TextView txtEventName;

  @NonNull
  public final TextView txtInfo;

  @NonNull
  public final TextView txtIpAddress;

  @NonNull
  public final TextView txtPTU;

  @NonNull
  public final TextView txtPlayNumber;

  @NonNull
  public final TextView txtRecordStatus;

  private RecordStatusbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull Chronometer chronometerRecordDuration,
      @NonNull ConstraintLayout statusbarContainer, @NonNull TextView txtEventName,
      @NonNull TextView txtInfo, @NonNull TextView txtIpAddress, @NonNull TextView txtPTU,
      @NonNull TextView txtPlayNumber, @NonNull TextView txtRecordStatus) {
    this.rootView = rootView;
    this.chronometerRecordDuration = chronometerRecordDuration;
    this.statusbarContainer = statusbarContainer;
    this.txtEventName = txtEventName;
    this.txtInfo = txtInfo;
    this.txtIpAddress = txtIpAddress;
    this.txtPTU = txtPTU;
    this.txtPlayNumber = txtPlayNumber;
    this.txtRecordStatus = txtRecordStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordStatusbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordStatusbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so root is the layout itself rather than the parent; the parent only
    // supplies layout params. The add follows separately, and with a null parent and
    // attachToParent true, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.record_statusbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordStatusbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Setting id before each lookup lets a break carry out the failing id. If the chronometer is
      // found but statusbar_container is not, id is R.id.statusbar_container when the block exits.
      id = R.id.chronometerRecordDuration;
      Chronometer chronometerRecordDuration = ViewBindings.findChildViewById(rootView, id);
      if (chronometerRecordDuration == null) {
        break missingId;
      }

      id = R.id.statusbar_container;
      ConstraintLayout statusbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusbarContainer == null) {
        break missingId;
      }

      id = R.id.txtEventName;
      TextView txtEventName = ViewBindings.findChildViewById(rootView, id);
      if (txtEventName == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      TextView txtInfo = ViewBindings.findChildViewById(rootView, id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtIpAddress;
      TextView txtIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (txtIpAddress == null) {
        break missingId;
      }

      id = R.id.txtPTU;
      TextView txtPTU = ViewBindings.findChildViewById(rootView, id);
      if (txtPTU == null) {
        break missingId;
      }

      id = R.id.txtPlayNumber;
      TextView txtPlayNumber = ViewBindings.findChildViewById(rootView, id);
      if (txtPlayNumber == null) {
        break missingId;
      }

      id = R.id.txtRecordStatus;
      TextView txtRecordStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtRecordStatus == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a ConstraintLayout, even once all eight
      // children were found.
      return new RecordStatusbarBinding((ConstraintLayout) rootView, chronometerRecordDuration,
          statusbarContainer, txtEventName, txtInfo, txtIpAddress, txtPTU, txtPlayNumber,
          txtRecordStatus);
    }
    // Reached only via a break. getResourceName gives package:id/entry form, for example
    // package:id/statusbar_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
