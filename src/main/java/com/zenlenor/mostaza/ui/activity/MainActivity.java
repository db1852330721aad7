/*
 * Hosts the app's single fragment container and bottom navigation. It picks the first screen from
 * the stored country and login data, routes deep links and push-notification extras to fragments,
 * and shows a count badge on one navigation item. onCreate runs initHomeFragment on a fresh start;
 * on recreation it only rebuilds the layout and navigation and leaves fragment restoration to the
 * fragment manager. getUserData refreshes the preference-backed fields that navigation decisions
 * read, and replaceFragment swaps the container content. Back presses are passed on only when the
 * back stack has entries and the current fragment is not one of a fixed set of screens.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.ui.fragment.CreateAccountFragment;
import com.zenlenor.mostaza.ui.fragment.CreateAccountLastStepFragment;
import com.zenlenor.mostaza.ui.fragment.CreatePasswordFragment;
import com.zenlenor.mostaza.ui.fragment.CuponesFragment;
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LocalDetailFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.ui.fragment.MyFavoritesFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentFailFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentSuccecesFragment;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.zenlenor.mostaza.ui.fragment.RegisterFragment;
import com.zenlenor.mostaza.ui.fragment.SelectCountryFragment;
import com.zenlenor.mostaza.ui.fragment.WelcomeToMostazaAppFragment;
import com.zenlenor.mostaza.util.DialogsUtil;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites-count and both coupons-count callbacks all end up in onFavoritesCountChanged, so
 * they drive the same badge.
 */
