/*
 * Binds a list of MenuItemsDTO into rows inflated from item_combo_expanded_horizontal. Each row
 * shows the item's image, loaded from the ecommerce image base URL plus the item's image path,
 * along with its name and price. View lookups happen once per holder, and each bind only sets
 * content.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;

import java.util.List;

public class HorizontalComboAdapter extends RecyclerView.Adapter<HorizontalComboAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list reference and getItemCount reads its size every
     * time, so changes to that list appear after the adapter is notified.
     */
    private List<MenuItemsDTO> menuItemsList;

    public HorizontalComboAdapter(List<MenuItemsDTO> menuItemsList) {
        this.menuItemsList = menuItemsList;
    }

    /**
     * Static, because it needs nothing from the adapter. The views are found once here, so binds
     * do no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageComboHorizontal;
        TextView textViewComboHorizontal;
        TextView textViewEndComboHorizontal;
        RadioButton radioButtonRightComboHorizontal;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageComboHorizontal = itemView.findViewById(R.id.imageComboHorizontal);
            textViewComboHorizontal = itemView.findViewById(R.id.textViewComboHorizontal);
            textViewEndComboHorizontal = itemView.findViewById(R.id.textViewEndComboHorizontal);
            radioButtonRightComboHorizontal = itemView.findViewById(R.id.radioButtonRightComboHorizontal);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_combo_expanded_horizontal, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MenuItemsDTO menuItemsDTO = menuItemsList.get(position);

        // The URL is a plain concatenation with no separator added between base and path. The same
        // drawable is shown while loading and on failure, and Glide.with(itemView) ties the
        // request to the view's lifecycle.
        Glide.with(holder.itemView)
                .load(BaseServiceGenerator.getBaseEcommerceImageUrl()+ menuItemsDTO.getImageUrl())
                .placeholder(R.drawable.mostazam)
                .error(R.drawable.mostazam)
                .into(holder.imageComboHorizontal);

        holder.textViewComboHorizontal.setText(menuItemsDTO.getName());

        holder.textViewEndComboHorizontal.setText(menuItemsDTO.getPrice());

    }

    @Override
    public int getItemCount() {
        return menuItemsList.size();
    }
}
