/*
 * Shows the user's coupons in a horizontal list and up to four recent orders in a vertical list,
 * each loaded by its own asynchronous request once the view has been created. fetchCoupons and
 * fetchTransactions send the requests, and their callbacks hand the results to handleCoupons and
 * handleOrders. Those two methods switch between the list and the empty-state container, hide the
 * matching loader and then call showNoDataScreen. The flags isCouponsEmpty and isOrdersEmpty are
 * shared between the two paths, so the whole-screen placeholder appears only once both sections
 * are empty, whichever response arrives last. The coupon count goes to the host activity through
 * FavoritesCountListener, and a deletion in the coupon adapter runs fetchCoupons again.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.ui.activity.OrdersActivity;
import com.zenlenor.mostaza.ui.adapter.CouponFavoritesAdapter;
import com.zenlenor.mostaza.ui.adapter.OrdersAdapter;
import com.zenlenor.mostaza.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFavoritesFragment extends Fragment implements CouponFavoritesAdapter.CouponDeleteListener {

    private ProgressBar loaderOrders;
    private ProgressBar loaderCoupons;
    private RecyclerView rvOrders;
    /**
     * Implemented by the host activity, which onAttach enforces; handleCoupons passes it the
     * coupon list size, or 0 when the list is null, empty or the request failed.
     */
    public interface FavoritesCountListener {
        void onFavoritesCountChanged(int count);
    }

    private FavoritesCountListener favoritesCountListener;

    /**
     * Each flag becomes true once its section has ended up empty. They are set back to false only
     * in onCreateView, and showNoDataScreen needs both flags to be true.
     */
    private boolean isOrdersEmpty = false;
    private boolean isCouponsEmpty = false;

    /**
     * Called by CouponFavoritesAdapter after a delete. The whole list is fetched again rather than
     * one item being removed locally, so the reported count is refreshed too.
     */
    @Override
    public void onCouponDeleted() {
        fetchCoupons();
    }

    /**
     * Fails at attach time, with a message naming the context, when the host does not implement
     * FavoritesCountListener, so later calls can use the cast listener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            favoritesCountListener = (FavoritesCountListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FavoritesCountListener");
        }
    }


    private TextView tvSeeAll;
    private RecyclerView rvCoupons;
    private CouponFavoritesAdapter adapterCoupons;
    private OrdersAdapter adapterOrders;

    private List<TransactionDetailDTO> transactionDetailsList = new ArrayList<>();

    private View rootView;
    public MyFavoritesFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment instance can outlive its view, so the flags are cleared here; otherwise a
        // new view would start with empty states left over from the previous one.
        rootView = inflater.inflate(R.layout.fragment_my_favorites, container, false);
        isCouponsEmpty = false;
        isOrdersEmpty = false;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvSeeAll = view.findViewById(R.id.tv_see_all);
        tvSeeAll.setOnClickListener(showAllOrders());

        loaderCoupons = view.findViewById(R.id.loader_coupons);
        loaderOrders = view.findViewById(R.id.loader_orders);

        rvCoupons = view.findViewById(R.id.rv_coupons);
        rvCoupons.setLayoutManager(new LinearLayoutManager(requireContext()));

        rvOrders = view.findViewById(R.id.rv_orders);
        rvOrders.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Orders scroll vertically and coupons horizontally; these managers replace the ones set
        // just above.
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        rvOrders.setLayoutManager(horizontalLayoutManager);

        LinearLayoutManager horizontalLayoutManager2 = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        rvCoupons.setLayoutManager(horizontalLayoutManager2);

        // Both requests run in parallel and their callbacks can come back in either order, which
        // is why the empty check combines two flags.
        fetchCoupons();
        fetchTransactions();
    }
    /**
     * Sends the stored token as a Bearer header. When LocationUtils returns a location, its
     * latitude and longitude go with the request; otherwise the overload without coordinates is
     * used. Each branch passes createService a Runnable that repeats this fetch.
     */
    private void fetchCoupons() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        Location location = LocationUtils.getCurrentLocation(requireContext());
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();

            GroupsClient client = ServiceGeneratorAdmin.createService(GroupsClient.class, requireActivity(), new Runnable() {
                @Override
                public void run() {
                    fetchCoupons();
                }
            });

            client.getCoupons("Bearer " + token, latitude, longitude).enqueue(new Callback<List<CuponDTO>>() {
                @Override
                public void onResponse(@NonNull Call<List<CuponDTO>> call, @NonNull Response<List<CuponDTO>> response) {
                    if (response.isSuccessful()) {
                        List<CuponDTO> allCoupons = response.body();

                        if(allCoupons != null){
                            handleCoupons(allCoupons);
                        }else{
                            handleCoupons(allCoupons);
                        }
                    }
                }
                // A network failure is treated like an empty result: handleCoupons(null) reports 0
                // and shows the no-coupons placeholder.
                @Override
                public void onFailure(Call<List<CuponDTO>> call, Throwable throwable) {
                    handleCoupons(null);
                }
            });
        }else{
            GroupsClient client = ServiceGeneratorAdmin.createService(GroupsClient.class, requireActivity(), new Runnable() {
                @Override
                public void run() {
                    fetchCoupons();
                }
            });
            client.getCoupons("Bearer " + token).enqueue(new Callback<List<CuponDTO>>() {
                @Override
                public void onResponse(@NonNull Call<List<CuponDTO>> call, @NonNull Response<List<CuponDTO>> response) {
                    if (response.isSuccessful()) {
                        List<CuponDTO> allCoupons = response.body();

                        if(allCoupons != null){
                            handleCoupons(allCoupons);
                        }else{
                            handleCoupons(allCoupons);
                        }
                    }
                }
                @Override
                public void onFailure(Call<List<CuponDTO>> call, Throwable throwable) {
                    handleCoupons(null);
                }
            });
        }
    }
    /**
     * The isAdded guard drops results that come back after the fragment has been detached, because
     * requireContext would throw then. For example, 3 coupons report 3, show the list and hide the
     * no-coupons box. A null or empty list reports 0, shows the section with its placeholder and
     * sets isCouponsEmpty.
     */
    private void handleCoupons(List<CuponDTO> allCoupons) {

        if (isAdded()) {
            if (allCoupons != null && !allCoupons.isEmpty()) {
                int count = allCoupons.size();
                if (favoritesCountListener != null) {
                    favoritesCountListener.onFavoritesCountChanged(count);
                }


                rvCoupons.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.container_no_coupons).setVisibility(View.GONE);
                // A new adapter is built on each load, so a reload after a deletion replaces the
                // whole list.
                adapterCoupons = new CouponFavoritesAdapter(requireContext(), allCoupons, this);
                rvCoupons.setAdapter(adapterCoupons);
                // Add the end margin decoration only once, coupons are reloaded after a deletion
                if (rvCoupons.getItemDecorationCount() == 0) {
                    rvCoupons.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                            super.getItemOffsets(outRect, view, parent, state);
                            // Only the last item gets a right offset of 24 pixels. With 5 coupons,
                            // position 4 gets the gap; the others keep zero offsets.
                            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                                outRect.right = 24;
                            }
                        }
                    });
                }
            } else {

                int count = 0;
                if (favoritesCountListener != null) {
                    favoritesCountListener.onFavoritesCountChanged(count);
                }

                // The section container is made visible so its placeholder can show;
                // showNoDataScreen, called just after, may hide it again if orders are empty too.
                rootView.findViewById(R.id.container_coupons).setVisibility(View.VISIBLE);
                rvCoupons.setVisibility(View.GONE);
                rootView.findViewById(R.id.container_no_coupons).setVisibility(View.VISIBLE);
                isCouponsEmpty = true;
            }
            // Runs after the flag has been set, so this call already counts the current section as
            // empty.
            showNoDataScreen(); // Call this method to update the UI based on data availability
            loaderCoupons.setVisibility(View.GONE);
        }
    }




    /**
     * Each response replaces transactionDetailsList with a new list holding that response's
     * details.
     */
    private void fetchTransactions(){
        // Unlike the coupon request, the email and raw token go to getTransactionHistory as
        // separate arguments, through ServiceGeneratorLocal.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("email", "");
        String token = sharedPreferences.getString("token", "");

        OrdersClient client = ServiceGeneratorLocal.createService(OrdersClient.class, requireActivity(),
                new Runnable() {
                    @Override
                    public void run() {
                        fetchTransactions();
                    }
                });

        client.getTransactionHistory(email, token).enqueue(new Callback<List<TransactionDTO>>() {
            @Override
            public void onResponse(Call<List<TransactionDTO>> call, Response<List<TransactionDTO>> response) {
                // The list is reset before the success check, so a non-successful status or a null
                // body reaches handleOrders as an empty list and shows the no-orders state.
                transactionDetailsList = new ArrayList<>();
                if (response.isSuccessful()) {
                    List<TransactionDTO> transactionHistory = response.body();

                    if (transactionHistory != null) {
                        for (TransactionDTO transactionDTO : transactionHistory) {
                            // Each transaction adds its getInterfacek() detail, in the order of
                            // the response.
                            TransactionDetailDTO transactionDetailDTO = transactionDTO.getInterfacek();
                            transactionDetailsList.add(transactionDetailDTO);
                        }
                    }
                }
                handleOrders();
            }

            @Override
            public void onFailure(Call<List<TransactionDTO>> call, Throwable throwable) {
                // The orders section shows its empty state, and showNoDataScreen runs again.
                isOrdersEmpty = true;
                transactionDetailsList = new ArrayList<>();
                handleOrders();
            }
        });
    }

    /**
     * Shows at most four orders. With 10 details, subList(0, 4) is used; with 2, subList(0, 2).
     * The sublist is a view of transactionDetailsList, which later responses replace with a new
     * list instead of changing it.
     */
    private void handleOrders(){
        if (isAdded()) {
            if (!transactionDetailsList.isEmpty()) {
                int maxTransactions = 4;
                List<TransactionDetailDTO> selectedTransactionDetails = transactionDetailsList.subList(0, Math.min(transactionDetailsList.size(), maxTransactions));
                rvOrders.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.container_no_orders).setVisibility(View.GONE);

                adapterOrders = new OrdersAdapter(requireContext(), selectedTransactionDetails);
                rvOrders.setAdapter(adapterOrders);
            } else {
                rvOrders.setVisibility(View.GONE);
                rootView.findViewById(R.id.container_orders).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.container_no_orders).setVisibility(View.VISIBLE);
                isOrdersEmpty = true;
            }
            showNoDataScreen(); // Call this method to update the UI based on data availability
            loaderOrders.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only when both sections are empty. It only hides the two sections and shows the
     * placeholder; nothing in it shows them again.
     */
    private void showNoDataScreen() {
        if (isOrdersEmpty && isCouponsEmpty) {
            rootView.findViewById(R.id.container_orders).setVisibility(View.GONE);
            rootView.findViewById(R.id.container_coupons).setVisibility(View.GONE);
            rootView.findViewById(R.id.container_no_data).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the "see all" click handler, which starts OrdersActivity from the fragment's context.
     */
    private View.OnClickListener showAllOrders() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentOrders = new Intent(requireContext(), OrdersActivity.class);
                startActivity(intentOrders);
            }
        };
    }


}
