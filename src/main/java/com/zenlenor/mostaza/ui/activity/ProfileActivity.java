/*
 * Shows the saved email and sends each button to one of the account screens.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlenor.mostaza.R;

/**
 * The signed-in user's profile, opened from Home: the way to the account screens.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        TextView tvEmail = findViewById(R.id.tv_email);
        // Shows an empty string when login_credentials holds no email.
        tvEmail.setText(getSharedPreferences("login_credentials", MODE_PRIVATE).getString("email", ""));

        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        // Each target opens on top of this screen, so Back from it returns here.
        findViewById(R.id.btn_account).setOnClickListener(v -> startActivity(new Intent(this, AccountActivity.class)));
        findViewById(R.id.btn_change_password).setOnClickListener(v -> startActivity(new Intent(this, ChangePasswordActivity.class)));
        findViewById(R.id.btn_change_country).setOnClickListener(v -> startActivity(new Intent(this, ChangeCountryActivity.class)));
    }
}
