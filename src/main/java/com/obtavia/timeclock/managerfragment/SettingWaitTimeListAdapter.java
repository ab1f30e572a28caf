/*
 * Renders spinner entries from a string array. Both the closed spinner view and each drop-down row
 * go through getCustomView, so they share one layout. The array is given to ArrayAdapter for
 * counting and also kept to supply each row's text.
 */
package com.obtavia.timeclock.managerfragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtavia.timeclock.R;

public class SettingWaitTimeListAdapter extends ArrayAdapter {

    private Context ctx;
    private int mTextViewResourceId;
    private String[] data;

    public SettingWaitTimeListAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);

        ctx = context;
        mTextViewResourceId = textViewResourceId;
        data = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // reused. The layout must contain managerSetupWaitTimeItem.
        View mySpinner = inflater.inflate(mTextViewResourceId, parent, false);
        TextView main_text = (TextView) mySpinner.findViewById(R.id.managerSetupWaitTimeItem);
        main_text.setText(data[position]);
        return mySpinner;
    }
}
