/*
 * Lets a signed-in user replace their password, and offers a way into password recovery. Every
 * edit to any of the three fields reruns checkMatchingPasswords, which colours four requirement
 * labels and attaches a save listener only while the new password meets every rule, equals its
 * repeat, and the current field is filled. Saving checks the typed current password against the
 * hash stored in "login_credentials", sends the new one with the stored bearer token, and on
 * success stores its hash and fades in a banner. The recovery link fetches a token, saves it and
 * opens ForgotPasswordActivity.
 */
package com.zenlenor.mostaza.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TokenPasswordRecoveryDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.PasswordRecoveryRequest;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.UserDataUpdateRequest;
import com.zenlenor.mostaza.network.client.UserClient;
import com.zenlenor.mostaza.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {

    private boolean caseValid = false;
    private boolean characterNumber = false;
    private boolean passwordWithNumber = false;
    private boolean emptyPassword = false;
    private boolean specialCharacterValid = false;
    private EditText etNewPassword;
    private EditText etCurrentPassword;
    private EditText etNewPasswordRepeat;
    private TextView passwordDemands1;
    private TextView passwordDemands2;
    private TextView passwordDemands3;
    private TextView passwordDemands4;
    private TextView errorMessageRepeatPassword;
    private Button nextButton;
    /**
     * Banner view that showSnackBar fades in and out after a successful change; it is separate
     * from the Material Snackbar used for errors.
     */
    private View snackbar;
    /**
     * Root content view, used as the anchor for error Snackbars.
     */
    private View mainView;
    private ProgressBar loader;
    private ImageButton eyeVisibility1;
    private ImageButton eyeVisibility2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        loader = findViewById(R.id.loader);

        errorMessageRepeatPassword = findViewById(R.id.errorMessageRepeatPassword);
        nextButton = findViewById(R.id.btn_save);
        // Save starts disabled, and only checkMatchingPasswords enables it.
        nextButton.setEnabled(false);

        snackbar = findViewById(R.id.snackbar_edit);
        mainView = findViewById(android.R.id.content);
        passwordDemands1 = findViewById(R.id.passwordDemands1);
        passwordDemands2 = findViewById(R.id.passwordDemands2);
        passwordDemands3 = findViewById(R.id.passwordDemands3);
        passwordDemands4 = findViewById(R.id.passwordDemands4);

        eyeVisibility1 = findViewById(R.id.ib_eye2);
        eyeVisibility2 = findViewById(R.id.ib_eye3);

        etCurrentPassword = findViewById(R.id.et_current_password);
        etNewPassword = findViewById(R.id.et_new_password);
        etNewPasswordRepeat = findViewById(R.id.et_new_password_repeat);

        // Each field rechecks the whole form on every edit, so typing in the current-password
        // field alone can enable or disable save.
        etCurrentPassword.addTextChangedListener(createTextWatcher("Contraseña Actual"));
        etNewPassword.addTextChangedListener(createTextWatcher("Contraseña"));
        etNewPasswordRepeat.addTextChangedListener(createTextWatcher("Repetir Contraseña"));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        eyeVisibility1.setOnClickListener(new View.OnClickListener() {
            // Per-button state: passwordVisible starts false to match the masked input, and each
            // click applies the opposite mode before flipping the flag. For example, the first
            // click sets eye_visible and calls setTextVisibility(false), which shows the text, and
            // then passwordVisible becomes true.
            int selection;
            boolean passwordVisible = false;

            @Override
            public void onClick(View view) {
                int resId = (passwordVisible ? R.drawable.eye_visibility : R.drawable.eye_visible);
                ChangePasswordActivity.this.eyeVisibility1.setImageResource(resId);
                // Changing the input type can move the cursor, so its position is saved first and
                // restored afterwards.
                selection = ChangePasswordActivity.this.etNewPassword.getSelectionStart();
                ChangePasswordActivity.this.setTextVisibility(passwordVisible, ChangePasswordActivity.this.etNewPassword);
                passwordVisible = !passwordVisible;
                ChangePasswordActivity.this.etNewPassword.setSelection(selection);
            }
        });

        eyeVisibility2.setOnClickListener(new View.OnClickListener() {
            int selection;
            boolean passwordVisible = false;

            @Override
            public void onClick(View view) {
                int resId = (passwordVisible ? R.drawable.eye_visibility : R.drawable.eye_visible);
                ChangePasswordActivity.this.eyeVisibility2.setImageResource(resId);
                selection = ChangePasswordActivity.this.etNewPasswordRepeat.getSelectionStart();
                ChangePasswordActivity.this.setTextVisibility(passwordVisible, ChangePasswordActivity.this.etNewPasswordRepeat);
                passwordVisible = !passwordVisible;
                ChangePasswordActivity.this.etNewPasswordRepeat.setSelection(selection);
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.forget_password_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverPasswordRequest();
            }
        });

        // A second watcher on the repeat field. Together with the one added above, each edit here
        // runs checkMatchingPasswords twice, and both runs read the same field text.
        etNewPasswordRepeat.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkMatchingPasswords();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    /**
     * Builds the watcher attached to each field; every text change ends in a full recheck of the
     * form.
     */
    private TextWatcher createTextWatcher(String hint) {
        return new TextWatcher() {
            public void afterTextChanged(Editable s) {
                checkMatchingPasswords();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

    // A currently visible password gets masked, a masked one gets shown
    private void setTextVisibility(Boolean visible, EditText editText) {
        // Both modes keep TYPE_CLASS_TEXT. The PASSWORD variation masks the characters, while
        // VISIBLE_PASSWORD shows them but still marks the field as a password.
        if (visible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private void recoverPasswordRequest() {
        loader.setVisibility(View.VISIBLE);
        // The email comes from the stored login; when none is stored, an empty address is sent.
        SharedPreferences sharedPref = getSharedPreferences("login_credentials", MODE_PRIVATE);
        String userMail = sharedPref.getString("email", "");
        PasswordRecoveryRequest request = new PasswordRecoveryRequest(userMail);
        // The Runnable gives ServiceGeneratorAdmin a way to run this whole request again; when it
        // does so is decided there.
        UserClient service = ServiceGeneratorAdmin.createService(UserClient.class, this, new Runnable() {
            @Override
            public void run() {
                recoverPasswordRequest();
            }
        });

        service.recoverPassword(request).enqueue(new Callback<TokenPasswordRecoveryDTO>() {
            @Override
            public void onResponse(Call<TokenPasswordRecoveryDTO> call, Response<TokenPasswordRecoveryDTO> response) {
                loader.setVisibility(View.GONE);
                // On success the returned token is saved under "password_recovery_token" in the
                // login preferences before ForgotPasswordActivity is opened.
                if (response.isSuccessful()) {
                    String token = response.body().getToken();
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("password_recovery_token", token);
                    editor.apply();
                    loader.setVisibility(View.GONE);
                    navigateToForgotPassword();
                } else {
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

    private void showSnackbarError(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    private void navigateToForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Recomputes everything from the three fields' text. The new password needs at least 8
     * characters, both letter cases, a digit and a character outside letters, digits and space.
     * For example, "Clave2024!" has length 10, differs from its lower- and upper-case forms,
     * contains digits and has "!", so every rule holds.
     */
    private void checkMatchingPasswords() {
        String currentPassword = etCurrentPassword.getText().toString();
        String password = etNewPassword.getText().toString();
        String repeatPassword = etNewPasswordRepeat.getText().toString();

        boolean passwordValidSize = password.length() >= 8;
        // A string differs from both its lower-case and upper-case forms only if it holds at least
        // one upper-case and one lower-case letter: "abc1" equals its lower-case form and fails,
        // while "aB1" passes.
        boolean passwordCase = !password.equals(password.toLowerCase()) && !password.equals(password.toUpperCase());
        boolean passwordNumber = password.matches(".*\\d.*");
        // Any character outside A-Z, a-z, 0-9 and space counts as special, so an accented letter
        // such as "ñ" passes and a space does not.
        boolean specialCharacter = !password.matches("[A-Za-z0-9 ]*");

        // With an empty new password, the four labels keep whatever colour they had last.
        if (!password.isEmpty()) {
            if (passwordCase) {
                passwordDemands2.setTextColor(getResources().getColor(R.color.colorSuccess));
                caseValid = true;
            } else {
                passwordDemands2.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (passwordNumber) {
                passwordDemands3.setTextColor(getResources().getColor(R.color.colorSuccess));
                passwordWithNumber = true;
            } else {
                passwordDemands3.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (passwordValidSize) {
                passwordDemands1.setTextColor(getResources().getColor(R.color.colorSuccess));
                characterNumber = true;
            } else {
                passwordDemands1.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            if (specialCharacter) {
                passwordDemands4.setTextColor(getResources().getColor(R.color.colorSuccess));
                specialCharacterValid = true;
            } else {
                passwordDemands4.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        // Save is enabled only when all four rules hold, both new fields are equal and the current
        // password is non-empty; a missing current password alone marks that field red.
        if (!password.isEmpty() && password.equals(repeatPassword) && specialCharacter && passwordCase && passwordValidSize && passwordNumber) {
            if (!currentPassword.isEmpty()) {
                etCurrentPassword.setBackgroundResource(R.drawable.edit_text_delivery);
                nextButton.setBackgroundResource(R.drawable.border_confirm_location);
                nextButton.setEnabled(true);
                // The listener is rebuilt on each passing check so that it captures the latest
                // field text.
                setNextButtonClickListener();
            } else {
                etCurrentPassword.setBackgroundResource(R.drawable.border_error_edit_text);
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.border_continue_gray);
                removeNextButtonClickListener();
            }

            errorMessageRepeatPassword.setVisibility(View.GONE);
            etNewPassword.setBackgroundResource(R.drawable.edit_text_delivery);
            etNewPasswordRepeat.setBackgroundResource(R.drawable.edit_text_delivery);
            emptyPassword = true;
        } else {
            nextButton.setBackgroundResource(R.drawable.border_continue_gray);
            nextButton.setEnabled(false);
            removeNextButtonClickListener();

            // The mismatch message is shown only when the two new fields differ, but both fields
            // get the error border whenever any rule fails.
            if (!password.equals(repeatPassword)) {
                errorMessageRepeatPassword.setVisibility(View.VISIBLE);
                errorMessageRepeatPassword.setText("Las contraseñas no coinciden");
            } else {
                errorMessageRepeatPassword.setVisibility(View.GONE);
            }

            etNewPassword.setBackgroundResource(R.drawable.border_error_edit_text);
            etNewPasswordRepeat.setBackgroundResource(R.drawable.border_error_edit_text);
        }
    }

    private void setNextButtonClickListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            // These are captured when the listener is built. Because every edit rebuilds or
            // removes the listener, they match the fields at click time, and the new password is
            // read from the repeat field, which the check has made equal to the first.
            String currentPassword = etCurrentPassword.getText().toString();
            String newPassword = etNewPasswordRepeat.getText().toString();

            @Override
            public void onClick(View v) {
                changePasswordRequest(currentPassword, newPassword);
            }
        });
    }

    private void removeNextButtonClickListener() {
        // A null listener, together with the disabled state set by the caller, makes a click do
        // nothing while the form is invalid.
        nextButton.setOnClickListener(null);
    }

    private void changePasswordRequest(String currentPassword, String newPasswordRepeated) {
        SharedPreferences sharedPref = getSharedPreferences("login_credentials", MODE_PRIVATE);
        // The current password is verified locally: StringUtils.hashPassword combines the stored
        // email with the typed text, and the result must equal the stored hash, so no network call
        // is made when it is wrong.
        String savedPassword = sharedPref.getString("password", "");
        String token = sharedPref.getString("token", "");

        if (savedPassword.equals(StringUtils.hashPassword(sharedPref.getString("email", ""), currentPassword))) {
            patchNewPassword(newPasswordRepeated, token);
        } else {
            Toast.makeText(getApplicationContext(), "Tu contraseña actual es incorrecta", Toast.LENGTH_SHORT).show();
        }
    }

    private void patchNewPassword(String newPassword, String token) {
        UserDataUpdateRequest passwordUpdate = new UserDataUpdateRequest();
        passwordUpdate.setPassword(newPassword);

        // Unlike the recovery request, this Runnable does nothing when ServiceGeneratorAdmin
        // invokes it, so the update is not retried.
        UserClient service = ServiceGeneratorAdmin.createService(UserClient.class, this, new Runnable() {
            @Override
            public void run() {
            }
        });

        // The stored token is sent with a "Bearer " prefix. The server receives the new password
        // as typed, while afterwards only its hash is kept locally.
        service.updateUserData("Bearer " + token, passwordUpdate).enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                if (response.isSuccessful()) {
                    SharedPreferences sharedPref = getSharedPreferences("login_credentials", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Updating the stored hash lets later current-password checks on this screen
                    // succeed with the new password.
                    editor.putString("password", StringUtils.hashPassword(sharedPref.getString("email", ""), newPassword));
                    editor.apply();
                    showSnackBar();
                } else {
                    showSnackbarError(mainView, "Se produjo un error");
                }
            }

            @Override
            public void onFailure(Call<UserDTO> call, Throwable t) {
                showSnackbarError(mainView, "Se produjo un error");
            }
        });
    }

    /**
     * Banner timing: it fades in over 500 ms and stays until 3000 ms after the call, then fades
     * out over 500 ms, after which it is hidden and its alpha is reset to 1. Handler() with no
     * looper argument binds to the calling thread's looper, which here is the main thread.
     */
    private void showSnackBar() {
        snackbar.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(snackbar, "alpha", 0f, 1f).setDuration(500).start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbar, "alpha", 1f, 0f);
                animator.setDuration(500);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        snackbar.setVisibility(View.GONE);
                        snackbar.setAlpha(1f);
                    }
                });
                animator.start();
            }
        }, 3000);
    }
}
