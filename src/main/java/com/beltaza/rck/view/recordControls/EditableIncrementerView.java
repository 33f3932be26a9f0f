package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;
import com.beltaza.rck.services.advancedCapture.AdvancedCaptureCalculator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.Objects;

/**
 * Numeric field with step buttons, bounded by min and max. An empty field stands for null, and
 * NULL_PROXY_VALUE is stored as null.
 */
public class EditableIncrementerView extends LinearLayout
{
	private Context context;

	private Button btnDecrement;
	private Button btnIncrement;
	private EditText numberEditText;

	private MutableLiveData<Integer> currentValue;

	private TextView textViewTitle;
	private String previousText;
	private boolean ignoreTextUpdates;
	/**
	 * Last value reported to the listener, used to drop repeated notifications.
	 */
	private Integer oldValue = null;
	/**
	 * These defaults apply only until setup replaces them.
	 */
	private int minValue = 0, maxValue = 100;

	private EditableIncrementerOnValueChangeListener valueChangeListener;

	private CompositeDisposable disposable;
	private Observer<Integer> currentValueObserver;

	public EditableIncrementerView(Context context)
	{
		super(context);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	public EditableIncrementerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	private void initialize(Context context)
	{
		this.context = context;

		// Load our layout
		inflate(context, R.layout.editable_incrementer, this);
		this.textViewTitle = this.findViewById(R.id.textTitle);
		this.numberEditText = this.findViewById(R.id.number_edit_text);
		this.btnIncrement = this.findViewById(R.id.btn_increment);
		this.btnDecrement = this.findViewById(R.id.btn_decrement);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		disposable.clear();
		// The LiveData observer is removed on detach, together with the click subscriptions.
		if (currentValue != null && currentValueObserver != null)
		{
			currentValue.removeObserver(currentValueObserver);
		}
	}

	/**
	 * 
	 * This must be called right after initialize (needs to be changed)
	 * 
	 * @param min Minimum value
	 * @param max Maximum value
	 */
	public void setup(LifecycleOwner lifecycleOwner,
					  int min,
					  int max,
					  Integer initialValue,
					  String titleString)
	{
		// Each call adds another TextWatcher and more click subscriptions, so setup should run
		// once per view.
		minValue = min;
		maxValue = max;

		// Allow negative input if minimum is lower than zero.
		int inputType = (minValue < 0)
					  ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					  : InputType.TYPE_CLASS_NUMBER;
		numberEditText.setInputType(inputType);

		// Set the title
		textViewTitle.setText(titleString);

		// Set the initial value
		if (initialValue == null || initialValue.equals(AdvancedCaptureCalculator.NULL_PROXY_VALUE))
		{
			numberEditText.setText("");
		}
		else
		{
			numberEditText.setText(String.valueOf(initialValue));
		}

		// Track live updates.  Initial value is null if initialValue is null or the NULL_PROXY_VALUE.
		Integer initialValueOrNull = Objects.equals(initialValue, AdvancedCaptureCalculator.NULL_PROXY_VALUE)
								   ? null : initialValue;
		// currentValue only exists after setup. getCurrentValue and the buttons dereference it;
		// setCurrentValue returns early while it is null.
		currentValue = new MutableLiveData<>(initialValueOrNull);
		currentValueObserver = newValue -> {
			if (Objects.equals(oldValue, newValue))
			{
				return; // protect against unnecessary update cycles
			}
			if (valueChangeListener != null)
			{
				// A null value only blanks the text. oldValue is not updated and the listener is
				// not called.
				if (currentValue == null || currentValue.getValue() == null)
				{
					numberEditText.setText("");
					return;
				}
				valueChangeListener.onValueChanged(this, currentValue.getValue());
			}
			oldValue = newValue;
		};
		currentValue.observe(lifecycleOwner, currentValueObserver);

		// Decrement button pressed.
		disposable.add(RxView.clicks(btnDecrement)
				.subscribe(unit -> btnDecrementClicked()));

		// Increment button pressed.
		disposable.add(RxView.clicks(btnIncrement)
				.subscribe(unit -> btnIncrementClicked()));

		// Typing inside the edit text takes action when the value is modified. The number needs to be
		// checked if it's within the range.
		numberEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// In case the afterTextChanged wants to roll back, we need the previous text for
				// comparison.
				previousText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Intentionally left blank.
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The call to 'setText' inside validateInput re-triggers afterTextChanged.  This
				// bypasses the re-triggered call.
				if (ignoreTextUpdates)
				{
					return;
				}
				ignoreTextUpdates = true;
				validateInput(previousText, s.toString());
				ignoreTextUpdates = false;
				return;
			}
		});

		// When editText gains focus, it selects all text inside.
		numberEditText.setSelectAllOnFocus(true);

		// When enter is pressed, hide the keyboard and remove focus from the text box.
		numberEditText.setOnKeyListener((v, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_ENTER)
			{
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(numberEditText.getWindowToken(), 0);
				numberEditText.clearFocus();
				return true;
			}
			return false;
		});

		// When edit text loses focus (keyboard closed), the value is replaced with formatted text.
		numberEditText.setOnFocusChangeListener((v, hasFocus) -> {
			numberEditText.setCursorVisible(hasFocus);
			if (!hasFocus)
			{
				// On focus loss the text is rebuilt from the stored value. For example, a lone "-"
				// left while negatives are allowed becomes the last stored number.
				updateValue();
			}
		});

	}

	public void setTitleGravity(int gravity)
	{
		textViewTitle.setGravity(gravity);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		btnDecrement.setEnabled(enabled);
		btnIncrement.setEnabled(enabled);
		numberEditText.setEnabled(enabled);
	}

	public void setValueChangeListener(EditableIncrementerOnValueChangeListener valueChangeListener)
	{
		this.valueChangeListener = valueChangeListener;
	}

	public Integer getCurrentValue()
	{
		return currentValue.getValue();
	}

	public void setCurrentValue(Integer value)
	{
		// An equal value returns early, so the text is not rewritten either.
		if (currentValue == null || Objects.equals(currentValue.getValue(), value))
		{
			return; // bypass if the values are the same.
		}
		// Programmatic text changes bypass validateInput. The flag is cleared on both return
		// paths.
		ignoreTextUpdates = true;
		if (Objects.equals(value, AdvancedCaptureCalculator.NULL_PROXY_VALUE))
		{
			// The proxy is stored as null, so observers and the listener never see
			// NULL_PROXY_VALUE.
			currentValue.setValue(null);
			numberEditText.setText("");
			ignoreTextUpdates = false;
			return;
		}
		currentValue.setValue(value);
		if (value == null)
		{
			numberEditText.setText("");
		}
		else
		{
			numberEditText.setText(String.valueOf(value));
		}
		ignoreTextUpdates = false;
		return;
	}

	// Decrement within the minimum; a null value starts at -1 if negatives are allowed, else at the minimum.
	private void btnDecrementClicked()
	{
		if (currentValue.getValue() == null)
		{
			if (minValue < 0)
			{
				currentValue.setValue(-1);
			}
			else
			{
				currentValue.setValue(minValue);
			}
			updateValue();
			return;
		}

		int desiredValue = currentValue.getValue() - 1;
		// At the bound the value stays put, but updateValue still rewrites the text, replacing any
		// partly typed input.
		if (desiredValue >= minValue)
		{
			currentValue.setValue(desiredValue);
		}
		updateValue();
	}

	// Increment within the maximum; a null value starts at 1 if negatives are allowed, else at the minimum.
	private void btnIncrementClicked()
	{
		if (currentValue.getValue() == null)
		{
			if (minValue < 0)
			{
				currentValue.setValue(1);
			}
			else
			{
				currentValue.setValue(minValue);
			}
			updateValue();
			return;
		}

		int desiredValue = currentValue.getValue() + 1;
		if (desiredValue <= maxValue)
		{
			currentValue.setValue(desiredValue);
		}
		updateValue();
	}

	// Updates the text in the edit text.
	private void updateValue()
	{
		Integer value = currentValue.getValue();
		// This setText is not guarded by ignoreTextUpdates, so the text passes through
		// validateInput again.
		numberEditText.setText((value == null) ? "" : String.valueOf(value));
	}

	// Centralized input validation that delegates all rules to the stateless validator.
	private void validateInput(String oldText, String newText)
	{
		IncrementerInputValidator.Result result =
				IncrementerInputValidator.validate(oldText, newText, minValue, maxValue);

		if (result.textToSet != null)
		{
			// Runs inside afterTextChanged with ignoreTextUpdates set, so this setText does not
			// validate again.
			numberEditText.setText(result.textToSet);
		}
		if (result.moveCursorToEnd)
		{
			moveCursorToEnd();
		}
		if (result.updateCurrentValue)
		{
			currentValue.setValue(result.newCurrentValue); // may be null deliberately
		}
	}

	private void moveCursorToEnd()
	{
		numberEditText.setSelection(numberEditText.getText().length());
	}

}
