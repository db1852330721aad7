/*
 * Failed-payment screen with three actions. The back arrow and the "go home" text both replace the
 * content with a new HomeFragment, select the first bottom navigation item and make the bar
 * visible. The retry button opens PaymentMethodsFragment with the same order data. newInstance
 * stores the total, name, phone and description as arguments, and the retry handler reads them
 * back from there.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class PaymentFailFragment extends Fragment {
    // Constructor estático para recibir parámetros
    public static PaymentFailFragment newInstance(double totalOrderPrice, String name, String phone, String description) {
        PaymentFailFragment fragment = new PaymentFailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in the retry handler. Arguments are kept when the
        // fragment is recreated, unlike plain fields.
        args.putDouble("totalOrderPrice", totalOrderPrice);
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    public PaymentFailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_failure, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ImageView arrowBack = view.findViewById(R.id.appBarIconFailure);
        Button btnForward = view.findViewById(R.id.btnApplyPayFail);
        TextView goToHome = view.findViewById(R.id.goToHomeFailure);

        // This does not pop the back stack: it puts a fresh HomeFragment in the container, then
        // selects menu item 0 and shows the bar.
        arrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment fragmentHome = new HomeFragment();
                replaceFragment(fragmentHome);
                BottomNavigationView bottomNav = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(0).getItemId());
                bottomNav.setVisibility(View.VISIBLE);
            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recuperar los parámetros del fragmento actual y pasarlos al nuevo fragmento
                double totalOrderPrice = getArguments().getDouble("totalOrderPrice", 0);
                String name = getArguments().getString("name", "");
                String phoneNumber = getArguments().getString("phone", "");
                String description = getArguments().getString("description", "");

                // Pasar los parámetros al nuevo fragmento usando el método estático
                PaymentMethodsFragment fragmentPaymentMethods = PaymentMethodsFragment.newInstance(totalOrderPrice, name, phoneNumber, description);
                replaceFragment(fragmentPaymentMethods);
            }
        });

        goToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment fragmentHome = new HomeFragment();
                replaceFragment(fragmentHome);
                BottomNavigationView bottomNav = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNav.setSelectedItemId(bottomNav.getMenu().getItem(0).getItemId());
                bottomNav.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * Replaces whatever fills fragment_container without adding to the back stack, so Back does
     * not return to this screen. The commit runs asynchronously.
     */
    private void replaceFragment(Fragment newFragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, newFragment);
        fragmentTransaction.commit();
    }

}
