/*
 * Shows the items a coupon lets the user pick and tracks how many units of each are chosen. The
 * total is capped by productsQuantity, and each item is capped by its own quantity. Selections
 * live in selectedItems as one entry per unit. totalClicks counts units across all rows, and each
 * holder's clickCount mirrors its own row. Every change calls validateAllArticlesSelected on the
 * owning fragment, which can read the result through getSelectedItems and getTotalSelectedItems.
 * The first tap on a row's badge picks one unit and shows plus and minus buttons, which fold back
 * after two seconds.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ExpandableItemDTO;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;

import java.util.ArrayList;
import java.util.List;

public class CouponsOrderTypeAdapter extends RecyclerView.Adapter<CouponsOrderTypeAdapter.ViewHolder> {
    public boolean changeColorOK = false;
    List<ExpandableItemDTO> itemList = new ArrayList<>();
    private List<MenuItemIngredientDTO> menuItemIngredien;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuItemsDTO> menuItems;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemsDTO> couponOrderTypes;
    private List<List<MenuItemsDTO>> itemListList;
    private Context context;
    private List<String> articleNames;
    private boolean hasCombo = false;
    private boolean hasAdditions = false;
    private boolean canConfigureIngredients = false;
    private boolean canEditIngredients = false;
    private String id;
    /**
     * Counts the units chosen across all rows. Each handler changes it in the same step as it adds
     * to or removes from selectedItems.
     */
    private int totalClicks = 0;
    private List<IngredientsDTO> ingredients;
    /**
     * Kept as text and parsed on every tap, so it must hold a whole number. A value of "3" caps
     * the total at three units.
     */
    private String productsQuantity;
    /**
     * May hold the same item several times, once per unit, so an item picked twice appears twice.
     */
    private List<MenuItemsDTO> selectedItems = new ArrayList<>();
    private DetailsOrderCuponsFragment detailsOrderCuponsFragment;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;

    // Constructor accepting a list of coupon order types
    public CouponsOrderTypeAdapter(List<MenuItemsDTO> couponOrderTypes, String productsQuantity, DetailsOrderCuponsFragment detailsOrderCuponsFragment) {
        this.couponOrderTypes = couponOrderTypes;
        this.productsQuantity = productsQuantity;

        this.detailsOrderCuponsFragment = detailsOrderCuponsFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout for each item in the RecyclerView
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_coupons_order_type, parent, false);
        return new ViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        MenuItemsDTO couponOrderType = couponOrderTypes.get(position);
        // Holders are recycled, so the count is rebuilt from selectedItems on every bind. With
        // selections A, B, A, the row for A shows 2.
        holder.clickCount = 0;
        for (MenuItemsDTO selectedItem : selectedItems) {
            if (selectedItem.getId().equals(couponOrderType.getId())) {
                holder.clickCount++;
            }
        }
        holder.tvQuantity.setText(String.valueOf(holder.clickCount));
        // Binding always starts collapsed: the badge is visible and the plus/minus controls are
        // hidden, whatever state the recycled holder was in.
        holder.radioButtonEcommerceCoupons.setVisibility(View.VISIBLE);
        holder.addSubtractCoupons.setVisibility(View.GONE);
        if (holder.clickCount > 0) {
            holder.radioButtonEcommerceCoupons.setTextColor(Color.WHITE);
            holder.radioButtonEcommerceCoupons.setBackgroundResource(R.drawable.border_red_rectangular);
            holder.radioButtonEcommerceCoupons.setText(String.valueOf(holder.clickCount));
        } else {
            holder.radioButtonEcommerceCoupons.setBackgroundResource(R.drawable.add_is_suggestive);
            holder.radioButtonEcommerceCoupons.setText("");
        }
        holder.textViewRightOfImage.setText(couponOrderType.getName());
        String imageURL = couponOrderType.getImageUrl();
        // The image path is always prefixed with the e-commerce image base, so paths here must be
        // relative.
        String fullImageURL = BaseServiceGenerator.getBaseEcommerceImageUrl() + imageURL;
        Glide.with(holder.itemView.getContext())
                .load(fullImageURL)
                .into(holder.imageViewLeftMargin);
        holder.radioButtonEcommerceCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is acted on while the total is under the limit, or if this row already has
                // units so its controls can be reopened. With a limit of 3 and 3 units chosen, an
                // empty row ignores taps, while a selected row still expands.
                if (totalClicks < Integer.parseInt(productsQuantity) || holder.clickCount > 0) {
                    // Only the first tap on an empty row adds a unit. Taps on a row that already
                    // has units just show the controls again.
                    if (holder.clickCount == 0) {
                        totalClicks++;
                        holder.clickCount++;
                        holder.radioButtonEcommerceCoupons.setTextColor(Color.WHITE);
                        holder.radioButtonEcommerceCoupons.setBackgroundResource(R.drawable.border_red_rectangular);
                        holder.radioButtonEcommerceCoupons.setText(String.valueOf(holder.clickCount));
                        holder.tvQuantity.setText(String.valueOf(holder.clickCount));
                        selectedItems.add(couponOrderType);

                        detailsOrderCuponsFragment.validateAllArticlesSelected();
                    }
                    holder.radioButtonEcommerceCoupons.setVisibility(View.GONE);
                    holder.addSubtractCoupons.setVisibility(View.VISIBLE);
                    // The no-argument Handler posts to the calling thread's looper, here the main
                    // thread, and collapses the controls after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the holder has been rebound to another position in the meantime,
                            // the delayed collapse is skipped so it does not alter an unrelated
                            // row.
                            if (holder.getAdapterPosition() != position) {
                                return;
                            }
                            holder.radioButtonEcommerceCoupons.setVisibility(View.VISIBLE);
                            holder.addSubtractCoupons.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            }
        });


        holder.subtractBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when minus is tapped at zero, so no counter goes negative.
                if (holder.clickCount <= 0) {
                    return;
                }
                totalClicks--;
                holder.clickCount--;
                holder.radioButtonEcommerceCoupons.setText(String.valueOf(holder.clickCount));
                holder.tvQuantity.setText(String.valueOf(holder.clickCount));
                int indexToRemove = -1;
                int i = 0;
                // Keeps the index of the last entry with this item's id, so exactly one unit is
                // removed. For example, [A, B, A] becomes [A, B].
                for (MenuItemsDTO selectedItem : selectedItems) {
                    // Verificar si se encontró la id igual al ID del ítem actual
                    if (selectedItem.getId().equals(couponOrderType.getId())) {
                        indexToRemove = i;
                    }
                    i++;
                }

                // Eliminar el elemento de la lista
                if (indexToRemove >= 0) {
                    selectedItems.remove(indexToRemove);
                }
                // Called after the list is updated, so the fragment sees the new selection.
                detailsOrderCuponsFragment.validateAllArticlesSelected();
                // Check if clickCount is 0
                if (holder.clickCount == 0) {
                    // Change background resource of radioButtonEcommerceCoupons
                    holder.radioButtonEcommerceCoupons.setBackgroundResource(R.drawable.add_is_suggestive);
                    // When the count is back at zero, the row returns to its empty badge and the
                    // controls close at once, without waiting for the delayed collapse.
                    holder.radioButtonEcommerceCoupons.setVisibility(View.VISIBLE);
                    holder.radioButtonEcommerceCoupons.setText("");
                    holder.addSubtractCoupons.setVisibility(View.GONE);
                }
            }
        });
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus needs room under both caps: the overall limit and this item's own quantity.
                // With a limit of 4 and 2 units chosen overall, an item with quantity 1 that
                // already has its 1 unit ignores the tap.
                if (totalClicks < Integer.parseInt(productsQuantity) && holder.clickCount < couponOrderType.getQuantity()) {
                    totalClicks++;
                    holder.clickCount++;
                    holder.radioButtonEcommerceCoupons.setTextColor(Color.WHITE);
                    holder.radioButtonEcommerceCoupons.setBackgroundResource(R.drawable.border_red_rectangular);
                    holder.radioButtonEcommerceCoupons.setText(String.valueOf(holder.clickCount));
                    holder.tvQuantity.setText(String.valueOf(holder.clickCount));
                    selectedItems.add(couponOrderType);
                    detailsOrderCuponsFragment.validateAllArticlesSelected();
                }
            }
        });
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller also affect later
     * counts and removals.
     */
    public List<MenuItemsDTO> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns the running unit total kept by the three click handlers.
     */
    public int getTotalSelectedItems() {
        return totalClicks;
    }


    @Override
    public int getItemCount() {
        return couponOrderTypes.size();
    }


    /**
     * clickCount caches the units chosen for the row currently bound and is recounted on every
     * bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewLeftMargin;
        TextView textViewRightOfImage;
        TextView radioButtonEcommerceCoupons, tvQuantity;
        int clickCount = 0;
        private LinearLayout addSubtractCoupons;
        private Button subtractBtn;
        private Button addBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewLeftMargin = itemView.findViewById(R.id.imageViewLeftMargin);
            textViewRightOfImage = itemView.findViewById(R.id.textViewRightOfImage);
            radioButtonEcommerceCoupons = itemView.findViewById(R.id.radioButtonEcommerceCoupons);
            addSubtractCoupons = itemView.findViewById(R.id.addSubtractCoupons);
            subtractBtn = itemView.findViewById(R.id.subtractBtn);
            addBtn = itemView.findViewById(R.id.addBtn);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);


        }
    }
}
