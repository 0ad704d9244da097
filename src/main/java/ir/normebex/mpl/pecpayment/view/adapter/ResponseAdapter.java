/*
 * Renders CardEntry key/value pairs, one row per entry, in the item_list_final_response layout.
 * The list passed in is kept by reference, so getCount and getView read the caller's current
 * contents.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.CardEntry;

import java.util.List;

public class ResponseAdapter extends BaseAdapter {

    /**
     * Changes made to this list show up in getCount and getView once the list view lays out its
     * rows again.
     */
    public List<CardEntry> items;
    // Convert view handed to the most recent getView call
    public View lastConvertView;
    private Activity activity;
    private Context context;

    public ResponseAdapter(Activity activity, Context context, List<CardEntry> items) {
        this.activity = activity;
        this.items = items;
        this.context = context;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public CardEntry getResponse(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getResponse(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recorded before any inflation, so it is null when this call had to inflate a fresh row.
        lastConvertView = convertView;
        View view = convertView;
        if (view == null) {
            // With no parent given, the layout root's own layout attributes are dropped.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_final_response, null);
        }
        TextView textViewKey1 = (TextView) view.findViewById(R.id.ResponseKey);
        TextView textViewValue1 = (TextView) view.findViewById(R.id.ResponseValue);
        textViewKey1.setText(items.get(position).getKey());
        textViewValue1.setText(items.get(position).getValue());
        return view;
    }
}
