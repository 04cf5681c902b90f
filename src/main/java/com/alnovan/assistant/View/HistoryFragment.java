/*
 * Shows the stored incidents as a sorted list. onCreateView inflates the layout, finds the
 * ListView and calls fillIncidentList, which reads every incident from the database helper, sorts
 * them by Incident's natural order and installs a new adapter. The helper is a static field set by
 * newInstance, shared by every instance, and must be set before any view is created.
 */
package com.alnovan.assistant.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnovan.assistant.Model.MySQLiteHelper;
import com.alnovan.assistant.R;

import java.util.Collections;
import java.util.List;

public class HistoryFragment extends Fragment {
        private List incidents;
        private ListView lvHistoryItems;
        private View view;
        private static MySQLiteHelper database;

    public HistoryFragment() {
        }

    public static HistoryFragment newInstance(MySQLiteHelper sqLiteHelper) {
        HistoryFragment fragment = new HistoryFragment();
        // Overwrites the helper for all instances; the last call to newInstance wins.
        database = sqLiteHelper;

        return fragment;
    }

    @Override
    public void onDestroyView(){
        Log.d("DEBUG", "HistoryFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart(){
        Log.d("DEBUG","HistoryFragment onStart");
        super.onStart();
    }

    @Override
    public void onResume(){
        Log.d("DEBUG", "HistoryFragment onResume");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);

        lvHistoryItems = (ListView) view.findViewById(R.id.lvHistoryItems);

        // Must come after lvHistoryItems is found, since filling sets its adapter.
        fillIncidentList();
            return view;
        }

    public void fillIncidentList() {
        incidents = database.getAllIncidents();
        // An empty table sets no adapter, so the list stays empty.
        if (incidents != null && !incidents.isEmpty()){
            Collections.sort(incidents);
            HistoryListAdapter listAdapter =
                new HistoryListAdapter(getActivity(),
                        incidents);
                lvHistoryItems.setAdapter(listAdapter);
        }
    }

    }
