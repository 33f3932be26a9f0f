/*
 * Shows the stored, not-deleted events through a Realm-backed adapter and keeps them current from
 * the host. onCreate opens one Realm instance for the activity's life, closed in onDestroy, binds
 * the list to it and starts a fetch; pull-to-refresh fetches again. Each fetch asks the
 * EventManager for events newer than the highest revision already stored, and both callbacks end
 * the spinner on the UI thread. The adapter calls back deleteEventPressed and eventClicked; the
 * latter sets the current event before opening the record screen.
 */
package com.beltaza.rck.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.databinding.ActivityEventListBinding;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.services.EventManager;
import com.beltaza.rck.services.EventTracker;
import com.beltaza.rck.view.adapters.EventsRealmRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * Lists the team's events kept in the database, fetches newer ones from the host on open and on
 * pull-to-refresh, deletes an event after confirmation, and opens the record screen for the chosen
 * event.
 */
public class EventListActivity extends AppCompatActivity {
    /** Cleared on the first tap, so a second tap does not open the record screen twice. */
    public boolean eventClickEnabled = true;

    private ActivityEventListBinding binding;
    private EventManager eventManager;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventManager = new EventManager((RCKApplication) getApplication());
        // The default Realm instance for this thread; the adapter's results live on it, so it
        // stays open until onDestroy.
        realm = Realm.getDefaultInstance();

        binding = ActivityEventListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.recEventList.setLayoutManager(new LinearLayoutManager(this));
        binding.recEventList.setAdapter(new EventsRealmRecyclerAdapter(this, eventManager.getNonDeletedEvents(realm)));
        binding.swipeContainer.setOnRefreshListener(this::fetchEvents);

        fetchEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled on return, so the list accepts a tap again after the record screen closes.
        eventClickEnabled = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void fetchEvents() {
        binding.swipeContainer.setRefreshing(true);
        // Copies all stored events, deleted ones included, so the highest revision counts every
        // event in the database.
        List<FootballEvent> stored = new ArrayList<>(realm.where(FootballEvent.class).findAll());
        eventManager.fetchEvents(eventManager.getHighestRevision(stored), new EventManager.EventsCallback() {
            @Override
            public void onEventsLoaded(List<FootballEvent> events) {
                // The callbacks' thread is not assumed, so view changes go through runOnUiThread.
                runOnUiThread(() -> binding.swipeContainer.setRefreshing(false));
            }

            @Override
            public void onEventsLoadFailed(String errorMessage) {
                runOnUiThread(() -> {
                    binding.swipeContainer.setRefreshing(false);
                    Toast.makeText(EventListActivity.this, getString(R.string.event_list_fetch_failed, errorMessage), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * The dialog's title is the event's display name; the delete runs only from the confirm
     * button.
     */
    public void deleteEventPressed(FootballEvent event) {
        new AlertDialog.Builder(this)
                .setTitle(event.getNameForDisplay())
                .setPositiveButton(R.string.btn_confirm_delete, (dialog, which) -> eventManager.deleteEvent(event, new EventManager.EventDeleteCallback() {
                    @Override
                    public void onEventDeleted() {
                    }

                    @Override
                    public void onEventDeleteFailed(String errorMessage) {
                        runOnUiThread(() -> Toast.makeText(EventListActivity.this, getString(R.string.event_list_delete_failed, errorMessage), Toast.LENGTH_LONG).show());
                    }
                }))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    public void eventClicked(FootballEvent event) {
        if (!eventClickEnabled) return;
        eventClickEnabled = false;
        // The current event is set before startActivity, so the record screen finds it when it
        // starts.
        EventTracker.getInstance().setCurrentEvent(event);
        startActivity(PreviewActivityIntentCreator.create(this, false));
    }
}
