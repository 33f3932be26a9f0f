/*
 * Drives the event list screen against a connected host in one scenario. The host's two events are
 * fetched and shown. A third event added on the host appears after a refresh. Deleting it marks it
 * deleted in Realm. Choosing an event opens the recording screen. The asserted rows show the list
 * ordered with the latest date first.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.services.EventTracker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.HostStandIn;
import io.realm.Realm;

/** J6: the event list fetches, shows, refreshes, deletes and chooses events. */
@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {
    private RCKApplication app;
    private HostStandIn host;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy. It stays null if a
     * test fails before building it.
     */
    private ActivityController<EventListActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        host = TestSupport.connectedToHost(app, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Teardown order: the activity first, then the app's services, then the host.
        if (controller != null) controller.pause().stop().destroy();
        TestSupport.stopServices(app);
        host.stop();
    }

    /**
     * Reads the text of a view in the given child of the RecyclerView. Children are the bound
     * rows, counted from the first one shown.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void fetchesShowsRefreshesDeletesAndChooses() throws Exception {
        controller = Robolectric.buildActivity(EventListActivity.class).setup();
        EventListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recEventList);
        // Two children means both host events are bound; row 0 is named Practice and row 1 shows
        // PTU: 0.
        TestSupport.await(() -> list.getChildCount() == 2);
        assertEquals("Practice", text(list, 0, R.id.txtEventName));
        assertEquals("12/15/26", text(list, 0, R.id.txtEventDate));
        assertEquals("PTU: 0", text(list, 1, R.id.txtPTU));

        JsonObject third = new JsonObject();
        third.addProperty("guid", "00000000-0000-4000-8000-000000000003");
        // no name and no event type: shown as a practice
        third.addProperty("name", "");
        third.addProperty("team_id", 12);
        third.addProperty("date", "2026-12-16T18:00:00.000Z");
        third.addProperty("revision", 3);
        third.addProperty("deleted", false);
        host.addEvent(third);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) TestSupport.field(swipe, "mListener")).onRefresh();
        TestSupport.await(() -> list.getChildCount() == 3);
        // The third event has a later date, so it takes row 0. With an empty name it shows as
        // Practice.
        assertEquals("Practice", text(list, 0, R.id.txtEventName));
        assertEquals("12/16/26", text(list, 0, R.id.txtEventDate));

        // Deleting row 0 asks for confirmation; pressing the positive button removes the row.
        list.getChildAt(0).findViewById(R.id.btnDeleteEvent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getChildCount() == 2);
        try (Realm realm = Realm.getDefaultInstance()) {
            // The event stays in Realm with its deleted flag set rather than being removed.
            assertTrue(realm.where(FootballEvent.class).equalTo("guid", "00000000-0000-4000-8000-000000000003").findFirst().getDeleted());
        }

        // Two clicks on the same row: exactly one intent is queued and the next lookup finds none,
        // so a repeat click opens nothing more.
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        // With the third event gone, row 1 holds the event ending in 0001, which becomes the
        // tracker's current event.
        assertEquals("00000000-0000-4000-8000-000000000001", EventTracker.getInstance().getCurrentEvent().getGuid());
        Intent record = shadowOf(activity).getNextStartedActivity();
        assertEquals(Camera1PreviewActivity.class.getName(), record.getComponent().getClassName());
        // The default of true in the call means the extra must be present and false, so the event
        // opens for recording rather than monitoring.
        assertFalse(record.getBooleanExtra(PreviewScreenConstants.INTENT_EXTRA_MONITOR_MODE_KEY, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
