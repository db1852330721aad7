/*
 * Shows order summaries in a RecyclerView, one item_order_resume row per TransactionDetailDTO.
 * Each bind styles the state badge by whether the order is delivered, picks a title from the
 * pickup type, and formats the total and the product count. Tapping a row opens
 * DetailOrderActivity with the customer order number as the "orderId" extra. The adapter reads
 * from the list object the caller passed in, and setData refills that same list before redrawing
 * every row.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.activity.DetailOrderActivity;
import com.zenlenor.mostaza.util.FormatPrice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TotalOrdersAdapter extends RecyclerView.Adapter<TotalOrdersAdapter.TotalOrderViewHolder> {
    /**
     * Held by reference, so the caller's list and this one are the same object, and setData
     * changes both.
     */
    private List<TransactionDetailDTO> transactionDetailsList;
    /**
     * Used to inflate rows, resolve colors and launch the detail screen.
     */
    private Context context;

    public TotalOrdersAdapter(Context context, List<TransactionDetailDTO> transactionDetailsList) {
        this.context = context;
        this.transactionDetailsList = transactionDetailsList;
    }

    @NonNull
    @Override
    public TotalOrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_resume, parent, false);
        return new TotalOrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TotalOrdersAdapter.TotalOrderViewHolder holder, int position) {
        TransactionDetailDTO transactionDetail = transactionDetailsList.get(position);
        holder.bind(transactionDetail);
        // A new listener is set on every bind, so a recycled row opens the order it shows now, not
        // the one bound before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String itkCustomerOrderNumber = transactionDetail.getItk_customerordernumber();
                Intent intent = new Intent(context, DetailOrderActivity.class);
                // The order number travels under the key "orderId", so the receiving screen has to
                // read that key.
                intent.putExtra("orderId", itkCustomerOrderNumber);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return transactionDetailsList.size();
    }


    /**
     * Clears the held list, copies listOrders into it and redraws every row; an empty listOrders
     * leaves no rows, and a null one throws from addAll after the old rows are already cleared.
     */
    public void setData(List<TransactionDetailDTO> listOrders) {
        transactionDetailsList.clear();
        transactionDetailsList.addAll(listOrders);
        notifyDataSetChanged();
    }

    public class TotalOrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumberOrder;
        TextView tvDate;
        TextView tvTypeOrder;
        TextView tvTotal;
        TextView tvTotalProducts;
        TextView tvState;
        TextView tv_type_order_title;

        public TotalOrderViewHolder(View itemView) {
            super(itemView);

            // Field names differ from the view ids: tvTypeOrder is bound to tv_place.
            tvTypeOrder = itemView.findViewById(R.id.tv_place);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvState = itemView.findViewById(R.id.tv_state);
            tvTotal = itemView.findViewById(R.id.tv_total);
            tvTotalProducts = itemView.findViewById(R.id.tv_total_products);
            tv_type_order_title = itemView.findViewById(R.id.tv_type_order_title);

        }


        public void bind(TransactionDetailDTO transactionDetail) {

            // Comes back as "" when the pickup time is null or does not parse, so a delivered row
            // can show an empty date.
            String date = formatDateTime(transactionDetail.getItk_pickuptime());
            String time = formatTime(transactionDetail.getItk_pickuptime());
            String deliveryTime = transactionDetail.getItk_deliveryTime();

            // With the constant first, a null state takes the else branch instead of throwing.
            // Both branches set the text, background, color and date, so a recycled row never
            // keeps the previous order's styling.
            if ("Entregado".equals(transactionDetail.getItk_estado())) {
                tvTypeOrder.setText(transactionDetail.getItk_estadodescripcion());

                // Background and text color are set together so the badge stays readable: white on
                // green here, black on yellow below.
                tvState.setBackgroundResource(R.drawable.background_green_corner_radius);
                tvState.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvDate.setText(date);
            } else {
                tvTypeOrder.setText(transactionDetail.getItk_estadodescripcion());
                tvState.setBackgroundResource(R.drawable.background_yellow_corner_radius);
                tvState.setTextColor(ContextCompat.getColor(context, R.color.colorBlack01));
                tvDate.setText("Pedido #" + transactionDetail.getItk_customerordernumber());

            }

            // Only these three exact values set the title. Any other value clears the text, and a
            // null value throws NullPointerException.
            switch (transactionDetail.getItk_pickup()) {
                case "Delivery":
                    tv_type_order_title.setText("Pedido por Delivery");
                    break;
                case "Comer en el local":
                    tv_type_order_title.setText("Pedido para Comer en el Local");

                    break;
                case "Para llevar":
                    tv_type_order_title.setText("Pedido para llevar");
                    break;
                default:
                    tv_type_order_title.setText("");
                    break;
            }


            tvState.setText(transactionDetail.getItk_estado());
            // The total is the country currency prefix followed by FormatPrice's output for the
            // amount's string form.
            String total = FormatPrice.formatPrice(String.valueOf(transactionDetail.getItk_importe()));
            tvTotal.setText(BaseServiceGenerator.getCountryCurrency() + total);
            // parseInt compares numerically, so "1" and "01" both give "producto", while the raw
            // string is what gets shown. A null or non-numeric count throws NumberFormatException.
            String productos = Integer.parseInt(transactionDetail.getItk_totalProducts()) == 1 ? "producto" : "productos";
            tvTotalProducts.setText("(" + transactionDetail.getItk_totalProducts() + " " + productos + ")");


        }

        /**
         * Turns "yyyy-MM-dd HH:mm:ss" into e.g. "13:00 hs", or "" for null or on ParseException. Unlike
         * formatDateTime, no other exception is caught here.
         */
        private String formatTime(String pickUpTime) {
            if (pickUpTime == null) return "";
            try {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = originalFormat.parse(pickUpTime);
                // 'hs' is quoted so it prints as literal text after the time.
                SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());

                return targetFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Unlike formatTime, this catches every Exception, so a null pickup time also yields "":
         * parse throws NullPointerException on null. Month names follow Locale.getDefault(), so
         * the "de" is fixed but the language of the month is not.
         */
        private String formatDateTime(String pickUpTime) {
            try {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = originalFormat.parse(pickUpTime);

                if (date != null) {
                    // Formato final deseado: "8 de abril  •  13:00 hs."
                    SimpleDateFormat targetFormat = new SimpleDateFormat("d 'de' MMMM", Locale.getDefault());
                    // The U+2022 bullet has two spaces on each side.
                    String formattedDate = targetFormat.format(date) + "  \u2022  " + new SimpleDateFormat("HH:mm 'hs.'", Locale.getDefault()).format(date);
                    return formattedDate;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}
