/*
 * Drives the app's account screens end to end in Robolectric against the backend that AppTest
 * starts. Each test launches MainActivity, or reaches ProfileActivity through a logged-in Home,
 * then taps views by id and waits on the main looper for the fragment or text that follows. When
 * the app starts another activity, the test plays the host's part: it pulls the next started
 * intent from the shadow and builds that activity with open. Results are checked in the app's
 * SharedPreferences files, mainly login_credentials, and by asking the backend directly over HTTP
 * with the saved token. Google sign-in is simulated by answering the app's started-for-result
 * intent with a hand-built account.
 */
package com.zenlenor.mostaza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenlenor.mostaza.ui.activity.AccountActivity;
import com.zenlenor.mostaza.ui.activity.ChangeCountryActivity;
import com.zenlenor.mostaza.ui.activity.ChangePasswordActivity;
import com.zenlenor.mostaza.ui.activity.EmailForgotPasswordActivity;
import com.zenlenor.mostaza.ui.activity.ForgotPasswordActivity;
import com.zenlenor.mostaza.ui.activity.LegalActivity;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.activity.ProfileActivity;
import com.zenlenor.mostaza.ui.fragment.CreateAccountFragment;
import com.zenlenor.mostaza.ui.fragment.CreateAccountLastStepFragment;
import com.zenlenor.mostaza.ui.fragment.CreatePasswordFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.ui.fragment.RegisterFragment;
import com.zenlenor.mostaza.ui.fragment.WelcomeToMostazaAppFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;

/** Google sign-in, skip, register, forgot password, legal pages, profile, my data, password, country. */
public class AccountJobsTest extends AppTest {

    // --- log in or register with Google

    @Test
    public void firstGoogleSignInRegistersAndGoesOnToTheLastStep() throws Exception {
        // A Google account the backend doesn't know yet goes the register way. It lands on the
        // last step with a skip link, and after city and birth date the backend holds a customer
        // built from the Google name and email.
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        click(waitForFragment(activity, RegisterFragment.class).requireView(), R.id.registerWithGoogle);
        handBackGoogleAccount(activity, "sofia@example.com", "Sofía Ruiz");

        View last = waitForFragment(activity, CreateAccountLastStepFragment.class).requireView();
        assertEquals(View.VISIBLE, last.findViewById(R.id.tvSkip).getVisibility());
        type(last, R.id.editTextCityRegister, "Mendoza");
        // DatePickerDialog months start at zero, so month 10 is November and the backend stores
        // 1988-11-03, as asserted below.
        pickBirthDate(last, 1988, 10, 3);
        click(last, R.id.nextButtonDataRegisterLastStep);
        waitForFragment(activity, WelcomeToMostazaAppFragment.class);

        // The token the app saved at registration is what reaches /app/customers, so this also
        // proves the app stored a working session.
        JSONObject me = new JSONObject(call("GET", ADMIN + "/app/customers", token(), null));
        assertEquals("sofia@example.com", me.getString("username"));
        assertEquals("Sofía Ruiz", me.getString("name"));
        assertEquals("Mendoza", me.getString("city"));
        assertEquals("1988-11-03", me.getString("birth"));
        assertTrue(credentials().getBoolean("isFromGoogle", false));
    }

