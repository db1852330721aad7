/*
 * Fills one row per InterfacekdDTO in a RecyclerView, showing its name, detail, price with the
 * country currency, quantity and image. A relative image path is prefixed with the base image URL
 * before Glide loads it. A zero-priced line with article code 4999 is relabeled as free shipping.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.InterfacekdDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.List;

public class ItemTotalOrdersAdapter extends RecyclerView.Adapter<ItemTotalOrdersAdapter.ItemViewHolder> {

    private Context mContext;
    private List<InterfacekdDTO> itemList;

    public ItemTotalOrdersAdapter(Context context, List<InterfacekdDTO> itemList) {
        this.mContext = context;
        this.itemList = itemList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_products, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        InterfacekdDTO item = itemList.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName;
        TextView tvDescription;
        TextView tvPrice;
        TextView tvTotalProduct;
        ImageView ivProductImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvProductName = itemView.findViewById(R.id.tv_title_product);
            tvDescription = itemView.findViewById(R.id.tv_description_product);
            tvPrice = itemView.findViewById(R.id.tv_total_price_item);
            tvTotalProduct = itemView.findViewById(R.id.tv_total_product);
            ivProductImage = itemView.findViewById(R.id.iv_product_image);
        }

        public void bind(InterfacekdDTO item) {
            tvProductName.setText(item.getItkd_name());
            tvDescription.setText(item.getItkd_detail());
            // The price is turned into a string first because FormatPrice works on text; the
            // currency symbol is put in front afterwards.
            String formattedPrice = FormatPrice.formatPrice(String.valueOf(item.getItkd_price()));
            tvPrice.setText(BaseServiceGenerator.getCountryCurrency()+formattedPrice);
            // Shows the quantity with an "x" in front, e.g. 3 is shown as "x3".
            tvTotalProduct.setText(String.valueOf("x"+item.getItkd_quantity()));

            // Any path without "http" in it is taken as relative, e.g. "img/a.png" becomes the
            // base image URL followed by "img/a.png".
            String imageUrl = item.getItkd_image();
            // Si la cadena no contiene "http", añadir la URL base al principio
            if (!imageUrl.contains("http")) {
                imageUrl =BaseServiceGenerator.getBaseEcommerceImageUrl() + imageUrl;
            }

            Glide.with(itemView.getContext())
                    .load(imageUrl)
                    .into(ivProductImage);

            // Runs after the name is set so that it overwrites it; it applies only when the code
            // is exactly "4999" and the price is not above zero.
            if(item.getItkd_codart().equals("4999") && !(item.getItkd_price()>0)){
                tvProductName.setText("Env\u00edo \u00a1GRATIS!");
            }

        }
    }
}
