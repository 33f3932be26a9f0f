/*
 * Shows a labelled yes/no radio pair and reports the user's choices as a boolean through
 * OnChangeListener. setCurrentValue checks a button without notifying: it raises ignoreChanges
 * around the change, so the shared checked-change handler returns early.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltaza.rck.R;

public class YesNoToggleView extends RelativeLayout {

    public interface OnChangeListener {
        void onChanged(boolean value);
    }

    private TextView labelView;
    private RadioGroup radioGroup;
    private RadioButton radioYes;
    private RadioButton radioNo;
    private OnChangeListener changeListener;
    /**
     * True only during setCurrentValue, which marks the check event that follows as programmatic.
     */
    private boolean ignoreChanges = false;

    public YesNoToggleView(Context context) {
        super(context);
        init(context);
    }

    public YesNoToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.yes_no_toggle_view, this);

        labelView = findViewById(R.id.textViewTitle);
        radioGroup = findViewById(R.id.radioGroupYesNo);
        radioYes = findViewById(R.id.radioYes);
        radioNo = findViewById(R.id.radioNo);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Check events for ids other than the two buttons, such as the -1 RadioGroup reports
            // when cleared, report nothing.
            if (ignoreChanges || changeListener == null) return;
            if (checkedId == R.id.radioYes) {
                changeListener.onChanged(true);
            } else if (checkedId == R.id.radioNo) {
                changeListener.onChanged(false);
            }
        });
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setCurrentValue(Boolean value) {
        // Both null and false check the No button.
        boolean yes = value != null && value;
        ignoreChanges = true;
        if (yes) {
            radioYes.setChecked(true);
        } else {
            radioNo.setChecked(true);
        }
        ignoreChanges = false;
    }

    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
