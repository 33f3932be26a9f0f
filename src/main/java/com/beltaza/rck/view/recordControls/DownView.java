/*
 * A compound view for picking the down from four radio buttons, reporting each click to a listener
 * as the matching down Code. setCurrentValue checks the button whose Code id equals the given
 * integer, and updateRuleSet can hide the fourth button. Click subscriptions are made once in
 * initialize and disposed when the view leaves the window.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.RuleSet;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class DownView extends LinearLayout
{

	private Context context;
	private TextView mTextViewTitle;
	private RadioGroup mRadioGroupDown;
	private RadioButton mRadioButtonDown1;
	private RadioButton mRadioButtonDown2;
	private RadioButton mRadioButtonDown3;
	private RadioButton mRadioButtonDown4;
	private DownViewOnValueChangeListener valueChangeListener;
	
	/**
	 * Holds the four click subscriptions; it is created in each constructor before initialize,
	 * because initialize adds to it.
	 */
	private CompositeDisposable disposable;

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Subscriptions are made only during construction, so after detaching, clicks are no
		// longer reported even if the view is attached again.
		disposable.clear();
	}

	public DownView(Context context)
	{
		super(context);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	public DownView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	private void initialize(Context context)
	{
		this.context = context;

		// Load our layout
		inflate(context, R.layout.down_view, this);
		
		this.mTextViewTitle = this.findViewById(R.id.textViewTitle);

		this.mRadioGroupDown = this.findViewById(R.id.radioGroupDown);
		
		this.mRadioButtonDown1 = this.findViewById(R.id.radioDown1);
		this.mRadioButtonDown2 = this.findViewById(R.id.radioDown2);
		this.mRadioButtonDown3 = this.findViewById(R.id.radioDown3);
		this.mRadioButtonDown4 = this.findViewById(R.id.radioDown4);
		
		// Clicks are reported rather than checked-state changes, so checking a button from
		// setCurrentValue does not notify the listener.
		this.disposable.add(RxView.clicks(mRadioButtonDown1).subscribe(
				unit -> downClicked(Code.CODE_DOWN_FIRST)));
		this.disposable.add(RxView.clicks(mRadioButtonDown2).subscribe(
				unit -> downClicked(Code.CODE_DOWN_SECOND)));
		this.disposable.add(RxView.clicks(mRadioButtonDown3).subscribe(
				unit -> downClicked(Code.CODE_DOWN_THIRD)));
		this.disposable.add(RxView.clicks(mRadioButtonDown4).subscribe(
				unit -> downClicked(Code.CODE_DOWN_FOURTH)));
				
		this.mRadioGroupDown.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->
		{
			// Skips the drawable state animation so the new selection appears at once.
			this.mRadioGroupDown.jumpDrawablesToCurrentState();
		});

	}
	
	public void updateRuleSet(RuleSet ruleSet) {
		// The fourth button is hidden only here and never shown again, so a later rule set with
		// four downs leaves it hidden.
		if (ruleSet.getNumberOfDowns() < 4) {
			this.mRadioButtonDown4.setVisibility(View.GONE);
		}
	}

	public void setValueChangeListener(DownViewOnValueChangeListener valueChangeListener)
	{
		this.valueChangeListener = valueChangeListener;
	}
	
	public void setTitleGravity(int gravity)
	{
		mTextViewTitle.setGravity(gravity);
	}
	
	/**
	 * newValue must not be null; a value that matches none of the four ids leaves the current
	 * selection unchanged.
	 */
	public void setCurrentValue(Integer newValue)
	{
		if (newValue.intValue() == Code.CODE_DOWN_FIRST.getId())
		{
			mRadioButtonDown1.setChecked(true);
		}
		else if (newValue.intValue() == Code.CODE_DOWN_SECOND.getId())
		{
			mRadioButtonDown2.setChecked(true);
		}
		else if (newValue.intValue() == Code.CODE_DOWN_THIRD.getId())
		{
			mRadioButtonDown3.setChecked(true);
		}
		else if (newValue.intValue() == Code.CODE_DOWN_FOURTH.getId())
		{
			mRadioButtonDown4.setChecked(true);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		// Disabling the group alone does not disable its children, so each button is set as well.
		mRadioGroupDown.setEnabled(enabled);
		mRadioButtonDown1.setEnabled(enabled);
		mRadioButtonDown2.setEnabled(enabled);
		mRadioButtonDown3.setEnabled(enabled);
		mRadioButtonDown4.setEnabled(enabled);
	}
	
	private void downClicked(Code newValue)
	{
		// setValueChangeListener must be called before the user can click, because the listener is
		// used without a null check.
		this.valueChangeListener.onValueChanged(this, newValue);
	}
	
}
