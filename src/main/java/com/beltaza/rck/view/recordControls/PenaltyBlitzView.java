/*
 * Compound view with penalty, blitz and snapshot checkboxes inside a radio group, inflated from
 * penalty_blitz_view. A click on penalty or blitz reports both checked states together to one
 * PenaltyBlitzViewOnValueChangeListener. A snapshot click asks that listener for a snapshot, then
 * fades the snapshot checkbox back in and checks it again. The click streams come from RxView and
 * are held in one CompositeDisposable that is cleared when the view is detached. The host sets
 * state from outside with setCurrentValue, setSnapshotEnabled and the two hide methods.
 */
package com.beltaza.rck.view.recordControls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class PenaltyBlitzView extends LinearLayout {

    private Context context;
    /**
     * Owns the three click subscriptions made in initialize; clearing it on detach stops clicks
     * from reaching the listener once the view leaves the window.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private RadioGroup mRadioGroupPenaltyBlitz;
    private CheckBox mCheckboxPenalty;
    private CheckBox mCheckboxBlitz;
    private CheckBox mCheckboxSnapshot;

    private PenaltyBlitzViewOnValueChangeListener valueChangeListener;

    public PenaltyBlitzView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PenaltyBlitzView(Context context) {
        super(context);
        initialize(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        disposable.clear();
    }

    private void initialize(Context context) {
        this.context = context;

        inflate(context, R.layout.penalty_blitz_view, this);

        mRadioGroupPenaltyBlitz = findViewById(R.id.radioGroupPenaltyBlitz);
        mCheckboxPenalty = findViewById(R.id.checkboxPenalty);
        mCheckboxBlitz = findViewById(R.id.checkboxBlitz);
        mCheckboxSnapshot = findViewById(R.id.checkboxSnapshot);

        // Penalty and blitz share one handler, so the listener always gets both current states,
        // not just the state of the box that changed.
        disposable.add(RxView.clicks(mCheckboxPenalty).subscribe(aVoid -> penaltyBlitzClicked()));
        disposable.add(RxView.clicks(mCheckboxBlitz).subscribe(aVoid -> penaltyBlitzClicked()));
        disposable.add(RxView.clicks(mCheckboxSnapshot).subscribe(aVoid -> snapshotClicked()));

        // Refresh the drawables immediately whenever the checked state changes.
        mRadioGroupPenaltyBlitz.setOnCheckedChangeListener((group, checkedId) -> mRadioGroupPenaltyBlitz.jumpDrawablesToCurrentState());

        // Snapshot starts unchecked and disabled, and stays that way until
        // setSnapshotEnabled(true) is called.
        mCheckboxSnapshot.setChecked(false);
        mCheckboxSnapshot.setEnabled(false);
    }

    /**
     * Must be set before the first click, because penaltyBlitzClicked and snapshotClicked call the
     * listener without a null check.
     */
    public void setValueChangeListener(PenaltyBlitzViewOnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * The checked state follows the enabled flag, so disabling the snapshot box also unchecks it.
     */
    public void setSnapshotEnabled(boolean enabled) {
        mCheckboxSnapshot.setChecked(enabled);
        mCheckboxSnapshot.setEnabled(enabled);
    }

    /**
     * Sets the boxes directly without calling the listener, because only clicks lead to
     * penaltyBlitzClicked.
     */
    public void setCurrentValue(boolean penaltyChecked, boolean blitzChecked) {
        mCheckboxPenalty.setChecked(penaltyChecked);
        mCheckboxBlitz.setChecked(blitzChecked);
    }

    /**
     * GONE removes the box from layout, so the remaining boxes take up its space.
     */
    public void setCameraHidden(boolean hidden) {
        mCheckboxSnapshot.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setBlitzHidden(boolean hidden) {
        mCheckboxBlitz.setVisibility(hidden ? GONE : VISIBLE);
    }

    private void penaltyBlitzClicked() {
        boolean penaltyChecked = mCheckboxPenalty.isChecked();
        boolean blitzChecked = mCheckboxBlitz.isChecked();

        // Alert listener
        valueChangeListener.onValueChanged(this, penaltyChecked, blitzChecked);
    }

    private void snapshotClicked() {
        // Notify listener that snapshot request was made
        valueChangeListener.onSnapShotRequested(this);

        // Force the snapshot checkbox to be checked
        new Handler().postDelayed(this::animateCheckbox, 50);
    }

    /**
     * Fades the snapshot box from transparent to opaque over 200 ms. The click has already toggled
     * the box, so the check is set again only on the update where alpha reaches the end value
     * 1.0f.
     */
    private void animateCheckbox() {
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            mCheckboxSnapshot.setAlpha(alpha);
            if (alpha == 1.0f) {
                mCheckboxSnapshot.setChecked(true);
            }
        });
        fadeAnimator.start();
    }
}
