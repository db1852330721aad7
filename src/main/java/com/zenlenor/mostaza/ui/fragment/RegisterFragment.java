/*
 * Registration choice screen. It can skip to HomeFragment, go back, start email registration in
 * CreateAccountFragment, or register with Google. The Google path goes from the sign-in intent to
 * onActivityResult, then firebaseAuthWithGoogle, which signs in to Firebase with the Google ID
 * token and gets a fresh Firebase ID token. sendPostToBackEndGoogleLogin posts that token to the
 * admin backend. On success it saves credentials in the "login_credentials" preferences, which
 * other screens read, and opens CreateAccountLastStepFragment on a first login or HomeFragment
 * otherwise. configureGoogleSignIn runs inside initViews, so the Google client and FirebaseAuth
 * exist before any click.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.client.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterFragment extends Fragment {

    /**
     * Both fields are set by configureGoogleSignIn during initViews and stay null until the view
     * has been created.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;

    private ProgressBar loader;
    /**
     * Request code that onActivityResult matches to recognize the Google sign-in result.
     */
    private static final int RC_SIGN_IN = 100;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        loader = view.findViewById(R.id.loader);
        Button registerWithEmailButton = view.findViewById(R.id.registerWithEmail);
        LinearLayout registerWithGoogleLayout = view.findViewById(R.id.registerWithGoogle);
        TextView textViewOmitirRegister = view.findViewById(R.id.textViewOmitirRegister);
        TextView textViewPopBackRegisterFragment = view.findViewById(R.id.textViewPopBackRegister);

        // OR-ing the flag adds the underline and keeps the paint flags already set.
        textViewOmitirRegister.setPaintFlags(textViewOmitirRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        configureGoogleSignIn();

        // The skip action shows the bottom bar and opens HomeFragment on the back stack, so Back
        // returns here. It assumes the context is a FragmentActivity.
        textViewOmitirRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment loginFragment = new HomeFragment();
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                FragmentActivity activity = (FragmentActivity) getContext();
                BottomNavigationView bottomNavigationView = activity.findViewById(R.id.bottom_navigation);

                bottomNavigationView.setVisibility(View.VISIBLE);
                transaction.replace(R.id.fragment_container, loginFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Pops only when there is a back stack entry; it then hides the bottom bar. With an empty
        // stack the click does nothing.
        textViewPopBackRegisterFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setVisibility(View.GONE);
                }
            }
        });

        registerWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccountFragment createAccountFragment = new CreateAccountFragment();
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, createAccountFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        registerWithGoogleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerWithGoogle();
            }
        });
    }

    private void registerWithGoogle() {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. A failed Google sign-in throws ApiException, which is
        // swallowed, so the loader is never shown and no error appears.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);

            } catch (ApiException e) {
            }
        }
    }

    /**
     * Shows the loader for the whole chain. The Firebase credential is built from the Google ID
     * token alone, with a null access token.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        loader.setVisibility(View.VISIBLE);
        String userEmail = account.getEmail();
        String userIdToken = account.getIdToken();
        String userAuthCode = account.getServerAuthCode();
        String userId = account.getId();

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // The listener is scoped to the activity, so it is removed if the activity stops before
        // the task completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            String email = userEmail;
                            if (user != null) {
                                // Passing true forces a token refresh. The backend receives this
                                // Firebase ID token, not the Google one.
                                user.getIdToken(true)
                                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            @Override
                                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                if (task.isSuccessful()) {
                                                    String jwt = task.getResult().getToken();
                                                    sendPostToBackEndGoogleLogin(email, jwt);
                                                } else {
                                                    loader.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                            }
                        } else {
                            loader.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * The web client ID is needed for requestIdToken, which supplies the token used for the
     * Firebase credential. A server auth code is also requested, with forceCodeForRefreshToken set
     * to false.
     */
    private void configureGoogleSignIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id_mostaza))
                .requestEmail()
                .requestServerAuthCode(getString(R.string.default_web_client_id_mostaza), false)
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), options);
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Uses requireView, so it must only be called while the fragment is attached; both callers
     * check isAdded first.
     */
    private void showGoogleLoginError() {
        Snackbar.make(requireView(), "No pudimos iniciar sesión con Google. Por favor, intentá nuevamente.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Builds its own Retrofit instance on the admin base URL with a Gson converter, not the shared
     * service generators. The only thing it sends is the Firebase token.
     */
    private void sendPostToBackEndGoogleLogin(String email, String firebaseToken) {
        String baseUrl = BaseServiceGenerator.getBaseAdminUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        LoginClient loginClient = retrofit.create(LoginClient.class);

        Call<ResponseDTO> call = loginClient.loginFirebaseUser(firebaseToken+"");

        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                // Saves the email, backend token, registered marker and isFromGoogle flag.
                // MyFavoritesFragment reads "token" and "email" from these same preferences.
                if (response.isSuccessful()) {
                    SharedPreferences sharedPreferencess = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
                    ResponseDTO responseDTO = response.body();
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).edit();
                    editor.putString("email", email);
                    editor.putString("password", "123");
                    editor.putString("registered", "registered");
                    editor.putString("token", responseDTO.getToken().toString());
                    editor.putBoolean("isFromGoogle", true);
                    editor.apply();

                    // A first login goes to CreateAccountLastStepFragment with isFromGoogleLogin
                    // set; other logins show the bottom bar and go home. Both are added to the
                    // back stack, and the loader is left as it is because this fragment is being
                    // replaced.
                    if (responseDTO.getIsFirstLogin()) {
                        CreateAccountLastStepFragment newFragment = new CreateAccountLastStepFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("isFromGoogleLogin", true);
                        newFragment.setArguments(args);

                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, newFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    } else {
                        requireActivity().findViewById(R.id.bottom_navigation).setVisibility(View.VISIBLE);
                        HomeFragment newFragment = new HomeFragment();

                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.fragment_container, newFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                } else {
                    // The error body is parsed for a "code" field. IO and parse errors are caught
                    // and printed, and either way the loader is hidden and the Snackbar is shown.
                    try {
                        String errorBody = response.errorBody().string();
                        JsonParser parser = new JsonParser();
                        JsonObject jsonObj = parser.parse(errorBody).getAsJsonObject();

                        if (jsonObj.has("code")) {
                            jsonObj.get("code").getAsInt();
                        }
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                    loader.setVisibility(View.GONE);
                    showGoogleLoginError();
                }
            }

            // The loader is hidden before the isAdded check, but the Snackbar is shown only while
            // the fragment is still attached.
            @Override
            public void onFailure(Call<ResponseDTO> call, Throwable t) {
                loader.setVisibility(View.GONE);
                if (isAdded()) {
                    showGoogleLoginError();
                }
            }
        });
    }

}
