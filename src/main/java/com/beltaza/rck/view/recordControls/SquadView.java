/*
 * Shows a titled three-way squad choice (offense, defense, special) and, when special is tapped, a
 * popup list of kick teams whose abbreviation then becomes the special button's label. Taps are
 * observed through RxView click streams held in one CompositeDisposable, which is cleared when the
 * view is detached. A squad tap is reported through the value-change listener at once, and a kick
 * team picked from the popup is reported separately through the kick team listener.
 * setCurrentValue and setCurrentKickTeam only change what is shown and notify neither listener.
 */
package com.beltaza.rck.view.recordControls;

import android.content.Context;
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

import com.jakewharton.rxbinding4.view.RxView;
import com.beltaza.rck.R;
import com.beltaza.rck.model.Code;
import com.beltaza.rck.model.KickTeamAbbreviations;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SquadView extends LinearLayout {

    /**
     * Kick team codes mapped to popup labels. The LinkedHashMap keeps insertion order, which fixes
     * the popup's row order and the mapping from position to code in showKickTeamPopup.
     */
    private static final Map<Code, String> KICK_TEAM_OPTIONS = new LinkedHashMap<>();

    static {
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_KICK_OFF, "Kick Off");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_KICK_RETURN, "Kick Return");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_PUNT, "Punt");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_PUNT_RETURN, "Punt Return");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_FIELD_GOAL, "Field Goal");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_FIELD_GOAL_BLOCK, "Field Goal Block");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_EXTRA_POINT, "Extra Point");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_EXTRA_POINT_BLOCK, "Extra Point Block");
        KICK_TEAM_OPTIONS.put(Code.CODE_KICK_TEAM_HANDS, "Hands");
    }

    private Context context;
    private TextView mTextViewTitle;
    private RadioGroup mRadioGroupSquad;
    private RadioButton mRadioSquadOffense;
    private RadioButton mRadioSquadDefense;
    private RadioButton mRadioSquadSpecial;

    /**
     * Id of the kick team shown on the special button. It stays null until setCurrentKickTeam
     * runs, and while it is null no popup row is highlighted or preselected.
     */
    private Integer currentKickTeamId;

    private SquadViewOnValueChangeListener valueChangeListener;
    private KickTeamPopupListener kickTeamPopupListener;

    private CompositeDisposable disposable = new CompositeDisposable();

    public SquadView(Context context) {
        super(context);
        initialize(context);
    }

    public SquadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposing the click subscriptions here keeps them from outliving the detached view.
        disposable.clear();
    }

    private void initialize(Context context) {
        this.context = context;
        inflate(context, R.layout.squad_view, this);

        mTextViewTitle = findViewById(R.id.textViewTitle);

        mRadioGroupSquad = findViewById(R.id.radioGroupSquad);
        mRadioSquadOffense = findViewById(R.id.radioSquadOffense);
        mRadioSquadDefense = findViewById(R.id.radioSquadDefense);
        mRadioSquadSpecial = findViewById(R.id.radioSquadSpecial);

        disposable.add(RxView
                .clicks(mRadioSquadOffense)
                .subscribe(ignored -> squadClicked(Code.CODE_SQUAD_OFFENSE))
        );

        disposable.add(RxView
                .clicks(mRadioSquadDefense)
                .subscribe(ignored -> squadClicked(Code.CODE_SQUAD_DEFENSE))
        );

        // The special button first reports the squad and then opens the popup, so the listener
        // learns of the squad before any kick team is chosen.
        disposable.add(RxView
                .clicks(mRadioSquadSpecial)
                .subscribe(ignored -> {
                    squadClicked(Code.CODE_SQUAD_SPECIAL);
                    showKickTeamPopup();
                })
        );

        // Runs for taps and for programmatic check calls alike; jumping drawables to their current
        // state skips the radio button's check animation.
        mRadioGroupSquad.setOnCheckedChangeListener((RadioGroup radioGroup, int i) -> {
            mRadioGroupSquad.jumpDrawablesToCurrentState();
        });
    }

    public void setTitleGravity(int gravity){
        mTextViewTitle.setGravity(gravity);
    }

    public void setValueChangeListener(SquadViewOnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setKickTeamPopupListener(KickTeamPopupListener kickTeamPopupListener) {
        this.kickTeamPopupListener = kickTeamPopupListener;
    }

    /**
     * Only the three squad ids select a button, and any other id leaves the selection as it is.
     * The checked-change listener runs but squadClicked does not, so no value change is reported.
     */
    public void setCurrentValue(Integer code) {
        if (code == Code.CODE_SQUAD_OFFENSE.getId()) {
            mRadioGroupSquad.check(R.id.radioSquadOffense);
        } else if (code == Code.CODE_SQUAD_DEFENSE.getId()) {
            mRadioGroupSquad.check(R.id.radioSquadDefense);
        } else if (code == Code.CODE_SQUAD_SPECIAL.getId()) {
            mRadioGroupSquad.check(R.id.radioSquadSpecial);
        }
    }

    /**
     * Update the 3rd radio button's label to the abbreviation of the chosen kick team.
     * Shrink the font for longer abbreviations so they don't overrun the button.
     */
    public void setCurrentKickTeam(Integer kickTeamId) {
        currentKickTeamId = kickTeamId;
        String abbreviation = KickTeamAbbreviations.forId(kickTeamId);
        mRadioSquadSpecial.setText(abbreviation);
        // Size follows abbreviation length: an empty or one-character label gets 24, two
        // characters get 18, and three or more get 14. setTextSize reads the value as scaled
        // pixels.
        float fontSize;
        if (abbreviation.length() <= 1) {
            fontSize = 24F;
        } else if (abbreviation.length() == 2) {
            fontSize = 18F;
        } else {
            fontSize = 14F;
        }
        mRadioSquadSpecial.setTextSize(fontSize);
    }

    private void squadClicked(Code squad) {
        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this, squad);
        }
    }

    /**
     * Show the kick team popup.
     */
    private void showKickTeamPopup() {
        // A new popup is built on every tap of the special button and is anchored to that button.
        // Modal mode makes it take focus.
        ListPopupWindow listPopupWindow = new ListPopupWindow(context);
        listPopupWindow.setAnchorView(mRadioSquadSpecial);
        listPopupWindow.setModal(true);

        // A fixed 220 by 280 dp is converted to pixels for the current display and truncated; at a
        // density of 2.0, for example, the popup is 440 by 560 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics());
        listPopupWindow.setWidth(width);
        listPopupWindow.setHeight(height);

        // Snapshot of the options in map order. Adapter position i must match entries.get(i),
        // because both highlighting and click handling rely on it.
        List<Map.Entry<Code, String>> entries = new ArrayList<>(KICK_TEAM_OPTIONS.entrySet());

        // Rows are recycled, so getView sets background, text colour and typeface on every call.
        // Styling only the selected row would leave stale highlights on reused rows.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);

                Code code = entries.get(position).getKey();
                boolean selected = currentKickTeamId != null && currentKickTeamId == code.getId();

                view.setBackgroundColor(selected ? 0xFF000000 : 0x00000000);
                textView.setTextColor(selected ? 0xFFFFFFFF : 0xFF000000);
                textView.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);

                return view;
            }
        };
        // Labels are added in the same map iteration order as entries, which keeps adapter
        // positions aligned with it.
        for (Map.Entry<Code, String> entry : KICK_TEAM_OPTIONS.entrySet()) {
            adapter.add(entry.getValue());
        }

        listPopupWindow.setAdapter(adapter);

        // A pick updates the button label and the remembered id first, then notifies the kick team
        // listener, then closes the popup.
        listPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            Code chosen = entries.get(position).getKey();
            setCurrentKickTeam(chosen.getId());
            if (kickTeamPopupListener != null) {
                kickTeamPopupListener.onKickTeamPicked(chosen);
            }
            listPopupWindow.dismiss();
        });

        listPopupWindow.show();

        // Preselection runs after show because the popup's list exists only once it is shown. A
        // linear search finds the current team's row, and an id with no matching row leaves the
        // default position.
        if (currentKickTeamId != null) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i).getKey().getId() == currentKickTeamId) {
                    listPopupWindow.setSelection(i);
                    break;
                }
            }
        }
    }
}
