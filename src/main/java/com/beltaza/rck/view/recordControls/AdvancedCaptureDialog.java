/*
 * A dialog for editing two SharedRecordingViewModel play records: the results of the previous
 * play, and the down, distance and yardline of the next play. The constructor inflates the layout,
 * sizes and scales it, and looks up every widget. setup then stores the owner, rule set, both
 * plays and the calculator, and wires the controls once. Each editable control writes the user's
 * change into a play variable, and subscriptions push variable values back into the widgets. All
 * subscriptions share one CompositeDisposable. It is cleared on detach, and the guard flag is
 * reset so a later setup wires the controls again.
 */
package com.beltaza.rck.view.recordControls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.beltaza.rck.R;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.RuleSet;
import com.beltaza.rck.model.sharedRecording.SharedRecordingViewModel;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureLabels;
import com.beltaza.rck.services.advancedCapture.EndYardLineCalculator;
import com.beltaza.rck.services.advancedCapture.SquadChangeCascade;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

public class AdvancedCaptureDialog extends Dialog
{
    // Shortest screen side, in dp, that the layout was designed for; smaller screens are scaled down.
    static final int DESIGN_BASELINE_SW_DP = 800;

    private AdvancedCaptureDialogListener listener;
    private LifecycleOwner lifecycleOwner;
    private RuleSet ruleSet;
    /**
     * Holds every subscription made by setup and the control setup methods, so a single clear()
     * drops them all.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Guard for setupCodingControls. It is true after wiring and reset to false on detach.
     */
    private boolean controlsSetup;
    /**
     * Supplied through setup. Only the gain/loss range is taken from it here.
     */
    private AdvancedCaptureCalculator calculator;

    private LinearLayout advCapContainer;

    private Button btnDone;

    private TextView labelPrevPlay;
    private TextView labelNextPlay;
    private TextView labelPrevPlayResults;

    private SquadView squadViewPrevPlay;
    private PlayTypeView playTypeViewPrevPlay;
    private EditableIncrementerView incGainLossPrevPlay;
    private FavoritesView favoritesViewPrevPlay;
    private CheckBox checkboxBlitzPrevPlay;
    private YesNoToggleView penaltyTogglePrevPlay;
    private DownView downViewPrevPlay;
    private EditableIncrementerView incrementerDistancePrevPlay;
    private YardLineView yardlineViewPrevPlay;
    private YardLineView endYardLineViewPrevPlay;

    private DownView downViewNextPlay;
    private EditableIncrementerView incrementerDistanceNextPlay;
    private YardLineView yardlineViewNextPlay;

    /**
     * Both play models are null until setup runs. Every setup method dereferences them, so setup
     * must come before any control wiring.
     */
    private SharedRecordingViewModel prevPlay;
    private SharedRecordingViewModel nextPlay;

    public AdvancedCaptureDialog(Activity activity)
    {
        super(activity);
        initialize();
    }

    // Size the dialog window to 90% of the screen in each dimension. A null window is ignored.
    static void configureWindowSizing(Window window)
    {
        if (window == null) return;

        DisplayMetrics displayMetrics = window.getContext().getResources().getDisplayMetrics();
        // For a 1080×1920 px display the window becomes 972×1728 px. The casts truncate toward
        // zero.
        int width = (int) (displayMetrics.widthPixels * .9);
        int height = (int) (displayMetrics.heightPixels * .9);

        window.setLayout(width, height);
    }

    // Scale factor (<= 1) bringing the screen's shorter side down to the design baseline.
    // Larger or unknown metrics -> 1.
    static float contentScale(DisplayMetrics dm)
    {
        if (dm == null || dm.density <= 0f) return 1f;
        // The shorter pixel side is converted to dp. For example, 1200×1920 px at density 2 gives
        // 600 dp, and 600/800 yields 0.75. A shorter side of 1000 dp is clamped to 1.
        float shortestDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return Math.min(1f, shortestDp / DESIGN_BASELINE_SW_DP);
    }

