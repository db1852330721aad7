/*
 * Shows password-recovery instructions and lets the user resend the recovery request after a
 * 30-second countdown. onCreate reads the email extra, starts the countdown that keeps the resend
 * button disabled, and fills the instruction text. A resend click runs recoverPasswordRequest,
 * which posts the email again and overwrites the stored token. Both places pick the email the same
 * way: the saved login email wins, and the intent extra is the fallback. onDestroy cancels the
 * timer so it stops touching the button.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Filled from the "email_forgot_password" extra set by EmailForgotPasswordActivity. It is null
     * if the activity was started without that extra.
     */
    String emailFromForgotPassword;

    Button resendBtn;

    /**
     * Kept in a field so onDestroy can cancel the running timer.
     */
    CountDownTimer countDownTimer;

    private View mainView;

    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        loader = findViewById(R.id.loader);

        mainView = findViewById(android.R.id.content);

        emailFromForgotPassword = getIntent().getStringExtra("email_forgot_password");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        View backButton = findViewById(R.id.back_button);
        resendBtn = findViewById(R.id.btn_resend);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resendBtn.setOnClickListener(v -> {
            // Clicks can only arrive after the countdown's onFinish, because the button stays
            // disabled until then.
            recoverPasswordRequest();
        });



        // Iniciar cuenta regresiva para la tarea inicial
        startCountDown();

        SharedPreferences sharedPreferences = getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String savedEmail = sharedPreferences.getString("email", "");

        String email = (!savedEmail.isEmpty()) ? savedEmail : emailFromForgotPassword;

        // The chosen email is substituted into the settings_password_text format string to build
        // the instruction shown to the user.
        String filledInText = String.format(getString(R.string.settings_password_text), email);

        TextView passwordInstructions = findViewById(R.id.textView3);

        passwordInstructions.setText(filledInText);

    }

    private void startCountDown() {
        resendBtn.setEnabled(false); // Deshabilitar el botón

        // The timer runs 30000 ms and ticks every 1000 ms. Each tick shows the whole seconds left
        // through integer division, so 29400 ms displays "Reenviar (29s)".
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                resendBtn.setText("Reenviar (" + millisUntilFinished / 1000 + "s)");
            }

            public void onFinish() {
                // Re-enabling here is the only place that turns the button back on, and the new
                // background marks it as active.
                resendBtn.setEnabled(true);
                resendBtn.setBackgroundResource(R.drawable.border_confirm_location);
                resendBtn.setText("Reenviar");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling stops further onTick/onFinish calls, so the timer no longer updates the
            // button after the activity is gone.
            countDownTimer.cancel(); // Cancelar el temporizador cuando la actividad se destruya
        }
    }


    private void recoverPasswordRequest() {

        loader.setVisibility(View.VISIBLE); // Show loader

        SharedPreferences sharedPreferences = getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String savedEmail = sharedPreferences.getString("email", "");

        // This uses the same saved-email-first rule as onCreate, so the resend goes to the address
        // shown in the instructions.
        String email = (!savedEmail.isEmpty()) ? savedEmail : emailFromForgotPassword;

        PasswordRecoveryRequest passwordRecoveryRequest = new PasswordRecoveryRequest(email);

        ServiceGeneratorAdmin.createService(UserClient.class, this, this::recoverPasswordRequest)
                .recoverPassword(passwordRecoveryRequest)
                .enqueue(new Callback<TokenPasswordRecoveryDTO>() {
                    @Override
                    public void onResponse(Call<TokenPasswordRecoveryDTO> call, Response<TokenPasswordRecoveryDTO> response) {
                        loader.setVisibility(View.GONE); // Hide loader
                        // On success the new token replaces any earlier value under the same key.
                        if (response.isSuccessful()) {
                            String token = response.body().getToken();

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("password_recovery_token", token);
                            editor.apply();

                            // The button is grayed and disabled again. Within this activity
                            // instance nothing re-enables it, because the timer's onFinish has
                            // already run by the time a click is possible.
                            resendBtn.setBackgroundResource(R.drawable.border_continue_gray);
                            resendBtn.setEnabled(false);

                        } else {
                            // On a non-successful status or a network failure the button is left
                            // enabled, so the user can try again.
                            showSnackbarError(mainView, "Se produjo un error");
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenPasswordRecoveryDTO> call, Throwable t) {
                        showSnackbarError(mainView, "Se produjo un error");
                        loader.setVisibility(View.GONE);
                    }
                });
    }

    private void showSnackbarError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }
}
