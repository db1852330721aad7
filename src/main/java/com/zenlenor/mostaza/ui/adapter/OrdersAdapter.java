/*
 * Lists past orders in a RecyclerView, and tapping a row opens DetailOrderFragment with that row's
 * customer order number as "order_id". Each row's holder shows the status badge, either the pickup
 * date or the order number, a title for the pickup type, the formatted total and the product
 * count. setData replaces the held list in place and redraws every row.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailOrderFragment;
import com.zenlenor.mostaza.util.FormatPrice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    private Context context;
    private List<TransactionDetailDTO> transactionDetailsList;

    /**
     * The list is held by reference, so setData clears and refills the caller's list too.
     */
    public OrdersAdapter(Context context, List<TransactionDetailDTO> transactionDetailsList) {
        this.context = context;
        this.transactionDetailsList = transactionDetailsList;
    }

    @NonNull
    @Override
    public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_resume, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        TransactionDetailDTO transactionDetailDTO = transactionDetailsList.get(position);
        holder.bind(transactionDetailDTO);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderId = transactionDetailDTO.getItk_customerordernumber();
                // The context given to the constructor must be an AppCompatActivity, or this cast
                // throws when a row is tapped.
                AppCompatActivity activity = (AppCompatActivity) context;
                DetailOrderFragment detailFragment = new DetailOrderFragment();

                Bundle args = new Bundle();
                args.putString("order_id", orderId);
                detailFragment.setArguments(args);

                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, detailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return transactionDetailsList.size();
    }

    public void setData(List<TransactionDetailDTO> transactionDetails) {
        this.transactionDetailsList.clear();
        this.transactionDetailsList.addAll(transactionDetails);
        notifyDataSetChanged();
    }

    /**
     * The holder is an inner, non-static class so that bind can reach the adapter's context for
     * colours.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvTypeOrder, tvDate, tvState, tvTotal, tvTotalProducts, tvNumberOrder, tv_type_order_title;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTypeOrder = itemView.findViewById(R.id.tv_place);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvState = itemView.findViewById(R.id.tv_state);
            tvTotal = itemView.findViewById(R.id.tv_total);
            tvTotalProducts = itemView.findViewById(R.id.tv_total_products);
            tv_type_order_title = itemView.findViewById(R.id.tv_type_order_title);
        }

        public void bind(TransactionDetailDTO transactionDetail) {
            String dateTime = formatDateTime(transactionDetail.getItk_pickuptime());
            String time = formatTime(transactionDetail.getItk_pickuptime());
            String deliveryTime = transactionDetail.getItk_deliveryTime();

            boolean isDelivery = "Delivery".equals(transactionDetail.getItk_pickup());

            // Only the exact status "Entregado" gets the green badge and the formatted pickup
            // date. Any other status gets the yellow badge, and the date line shows "Pedido #"
            // followed by the order number.
            if ("Entregado".equals(transactionDetail.getItk_estado())) {
                tvTypeOrder.setText(transactionDetail.getItk_estadodescripcion());
                tvState.setBackgroundResource(R.drawable.background_green_corner_radius);
                tvState.setTextColor(ContextCompat.getColor(context, R.color.white));
                tvDate.setText(dateTime);
            }else {
                tvTypeOrder.setText(transactionDetail.getItk_estadodescripcion());
                tvState.setBackgroundResource(R.drawable.background_yellow_corner_radius);
                tvState.setTextColor(ContextCompat.getColor(context, R.color.colorBlack01));
                tvDate.setText("Pedido #" + transactionDetail.getItk_customerordernumber());
            }

            // A pickup value that matches no case leaves the title as it was, so a recycled row
            // keeps its earlier text. A null pickup throws NullPointerException in a string
            // switch.
            switch (transactionDetail.getItk_pickup()) {
                case "Para llevar":
                    tv_type_order_title.setText("Pedido para llevar");
                    break;
                case "Comer en el local":
                    tv_type_order_title.setText("Pedido para Comer en el Local");
                    break;
                case "Delivery":
                    tv_type_order_title.setText("Pedido por Delivery");
                    break;
            }

            tvState.setText(transactionDetail.getItk_estado());
            tvTotal.setText(BaseServiceGenerator.getCountryCurrency() + FormatPrice.formatPrice(String.valueOf(transactionDetail.getItk_importe())));

            // Integer.parseInt throws on a non-numeric count. Only exactly 1 takes the singular,
            // so "1" shows "(1 producto)" and "3" shows "(3 productos)".
            int totalProducts = Integer.parseInt(transactionDetail.getItk_totalProducts());
            String productLabel = (totalProducts == 1) ? "producto" : "productos";
            tvTotalProducts.setText("(" + transactionDetail.getItk_totalProducts() + " " + productLabel + ")");
        }

        /**
         * Input must match "yyyy-MM-dd HH:mm:ss". An unparseable string gives "", and the output
         * is hour and minute followed by " hs", such as "14:07 hs".
         */
        private String formatTime(String pickuptime) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = inputFormat.parse(pickuptime);
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());
                return outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * The output is the day, "de", the month name in the default locale, a bullet and the
         * time. Catching Exception also turns a null input into "" instead of a crash.
         */
        private String formatDateTime(String pickuptime) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = inputFormat.parse(pickuptime);
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("d 'de' MMMM", Locale.getDefault());
                SimpleDateFormat outputTimeFormat = new SimpleDateFormat("HH:mm 'hs.'", Locale.getDefault());

                String formattedDate = outputDateFormat.format(date);
                String formattedTime = outputTimeFormat.format(date);

                return formattedDate + "  •  " + formattedTime;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
