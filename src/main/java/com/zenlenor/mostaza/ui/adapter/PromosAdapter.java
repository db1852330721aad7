/*
 * Lists PromoDTO promotions as images and, when one is tapped, opens the coupon-exchange fragment
 * with that promo's fields, then notifies an optional click listener. Each image comes from the
 * DTO's URL when one is present. Otherwise it comes from a server endpoint keyed by the promo
 * code, with disk and memory caching turned off. The click handler finds the tapped promo with
 * getAdapterPosition at click time instead of storing an index at bind time.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.PromoDTO;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.ViewHolder> {
    /**
     * Used as Glide's scope and cast to AppCompatActivity on click, so it must be an
     * AppCompatActivity.
     */
    Context context;
    List<PromoDTO> groupPromos;
    /**
     * Stays null until setOnclickItemListener is called, and the click handler checks for null
     * before calling it.
     */
    OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    public PromosAdapter(Context context, ArrayList<PromoDTO> promosList) {
        this.groupPromos = promosList;
        this.context = context;
    }

    @NonNull
    @Override
    public PromosAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promo, parent, false);
        return new PromosAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromosAdapter.ViewHolder holder, int position) {
        PromoDTO promo = groupPromos.get(position);
        // A new set of options is built on every bind. DiskCacheStrategy.ALL keeps both the source
        // image and the transformed image for URL-based loads.
        RequestOptions imagenOptions = new RequestOptions()
                .placeholder(R.drawable.mostazam)
                .error(R.drawable.mostazam)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        String imageUrl = promo.getImageUrl();
        // A null URL and an empty URL both take the code-based fallback branch.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Glide.with(context)
                    .load(imageUrl)
                    .apply(imagenOptions)
                    .into(holder.promoImageView);
        } else {
            // No image URL: load the promo image by code from the server, bypassing caches
            Glide.with(context)
                    .load("https://admin.shop.example/api/promos/image/" + promo.getCode())
                    .apply(imagenOptions)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.promoImageView);
        }
    }

    @Override
    public int getItemCount() {
        return groupPromos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView promoImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The same item_promo layout and image id as the home promo list.
            promoImageView = itemView.findViewById(R.id.group_promo_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomNavigationView bottomNavigationView = ((FragmentActivity) itemView.getContext()).findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    ExchangeCuponsFragment fragment = new ExchangeCuponsFragment();
                    // getAdapterPosition returns NO_POSITION (-1) while the item is removed or
                    // awaiting layout, and get(-1) then throws IndexOutOfBoundsException.
                    PromoDTO promo = groupPromos.get(getAdapterPosition());
                    Bundle args = new Bundle();
                    args.putString("name", promo.getName());
                    args.putString("image", promo.getImageUrl());
                    // Unlike the home list, the id comes from the DTO as a number, and the promo
                    // code is also passed on.
                    args.putLong("id", promo.getId());
                    args.putString("code", promo.getCode());
                    args.putString("description", promo.getDescription());
                    args.putBoolean("isFavorite", promo.setFavorite(false));
                    fragment.setArguments(args);

                    AppCompatActivity activity = (AppCompatActivity) context;
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    // Uses the same replace and back-stack navigation as the home list. commit
                    // only schedules the transaction, so the listener below runs before the new
                    // fragment is shown.
                    fragmentTransaction.replace(R.id.fragment_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    if (mOnItemClickListener != null) {
                        // The position is read again here, after the transaction has been
                        // scheduled.
                        mOnItemClickListener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener, and passing null turns the callback off.
     */
    public void setOnclickItemListener(OnItemClickListener onclickItemListener) {
        this.mOnItemClickListener = onclickItemListener;
    }

}
