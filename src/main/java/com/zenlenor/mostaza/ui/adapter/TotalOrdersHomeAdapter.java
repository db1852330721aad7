/*
 * Binds order summaries for the home screen, one item_order_resume_home row per
 * TransactionDetailDTO. Tapping a row opens DetailOrderActivity with the order number as
 * "orderId". Each view holder saves the layout's original place text and state background when it
 * is created. bind restores them for orders that don't override them, so recycled rows don't
 * inherit another order's look. The adapter reads from the list the caller passed in, and setData
 * refills that same list before redrawing.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class TotalOrdersHomeAdapter extends RecyclerView.Adapter<TotalOrdersHomeAdapter.TotalOrderHomeViewHolder> {
    /**
     * The same object the caller passed; setData mutates it in place.
     */
    private List<TransactionDetailDTO> transactionDetailsList;
    private Context context;

    public TotalOrdersHomeAdapter(Context context, List<TransactionDetailDTO> transactionDetailsList) {
        this.context = context;
        this.transactionDetailsList = transactionDetailsList;
    }

    @NonNull
    @Override
    public TotalOrderHomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_resume_home, parent, false);
        return new TotalOrderHomeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TotalOrdersHomeAdapter.TotalOrderHomeViewHolder holder, int position) {
        TransactionDetailDTO transactionDetail = transactionDetailsList.get(position);
        holder.bind(transactionDetail);
        // Set again on every bind, so a recycled row opens the order it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String itkCustomerOrderNumber = transactionDetail.getItk_customerordernumber();
                Intent intent = new Intent(context, DetailOrderActivity.class);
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
     * Clears the list, refills it and redraws all rows; a null argument throws only after the old
     * rows are gone.
     */
    public void setData(List<TransactionDetailDTO> listOrders) {
        transactionDetailsList.clear();
        transactionDetailsList.addAll(listOrders);
        notifyDataSetChanged();
    }

    public class TotalOrderHomeViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumberOrder;
        TextView tvDate;
        TextView tv_pickuptime_home;
        TextView tv_place_home;
        TextView tvTotal;
        TextView tvTotalProducts;
        TextView tvState;
        TextView tv_type_order_title;
        /**
         * Captured once from the inflated layout so bind can put them back after an earlier order
         * replaced them.
         */
        CharSequence defaultPlaceText;
        Drawable defaultStateBackground;

        public TotalOrderHomeViewHolder(View itemView) {
            super(itemView);

            tv_place_home = itemView.findViewById(R.id.tv_place_home);
            tvDate = itemView.findViewById(R.id.tv_date_home);
            tv_pickuptime_home = itemView.findViewById(R.id.tv_pickuptime_home);
            tvState = itemView.findViewById(R.id.tv_state_home);
            tvTotal = itemView.findViewById(R.id.tv_total_home);
            tvTotalProducts = itemView.findViewById(R.id.tv_total_products_home);
            tv_type_order_title = itemView.findViewById(R.id.tv_type_order_title);
            defaultPlaceText = tv_place_home.getText();
            defaultStateBackground = tvState.getBackground();

        }



        public void bind(TransactionDetailDTO transactionDetail) {
            // tvDate is written only after itk_Fecha parses. On ParseException it keeps what it
            // showed before, and since only ParseException is caught, a null Fecha throws.
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = format.parse(transactionDetail.getItk_Fecha());
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd 'de' MMMM", new Locale("es", "ES"));
                String outputDateString = outputFormat.format(date);
                // The row's date slot shows the order number, e.g. "Pedido #1234".
                tvDate.setText("Pedido #" + transactionDetail.getItk_customerordernumber());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // pickuptime para horarios de retirada
            try {

                // A pickup time ending in 13:00:00 becomes " 13:00hs", with a leading space and no
                // space before "hs". On ParseException the previous text stays.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = inputFormat.parse(transactionDetail.getItk_pickuptime());
                SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", new Locale("es", "ES"));
                String outputDateString = outputFormat.format(date);
                tv_pickuptime_home.setText(" " + outputDateString + "hs");
            } catch (ParseException e) {
                    e.printStackTrace();
                }

            // For Delivery, the place slot shows the state description and the pickup time is
            // hidden. Other types restore the layout's place text and show the time. A null pickup
            // type throws here.
            if (transactionDetail.getItk_pickup().equals("Delivery")) {
                tv_place_home.setText(transactionDetail.getItk_estadodescripcion());
                tv_pickuptime_home.setVisibility(View.GONE);
            } else {
                tv_place_home.setText(defaultPlaceText);
                tv_pickuptime_home.setVisibility(View.VISIBLE);
            }

            // There is no default case, so an unlisted pickup type leaves the title from the last
            // order bound to this row.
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
            }


            //validación de fondo para tv_state_home
            if ("CONFIRMADO".equals(transactionDetail.getItk_estado())) {

                tvState.setBackgroundResource(R.drawable.background_green_corner_radius);

            } else {
                tvState.setBackground(defaultStateBackground);
            }


            tvState.setText(transactionDetail.getItk_estado());
            String total = FormatPrice.formatPrice(String.valueOf(transactionDetail.getItk_importe()));
            tvTotal.setText(BaseServiceGenerator.getCountryCurrency() + total);
            // String equality, so only exactly "1" is singular: "01" reads "productos", and a null
            // count throws.
            String productos = transactionDetail.getItk_totalProducts().equals("1") ? "producto" : "productos";
            tvTotalProducts.setText("(" + transactionDetail.getItk_totalProducts() + " " + productos + ")");
        }




    }
}
