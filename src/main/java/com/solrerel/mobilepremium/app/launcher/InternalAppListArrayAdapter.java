/*
 * Builds rows for the internal app list, pairing each label with the icon at the same index in
 * AppUtility.activity_icon_array. Rows are recycled through an InternalAppInfoHolder kept as the
 * view tag, so child views are looked up only when a row is first inflated.
 */
package com.solrerel.mobilepremium.app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.mobilelite.R;

public class InternalAppListArrayAdapter extends ArrayAdapter<String>
{
    Context ctx;
    String[] appLabelsArray;
    PackageManager pm;
    int rowLayoutId;
    /**
     * Shared across calls and overwritten on every getView, so it only refers to the row currently
     * being bound.
     */
    InternalAppInfoHolder holder;
    String TAG = "InternalAppListArrayAdapter";

    public InternalAppListArrayAdapter(Context context, int resource, String[] objects)
    {
        super(context, resource, objects);
        ctx = context;
        appLabelsArray = objects;
        rowLayoutId = resource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if(row == null)
        {
            // The cast means the adapter must be built with an Activity context; otherwise a
            // ClassCastException is thrown here.
            LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
            row = inflater.inflate(rowLayoutId, parent, false);

            holder = new InternalAppInfoHolder();
            holder.name = (TextView)row.findViewById(R.id.appName);
            holder.icon = (ImageView)row.findViewById(R.id.appIcon);

            row.setTag(holder);

            Log.v(TAG, "App name: " + row.findViewById(R.id.appName));
            Log.v(TAG, "App name: " + row.findViewById(R.id.appIcon));
        }
        else
        {
            holder = (InternalAppInfoHolder)row.getTag();
        }

// 		CODE TO POPULATE LIST OF THE APPLICATION.
        String appName = appLabelsArray[position];
        // The icon array is indexed by the label position, so it needs at least as many entries as
        // appLabelsArray, or this throws ArrayIndexOutOfBoundsException.
        Drawable appIcon = ctx.getResources().getDrawable(AppUtility.activity_icon_array[position]);
        holder.name.setText(appName);
        holder.icon.setBackgroundDrawable(appIcon);
        return row;
    }
}