    /**
     * Ana already exists in the backend, so both the login button and the register button's Google
     * path skip registration and reach Home with the bottom bar shown.
     */
    @Test
    public void aKnownGoogleAccountGoesStraightHomeFromLoginAndFromRegister() throws Exception {
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.googlebuttonLogin);
        handBackGoogleAccount(activity, "ana@example.com", "Ana Pérez");
        waitForFragment(activity, HomeFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals("ana@example.com", credentials().getString("email", ""));
        assertEquals(200, status("GET", ADMIN + "/app/customers", token(), null));

        // Clearing the credentials and relaunching makes the second half start on LoginFragment
        // with nothing kept from the first login.
        credentials().edit().clear().apply();
        activity = launch(null);
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        click(waitForFragment(activity, RegisterFragment.class).requireView(), R.id.registerWithGoogle);
        handBackGoogleAccount(activity, "ana@example.com", "Ana Pérez");
        waitForFragment(activity, HomeFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(200, status("GET", ADMIN + "/app/customers", token(), null));
    }

    /**
     * Leaves RegisterFragment after the account is handed back but before the backend's answer,
     * then signs in again from Login. The test passes only if that late answer doesn't stop the
     * second sign-in reaching Home.
     */
    @Test
    public void backFromRegisterBeforeTheGoogleAnswerArrivesThenSignInAgain() throws Exception {
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        View register = waitForFragment(activity, RegisterFragment.class).requireView();
        click(register, R.id.registerWithGoogle);
        // The account handed back, then back at once: the backend's answer is still on its way
        handBackGoogleAccount(activity, "ana@example.com", "Ana Pérez");
        register.findViewById(R.id.textViewPopBackRegister).performClick();
        // executePendingTransactions applies the back navigation now, so the pop is done before
        // the looper delivers the backend's answer.
        activity.getSupportFragmentManager().executePendingTransactions();

        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.googlebuttonLogin);
        handBackGoogleAccount(activity, "ana@example.com", "Ana Pérez");
        waitForFragment(activity, HomeFragment.class);
    }

    // --- skip login

    @Test
    public void skippingLoginEntersHomeAsAGuest() {
        // Guest mode: the skip link reaches Home with nothing written to login_credentials.
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.textViewOmitir);
        waitForFragment(activity, HomeFragment.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        assertTrue(credentials().getAll().isEmpty());
    }

    // --- register by email

    @Test
    public void registeringByEmailCreatesTheAccountAndEntersAsThatUser() throws Exception {
        // Email registration from Login through every step and the welcome screen's start button;
        // the password is the one registerUpToLastStep types, Nueva456$.
        MainActivity activity = start();
        View last = registerUpToLastStep(activity, "luis@example.com", "Luis Gómez");
        type(last, R.id.editTextCityRegister, "Rosario");
        pickBirthDate(last, 1995, 2, 20);
        click(last, R.id.nextButtonDataRegisterLastStep);
        click(waitForFragment(activity, WelcomeToMostazaAppFragment.class).requireView(), R.id.btn_start);
        waitForFragment(activity, HomeFragment.class);

        // Home fetched the new user's data with the session the registration opened
        SharedPreferences userData = prefs("user_data");
        // The backend's answer arrives on the main looper, so waitFor keeps running it until
        // Home's fetch has written the email into user_data; a plain assertion here would run too
        // early.
        waitFor("the new user's data", () -> "luis@example.com".equals(userData.getString("email", "")));
        JSONObject me = new JSONObject(call("GET", ADMIN + "/app/customers", token(), null));
        assertEquals("Luis Gómez", me.getString("name"));
        assertEquals("Rosario", me.getString("city"));
        // Month 2 picked is March, hence 1995-03-20.
        assertEquals("1995-03-20", me.getString("birth"));
        // The new password works against /app/auth/login, yet the next assertion shows that no
        // entry in login_credentials holds it as typed.
        assertEquals(200, status("POST", ADMIN + "/app/auth/login", null, "{\"email\":\"luis@example.com\",\"password\":\"Nueva456$\"}"));
        assertFalse(prefs("login_credentials").getAll().containsValue("Nueva456$"));
    }

