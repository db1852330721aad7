/*
 * Drives the app's start-up flow through its screens: choosing a country, logging in, skipping,
 * and starting again. It checks what lands in the "selected_country" and "login_credentials"
 * preferences and which fragment and bottom bar each launch shows. A stored country and login
 * decide the first screen on the next launch. A plain password left in those preferences is
 * replaced by a hash on start, and a login answer that arrives after the user skipped to Home
 * stores nothing.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.ui.fragment.SelectCountryFragment;

import org.junit.Test;

public class StartAndLoginTest extends AppTest {

    @Test
    public void freshInstallChoosesACountryThenLogsIn() {
        MainActivity activity = launch(null);
        View screen = waitForFragment(activity, SelectCountryFragment.class).requireView();
        RadioGroup countries = screen.findViewById(R.id.radioGroupCountries);
        // The radio buttons are filled in after the screen appears, so the test waits for all
        // three before reading them.
        waitFor("the enabled countries", () -> countries.getChildCount() == 3);
        assertTrue(shows(screen, "Paraguay"));
        // Only the button labelled "Argentina" is clicked; if none has that label, nothing is
        // selected and the "AR" check below fails.
        for (int i = 0; i < countries.getChildCount(); i++) {
            RadioButton country = (RadioButton) countries.getChildAt(i);
            if (country.getText().toString().equals("Argentina")) {
                country.performClick();
            }
        }
        click(screen, R.id.buttonSelectCountry);

        // Confirming the country stores its code and the admin URL that belongs to it.
        SharedPreferences selected = prefs("selected_country");
        assertEquals("AR", selected.getString("code", ""));
        assertEquals("https://api-test.shop.example", selected.getString("admin_url", ""));
        View login = waitForFragment(activity, LoginFragment.class).requireView();

        type(login, R.id.editTextEmail, "ana@example.com");
        type(login, R.id.editTextPassword, "Clave123!");
        click(login, R.id.startSessionButton);
        waitForFragment(activity, HomeFragment.class);
        SharedPreferences credentials = prefs("login_credentials");
        assertEquals("ana@example.com", credentials.getString("email", ""));
        // A token is kept in place of the password: it must be longer than 10 characters, and the
        // next line checks that no stored value equals the typed password.
        assertTrue(credentials.getString("token", "").length() > 10);
        assertFalse(credentials.getAll().containsValue("Clave123!"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
    }

    @Test
    public void eachStartShowsCountryChoiceLoginOrHomeAsTheUserLeftIt() {
        // With no country stored, the first launch opens the country choice.
        waitForFragment(launch(null), SelectCountryFragment.class);

        chooseCountry("AR");
        MainActivity activity = launch(null);
        View login = waitForFragment(activity, LoginFragment.class).requireView();
        // The bottom navigation stays hidden while the user is not logged in.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        type(login, R.id.editTextEmail, "ana@example.com");
        type(login, R.id.editTextPassword, "Clave123!");
        click(login, R.id.startSessionButton);
        waitForFragment(activity, HomeFragment.class);

        // With credentials stored, a new launch goes straight to Home with the bar shown.
        activity = launch(null);
        waitForFragment(activity, HomeFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // a password an older version kept in plain text logs in once more and is kept as its hash
        prefs("login_credentials").edit().putString("password", "Clave123!").commit();
        // commit() writes synchronously, so the plain password is stored before this launch reads
        // it; the launch must still reach Home.
        waitForFragment(launch(null), HomeFragment.class);
        // The plain value is replaced after Home is shown, so the test waits for it to disappear.
        waitFor("the password's hash", () -> !prefs("login_credentials").getAll().containsValue("Clave123!"));
    }

    @Test
    public void skippingWhileTheLoginIsOnItsWayEntersAsAGuest() {
        chooseCountry("AR");
        MainActivity activity = launch(null);
        View login = waitForFragment(activity, LoginFragment.class).requireView();
        type(login, R.id.editTextEmail, "ana@example.com");
        type(login, R.id.editTextPassword, "Clave123!");
        // "Iniciar sesión", then "Omitir" at once: the login's answer arrives once Home is shown
        sendThenLeaveAtOnce(activity, login, R.id.startSessionButton, R.id.textViewOmitir);
        // The late login answer must neither pull the user off Home nor store credentials.
        assertTrue(current(activity) instanceof HomeFragment);
        assertTrue(prefs("login_credentials").getAll().isEmpty());
    }

    @Test
    public void aWrongPasswordOrAnUnknownEmailShowsItsOwnMessage() {
        // The country is written straight into preferences with the test's admin URL, skipping the
        // selection screen.
        prefs("selected_country").edit().putString("code", "AR").putString("admin_url", ADMIN).apply();
        MainActivity activity = launch(null);
        View login = waitForFragment(activity, LoginFragment.class).requireView();
        type(login, R.id.editTextEmail, "ana@example.com");
        type(login, R.id.editTextPassword, "Clave999!");
        click(login, R.id.startSessionButton);
        waitFor("the refusal", () -> shows(login, "El email y/o contraseña son incorrectos"));

        // Only the email changes; the wrong password from the first try stays, so the message is
        // chosen by the email being unknown.
        type(login, R.id.editTextEmail, "nadie@example.com");
        click(login, R.id.startSessionButton);
        waitFor("the refusal", () -> shows(login, "No encontramos una cuenta asociada a este mail."));
        // Both refusals keep the user on Login and store nothing.
        assertTrue(current(activity) instanceof LoginFragment);
        assertTrue(prefs("login_credentials").getAll().isEmpty());
    }
}
