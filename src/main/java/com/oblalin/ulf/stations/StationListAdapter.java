package com.oblalin.ulf.stations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.oblalin.ulf.R;
import com.oblalin.ulf.info.partners.detail.PartnerActivity;
import com.oblalin.ulf.stations.stationlistitem.StationListItem;
import com.oblalin.ulf.stations.stationlistitem.viewholders.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter to inflate different styles of the view.
 * There are 3 types of list items, each with a different function
 * {@see StationListItem} interface for more details
 */
public class StationListAdapter extends ArrayAdapter<StationListItem> {

    /**
     * Backing list shared with ArrayAdapter; m_posListItem mirrors it by index.
     */
    private ArrayList<StationListItem> m_listItem;
    /**
     * Position-to-item lookup. It stays correct only while items are added through addItem, which
     * keys each item by its index in m_listItem.
     */
    private HashMap<Integer, StationListItem> m_posListItem;
    private Activity m_ctx;

    /**
     * Maps each clickable row view to the title it currently shows; a recycled view overwrites its
     * entry on rebind.
     */
    private HashMap<View, String> m_viewString = new HashMap<>();

    private HashMap<Integer, ArrayList<String>> m_stationBike = new HashMap<>();

    /**
     * The constructor for the costume adapter from the ArrayAdapter
     * @param context context reference from the activity
     * @param textViewResourceId not used in this adapter, can pass anything
     * @param items list of StationListItem arraylist
     */
    public StationListAdapter(Activity context, int textViewResourceId, ArrayList<StationListItem> items) {
        super(context, textViewResourceId, items);

        m_ctx = context;
        m_listItem = items;
        m_posListItem = new HashMap<>();
        // Positions start at 0, matching ListView positions.
        int i = 0;

        // lets fill our hashmap with corresponding positions and list items
        for (StationListItem item : m_listItem) {
            m_posListItem.put(i, item);
            i++;
        }
    }

    /**
     * Adds item to the lisview
     * @param item StationListItem
     */
    public void addItem(StationListItem item) {
        m_listItem.add(item);
        // The key is the new item's index, e.g. the fourth item added is stored under 3.
        m_posListItem.put(m_listItem.size() - 1, item);
        notifyDataSetChanged();
    }

    /**
     * @return Returns the number of types of Views that will be created by this adapter
     */
    @Override
    public int getViewTypeCount() {
        // getItemViewType must return a value from 0 to this count minus 1, or ListView recycling
        // fails.
        return StationListItem.ListItemType.getTypeCount();
    }

    /**
     * @param position Position of the item whose data we want within the adapter's data set.
     * @return Get the type of View specified by convertView
     */
    @Override
    public int getItemViewType(int position) {
        return m_posListItem.get(position).getItemType().getTypeCode();
    }

    /**
     * The most important method of the adapter that inflates ListView with correct view layout
     * @param position position of the current listview item on the screen
     * @param convertView null or recycled view that can be used
     * @param parent viewgroup parent of this child, in this case listview
     * @return the view to display on the screen
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // get the item that we are about to show on the screen
        StationListItem item = m_posListItem.get(position);

        // if view is null (first time) inflating layout of specific type and customizing the item
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            // ListView only passes a convertView of the same view type, so a reused view always
            // has this item's layout and holder type. With a null parent, the root's layout params
            // from the XML are not applied.
            v = vi.inflate(item.getLayout(), null);
            holder = item.getViewHolder();

            // we call onCreateViewHolder equivalent of the viewholder to initiate the values
            holder.findValues(v);
            v.setTag(holder);
        } else { // if view has been initiated already, only set new values that the item requires
            holder = (ViewHolder) v.getTag();
        }

        if (item.isClickable()) {
            // remember the title shown in this view for the click listener
            m_viewString.put(v, item.getItemTitle());
            // A new listener is created on every bind; it reads the title from m_viewString at
            // click time, not at bind time.
            v.setOnClickListener(getItemClickListener(m_ctx));
        }
        // set the data to the title, list of bikes, station name etc. according to item type
        holder.setValues(m_posListItem.get(position));
        return v;
    }

    /**
     * We attach an onclick listener for the items that have the "more inflate"
     * @param ctx context required to start the activity
     * @return OnClickListener
     */
    private View.OnClickListener getItemClickListener(Context ctx) {
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, PartnerActivity.class);
                String title = m_viewString.get(v);
                // PartnerActivity receives the partner by its title only.
                intent.putExtra(m_ctx.getString(R.string.partner_name), title);
                m_ctx.startActivity(intent);
            }
        };
    }
}
