/*
 * Binds each ordered item of a confirmed order into a summary row: a shortened name, the quantity,
 * the image, the price with a currency prefix, and the detail text. Rows are read by position from
 * the list passed in, and the list is not changed.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.InterfacekdDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.util.FormatPrice;
import com.zenlenor.mostaza.util.StringUtils;

import java.util.List;

public class CombosSuccessAdapter extends RecyclerView.Adapter<CombosSuccessAdapter.ViewHolder> {
    private Context context;
    private List<InterfacekdDTO> products;

    public CombosSuccessAdapter(Context context, List<InterfacekdDTO> products) {
        this.context = context;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_resume_confirm_order_succes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InterfacekdDTO product = products.get(position);
        String productName = product.getItkd_name();
        String truncatedName = StringUtils.truncateName(productName);
        holder.textViewComboName.setText(truncatedName);
        // This view shows the quantity, not the price. A quantity of 2 is shown as "x2".
        holder.textViewPrice_succes.setText("x" + product.getItkd_quantity());

        String imageURL = product.getItkd_image();
        // Image paths that already contain "http" are used as is. Any other path is treated as
        // relative and prefixed with the e-commerce image base, so "combo.png" becomes the base
        // followed by "combo.png".
        String fullImageURL = imageURL.contains("http") ? imageURL : BaseServiceGenerator.getBaseEcommerceImageUrl() + imageURL;
        Glide.with(context).load(fullImageURL).into(holder.image_item_succes);
        // The numeric price is turned into a string before formatting. The text view named for
        // quantity then receives the country currency followed by that formatted price.
        String formattedPrice = FormatPrice.formatPrice(String.valueOf(product.getItkd_price()));
        holder.textViewquatity.setText(BaseServiceGenerator.getCountryCurrency() + formattedPrice);
        // The item's detail text goes into the description view unchanged, with no truncation or
        // formatting here.
        holder.withAdditionBool_description.setText(product.getItkd_detail());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up each row view once, when the holder is created, so binding only has to set values
     * on cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image_item_succes;
        TextView textViewComboName, textViewPrice_succes, textViewquatity, withAdditionBool_description;

        public ViewHolder(View itemView) {
            super(itemView);
            image_item_succes = itemView.findViewById(R.id.image_item_succes);
            textViewComboName = itemView.findViewById(R.id.textViewComboName);
            textViewPrice_succes = itemView.findViewById(R.id.textViewPrice_succes);
            textViewquatity = itemView.findViewById(R.id.textViewquatity);
            withAdditionBool_description = itemView.findViewById(R.id.withAdditionBool_description);
        }
    }
}
