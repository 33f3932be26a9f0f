/*
 * Hosts the play-coding panel shown while recording. It inflates one of two layouts, wires each
 * child control to the current play data, and drives the record button and its spinner. Callers
 * pass collaborators through setup, then call setupVisibility. Child controls are wired once by
 * setupCodingControls, which playUpdated also triggers before pushing incoming play data into
 * every control. Each user edit fetches the play data from the RecorderListener and returns early
 * when nothing changed; otherwise it sets the new values and a list of changed
 * SharedRecordingField entries, then hands the object back through updateCurrentPlay.
 */
package com.beltaza.rck.view.recordControls;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.elvishew.xlog.XLog;
import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.KickTeamCascade;
import com.beltaza.rck.model.RCKDeviceType;
import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.sharedRecording.SharedRecordingData;
import com.beltaza.rck.model.sharedRecording.SharedRecordingField;
import com.beltaza.rck.services.RecorderListener;
import com.beltaza.rck.view.PreviewMode;
import com.beltaza.rck.view.RecordButtonState;
import com.beltaza.rck.view.BeltaZaRecorder;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RecordControlsView extends RelativeLayout {
    /**
     * Window in which further taps on the record button are dropped after one tap is accepted.
     */
    private final int RECORD_BUTTON_THROTTLE_MILLIS = 200;
    private RCKApplication application;
    private Activity activity;
    private RuleSet ruleSet;
    /**
     * Holds the record button click subscription and is cleared when the view leaves the window.
     */
    private CompositeDisposable disposable = new CompositeDisposable();


    private ImageButton mBtnRecord;
    /**
     * Created in setupRecordButton, so it stays null until setupCodingControls has run.
     */
    private MutableLiveData <Boolean> mCanRecord;
    /**
     * Enables or disables the record button through its observer.
     */
    private MutableLiveData <Boolean> mRecordButtonEnabled;
    /**
     * Shows or hides the spinner over the record button through its observer.
     */
    private MutableLiveData <Boolean> mRecordSpinnerVisible;
    /**
     * Created in setupPenaltyBlitz; its value decides whether the snapshot control is enabled.
     */
    private MutableLiveData <Boolean> mIsRecording;

    private ProgressBar progressBarRecordButton;

    private SquadView mSquadView;
    private FavoritesView mFavoritesView;
    private PenaltyBlitzView mPenaltyBlitzView;

    private PlayTypeView mPlayTypeView;
    private DownView mDownView;

    private EditableIncrementerView incrementerQuarter;
    private EditableIncrementerView incrementerSeries;
    private EditableIncrementerView incrementerDistance;
    private EditableIncrementerView incrementerPlayNumber;

    private YardLineView yardLineView;

    private LifecycleOwner lifecycleOwner;
    /**
     * Asked on each record tap whether video is being recorded, which decides between stopping and
     * starting.
     */
    private BeltaZaRecorder beltaZaRecorder;
    /**
     * Set by setupVisibility; in PREVIEW mode the record button and spinner are forced hidden by
     * the methods that show them.
     */
    private PreviewMode previewMode;

    private RecorderListener recorderListener;
    /**
     * Inflation and child lookup happen in initialize, but nothing is wired until setup and
     * setupCodingControls run.
     */
    public RecordControlsView(Context context) {
        super(context);
        initialize(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // clear drops the click subscription while leaving the container usable for later
        // additions.
        disposable.clear();
    }

    public RecordControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Both layouts must define every id looked up below, since the fields are used without null
     * checks.
     */
    private void initialize(Context context) {
        // The VIM4 device type gets the full layout; any other type gets the small one.
        if (RCKDeviceType.currentType() == RCKDeviceType.VIM4) {
            LayoutInflater.from(context).inflate(R.layout.record_controls, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.record_controls_small, this, true);
        }
        mBtnRecord = findViewById(R.id.btnRecord);
        progressBarRecordButton = findViewById(R.id.progressBarRecordButton);
        mSquadView = findViewById(R.id.squadView);
        mFavoritesView = findViewById(R.id.favoritesView);
        mPenaltyBlitzView = findViewById(R.id.penaltyBlitzView);
        mPlayTypeView = findViewById(R.id.playTypeView);
        mDownView = findViewById(R.id.downView);
        incrementerQuarter = findViewById(R.id.incrementerQuarter);
        incrementerSeries = findViewById(R.id.incrementerSeries);
        incrementerDistance = findViewById(R.id.incrementerDistance);
        incrementerPlayNumber = findViewById(R.id.incrementerPlayNumber);

        yardLineView = findViewById(R.id.yardline_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tapping an empty area of the panel dismisses the soft keyboard opened by a focused text
        // field.
        setOnClickListener(view -> hideKeyboard());
    }

    /**
     * Acts only when the focused descendant is an EditText. Clearing focus and hiding the cursor
     * stops the field from looking active once the keyboard closes.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = this.findFocus();
        if (v instanceof EditText) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            EditText editText = (EditText)v;
            editText.clearFocus();
            editText.setCursorVisible(false);
        }
    }


    /**
     * Must run first: setupVisibility reads the application, and setupCodingControls and
     * playUpdated read the listener, rule set and lifecycle owner.
     */
    public void setup(Activity activity, RuleSet ruleSet, RecorderListener recorderListener, LifecycleOwner lifecycleOwner, BeltaZaRecorder beltaZaRecorder) {
        this.activity = activity;
        this.recorderListener = recorderListener;
        this.lifecycleOwner = lifecycleOwner;
        this.beltaZaRecorder = beltaZaRecorder;
        this.ruleSet = ruleSet;

        // The cast requires the activity's application to be an RCKApplication.
        application = (RCKApplication) activity.getApplication();
    }

    public void setupVisibility(PreviewMode previewMode) {
        this.previewMode = previewMode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());
        String showRecordControlsKey = application.getBaseContext().getString(R.string.prefs_key_show_record_controls);
        // The preference defaults to true, so the controls show unless the user turned them off.
        boolean showRecordControlsSetting = prefs.getBoolean(showRecordControlsKey, true);
        // Controls show only when the preference allows it and the mode is RECORD; for example,
        // PREVIEW with the preference on still hides them.
        boolean show = showRecordControlsSetting && (previewMode == PreviewMode.RECORD);

        // INVISIBLE rather than GONE keeps each control's space, so the layout does not shift when
        // they toggle.
        mSquadView.setVisibility(show ? VISIBLE : INVISIBLE);
        mFavoritesView.setVisibility(show ? VISIBLE : INVISIBLE);
        mPenaltyBlitzView.setVisibility(show ? VISIBLE : INVISIBLE);
        mPlayTypeView.setVisibility(show ? VISIBLE : INVISIBLE);
        mDownView.setVisibility(show ? VISIBLE : INVISIBLE);
        incrementerQuarter.setVisibility(show ? VISIBLE : INVISIBLE);
        incrementerDistance.setVisibility(show ? VISIBLE : INVISIBLE);
        incrementerSeries.setVisibility(show ? VISIBLE : INVISIBLE);
        incrementerPlayNumber.setVisibility(show ? VISIBLE : INVISIBLE);
        yardLineView.setVisibility(show ? VISIBLE : INVISIBLE);

        // Raises the panel above its siblings in the parent so the controls stay on top.
        bringToFront();
        // The record button and spinner start out GONE here; showRecordButton or
        // setRecordButtonState reveal them later.
        progressBarRecordButton.setVisibility(GONE);
        mBtnRecord.setVisibility(GONE);
    }

    /**
     * Counts showRecordButton calls made outside PREVIEW mode and is never reset.
     */
    private int showRecordButtonCallCount = 0;
    /**
     * The first 29 calls outside PREVIEW mode do nothing; from the 30th call on, the button is
     * made visible unless it already is. The change is posted through runOnUiThread, so callers
     * may be on another thread.
     */
    public void showRecordButton() {
        if (previewMode == PreviewMode.PREVIEW) {
            mBtnRecord.setVisibility(GONE);
            progressBarRecordButton.setVisibility(GONE);
            return;
        }
        showRecordButtonCallCount++;
        if (showRecordButtonCallCount < 30 || mBtnRecord.getVisibility() == View.VISIBLE) {
            return;
        }

        activity.runOnUiThread(() -> mBtnRecord.setVisibility(VISIBLE));
    }
    /**
     * Maps each RecordButtonState to the button's visibility, enabled flag and icon, plus the
     * spinner, on the calling thread; PREVIEW mode overrides any state and hides both views.
     */
    public void setRecordButtonState(RecordButtonState state) {
        if (previewMode == PreviewMode.PREVIEW) {
            mBtnRecord.setVisibility(GONE);
            progressBarRecordButton.setVisibility(GONE);
            return;
        }

        switch (state) {
            // NONE hides and disables the button and resets its icon to the off image.
            case NONE:
                mBtnRecord.setVisibility(GONE);
                mBtnRecord.setEnabled(false);
                mBtnRecord.setImageResource(R.drawable.recordoff);
                progressBarRecordButton.setVisibility(GONE);
                break;
            // START and STOP differ only by icon: recordoff invites starting, while recordon shows
            // that recording is live.
            case START:
                mBtnRecord.setVisibility(VISIBLE);
                mBtnRecord.setEnabled(true);
                mBtnRecord.setImageResource(R.drawable.recordoff);
                progressBarRecordButton.setVisibility(GONE);
                break;
            case STOP:
                mBtnRecord.setVisibility(VISIBLE);
                mBtnRecord.setEnabled(true);
                mBtnRecord.setImageResource(R.drawable.recordon);
                progressBarRecordButton.setVisibility(GONE);
                break;
            // LOADING keeps the current icon but disables the button and shows the spinner.
            case LOADING:
                mBtnRecord.setVisibility(VISIBLE);
                mBtnRecord.setEnabled(false);
                progressBarRecordButton.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Set only after every setup step succeeds, so later playUpdated calls skip rewiring.
     */
    private boolean controlsSetup;
    /**
     * Registers listeners, ranges and initial values on each child control once. It reads
     * recorderListener, ruleSet and lifecycleOwner, so setup must have run first.
     */
    public void setupCodingControls() {
        if (controlsSetup) {
            return;
        }
        setupRecordButton();
        setupSquad();
        setupDown();
        setupFavorites();
        setupPenaltyBlitz();
        setupQuarterControl();
        setupSeriesControl();
        setupDistanceControl();
        setupPlayNumberControl();
        setupPlayTypeControl();
        // A yard line setup failure is logged and rethrown unchecked; controlsSetup then stays
        // false, so the next call runs every step again.
        try {
            setupYardlineControl();
        } catch (Exception ex) {
            XLog.e(ex);
            throw new RuntimeException(ex);
        }
        controlsSetup = true;
    }

    /**
     * Applies a kick team choice and any play type and kick type that KickTeamCascade derives from
     * it, sending only fields that actually changed. For example, if the cascaded play type
     * already matches the current play but the kick type differs, the list becomes KICK_TEAM and
     * KICK_TYPE.
     */
    private void onKickTeamPicked(Code pickedCode) {
        SharedRecordingData updatedPlayData = recorderListener.getCurrentPlayData();

        if (updatedPlayData.getKickTeamId() != null && updatedPlayData.getKickTeamId() == pickedCode.getId()) {
            return; // already set
        }

        updatedPlayData.setKickTeamId(pickedCode.getId());

        ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
        fieldsToSend.add(SharedRecordingField.KICK_TEAM);

        // derive may return null, in which case only the kick team itself is sent.
        KickTeamCascade cascading = KickTeamCascade.derive(pickedCode.getId());
        if (cascading != null) {
            // Boxing the cascade id lets equals treat a null current value as different, so an
            // unset play type is filled in.
            if (!Integer.valueOf(cascading.playTypeId).equals(updatedPlayData.getPlayTypeId())) {
                updatedPlayData.setPlayTypeId(cascading.playTypeId);
                fieldsToSend.add(SharedRecordingField.PLAY_TYPE);
                // The play type view shows the cascaded values at once, alongside the data sent
                // below.
                mPlayTypeView.setCurrentValue(cascading.playTypeId);
            }
            if (!Integer.valueOf(cascading.kickTypeId).equals(updatedPlayData.getKickTypeId())) {
                updatedPlayData.setKickTypeId(cascading.kickTypeId);
                fieldsToSend.add(SharedRecordingField.KICK_TYPE);
                mPlayTypeView.setCurrentKickType(cascading.kickTypeId);
            }
        }

        updatedPlayData.setFieldsToSend(fieldsToSend);
        // Hands the edited play data back with its list of changed fields; every edit handler in
        // this view ends this way with the flag set to true.
        recorderListener.updateCurrentPlay(updatedPlayData, true);
    }

    /**
     * Follows the onKickTeamPicked pattern without cascading: it returns when the id is already
     * set, otherwise it sends only KICK_TYPE.
     */
    private void onKickTypePicked(Code pickedCode) {
        SharedRecordingData updatedPlayData = recorderListener.getCurrentPlayData();
        if (updatedPlayData.getKickTypeId() != null && updatedPlayData.getKickTypeId() == pickedCode.getId()) {
            return; // already set
        }

        updatedPlayData.setKickTypeId(pickedCode.getId());

        ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
        fieldsToSend.add(SharedRecordingField.KICK_TYPE);
        updatedPlayData.setFieldsToSend(fieldsToSend);

        recorderListener.updateCurrentPlay(updatedPlayData, true);
    }

    /**
     * Pushes incoming play data into every control. Wiring runs first, so the controls have their
     * ranges and listeners before values arrive; null Boolean flags count as false.
     */
    public void playUpdated(SharedRecordingData  data ) {
        setupCodingControls();
        Integer squad = data.getSquadId();
        mSquadView.setCurrentValue(squad);
        mSquadView.setCurrentKickTeam(data.getKickTeamId());

        boolean favorite  = data.isFavorite() != null && data.isFavorite();
        boolean favorite2 = data.isFavorite2() != null && data.isFavorite2();
        boolean favorite3 = data.isFavorite3() != null && data.isFavorite3();
        boolean favorite4 = data.isFavorite4() != null && data.isFavorite4();

        mFavoritesView.setCurrentValue(favorite, favorite2, favorite3, favorite4);
        incrementerQuarter.setCurrentValue(data.getQuarter());
        incrementerSeries.setCurrentValue(data.getSeries());
        incrementerPlayNumber.setCurrentValue(data.getPlayNumber());
        incrementerDistance.setCurrentValue(data.getDistanceToGo());

        boolean penalty = data.isPenalty() != null ? data.isPenalty() : false;
        boolean blitz = data.isBlitz() != null ? data.isBlitz() : false;

        mPenaltyBlitzView.setCurrentValue(penalty, blitz);
        // The snapshot camera control is hidden whenever play data arrives.
        mPenaltyBlitzView.setCameraHidden(true);

        Integer downId = data.getDownId();
        mDownView.setCurrentValue(downId);

        Integer playTypeId = data.getPlayTypeId();
        mPlayTypeView.setCurrentValue(playTypeId);
        mPlayTypeView.setCurrentKickType(data.getKickTypeId());

        yardLineView.setCurrentValue(data.getYardLine(), true);
    }

    /**
     * Creates the record button LiveData with observers bound to lifecycleOwner, so values reach
     * them only while that owner is active, then subscribes to throttled clicks.
     */
    private void setupRecordButton() {
        mCanRecord = new MutableLiveData<>();
        // A new canRecord value ends a pending start or stop: the spinner hides, the button is
        // re-enabled, and the icon shows recordoff when recording may start or recordon otherwise.
        // mRecordSpinnerVisible is assigned later in this method, which works because this
        // observer runs only after a value is set.
        mCanRecord.observe(lifecycleOwner, canRecord -> {
            activity.runOnUiThread(() -> {
                mRecordSpinnerVisible.setValue(false);
                if (Boolean.TRUE.equals(mCanRecord.getValue())) {
                    mBtnRecord.setImageResource(R.drawable.recordoff);
                } else {
                    mBtnRecord.setImageResource(R.drawable.recordon);
                }
                mBtnRecord.setEnabled(true);
            });
        });
        mRecordButtonEnabled = new MutableLiveData<>();
        mRecordButtonEnabled.observe(lifecycleOwner, enabled -> {
            activity.runOnUiThread(() -> {
                mBtnRecord.setEnabled(enabled);
            });
        });

        mRecordSpinnerVisible = new MutableLiveData<>();
        // The spinner toggles between VISIBLE and INVISIBLE here, whereas the other methods use
        // GONE to hide it.
        mRecordSpinnerVisible.observe(lifecycleOwner, spinnerVisible -> {
            activity.runOnUiThread(() -> {
                progressBarRecordButton.setVisibility(spinnerVisible ? VISIBLE : INVISIBLE);
            });
        });

        // throttleFirst forwards the first tap and drops any other tap within the next 200 ms, so
        // a double tap cannot start and then stop a recording.
        disposable.add(RxView.clicks(mBtnRecord)
                .throttleFirst(RECORD_BUTTON_THROTTLE_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(dummy -> btnRecordClicked()));
    }

    /**
     * Wires the squad picker and its kick team popup; a squad change can also reset down and
     * distance, mirror the yard line and clear the kick team in one update.
     */
    private void setupSquad() {
        mSquadView.setTitleGravity(Gravity.START);
        mSquadView.setKickTeamPopupListener(this::onKickTeamPicked);

        mSquadView.setValueChangeListener(new SquadViewOnValueChangeListener() {
            @Override
            public void onValueChanged(SquadView sender, Code squadCode ) {
                SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
                int currentSquad = currentPlayData.getSquadId();
                Integer yardline = currentPlayData.getYardLine();

                if (currentSquad == squadCode.getId()) {
                    // nothing changed
                    return;
                } else {
                    ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
                    fieldsToSend.add(SharedRecordingField.SQUAD);

                    // Choosing offense or defense resets the play to first and 10, so DOWN and
                    // DISTANCE are sent too.
                    if (squadCode.getId() == Code.CODE_SQUAD_OFFENSE.getId() ||
                            squadCode.getId() == Code.CODE_SQUAD_DEFENSE.getId()) {
                        currentPlayData.setDownId(Code.CODE_DOWN_FIRST.getId());
                        currentPlayData.setDistanceToGo(10);

                        fieldsToSend.add(SharedRecordingField.DOWN);
                        fieldsToSend.add(SharedRecordingField.DISTANCE);
                    }

                    // These read the squad before setSquadId below, so they describe the old
                    // value.
                    boolean oldInstanceWasOff = currentPlayData.getSquadId() == Code.CODE_SQUAD_OFFENSE.getId();
                    boolean oldInstanceWasDef = currentPlayData.getSquadId() == Code.CODE_SQUAD_DEFENSE.getId();
                    boolean newInstanceIsOff = squadCode.getId() == Code.CODE_SQUAD_OFFENSE.getId();
                    boolean newInstanceIsDef = squadCode.getId() == Code.CODE_SQUAD_DEFENSE.getId();
                    // switching between offense and defense mirrors the yard line
                    if (yardline != null && yardline != 0 && ((oldInstanceWasOff && newInstanceIsDef) || (oldInstanceWasDef && newInstanceIsOff))) {
                        yardline = -yardline;
                        currentPlayData.setYardLine(yardline);
                        XLog.e("New Yardline:"+ yardline);
                        yardLineView.setCurrentValue(yardline, true);
                        fieldsToSend.add(SharedRecordingField.YARDLINE);
                    }

                    // Any squad other than special teams clears a set kick team, both in the data
                    // and in the squad view.
                    if (squadCode.getId() != Code.CODE_SQUAD_SPECIAL.getId() && currentPlayData.getKickTeamId() != null) {
                        currentPlayData.setKickTeamId(null);
                        fieldsToSend.add(SharedRecordingField.KICK_TEAM);
                        mSquadView.setCurrentKickTeam(null);
                    }

                    // The squad is written last so that the comparisons above still see the
                    // previous squad.
                    currentPlayData.setSquadId(squadCode.getId());

                    currentPlayData.setFieldsToSend(fieldsToSend);
                    recorderListener.updateCurrentPlay(currentPlayData, true);
                }
            }
        });
    }

    /**
     * All four flags are written and sent together on every change, whichever one the user
     * toggled.
     */
    private void setupFavorites() {

        mFavoritesView.setValueChangeListener((FavoritesView sender, boolean favorite, boolean favorite2, boolean favorite3, boolean favorite4 ) -> {
            SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.FAVORITE);
            fieldsToSend.add(SharedRecordingField.FAVORITE2);
            fieldsToSend.add(SharedRecordingField.FAVORITE3);
            fieldsToSend.add(SharedRecordingField.FAVORITE4);

            currentPlayData.setFavorite(favorite);
            currentPlayData.setFavorite2(favorite2);
            currentPlayData.setFavorite3(favorite3);
            currentPlayData.setFavorite4(favorite4);

            currentPlayData.setFieldsToSend(fieldsToSend);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        });
    }

    private void setupPenaltyBlitz()
    {
        // mIsRecording is created here, so setIsRecording must not run before setupCodingControls.
        mIsRecording = new MutableLiveData<>();
        // Snapshots are enabled only while the value is true; a null or false value disables them.
        mIsRecording.observe(lifecycleOwner, isRecording -> {
            activity.runOnUiThread(() -> {
                mPenaltyBlitzView.setSnapshotEnabled(Boolean.TRUE.equals(mIsRecording.getValue()));
            });
        });

        mPenaltyBlitzView.setValueChangeListener(new PenaltyBlitzViewOnValueChangeListener() {
            @Override
            public void onValueChanged(PenaltyBlitzView sender, boolean penalty, boolean blitz) {
                SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();

                ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
                fieldsToSend.add(SharedRecordingField.PENALTY);
                fieldsToSend.add(SharedRecordingField.BLITZ);

                currentPlayData.setPenalty(penalty);
                currentPlayData.setBlitz(blitz);

                currentPlayData.setFieldsToSend(fieldsToSend);
                recorderListener.updateCurrentPlay(currentPlayData, true);
            }

            @Override
            public void onSnapShotRequested(PenaltyBlitzView sender) {
                recorderListener.setSnapshot();
            }
        });
    }

    /**
     * The range comes from the rule set and the starting value from the current play; changes go
     * through updateQuarter, which ignores repeats.
     */
    private void setupQuarterControl() {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        incrementerQuarter.setup(lifecycleOwner, ruleSet.getMinQuarter(), ruleSet.getMaxQuarter(), currentPlayData.getQuarter(), "QUARTER");
        incrementerQuarter.setTitleGravity(Gravity.START);
        incrementerQuarter.setValueChangeListener((view, newValue) -> {
            updateQuarter(newValue);
        });
    }

    /**
     * Same wiring as the quarter control, using the rule set's series range and updateSeries.
     */
    private void setupSeriesControl() {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        incrementerSeries.setup(lifecycleOwner, ruleSet.getMinSeries(), ruleSet.getMaxSeries(), currentPlayData.getSeries(), "SERIES");
        incrementerSeries.setTitleGravity(Gravity.START);
        incrementerSeries.setValueChangeListener((view, newValue) -> {
            updateSeries(newValue);
        });
    }

    /**
     * Same wiring as the quarter control, using the rule set's distance range and updateDistance.
     */
    private void setupDistanceControl() {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        incrementerDistance.setup(lifecycleOwner, ruleSet.getMinDistanceToGo(), ruleSet.getMaxDistanceToGo(), currentPlayData.getDistanceToGo(), "DISTANCE");
        incrementerDistance.setTitleGravity(Gravity.START);
        incrementerDistance.setValueChangeListener((view, newValue) -> {
            updateDistance(newValue);
        });
    }
    /**
     * Same wiring as the other incrementers, but with a centred title.
     */
    private void setupPlayNumberControl() {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        incrementerPlayNumber.setup(lifecycleOwner, ruleSet.getMinPlayNumber(), ruleSet.getMaxPlayNumber(), currentPlayData.getPlayNumber(), "PLAY NUMBER");
        incrementerPlayNumber.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        incrementerPlayNumber.setValueChangeListener((view, newValue) -> {
            updatePlayNumber(newValue);
        });
    }
    /**
     * Wires the play type picker and its kick type popup; changing away from a kick also clears
     * any kick type.
     */
    private void setupPlayTypeControl() {
        mPlayTypeView.setTitleGravity(Gravity.END);
        mPlayTypeView.setKickTypePopupListener(this::onKickTypePicked);

        mPlayTypeView.setValueChangeListener(new PlayTypeViewOnValueChangeListener() {
            @Override
            public void onValueChanged(PlayTypeView sender, Code code) {
                SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
                // A null code clears the play type and is always sent, even when the play type was
                // already null.
                if (code == null) {
                    currentPlayData.setPlayTypeId(null);
                } else if (currentPlayData.getPlayTypeId() != null && currentPlayData.getPlayTypeId() == code.getId()) {
                    return;
                } else {
                    currentPlayData.setPlayTypeId(code.getId());
                }

                ArrayList<SharedRecordingField> fieldsToSend = new ArrayList<>();
                fieldsToSend.add(SharedRecordingField.PLAY_TYPE);

                // Any play type other than kick, including none, drops a stored kick type; for
                // example, switching from kick to another play type sends PLAY_TYPE and KICK_TYPE.
                if ((code == null || code.getId() != Code.CODE_PLAY_TYPE_KICK.getId()) && currentPlayData.getKickTypeId() != null) {
                    currentPlayData.setKickTypeId(null);
                    fieldsToSend.add(SharedRecordingField.KICK_TYPE);
                    mPlayTypeView.setCurrentKickType(null);
                }

                currentPlayData.setFieldsToSend(fieldsToSend);
                recorderListener.updateCurrentPlay(currentPlayData, true);
            }
        });
    }

    /**
     * The rule set is handed to the down view before its listener is set.
     */
    private void setupDown() {
        mDownView.setTitleGravity(Gravity.START);
        mDownView.updateRuleSet(ruleSet);
        mDownView.setValueChangeListener(new DownViewOnValueChangeListener() {
            @Override
            public void onValueChanged(DownView sender, Code code) {

                SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
                // Objects.equals compares the stored down id, which may be null, with the picked
                // one.
                if (Objects.equals(currentPlayData.getDownId(), code.getId())) {
                    // down is set already, so ignore
                    return;
                }
                ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
                fieldsToSend.add(SharedRecordingField.DOWN);

                currentPlayData.setDownId(code.getId());

                // Picking first down resets the distance to 10, the same reset the squad handler
                // applies for offense or defense.
                if (code == Code.CODE_DOWN_FIRST) {
                    currentPlayData.setDistanceToGo(10);

                    fieldsToSend.add(SharedRecordingField.DISTANCE);
                }

                currentPlayData.setFieldsToSend(fieldsToSend);
                recorderListener.updateCurrentPlay(currentPlayData, true);
            }
        });
    }

    /**
     * Errors thrown while applying a yard line change are logged and not rethrown, so the
     * exception does not reach the yard line view.
     */
    private void setupYardlineControl() {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        yardLineView.setup(lifecycleOwner, ruleSet.getMinYardLine(), ruleSet.getMaxYardLine(), currentPlayData.getYardLine());
        yardLineView.setTitleGravity(Gravity.END);
        yardLineView.setValueChangeListener((view, value) -> {
            try {
                updateYardline(value);
            } catch (Exception ex) {
                XLog.e(ex);
            }
        });
    }

    /**
     * Must run after setupCodingControls, which creates this LiveData; setValue also requires the
     * main thread.
     */
    public void setCanRecord(boolean value) {
        mCanRecord.setValue(value);
    }
    /**
     * Must run after setupCodingControls; the observer enables or disables snapshots from this
     * value.
     */
    public void setIsRecording(boolean value) {
        mIsRecording.setValue(value);
    }
    /**
     * Disables the button and shows the spinner until a later canRecord value or
     * setRecordButtonState restores them. The recorder's live state, not the icon, decides whether
     * this tap stops or starts, and mIsRecording is updated at once to toggle snapshots.
     */
    private void btnRecordClicked() {
        mBtnRecord.setEnabled(false);
        progressBarRecordButton.setVisibility(VISIBLE);
        if (beltaZaRecorder.isRecordingVideo()) {
            recorderListener.stopManualRecord();
            setIsRecording(false);
        } else {
            recorderListener.startManualRecord();
            setIsRecording(true);
        }
    }

    /**
     * Sends QUARTER only when the value differs. Both setters act on the same object before it is
     * sent, so their order does not matter.
     */
    private void updateQuarter(int newValue) {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        if (currentPlayData.getQuarter() == newValue) {
            // nothing changed
            return;
        } else {
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.QUARTER);

            currentPlayData.setFieldsToSend(fieldsToSend);
            currentPlayData.setQuarter(newValue);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        }
    }
    /**
     * Sends SERIES only when the value differs from the stored one.
     */
    private void updateSeries(int newValue) {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        if (currentPlayData.getSeries() == newValue) {
            // nothing changed
            return;
        } else {
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.SERIES);

            currentPlayData.setFieldsToSend(fieldsToSend);
            currentPlayData.setSeries(newValue);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        }
    }
    /**
     * Sends DISTANCE only when the value differs from the stored one.
     */
    private void updateDistance(int newValue) {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        if (currentPlayData.getDistanceToGo() == newValue) {
            // nothing changed
            return;
        } else {
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.DISTANCE);

            currentPlayData.setFieldsToSend(fieldsToSend);
            currentPlayData.setDistanceToGo(newValue);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        }
    }

    /**
     * Sends PLAY_NUMBER only when the value differs from the stored one.
     */
    private void updatePlayNumber(int newValue) {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        if (currentPlayData.getPlayNumber() == newValue) {
            // nothing changed
            return;
        } else {
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.PLAY_NUMBER);

            currentPlayData.setFieldsToSend(fieldsToSend);
            currentPlayData.setPlayNumber(newValue);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        }
    }

    /**
     * Uses Objects.equals because the yard line is an Integer that may be null; a null value
     * replacing a stored number counts as a change and is sent.
     */
    private void updateYardline(Integer newValue) {
        SharedRecordingData currentPlayData = recorderListener.getCurrentPlayData();
        if (Objects.equals(currentPlayData.getYardLine(), newValue)) {
            // nothing changed
            return;
        } else {
            ArrayList <SharedRecordingField> fieldsToSend = new ArrayList<>();
            fieldsToSend.add(SharedRecordingField.YARDLINE);

            currentPlayData.setFieldsToSend(fieldsToSend);
            currentPlayData.setYardLine(newValue);
            recorderListener.updateCurrentPlay(currentPlayData, true);
        }
    }

}
