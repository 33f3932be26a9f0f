/*
 * Lets the user edit the previous and the current play side by side in a dialog, and writes the
 * edits back through the recorder listener. showAdvancedCapture copies both plays' data into new
 * view models, builds a calculator and a binder over them, and shows the dialog. Done writes the
 * view models back into the same data objects and passes them to saveAdvancedCapture. While the
 * dialog is open, updates from other clients are routed into the view models and local view-model
 * changes are broadcast with sendUpdatePlayMessage. setup must run before showAdvancedCapture,
 * because it supplies the listener, activity and lifecycle owner that the method uses.
 */
package com.beltaza.rck.view.recordControls;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModel;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModelIncomingMapper;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModelOutgoingMapper;
import com.beltaza.rck.services.RecorderListener;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculatorBinder;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureInboundUpdateRouter;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureOutboundBroadcaster;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

public class AdvancedCapturePresenter
{
	private RCKApplication application;
	private RecorderListener mRecorderListener;
	private Activity activity;
	private LifecycleOwner lifecycleOwner;

	private AdvancedCaptureDialog advancedCaptureDialog;
	/**
	 * Play GUID of the current play when a dialog was last opened; a later call for the same GUID
	 * returns without showing anything.
	 */
	private UUID lastAdvCaptureUUID;
	/**
	 * Inbound listener registered by the most recently opened dialog; an older dialog's dismissal
	 * leaves it in place.
	 */
	private Consumer<SharedRecordingData> activeInboundListener;

	public void setup(RCKApplication application,
					  RecorderListener recorderListener,
					  Activity activity,
					  LifecycleOwner lifecycleOwner)
	{
		this.application = application;
		this.mRecorderListener = recorderListener;
		this.activity = activity;
		this.lifecycleOwner = lifecycleOwner;
	}

	public void showAdvancedCapture()
	{

		SharedRecordingViewModel prevPlayViewModel = new SharedRecordingViewModel();
		SharedRecordingViewModel currentPlayViewModel = new SharedRecordingViewModel();

		SharedRecordingData prevPlayData = mRecorderListener.getLastPlayData();
		SharedRecordingData currentPlayData = mRecorderListener.getCurrentPlayData();

		// Ensure lastPlayData is valid
		if (prevPlayData == null)
		{
			// With no previous play, no dialog is shown and lastAdvCaptureUUID is left unchanged.
			return;
		}

		// Ensure currentPlayData is not already updated from this popup
		if (Objects.equals(lastAdvCaptureUUID, currentPlayData.getPlayGuid()))
		{
			return;
		}
		// Stored before the dialog is built, so reopening for the same play is refused even if the
		// first dialog was closed without pressing Done.
		lastAdvCaptureUUID = currentPlayData.getPlayGuid();


		// Update view model with current data
		SharedRecordingViewModelIncomingMapper prevPlayIncomingMapper =
				new SharedRecordingViewModelIncomingMapper(prevPlayViewModel);
		prevPlayIncomingMapper.updateViewModel(prevPlayData);

		SharedRecordingViewModelIncomingMapper currentPlayIncomingMapper =
				new SharedRecordingViewModelIncomingMapper(currentPlayViewModel);
		currentPlayIncomingMapper.updateViewModel(currentPlayData);

		// Force setup of lists
		RuleSet ruleSet = this.application.getRckUser().getRuleSet();
		// Both view models are prepared with the user's rule set before the calculator and binder
		// are built over them.
		prevPlayViewModel.setupYardlineCascades(ruleSet);
		currentPlayViewModel.setupYardlineCascades(ruleSet);

		AdvancedCaptureCalculator advancedCaptureCalculator =
				new AdvancedCaptureCalculator(ruleSet);

		AdvancedCaptureCalculatorBinder binder = new AdvancedCaptureCalculatorBinder(
				prevPlayViewModel, currentPlayViewModel, advancedCaptureCalculator, ruleSet);

		advancedCaptureDialog = new AdvancedCaptureDialog(activity);

		advancedCaptureDialog.setup(lifecycleOwner,
				application.getRckUser().getRuleSet(),
				prevPlayViewModel,
				currentPlayViewModel,
				advancedCaptureCalculator);

		advancedCaptureDialog.setListener(new AdvancedCaptureDialogListener()
		{

			@Override
			public void donePressed()
			{
				// Update models with values
				SharedRecordingViewModelOutgoingMapper prevPlayOutgoingMapper =
						new SharedRecordingViewModelOutgoingMapper(prevPlayViewModel);
				// Writes into the prevPlayData and currentPlayData objects fetched when the dialog
				// opened, and saveAdvancedCapture then receives those same objects.
				prevPlayOutgoingMapper.forceUpdateModel(prevPlayData);

				SharedRecordingViewModelOutgoingMapper currentPlayOutgoingMapper =
						new SharedRecordingViewModelOutgoingMapper(currentPlayViewModel);
				currentPlayOutgoingMapper.forceUpdateModel(currentPlayData);

				mRecorderListener.saveAdvancedCapture(prevPlayData, currentPlayData);
			}
		});

		// Route inbound update data to VMs
		AdvancedCaptureInboundUpdateRouter inboundRouter =
				new AdvancedCaptureInboundUpdateRouter(prevPlayViewModel, currentPlayViewModel);

		// Route VM changes back out as update messages and send
		AdvancedCaptureOutboundBroadcaster outboundBroadcaster =
				new AdvancedCaptureOutboundBroadcaster(prevPlayViewModel,
						currentPlayViewModel,
						data -> mRecorderListener.sendUpdatePlayMessage(data));

		// Setup a listener to push updates from other clients to the dialog
		activeInboundListener = data -> {
			// Both flags are set before routing and cleared in the finally block, so values
			// arriving from other clients are not sent back out as update messages, and the flags
			// reset even if route throws.
			outboundBroadcaster.setSuppressed(true);
			binder.setInboundInProgress(true);
			try
			{
				inboundRouter.route(data);
			}
			finally
			{
				binder.setInboundInProgress(false);
				outboundBroadcaster.setSuppressed(false);
			}
		};
		mRecorderListener.addInboundUpdateListener(activeInboundListener);
		// Broadcasting starts only after the inbound listener is registered.
		outboundBroadcaster.start();
		// The field can be replaced by a later showAdvancedCapture call while this dialog is still
		// open, so the dismiss handler keeps this call's own lambda in a final local.
		final Consumer<SharedRecordingData> dialogInboundListener = activeInboundListener;

		// Remove the inbound listener when the dialog is dismissed
		advancedCaptureDialog.setOnDismissListener(dialogInterface -> {
			// Each dialog removes its own listener, and clears the shared field only while it
			// still holds that listener, so a newer dialog's listener stays.
			mRecorderListener.removeInboundUpdateListener(dialogInboundListener);
			if (activeInboundListener == dialogInboundListener)
			{
				activeInboundListener = null;
			}
			// After dismissal, further view-model changes are no longer broadcast.
			outboundBroadcaster.dispose();
		});
		// Touching outside does not close the dialog; it closes through its own controls or
		// dismissDialog.
		advancedCaptureDialog.setCanceledOnTouchOutside(false);
		advancedCaptureDialog.show();
	}

	public void dismissDialog()
	{
		// The field is null until showAdvancedCapture first builds a dialog, and it keeps the last
		// dialog after that one is dismissed.
		if (advancedCaptureDialog != null)
		{
			advancedCaptureDialog.dismiss();
		}
	}

}
