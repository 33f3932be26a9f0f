package com.beltaza.rck.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.beltaza.rck.R;

/**
 * Binding for activity_setup. All five views must exist under a ConstraintLayout root or bind
 * throws.
 */
public final class ActivitySetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnScanQR;

  @NonNull
  public final Button btnSubmit;

  @NonNull
  public final EditText editTxtQRCode;

  @NonNull
  public final ProgressBar progressBarLoading;

  @NonNull
  public final Spinner spinnerRuleSet;

  private ActivitySetupBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnScanQR,
      @NonNull Button btnSubmit, @NonNull EditText editTxtQRCode,
      @NonNull ProgressBar progressBarLoading, @NonNull Spinner spinnerRuleSet) {
    this.rootView = rootView;
    this.btnScanQR = btnScanQR;
    this.btnSubmit = btnSubmit;
    this.editTxtQRCode = editTxtQRCode;
    this.progressBarLoading = progressBarLoading;
    this.spinnerRuleSet = spinnerRuleSet;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetupBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnScanQR;
      Button btnScanQR = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQR == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.editTxtQRCode;
      EditText editTxtQRCode = ViewBindings.findChildViewById(rootView, id);
      if (editTxtQRCode == null) {
        break missingId;
      }

      id = R.id.progressBarLoading;
      ProgressBar progressBarLoading = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoading == null) {
        break missingId;
      }

      id = R.id.spinnerRuleSet;
      Spinner spinnerRuleSet = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRuleSet == null) {
        break missingId;
      }

      return new ActivitySetupBinding((ConstraintLayout) rootView, btnScanQR, btnSubmit,
          editTxtQRCode, progressBarLoading, spinnerRuleSet);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
