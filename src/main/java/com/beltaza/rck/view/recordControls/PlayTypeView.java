/*
 * Compound view offering kick, pass and run as radio buttons, inflated from play_type_view;
 * tapping an already selected pass or run button clears the selection. Each button's click handler
 * compares the tapped button with lastCheckedPlayTypeRadioButton to decide whether to select,
 * clear or reopen the kick menu. It reports the resulting play type Code, or null, through
 * PlayTypeViewOnValueChangeListener. Choosing kick opens a ListPopupWindow listing
 * KICK_TYPE_OPTIONS; a pick there stores currentKickTypeId, shows its abbreviation on the kick
 * button and goes to the optional KickTypePopupListener. setCurrentValue and setCurrentKickType
 * restore state from outside without notifying the play type listener.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltaza.rck.R;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.KickTypeAbbreviations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayTypeView extends LinearLayout {

    /**
     * LinkedHashMap keeps insertion order, so the popup lists these six kick types in this order,
     * and a row position indexes the same entry in the entries list built from this map.
     */
    private static final Map<Code, String> KICK_TYPE_OPTIONS = new LinkedHashMap<>();

    static {
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_KICKOFF, "Kickoff");
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_ONSIDE_KICK, "Onside Kick");
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_PUNT, "Punt");
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_FG_ATTEMPT, "FG Attempt");
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_XP_ATTEMPT, "XP Attempt");
        KICK_TYPE_OPTIONS.put(Code.CODE_KICK_TYPE_DROP_KICK, "Drop Kick");
    }

    private Context context;
    /**
     * Id of the kick type shown on the kick button; while it is null the popup highlights no row
     * and does not scroll.
     */
    private Integer currentKickTypeId;

    private TextView mTextViewTitle;
    private RadioGroup mRadioGroupPlayType;
    private RadioButton mRadioPlayTypeKick;
    private RadioButton mRadioPlayTypePass;
    private RadioButton mRadioPlayTypeRun;

    /**
     * The button this view treats as selected; the click handler uses it to tell a first tap from
     * a repeat tap, and it is null when nothing is selected.
     */
    private RadioButton lastCheckedPlayTypeRadioButton;
    private PlayTypeViewOnValueChangeListener valueChangeListener;
    private KickTypePopupListener kickTypePopupListener;

    public PlayTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PlayTypeView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;

        inflate(context, R.layout.play_type_view, this);

        mTextViewTitle = findViewById(R.id.textViewTitle);
        mRadioGroupPlayType = findViewById(R.id.radioGroupPlayType);
        mRadioPlayTypeKick = findViewById(R.id.radioPlayTypeKick);
        mRadioPlayTypePass = findViewById(R.id.radioPlayTypePass);
        mRadioPlayTypeRun = findViewById(R.id.radioPlayTypeRun);

        // Refresh the drawables immediately whenever the checked state changes.
        mRadioGroupPlayType.setOnCheckedChangeListener((group, checkedId) -> mRadioGroupPlayType.jumpDrawablesToCurrentState());

        // When a radio button that is already checked gets tapped again we will clear it. This gives the user an easy
        // way to deselect/toggle off play type. Otherwise, once one is picked - there is no way to deselect it
        for (int i = 0; i < mRadioGroupPlayType.getChildCount(); i++) {
            View view = mRadioGroupPlayType.getChildAt(i);
            if (view instanceof RadioButton) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        RadioButton clicked = (RadioButton) view;

                        // Repeat tap on kick: this branch reopens the popup and sends no play type
                        // change, so tapping kick again never toggles it off.
                        if (clicked == mRadioPlayTypeKick && lastCheckedPlayTypeRadioButton == mRadioPlayTypeKick) {
                            // Prevent the radio button from unchecking on double tap
                            mRadioPlayTypeKick.setChecked(true);
                            // Open popup
                            showKickTypePopup();
                        }
                        else if (lastCheckedPlayTypeRadioButton != null && lastCheckedPlayTypeRadioButton.getId() == clicked.getId()) {
                            // Repeat tap on pass or run. Example: pass is selected and pass is
                            // tapped, so the group is cleared, the tracker is reset and the
                            // listener receives null.
                            mRadioGroupPlayType.clearCheck();
                            lastCheckedPlayTypeRadioButton = null;
                            updatePlayType(null);
                        }
                        else {
                            // Tap on a button other than the tracked one. Example: run is selected
                            // and kick is tapped, so the tracker becomes kick, the listener gets
                            // CODE_PLAY_TYPE_KICK and the kick-type popup opens.
                            lastCheckedPlayTypeRadioButton = clicked;
                            if (lastCheckedPlayTypeRadioButton == mRadioPlayTypeKick) {
                                updatePlayType(Code.CODE_PLAY_TYPE_KICK);
                                showKickTypePopup();
                            }
                            if (lastCheckedPlayTypeRadioButton == mRadioPlayTypePass) {
                                updatePlayType(Code.CODE_PLAY_TYPE_PASS);
                            }
                            if (lastCheckedPlayTypeRadioButton == mRadioPlayTypeRun) {
                                updatePlayType(Code.CODE_PLAY_TYPE_RUN);
                            }
                        }
                    }
                });
            }
        }
    }

    public void setTitleGravity(int gravity) {
        mTextViewTitle.setGravity(gravity);
    }

    public void setValueChangeListener(PlayTypeViewOnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setKickTypePopupListener(KickTypePopupListener kickTypePopupListener) {
        this.kickTypePopupListener = kickTypePopupListener;
    }

    /**
     * Updates the buttons and the tracker only; the listener is not called, because this path does
     * not go through the click handlers.
     */
    public void setCurrentValue(Integer playTypeId) {
        // If no playTypeId, clear selection.
        if (playTypeId == null || playTypeId == 0) {
            mRadioGroupPlayType.clearCheck();
            lastCheckedPlayTypeRadioButton = null;
            return;
        }

        // An id that matches none of the three codes leaves both the buttons and the tracker
        // unchanged.
        if (playTypeId == Code.CODE_PLAY_TYPE_KICK.getId()) {
            mRadioPlayTypeKick.setChecked(true);
            lastCheckedPlayTypeRadioButton = mRadioPlayTypeKick;
        }
        else if (playTypeId == Code.CODE_PLAY_TYPE_PASS.getId()) {
            mRadioPlayTypePass.setChecked(true);
            lastCheckedPlayTypeRadioButton = mRadioPlayTypePass;
        }
        else if (playTypeId == Code.CODE_PLAY_TYPE_RUN.getId()) {
            mRadioPlayTypeRun.setChecked(true);
            lastCheckedPlayTypeRadioButton = mRadioPlayTypeRun;
        }
    }

    /**
     * Stores the id for highlighting in the popup and shows its abbreviation on the kick button;
     * no listener is called here.
     */
    public void setCurrentKickType(Integer kickTypeId) {
        this.currentKickTypeId = kickTypeId;

        String abbreviation = KickTypeAbbreviations.forId(kickTypeId);
        mRadioPlayTypeKick.setText(abbreviation);

        // Shorter abbreviations get a larger text size
        int textSize;
        // Worked cases: an empty or one-character abbreviation gets 24, a two-character one gets
        // 18, and three or more characters get 14.
        if (abbreviation.length() <= 1) {
            textSize = 24;
        }
        else if (abbreviation.length() == 2) {
            textSize = 18;
        }
        else {
            textSize = 14;
        }

        // The one-argument setTextSize takes the value in scaled pixels (sp).
        mRadioPlayTypeKick.setTextSize(textSize);
    }

    /**
     * setValueChangeListener must have been called before the first click, because the listener is
     * called here without a null check.
     */
    private void updatePlayType(Code playType) {
        // Alert listener
        valueChangeListener.onValueChanged(this, playType);
    }

    /**
     * Builds a new modal popup on each call, anchored to the kick button.
     */
    private void showKickTypePopup() {
        ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAnchorView(mRadioPlayTypeKick);
        listPopupWindow.setModal(true);
        // 220 by 280 dp, converted to pixels for the current screen density.
        listPopupWindow.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics()));
        listPopupWindow.setHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics()));

        // Copied into a list so a row position can look up its Code. The adapter rows below come
        // from the same map in the same order, which keeps row i aligned with entries.get(i).
        List<Map.Entry<Code, String>> entries = new ArrayList<>(KICK_TYPE_OPTIONS.entrySet());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Styling is reapplied on every bind: the row whose Code id equals
                // currentKickTypeId gets a black background with bold white text. Every other row
                // is reset to transparent with black text, so a recycled row view does not keep an
                // old highlight.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);

                Code kickType = entries.get(position).getKey();

                // The null check comes first, because comparing a null Integer with the int id
                // would throw on unboxing.
                boolean selected = (currentKickTypeId != null && currentKickTypeId == kickType.getId());
                view.setBackgroundColor(selected ? Color.BLACK : Color.TRANSPARENT);
                textView.setTextColor(selected ? Color.WHITE : Color.BLACK);
                textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                return view;
            }
        };

        for (Map.Entry<Code, String> entry : KICK_TYPE_OPTIONS.entrySet()) { adapter.add(entry.getValue()); }

        listPopupWindow.setAdapter(adapter);
        // A pick updates the kick button through setCurrentKickType, notifies
        // KickTypePopupListener only if one is set, and then closes the popup.
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            Code kickType = entries.get(position).getKey();
            setCurrentKickType(kickType.getId());
            if (kickTypePopupListener != null) {
                kickTypePopupListener.onKickTypePicked(kickType);
            }
            listPopupWindow.dismiss();
        });
        listPopupWindow.show();

        // setSelection runs after show so the list scrolls to the current kick type.
        if (currentKickTypeId != null) {
            // Scroll to selected item
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getKey().getId() == currentKickTypeId) {
                    listPopupWindow.setSelection(i);
                    break;
                }
            }
        }
    }
}