    // Scales the body down to the design baseline: once laid out, its layout width is widened
    // by 1/scale and it is drawn scaled from the top-left corner so it still fills the original width.
    private void applyContentScale(View content)
    {
        if (content == null) return;
        // The display metrics come from the dialog's context, so the scale depends on the device
        // and not on the window size set earlier.
        float k = contentScale(getContext().getResources().getDisplayMetrics());
        if (k >= 1f) return;

        // Deferred with post because getWidth() is still 0 before the first layout pass. If the
        // width is still 0 when the runnable runs, nothing is scaled.
        content.post(() ->
        {
            int width = content.getWidth();
            if (width <= 0) return;

            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Example: a 900 px wide body at k = 0.75 is widened to 1200 px. Drawn at 0.75 from
            // pivot (0,0), it covers the same 900 px without shifting right or down.
            lp.width = Math.round(width / k);
            content.setLayoutParams(lp);
            content.setPivotX(0f);
            content.setPivotY(0f);
            content.setScaleX(k);
            content.setScaleY(k);
        });
    }

    public void setListener(AdvancedCaptureDialogListener listener)
    {
        this.listener = listener;
    }

    private void initialize()
    {
        this.setContentView(R.layout.advanced_capture);
        // Runs after setContentView so the window and its decor exist before the layout size is
        // applied.
        AdvancedCaptureDialog.configureWindowSizing(this.getWindow());

        // Scaling is requested before the field lookups. It only posts work, so the views looked
        // up below are unaffected at this point.
        applyContentScale(findViewById(R.id.advCapBody));

        advCapContainer = findViewById(R.id.advCapContainer);

        btnDone = findViewById(R.id.btnDone);

        labelPrevPlay = findViewById(R.id.labelPrevPlay);
        labelNextPlay = findViewById(R.id.labelNextPlay);
        labelPrevPlayResults = findViewById(R.id.labelPrevPlayResults);

        squadViewPrevPlay = findViewById(R.id.squadViewLastPlay);
        playTypeViewPrevPlay = findViewById(R.id.playTypeViewLastPlay);
        incGainLossPrevPlay = findViewById(R.id.incGainLossLastPlay);
        favoritesViewPrevPlay = findViewById(R.id.favoritesViewLastPlay);
        checkboxBlitzPrevPlay = findViewById(R.id.checkboxBlitzLastPlay);
        penaltyTogglePrevPlay = findViewById(R.id.penaltyToggleLastPlay);
        downViewPrevPlay = findViewById(R.id.downViewLastPlay);
        incrementerDistancePrevPlay = findViewById(R.id.incrementerDistanceLastPlay);
        yardlineViewPrevPlay = findViewById(R.id.yardlineViewLastPlay);
        endYardLineViewPrevPlay = findViewById(R.id.endYardLineViewLastPlay);

        downViewNextPlay = findViewById(R.id.downViewNextPlay);
        incrementerDistanceNextPlay = findViewById(R.id.incrementerDistanceNextPlay);
        yardlineViewNextPlay = findViewById(R.id.yardlineViewNextPlay);

        // The dialog dismisses itself only when a listener is set. With no listener, pressing Done
        // does nothing.
        btnDone.setOnClickListener(view ->
        {
            if (listener != null)
            {
                listener.donePressed();
                this.dismiss();
            }
        });
    }

