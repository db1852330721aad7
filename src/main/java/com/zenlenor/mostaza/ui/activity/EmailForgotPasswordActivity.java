/*
 * Collects an email for password recovery, checks it loosely, and sends it to the recovery
 * endpoint. On success it stores the returned token and opens the code-entry screen. onCreate
 * wires the back and confirm buttons, and the confirm click leads to recoverPasswordRequest. Its
 * asynchronous callback hides the loader and then either writes "password_recovery_token" into the
 * "login_credentials" preferences and calls navigateToForgotPassword, or shows a snackbar.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TokenPasswordRecoveryDTO;
import com.zenlenor.mostaza.network.PasswordRecoveryRequest;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.client.UserClient;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailForgotPasswordActivity extends AppCompatActivity {

    private EditText etEmail;

    Button confirmEmail;

    private View mainView;

    private ProgressBar loader;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_forgot_password);

        loader = findViewById(R.id.loader);

        etEmail = findViewById(R.id.et_email);
        View backButton = findViewById(R.id.back_button);

        confirmEmail = findViewById(R.id.btn_save);

        // The content root is kept only as the anchor view for error snackbars.
        mainView = findViewById(android.R.id.content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        confirmEmail.setOnClickListener(v -> {
            // The check runs on every click. A passing email goes straight to the network call,
            // and a failing one only marks the field, so no request is sent.
            if (isValidEmail(etEmail.getText().toString())) {
                recoverPasswordRequest();
            } else {
                etEmail.setError("Por favor, ingrese un correo electrónico válido");
            }
        });

    }





    private boolean isValidEmail(String email) {
        // The only rule is that an '@' appears somewhere. For example "a@" passes, while "ab.com"
        // fails and triggers the field error.
        return email.contains("@");
    }


    private void recoverPasswordRequest() {
        loader.setVisibility(View.VISIBLE); // Show loader

        // The preferences and the email are read before enqueueing so the callback can capture
        // them. The callback therefore uses the text as it was at click time, even if the field
        // changes while the request is in flight.
        SharedPreferences sharedPreferences = getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String email = etEmail.getText().toString(); // Get entered email

        PasswordRecoveryRequest passwordRecoveryRequest = new PasswordRecoveryRequest(email);

        // The request is enqueued, not executed, so this method returns at once. The loader stays
        // visible until one of the two callbacks hides it.
        ServiceGeneratorAdmin.createService(UserClient.class, this, this::recoverPasswordRequest)
                .recoverPassword(passwordRecoveryRequest)
                .enqueue(new Callback<TokenPasswordRecoveryDTO>() {
                    @Override
                    public void onResponse(Call<TokenPasswordRecoveryDTO> call, Response<TokenPasswordRecoveryDTO> response) {
                        loader.setVisibility(View.GONE); // Hide loader
                        if (response.isSuccessful()) {
                            String token = response.body().getToken();

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("password_recovery_token", token);
                            editor.apply();

                            navigateToForgotPassword(email);

                        } else {
                            // A non-successful HTTP status and a network failure (onFailure) both
                            // show this same message, so the user cannot tell them apart.
                            showSnackbarError(mainView, "No existe usuario con ese mail");
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenPasswordRecoveryDTO> call, Throwable t) {
                        showSnackbarError(mainView, "No existe usuario con ese mail");
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    private void showSnackbarError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }



    /**
     * "from_login" is set to true before the next screen starts. The email travels as the
     * "email_forgot_password" extra, which ForgotPasswordActivity reads in onCreate. This activity
     * is not finished, so pressing back returns here.
     */
    private void navigateToForgotPassword(String email) {
        SharedPreferences preferences = getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("from_login", true);
        editor.apply();

        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("email_forgot_password", email);
        startActivity(intent);
    }






}
