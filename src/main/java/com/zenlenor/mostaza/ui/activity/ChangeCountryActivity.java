/*
 * Lets the user choose one of four countries, showing only those the server reports as enabled,
 * and stores the choice in the "selected_country" preferences file. onCreate binds the views and
 * restores the stored choice before it starts the asynchronous country load. The confirm button
 * stays disabled while the checked radio button matches the stored code. Confirming opens a dialog
 * whose callback clears payment, login and other preference files, writes the new country's code,
 * name, URLs and delivery flag, and restarts MainActivity as a fresh task. getSelectedCountry and
 * saveSelectedCountry can only resolve a country once the load has filled countries.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CountryDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.util.DialogsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeCountryActivity extends AppCompatActivity {

    private ProgressBar loader;
    private LinearLayout linearCountryARG;
    private LinearLayout linearCountryBol;
    private LinearLayout linearCountryPar;
    private LinearLayout linearCountryUY;
    private RadioButton radioButtonARG;
    private RadioButton radioButtonBOL;
    private RadioButton radioButtonPAR;
    private RadioButton radioButtonURU;
    private Button button;
    /**
     * Server list of enabled countries; it stays null until loadCountries succeeds, and
     * getSelectedCountry returns null while it is.
     */
    private List<CountryDTO> countries;

    /**
     * Name of the preferences file holding the chosen country; the KEY_ constants below are its
     * entries, read when restoring and comparing and written only by saveSelectedCountry.
     */
    private static final String SHARED_PREFS = "selected_country";
    private static final String KEY_COUNTRY_CODE = "code";
    private static final String KEY_COUNTRY_NAME = "name";
    private static final String KEY_ADMIN_URL = "admin_url";
    private static final String KEY_ECOMMERCE_URL = "ecommerce_url";
    private static final String KEY_SHARE_URL = "share_url";
    private static final String KEY_DELIVERY = "delivery";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_country);
        initView();
        loadCountries();
    }

    private void initView() {
        loader = findViewById(R.id.loader);
        linearCountryARG = findViewById(R.id.LinearCountryARG);
        linearCountryBol = findViewById(R.id.LinearCountryBol);
        linearCountryPar = findViewById(R.id.LinearCountryPar);
        linearCountryUY = findViewById(R.id.LinearCountryUY);
        radioButtonARG = findViewById(R.id.radioButtonARG);
        radioButtonBOL = findViewById(R.id.radioButtonBOL);
        radioButtonPAR = findViewById(R.id.radioButtonPAR);
        radioButtonURU = findViewById(R.id.radioButtonURU);
        button = findViewById(R.id.buttonSelectCountry);

        // Restoring must come before the enable check, because isSameCountrySelected compares the
        // checked radio buttons with the stored code.
        restoreSelectedCountry();

        // With no stored country the check returns false, so the button starts enabled; with "AR"
        // stored and ARG restored as checked, it starts disabled with the gray background.
        button.setEnabled(!isSameCountrySelected());
        button.setBackgroundResource(button.isEnabled() ? R.drawable.border_confirm_location : R.drawable.border_continue_gray);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The same pairing of buttons and codes (AR, BO, PY, UY) is repeated in
        // restoreSelectedCountry, showAvailableCountries, getSelectedCountry and
        // isSameCountrySelected, so adding a country means updating each of them.
        radioButtonARG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view, "AR");
            }
        });

        radioButtonBOL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view, "BO");
            }
        });

        radioButtonPAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view, "PY");
            }
        });

        radioButtonURU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRadioButtonClicked(view, "UY");
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gate reads the stored code, not the checked radio button, so on a first run
                // with nothing stored the dialog never opens and only the toast appears, whichever
                // button is checked.
                SharedPreferences preferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
                String selectedCode = preferences.getString(KEY_COUNTRY_CODE, "");
                if (!selectedCode.isEmpty()) {
                    showWarningPopup();
                } else {
                    Toast.makeText(ChangeCountryActivity.this, "Please select a country first", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unchecks all four buttons and then checks the clicked one, which is what keeps at most one
     * country selected.
     */
    private void onRadioButtonClicked(View view, String countryCode) {
        radioButtonARG.setChecked(false);
        radioButtonBOL.setChecked(false);
        radioButtonPAR.setChecked(false);
        radioButtonURU.setChecked(false);

        RadioButton selectedRadioButton = (RadioButton) view;
        selectedRadioButton.setChecked(true);

        // Recomputed on every click: picking the stored country again disables and grays the
        // button, and picking any other country enables it.
        button.setEnabled(!isSameCountrySelected());
        button.setBackgroundResource(button.isEnabled() ? R.drawable.border_confirm_location : R.drawable.border_continue_gray);
    }

    private void restoreSelectedCountry() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        String selectedCode = preferences.getString(KEY_COUNTRY_CODE, "");

        // A stored code outside the four cases, including the empty default, leaves every button
        // unchecked.
        switch (selectedCode) {
            case "AR":
                radioButtonARG.setChecked(true);
                break;
            case "BO":
                radioButtonBOL.setChecked(true);
                break;
            case "PY":
                radioButtonPAR.setChecked(true);
                break;
            case "UY":
                radioButtonURU.setChecked(true);
                break;
        }

        button.setEnabled(!isSameCountrySelected());
    }

    private void loadCountries() {
        loader.setVisibility(View.VISIBLE);
        // On Android, Retrofit's enqueue delivers these callbacks on the main thread, so they can
        // touch views directly. The loader is hidden on every path, and on success that happens in
        // showAvailableCountries.
        ServiceGeneratorAdmin.createLoginClient().getEnabledCountries().enqueue(new Callback<List<CountryDTO>>() {
            @Override
            public void onResponse(Call<List<CountryDTO>> call, Response<List<CountryDTO>> response) {
                // A successful status with a null body is handled like an error.
                if (response.isSuccessful() && response.body() != null) {
                    countries = response.body();
                    showAvailableCountries();
                } else {
                    loader.setVisibility(View.GONE);
                    Toast.makeText(ChangeCountryActivity.this, "Could not load countries", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<CountryDTO>> call, Throwable t) {
                loader.setVisibility(View.GONE);
                Toast.makeText(ChangeCountryActivity.this, "Could not load countries", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAvailableCountries() {
        // Rows are only ever made visible here. Codes outside the four are ignored, and rows for
        // countries missing from the list keep the visibility the layout gives them.
        for (CountryDTO country : countries) {
            switch (country.getCode()) {
                case "AR":
                    linearCountryARG.setVisibility(View.VISIBLE);
                    break;
                case "BO":
                    linearCountryBol.setVisibility(View.VISIBLE);
                    break;
                case "PY":
                    linearCountryPar.setVisibility(View.VISIBLE);
                    break;
                case "UY":
                    linearCountryUY.setVisibility(View.VISIBLE);
                    break;
            }
        }
        loader.setVisibility(View.GONE);
    }

    private void showWarningPopup() {
        DialogsUtil.showTwoButtonsDialog(this, R.drawable.logout,
                getString(R.string.dialog_change_country_title),
                getString(R.string.dialog_change_country_message),
                getString(R.string.dialog_change_country_continue),
                getString(R.string.dialog_myfavorites_cancel),
                () -> {
                    // This guard is needed because saveSelectedCountry dereferences the same
                    // lookup, which returns null when the list never loaded or the checked
                    // button's code is not in it.
                    if (getSelectedCountry() == null) {
                        Toast.makeText(ChangeCountryActivity.this, "Please select a country first", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both payment-method preference files are cleared first; then
                    // saveSelectedCountry and logOut clear further files, and logOut comes last
                    // because it finishes this activity.
                    SharedPreferences.Editor editor = getApplicationContext()
                            .getSharedPreferences("local_payment_methodsLocal", MODE_PRIVATE)
                            .edit();
                    editor.clear();
                    editor.apply();

                    SharedPreferences.Editor editor2 = getApplicationContext()
                            .getSharedPreferences("getPayment_methods", MODE_PRIVATE)
                            .edit();
                    editor2.clear();
                    editor2.apply();

                    saveSelectedCountry();
                    logOut();
                });
    }

    /**
     * Writes the checked country's code, name, three URLs and delivery flag, then clears five more
     * preference files. The caller must already have confirmed that getSelectedCountry is
     * non-null, since the result is dereferenced here without a check.
     */
    private void saveSelectedCountry() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        CountryDTO selectedCountry = getSelectedCountry();
        editor.putString(KEY_COUNTRY_CODE, selectedCountry.getCode());
        editor.putString(KEY_COUNTRY_NAME, selectedCountry.getName());
        editor.putString(KEY_ADMIN_URL, selectedCountry.getUrl());
        editor.putString(KEY_ECOMMERCE_URL, selectedCountry.getUrl_commerce());
        editor.putString(KEY_SHARE_URL, selectedCountry.getUrl_share());
        editor.putBoolean(KEY_DELIVERY, selectedCountry.isDelivery());
        editor.apply();

        cleanExistingSharedPreferences();
    }

    private CountryDTO getSelectedCountry() {
        // The nested conditional takes the first checked button in ARG, BOL, PAR, URU order and
        // falls back to "" when none is checked.
        String selectedCode = radioButtonARG.isChecked() ? "AR" :
                radioButtonBOL.isChecked() ? "BO" :
                        radioButtonPAR.isChecked() ? "PY" :
                                radioButtonURU.isChecked() ? "UY" : "";

        CountryDTO selectedCountry = null;
        if (countries == null) return null;
        // The loop does not break, so if the server listed a code twice, the later entry wins.
        // With "" selected and no country coded "", the result stays null.
        for (CountryDTO country : countries) {
            if (country.getCode().equals(selectedCode)) {
                selectedCountry = country;
            }
        }
        return selectedCountry;
    }

    /**
     * Clears the login credentials and LocalPreferences files, then starts MainActivity with
     * CLEAR_TASK and NEW_TASK, so the current task's activities are removed and MainActivity
     * becomes the new root.
     */
    private void logOut() {
        SharedPreferences.Editor editor = getSharedPreferences("login_credentials", MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();

        SharedPreferences.Editor editor2 = getApplicationContext().getSharedPreferences("LocalPreferences", MODE_PRIVATE).edit();
        editor2.clear();
        editor2.apply();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * True only when a country is stored and that same code's button is checked; for example,
     * stored "PY" with BOL checked gives false, which enables the button.
     */
    private boolean isSameCountrySelected() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        String selectedCode = preferences.getString(KEY_COUNTRY_CODE, "");

        if (selectedCode.isEmpty()) {
            return false;
        } else if (radioButtonARG.isChecked() && selectedCode.equals("AR")) {
            return true;
        } else if (radioButtonBOL.isChecked() && selectedCode.equals("BO")) {
            return true;
        } else if (radioButtonPAR.isChecked() && selectedCode.equals("PY")) {
            return true;
        } else if (radioButtonURU.isChecked() && selectedCode.equals("UY")) {
            return true;
        }

        return false;
    }

    private void cleanExistingSharedPreferences() {
        // Names of the preference files emptied after a country change; each is cleared with
        // apply, so the writes finish asynchronously.
        ArrayList<String> prefsList = new ArrayList<>(Arrays.asList(
                "nombre_pref",
                "Combo_item",
                "TypeOfOrder",
                "RadioButtonPreferences",
                "StoreDirection"
        ));

        for (String item : prefsList) {
            SharedPreferences.Editor editor = getSharedPreferences(item, MODE_PRIVATE).edit();
            editor.clear();
            editor.apply();
        }
    }
}