    /**
     * Adds nothing to the base behaviour. Subscriptions are created in setup, not here.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Subscriptions only live while the dialog is attached to a window; a later setup adds
        // them again.
        disposable.clear();
        // Without this reset, the guard in setupCodingControls would skip rewiring after the
        // subscriptions were just cleared.
        controlsSetup = false;
    }

    /**
     * Acts only when the focused view inside the container is an EditText. It hides the soft
     * keyboard for that view's window, then drops focus and hides the cursor. Other focused views
     * are left alone.
     */
    private void hideKeyboard()
    {
        final InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));

        final View viewInFocus = advCapContainer.findFocus();
        if (viewInFocus instanceof EditText)
        {
            final EditText editTextInFocus = (EditText) viewInFocus;

            imm.hideSoftInputFromWindow(viewInFocus.getWindowToken(), 0);
            editTextInFocus.clearFocus();
            editTextInFocus.setCursorVisible(false);
        }

    }

    /**
     * Wires the previous-play controls first, then the next-play ones. Each step reads prevPlay,
     * nextPlay, ruleSet or calculator, so the fields assigned in setup must already be set.
     * Calling this again before a detach does nothing.
     */
    public void setupCodingControls()
    {
        if (controlsSetup) return;

        setupSquadLastPlayControl();
        setupPlayTypeLastPlayControl();
        setupIncGainLossLastPlayControl();
        setupFavoritesLastPlayControl();
        setupBlitzLastPlayControl();
        setupPenaltyToggleLastPlayControl();
        setupDownLastPlayControl();
        setupDistanceLastPlayControl();
        setupYardlineLastPlayControl();
        setupEndYardLineLastPlayControl();

        setupDownNextPlayControl();
        setupDistanceNextPlayControl();
        setupYardlineNextPlayControl();

        controlsSetup = true;
    }

    /**
     * Stores the collaborators before calling setupCodingControls, because the control setup
     * methods read these fields. The label and value subscriptions below are added on every call,
     * not only when the controls are first wired.
     */
    public void setup(
            LifecycleOwner owner,
            RuleSet ruleSet,
            SharedRecordingViewModel prevPlay,
            SharedRecordingViewModel nextPlay,
            AdvancedCaptureCalculator calculator)
    {
        lifecycleOwner = owner;
        this.ruleSet = ruleSet;
        this.prevPlay = prevPlay;
        this.nextPlay = nextPlay;
        this.calculator = calculator;

        setupCodingControls();

        // The play number drives three labels. Two use prevPlay (the header and the results
        // header) and one uses nextPlay, each formatted by AdvancedCaptureLabels.
        disposable.add(prevPlay.playNumber.variable.asObservable().subscribe(val ->
            labelPrevPlay.setText(AdvancedCaptureLabels.previousPlayLabel(val))));

        disposable.add(nextPlay.playNumber.variable.asObservable().subscribe(val ->
            labelNextPlay.setText(AdvancedCaptureLabels.nextPlayLabel(val))));

        disposable.add(prevPlay.playNumber.variable.asObservable().subscribe(val ->
                labelPrevPlayResults.setText(AdvancedCaptureLabels.previousPlayResultsLabel(val))));

        disposable.add(prevPlay.gainLoss.variable.asObservable().subscribe(val ->
                incGainLossPrevPlay.setCurrentValue(val)));

        // The previous-play down widget is disabled in setupDownLastPlayControl. This subscription
        // is its only source of updates.
        disposable.add(prevPlay.downId.variable.asObservable().subscribe(val ->
        {
            downViewPrevPlay.setCurrentValue(val);
        }));

        disposable.add(nextPlay.downId.variable.asObservable().subscribe(val ->
        {
            downViewNextPlay.setCurrentValue(val);
        }));

        // Together with the next-play listeners further down, this closes the loop: the widget
        // writes to the variable and the variable is echoed back into the widget.
        disposable.add(nextPlay.distanceToGo.variable.asObservable().subscribe(val ->
        {
            incrementerDistanceNextPlay.setCurrentValue(val);
        }));

        disposable.add(nextPlay.yardline.variable.asObservable().subscribe(val ->
        {
            yardlineViewNextPlay.setCurrentValue(val, true);
        }));
    }

    private void setupSquadLastPlayControl()
    {
        // The widget is seeded synchronously from the stored values. The subscriptions at the end
        // of this method keep it current afterwards.
        squadViewPrevPlay.setCurrentValue(prevPlay.squadId.variable.getValue());

        // Show the kick team from the stored state before the popup is opened.
        squadViewPrevPlay.setCurrentKickTeam(prevPlay.kickTeam.variable.getValue());

        squadViewPrevPlay.setValueChangeListener((view, value) ->
        {
            final Integer setVal = prevPlay.squadId.variable.getValue();
            // Ids are compared null-safely, so picking the squad already stored (including null to
            // null) triggers no cascade.
            if (!Objects.equals(setVal, value == null ? null : value.getId()))
            {
                // The old code is captured before the new id is written, because
                // SquadChangeCascade needs the squad being left as well as the new one.
                final Code oldCode = (setVal == null)
                    ? null : Code.fromId(setVal);
                prevPlay.squadId.variable.accept(value == null ? null : value.getId());

                // The cascade result is a set of independent flags. Each block below applies one
                // follow-up edit to nextPlay or prevPlay.
                final SquadChangeCascade.Result result =
                    SquadChangeCascade.decide(oldCode, value);

                if (result.shouldResetDownDistance)
                {
                    // The next play is reset to first down with the rule set's default distance to
                    // go.
                    nextPlay.downId.variable.accept(Code.CODE_DOWN_FIRST.getId());
                    nextPlay.distanceToGo.variable.accept(ruleSet.getDefaultDistanceToGo());
                }

                if (result.shouldNegateYardLine)
                {
                    final Integer yardline = nextPlay.yardline.variable.getValue();
                    // Null, the calculator's proxy value and 0 are skipped. Negating 0 has no
                    // effect, and the proxy means no value is set. Example: 25 becomes -25.
                    if ((yardline != null) && (!yardline.equals(AdvancedCaptureCalculator.NULL_PROXY_VALUE)) && (yardline != 0))
                    {
                        nextPlay.yardline.variable.accept(-yardline);
                    }
                }

                if (result.shouldNegatePrevYardLine)
                {
                    final Integer yardline = prevPlay.yardline.variable.getValue();
                    // Same guard as for the next play, applied to the previous play's start
                    // yardline.
                    if ((yardline != null) && (!yardline.equals(AdvancedCaptureCalculator.NULL_PROXY_VALUE)) && (yardline != 0))
                    {
                        prevPlay.yardline.variable.accept(-yardline);
                    }
                }

                if (result.shouldClearPrevGainLoss)
                {
                    // The proxy value is written instead of null to mark gain/loss as cleared.
                    prevPlay.gainLoss.variable.accept(AdvancedCaptureCalculator.NULL_PROXY_VALUE);
                }

                if (result.shouldClearPrevEndYardLine)
                {
                    prevPlay.endYardLine.variable.accept(AdvancedCaptureCalculator.NULL_PROXY_VALUE);
                }

                if (result.shouldClearPrevKickFields)
                {
                    // Both the stored kick fields and the two widgets are set to null, so the
                    // displays change even before the subscriptions echo the values.
                    prevPlay.kickTeam.variable.accept(null);
                    prevPlay.kickType.variable.accept(null);
                    // Clear the selector widgets immediately as well.
                    squadViewPrevPlay.setCurrentKickTeam(null);
                    playTypeViewPrevPlay.setCurrentKickType(null);
                }

                // Propagate the squad to the next play.
                if (result.shouldPropagateSquadToNext)
                {
                    // A null selection also propagates, clearing the next play's squad id.
                    nextPlay.squadId.variable.accept(value == null ? null : value.getId());
                }
            }
        });

        // Kick-team popup selection.
        squadViewPrevPlay.setKickTeamPopupListener(team ->
        {
            Integer kickTeamVal = prevPlay.kickTeam.variable.getValue();
            // Re-selecting the stored kick team is ignored, so the variable does not emit a
            // duplicate value.
            if (kickTeamVal != null && kickTeamVal == team.getId()) return;
            prevPlay.kickTeam.variable.accept(team.getId());
        });

        // Keep the displayed kick team in sync with the stored state.
        disposable.add(prevPlay.kickTeam.variable.asObservable().subscribe(val ->
            squadViewPrevPlay.setCurrentKickTeam(val)));

        // Keep the displayed squad in sync with the stored state.
        disposable.add(prevPlay.squadId.variable.asObservable().subscribe(val ->
            squadViewPrevPlay.setCurrentValue(val)));
    }

    private void setupPlayTypeLastPlayControl()
    {
        playTypeViewPrevPlay.setCurrentValue(prevPlay.playTypeId.variable.getValue());

        // Show the kick type from the stored state before the nested popup is opened.
        playTypeViewPrevPlay.setCurrentKickType(prevPlay.kickType.variable.getValue());

        disposable.add(prevPlay.playTypeId.variable.asObservable().subscribe(val ->
        {
            playTypeViewPrevPlay.setCurrentValue(val);
        }));

        // Keep the displayed kick type in sync with the stored state.
        disposable.add(prevPlay.kickType.variable.asObservable().subscribe(val ->
            playTypeViewPrevPlay.setCurrentKickType(val)));

        playTypeViewPrevPlay.setValueChangeListener((view, value) ->
        {
            // A null selection always clears the stored play type. A non-null one is written only
            // if it differs from the stored id.
            if (value == null)
            {
                prevPlay.playTypeId.variable.accept(null);
                return;
            }
            final Integer setVal = prevPlay.playTypeId.variable.getValue();
            if ((setVal == null) || (setVal != value.getId()))
            {
                prevPlay.playTypeId.variable.accept(value.getId());
            }
        });

        // Store the kick type chosen in the sub-selector popup.
        playTypeViewPrevPlay.setKickTypePopupListener(kickType ->
            prevPlay.kickType.variable.accept(kickType.getId()));
    }

    private void setupIncGainLossLastPlayControl()
    {
        // The gain/loss limits come from the calculator for the previous play's start yardline at
        // setup time. They are not recomputed here when that yardline changes.
        final AdvancedCaptureCalculator.MinMaxGainLoss gainLoss = calculator.getMinMaxGain(prevPlay.yardline.variable.getValue());
        incGainLossPrevPlay.setup(lifecycleOwner, gainLoss.getMinGainLoss(), gainLoss.getMaxGainLoss(), prevPlay.gainLoss.variable.getValue(), "GAIN/LOSS");

        // Gain/loss is write-only from this widget. The setup subscription on prevPlay.gainLoss
        // pushes values back.
        incGainLossPrevPlay.setValueChangeListener((view, value) ->
        {
            prevPlay.gainLoss.variable.accept(value);
        });
    }

    private void setupFavoritesLastPlayControl()
    {
        favoritesViewPrevPlay.setCurrentValue(prevPlay.favorite.variable.getValue(),
                prevPlay.favorite2.variable.getValue(),
                prevPlay.favorite3.variable.getValue(),
                prevPlay.favorite4.variable.getValue());

        // The listener always writes all four favorites, even those that did not change.
        favoritesViewPrevPlay.setValueChangeListener((view, favorite1, favorite2, favorite3, favorite4) ->
        {
            prevPlay.favorite.variable.accept(favorite1);
            prevPlay.favorite2.variable.accept(favorite2);
            prevPlay.favorite3.variable.accept(favorite3);
            prevPlay.favorite4.variable.accept(favorite4);
        });

        // combineLatest emits only after each of the four variables has emitted at least once. It
        // then repaints all four flags whenever any one changes.
        disposable.add(Observable.combineLatest(
                prevPlay.favorite.variable.asObservable(),
                prevPlay.favorite2.variable.asObservable(),
                prevPlay.favorite3.variable.asObservable(),
                prevPlay.favorite4.variable.asObservable(),
                (fav1, fav2, fav3, fav4) -> new boolean[]{fav1, fav2, fav3, fav4})
                .subscribe(vals -> favoritesViewPrevPlay.setCurrentValue(vals[0], vals[1], vals[2], vals[3])));
    }

    private void setupPenaltyToggleLastPlayControl()
    {
        penaltyTogglePrevPlay.setLabel("PENALTY?");
        penaltyTogglePrevPlay.setCurrentValue(prevPlay.penalty.variable.getValue());
        penaltyTogglePrevPlay.setOnChangeListener(penalty ->
            prevPlay.penalty.variable.accept(penalty));
        disposable.add(prevPlay.penalty.variable.asObservable()
            .subscribe(penalty -> penaltyTogglePrevPlay.setCurrentValue(penalty)));
    }

    private void setupBlitzLastPlayControl()
    {
        final Boolean blitz = prevPlay.blitz.variable.getValue();
        // A null blitz value shows as unchecked.
        checkboxBlitzPrevPlay.setChecked(blitz != null && blitz);

        checkboxBlitzPrevPlay.setOnCheckedChangeListener((buttonView, isChecked) ->
            prevPlay.blitz.variable.accept(isChecked));

        disposable.add(prevPlay.blitz.variable.asObservable()
            .subscribe(val ->
            {
                final boolean checked = (val != null) && val;
                // setChecked is called only on a real difference. A redundant call would not
                // change the checkbox state, so no loop back into the variable arises.
                if (checkboxBlitzPrevPlay.isChecked() != checked)
                {
                    checkboxBlitzPrevPlay.setChecked(checked);
                }
            }));
    }

    private void setupDownLastPlayControl()
    {
        // The previous play's down is read-only here. Only its rule set is applied; its value
        // arrives through the setup subscription.
        downViewPrevPlay.setEnabled(false);
        downViewPrevPlay.updateRuleSet(ruleSet);
    }

    private void setupDistanceLastPlayControl()
    {
        incrementerDistancePrevPlay.setup(lifecycleOwner, ruleSet.getMinDistanceToGo(), ruleSet.getMaxDistanceToGo(), prevPlay.distanceToGo.variable.getValue(), "DISTANCE");

        // Disabled and with no subscription, this widget keeps showing the distance that was
        // stored when setup ran.
        incrementerDistancePrevPlay.setEnabled(false);
    }

    private void setupYardlineLastPlayControl()
    {
        // Read-only display of the previous play's start yardline, bounded by the rule set's
        // yardline range.
        yardlineViewPrevPlay.setup(lifecycleOwner, ruleSet.getMinYardLine(), ruleSet.getMaxYardLine(), prevPlay.yardline.variable.getValue());
        yardlineViewPrevPlay.setTitle(AdvancedCaptureLabels.prevPlayYardlineTitle());

        yardlineViewPrevPlay.setEnabled(false);

        disposable.add(prevPlay.yardline.variable.asObservable().subscribe(val ->
        {
            yardlineViewPrevPlay.setCurrentValue(val, true);
        }));
    }

    private void setupEndYardLineLastPlayControl()
    {
        endYardLineViewPrevPlay.setup(lifecycleOwner, ruleSet.getMinYardLine(), ruleSet.getMaxYardLine(), prevPlay.endYardLine.variable.getValue());
        endYardLineViewPrevPlay.setTitle(AdvancedCaptureLabels.prevPlayEndYardlineTitle());
        // Enabled only when the start yardline allows stepping.
        endYardLineViewPrevPlay.setEnabled(
                EndYardLineCalculator.canStepGain(
                        prevPlay.yardline.variable.getValue()));

        disposable.add(prevPlay.endYardLine.variable.asObservable().subscribe(val ->
        {
            endYardLineViewPrevPlay.setCurrentValue(val, true);
        }));

        // The stepper starts from the start yardline when no end yardline is set yet,
        // otherwise it moves the end yardline by one yard through the rule set.
        endYardLineViewPrevPlay.setStepperOverride(new YardLineView.StepperOverride()
        {
            @Override
            public void onIncrement()
            {
                // Does nothing when stepping is not allowed. With no end yardline yet (null or
                // proxy), the first step sets it to the start yardline. After that it asks the
                // rule set for the yardline one yard further; a null answer leaves the value
                // unchanged.
                final Integer start = prevPlay.yardline.variable.getValue();
                if (!EndYardLineCalculator
                        .canStepGain(start)) return;

                Integer cur = prevPlay.endYardLine.variable.getValue();
                Integer cand = (cur == null
                        || Objects.equals(cur, AdvancedCaptureCalculator.NULL_PROXY_VALUE))
                        ? start
                        : ruleSet.endingYardline(cur, +1);
                if (cand != null) prevPlay.endYardLine.variable.accept(cand);
            }

            @Override
            public void onDecrement()
            {
                // Mirrors onIncrement with a step of -1. The first press on an unset end yardline
                // still lands on the start yardline rather than one yard back.
                final Integer start = prevPlay.yardline.variable.getValue();
                if (!EndYardLineCalculator
                        .canStepGain(start)) return;

                Integer cur = prevPlay.endYardLine.variable.getValue();
                Integer cand = (cur == null
                        || Objects.equals(cur, AdvancedCaptureCalculator.NULL_PROXY_VALUE))
                        ? start
                        : ruleSet.endingYardline(cur, -1);
                if (cand != null) prevPlay.endYardLine.variable.accept(cand);
            }
        });

        // Direct edits in the widget bypass the stepper logic and are stored as entered.
        endYardLineViewPrevPlay.setValueChangeListener((view, val) ->
            prevPlay.endYardLine.variable.accept(val));
    }

    private void setupDownNextPlayControl()
    {
        // Each selection writes the chosen down's id. No equality check is made, so re-selecting
        // the same down emits again.
        downViewNextPlay.setValueChangeListener((view, value) ->
        {
            nextPlay.downId.variable.accept(value.getId());
        });

        // The rule set is applied after the listener is registered. The next play's down value
        // itself comes from the subscription in setup.
        downViewNextPlay.updateRuleSet(ruleSet);
    }

    private void setupDistanceNextPlayControl()
    {
        // The next play's distance is limited to the rule set's minimum and maximum distance to
        // go, and starts from the stored value.
        incrementerDistanceNextPlay.setup(lifecycleOwner, ruleSet.getMinDistanceToGo(), ruleSet.getMaxDistanceToGo(), nextPlay.distanceToGo.variable.getValue(), "DISTANCE");

        incrementerDistanceNextPlay.setValueChangeListener((view, value) ->
        {
            nextPlay.distanceToGo.variable.accept(value);
        });
    }

    private void setupYardlineNextPlayControl()
    {
        // The next-play yardline editor uses the same rule-set bounds as the previous-play
        // yardline views. User edits are written straight to nextPlay.yardline.
        yardlineViewNextPlay.setup(lifecycleOwner, ruleSet.getMinYardLine(), ruleSet.getMaxYardLine(), nextPlay.yardline.variable.getValue());
        yardlineViewNextPlay.setTitle(AdvancedCaptureLabels.nextPlayYardlineTitle());

        yardlineViewNextPlay.setValueChangeListener((view, value) ->
        {
            nextPlay.yardline.variable.accept(value);
        });
    }
}
