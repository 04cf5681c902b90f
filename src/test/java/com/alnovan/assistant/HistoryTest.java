/*
 * Checks that the history page, page 2 of the pager, lists stored incidents newest first. Each row
 * shows the server id, the time, "Lat: … Lon: …" and a status text. Incidents are written straight
 * to the activity's database, the pager is moved, and each row is inflated through the list
 * adapter. The last step also reuses a row view to check that stale texts are cleared.
 */
package com.alnovan.assistant;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Timestamp;

/** The history page lists every stored incident, newest first. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Fixed coordinates, so every row expects the same location text.
     */
    private static Incident incident(Long serverId, String time, String status) {
        Incident incident = new Incident();
        incident.setServerId(serverId);
        incident.setTime(Timestamp.valueOf(time));
        incident.setLatitude(55.75);
        incident.setLongitude(37.62);
        incident.setStatus(status);
        return incident;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pageTwoListsIncidentsNewestFirstWithTheirTexts() {
        MainActivity activity = App.launch().get();
        // Incidents are inserted out of time order, so the newest-first rows must come from the
        // app's sorting, not from the insert order.
        activity.db.addIncident(incident(11L, "2026-12-01 10:15:30", "0"));
        // A null server id and a null status must show as empty texts.
        activity.db.addIncident(incident(null, "2026-11-30 08:00:00", null));
        activity.db.addIncident(incident(12L, "2026-12-02 21:05:09", "1"));

        activity.pager.setCurrentItem(2);
        App.idle();

        ListView list = (ListView) activity.findViewById(R.id.lvHistoryItems);
        assertEquals(3, list.getAdapter().getCount());
        // Status "1" maps to incidentProc, "0" maps to incidentSent, and null maps to an empty
        // string.
        String[][] expected = {
                {"12", "2026-12-02 21:05:09", activity.getString(R.string.incidentProc)},
                {"11", "2026-12-01 10:15:30", activity.getString(R.string.incidentSent)},
                {"", "2026-11-30 08:00:00", ""},
        };
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], text(row, R.id.tvIncidentIDValue));
            assertEquals(expected[i][1], text(row, R.id.tvIncidentDateValue));
            assertEquals("Lat: 55.75 Lon: 37.62", text(row, R.id.tvIncidentLocationValue));
            assertEquals(expected[i][2], text(row, R.id.tvIncidentStatusValue));
        }
        // Passes the view built for row 0, which has id 12 and a status, as the convertView for
        // row 2. The row must then clear both texts rather than keep the old ones.
        View recycled = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
        assertEquals("", text(recycled, R.id.tvIncidentIDValue));
        assertEquals("", text(recycled, R.id.tvIncidentStatusValue));
    }
}
