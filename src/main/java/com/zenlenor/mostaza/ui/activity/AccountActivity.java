/*
 * Shows the signed-in user's profile from the server, lets the user edit name, city and birthday
 * and send them back, and deletes the account after a confirmation dialog. Every request carries
 * the bearer token stored under "login_credentials". Fetched data flows from getUserData to
 * handleResponseUserData and into the labels through setUserData. Edit mode copies the labels into
 * the input fields. Save reads the fields, turns the birthday from dd/MM/yy back into yyyy-MM-dd,
 * sends the update, then fetches the profile again and shows a snackbar. The two static formatters
 * convert between the server and display date formats.
 */
package com.zenlenor.mostaza.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.UserDataUpdateRequest;
import com.zenlenor.mostaza.network.client.UserClient;
import com.zenlenor.mostaza.util.DialogsUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountActivity extends AppCompatActivity {

    private EditText  emailEdit, nameEdit, cityEdit, birthdayEdit;
    private Button editButton, saveButton;
    private TextView tvEmail, tvName, tvCity, tvBirth;
    private View snackbar;

    /**
     * Hold the values last read from the input fields when Save is pressed.
     */
    private String newUserEmail;
    private String newUserName;
    private String newUserCity;
    private String newUserBirthday;

    private boolean isEditing = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // This runs before the views are looked up: enqueue returns at once and Retrofit delivers
        // the reply on the main thread, which is still busy in onCreate, so setUserData finds the
        // views already bound.
        getUserData();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View backButton = findViewById(R.id.back_button);
        emailEdit = findViewById(R.id.et_email);
        nameEdit = findViewById(R.id.et_name);
        cityEdit = findViewById(R.id.et_city);
        birthdayEdit = findViewById(R.id.et_birthday);
        snackbar = findViewById(R.id.snackbar_edit);

        editButton = findViewById(R.id.btn_edit);
        saveButton = findViewById(R.id.btn_save);

        tvEmail = findViewById(R.id.tv_email_data);
        tvName = findViewById(R.id.tv_name_data);
        tvCity = findViewById(R.id.tv_city_data);
        tvBirth = findViewById(R.id.tv_birthday_data);





        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);

                // The label shows the birthday as dd/MM/yy, so the field gets that same format,
                // which is the one formatDateToRequest expects on save. The email field is filled
                // by setUserData instead.
                nameEdit.setText(tvName.getText());
                birthdayEdit.setText(tvBirth.getText());
                cityEdit.setText(tvCity.getText());

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.GONE);
                setVisibility(View.GONE);


                // All four fields are read, but only name, city and birthday are passed on, and
                // saveChangesRequest leaves out any that are empty.
                newUserEmail = emailEdit.getText().toString();
                newUserName = nameEdit.getText().toString();
                newUserCity = cityEdit.getText().toString();
                newUserBirthday = birthdayEdit.getText().toString();

                // A birthday that does not parse as dd/MM/yy becomes "", which saveChangesRequest
                // then leaves out.
                saveChangesRequest(newUserName, newUserCity, AccountActivity.formatDateToRequest(newUserBirthday));

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        // The button only opens a two-button dialog, with deleteAccount passed as its action.
        findViewById(R.id.btn_delete).setOnClickListener(v -> DialogsUtil.showTwoButtonsDialog(this, R.drawable.logout,
                getString(R.string.dialog_delete_account_title),
                getString(R.string.dialog_delete_account_message),
                getString(R.string.dialog_delete_account_continue),
                getString(R.string.dialog_myfavorites_cancel),
                this::deleteAccount));
    }

    /**
     * Deletes the account (DELETE /app/customers); once the server has done it, the session is
     * cleared and the app starts again, as after a change of country.
     */
    private void deleteAccount() {
        SharedPreferences preferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
        // The retry Runnable is this method itself, so a rerun repeats the whole delete and reads
        // the token again.
        UserClient client = ServiceGeneratorAdmin.createService(UserClient.class, this, this::deleteAccount);
        client.deleteUserData("Bearer " + preferences.getString("token", "")).enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                // A non-success reply or a failure leaves session and screen unchanged. clear()
                // removes every key in login_credentials, the token included, and CLEAR_TASK with
                // NEW_TASK starts MainActivity in a fresh task, dropping this activity and any
                // beneath it.
                if (response.isSuccessful()) {
                    preferences.edit().clear().apply();
                    Intent intent = new Intent(AccountActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
            }
        });
    }


    /**
     * Toggles only the four input fields; the labels are not touched here.
     */
    private void setVisibility(int visibility){
        emailEdit.setVisibility(visibility);
        nameEdit.setVisibility(visibility);
        cityEdit.setVisibility(visibility);
        birthdayEdit.setVisibility(visibility);
    }

    private void getUserData(){

        SharedPreferences preferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
        String token = preferences.getString("token","");

        // This Runnable repeats the fetch, unlike the empty one in saveChangesRequest.
        UserClient client = ServiceGeneratorAdmin.createService(UserClient.class, this, new Runnable() {
            @Override
            public void run() {
                getUserData();
            }
        });
        String authorization = "Bearer " + token;

        Call<UserDTO> call = client.getUserData(authorization);
        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                handleResponseUserData(response);
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {

            }
        });

    }

    /**
     * The birthday arrives as yyyy-MM-dd and is shown as dd/MM/yy, so "1990-03-05" becomes
     * "05/03/90"; a null or unparsable value shows as empty.
     */
    private void setUserData(String email, String name, String city, String birthday){

        emailEdit.setText(email);
        tvEmail.setText(email);
        tvName.setText(name);
        tvCity.setText(city);
        tvBirth.setText(formatDate(birthday));

    }

    private void saveChangesRequest(String name, String city, String birthday){
        final UserDataUpdateRequest updateDataRequest = new UserDataUpdateRequest();

        // Empty values are not set on the request, so clearing a field in the form does not send
        // an empty value for it.
        if(!name.isEmpty())
            updateDataRequest.setName(name);
        if(!city.isEmpty())
            updateDataRequest.setCity(city);
        if(!birthday.isEmpty())
            updateDataRequest.setBirthDay(birthday);
        updateDataRequest.setGender_id(null);
        updateDataRequest.setFcm_token(null);

       SharedPreferences preferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
       String token = preferences.getString("token","");

        // The Runnable given here does nothing, so a rerun through it does not resend the update.
        UserClient client = ServiceGeneratorAdmin.createService(UserClient.class,
                this,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        String authorization = "Bearer " + token;
        Call<UserDTO> call = client.updateUserData(authorization, updateDataRequest);
        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {

                // On success the profile is fetched again, so the labels show what the server
                // stored rather than what was typed.
                if (response.isSuccessful()) {
                    getUserData();
                    showSnackBar();

                }

            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {

            }
        });

    }

    /**
     * Timing: the view is visible and fades in over 0–500 ms, the fade-out starts 3000 ms after
     * posting and ends at 3500 ms, when the view is hidden and its alpha set back to 1.
     */
    private void showSnackBar() {
        snackbar.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(snackbar, "alpha", 1f, 0f);
                fadeOut.setDuration(500);
                fadeOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        snackbar.setVisibility(View.GONE);

                        snackbar.setAlpha(1f);
                    }
                });
                fadeOut.start();
            }
        }, 3000);
    }

    /**
     * The server's username is shown as the email. A non-success reply or a null body leaves the
     * screen as it was.
     */
    private void handleResponseUserData(Response<UserDTO> response) {
        if (response.isSuccessful()) {
            UserDTO userDTO = response.body();
            if (userDTO != null) {
                String email = userDTO.getUsername();
                String name = userDTO.getName();
                String birthday = userDTO.getBirth();
                String city = userDTO.getCity();

                setUserData(email, name, city, birthday);
            }
        }
    }

    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, as Calendar.set expects: 5 March 1990 arrives
                        // as (1990, 2, 5), becomes "1990-03-05" and then shows as "05/03/90".
                        String selectedDate = formatDate(year, monthOfYear, dayOfMonth);
                        birthdayEdit.setText(AccountActivity.formatDate(selectedDate));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    private String formatDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // The Calendar keeps the current time of day, but only the date part is formatted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the server form yyyy-MM-dd into the display form dd/MM/yy. Null, empty or unparsable
     * input gives "". SimpleDateFormat is lenient by default, so an out-of-range part such as
     * month 13 rolls over into the next year instead of failing.
     */
    public static String formatDate(String input) {
        String date = "";
        if (input != null && !input.isEmpty()) {
            try {

                SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd");
                Date parsedDate = inputSdf.parse(input);

                SimpleDateFormat outputSdf = new SimpleDateFormat("dd/MM/yy");

                String formattedDate = outputSdf.format(parsedDate);
                date = formattedDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    /**
     * The reverse of formatDate, from dd/MM/yy to yyyy-MM-dd, with "" for null, empty or
     * unparsable input. SimpleDateFormat places the two-digit year within 80 years before and 20
     * years after the moment the formatter was created, so a birthday more than 80 years back
     * comes out one century too late.
     */
    public static String formatDateToRequest(String input) {
        String date = "";
        if (input != null && !input.isEmpty()) {
            try {

                SimpleDateFormat inputSdf = new SimpleDateFormat("dd/MM/yy");
                Date parsedDate = inputSdf.parse(input);

                SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd");

                String formattedDate = outputSdf.format(parsedDate);
                date = formattedDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

}