    /**
     * Covers the inline checks of CreateAccountFragment and CreatePasswordFragment; each bad input
     * must keep the next button disabled.
     */
    @Test
    public void accountFormsCheckEmailNameTermsAndPasswordRules() {
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        click(waitForFragment(activity, RegisterFragment.class).requireView(), R.id.registerWithEmail);
        View data = waitForFragment(activity, CreateAccountFragment.class).requireView();
        View next = data.findViewById(R.id.nextButtonDataRegister);
        // An email with no top-level part and a one-word name both get field errors, even with the
        // terms box checked.
        type(data, R.id.editTextEmailRegister, "luis@example");
        type(data, R.id.editTextNameResgister, "Luis");
        click(data, R.id.checkBoxAcceptTerms);
        assertEquals("El correo electrónico no es válido.", error(data, R.id.editTextEmailRegister));
        assertEquals("Ingrese su nombre y apellido.", error(data, R.id.editTextNameResgister));
        assertFalse(next.isEnabled());
        type(data, R.id.editTextEmailRegister, "luis@example.com");
        type(data, R.id.editTextNameResgister, "Luis Gómez");
        assertNull(error(data, R.id.editTextEmailRegister));
        assertTrue(next.isEnabled());
        // The checkbox toggles: this click unchecks the box the first click checked, and the next
        // click checks it again.
        click(data, R.id.checkBoxAcceptTerms);
        assertFalse("the terms must be accepted", next.isEnabled());
        click(data, R.id.checkBoxAcceptTerms);
        click(data, R.id.nextButtonDataRegister);

        View password = waitForFragment(activity, CreatePasswordFragment.class).requireView();
        View go = password.findViewById(R.id.nextButton);
        // Each weak password lacks one trait that Nueva456$ has: shorter length, then no
        // uppercase, no lowercase, no digit, no symbol. Both fields get the same value, so only
        // the rule, not a mismatch, can keep the button off.
        for (String weak : new String[] {"Nue456$", "nueva456$", "NUEVA456$", "Nueva$$$$", "Nueva4567"}) {
            type(password, R.id.editTextPasswordRegister, weak);
            type(password, R.id.editTextRepeatPassword, weak);
            assertFalse(weak, go.isEnabled());
        }
        type(password, R.id.editTextPasswordRegister, "Nueva456$");
        // Differs from the first field only in its last character, so the mismatch message and the
        // disabled button come from the comparison alone.
        type(password, R.id.editTextRepeatPassword, "Nueva456%");
        assertFalse(go.isEnabled());
        assertTrue(shows(password, "Las contraseñas no coinciden"));
        type(password, R.id.editTextRepeatPassword, "Nueva456$");
        assertTrue(go.isEnabled());
    }

    /**
     * Ana's email is already registered, so the form passes its own checks yet the backend refuses
     * it and the last step stays on screen.
     */
    @Test
    public void lastStepAsksForCityAndBirthAndRefusesATakenEmail() {
        MainActivity activity = start();
        View last = registerUpToLastStep(activity, "ana@example.com", "Ana Pérez");
        // Next with city and birth date still empty sets both field errors without leaving the
        // screen.
        click(last, R.id.nextButtonDataRegisterLastStep);
        assertEquals("Ingrese su ciudad", error(last, R.id.editTextCityRegister));
        assertEquals("Ingrese su fecha de nacimiento", error(last, R.id.editTextBirthDayRegister));
        type(last, R.id.editTextCityRegister, "Rosario");
        pickBirthDate(last, 1995, 2, 20);
        click(last, R.id.nextButtonDataRegisterLastStep);
        waitFor("the refusal", () -> shows(last, "Ya existe una cuenta con este email"));
        assertTrue(current(activity) instanceof CreateAccountLastStepFragment);
    }

    /**
     * The registration answer lands after the screen has gone back to the password step; the test
     * asserts the app stays there and saves no token.
     */
    @Test
    public void backFromTheLastStepBeforeTheRegistrationAnswerArrives() {
        MainActivity activity = start();
        View last = registerUpToLastStep(activity, "luis@example.com", "Luis Gómez");
        type(last, R.id.editTextCityRegister, "Rosario");
        pickBirthDate(last, 1995, 2, 20);
        // "Siguiente", then back at once: the answer arrives once the password step is shown again
        sendThenLeaveAtOnce(activity, last, R.id.nextButtonDataRegisterLastStep, R.id.back_button_startSessionButtonLastStep);
        assertTrue(current(activity) instanceof CreatePasswordFragment);
        assertFalse(credentials().contains("token"));
    }

    // --- forgot password

