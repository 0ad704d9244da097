/*
 * Shows a list of CardInfo rows, each with bank name, card number and bank logo, through an
 * ArrayAdapter. The constructor copies the given list into items, and getCount, getCard, getItem
 * and getView all read that copy by position, so rows follow the order the list had at
 * construction time.
 */
package ir.normebex.mpl.pecpayment.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.normebex.mpl.pecpayment.R;
import ir.normebex.mpl.pecpayment.model.entity.CardInfo;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends ArrayAdapter {
    private final Context context;
    private final int layoutResId;
    /**
     * Copy made in the constructor; every position lookup reads this list, not the list handed to
     * the superclass.
     */
    private final List<CardInfo> items;
    private final List<CardInfo> filteredItems;
    private final List<CardInfo> originalItems;

    public CardAdapter(Context context, int viewResourceId, List cardInfos) {
        super(context, viewResourceId, cardInfos);
        this.context = context;
        this.layoutResId = viewResourceId;
        items = new ArrayList<>(cardInfos);
        originalItems = new ArrayList<>(cardInfos);
        filteredItems = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    public CardInfo getCard(int position) {

        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCard(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, so the third card has id 2.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            if (view == null) {
                // The cast requires context to be an Activity; if it is not, the catch below
                // prints the error and the still-null view is returned.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(layoutResId, parent, false);
            }
            CardInfo spItem = getCard(position);
            TextView nameSpinner = (TextView) view.findViewById(R.id.bank_name);
            TextView infoSpinner = (TextView) view.findViewById(R.id.crd_no);
            ImageView logoSpinner = (ImageView) view.findViewById(R.id.bank_logo);
            nameSpinner.setText(spItem.getBankName());
            infoSpinner.setText(spItem.getCardNumber());
            logoSpinner.setImageResource(spItem.getBankLogo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
