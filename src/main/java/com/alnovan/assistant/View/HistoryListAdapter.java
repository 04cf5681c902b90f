/*
 * Binds each Incident to a history_row view showing its server id, formatted time, coordinates and
 * a status label. A row view is inflated only when convertView is null; a ViewHolder kept in the
 * view's tag caches its four TextViews so recycled rows skip findViewById. Each field is set on
 * every call, blank included, so a recycled row never keeps the previous incident's text.
 */
package com.alnovan.assistant.View;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnovan.assistant.Model.Incident;
import com.alnovan.assistant.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class HistoryListAdapter extends ArrayAdapter<Incident> {
    private final Activity context;
    private final List<Incident> list;

    //for caching
    static class ViewHolder {
        protected TextView tvIncidentIDValue;
        protected TextView tvIncidentDateValue;
        protected TextView tvIncidentLocationValue;
        protected TextView tvIncidentStatusValue;
    }

    public HistoryListAdapter(Activity context, List<Incident> list) {
        super(context, R.layout.history_row, list);
        this.context = context;

        // Same list given to the superclass, so getView reads the items ArrayAdapter counts.
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        //for mapping dates
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            // Inflating with a null parent means the row root's own layout parameters are not
            // applied.
            view = inflator.inflate(R.layout.history_row, null);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvIncidentIDValue = (TextView) view.findViewById(R.id.tvIncidentIDValue);
            viewHolder.tvIncidentDateValue = (TextView) view.findViewById(R.id.tvIncidentDateValue);
            viewHolder.tvIncidentLocationValue = (TextView) view.findViewById(R.id.tvIncidentLocationValue);
            viewHolder.tvIncidentStatusValue = (TextView) view.findViewById(R.id.tvIncidentStatusValue);

            view.setTag(viewHolder);
        }
        // fill data
        ViewHolder holder = (ViewHolder) view.getTag();

        Long serID = list.get(position).getServerId();
        // A null server id shows blank, so a recycled row does not keep the previous row's id.
        if (serID != null)
            holder.tvIncidentIDValue.setText(serID.toString());
        else
            holder.tvIncidentIDValue.setText("");
        // getTime must not be null, or format throws.
        holder.tvIncidentDateValue.setText(dateFormat.format(list.get(position).getTime()));
        // Coordinates print with Java's number formatting, e.g. 55.75 and 37.62 give "Lat: 55.75
        // Lon: 37.62".
        holder.tvIncidentLocationValue.setText("Lat: " + list.get(position).getLatitude() + " Lon: " + list.get(position).getLongitude());

        String statusServerStr = list.get(position).getStatus();
        // A null or empty status shows blank, like an unknown code.
        if( (statusServerStr!= null) && !statusServerStr.isEmpty()) {
            String statusStr = "";
            // Server code "0" maps to the sent label, "1" to the processing label, and any other
            // code leaves the text empty.
            if(statusServerStr.equalsIgnoreCase("0") ){
                statusStr = getContext().getResources().getString(R.string.incidentSent);
            } else if(statusServerStr.equalsIgnoreCase("1")){
                statusStr = getContext().getResources().getString(R.string.incidentProc);
            }
            holder.tvIncidentStatusValue.setText(statusStr);
        } else {
            holder.tvIncidentStatusValue.setText("");
        }

        return view;
    }
}
