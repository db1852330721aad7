/*
 * Renders an order summary with one read-only row per OrderItemDTO, showing the name, quantity,
 * line total with a currency prefix, and a details text. The list is held by reference, so a
 * caller that changes it must notify the adapter for the rows to update. The rows have no click
 * handling.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.util.FormatPrice;

import java.util.List;

public class ResumeDetailAdapter extends RecyclerView.Adapter<ResumeDetailAdapter.ViewHolder> {

    private Context mContext;
    private List<OrderItemDTO> mOrderItemList;

    public ResumeDetailAdapter(Context context, List<OrderItemDTO> orderItemList) {
        mContext = context;
        mOrderItemList = orderItemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor instead of the parent's context.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_resume_details, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderItemDTO orderItem = mOrderItemList.get(position);

        holder.tvComboName.setText(orderItem.getName());
        // The line total is getTotalPrice multiplied by getCount. For example, 2500 and 3 give
        // 7500, which is turned into a string and passed to FormatPrice.
        String price = FormatPrice.formatPrice(String.valueOf(orderItem.getTotalPrice() * orderItem.getCount()));
        // The currency string from BaseServiceGenerator is put directly in front of the formatted
        // amount.
        holder.tvPriceResume.setText(BaseServiceGenerator.getCountryCurrency()+ price);
        // Shows the quantity as "x" followed by the count, for example "x3".
        holder.tvQuantity.setText("x" + orderItem.getCount());
        holder.tvDetails.setText(orderItem.getDetails());

    }

    @Override
    public int getItemCount() {
        return mOrderItemList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvQuantity;
        TextView tvComboName;
        TextView tvPriceResume;
        TextView tvDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvQuantity = itemView.findViewById(R.id.tvQuantity);
            tvComboName = itemView.findViewById(R.id.textViewComboName);
            tvPriceResume = itemView.findViewById(R.id.textViewPriceResume);
            // The details text goes into the view whose id is withAdditionBool.
            tvDetails = itemView.findViewById(R.id.withAdditionBool);
        }
    }
}
