/*
 * Signs a user in with email and password or with a Google account, and on success replaces this
 * screen with HomeFragment in the activity's fragment_container. The email path posts the
 * credentials straight to the admin backend. The Google path opens the account chooser, turns the
 * Google ID token into a Firebase session, then sends a fresh Firebase ID token to the backend.
 * Both paths save the backend token in the "login_credentials" preferences, then fetch the profile
 * and send an update carrying the device's messaging token. The loader, errorBackend and
 * textWarning views are shared by every path to report progress and errors.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.UserDataUpdateRequest;
import com.zenlenor.mostaza.network.client.LoginClient;
import com.zenlenor.mostaza.network.client.UserClient;
import com.zenlenor.mostaza.ui.activity.EmailForgotPasswordActivity;
import com.zenlenor.mostaza.util.StringUtils;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The view fields are set in initView and the Google and Firebase clients in
 * configureGoogleSignIn, and the click handlers and network callbacks read them directly, so both
 * must run before any user action is handled.
 */
public class LoginFragment extends Fragment {

    /**
     * Log tag shared by the static token helpers and the instance methods.
     */
    private static final String TAG = "ContentValues";

    /**
     * Request code for the Google chooser; onActivityResult reacts only to results carrying this
     * code and passes every other request code through untouched.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * Built in configureGoogleSignIn and read by signInWithGoogle, which opens the chooser intent
     * from it.
     */
    private GoogleSignInClient mGoogleSignInClient;

    private BeginSignInRequest signInRequest;
    private SignInClient oneTapClient;
    /**
     * FirebaseAuth singleton set in configureGoogleSignIn; firebaseAuthWithGoogle uses it both to
     * sign in and to read the resulting current user.
     */
    private FirebaseAuth mAuth;

    private EditText emailEditText;
    private EditText passwordEditText;
    private LinearLayout errorBackend;
    private TextView textWarning;
    /**
     * Progress indicator shown when a sign-in request starts; each path hides it itself: the email
     * path at the start of onResponse, the Google path once the Firebase token arrives, and every
     * error branch through showLoginError.
     */
    private ProgressBar loader;
    /**
     * Inflates fragment_login and wires all views through initView before returning, so every
     * field is set before the user can tap anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        return view;
    }
    /**
     * Looks up the views, builds the Google sign-in client and attaches every click handler.
     * errorBackend is looked up only at the end, which works because the handlers read it only
     * when they later fire.
     */
    private void initView(View view) {
        //loader
        loader=view.findViewById(R.id.loader);
        //googlelogin
        LinearLayout googleSignInButton = view.findViewById(R.id.googlebuttonLogin);
        //start session
        Button buttonStartSession = view.findViewById(R.id.startSessionButton);
        //editTextLogin
        emailEditText = view.findViewById(R.id.editTextEmail);
        passwordEditText = view.findViewById(R.id.editTextPassword);
        textWarning = view.findViewById(R.id.textWarning);
        //register button
        TextView registerButtonText = view.findViewById(R.id.registerButtonText);
        //show / hide password
        ImageView eyevisibilityButton = view.findViewById(R.id.eyevisibilityButton);
        //omitir
        TextView omitirTextView = view.findViewById(R.id.textViewOmitir);
        //olvido contraseña
        TextView forgotPasswordTextView = view.findViewById(R.id.texviewolvideMicontraseña);

        // Adds UNDERLINE_TEXT_FLAG to the link's current paint flags instead of replacing them, so
        // other flags already set stay on.
        omitirTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | omitirTextView.getPaintFlags());

        forgotPasswordTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | omitirTextView.getPaintFlags());

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), EmailForgotPasswordActivity.class);
                // NEW_TASK together with CLEAR_TASK starts the reset screen as the root of a
                // freshly cleared task, so Back from there does not come back to this login
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Must run before the Google button can be tapped, since signInWithGoogle reads
        // mGoogleSignInClient; it calls requireActivity, so the fragment has to be attached at
        // this point.
        configureGoogleSignIn();
        // A password variation makes the field start masked, which matches the eye toggle's
        // initial passwordVisible = false state.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);



        // Omitir path: stores the value "omitir" under key "omitir" in preferences of the same
        // name, selects the first bottom navigation tab, shows the bar and swaps in HomeFragment
        // without any sign-in.
        omitirTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guardar en SharedPreferences
                SharedPreferences sharedPref = getContext()
                        .getSharedPreferences("omitir", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("omitir", "omitir");
                // apply() writes the preference asynchronously, so the fragment swap below does
                // not wait for the disk write.
                editor.apply();
                // Reemplazar el fragmento actual por el HomeFragment
                HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction transaction =
                        getParentFragmentManager().beginTransaction();
                // Assumes the host is a FragmentActivity whose layout contains bottom_navigation;
                // the cast and the lookup both depend on that host.
                BottomNavigationView bottomNavigationView =
                        ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);

                // Selecting the first menu entry by its id marks it as current, which also
                // notifies the navigation view's item-selected listener if one is set.
                bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
                bottomNavigationView.setVisibility(View.VISIBLE);

                transaction.replace(R.id.fragment_container, homeFragment);
                // Keeping the swap on the back stack lets Back undo it and return to this login
                // screen.
                transaction.addToBackStack(null);  // agrega la transacción a la pila de navegación
                transaction.commit();
            }
        });
        // The visibility state lives in this anonymous listener, so it starts as false each time
        // initView attaches a new listener.
        eyevisibilityButton.setOnClickListener(new View.OnClickListener() {
            boolean passwordVisible = false;
            TransformationMethod originalTransformationMethod = passwordEditText.getTransformationMethod();
            @Override
            public void onClick(View v) {

                // The icon is chosen from the state before the flip: when the password is
                // currently visible and is about to be hidden, eye_visibility is shown; otherwise
                // eye_visible.
                int imageResource = passwordVisible ? R.drawable.eye_visibility
                        : R.drawable.eye_visible;
                eyevisibilityButton.setImageResource(imageResource);

                if (passwordVisible) {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    // A null transformation method shows the raw text.
                    passwordEditText.setTransformationMethod(null);
                }

                passwordVisible = !passwordVisible;
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
        // Opens RegisterFragment in the same container; the back-stack entry lets Back return
        // here.
        registerButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reemplazar el fragmento actual por el RegisterFragment
                RegisterFragment registerFragment = new RegisterFragment();
                FragmentTransaction transaction =
                        getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, registerFragment);
                transaction.addToBackStack(null);  // agrega la transacción a la pila de navegación
                transaction.commit();
            }
        });
        // Reads the raw field text with no trimming and no empty check, so empty fields are still
        // sent; performRegistration posts them to the login endpoint.
        buttonStartSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                performRegistration(email, password);
            }
        });
        // Launches the Google chooser; its outcome arrives later in onActivityResult with
        // RC_SIGN_IN.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               signInWithGoogle();

           }
       });
        errorBackend = view.findViewById(R.id.errorBackend);

    }
    /**
     * Hides the loader and shows the warning panel with the given message in white; every Google
     * failure branch and the email path's network failure end here.
     */
    private void showLoginError(String message) {
        loader.setVisibility(View.GONE);
        errorBackend.setVisibility(View.VISIBLE);
        textWarning.setVisibility(View.VISIBLE);
        textWarning.setTextColor(Color.WHITE);
        textWarning.setText(message);
    }
    private void showGoogleLoginError() {
        showLoginError("No pudimos iniciar sesión con Google. Por favor, intentá nuevamente.");
    }
    /**
     * Requests an ID token and a server auth code for the same web client id, plus the account
     * email; the ID token is what firebaseAuthWithGoogle turns into a Firebase credential. The
     * false argument does not force a code that yields a refresh token.
     */
    private void configureGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id_mostaza))
                .requestEmail()
                .requestServerAuthCode(getString(R.string.default_web_client_id_mostaza), false)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso);
        mAuth = FirebaseAuth.getInstance();
    }
    /**
     * Calling startActivityForResult on the fragment routes the chooser result back to this
     * fragment's onActivityResult.
     */
    private void signInWithGoogle() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked: a cancelled chooser still reaches
        // getSignedInAccountFromIntent, whose task then fails with ApiException and lands in the
        // catch, showing the Google error.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                e.printStackTrace();
                showGoogleLoginError();
            }
        }
    }
    /**
     * Shows the loader, signs into Firebase with a credential built from the Google ID token, then
     * asks for a fresh Firebase ID token (true forces a refresh) and sends it with the account
     * email to the backend. A failure at any of these three steps ends in showGoogleLoginError,
     * which also hides the loader.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct)
    {
        loader.setVisibility(View.VISIBLE);
        String email = acct.getEmail();
        String accessToken = acct.getIdToken();
        String serverAuthCode = acct.getServerAuthCode();
        String id = acct.getId();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, fetch a fresh Firebase ID token for the backend
                            FirebaseUser user = mAuth.getCurrentUser();
                            if (user != null) {
                                user.getIdToken(true)
                                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<GetTokenResult> tokenTask) {
                                                if (tokenTask.isSuccessful()) {
                                                    // The loader is hidden here, before the backend
                                                    // request starts, so no progress shows while that
                                                    // request runs.
                                                    loader.setVisibility(View.GONE);
                                                    String idToken = tokenTask.getResult().getToken();

                                                    sendPostToBackEndGoogleLogin(email, idToken);
                                                } else {
                                                    showGoogleLoginError();
                                                }
                                            }
                                        });
                            } else {
                                showGoogleLoginError();
                            }
                        } else {
                            showGoogleLoginError();
                        }
                    }
                });
    }
    /**
     * Posts the Firebase ID token to the backend's Firebase login call. On success it stores the
     * login data with isFromGoogle = true, fetches the profile and shows HomeFragment. Any HTTP
     * error or network failure shows the generic Google error. Concatenating with "" turns a null
     * token into the text "null".
     */
    private void sendPostToBackEndGoogleLogin(String email, String firebaseUserToken)
    {
        // A new Retrofit instance is built for each call, against the admin base URL, with Gson
        // conversion and no interceptors added here.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseServiceGenerator.getBaseAdminUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        LoginClient loginClient = retrofit.create(LoginClient.class);

        Call<ResponseDTO> call = loginClient.loginFirebaseUser("" + firebaseUserToken);
        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO> call, @NonNull Response<ResponseDTO> response) {
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    ResponseDTO responseDTO = response.body();
                    getUserData(responseDTO.getToken().toString());
                    // Writes the same login_credentials keys as the email path, with isFromGoogle
                    // telling the two apart; apply() saves asynchronously.
                    SharedPreferences sharedPref = getContext()
                            .getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("email", email);
                    editor.putString("password", "123");
                    editor.putString("token", responseDTO.getToken().toString());
                    editor.putBoolean("isFromGoogle", true);
                    editor.apply();
                    getUserData(responseDTO.getToken().toString());
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentTransaction transaction =
                            getParentFragmentManager().beginTransaction();
                    BottomNavigationView bottomNavigationView =
                    ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                    // Unlike the email and omitir paths, the selected tab is not reset here; the
                    // bar is only made visible.
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    transaction.replace(R.id.fragment_container, homeFragment);
                    transaction.addToBackStack(null);  // agrega la transacción a la pila de navegación
                    transaction.commit();

                } else {
                    // Whatever the error body holds, the generic Google error is shown afterwards.
                    // An IOException while reading the body, or a RuntimeException from a missing
                    // body or a body that is not a JSON object, is caught so that the message
                    // still appears.
                    try {
                        String errorBodyString = response.errorBody().string();
                        JsonParser parser = new JsonParser();
                        JsonObject errorBody = parser.parse(errorBodyString).getAsJsonObject();

                        if (errorBody.has("code")) {
                            int errorCode = errorBody.get("code").getAsInt();

                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    showGoogleLoginError();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO> call, @NonNull Throwable t) {
                // Retrofit calls this for network errors and also when a response body cannot be
                // converted.
                showGoogleLoginError();
            }
        });
    }
    /**
     * Email and password sign-in: posts {"email", "password"} as JSON to loginUser. On success it
     * stores the email, the StringUtils.hashPassword result and the backend token, fetches the
     * profile, resets the bottom bar to its first tab and shows HomeFragment. Error bodies with an
     * "error" field are mapped onto field highlights and a warning text.
     */
    private void performRegistration(String email, String password)
    {
        loader.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseServiceGenerator.getBaseAdminUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginClient loginClient = retrofit.create(LoginClient.class);
        JsonObject json = new JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", password);

        Call<ResponseDTO> call = loginClient.loginUser(json);
        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO> call, @NonNull Response<ResponseDTO> response) {
                // Hidden before the isAdded check, so the loader is turned off on every response,
                // including ones for a screen the user has already left.
                loader.setVisibility(View.GONE);
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    ResponseDTO responseDTO = response.body();
                    SharedPreferences sharedPref = getContext()
                            .getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("email", email);
                    // The raw password is sent in the request but is not stored; only the value
                    // derived from email and password is saved.
                    editor.putString("password", StringUtils.hashPassword(email, password));
                    editor.putString("token", responseDTO.getToken().toString());
                    editor.putBoolean("isFromGoogle", false);
                    editor.apply();
                    getUserData(responseDTO.getToken().toString());
                    HomeFragment homeFragment = new HomeFragment();
                    FragmentTransaction transaction =
                            getParentFragmentManager().beginTransaction();
                    BottomNavigationView bottomNavigationView =
                            ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    transaction.replace(R.id.fragment_container, homeFragment);
                    transaction.addToBackStack(null);  // agrega la transacción a la pila de navegación
                    transaction.commit();
                } else {
                    try {
                        String errorBodyString = response.errorBody().string();
                        JsonParser parser = new JsonParser();
                        JsonObject errorBody = parser.parse(errorBodyString).getAsJsonObject();
                        // Only the "error" field changes the screen. Example:
                        // {"error":"Unauthorized"} marks both fields and shows the
                        // wrong-credentials text; an error starting with the user-not-found prefix
                        // shows the no-account text; any other value makes the warning panel
                        // visible with whatever text it already held.
                        if (errorBody.has("error")) {
                            String errorMessage = errorBody.get("error").getAsString();
                            errorBackend.setVisibility(View.VISIBLE);
                            textWarning.setVisibility(View.VISIBLE);
                            if (errorMessage.equals("Unauthorized")) {
                                textWarning.setText("El email y/o contraseña son incorrectos");
                                // Both fields get the error border and the same error text color,
                                // since the backend does not say which field was wrong.
                                emailEditText.setBackgroundResource(R.drawable.border_error_edit_text);
                                passwordEditText.setTextColor(Color.parseColor("#EA0029"));
                                emailEditText.setTextColor(Color.parseColor("#EA0029"));
                                passwordEditText.setBackgroundResource(R.drawable.border_error_edit_text);
                                textWarning.setTextColor(Color.WHITE);

                            }
                            if (errorMessage.startsWith("No se encontró el usuario con el email"))
                            {
                                textWarning.setTextColor(Color.WHITE);
                                emailEditText.setBackgroundResource(R.drawable.border_error_edit_text);
                                passwordEditText.setTextColor(Color.parseColor("#EA0029"));
                                emailEditText.setTextColor(Color.parseColor("#EA0029"));
                                passwordEditText.setBackgroundResource(R.drawable.border_error_edit_text);
                                textWarning.setText("No encontramos una cuenta asociada a este mail. Por favor, ingresá otro mail o registrate.");
                            }
                        }
                        if (errorBody.has("code")) {
                            int errorCode = errorBody.get("code").getAsInt();
                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO> call, @NonNull Throwable t) {
                // onResponse never ran on this path, so showLoginError is what hides the loader
                // here.
                showLoginError("No pudimos conectarnos. Por favor, intentá nuevamente.");
                 }
        });
    }
    /**
     * Fetches the profile with the backend token sent as a Bearer header and passes the response
     * to handleResponseUserData. The Runnable handed to ServiceGeneratorAdmin.createService, when
     * run, repeats this same request with the same captured token. On a network failure nothing is
     * retried or shown.
     */
    private void getUserData(String token)
    {
        Runnable handleNewToken = new Runnable() {
            @Override
            public void run() {
                getUserData(token);
            }};
        UserClient userClient= ServiceGeneratorAdmin.createService(UserClient.class, getActivity(), handleNewToken);
        Call<UserDTO> call = userClient.getUserData("Bearer " + token);
        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(@NonNull Call<UserDTO> call, @NonNull Response<UserDTO> response) {
                handleResponseUserData(response, token);
            }
            @Override
            public void onFailure(@NonNull Call<UserDTO> call, @NonNull Throwable t) {}
        });
    }
    /**
     * Continues only for a successful response with a body. It passes the name, city, birth date
     * and push flag to setFcmToken, so the update request sends the user's current values back
     * together with the new messaging token.
     */
    private void handleResponseUserData(Response<UserDTO> response, String token){
        if (response.isSuccessful()) {
            UserDTO userDTO = response.body();
            if(userDTO == null)
                return;
            String userName = userDTO.getUsername();
            String nameUser = userDTO.getName();
            String birthDate = userDTO.getBirth();
            String city = userDTO.getCity();
            boolean receivePush = userDTO.getReceivePush();
            setFcmToken(token, nameUser, city, birthDate, receivePush);
        }
    }
    /**
     * Receives the result of requestFCMToken. In the older-Android path a successful task with a
     * null token calls neither method.
     */
    public interface OnTokenReceivedListener {
        void onTokenReceived(String token);
        void onTokenError(Exception exception);
    }
    /**
     * Picks the lookup by API level: Android 13 (TIRAMISU) and later read the token from
     * FirebaseInstanceId, while older versions request a forced-fresh token from
     * FirebaseInstallations. A null listener is accepted, and the result is then only logged.
     */
    public static void requestFCMToken(Context context, OnTokenReceivedListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            requestFCMTokenForTiramisu(context, listener);}
        else{
            requestFCMTokenForLegacy(context, listener);
        }
    }
    /**
     * A failed task is logged and its exception is passed to the listener; a successful one passes
     * InstanceIdResult.getToken().
     */
    private static void requestFCMTokenForTiramisu(Context context, OnTokenReceivedListener listener) {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Error fetching FCM token", task.getException());
                            if (listener != null) {
                                listener.onTokenError(task.getException());
                            }
                            return;
                        }
                        String token = task.getResult().getToken();
                        if (listener != null) {
                            listener.onTokenReceived(token);
                        }
                    }
                });
    }
    private static void requestFCMTokenForLegacy(Context context, OnTokenReceivedListener listener) {
        // The true argument forces a new installation token instead of returning a cached one.
        FirebaseInstallations.getInstance().getToken(true)
                .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstallationTokenResult> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult().getToken();
                            // A successful task with a null token is only logged and the listener
                            // is not called.
                            if (token != null) {
                                Log.d(TAG, "FCM token received");
                                if (listener != null) {
                                    listener.onTokenReceived(token);
                                }
                            } else {
                                Log.e(TAG, "No se pudo obtener el token FCM");
                            }
                        } else {
                            Log.e(TAG, "Error al obtener el token FCM", task.getException());
                            if (listener != null) {
                                listener.onTokenError(task.getException());
                            }
                        }
                    }
                });
    }
    /**
     * Two separate lookups run here: requestFCMToken only logs its outcome, and an independent
     * FirebaseInstanceId lookup supplies the value that is actually sent. Inside the listener the
     * token parameter shadows the backend token; outside it, token is still the backend token used
     * in the Bearer header. The update's response and failure are both ignored.
     */
    private void setFcmToken(String token, String name, String city, String birth, boolean receivePush) {
        requestFCMToken(getContext(), new OnTokenReceivedListener() {
            @Override
            public void onTokenReceived(String token) {
                Log.d(TAG, "FCM Token received");
            }

            @Override
            public void onTokenError(Exception exception) {
                Log.e(TAG, "Error getting FCM token", exception);
            }
        });
        // If this lookup fails, no update request is sent.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String fcmToken = task.getResult().getToken();
                UserDataUpdateRequest userDataUpdateRequest = new UserDataUpdateRequest();
                userDataUpdateRequest.setName(name);
                userDataUpdateRequest.setCity(city);
                userDataUpdateRequest.setBirthDay(birth);
                userDataUpdateRequest.setReceivePush(receivePush);
                // The app holds no gender, so none is sent and the server keeps the user's own.
                userDataUpdateRequest.setGender_id(null);
                userDataUpdateRequest.setFcm_token(fcmToken);
                // Unlike the one in getUserData, this Runnable is empty, so running it never
                // repeats the update.
                Runnable handleNewToken = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                UserClient userClient = ServiceGeneratorAdmin.createService(UserClient.class, getActivity(), handleNewToken);
                Call<UserDTO> call = userClient.updateUserData("Bearer " + token, userDataUpdateRequest);
                call.enqueue(new Callback<UserDTO>() {
                    @Override
                    public void onResponse(Call<UserDTO> call, Response<UserDTO> response) {
                    }
                    @Override
                    public void onFailure(Call<UserDTO> call, Throwable t) {
                    }
                });
            }
        });
    }
}
