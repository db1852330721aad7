/*
 * Fetches the enabled countries through the admin login client and turns each one into a radio
 * button. On confirmation it writes the chosen country's code, name, URLs and delivery flag to
 * SharedPreferences, then replaces itself with LoginFragment. The radio ids double as indices into
 * countries, which is how the click handler finds the chosen entry.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CountryDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First screen of a fresh install: lists the countries the backend enables and saves the chosen
 * one into "selected_country" with the keys ChangeCountryActivity uses, then goes on to login.
 */
public class SelectCountryFragment extends Fragment {

    private RadioGroup radioGroupCountries;
    private Button buttonSelectCountry;
    private ProgressBar loader;
    /**
     * Null until the country list arrives; set only in onResponse.
     */
    private List<CountryDTO> countries;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_country, container, false);
        radioGroupCountries = view.findViewById(R.id.radioGroupCountries);
        buttonSelectCountry = view.findViewById(R.id.buttonSelectCountry);
        loader = view.findViewById(R.id.loader);

        // Any check enables the confirm button and gives it the confirm style; nothing turns it
        // off again.
        radioGroupCountries.setOnCheckedChangeListener((group, checkedId) -> {
            buttonSelectCountry.setEnabled(true);
            buttonSelectCountry.setBackgroundResource(R.drawable.border_confirm_location);
        });
        buttonSelectCountry.setOnClickListener(v -> {
            // getCheckedRadioButtonId returns the id set in loadCountries, which is the country's
            // index; the third button has id 2 and picks countries.get(2).
            saveSelectedCountry(countries.get(radioGroupCountries.getCheckedRadioButtonId()));
            // Saving comes first, and apply updates the in-memory values at once, so a later read
            // of selected_country already sees them. The replace is not added to the back stack,
            // so Back from login does not return to this list.
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new LoginFragment())
                    .commit();
        });
        loadCountries();
        return view;
    }

    private void loadCountries() {
        loader.setVisibility(View.VISIBLE);
        ServiceGeneratorAdmin.createLoginClient().getEnabledCountries().enqueue(new Callback<List<CountryDTO>>() {
            @Override
            public void onResponse(Call<List<CountryDTO>> call, Response<List<CountryDTO>> response) {
                // isAdded guards against an answer arriving after the fragment left its activity,
                // when requireContext would throw.
                if (response.isSuccessful() && isAdded()) {
                    countries = response.body();
                    // Each radio button's id is the index of its country in the list.
                    for (int i = 0; i < countries.size(); i++) {
                        RadioButton radioButton = new RadioButton(requireContext());
                        radioButton.setId(i);
                        radioButton.setText(countries.get(i).getName());
                        radioGroupCountries.addView(radioButton);
                    }
                    // The loader is hidden here only on success; every other path hides it through
                    // showLoadError.
                    loader.setVisibility(View.GONE);
                } else {
                    // Reached by a non-2xx answer or by an answer after detaching; in the detached
                    // case showLoadError returns at once.
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<List<CountryDTO>> call, Throwable t) {
                showLoadError();
            }
        });
    }

    private void showLoadError() {
        if (!isAdded()) return;
        loader.setVisibility(View.GONE);
        Toast.makeText(requireContext(), "Could not load the list of countries", Toast.LENGTH_LONG).show();
    }

    private void saveSelectedCountry(CountryDTO country) {
        SharedPreferences.Editor editor = requireContext()
                .getSharedPreferences("selected_country", Context.MODE_PRIVATE).edit();
        // The three URLs are stored as the country gives them; putString accepts null, which
        // removes the key.
        editor.putString("code", country.getCode());
        editor.putString("name", country.getName());
        editor.putString("admin_url", country.getUrl());
        editor.putString("ecommerce_url", country.getUrl_commerce());
        editor.putString("share_url", country.getUrl_share());
        editor.putBoolean("delivery", country.isDelivery());
        editor.apply();
    }
}
