package com.longsh.optionframelibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Replacement for the OptionFrame library's choice dialog (not served): a dialog listing the items;
 * a click reports its position to the listener.
 */
public class OptionCenterDialog {

    private ListView listView;
    private AlertDialog dialog;

    public void show(Activity activity, ArrayList<String> items) {
        listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        dialog = new AlertDialog.Builder(activity).setView(listView).show();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
