/*
 * Loads the signed-in user's transaction history and lists it. onCreate wires the views and
 * adapter, then fetchTransactions reads the saved email and token and calls OrdersClient through
 * ServiceGeneratorLocal with this activity. A good answer replaces transactionDetailsList with
 * each transaction's detail, and the adapter is then told to redraw.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.ui.adapter.TotalOrdersAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's whole order history. Tapping an order opens its tracking (DetailOrderActivity).
 */
public class OrdersActivity extends AppCompatActivity {

    /**
     * Filled in place on each load; the adapter is built over this same list in onCreate.
     */
    private final List<TransactionDetailDTO> transactionDetailsList = new ArrayList<>();
    private RecyclerView rvOrders;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        loader = findViewById(R.id.loader);
        rvOrders = findViewById(R.id.rv_orders);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set before fetchTransactions because the answer callback calls
        // getAdapter() and would find none otherwise.
        rvOrders.setAdapter(new TotalOrdersAdapter(this, transactionDetailsList));
        fetchTransactions();
    }

    private void fetchTransactions() {
        SharedPreferences sharedPreferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
        // Missing credentials default to empty strings, and the request is still sent with them.
        String email = sharedPreferences.getString("email", "");
        String token = sharedPreferences.getString("token", "");

        // Shown before the call and hidden again in both callbacks, so it does not stay up after
        // an answer or a failure.
        loader.setVisibility(View.VISIBLE);
        // this::fetchTransactions goes along with the activity as the action to run again, so
        // running it restarts the whole load, loader included.
        ServiceGeneratorLocal.createService(OrdersClient.class, this, this::fetchTransactions)
                .getTransactionHistory(email, token).enqueue(new Callback<List<TransactionDTO>>() {
            @Override
            public void onResponse(Call<List<TransactionDTO>> call, Response<List<TransactionDTO>> response) {
                loader.setVisibility(View.GONE);
                // A non-2xx answer or a null body leaves the rows already on screen unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    // Cleared first so a repeated load, such as a retry, replaces the rows instead
                    // of appending to them.
                    transactionDetailsList.clear();
                    for (TransactionDTO transactionDTO : response.body()) {
                        transactionDetailsList.add(transactionDTO.getInterfacek());
                    }
                    rvOrders.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<TransactionDTO>> call, Throwable t) {
                // A failed call only hides the loader; any rows already shown stay.
                loader.setVisibility(View.GONE);
            }
        });
    }
}
