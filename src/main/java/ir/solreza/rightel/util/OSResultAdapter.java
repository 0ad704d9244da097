/*
 * Binds an array of OSResultItem records to list rows that show mobile, date, state and type.
 * Tapping a row opens a full-screen popup with the rest of that item's fields. The adapter keeps
 * its own reference to the array and reads items from it by position. It needs the owning
 * SupportOnlineFragment for its activity, which is used for inflating, and to receive each popup
 * through setPopup. Pin code and serial are filled in only for items that carry a non-empty pin
 * code.
 */
package ir.solreza.rightel.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.solreza.rightel.R;
import ir.solreza.rightel.fragments.SupportOnlineFragment;
import ir.solreza.rightel.model.OSResultItem;

public class OSResultAdapter extends ArrayAdapter<OSResultItem> {
    private final SupportOnlineFragment fragment;
    private final OSResultItem[] values;

    public OSResultAdapter(SupportOnlineFragment fragment,
                           OSResultItem[] values) {
        // Calls getActivity on the fragment, so the fragment must already be attached to an
        // activity when the adapter is built.
        super(fragment.getActivity().getBaseContext(), R.layout.fragment_os_result_item, values);
        this.fragment = fragment;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row and gives it its own click listener that captures the
        // item at this position.
        final View rowView = inflater.inflate(R.layout.fragment_os_result_item, parent, false);
        TextView mobile = (TextView) rowView.findViewById(R.id.mobile);
        TextView date = (TextView) rowView.findViewById(R.id.date);
        TextView state = (TextView) rowView.findViewById(R.id.state);
        TextView type = (TextView) rowView.findViewById(R.id.type);

        // position indexes the array passed to the constructor, so it must stay within that
        // array's length.
        final OSResultItem item = values[position];

        mobile.setText(item.getMobile());
        date.setText(item.getDate());
        state.setText(item.getState());
        type.setText(item.getType());

        // Show the full details of the item in a popup
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so layout parameters on the popup layout's root are not
                // applied. The window itself is sized to match its parent and is created
                // non-focusable.
                View popupView = inflater.inflate(R.layout.fragment_os_result_item_popup, null);
                final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                TextView mobile = (TextView) popupView.findViewById(R.id.mobile);
                TextView operator = (TextView) popupView.findViewById(R.id.operator);
                TextView type = (TextView) popupView.findViewById(R.id.type);
                TextView date = (TextView) popupView.findViewById(R.id.date);
                TextView price = (TextView) popupView.findViewById(R.id.price);
                TextView state = (TextView) popupView.findViewById(R.id.state);

                mobile.setText(item.getMobile());
                operator.setText(item.getOperator());
                type.setText(item.getType());
                date.setText(item.getDate());
                price.setText(item.getPrice());
                state.setText(item.getState());

                // When the pin code is null or empty, the pin and serial views keep whatever
                // visibility the popup layout gives them.
                if (item.getPinCode() != null && !item.getPinCode().equals("")) {
                    TextView pinCode = (TextView) popupView.findViewById(R.id.pinCode);
                    TextView pinSerial = (TextView) popupView.findViewById(R.id.pinSerial);
                    pinCode.setText(item.getPinCode());
                    pinSerial.setText(item.getPinSerial());
                    popupView.findViewById(R.id.pin_title).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.serial_title).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.pin_detail).setVisibility(View.VISIBLE);
                    popupView.findViewById(R.id.serial_detail).setVisibility(View.VISIBLE);
                }

                // Tapping the surrounding container or the close control both dismiss the same
                // popup window.
                popupView.findViewById(R.id.popup_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });


                popupView.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });

                // Handed to the fragment before it is shown.
                fragment.setPopup(popupWindow);

                // Centered in the window that holds the tapped row, with no offset.
                popupWindow.showAtLocation(rowView, Gravity.CENTER, 0, 0);
            }
        });
        return rowView;
    }

}
