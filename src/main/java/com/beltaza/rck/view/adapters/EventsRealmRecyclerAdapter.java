/*
 * Shows a live Realm collection of FootballEvent rows in a RecyclerView, each with a display name,
 * a date ("Today" or MM/dd/yy) and a PTU count from IncompleteUploadsService. Row taps and
 * delete-button taps are passed to the owning EventListActivity. ViewHolder is an inner class, so
 * it can reach the adapter's activity and getItem.
 */
package com.beltaza.rck.view.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.services.Sync.IncompleteUploadsService;
import com.beltaza.rck.view.EventListActivity;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

public class EventsRealmRecyclerAdapter extends RealmRecyclerViewAdapter<FootballEvent, EventsRealmRecyclerAdapter.ViewHolder> {

    private final EventListActivity activity;

    public EventsRealmRecyclerAdapter(EventListActivity activity, OrderedRealmCollection<FootballEvent> events) {
        // Passing true turns on auto-update, so the adapter refreshes rows itself when the Realm
        // collection changes.
        super(events, true);
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve.
        return new ViewHolder(context, inflater.inflate(R.layout.item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FootballEvent event = getItem(position);

        if (event == null)
            return;

        holder.txtEventName.setText(event.getNameForDisplay());

        // Events dated today in the device's time zone read "Today"; any other day is formatted as
        // month/day/two-digit year.
        if (DateUtils.isToday(event.getDate().getTime())) {
            holder.txtEventDate.setText("Today");
        } else {
            String dateString = DateFormat.format("MM/dd/yy", event.getDate()).toString();

            holder.txtEventDate.setText(dateString);
        }

        // PTU
        IncompleteUploadsService incompleteUploadsService = new IncompleteUploadsService(event.getGuid());
        // A new service is built for the event's guid on every bind, so the PTU figure is
        // recomputed each time the row is bound.
        int ptu = incompleteUploadsService.getPTU();
        holder.txtPTU.setText("PTU: " + ptu);

        // The listener is replaced on each bind and captures this row's event, so a recycled
        // holder never deletes an earlier row's event.
        holder.btnDeleteEvent.setOnClickListener(view -> {
            activity.deleteEventPressed(event);
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        public TextView txtEventName;
        public TextView txtEventDate;
        public TextView txtPTU;
        public ImageButton btnDeleteEvent;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            txtEventName = itemView.findViewById(R.id.txtEventName);
            txtEventDate = itemView.findViewById(R.id.txtEventDate);
            txtPTU = itemView.findViewById(R.id.txtPTU);
            btnDeleteEvent = itemView.findViewById(R.id.btnDeleteEvent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Row taps are ignored while the activity's flag is false.
            if (activity.eventClickEnabled) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder's row was removed or is waiting for layout, so
                // there is no item to look up.
                if (position != RecyclerView.NO_POSITION) {
                    FootballEvent event = getItem(position);

                    if (event == null)
                        return;

                    try (Realm realm = Realm.getDefaultInstance()) {
                        // copyFromRealm hands the activity an unmanaged copy that stays usable
                        // after try-with-resources closes this Realm instance; any failure is only
                        // logged.
                        activity.eventClicked(realm.copyFromRealm(event));
                    } catch (Exception ex) {
                        XLog.e("Error handling event click");
                        XLog.st(5).e(ex.getMessage());
                    }
                }
            }
        }
    }
}
