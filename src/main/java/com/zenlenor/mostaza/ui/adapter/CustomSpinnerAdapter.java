/*
 * Renders payment methods in a spinner, using the same custom row for the closed view and for the
 * dropdown, each showing the method's name.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.PaymentMethodItem;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<PaymentMethodItem> {

    private List<PaymentMethodItem> mList;
    private Context mContext;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, List<PaymentMethodItem> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // Kept so getCustomView can read items by position; it is the same list object handed to
        // ArrayAdapter.
        mList = objects;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getCustomView(position, cnvtView, prnt);
    }
    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);
    }
    /**
     * Ignores convertView and inflates a fresh row on each call, so nothing from a recycled view
     * needs resetting; the textViewResourceId from the constructor is not used here.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mySpinner = inflater.inflate(R.layout.item_payment_method_cards, parent, false);

        TextView tvCountry = mySpinner.findViewById(R.id.tvCountry);
        tvCountry.setText(mList.get(position).getName());

        return mySpinner;
    }
}
