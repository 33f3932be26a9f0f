/*
 * A compound view of four favorite checkboxes inside a radio group. Any click sends the checked
 * state of all four boxes to a listener, and setCurrentValue sets all four states at once. Click
 * subscriptions are made once in initialize and disposed when the view leaves the window.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public class FavoritesView extends LinearLayout
{

	private Context context;
	private RadioGroup mRadioGroupFavorites;
	private CheckBox mCheckboxFavorite1;
	private CheckBox mCheckboxFavorite2;
	private CheckBox mCheckboxFavorite3;
	private CheckBox mCheckboxFavorite4;
	private FavoritesViewOnValueChangeListener valueChangeListener;
	
	/**
	 * Holds the four click subscriptions; it is created in each constructor before initialize adds
	 * to it.
	 */
	private CompositeDisposable disposable;

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Subscriptions are made only during construction, so a view that is detached and attached
		// again stops reporting clicks.
		disposable.clear();
	}

	public FavoritesView(Context context)
	{
		super(context);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	public FavoritesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.disposable = new CompositeDisposable();
		initialize(context);
	}

	private void initialize(Context context)
	{
		this.context = context;

		// Load our layout
		inflate(context, R.layout.favorites_view, this);

		this.mRadioGroupFavorites = findViewById(R.id.radioGroupFavorites);
		this.mCheckboxFavorite1 = this.findViewById(R.id.checkboxFavorite1);
		this.mCheckboxFavorite2 = this.findViewById(R.id.checkboxFavorite2);
		this.mCheckboxFavorite3 = this.findViewById(R.id.checkboxFavorite3);
		this.mCheckboxFavorite4 = this.findViewById(R.id.checkboxFavorite4);
		
		// The index is passed along, but favoriteClicked reads all four boxes, so checking box 3
		// while box 1 is checked reports true, false, true, false.
		this.disposable.add(RxView.clicks(mCheckboxFavorite1).subscribe(
				unit -> favoriteClicked(1)));
		this.disposable.add(RxView.clicks(mCheckboxFavorite2).subscribe(
				unit -> favoriteClicked(2)));
		this.disposable.add(RxView.clicks(mCheckboxFavorite3).subscribe(
				unit -> favoriteClicked(3)));
		this.disposable.add(RxView.clicks(mCheckboxFavorite4).subscribe(
				unit -> favoriteClicked(4)));

		// Skips the drawable state animation so the checkbox change appears at once.
		this.mRadioGroupFavorites.setOnCheckedChangeListener((RadioGroup group, int checkedId) ->
		{
			this.mRadioGroupFavorites.jumpDrawablesToCurrentState();
		});
	}

	public void setValueChangeListener(FavoritesViewOnValueChangeListener valueChangeListener)
	{
		this.valueChangeListener = valueChangeListener;
	}
	
	/**
	 * Setting the states from code does not produce click events, so the listener is not notified.
	 */
	public void setCurrentValue(boolean favorite1, boolean favorite2, boolean favorite3, boolean favorite4)
	{
		mCheckboxFavorite1.setChecked(favorite1);
		mCheckboxFavorite2.setChecked(favorite2);
		mCheckboxFavorite3.setChecked(favorite3);
		mCheckboxFavorite4.setChecked(favorite4);
	}
	
	private void favoriteClicked(int index)
	{
		boolean checked1 = mCheckboxFavorite1.isChecked();
		boolean checked2 = mCheckboxFavorite2.isChecked();
		boolean checked3 = mCheckboxFavorite3.isChecked();
		boolean checked4 = mCheckboxFavorite4.isChecked();
		// A listener must be set before any click, because it is called without a null check.
		this.valueChangeListener.onValueChanged(this, checked1, checked2, checked3, checked4);
	}
}
