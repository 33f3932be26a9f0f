/*
 * Status bar view showing connection text, event name, pending upload count, play number, a
 * record-status label and a recording timer, inflated from record_statusbar. setup hides the timer
 * and, in preview mode, the fields used while recording. Each update method builds its text and
 * returns early when the TextView already shows it. Otherwise it posts setText through
 * ViewUtils.runOnUiThread so the text change runs on the main thread. The current event is read
 * from the shared EventTracker instance, and startChrono and stopChrono swap the status label with
 * the running timer.
 */
package com.beltaza.rck.view.recordControls;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ViewUtils;
import com.beltaza.rck.R;
import com.beltaza.rck.services.EventTracker;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;
import com.beltaza.rck.view.PreviewMode;

public class RecordStatusBarView extends ConstraintLayout {

    private Context context;

    private TextView mTxtIpAddress;
    private TextView mTxtEventName;
    private TextView mTxtPTU;
    private TextView mTxtRecordStatus;
    private TextView mTxtPlayNumber;
    private TextView mTxtInfo;
    private Chronometer mChronRecordDuration;

    public RecordStatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public RecordStatusBarView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;

        inflate(context, R.layout.record_statusbar, this);

        mTxtIpAddress = findViewById(R.id.txtIpAddress);
        mTxtEventName = findViewById(R.id.txtEventName);
        mTxtPTU = findViewById(R.id.txtPTU);
        mTxtRecordStatus = findViewById(R.id.txtRecordStatus);
        mTxtPlayNumber = findViewById(R.id.txtPlayNumber);
        mTxtInfo = findViewById(R.id.txtInfo);
        mChronRecordDuration = findViewById(R.id.chronometerRecordDuration);
    }

    /**
     * Setup initial values
     * @param application Application
     * @param previewMode Preview Mode
     */
    public void setup(Application application, PreviewMode previewMode) {
        // The timer stays hidden until startChrono shows it.
        mChronRecordDuration.setVisibility(GONE);

        // In preview mode the event name field holds the mode message and the recording fields are
        // hidden. Nothing in this class shows them again, except the record status label, which
        // stopChrono makes visible.
        if(previewMode == PreviewMode.PREVIEW) {
            mTxtEventName.setText("Viewfinder only mode (you are not in an event)");
            mTxtPlayNumber.setVisibility(GONE);
            mTxtPTU.setVisibility(GONE);
            mTxtRecordStatus.setVisibility(GONE);
            mTxtIpAddress.setVisibility(GONE);
        }

        // Officials mode only check
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());
        // The flag defaults to false when the preference was never saved, which leaves the info
        // text as inflated.
        boolean officialOnly = settings.getBoolean(application.getBaseContext().getString(R.string.prefs_key_officials_mode_only), false);
        if(officialOnly) {
            mTxtInfo.setText("Officals Only");
        }
    }

    /**
     * Update connection status text
     * @param ipAddress IP Address + status
     */
    public void updateConnectionStatus(String ipAddress) {
        // Skips the UI post when the text already shown equals the new value.
        if(mTxtIpAddress.getText().equals(ipAddress)) {
            return;
        }
        ViewUtils.runOnUiThread(() -> {
            mTxtIpAddress.setText(ipAddress);
        });

    }

    /**
     * Update name of active event
     * Uses cached single instance of event tracker to store active event.
     */
    public void updateEventName() {
        // event name
        String title = "Event: " + (EventTracker.getInstance().getCurrentEvent() != null ? EventTracker.getInstance().getCurrentEvent().getNameForDisplay() : "N/A");
        // The title falls back to "Event: N/A" when EventTracker has no current event, and this
        // equality check avoids posting an unchanged title again.
        if(mTxtEventName.getText().equals(title)) {
            return;
        }

        ViewUtils.runOnUiThread(() -> {
            mTxtEventName.setText(title);
        });

    }

    /**
     * Update count of incomplete plays that need to be transferred
     */
    public void updatePTU() {
        // The count stays 0 when there is no current event. Otherwise a new
        // IncompleteUploadsService is built for the event's guid on each call, and getPTU runs on
        // the calling thread; only setText is posted to the UI thread.
        int ptuCount = 0;
        if(EventTracker.getInstance().getCurrentEvent() != null) {
            String eventGuid = EventTracker.getInstance().getCurrentEvent().getGuid();
            IncompleteUploadsService service = new IncompleteUploadsService(eventGuid);
            ptuCount = service.getPTU();
        }

        final String ptu = "PTU: " + ptuCount;
        if(mTxtPTU.getText().equals(ptu)) {
            return;
        }

        ViewUtils.runOnUiThread(() -> {
            mTxtPTU.setText(ptu);
        });
    }

    public void updatePlayNumber(int playNumber) {
        // Example: play 12 gives "Play Number: 12", since %s formats the boxed int.
        final String content = String.format("Play Number: %s", playNumber);
        if(mTxtPlayNumber.getText().equals(content)) {
            return;
        }

        ViewUtils.runOnUiThread(() -> {
            mTxtPlayNumber.setText(content);
        });
    }

    /**
     * Start recording chronometer counter
     */
    public void startChrono() {
        ViewUtils.runOnUiThread(() -> {
            // The base is set to the current elapsedRealtime, so the timer counts up from zero for
            // each recording.
            mChronRecordDuration.setBase(SystemClock.elapsedRealtime());
            // The status label and the timer take turns on screen: the label is hidden while
            // recording, and stopChrono reverses both.
            mTxtRecordStatus.setVisibility(GONE);
            mChronRecordDuration.setVisibility(VISIBLE);
            mChronRecordDuration.start();
        });
    }

    /**
     * Stop chronometer counter
     */
    public void stopChrono() {
        ViewUtils.runOnUiThread(() -> {
            // Stopping leaves the base as it is; the next startChrono sets a fresh base.
            mChronRecordDuration.stop();
            mChronRecordDuration.setVisibility(GONE);
            mTxtRecordStatus.setVisibility(VISIBLE);
        });
    }

}
