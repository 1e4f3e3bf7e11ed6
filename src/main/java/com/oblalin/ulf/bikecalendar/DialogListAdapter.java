/*
 * Fills each row of a bike dialog list with a name and an availability text, taken from two
 * parallel arrays at the same position. Recycled rows are reused through a ViewHolder stored in
 * the view's tag.
 */
package com.oblalin.ulf.bikecalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.oblalin.ulf.R;

public class DialogListAdapter extends ArrayAdapter
{
    private String[] m_bikes;
    private String[] m_availability;

    public DialogListAdapter(Context context, int resource, String[] bikeNames, String[] availability)
    {
        super(context, resource, bikeNames);

        m_bikes = bikeNames;
        m_availability = availability;
    }

    public DialogListAdapter(Context context, int resource, String[] objects)
    {
        // Supplies an availability array of nulls with the same length, so each row shows only the
        // name.
        this(context, resource, objects, new String[objects.length]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        ViewHolder holder;
        // A row is inflated only when none is recycled; the holder caches both TextViews so later
        // calls skip findViewById.
        if (convertView == null)
        {
            v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_all_bikes_listitem, null);

            holder = new ViewHolder();

            holder.bikeName = (TextView) v.findViewById(R.id.bike_name);
            holder.bikeAvailability = (TextView) v.findViewById(R.id.availability);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)v.getTag();
        }

        holder.bikeName.setText(m_bikes[position]);
        // The availability array must be at least as long as the names array, because positions
        // come from the names given to the superclass.
        holder.bikeAvailability.setText(m_availability[position]);

        return v;
    }

    static class ViewHolder
    {
        TextView bikeName, bikeAvailability;
    }
}
