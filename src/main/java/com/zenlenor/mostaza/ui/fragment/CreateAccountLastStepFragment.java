/*
 * Collects a city and a birth date as the last registration step, then either creates the account
 * or updates the signed-in user's data. The birth date comes from a calendar dialog, is shown as
 * dd/MM/yy, and is converted back to yyyy-MM-dd before it is sent. Email, name and password arrive
 * as fragment arguments from newInstance. An optional isFromGoogleLogin argument switches the next
 * button to an update call authorised with the token kept in the login_credentials preferences.
 * Both paths replace the container with WelcomeToMostazaAppFragment once the server accepts the
 * request.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.UserDataUpdateRequest;
import com.zenlenor.mostaza.network.client.LoginClient;
import com.zenlenor.mostaza.network.client.UserClient;
import com.zenlenor.mostaza.util.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CreateAccountLastStepFragment extends Fragment {

    /**
     * Defaults to false, so without an isFromGoogleLogin argument the next button creates a new
     * account; the flag is read from the arguments both in onCreateView and inside initView.
     */
    private boolean isFromGoogleLogin = false;
    private EditText editTextBirthDayRegister,editTextCityRegister;
    private Button nextButtonDataRegister;
    private ProgressBar loader;
    private TextView textExistingEmail, tvSkip;
    private static final String TAG = "CreateAccountFragment";
    private TextView back_button_startSessionButton;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public CreateAccountLastStepFragment() {
        // Required empty public constructor
    }



    /**
     * Packs the three values under the keys email, nameUser and password that initView reads back;
     * isFromGoogleLogin is not put here, so instances built this way take the new-account path.
     */
    public static CreateAccountLastStepFragment newInstance(String email, String nameUser, String password) {
        CreateAccountLastStepFragment fragment = new CreateAccountLastStepFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putString("nameUser", nameUser);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_last_step_create_account, container, false);
        // initView reads the flag itself before wiring the buttons, so the skip and back
        // visibility are already decided with the argument's value when it returns.
        initView(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromGoogleLogin = arguments.getBoolean("isFromGoogleLogin", false);
        }
        return view;
    }

    /**
     * Wires every view and listener; it relies on getArguments() being non-null because the email,
     * name and password reads call it without a check, and missing keys fall back to empty
     * strings.
     */
    private void initView(View v) {


        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromGoogleLogin = arguments.getBoolean("isFromGoogleLogin", false);
        }
        loader = v.findViewById(R.id.loader);
        tvSkip = v.findViewById(R.id.tvSkip);
        editTextCityRegister = v.findViewById(R.id.editTextCityRegister);

        editTextBirthDayRegister = v.findViewById(R.id.editTextBirthDayRegister);
        back_button_startSessionButton = v.findViewById(R.id.back_button_startSessionButtonLastStep);
        editTextCityRegister.addTextChangedListener(createTextWatcher("Ciudad"));
        editTextBirthDayRegister.addTextChangedListener(createTextWatcher("Fecha de nacimiento"));
        String email = getArguments().getString("email","");
        String nameUser = getArguments().getString("nameUser","");
        String password = getArguments().getString("password","");

        // With isFromGoogleLogin set, the user can jump straight to the welcome screen and the
        // back link is hidden.
        if (isFromGoogleLogin) {
            tvSkip.setVisibility(View.VISIBLE);
            back_button_startSessionButton.setVisibility(View.GONE);
        }

        // Skipping moves on without sending any city or birth date.
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToWelcomeFragment();
            }
        });

        // Tapping the field opens the picker, which writes the dd/MM/yy text that
        // formatDateToRequest parses.
        editTextBirthDayRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        back_button_startSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // Pops only when there is an earlier entry; with an empty back stack the click
                // does nothing and the bottom bar is left as it is.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation); // Obtener la referencia al BottomNavigationView desde la actividad
                    bottomNavigationView.setVisibility(View.GONE); // Ocultar el BottomNavigationView
                }
            }
        });


        nextButtonDataRegister = v.findViewById(R.id.nextButtonDataRegisterLastStep);

        nextButtonDataRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = editTextCityRegister.getText().toString();
                String birthDayInput = editTextBirthDayRegister.getText().toString();

                // Both fields must be non-empty to submit; otherwise each empty field gets its own
                // error, so both messages can show at once.
                if (!city.isEmpty() && !birthDayInput.isEmpty()) {
                    if (isFromGoogleLogin) {
                        // Example: a field showing 05/03/90 becomes 1990-03-05 in the request.
                        String formattedDate = formatDateToRequest(birthDayInput);
                        performRegistrationForGoogle(city,formattedDate);
                    }else {
                        String formattedDate = formatDateToRequest(birthDayInput);
                        performRegistration(nameUser, email, password, city, formattedDate);
                    }

                } else {
                    if (city.isEmpty()) {
                        editTextCityRegister.setError("Ingrese su ciudad");
                    }
                    if (birthDayInput.isEmpty()) {
                        editTextBirthDayRegister.setError("Ingrese su fecha de nacimiento");
                    }
                }
            }
        });
        // The existing-email message starts hidden and is shown only after the server rejects a
        // registration.
        textExistingEmail = v.findViewById(R.id.textExistingEmail);
        textExistingEmail.setVisibility(View.INVISIBLE);
    }
    /**
     * Sends city and birth date to updateUserData with a Bearer header built from the token saved
     * in login_credentials. Only a successful response that arrives while the fragment is still
     * attached moves on to the welcome screen; an error status or a failure leaves the user on
     * this step.
     */
    private void performRegistrationForGoogle(String city, String formattedDate) {
        UserDataUpdateRequest userDataUpdateRequest = new UserDataUpdateRequest();
        userDataUpdateRequest.setCity(city);
        userDataUpdateRequest.setBirthDay(formattedDate);

        // Obtener el token del SharedPreferences

        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        UserClient service = ServiceGeneratorAdmin.createService(UserClient.class,getActivity(), new Runnable() {
            @Override
            public void run() {

            }
        });
        Call<UserDTO> call = service.updateUserData("Bearer " + token, userDataUpdateRequest);
        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                // isAdded keeps a late reply from committing a fragment transaction on a detached
                // fragment.
                if (response.isSuccessful() && isAdded()) {
                    navigateToWelcomeFragment();
                }
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {

            }
        });


    }

    /**
     * Added to the back stack, so pressing back on the welcome screen returns to this step.
     */
    private void navigateToWelcomeFragment() {

        WelcomeToMostazaAppFragment welcomeToMostazaAppFragment = new WelcomeToMostazaAppFragment();

        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();


        fragmentTransaction.replace(R.id.fragment_container, welcomeToMostazaAppFragment);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commit();
    }



    /**
     * Shared by both fields: any edit re-reads both texts after trimming and only swaps the next
     * button's background as a hint; the button stays clickable and its click handler does the
     * real check.
     */
    private TextWatcher createTextWatcher(String fieldName) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String city = editTextCityRegister.getText().toString().trim();
                String birthDay = editTextBirthDayRegister.getText().toString().trim();


                if (!city.isEmpty() && !birthDay.isEmpty()) {
                    nextButtonDataRegister.setBackgroundResource(R.drawable.border_confirm_location);
                } else {
                    nextButtonDataRegister.setBackgroundResource(R.drawable.border_continue_gray);
                }
            }
        };
    }

    private void showDatePickerDialog() {
        // The dialog opens on today's date.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(
                requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // month is zero-based as the picker delivers it, which is what
                        // Calendar.set in formatDate expects, so no offset is added. Example: 5
                        // March 1990 arrives as (1990, 2, 5), becomes 1990-03-05 and is shown as
                        // 05/03/90.
                        String selectedDate = formatDate(year, month, dayOfMonth);


                        // Ajustar el formato de la fecha aquí antes de asignarla al EditText
                        String formattedDate = formatDate(selectedDate);
                        editTextBirthDayRegister.setText(formattedDate);
                    }
                },
                year,
                month,
                day
        );

        datePickerDialog.show();
    }

    /**
     * Builds the yyyy-MM-dd form of a picker date; Calendar.getInstance carries the current time
     * of day, which the date-only pattern drops.
     */
    private String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Creates the account through registerUser on a Retrofit instance built for each call on the
     * admin base URL with a Gson converter; the body carries the keys name, email, password, city
     * and birth. The loader stays visible until one of the callbacks runs.
     */
    private void performRegistration(String nameUser, final String email, final String password, String city, String birthDay) {
        loader.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseServiceGenerator.getBaseAdminUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginClient loginClient = retrofit.create(LoginClient.class);
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("name", nameUser);
        jsonBody.addProperty("email", email);
        jsonBody.addProperty("password", password);
        jsonBody.addProperty("city", city); // Agregar el campo "city"
        jsonBody.addProperty("birth", birthDay); // Agregar el campo "birth"
        Call<ResponseDTO> call = loginClient.registerUser(jsonBody);

        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                // Hidden before the isAdded check, so it clears even when the reply is then
                // ignored.
                loader.setVisibility(View.GONE);
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {


                    // Saves credentials for later sessions: the email, the value
                    // StringUtils.hashPassword derives from email and password in place of the
                    // typed password, the token from the response body, and isFromGoogle as false;
                    // apply writes them asynchronously.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("email", email);
                    editor.putString("password", StringUtils.hashPassword(email, password));
                    editor.putString("token", response.body().getToken().toString());
                    editor.putBoolean("isFromGoogle", false);
                    editor.apply();


                    WelcomeToMostazaAppFragment welcomeToMostazaAppFragment = new WelcomeToMostazaAppFragment();

                    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();


                    fragmentTransaction.replace(R.id.fragment_container, welcomeToMostazaAppFragment);
                    fragmentTransaction.addToBackStack(null);

                    fragmentTransaction.commit();

                } else {

                    // Any unsuccessful status shows the existing-email message, whatever the
                    // actual error code.
                    textExistingEmail.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                // The snackbar needs the fragment's view, so it is shown only while the fragment
                // is attached.
                if (isAdded()) {
                    showSnackbarError(getView(), "Se produjo un error");
                }
                loader.setVisibility(View.GONE);
            }
        });
    }

    private void showSnackbarError(View view, String message) {

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Turns the picker's yyyy-MM-dd text into the dd/MM/yy display form, e.g. 1990-03-05 into
     * 05/03/90; on a parse error it prints the stack trace and returns an empty string.
     */
    public static String formatDate(String originalDate) {
        String formattedDate = "";
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = originalFormat.parse(originalDate);

            // Formateamos la fecha en el nuevo formato
            SimpleDateFormat newFormat = new SimpleDateFormat("dd/MM/yy");
            formattedDate = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Reverses formatDate(String) for the request, e.g. 05/03/90 into 1990-03-05. SimpleDateFormat
     * resolves the two-digit year into the window from 80 years before to 20 years after the
     * current date, and a parse error yields an empty string.
     */
    public static String formatDateToRequest(String originalDate) {
        String formattedDate = "";
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
            Date date = originalFormat.parse(originalDate);

            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
            formattedDate = newFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }
}
