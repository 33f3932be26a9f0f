/*
 * Builds the intent for the camera preview screen. It picks the Camera2 activity on VIM4 devices
 * and the Camera1 activity otherwise, and passes the monitor-mode flag as an extra.
 */
package com.beltaza.rck.view;

import android.app.Activity;
import android.content.Intent;

import com.beltaza.rck.model.RCKDeviceType;

public class PreviewActivityIntentCreator {
    static Intent create(Activity activity, Boolean launchedInMonitorMode) {
        Intent intent;
        if (RCKDeviceType.currentType() == RCKDeviceType.VIM4) {
            intent = new Intent(activity, Camera2PreviewActivity.class);
        } else {
            intent = new Intent(activity, Camera1PreviewActivity.class);
        }
        intent.putExtra(PreviewScreenConstants.INTENT_EXTRA_MONITOR_MODE_KEY, launchedInMonitorMode);
        return intent;
    }
}
