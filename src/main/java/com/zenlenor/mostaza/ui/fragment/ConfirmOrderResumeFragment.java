/*
 * Shows the confirmation screen for a placed order, using the order id passed in the fragment
 * arguments. The order number is shown at once, while the contact name, total, last four card
 * digits, pickup type, local name and item list are filled in later by an asynchronous transaction
 * request. That request uses the token saved under "login_credentials" as a Bearer header. The
 * close icon and the underlined home link do the same thing: they empty the "Combo_item"
 * preferences, show the bottom navigation with its first item selected, and replace the container
 * with a HomeFragment.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.InterfacekdDTO;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.ui.adapter.CombosSuccessAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmOrderResumeFragment extends Fragment {

    RecyclerView recyclerDeteailOrder;
    /**
     * These views are assigned in initView and then written by the network callback, so they are
     * kept as fields rather than locals.
     */
    TextView textNumberOrder_confirm,name_person_order_confirm_order,totalPrice_resume_confirmation,cardNumber_confirm,typeOrderGet_succes,directionDeliveryGet_succes;
    /**
     * The order id is stored under "orderId", the same key initView reads back.
     */
    public static ConfirmOrderResumeFragment newInstance(String orderId) {
        ConfirmOrderResumeFragment fragment = new ConfirmOrderResumeFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_order_resume, container, false);
        initView(view);



        return view;
    }
    public void initView(View view){
        // If the argument is missing, the id becomes "", so the header reads "Nro de orden: #" and
        // the request is sent with an empty id.
        String orderId = getArguments().getString("orderId", "");

          recyclerDeteailOrder = view.findViewById(R.id.recyclerDeteailOrder);
          textNumberOrder_confirm = view.findViewById(R.id.textNumberOrder_confirm);
          name_person_order_confirm_order = view.findViewById(R.id.name_person_order_confirm_order);
          totalPrice_resume_confirmation = view.findViewById(R.id.totalPrice_resume_confirmation);
        // The request starts here, before typeOrderGet_succes, directionDeliveryGet_succes and
        // cardNumber_confirm are looked up. This still works because Retrofit's enqueue delivers
        // the callback on the main thread, so it can only run after initView has returned. Those
        // lookups must therefore stay inside initView.
        fetchTransactions(orderId);
        TextView goToHome = view.findViewById(R.id.goToHomeFromResume);


        typeOrderGet_succes = view.findViewById(R.id.typeOrderGet_succes);
        directionDeliveryGet_succes= view.findViewById(R.id.directionDeliveryGet_succes);

        ImageView closeButton2 = view.findViewById(R.id.closeButtonConfirmOrderResume);

        closeButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // clear() removes every key in the "Combo_item" preferences file, not just one
                // entry, and apply() writes the change in the background.
                SharedPreferences sharedPreferences3 = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences3.edit();
                editor.clear();
                editor.apply();
                HomeFragment homeFragment = new HomeFragment();
                // Casting getContext() to FragmentActivity assumes the fragment is attached to
                // that activity type, which holds the shared bottom navigation.
                BottomNavigationView bottomNav = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                // El primer ítem del menú corresponde al HomeFragment
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(0).getItemId());
                bottomNav.setVisibility(View.VISIBLE);

                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, homeFragment);
                // The HomeFragment goes on the back stack, so pressing Back from home pops back to
                // this confirmation screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
          textNumberOrder_confirm.setText("Nro de orden: #"+orderId);
          cardNumber_confirm = view.findViewById(R.id.cardNumber_confirm);
        goToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same cleanup and navigation as the close icon. Here the navigation bar is
                // made visible before the first item is selected, the reverse of the close icon's
                // order.
                SharedPreferences sharedPreferences3 = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences3.edit();
                editor.clear();
                editor.apply();
              HomeFragment  homeFragment = new HomeFragment();
                BottomNavigationView bottomNav = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);

                bottomNav.setVisibility(View.VISIBLE);

                // El primer ítem del menú corresponde al HomeFragment
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(0).getItemId());
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, homeFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        // OR-ing adds the underline flag while keeping any paint flags already set.
        goToHome.setPaintFlags(goToHome.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void fetchTransactions(String orderId) {

        // If no token is stored, the header sent is just "Bearer " followed by nothing.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        // The service is built on every call, with the activity as context and null as the third
        // argument.
        OrdersClient ordersClient = ServiceGeneratorLocal.createService(OrdersClient.class, getActivity(), null);
        Call<TransactionDTO> call = ordersClient.getTransactionDetail(orderId, "Bearer " + token);

        call.enqueue(new Callback<TransactionDTO>() {
            @Override
            public void onResponse(Call<TransactionDTO> call, Response<TransactionDTO> response) {
                // Only successful HTTP responses fill the views. Error status codes, and any
                // failure reaching the empty onFailure, leave the layout's default texts in place.
                if (response.isSuccessful()) {

                    TransactionDTO transactionResponse = response.body();
                    // The detail is reached through the body's interfacek object, and the item
                    // list is that object's interfacekd list.
                    TransactionDetailDTO transactionDetailDTO = transactionResponse.getInterfacek();
                    List<InterfacekdDTO> combosList = transactionDetailDTO.getInterfacekd();

                    name_person_order_confirm_order.setText(transactionDetailDTO.getItk_nombre_contacto());
                    // The amount is turned into a string, passed to FormatPrice, and prefixed with
                    // the country currency from BaseServiceGenerator.
                    String totalPrice = FormatPrice.formatPrice(String.valueOf(transactionDetailDTO.getItk_importe()));

                    totalPrice_resume_confirmation.setText(BaseServiceGenerator.getCountryCurrency() + totalPrice);
                    cardNumber_confirm.setText(transactionDetailDTO.getItk_paymentDetails().getLast_four_digits());
                    CombosSuccessAdapter adapter = new CombosSuccessAdapter(getContext(), combosList);
                    // Each fetch creates a new adapter, so the list shows exactly the items from
                    // the latest response.
                    recyclerDeteailOrder.setAdapter(adapter);
                    recyclerDeteailOrder.setLayoutManager(new LinearLayoutManager(getContext()));

                    typeOrderGet_succes.setText(transactionDetailDTO.getItk_pickup());

                     directionDeliveryGet_succes.setText(transactionDetailDTO.getItk_localName());
                }
            }

            @Override
            public void onFailure(Call<TransactionDTO> call, Throwable t) {

            }
        });

    }



}
