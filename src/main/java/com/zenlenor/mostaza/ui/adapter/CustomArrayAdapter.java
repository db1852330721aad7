/*
 * Supplies dropdown rows of plain text suggestions, each inflated from a custom layout and given a
 * white layered background.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenor.mostaza.R;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;

    public CustomArrayAdapter(Context context, List<String> suggestions) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's.
        super(context, 0, suggestions);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates only when there is none, taking
        // the parent's layout params without adding the row to it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dropdown_item_directions, parent, false);
        }

        TextView textViewItem = convertView.findViewById(R.id.text_view_item);
        textViewItem.setText(getItem(position));

        LinearLayout layout = convertView.findViewById(R.id.suggestive_directions);
        // Three 1-pixel white rectangles are stacked into one LayerDrawable, with no insets set on
        // the layers. A new drawable is built on every call, even for a reused row, and it
        // replaces the layout's previous background.
        ShapeDrawable top = new ShapeDrawable(new RectShape());
        top.setIntrinsicHeight(1);
        top.setPadding(0, 0, 0, 0);
        top.getPaint().setColor(Color.WHITE);
        ShapeDrawable borderedBlue1 = new ShapeDrawable(new RectShape());
        borderedBlue1.setIntrinsicWidth(1);
        borderedBlue1.setPadding(0, 0, 0, 0);
        borderedBlue1.getPaint().setColor(Color.WHITE);
        ShapeDrawable borderedBlue2 = new ShapeDrawable(new RectShape());
        borderedBlue2.setIntrinsicWidth(1);
        borderedBlue2.setPadding(0, 0, 0, 0);
        borderedBlue2.getPaint().setColor(Color.WHITE);

        Drawable[] shapes = {
                top,
                borderedBlue1,
                borderedBlue2
        };
        LayerDrawable layerList = new LayerDrawable(shapes);
        layout.setBackground(layerList);

        return convertView;
    }
}
