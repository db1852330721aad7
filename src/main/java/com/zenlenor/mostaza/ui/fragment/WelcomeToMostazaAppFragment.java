package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenlenor.mostaza.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Shown once an account has been created. MainActivity ignores Back here; the button goes on
 * into the app, to Home with the bottom bar.
 */
public class WelcomeToMostazaAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.VISIBLE);
            // Item 0 is Home: selecting it makes MainActivity show HomeFragment.
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
        });
        return view;
    }
}