    @Test
    public void forgotPasswordSendsTheRecoveryAndOffersAResendAfter30Seconds() throws Exception {
        // Forgot password opens EmailForgotPasswordActivity in a new, cleared task; masking with
        // the flags checks that both are set, whatever other flags the intent carries.
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.texviewolvideMicontraseña);
        Intent started = shadowOf(activity).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, started.getFlags() & flags);
        EmailForgotPasswordActivity askEmail = open(started, EmailForgotPasswordActivity.class);
        View form = askEmail.getWindow().getDecorView();
        type(form, R.id.et_email, "ana@example.com");
        click(form, R.id.btn_save);
        // The backend's recovery token is saved under password_recovery_token in
        // login_credentials; the first one is kept so the resend's can be told apart.
        waitFor("the recovery token", () -> credentials().contains("password_recovery_token"));
        String firstToken = credentials().getString("password_recovery_token", "");

        ForgotPasswordActivity sent = open(shadowOf(askEmail).getNextStartedActivity(), ForgotPasswordActivity.class);
        assertTrue(shows(sent.getWindow().getDecorView(), "Te enviamos un correo a ana@example.com"));
        Button resend = sent.findViewById(R.id.btn_resend);
        // idleFor advances the main looper's clock. After 25 seconds the resend button is still
        // off and shows a countdown in parentheses; after 5 more, 30 in all, it is on and reads
        // just Reenviar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("Reenviar ("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(resend.isEnabled());
        assertEquals("Reenviar", resend.getText().toString());
        resend.performClick();
        // A resend fetches a different token and turns the button off again.
        waitFor("a new recovery token", () -> !firstToken.equals(credentials().getString("password_recovery_token", "")));
        assertFalse(resend.isEnabled());
    }

    /**
     * An address without @ gets a field error on the form. An unknown address reaches the backend,
     * which answers that no such user exists, so no recovery token is stored.
     */
    @Test
    public void forgotPasswordChecksTheEmail() {
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.texviewolvideMicontraseña);
        EmailForgotPasswordActivity askEmail = open(shadowOf(activity).getNextStartedActivity(), EmailForgotPasswordActivity.class);
        View form = askEmail.getWindow().getDecorView();
        type(form, R.id.et_email, "ana.example.com");
        click(form, R.id.btn_save);
        assertEquals("Por favor, ingrese un correo electrónico válido", error(form, R.id.et_email));
        type(form, R.id.et_email, "nadie@example.com");
        click(form, R.id.btn_save);
        waitFor("the refusal", () -> shows(form, "No existe usuario con ese mail"));
        assertFalse(credentials().contains("password_recovery_token"));
    }

    // --- legal pages

    @Test
    public void termsAndPrivacyLinksOpenTheirLegalPages() throws Exception {
        // The terms text carries exactly two clickable spans. Each span's own text serves as the
        // title the legal page must show and as text its loaded asset must contain.
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        click(waitForFragment(activity, RegisterFragment.class).requireView(), R.id.registerWithEmail);
        TextView links = waitForFragment(activity, CreateAccountFragment.class).requireView().findViewById(R.id.termsAndConditions);
        Spanned text = (Spanned) links.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            String title = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(links);
            LegalActivity legal = open(shadowOf(activity).getNextStartedActivity(), LegalActivity.class);
            assertTrue(shows(legal.getWindow().getDecorView(), title));
            String url = shadowOf((WebView) legal.findViewById(R.id.webView)).getLastLoadedUrl();
            try (InputStream page = legal.getAssets().open(url.replace("file:///android_asset/", ""))) {
                assertTrue(url, new String(page.readAllBytes(), UTF_8).contains(title));
            }
        }
    }

    // --- profile

    @Test
    public void profileButtonOpensTheProfileAndItsAccountScreens() {
        // Each of the three profile buttons must start its matching activity; buttons and screens
        // are parallel arrays matched by index.
        MainActivity activity = logIn("AR");
        click(waitForFragment(activity, HomeFragment.class).requireView(), R.id.profile);
        ProfileActivity profile = open(shadowOf(activity).getNextStartedActivity(), ProfileActivity.class);
        View screen = profile.getWindow().getDecorView();
        assertTrue(shows(screen, "ana@example.com"));
        int[] buttons = {R.id.btn_account, R.id.btn_change_password, R.id.btn_change_country};
        Class<?>[] screens = {AccountActivity.class, ChangePasswordActivity.class, ChangeCountryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity its own click started.
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aGuestTappingProfileGetsTheLoginPopup() {
        // A guest tapping profile gets a dialog instead of ProfileActivity; its button with id
        // changeStoreButton leads back to LoginFragment.
        MainActivity activity = start();
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.textViewOmitir);
        click(waitForFragment(activity, HomeFragment.class).requireView(), R.id.profile);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        View content = popup.getWindow().getDecorView();
        assertTrue(shows(content, "Para poder acceder a tu perfil, necesitás iniciar sesión."));
        click(content, R.id.changeStoreButton);
        waitForFragment(activity, LoginFragment.class);
    }

    // --- my data

    @Test
    public void myDataShowsAndSavesTheUsersData() throws Exception {
        // Ana's birth date shows as day/month/two-digit year: 14/05/90 on screen is 1990-05-14 in
        // the backend.
        ProfileActivity profile = profile();
        click(profile.getWindow().getDecorView(), R.id.btn_account);
        AccountActivity account = open(shadowOf(profile).getNextStartedActivity(), AccountActivity.class);
        View screen = account.getWindow().getDecorView();
        waitFor("the user's data", () -> shows(screen, "Ana Pérez"));
        assertTrue(shows(screen, "CABA"));
        assertTrue(shows(screen, "14/05/90"));

        // Only name and city are edited, so the birth date read back from the backend must stay
        // 1990-05-14.
        click(screen, R.id.btn_edit);
        type(screen, R.id.et_name, "Ana María Pérez");
        type(screen, R.id.et_city, "Rosario");
        click(screen, R.id.btn_save);
        waitFor("the saved data", () -> shows(screen, "Rosario"));
        assertTrue(shows(screen, "Ana María Pérez"));
        JSONObject me = new JSONObject(call("GET", ADMIN + "/app/customers", token(), null));
        assertEquals("Ana María Pérez", me.getString("name"));
        assertEquals("Rosario", me.getString("city"));
        assertEquals("1990-05-14", me.getString("birth"));
    }

    @Test
    public void deletingTheAccountEndsTheSessionAndTheBackendForgetsIt() throws Exception {
        ProfileActivity profile = profile();
        // The token is read before the deletion because a successful delete empties
        // login_credentials, as asserted below.
        String token = token();
        click(profile.getWindow().getDecorView(), R.id.btn_account);
        AccountActivity account = open(shadowOf(profile).getNextStartedActivity(), AccountActivity.class);
        click(account.getWindow().getDecorView(), R.id.btn_delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Eliminar tu cuenta?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the restart", account::isFinishing);
        assertTrue(credentials().getAll().isEmpty());
        // The old token now gets 401, and Ana's login gets 404, unlike the 401 a wrong password
        // gets in the password tests.
        assertEquals(401, status("GET", ADMIN + "/app/customers", token, null));
        assertEquals(404, status("POST", ADMIN + "/app/auth/login", null,
                "{\"email\":\"ana@example.com\",\"password\":\"Clave123!\"}"));
        // The app restarts at MainActivity, which with no session shows LoginFragment.
        waitForFragment(open(shadowOf(account).getNextStartedActivity(), MainActivity.class), LoginFragment.class);
    }

    // --- change password

    @Test
    public void changePasswordSavesTheNewOne() throws Exception {
        ProfileActivity profile = profile();
        click(profile.getWindow().getDecorView(), R.id.btn_change_password);
        ChangePasswordActivity change = open(shadowOf(profile).getNextStartedActivity(), ChangePasswordActivity.class);
        View screen = change.getWindow().getDecorView();
        type(screen, R.id.et_current_password, "Clave123!");
        type(screen, R.id.et_new_password, "Otra789#");
        type(screen, R.id.et_new_password_repeat, "Otra789#");
        // The stored value is captured before save so the wait can tell when the app rewrites it;
        // the new password never appears in login_credentials as typed.
        String saved = credentials().getString("password", "");
        click(screen, R.id.btn_save);
        waitFor("the saved password", () -> !saved.equals(credentials().getString("password", "")));
        assertFalse(credentials().getAll().containsValue("Otra789#"));
        // Afterwards only the new password logs in.
        assertEquals(200, status("POST", ADMIN + "/app/auth/login", null, "{\"email\":\"ana@example.com\",\"password\":\"Otra789#\"}"));
        assertEquals(401, status("POST", ADMIN + "/app/auth/login", null, "{\"email\":\"ana@example.com\",\"password\":\"Clave123!\"}"));
    }

    @Test
    public void changePasswordChecksTheRulesAndTheCurrentPassword() throws Exception {
        // A wrong current password plus a new one with no uppercase: save stays off.
        ProfileActivity profile = profile();
        click(profile.getWindow().getDecorView(), R.id.btn_change_password);
        ChangePasswordActivity change = open(shadowOf(profile).getNextStartedActivity(), ChangePasswordActivity.class);
        View screen = change.getWindow().getDecorView();
        View save = screen.findViewById(R.id.btn_save);
        type(screen, R.id.et_current_password, "Clave999!");
        type(screen, R.id.et_new_password, "otra789#");
        type(screen, R.id.et_new_password_repeat, "otra789#");
        assertFalse(save.isEnabled());
        // The new field changes while the repeat still holds the lowercase version, so the two
        // differ and the mismatch message shows.
        type(screen, R.id.et_new_password, "Otra789#");
        assertTrue(shows(screen, "Las contraseñas no coinciden"));
        type(screen, R.id.et_new_password_repeat, "Otra789#");
        assertTrue(save.isEnabled());
        click(screen, R.id.btn_save);
        // With the form rules met, the current password is checked by the backend; its refusal
        // comes back as a toast, and the old password still logs in.
        assertEquals("Tu contraseña actual es incorrecta", ShadowToast.getTextOfLatestToast());
        assertEquals(200, status("POST", ADMIN + "/app/auth/login", null, "{\"email\":\"ana@example.com\",\"password\":\"Clave123!\"}"));
    }

    @Test
    public void changePasswordsForgotLinkSendsTheRecovery() {
        // The forgot link on the change-password screen sends a recovery for the logged-in email
        // without one being typed, then shows ForgotPasswordActivity.
        ProfileActivity profile = profile();
        click(profile.getWindow().getDecorView(), R.id.btn_change_password);
        ChangePasswordActivity change = open(shadowOf(profile).getNextStartedActivity(), ChangePasswordActivity.class);
        click(change.getWindow().getDecorView(), R.id.forget_password_container);
        waitFor("the recovery token", () -> credentials().contains("password_recovery_token"));
        ForgotPasswordActivity sent = open(shadowOf(change).getNextStartedActivity(), ForgotPasswordActivity.class);
        assertTrue(shows(sent.getWindow().getDecorView(), "Te enviamos un correo a ana@example.com"));
    }

    // --- change country

    @Test
    public void changeCountrySavesItEndsTheSessionAndRestarts() {
        // The country list comes from the backend: the Paraguay and Uruguay rows show, Bolivia's
        // doesn't. Argentina, chosen at login, is checked, and selecting it again is disabled.
        ProfileActivity profile = profile();
        click(profile.getWindow().getDecorView(), R.id.btn_change_country);
        ChangeCountryActivity change = open(shadowOf(profile).getNextStartedActivity(), ChangeCountryActivity.class);
        View screen = change.getWindow().getDecorView();
        // The Paraguay row being shown marks that the country list has arrived.
        waitFor("the enabled countries", () -> screen.findViewById(R.id.LinearCountryPar).isShown());
        assertTrue(screen.findViewById(R.id.LinearCountryUY).isShown());
        assertFalse(screen.findViewById(R.id.LinearCountryBol).isShown());
        assertTrue(((RadioButton) screen.findViewById(R.id.radioButtonARG)).isChecked());
        assertFalse("the country already chosen", screen.findViewById(R.id.buttonSelectCountry).isEnabled());

        click(screen, R.id.radioButtonPAR);
        click(screen, R.id.buttonSelectCountry);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Cambiar de país?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs what the confirm queued: saving the country, clearing the login and starting
        // the restart.
        idle();

        SharedPreferences country = prefs("selected_country");
        assertEquals("PY", country.getString("code", ""));
        assertEquals("Paraguay", country.getString("name", ""));
        assertTrue(credentials().getAll().isEmpty());
        Intent restart = shadowOf(change).getNextStartedActivity();
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Same mask check as in the forgot-password test: both NEW_TASK and CLEAR_TASK must be
        // set.
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(change.isFinishing());
        MainActivity restarted = open(restart, MainActivity.class);
        waitForFragment(restarted, LoginFragment.class);
    }

    // --- helpers

    /** Register by email from Login: email, name and terms, then the password "Nueva456$"; the last step's view. */
    private static View registerUpToLastStep(MainActivity activity, String email, String name) {
        // Ends on CreateAccountLastStepFragment with the city and birth fields still empty;
        // callers fill them.
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.registerButtonText);
        click(waitForFragment(activity, RegisterFragment.class).requireView(), R.id.registerWithEmail);
        View data = waitForFragment(activity, CreateAccountFragment.class).requireView();
        type(data, R.id.editTextEmailRegister, email);
        type(data, R.id.editTextNameResgister, name);
        click(data, R.id.checkBoxAcceptTerms);
        click(data, R.id.nextButtonDataRegister);
        View password = waitForFragment(activity, CreatePasswordFragment.class).requireView();
        type(password, R.id.editTextPasswordRegister, "Nueva456$");
        type(password, R.id.editTextRepeatPassword, "Nueva456$");
        click(password, R.id.nextButton);
        return waitForFragment(activity, CreateAccountLastStepFragment.class).requireView();
    }

    /** A fresh install with Argentina chosen. */
    private MainActivity start() {
        // chooseCountry writes selected_country before launch, so the app opens on LoginFragment,
        // which every caller then waits for.
        chooseCountry("AR");
        return launch(null);
    }

    private ProfileActivity profile() {
        // logIn already waited for HomeFragment, so current(activity) is Home and its profile
        // button starts ProfileActivity.
        MainActivity activity = logIn("AR");
        click(current(activity).requireView(), R.id.profile);
        return open(shadowOf(activity).getNextStartedActivity(), ProfileActivity.class);
    }

    /** The host's part: starts the activity the app asked for. */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails at once if the app started some other activity. setup takes the new one through
        // create, start and resume, and idle runs what those posted.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Google's sign-in activity handing the chosen account back (its ID token an unsigned JWT). */
    private static void handBackGoogleAccount(Activity activity, String email, String name) throws Exception {
        // JWT segments are base64url without padding or line breaks; the trailing dot leaves the
        // signature segment empty.
        int f = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        String idToken = Base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8), f) + "."
                + Base64.encodeToString(new JSONObject().put("email", email).put("name", name).toString().getBytes(UTF_8), f) + ".";
        // Builds the account from JSON through GoogleSignInAccount.zab, carrying the unsigned
        // token as its ID token.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "1001").put("tokenId", idToken)
                .put("email", email).put("displayName", name).put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "1001").put("grantedScopes", new JSONArray()).toString());
        ShadowActivity shadow = shadowOf(activity);
        // Must follow the click that started Google's sign-in. That intent is taken from the
        // shadow and answered with RESULT_OK, with the account under googleSignInAccount.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    private static void pickBirthDate(View screen, int year, int month, int day) {
        click(screen, R.id.editTextBirthDayRegister);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, as DatePicker uses it.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String error(View root, int id) {
        // Gives null when the field has no error, which the form tests assert after valid input.
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private SharedPreferences credentials() {
        // login_credentials holds the session the tests inspect: email, stored password, token,
        // isFromGoogle and the recovery token.
        return prefs("login_credentials");
    }
}
