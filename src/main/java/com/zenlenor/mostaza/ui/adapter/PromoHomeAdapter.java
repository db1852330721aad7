/*
 * Shows a row of promotion images built from four parallel string lists and, when one is tapped,
 * opens a coupon-exchange fragment for that promo. All four lists are read at the same adapter
 * position, so entry i of the URL, name, id and description lists must describe the same promo.
 * The item count comes from the URL list alone, so the other three lists need at least as many
 * entries. Binding stores the position in the holder, and the click handler reads all four lists
 * at that stored position to build the fragment arguments.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class PromoHomeAdapter extends RecyclerView.Adapter<PromoHomeAdapter.PromoViewHolder> {
    /**
     * Sets the item count, and each of the other lists is indexed the same way.
     */
    private List<String> promoImageUrls;
    private List<String> promoNames;
    private List<String> promoIds;
    private List<String> promoDescriptions;
    /**
     * Used as Glide's scope and cast to AppCompatActivity on click, so it must be an
     * AppCompatActivity.
     */
    private Context context;

    public PromoHomeAdapter(Context context, List<String> promoImageUrls, List<String> promoNames, List<String> promoIds, List<String> promoDescriptions) {
        this.context = context;
        this.promoImageUrls = promoImageUrls;
        this.promoNames = promoNames;
        this.promoIds = promoIds;
        this.promoDescriptions = promoDescriptions;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promo, parent, false);
        return new PromoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PromoViewHolder holder, int position) {
        String imageUrl = promoImageUrls.get(position);
        holder.bind(imageUrl, position);
    }

    @Override
    public int getItemCount() {
        return promoImageUrls.size();
    }

    class PromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        /**
         * Holders are recycled, so bind overwrites this on every call and a click always uses the
         * position last bound to this holder.
         */
        int position;

        public PromoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.group_promo_image);
            itemView.setOnClickListener(this);
        }

        public void bind(String imageUrl, int position) {
            this.position = position;
            // The placeholder and the error drawable are the same, so a loading image and a failed
            // image both show the default picture, and centerCrop fills the view.
            String promoImage = promoImageUrls.get(position);
            Glide.with(context)
                    .load(promoImage)
                    .placeholder(R.drawable.mostazam)
                    .error(R.drawable.mostazam)
                    .centerCrop()
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            String promoImage = promoImageUrls.get(position);
            String promoName = promoNames.get(position);
            String promoId = promoIds.get(position);
            String promoDescription = promoDescriptions.get(position);
            // The cast requires the row's context to be a FragmentActivity. The bottom navigation
            // is made visible before the fragment swap.
            BottomNavigationView bottomNavigationView = ((FragmentActivity) itemView.getContext()).findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.VISIBLE);

            ExchangeCuponsFragment fragment = new ExchangeCuponsFragment();
            Bundle args = new Bundle();
            args.putString("name", promoName);
            args.putString("image", promoImage);
            // The id arrives as a string and is parsed here, so a non-numeric or null id throws
            // NumberFormatException before the transaction starts.
            args.putLong("id", Long.parseLong(promoId));
            args.putString("description", promoDescription);
            // fromHome is true only on this path, because PromosAdapter does not put this key.
            args.putBoolean("fromHome", true);
            fragment.setArguments(args);
            AppCompatActivity activity = (AppCompatActivity) context;
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            // replace swaps whatever is in fragment_container, and addToBackStack(null) lets Back
            // return to this list.
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
}