public class MainActivity extends AppCompatActivity
        implements MyFavoritesFragment.FavoritesCountListener, HomeFragment.CouponsCountListener, CuponesFragment.CouponsCountListener{

    private BottomNavigationView bottomNavigationView;
    SharedPreferences sharedPreferences;
    LoginFragment registerFragment;
    /**
     * These fields are copies of preference values taken by getUserData. They stay stale until it
     * is called again, which the favorites tab does before checking email.
     */
    String countryString, countryCode, email, password, authToken;
    SharedPreferences country;
    /**
     * When null, no badge is attached. The badge is created on first use and set back to null when
     * removed.
     */
    private FrameLayout badgeContainer;

    private List<TransactionDetailDTO> transactionDetailsList = new ArrayList<>();

    /**
     * The launcher is registered as a field initializer because registerForActivityResult must be
     * called before the activity is started. The grant result is ignored.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), isGranted -> {
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is restoring fragments, so adding the start fragment
        // again would stack a second one on top. Intent handling is skipped on this path.
        if (savedInstanceState == null) {
            initHomeFragment();
        } else {
            setContentView(R.layout.activity_main);
            getUserData();
            setBottomNavigationView();
        }

        // Suscribir al topic "general"
        FirebaseMessaging.getInstance().subscribeToTopic("general");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to the running activity are routed like the launch intent. getIntent()
        // is not replaced here, so it still returns the original launch intent.
        handleIntent(intent);
    }

    /**
     * Each deep-link path is compared separately. After those checks, a push-notification promo id
     * is also handled, so a single intent can trigger more than one replacement.
     */
    private void handleIntent(Intent intent) {

        if (intent != null) {

            // Manejar el deep link
            if (intent.getData() != null) {
                Uri data = intent.getData();
                if ("/mercadopago_success".equals(data.getPath())) {
                    String externalReference = data.getQueryParameter("external_reference");

                    // The first four characters are dropped only when the value is longer than
                    // four. For example "abcd1234" becomes "1234", while "abcd" or null passes
                    // through unchanged.
                    if (externalReference != null && externalReference.length() > 4) {
                        externalReference = externalReference.substring(4);
                    }

                    navigateToCardPaymentFragment(externalReference);
                }

                if ("/mercadopago_failure".equals(data.getPath())) {
                    // The fail screen is rebuilt from the order form fields saved in
                    // "userDataOrderRequest". Each missing field defaults to "".
                    SharedPreferences details = getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
                    replaceFragment(PaymentFailFragment.newInstance(0, details.getString("name", ""), details.getString("phone", ""), details.getString("notes", "")));
                    String preferenceId = data.getQueryParameter("preference_id");
                }

                if ("/mercadopago_pending".equals(data.getPath())) {
                    String preferenceId = data.getQueryParameter("preference_id");
                }

                if ("/promos".equals(data.getPath())) {
                    String promoValue = data.getQueryParameter("id");

                    // Long.parseLong throws NumberFormatException for a null or non-numeric id, so
                    // such a link opens nothing.
                    try {
                        ExchangeCuponsFragment exchangeCuponsFragment = new ExchangeCuponsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", Long.parseLong(promoValue));
                        bundle.putBoolean("fromHome", false);
                        exchangeCuponsFragment.setArguments(bundle);

                        replaceFragment(exchangeCuponsFragment);
                    } catch (NumberFormatException e) {
                        // Id de promo ausente o inválido: se ignora el deep link
                    }
                }
            }
            // Manejar la notificación push
            if (intent != null && intent.hasExtra("push_notification_promo_id")) {
                String promoValue = intent.getStringExtra("push_notification_promo_id");

                // Crea el fragmento y pasa el argumento
                ExchangeCuponsFragment exchangeCuponsFragment = new ExchangeCuponsFragment();
                Bundle bundle = new Bundle();
                // The push promo id is parsed the same way as the deep-link id and opens the same
                // fragment with "fromHome" false.
                bundle.putLong("id", Long.parseLong(promoValue));
                bundle.putBoolean("fromHome", false);
                exchangeCuponsFragment.setArguments(bundle);

                // Reemplaza el fragmento actual con el nuevo fragmento
                replaceFragment(exchangeCuponsFragment);
            }

        }
    }

    /**
     * Lets fragments open the coupon order detail. All six values, credentials included, are
     * passed through to DetailsOrderCuponsFragment.newInstance.
     */
    public void handleItemClickCuponsOrderPick(String id, String storeName, String expiration, String image,
                                               String email, String password) {

        DetailsOrderCuponsFragment detailsFragment = DetailsOrderCuponsFragment.newInstance(id, storeName, expiration, image, email, password);

        replaceFragment(detailsFragment);
    }

    /**
     * Chooses the start screen in three cases. With no stored country or code,
     * SelectCountryFragment opens. With a country and both email and password stored, HomeFragment
     * opens and the intent is handled. Otherwise LoginFragment opens. Only the logged-in case
     * handles deep links and push extras at launch.
     */
    private void initHomeFragment() {
        setContentView(R.layout.activity_main);


        getUserData();
        setBottomNavigationView();

        // Both country values must be empty to open country selection. If only one is empty,
        // control falls through to the login check.
        if (countryCode.isEmpty() && countryString.isEmpty()) {
            Fragment createAccount = new SelectCountryFragment();

            bottomNavigationView = findViewById(R.id.bottom_navigation);
            // The bar is hidden on the country and login screens; onBackPressed makes it visible
            // again when it passes a back press on.
            bottomNavigationView.setVisibility(View.GONE);
            replaceFragment(createAccount);

        } else if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // The takeaway, eat-in and delivery choices are removed, so each logged-in start
            // begins with none selected.
            clearRadioButtonsPreferences();
            replaceFragment(new HomeFragment());
            // Llamar a handleIntent después de establecer el fragmento inicial
            handleIntent(getIntent());
        } else {
            Fragment login = new LoginFragment();

            bottomNavigationView = findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);
            replaceFragment(login);
        }
    }

    private void navigateToCardPaymentFragment(String externalReference) {
        PaymentSuccecesFragment fragment = PaymentSuccecesFragment.newInstance(externalReference);
        replaceFragment(fragment);
    }




    /**
     * The replace is never added to the back stack, so isFragmentStack can only be true through
     * transactions committed by other code. commit() schedules the change rather than applying it
     * immediately.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        isFinishing();
        super.onDestroy();
    }

    private void setBottomNavigationView() {
        // Configuración del BottomNavigationView
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Returning true marks the tapped item as selected, and returning false leaves the
        // previous selection in place.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            Fragment fragment = null;
            switch (item.getItemId()) {
                // The home item uses the id fragment_container, the same id as the container view.
                case R.id.fragment_container:
                    fragment = new HomeFragment();
                    break;

                case R.id.fragment_mis_elegidos:
                    // Preferences are re-read because a login may have happened after onCreate
                    // filled the fields.
                    getUserData();

                    // Without a stored email, a dialog is shown instead of favorites. Its continue
                    // action opens LoginFragment and hides the bar, and returning false keeps the
                    // favorites item unselected.
                    if(email.isEmpty()){
                        DialogsUtil.showTwoButtonsDialog(this,
                                R.drawable.ilustration_alert, getString(R.string.dialog_myfavorites_title),
                                getString(R.string.dialog_myfavorites_message),
                                getString(R.string.dialog_myfavorites_continue),
                                getString(R.string.dialog_myfavorites_cancel),() -> {
                                    registerFragment = new LoginFragment();
                                    replaceFragment(registerFragment);
                                    showBottomNavigationBar(false);
                                });

                        return false;
                    } else {
                        fragment = new MyFavoritesFragment();
                    }
                    break;

                case R.id.fragment_cupones:
                    fragment = new CuponesFragment();
                    break;

                case R.id.fragment_comprar:
                    fragment = handleBuyMenuItem();
                    break;
            }

            // A null fragment means the item id matched no case, so the tap is ignored.
            if (fragment != null) {
                replaceFragment(fragment);
                return true; // Indica que la navegación fue exitosa
            } else {
                return false; // Indica que la navegación falló o fue ignorada
            }

        });
    }

    @Override
    public void onFavoritesCountChanged(int count) {
        // A count of 0 removes the badge, 1 to 9 is shown as the digit, and anything above 9 shows
        // "9+" (for example 12 becomes "9+").
        if (count == 0) {
            removeFavoritesCounter(); // Eliminar el contador si es 0
        } else {
            String counterText = (count > 9) ? "9+" : String.valueOf(count);
            setFavoritesCounter(counterText);
        }
    }

    private void setFavoritesCounter(String counterText) {
        // The badge is built lazily, and later updates only change its text.
        if (badgeContainer == null) {
            createBadgeContainer();
        }
        TextView tvBadge = badgeContainer.findViewById(R.id.tv_badge);
        tvBadge.setText(counterText);
    }


    private void createBadgeContainer() {
        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        // The badge is placed on the child at index 3 of the menu view, the fourth item. The
        // margins below are raw pixels, so the badge's offset varies with screen density.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        View favoriteItem = menuView.getChildAt(3);

        // Crear FrameLayout para el contenedor del badge
        badgeContainer = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);


        params.gravity = Gravity.END;


        params.setMargins(0, 20, 90, 0);
        badgeContainer.setLayoutParams(params);

        // Inflar el badge y añadirlo al contenedor
        View badgeView = LayoutInflater.from(this).inflate(R.layout.custom_badge, badgeContainer, false);
        badgeContainer.addView(badgeView);


        // Añadir el contenedor al ítem de favoritos de la BottomNavigationView
        ((ViewGroup) favoriteItem).addView(badgeContainer);
    }

    /**
     * The field is reset only when the badge had a parent. After a successful removal, a later
     * count above 0 builds a fresh badge.
     */
    private void removeFavoritesCounter() {
        if (badgeContainer != null) {
            ViewGroup parent = (ViewGroup) badgeContainer.getParent();
            if (parent != null) {
                parent.removeView(badgeContainer);
                badgeContainer = null;
            }
        }
    }

    /**
     * The argument is a menu position used with getItem, not a view id; for example 0 checks the
     * first item. setSelectedItem does the same.
     */
    public void setBottomNavigationSelected(int itemId) {
        MenuItem menuItem = bottomNavigationView.getMenu().getItem(itemId);
        menuItem.setChecked(true);
    }


    /**
     * The three parameters are not passed on; a LocalDetailFragment with no arguments is shown.
     */
    public void handleItemClick(String storeName, String address, String rating) {
        LocalDetailFragment detailFragment = new LocalDetailFragment();
        replaceFragment(detailFragment);
    }


    /**
     * The buy tab opens the local detail only when a local's id, name and address are all stored.
     * Otherwise it opens PickUpLocalFragment so one can be chosen.
     */
    private Fragment handleBuyMenuItem() {
        SharedPreferences preferences = getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);

        String storeId = preferences.getString("local_id", "");
        String localName = preferences.getString("local_name", "");
        String address = preferences.getString("local_address", "");

        if (!TextUtils.isEmpty(storeId) && !TextUtils.isEmpty(localName) && !TextUtils.isEmpty(address)) {
            return new LocalDetailFragment();
        } else {
            return new PickUpLocalFragment();
        }
    }



    @Override
    public void onBackPressed() {
        // When this returns false the press is swallowed, so back does nothing and the activity
        // does not finish.
        if (shouldHandleBackPress()) {
            BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);

            // Mostrar la BottomNavigationView
            navigationView.setVisibility(View.VISIBLE);

            super.onBackPressed();
        }
    }

    private boolean shouldHandleBackPress() {
        // For example, with back-stack entries and a LocalDetailFragment on top the press is
        // handled. With HomeFragment on top, or with an empty back stack, it is ignored.
        return !isWelcomeFragmentVisible()
                && !isCreateLastStepFragmentVisible()
                && !isCreatePasswordFragmentVisible()
                && !isCreateAccountFragmentVisible()
                && !isRegisterFragmentVisible()
                && isFragmentStack()
                && !isHomeFragmentVisible()
                && !isMyFavoritesFragmentVisible()
                && !isCuponesFragmentVisible()
                && !isPickUpLocalFragmentVisible();
    }





    private boolean isWelcomeFragmentVisible() {
        return isFragmentVisible(WelcomeToMostazaAppFragment.class);
    }

    private boolean isCreateLastStepFragmentVisible() {
        return isFragmentVisible(CreateAccountLastStepFragment.class);
    }

    private boolean isCreatePasswordFragmentVisible() {
        return isFragmentVisible(CreatePasswordFragment.class);
    }

    private boolean isHomeFragmentVisible() {
        return isFragmentVisible(HomeFragment.class);
    }

    private boolean isRegisterFragmentVisible() {
        return isFragmentVisible(RegisterFragment.class);
    }

    private boolean isCreateAccountFragmentVisible() {
        return isFragmentVisible(CreateAccountFragment.class);
    }

    private boolean isMyFavoritesFragmentVisible() {
        return isFragmentVisible(MyFavoritesFragment.class);
    }

    private boolean isCuponesFragmentVisible() {
        return isFragmentVisible(CuponesFragment.class);
    }

    private boolean isPickUpLocalFragmentVisible() {
        return isFragmentVisible(PickUpLocalFragment.class);
    }

    private boolean isFragmentVisible(Class<?> fragmentClass) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // isInstance returns false for a null fragment and true for subclasses of the given class.
        return fragmentClass.isInstance(currentFragment);
    }

    private boolean isFragmentStack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    private void clearRadioButtonsPreferences() {
        SharedPreferences sharedPreferences = getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("takeAwaySelected");
        editor.remove("eatInLocalSelected");
        editor.remove("deliverySelected");
        editor.apply();
    }






    /**
     * bottomNavigationView is assigned in setBottomNavigationView, which both onCreate paths call
     * before any fragment can use this.
     */
    public void showBottomNavigationBar(boolean visible) {
        if (visible) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        } else {
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    public void setSelectedItem(int itemId) {
        bottomNavigationView.getMenu().getItem(itemId).setChecked(true);
    }

    /**
     * Missing keys come back as "", so the isEmpty checks elsewhere get empty strings rather than
     * null.
     */
    public void getUserData(){
        sharedPreferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
        country = getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        countryString = country.getString("country", "");
        countryCode = country.getString("code", "");
        email = sharedPreferences.getString("email", "");
        password = sharedPreferences.getString("password", "");
        authToken = sharedPreferences.getString("token", "");
    }

    @Override
    public void onCouponsCountReceived(int count)  {
        onFavoritesCountChanged(count);
    }



}
