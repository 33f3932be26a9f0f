/*
 * Edits a yard line value through minus and plus buttons and a numeric text field, all backed by a
 * YardLineStepper that holds the value. setup must run first: it creates the stepper and installs
 * the button, text and key listeners, and setCurrentValue does nothing until it has run. Every
 * change goes into the stepper, renderValue writes the stepper's value back to the field, and
 * fireValueChanged reports it to the listener. The ignoreTextUpdates flag separates text the view
 * writes itself from text the user types, so rendering never feeds back into parsing.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.beltaza.rck.R;
import com.beltaza.rck.model.YardLineStepper;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;

import java.util.Objects;

public class YardLineView extends LinearLayout{

    private TextView textViewTitle;
    private Button btnDecrement;
    private Button btnIncrement;
    private EditText numberEditText;

    /**
     * Created in setup and null before that.
     */
    private YardLineStepper stepper;

    private Context context;
    private YardLineOnValueChangeListener valueChangeListener;
    /**
     * True only while renderValue writes the field, so the TextWatcher skips text the view
     * produced itself.
     */
    private boolean ignoreTextUpdates;

    public YardLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public YardLineView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        inflate(context, R.layout.yardline_view, this);

        this.textViewTitle = findViewById(R.id.textViewTitle);
        this.numberEditText = findViewById(R.id.number_edit_text);
        btnDecrement = findViewById(R.id.btn_decrement);
        btnIncrement = findViewById(R.id.btn_increment);
    }


    /**
     * One-time binding of the view to a yard line stepper and its input listeners.
     *
     * @param lifecycleOwner The LifecycleOwner of the view
     * @param currentPosition initial field position; NULL_PROXY_VALUE means empty
     */
    public void setup(LifecycleOwner lifecycleOwner, int minYardLine, int maxYardLine, Integer currentPosition){
        // NULL_PROXY_VALUE is mapped to null, so the stepper starts without a value and the field
        // is blank.
        Integer initialPosition = currentPosition;
        if (Objects.equals(initialPosition, AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
            initialPosition = null;
        }
        this.stepper = new YardLineStepper(minYardLine, maxYardLine, initialPosition);
        renderValue();

        // These calls replace any earlier click listener, so a StepperOverride set before setup
        // would be lost; it has to be set afterwards.
        btnIncrement.setOnClickListener(view -> {
            stepper.increment();
            onStepperChanged();
        });
        btnDecrement.setOnClickListener(view -> {
            stepper.decrement();
            onStepperChanged();
        });

        numberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText in renderValue triggers this callback synchronously, and without the
                // flag every render would be parsed back into the stepper.
                if (ignoreTextUpdates) {
                    return;
                }
                applyTypedText(s.toString());
            }
        });

        // Selecting all text on focus means a new number replaces the old one instead of being
        // appended to it.
        numberEditText.setSelectAllOnFocus(true);
        numberEditText.setOnKeyListener((view, keyCode, event) -> {
            // Enter hides the soft keyboard and drops focus, which also hides the cursor through
            // the focus listener. Returning true consumes the key so it goes no further.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
                numberEditText.clearFocus();
                return true;
            }
            return false;
        });

        numberEditText.setOnFocusChangeListener((view, hasFocus) -> {
            // show the cursor only while the field has focus
            numberEditText.setCursorVisible(hasFocus);
        });

    }

    public void setTitleGravity(int gravity){
        textViewTitle.setGravity(gravity);
    }

    public void setTitle(String title){
        textViewTitle.setText(title);
    }

    /**
     * Possibly override button behavior for modifying the yard line (-) and (+)
     * @param override onClick Listener
     */
    public void setStepperOverride(StepperOverride override) {
        // A null override keeps the current button listeners.
        if (override == null) {
            return;
        }
        btnIncrement.setOnClickListener(view -> override.onIncrement());
        btnDecrement.setOnClickListener(view -> override.onDecrement());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The base call does not reach child views, so the buttons and the field are enabled or
        // disabled here explicitly.
        super.setEnabled(enabled);
        btnDecrement.setEnabled(enabled);
        btnIncrement.setEnabled(enabled);
        numberEditText.setEnabled(enabled);
    }

    public void setValueChangeListener(YardLineOnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * Set the value of the YardLineView
     * @param currentValue currentValue to be set
     * @param noTrigger false to trigger onValueChanged when value changes
     */
    public void setCurrentValue(Integer currentValue, boolean noTrigger){
        // Before setup there is no stepper, so the value is silently ignored.
        if (stepper == null) {
            return;
        }
        Integer nextValue = currentValue;
        if (Objects.equals(nextValue, AdvancedCaptureCalculator.NULL_PROXY_VALUE)) {
            nextValue = null;
        }
        // The proxy has already been mapped to null at this point. An unchanged value returns
        // without rendering or notifying, so repeated sets never produce duplicate events.
        if (Objects.equals(stepper.getValue(), nextValue)) {
            return;
        }
        stepper.setValue(nextValue);
        renderValue();
        if (!noTrigger) {
            fireValueChanged();
        }
    }

    private void onStepperChanged() {
        renderValue();
        fireValueChanged();
    }

    /**
     * Render the current stepper value onto the edit text field
     */
    private void renderValue() {
        ignoreTextUpdates = true;
        Integer v = stepper.getValue();
        this.numberEditText.setText(v == null ? "" : String.valueOf(v));
        // While the field has focus, the cursor is placed after the new text so typing continues
        // at the end.
        if (this.numberEditText.hasFocus()) {
            this.numberEditText.setSelection(this.numberEditText.getText().length());
        }
        ignoreTextUpdates = false;
    }

    /**
     * When the user types to the edit text field, update the stepper
     * @param raw the value typed into the editor
     */
    private void applyTypedText(String raw) {
        Integer parsed;
        // An empty field, or a lone minus sign as the first keystroke of a negative number, clears
        // the value to null.
        if (raw.isEmpty() || "-".equals(raw)) {
            parsed = null; // empty field is null
        } else {
            // Text that does not parse is discarded by re-rendering the stepper's value;
            // 99999999999, for example, is beyond int range and is discarded this way.
            try {
                parsed = Integer.parseInt(raw); // everything else must be numeric
            } catch (NumberFormatException e) {
                renderValue();
                return;
            }
            // A lone "0" is rejected at once, while "05" parses to 5 and is accepted.
            if (parsed == 0) {
                // zero is not a valid yard line; restore the displayed value
                renderValue();
                return;
            }
        }
        // After a successful parse the typed text stays as entered and is not re-rendered. An
        // equal value, such as "-" typed into an empty field, fires nothing.
        if (Objects.equals(stepper.getValue(), parsed)) {
            return;
        }
        stepper.setValue(parsed);
        fireValueChanged();
    }

    /**
     * Passes the stepper's current value, which is null when the field is empty.
     */
    private void fireValueChanged() {
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, stepper.getValue());
        }
    }

    public interface StepperOverride {
        void onIncrement();
        void onDecrement();
    }
}
