package com.WellaVik.mVaccine.scan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import app.notify.RecordDatabase;

import java.util.ArrayList;

/**
 * Result log screen: lists the stored detections of apps that are still installed.
 */
public final class ResultLogActivity extends Activity {
    public static final String TAG = "ResultLog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the database name and the row layout name are hidden strings at their other callers
        RecordDatabase database = RecordDatabase.getInstance(getApplicationContext(), "", null, 2);
        ArrayList records = database.removeUninstalled(getPackageManager(), database.loadAllRecords());
        ListView listView = new ListView(this);
        listView.setAdapter(new ResultLogAdapter(this, this, getResourceId("layout", ""), records));
        setContentView(listView);
    }

    public int getResourceId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
