/*
 * Shows a list of coupons in a RecyclerView and opens CuponDetailActivity when a row with a coupon
 * code is tapped. The holder looks up the row views and applies the theme colours once, when a row
 * is created. onBindViewHolder then fills the image, code and validity text for the coupon at that
 * position. It resets each field so a recycled row keeps nothing from a former coupon. The coupon
 * list is shared with the caller and changed in place by refreshData and clearData.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.ui.activity.CuponDetailActivity;
import com.zenlenor.mostaza.util.Constants;

import java.util.List;

public class CuponesAdapter extends RecyclerView.Adapter<CuponesAdapter.CuponItemHolder> {

    private Context context;
    /**
     * Same list object the caller passed in, not a copy, so changes made by refreshData and
     * clearData are seen by the caller too.
     */
    private List<CuponDTO> cuponDTOList;
    private final Resources resources;

    /**
     * Parsed once when the class loads; Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so a bad constant fails class initialization.
     */
    private static int mainColor = Color.parseColor(Constants.MAIN_COLOR);
    private static int fontColor = Color.parseColor(Constants.FONT_COLOR);


    public CuponesAdapter(Context context, List<CuponDTO> cupones) {
        super();

        resources = context.getResources();
        this.context = context;
        this.cuponDTOList = cupones;

    }

    /**
     * Copies the new items into the existing list rather than swapping the reference, then redraws
     * every row.
     */
    public void refreshData(List<CuponDTO> cupones) {

        cuponDTOList.clear();
        cuponDTOList.addAll(cupones);
        notifyDataSetChanged();
    }

    /**
     * Unlike refreshData, this does not call notifyDataSetChanged, so rows already on screen stay
     * until a later notify.
     */
    public void clearData() {

        cuponDTOList.clear();
    }

    @Override
    public CuponItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new CuponItemHolder(inflater.inflate(R.layout.item_cupon, null));
    }

    @Override
    public void onBindViewHolder(CuponItemHolder holder, int position) {

        // Colours are set again on every bind; below API 21 only the image background is set, from
        // the colorPrimary resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.ivCupon.setBackgroundColor(mainColor);
            holder.tvCode.setTextColor(mainColor);
            holder.tvDate.setTextColor(mainColor);

        } else {
            holder.ivCupon.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        }


        if (holder.ivCupon == null)
            return;

        final CuponDTO cuponDTO = cuponDTOList.get(position);

        if (cuponDTO.getPromoDTO() != null && cuponDTO.getPromoDTO().getCode() != null) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.beneficios_vacio);

            String url = cuponDTO.getPromoDTO().getImageUrl();
            if (url != null && !url.isEmpty()) {
                // A stored URL is cached on disk in every form Glide keeps
                // (DiskCacheStrategy.ALL).
                Glide.with(context).load(url).apply(options.fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivCupon);
            } else {
                // With no image URL, the picture is requested by promo code from a fixed endpoint,
                // with disk and memory caching off so each bind fetches it again.
                String promoUrl = "https://admin.shop.example/api/promos/image/" + cuponDTO.getPromoDTO().getCode();
                Glide.with(context).load(promoUrl).apply(options.fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.ivCupon);
            }
        } else {
            // Cancels any load still pending for this recycled ImageView before showing the empty
            // placeholder, so an older request cannot overwrite it.
            Glide.with(context).clear(holder.ivCupon);
            holder.ivCupon.setImageResource(R.drawable.beneficios_vacio);
        }

        // Sets empty text rather than skipping, so a reused row does not keep the previous
        // coupon's code.
        if (cuponDTO.getCode() != null) {
            holder.tvCode.setText(cuponDTO.getCode());
        } else {
            holder.tvCode.setText("");
        }


        // Validamos si cuenta con fecha de comienzo
        if ((cuponDTO.getTrade_date()) != null && cuponDTO.getPromoDTO() != null && (cuponDTO.getPromoDTO().getValidity_days() != null)) {

            // Trade date and validity days only decide whether the line is shown; the text itself
            // is getExpirationDate as returned.
            String strFechaCanje = cuponDTO.getExpirationDate();

            holder.tvDate.setText(context.getString(R.string.valido_hasta) + " " + strFechaCanje);
        } else {
            holder.tvDate.setText("");
        }

        // Rows without a coupon code get no click listener; setting null clears one left by a
        // previous bind.
        if (cuponDTO.getCode() != null) {

            holder.cuponItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CuponDetailActivity.class);

                    // String.valueOf turns a missing promo into the text "null" rather than a null
                    // extra.
                    intent.putExtra("PROMO_CODE", String.valueOf(cuponDTO.getPromoDTO() != null ? cuponDTO.getPromoDTO().getCode() : null));
                    intent.putExtra("COUPON_CODE", cuponDTO.getCode());
                    intent.putExtra("COUPON_URL", cuponDTO.getPromoDTO() != null ? cuponDTO.getPromoDTO().getImageUrl() : null);
                    intent.putExtra("COUPON_VENC", cuponDTO.getExpirationDate());
                    intent.putExtra("PROMO_TEXT", cuponDTO.getPromoDTO() != null ? cuponDTO.getPromoDTO().getDescription() : null);

                    context.startActivity(intent);
                }
            });
        } else {
            holder.cuponItem.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return cuponDTOList.size();
    }

    /**
     * Inner, non-static class, so the constructor can read the adapter's resources field.
     */
    class CuponItemHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView ivCupon;
        TextView tvCode;
        TextView tvDate;
        LinearLayout cuponItem;
        ImageView ivLogo;

        CuponItemHolder(View itemView) {
            super(itemView);
            view = itemView;

            cuponItem = view.findViewById(R.id.cuponItem);
            tvCode = view.findViewById(R.id.tvCode);
            tvDate = view.findViewById(R.id.tvDate);
            ivCupon = view.findViewById(R.id.ivCupon);
            ivLogo = view.findViewById(R.id.iv_logo);

            // Theme colours are applied once per created holder, not per bind; API 21 and up also
            // tints the logo and colours the two inner views, while older versions only colour the
            // row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cuponItem.setBackgroundColor(mainColor);
                cuponItem.findViewById(R.id.viewItemCupon).setBackgroundColor(mainColor);
                cuponItem.findViewById(R.id.contCuponInfo).setBackgroundColor(fontColor);
                ivLogo.setColorFilter(mainColor);
            } else {
                cuponItem.setBackgroundColor(resources.getColor(R.color.colorPrimary));

            }
        }
    }
}
