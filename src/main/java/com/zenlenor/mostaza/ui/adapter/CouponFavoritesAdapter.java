/*
 * Lists the user's favorite coupons, each showing its promo image and an expiration line. Tapping
 * a row opens ExchangeCuponsFragment with coupon and promo fields passed as arguments. Tapping its
 * delete icon sends the coupon code to the server through GroupsClient. The adapter never removes
 * rows from its own list. After a successful delete response it only calls the
 * CouponDeleteListener, leaving any refresh to the owner. The context must be an activity, because
 * both navigation and service creation cast it.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponFavoritesAdapter extends RecyclerView.Adapter<CouponFavoritesAdapter.CouponViewHolder> {

    private Context mContext;
    private List<CuponDTO> coupons;
    /**
     * May be null. Deletes still run, but nothing is notified when they succeed.
     */
    private CouponDeleteListener couponDeleteListener;

    public CouponFavoritesAdapter(Context mContext, List<CuponDTO> coupons, CouponDeleteListener couponDeleteListener) {
        this.mContext = mContext;
        this.coupons = coupons;
        this.couponDeleteListener = couponDeleteListener;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chosen_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        CuponDTO coupon = coupons.get(position);
        // The expiration date is shown exactly as the DTO returns it, after the "Vence el" prefix,
        // with no date formatting here.
        holder.tvExpirationDate.setText("Vence el " + coupon.getExpirationDate());
        Glide.with(holder.itemView.getContext())
                .load(coupon.getPromoDTO().getImageUrl())
                .into(holder.ivImage);

        // Listeners are set again on every bind and capture this position's coupon, so a recycled
        // row acts on the coupon it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExchangeCuponsFragment(coupon);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own loader is passed in, so progress appears only on the row being
                // deleted.
                deleteCoupon(coupon.getCode(), holder.loader);
            }
        });
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        ProgressBar loader;
        ImageView ivImage;
        TextView tvExpirationDate;
        ImageView deleteIcon;

        public CouponViewHolder(View itemView) {
            super(itemView);
            loader = itemView.findViewById(R.id.loader);
            ivImage = itemView.findViewById(R.id.iv_image_item_chose_coupon);
            tvExpirationDate = itemView.findViewById(R.id.tv_expiration_date);
            deleteIcon = itemView.findViewById(R.id.delete_icon);
        }
    }

    /**
     * Builds the argument bundle from the coupon's code and expiration date and from the promo's
     * name, image, id and description. Any code that reads these arguments must use these exact
     * string keys.
     */
    private void openExchangeCuponsFragment(CuponDTO coupon) {
        ExchangeCuponsFragment exchangeCuponsFragment = new ExchangeCuponsFragment();
        Bundle args = new Bundle();
        args.putString("name", coupon.getPromoDTO().getName());
        args.putString("image", coupon.getPromoDTO().getImageUrl());
        args.putLong("id", coupon.getPromoDTO().getId());
        args.putString("code", coupon.getCode());
        args.putString("description", coupon.getPromoDTO().getDescription());
        args.putString("expiration", coupon.getExpirationDate());
        args.putBoolean("isFavorite", coupon.getPromoDTO().setFavorite(true));
        exchangeCuponsFragment.setArguments(args);

        // The new fragment replaces the container's content and is added to the back stack, so
        // Back returns to the screen that was there before.
        FragmentTransaction transaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, exchangeCuponsFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the row's loader, then sends the coupon code to the delete endpoint with the stored
     * login token. The loader is hidden once the request completes or fails.
     */
    private void deleteCoupon(String couponCode, ProgressBar loader) {
        loader.setVisibility(View.VISIBLE);

        // The token is read from the "login_credentials" preferences on every delete and sent as a
        // Bearer authorization value.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");

        // The context is cast to Activity for the service factory, so this path also needs an
        // activity context.
        GroupsClient groupsClient = ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) mContext, null);
        JsonObject jsonObject = new JsonObject();
        // The request body is a JSON object with a single couponCode property holding the tapped
        // coupon's code.
        jsonObject.addProperty("couponCode", couponCode);
        Call<Void> call = groupsClient.deleteCoupon("Bearer " + token, jsonObject);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                loader.setVisibility(View.GONE);
                // A response with a non-success status only hides the loader. The listener is not
                // called and the list stays as it is.
                if (response.isSuccessful()) {
                    if (couponDeleteListener != null) {
                        couponDeleteListener.onCouponDeleted();
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // A failed call, such as a network error, ends the same way: the loader is hidden
                // and the listener is not notified.
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Implemented by the adapter's owner, which is called back after the server accepts a delete
     * so it can reload its data.
     */
    public interface CouponDeleteListener {
        void onCouponDeleted();
    }
}
