/*
 * Builds the home screen. On view creation it checks location and notification permissions, reads
 * a cached location and clears several preference stores. It then fires separate Retrofit calls
 * for the top slider, the promotional banners, the promo groups row, user profile data, an
 * auto-login and a coupon count. Each callback fills its own view in the inflated layout, and the
 * skeleton placeholder is hidden once a promo groups response with a body arrives. While the
 * fragment is resumed, a Handler re-runs the in-progress orders query every 30 seconds until
 * onPause removes it. Credentials and the token come from the "login_credentials" preferences, and
 * profile fields are written to "user_data".
 */
package com.zenlenor.mostaza.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.BannerHomeDTO;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.GroupDTO;
import com.zenlenor.mostaza.dto.HomeItemDTO;
import com.zenlenor.mostaza.dto.Promo;
import com.zenlenor.mostaza.dto.PromoHomeDTO;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.dto.SliderHomeDTO;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.dto.UserDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.network.client.HomeClient;
import com.zenlenor.mostaza.network.client.LoginClient;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.network.client.UserClient;
import com.zenlenor.mostaza.service.CuponLocationServices;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.activity.ProfileActivity;
import com.zenlenor.mostaza.ui.adapter.BannerHomeSlideAdapter;
import com.zenlenor.mostaza.ui.adapter.GroupsAdapter;
import com.zenlenor.mostaza.ui.adapter.HomeCarouselPagerAdapter;
import com.zenlenor.mostaza.ui.adapter.ImageSliderAdapter;
import com.zenlenor.mostaza.ui.adapter.PromoHomeAdapter;
import com.zenlenor.mostaza.ui.adapter.TotalOrdersHomeAdapter;
import com.zenlenor.mostaza.util.Constants;
import com.zenlenor.mostaza.util.DialogUtils;
import com.zenlenor.mostaza.util.LocationUtils;
import com.zenlenor.mostaza.util.NetworkUtils;
import com.zenlenor.mostaza.util.ScreenUtils;
import com.zenlenor.mostaza.util.StringUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The host must be a FragmentActivity whose layout contains R.id.bottom_navigation and
 * R.id.fragment_container, because the fragment looks up both through its context. The coupons
 * shortcut also casts the activity to MainActivity.
 */
public class HomeFragment extends Fragment {

    /**
     * Matched in onRequestPermissionsResult so that only the result of the fine-location request
     * starts the coupon location job.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 100;
    /**
     * These colours are parsed once, when the class loads. Color.parseColor throws
     * IllegalArgumentException on a format it does not recognise, so a malformed constant fails
     * class initialisation.
     */
    private static int mainColor = Color.parseColor(Constants.MAIN_COLOR);
    private static int fontColor = Color.parseColor(Constants.FONT_COLOR);
    private static int iconsColor = Color.parseColor(Constants.ICONS_COLOR);
    private ViewPager viewPager;
    private LinearLayout pageIndicator;
    private LinearLayout pageIndicatorSecond;
    private TextView bannerTitle;
    private TextView bannerTitleSecond;
    /**
     * Rebuilt on every successful orders poll in fetchTransactions, not reused between polls.
     */
    private HomeCarouselPagerAdapter homeCarouselPagerAdapter;
    private TotalOrdersHomeAdapter adapterOrders;
    private BottomNavigationView bottomNavigationBar;
    String authToken;
    private RecyclerView groupsRecyclerView;
    private GroupsAdapter groupsAdapter;
    /**
     * Read by callbackView to find the last carousel page before it wraps back to the first.
     */
    private List<HomeItemDTO> items;
    private boolean timerWorking = false;
    private Timer timer;
    private RecyclerView rvOrders;
    /**
     * Created on the first login tap and kept afterwards, so later taps replace the container with
     * the same LoginFragment instance.
     */
    LoginFragment registerFragment;
    private SharedPreferences loginCredentialsPreferences;
    List<GroupDTO> groups = new ArrayList<>();
    List<SliderHomeDTO> promo = new ArrayList<>();
    FusedLocationProviderClient client;
    /**
     * A value of 0.0 means no fix has been read. getLocation overwrites both fields, and initViews
     * requires both to be non-zero before it sends coordinates. For example, latitude 0.0 with
     * longitude -58.4 still takes the offline groups path.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Collects every slider image URL from every banner in getPromoHome. The list is never
     * cleared, so a retried call appends to the earlier entries.
     */
    private List<String> bannerImageUrls = new ArrayList<>();
    private List<String> bannerImageUrls2 = new ArrayList<>();
    private SharedPreferences userDataPreferences;
    /**
     * Shared across polls: each successful orders response clears it before refilling it. The same
     * instance is then handed to the new adapter.
     */
    private List<TransactionDetailDTO> transactionDetailsList = new ArrayList<>();
    /**
     * The no-argument constructor binds the Handler to the Looper of the thread that constructs
     * the fragment. The polling runnable therefore runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Assigned in onCreateView, which the lifecycle runs before onResume posts it. It captures the
     * view that was inflated for that creation.
     */
    private Runnable runnable;
    /**
     * Made visible in initViews and set INVISIBLE by whichever groups response first arrives with
     * a non-null body.
     */
    View skeletonView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Both stores are opened here because requireContext only succeeds once the fragment is
        // attached. Later, onCreateView and the network callbacks read and write through these
        // fields.
        super.onCreate(savedInstanceState);
        userDataPreferences = requireContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        loginCredentialsPreferences = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         client = LocationServices.getFusedLocationProviderClient(getActivity());
        // If the permission is already granted, this starts the coupon location job at once.
        // Otherwise the job waits for the result delivered to onRequestPermissionsResult.
        checkLocationPermission();
        List<HomeItemDTO> carouselImageUrls = new ArrayList<>(
                Arrays.asList(
                        new HomeItemDTO(1L, "", null, null, 0L)
                )
        );

        // Wipes the whole "bool_edit" store every time the home view is built, so any flags kept
        // there start from their defaults when the user comes back home.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear() empties the store and apply() commits the change asynchronously, so a reader
        // running just after this may still see old values in memory only until apply takes
        // effect.
        editor.clear();
        editor.apply();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before initViews, which reads latitude and longitude to choose between the
        // located and the offline groups request.
        getLocation();
        initViews(view);
        // The bottom bar belongs to the activity layout, not to this fragment's layout, so it is
        // looked up through the context cast to FragmentActivity.
        FragmentActivity activity = (FragmentActivity) getContext();
        bottomNavigationBar = activity.findViewById(R.id.bottom_navigation);
        viewPager = view.findViewById(R.id.home_carousel);
        pageIndicator = view.findViewById(R.id.pageIndicator);
        pageIndicatorSecond = view.findViewById(R.id.pageIndicatorSecond);
        bannerTitle = view.findViewById(R.id.banner);
        bannerTitleSecond = view.findViewById(R.id.text_pedir_por_la_app);
        // This height replaces the one set in initViews, because it runs later. For a screen 1080
        // pixels wide, initViews first sets 1080*963/1125 = 924. Then this line sets
        // (int)(1080*0.5958) = 643.
        double heightWidthRatio = 0.5958;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int scaledHeight = (int) (screenWidth * heightWidthRatio);

        setHeightToView(viewPager, scaledHeight);

        // Acts only if the layout already contains indicator dots. The cast assumes the first
        // child is an ImageView.
        if (pageIndicator.getChildCount() > 0) {
            ImageView firstDot = (ImageView) pageIndicator.getChildAt(0);
            firstDot.setImageResource(R.drawable.ic_boton_on_2);
        }
        if (pageIndicatorSecond.getChildCount() > 0) {
            ImageView firstDot = (ImageView) pageIndicatorSecond.getChildAt(0);
            firstDot.setImageResource(R.drawable.ic_boton_on_2);
        }
        // Clears every key in the "cuponInformation" store each time the home screen is built.
        SharedPreferences sharedPreferencescuponInfo = getContext().getSharedPreferences("cuponInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorcupon = sharedPreferencescuponInfo.edit();
        editorcupon.clear();
        editorcupon.apply();

        rvOrders =  view.findViewById(R.id.recycler_show_order_in_progress);
        // Kept hidden until a poll finds at least one active order.
        rvOrders.setVisibility(View.GONE);

        // These values are read once per view creation. The profile click listener captures them,
        // so a login saved later does not change what the button does until the view is created
        // again.
        SharedPreferences sharedPreferencesLogin = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String email = sharedPreferencesLogin.getString("email" , "");
        String password = sharedPreferencesLogin.getString("password" , "");
        String token = sharedPreferencesLogin.getString("token" , "");

        // Runs with whatever token is already stored. If auto-login succeeds it stores a fresh
        // token and calls getUserData a second time.
        getUserData();
        // Does nothing unless email, password and token are all non-empty.
        getAutoLogin(email, password , token);

        ImageView mHomeAccount = view.findViewById(R.id.profile);
        mHomeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when both email and password are empty is the user treated as logged out
                // and shown the login popup. Otherwise the profile activity opens.
                if(email.isEmpty() && password.isEmpty()){
                    showPopup();
                }else{
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        // After each fetch the runnable posts itself again 30000 ms later, so polling continues
        // until onPause removes it. The request itself is asynchronous, so the 30 seconds count
        // from sending the request, not from getting the answer.
        runnable = new Runnable() {
            @Override
            public void run() {
                fetchTransactions(view);
                handler.postDelayed(this, 30000);
            }
        };
        // This call and the calls started in initViews run independently, so their responses may
        // arrive in any order.
        getSliderHomeCarrousel();
        fetchCouponsCount();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // post queues the runnable without delay, so the first orders fetch happens right after
        // resume and then every 30 seconds.
        handler.post(runnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only the pending repost. A request already enqueued still delivers its callback.
        handler.removeCallbacks(runnable);
    }

    /**
     * Follows one of three paths. If the permission is granted, it starts the job and then asks
     * for notifications. If a rationale is due, it shows a dialog: OK requests location and then
     * notifications, and Cancel asks only for notifications. Otherwise it requests location
     * directly, with no notification prompt from this method.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {

                new AlertDialog.Builder(getContext())
                        .setTitle("Location Permission Needed")
                        .setMessage("This app needs the Location permission, please accept to use location functionality")
                        .setPositiveButton("OK", (dialogInterface, i) -> {
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                            askNotificationPermission();
                        })
                        .setNegativeButton("Cancel", (dialog, which) -> askNotificationPermission())
                        .create().show();
            } else {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            // JobIntentService needs the same job id for every enqueue of the same service class;
            // here that id is 1. The intent is empty, so the service gets no extras.
            JobIntentService.enqueueWork(requireContext(), CuponLocationServices.class, 1, new Intent());
            askNotificationPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only index 0 is checked because a single permission was requested. The length check
        // covers a cancelled request, which returns an empty array.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            JobIntentService.enqueueWork(requireContext(), CuponLocationServices.class, 1, new Intent());
        }
    }

    /**
     * Registered as a field initializer so registration happens while the fragment is being
     * created, before it is started, as the Activity Result API requires. The result is ignored.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                    });

    /**
     * Below API 33, posting notifications needs no runtime permission, so nothing happens there.
     * From API 33 on, it returns early in effect when the permission is already granted.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // True when the user denied the permission before without blocking further
                // prompts. In that case an explanation dialog is shown first, and its OK button
                // launches the request.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    androidx.appcompat.app.AlertDialog.Builder builder
                            = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                    builder.setTitle("Permission Required");
                    builder.setMessage("This permission allows us to send you important notifications. Granting this permission will enable you to receive notifications about new messages, updates, and other relevant information.");
                    builder.setPositiveButton("OK", (dialogInterface, i) -> {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    });

                    builder.setNegativeButton("No thanks", (dialogInterface, i) -> {});
                    builder.show();
                } else {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    /**
     * Reuses the pop_up_change_local layout and overrides its texts and primary button label. That
     * button leads to the login screen, and the close and cancel controls only dismiss the dialog.
     */
    private void showPopup() {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_change_local);

        ImageView finalImageView = dialog.findViewById(R.id.finalImageView);
        Drawable myDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ilustration_alert);
        finalImageView.setImageDrawable(myDrawable);

        TextView text1 = dialog.findViewById(R.id.texto1);
        TextView text3 = dialog.findViewById(R.id.texto3);

        text1.setText("No estás registrado");
        text3.setText("Para poder acceder a tu perfil, necesitás iniciar sesión.");

        ImageView closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> dialog.dismiss());

        Button botonCambiarLocal = dialog.findViewById(R.id.changeStoreButton);
        botonCambiarLocal.setText("Iniciar sesión");
        Button botonCancelar = dialog.findViewById(R.id.botonCancelar);

        botonCambiarLocal.setOnClickListener(v -> buttonchangeLocal(dialog));
        botonCancelar.setOnClickListener(view -> dialog.dismiss());


        // From API 21 on, the rounded border drawable becomes the window background. Below that, a
        // transparent colour is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.border_rounded_24));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    /**
     * Dismisses the dialog and then swaps the container to the login fragment. The fragment
     * instance is created once and kept in registerFragment.
     */
    private void buttonchangeLocal(Dialog dialog) {
        dialog.dismiss();
        dialog.closeOptionsMenu();
        if (registerFragment == null) {
            registerFragment = new LoginFragment();
        }
        replaceFragment(registerFragment);
        dialog.dismiss();
    }

    /**
     * Skipped when the fragment is detached, since getActivity returns null then. The transaction
     * goes on the back stack, so Back returns to this screen.
     */
    private void replaceFragment(Fragment fragment) {

        if (getActivity() != null) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BottomNavigationView customBottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
            // The bottom bar is hidden before the swap. Nothing in this method shows it again when
            // the user goes back.
            customBottomNavigationView.setVisibility(View.GONE);
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Shows the skeleton, sizes the carousel and wires the coupons button. It then starts the
     * banner request and one of the two groups requests, chosen by the coordinates getLocation
     * stored.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initViews(View view) {
        skeletonView = view.findViewById(R.id.skeleton_home);
        skeletonView.setVisibility(View.VISIBLE);
        viewPager = view.findViewById(R.id.home_carousel);
        int targetWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Integer arithmetic truncates, for example 1080 * 963 / 1125 = 924. This uses the system
        // display metrics, whereas onCreateView later uses the app's resources.
        int targetHeight = (targetWidth * 963) / 1125;
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;
        int actionBarHeight = ScreenUtils.getActionBarHeight(getActivity());
        int statusBarHeight = ScreenUtils.getStatusBarHeight(getActivity());

        setHeightToView(viewPager, targetHeight);

        Button second_carousel_button = view.findViewById(R.id.second_carousel_button);

        second_carousel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToCuponesFragment();
            }
        });
        getPromoHome(view);
        // Both coordinates must be non-zero for the located request. Otherwise the offline listing
        // is used.
        if (latitude != 0.0 && longitude != 0.0) {
            getGroupsPromoHome(view, latitude, longitude);
        } else {
            listGroupsHomeOffline(view);
        }
    }

    /**
     * Uses the activity's own fragment manager rather than the parent manager used by
     * replaceFragment. It makes the bottom bar visible and selects item 1 so the bar matches the
     * coupons screen.
     */
    private void navigateToCuponesFragment() {
        CuponesFragment cuponesFragment = new CuponesFragment();
        MainActivity mainActivity = (MainActivity) requireActivity();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, cuponesFragment);
        mainActivity.showBottomNavigationBar(true);
        mainActivity.setSelectedItem(1);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The view must already have layout params, as views inflated inside a parent do. A null value
     * here would throw a NullPointerException.
     */
    private void setHeightToView(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * The first banner fills banner_image and bannerTitle. Each later banner fills the second
     * pager and title, so with three banners the third overwrites the second. For example, two
     * banners with 3 and 2 sliders add 5 URLs to bannerImageUrls and end with index 2, leaving the
     * second section visible.
     */
    private void getPromoHome(View view) {

        Activity activity = (Activity) this.getContext();
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getPromoHome(view);
            }
        };
        HomeClient homeClient = ServiceGeneratorAdmin.createService(HomeClient.class, activity, retryRunnable);
        homeClient.isMainPromoTrue()
                .enqueue(new Callback<List<BannerHomeDTO>>() {
                    @Override
                    public void onResponse(Call<List<BannerHomeDTO>> call, Response<List<BannerHomeDTO>> response) {
                            // A null response, null body or empty list leaves both banner sections
                            // as the layout defines them.
                            if (response != null && response.body() != null && response.body().size() > 0) {
                                List<BannerHomeDTO> bannerHome = response.body();
                                if (bannerHome != null) {
                                    int index = 0;
                                    for (BannerHomeDTO banner : bannerHome) {
                                        List<SliderHomeDTO> sliders = banner.getSlidersHome();
                                        // Each banner's slider list is dereferenced without a null
                                        // check, so the server must send a list, possibly empty,
                                        // for every banner.
                                        for (SliderHomeDTO slider : sliders) {
                                            bannerImageUrls.add(slider.getImageUrl());
                                        }
                                        if (index == 0) {
                                            setupBannerViewPager(view, sliders);
                                            bannerTitle.setText(banner.getName());
                                        } else {
                                            setupBannerViewPagerSecond(view, sliders);
                                            bannerTitleSecond.setText(banner.getName());
                                        }
                                        index++;
                                    }
                                    // With exactly one banner, the second pager and its title are
                                    // hidden. With none, this block is not reached at all.
                                    if (index == 1) {
                                        view.findViewById(R.id.banner_pedir_por_la_app).setVisibility(View.GONE);
                                        bannerTitleSecond.setVisibility(View.GONE);
                                    }
                                }

                            }
                    }

                    @Override
                    public void onFailure(Call<List<BannerHomeDTO>> call, Throwable t) {
                        try {
                            // The error dialog appears only when NetworkUtils reports a
                            // connection. Any exception while showing it, for example with no
                            // activity, is caught and printed.
                            if (NetworkUtils.checkInternetConnection()) {
                                DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.error, R.string.error_promos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Passes the activity's bottom bar to the adapter together with the slider list for the first
     * banner section.
     */
    private void setupBannerViewPager(View view, List<SliderHomeDTO> sliders) {
        ViewPager viewPager = view.findViewById(R.id.banner_image);
        BannerHomeSlideAdapter adapter = new BannerHomeSlideAdapter(getContext(), sliders, bottomNavigationBar);
        viewPager.setAdapter(adapter);
    }

    private void setupBannerViewPagerSecond(View view, List<SliderHomeDTO> sliders) {
        ViewPager viewPager2 = view.findViewById(R.id.banner_pedir_por_la_app);
        BannerHomeSlideAdapter adapter2 = new BannerHomeSlideAdapter(getContext(), sliders, bottomNavigationBar);
        viewPager2.setAdapter(adapter2);
    }

    /**
     * Loads the top carousel. It relies on viewPager and pageIndicator, which onCreateView assigns
     * before calling this method.
     */
    private void getSliderHomeCarrousel() {

        Activity activity = (Activity) this.getContext();
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getSliderHomeCarrousel();
            }
        };

        HomeClient homeClientService = ServiceGeneratorAdmin.createService(HomeClient.class, activity, retryRunnable);
        Call<List<SliderHomeDTO>> call = homeClientService.sliders_home();
        call.enqueue(new Callback<List<SliderHomeDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<SliderHomeDTO>> call, @NonNull Response<List<SliderHomeDTO>> response) {
                // isAdded guards against a response arriving after the fragment was detached,
                // where requireContext would throw.
                if (isAdded() && response.isSuccessful()) {
                    List<SliderHomeDTO> sliders = response.body();
                    if (sliders != null) {
                        List<String> imageUrls = new ArrayList<>();
                        // imageUrls is built in the same order as sliders, so position i in both
                        // lists describes the same slide when the adapter receives them together.
                        for (SliderHomeDTO slider : sliders) {
                            imageUrls.add(slider.getImageUrl());
                        }
                        ImageSliderAdapter sliderController = new ImageSliderAdapter(requireContext(), imageUrls, viewPager, pageIndicator, false, bottomNavigationBar, sliders);
                        sliderController.setupSlider();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<SliderHomeDTO>> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Lists the home groups without coordinates. It is used when no location is known and as the
     * fallback for every failed located request.
     */
    private void listGroupsHomeOffline(View view) {
        Activity activity = (Activity) this.getContext();
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                listGroupsHomeOffline(view);
            }
        };
        GroupsClient groupsService = ServiceGeneratorAdmin.createService(GroupsClient.class, activity, retryRunnable);
        Call<List<PromoHomeDTO>> call = groupsService.listHomeGroupsOffline();
        call.enqueue(new Callback<List<PromoHomeDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<PromoHomeDTO>> call, @NonNull Response<List<PromoHomeDTO>> response) {
                if (response.isSuccessful()) {

                    List<PromoHomeDTO> groups = response.body();
                    if (groups != null) {
                        List<String> imageUrls = new ArrayList<>();
                        List<String> banner = new ArrayList<>();
                        List<String> description = new ArrayList<>();
                        List<String> id = new ArrayList<>();
                        // The four lists stay aligned: an entry is added to all of them only when
                        // the promo exists and has a non-empty image URL. For example, three
                        // groups where the second has an empty URL give four lists of size 2.
                        for (PromoHomeDTO group : groups) {
                            Promo promos = group.getPromo();
                            if (promos != null) {
                                String imageUrl = promos.getImageUrl();
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    imageUrls.add(imageUrl);
                                    banner.add(promos.getName());
                                    id.add(String.valueOf(promos.getId()));
                                    description.add(promos.getDescription());
                                }
                            }
                        }
                        // Hidden whenever the body is non-null, even if every promo was filtered
                        // out and the row is empty.
                        skeletonView.setVisibility(View.INVISIBLE);
                        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewHome);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.setAdapter(new PromoHomeAdapter(getContext(), imageUrls, banner, id, description));
                        // Adds a 24-pixel right offset to the last item only, so the row ends with
                        // a gap after its final card.
                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);

                                int childAdapterPosition = parent.getChildAdapterPosition(view);
                                if (childAdapterPosition == parent.getAdapter().getItemCount() - 1) {
                                    outRect.right = 24;
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<PromoHomeDTO>> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * Sends the coordinates for location-based groups. A non-2xx response or a network failure
     * falls back to the offline listing, and the retry runnable repeats the call with the same
     * captured coordinates.
     */
    private void getGroupsPromoHome(View view, double lat, double longi) {
        Activity activity = (Activity) this.getContext();
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getGroupsPromoHome(view, lat, longi);
            }
        };
        GroupsClient groupsService = ServiceGeneratorAdmin.createService(GroupsClient.class, activity, retryRunnable);
        Call<List<PromoHomeDTO>> call = groupsService.listGroupsHome(lat, longi);
        call.enqueue(new Callback<List<PromoHomeDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<PromoHomeDTO>> call, @NonNull Response<List<PromoHomeDTO>> response) {
                if (response.isSuccessful()) {

                    List<PromoHomeDTO> groups = response.body();
                    if (groups != null) {
                        List<String> imageUrls = new ArrayList<>();
                        List<String> banner = new ArrayList<>();
                        List<String> description = new ArrayList<>();
                        List<String> id = new ArrayList<>();
                        for (PromoHomeDTO group : groups) {
                            Promo promos = group.getPromo();
                            if (promos != null) {
                                String imageUrl = promos.getImageUrl();
                                if (imageUrl != null && !imageUrl.isEmpty()) {
                                    imageUrls.add(imageUrl);
                                    banner.add(promos.getName());
                                    id.add(String.valueOf(promos.getId()));
                                    description.add(promos.getDescription());
                                }
                            }
                        }

                        skeletonView.setVisibility(View.INVISIBLE);
                        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewHome);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.setAdapter(new PromoHomeAdapter(getContext(), imageUrls, banner, id, description));

                        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);

                                int childAdapterPosition = parent.getChildAdapterPosition(view);

                                if (childAdapterPosition == parent.getAdapter().getItemCount() - 1) {
                                    outRect.right = 24;
                                }
                            }
                        });
                    }
                } else {
                    // A non-successful response does not stop the screen; it is answered with the
                    // offline listing on the same view.
                    listGroupsHomeOffline(view);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<PromoHomeDTO>> call, @NonNull Throwable t) {
                listGroupsHomeOffline(view);
            }
        });
    }

    /**
     * Polls the order history for the stored email and token and shows the orders that are still
     * active. It is called from the Handler runnable, so the context check covers runs after
     * detachment.
     */
    @SuppressLint("SetTextI18n")
    private void fetchTransactions(View view) {
        if (getContext() != null) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
            String email = sharedPreferences.getString("email", "");
            String token = sharedPreferences.getString("token", "");
            // With an empty token no request is sent, and the orders list keeps its previous
            // visibility.
            if (token.length() > 0) {
                // This retry runnable has an empty body, so any retry the service generator
                // triggers does nothing; the next 30-second poll makes the next attempt.
                Runnable retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                OrdersClient apiService = ServiceGeneratorLocal.createService(OrdersClient.class, getActivity(), retryRunnable);
                Call<List<TransactionDTO>> transactionHistoryCall = apiService.getTransactionHistory(email, token);

                transactionHistoryCall.enqueue(new Callback<List<TransactionDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<TransactionDTO>> call, @NonNull Response<List<TransactionDTO>> response) {
                        if (response.isSuccessful()) {
                            List<TransactionDTO> transactionHistoryResponse = response.body();
                            transactionDetailsList.clear();
                            if (transactionHistoryResponse != null) {
                                for (TransactionDTO transaction : transactionHistoryResponse) {
                                    // Every transaction is assumed to carry a detail object; its
                                    // status decides whether the order is shown.
                                    TransactionDetailDTO transactionDetail = transaction.getInterfacek();
                                    // Only three status strings count as active. For example,
                                    // statuses "Recibido", "Entregado" and "En camino" leave two
                                    // entries, and the list is shown.
                                    if ("En preparación".equals(transactionDetail.getItk_estado())) {
                                        transactionDetailsList.add(transactionDetail);
                                    } else if ("Recibido".equals(transactionDetail.getItk_estado())) {
                                        transactionDetailsList.add(transactionDetail);
                                    } else if ("En camino".equals(transactionDetail.getItk_estado())) {
                                        transactionDetailsList.add(transactionDetail);
                                    }
                                }
                                rvOrders = view.findViewById(R.id.recycler_show_order_in_progress);
                                // In both branches the list is shown only when at least one active
                                // order remains after filtering.
                                if (!transactionHistoryResponse.isEmpty()) {
                                    rvOrders.setVisibility(transactionDetailsList.isEmpty() ? View.GONE : View.VISIBLE);
                                } else {
                                    rvOrders.setVisibility(transactionDetailsList.isEmpty() ? View.GONE : View.VISIBLE);
                                }
                                rvOrders.setHorizontalScrollBarEnabled(true);

                                // A fresh adapter and layout manager are attached on every
                                // successful poll, and then the filtered list is handed over
                                // through setData.
                                adapterOrders = new TotalOrdersHomeAdapter(getContext(), new ArrayList<>());
                                rvOrders.setAdapter(adapterOrders);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                rvOrders.setLayoutManager(linearLayoutManager);
                                adapterOrders.setData(transactionDetailsList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<TransactionDTO>> call, @NonNull Throwable t) {
                    }
                });
            }
        }
    }
    /**
     * Builds a standalone Retrofit instance with a Gson converter against the admin base URL, with
     * no retry runnable. On success it stores the email, the result of
     * StringUtils.hashPassword(email, password) under "password", and the returned token. It then
     * reloads the user data. The stored "password" value is what the next call of this method
     * sends.
     */
    public void getAutoLogin(String email ,String password , String token) {
        if(!email.isEmpty() && !password.isEmpty() && !token.isEmpty()){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BaseServiceGenerator.getBaseAdminUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        LoginClient loginService = retrofit.create(LoginClient.class);
        JsonObject credentials = new JsonObject();
        credentials.addProperty("email", email);
        credentials.addProperty("password", password);
        Call<ResponseDTO> call = loginService.loginUser(credentials);

        call.enqueue(new Callback<ResponseDTO>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDTO> call, @NonNull Response<ResponseDTO> response) {
                if (response.isSuccessful()) {
                    ResponseDTO responseDto = response.body();
                    SharedPreferences.Editor editor = loginCredentialsPreferences.edit();
                    editor.putString("email", email);
                    editor.putString("password", StringUtils.hashPassword(email, password));
                    // On a 2xx response, the body and its token are dereferenced without null
                    // checks.
                    editor.putString("token", responseDto.getToken().toString());
                    editor.apply();
                    getUserData();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDTO> call, @NonNull Throwable t) {
            }
        });
        }else{
            // Reached when any one of the three stored credentials is empty, for example after a
            // fresh install.
            Log.d("HOME AUTO LOGIN" , "NO HAY CREDECIALES ");
        }
    }

    /**
     * Stores the current token in authToken and requests the profile with a Bearer header. The
     * request is sent even when the token is empty, and a failure is ignored.
     */
    private void getUserData() {
        authToken = loginCredentialsPreferences.getString("token", "");
        Activity activity = (Activity) this.getContext();
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                getUserData();
            }
        };
        UserClient userClientService = ServiceGeneratorAdmin.createService(UserClient.class, activity, retryRunnable);
        Call<UserDTO> call = userClientService.getUserData("Bearer " + authToken);
        call.enqueue(new Callback<UserDTO>() {
            @Override
            public void onResponse(@NonNull Call<UserDTO> call, @NonNull Response<UserDTO> response) {
                handleResponseUserData(response);
            }

            @Override
            public void onFailure(@NonNull Call<UserDTO> call, @NonNull Throwable t) {
            }
        });
    }

    /**
     * A non-2xx response or a null body leaves the stored profile unchanged. Otherwise five fields
     * are copied into "user_data".
     */
    private void handleResponseUserData(@NonNull Response<UserDTO> response) {
        if (response.isSuccessful()) {
            UserDTO userData = response.body();
            if (userData != null) {
                int customerId = userData.getCustomerID();
                String email = userData.getUsername();
                String name = userData.getName();
                String birth = userData.getBirth();
                String city = userData.getCity();
                setUserData(customerId, email, name, city, birth);
            }
        }
    }

    /**
     * Removes only the three order-type flags and leaves other keys in "RadioButtonPreferences"
     * untouched.
     */
    private void clearRadioButtonsPreferences() {
        SharedPreferences preferences = getContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("takeAwaySelected");
        editor.remove("eatInLocalSelected");
        editor.remove("deliverySelected");
        editor.apply();
    }

    /**
     * Overwrites these five keys in "user_data" through apply, which writes asynchronously. The
     * email saved here is the username returned by the server.
     */
    private void setUserData(int customerId, String email, String name, String city, String birth) {
        SharedPreferences.Editor editor = userDataPreferences.edit();
        editor.putInt("customerID", customerId);
        editor.putString("email", email);
        editor.putString("name", name);
        editor.putString("city", city);
        editor.putString("birth", birth);
        editor.apply();
    }

    /**
     * Builds the coupons Call first but enqueues it only when a token exists. A Retrofit Call does
     * nothing until executed, so without a token no request is made. The retry runnable calls this
     * method again.
     */
    private void fetchCouponsCount() {
    String token = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE)
        .getString("token", "");

        Call<List<CuponDTO>> call = ServiceGeneratorAdmin
                .createService(GroupsClient.class, requireActivity(), new Runnable() {
                    @Override
                    public void run() {
                        fetchCouponsCount();
                    }
                })
                .getCoupons("Bearer " + token);

        if (token.length() > 0) {
            call.enqueue(new Callback<List<CuponDTO>>() {
                @Override
                public void onResponse(@NonNull Call<List<CuponDTO>> call, @NonNull Response<List<CuponDTO>> response) {
                    if (response.isSuccessful()) {
                        List<CuponDTO> coupons = response.body();
                        if (coupons != null) {
                            // Counts every coupon in the body, with no filtering.
                            int couponsCount = coupons.size();
                            // The count reaches the host only if the activity implements
                            // CouponsCountListener. Otherwise it is dropped.
                            if (getActivity() instanceof CouponsCountListener) {
                                ((CouponsCountListener) getActivity()).onCouponsCountReceived(couponsCount);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<List<CuponDTO>> call, @NonNull Throwable t) {
                }
            });
        }
    }

    /**
     * Implemented by the host activity to receive the number of coupons returned by the server.
     * Retrofit's default Android executor delivers this call on the main thread.
     */
    public interface CouponsCountListener {
        void onCouponsCountReceived(int couponsCount);
    }

    /**
     * Reads the location synchronously through LocationUtils. A null result leaves both
     * coordinates at 0.0, which selects the offline groups path.
     */
    private void getLocation() {
        Location currentLocation = LocationUtils.getCurrentLocation(requireContext());
        if (currentLocation != null) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }

    }
    /**
     * Advances the carousel when a video ends and wraps to the first page after the last one. For
     * example, with three items, page 1 moves to page 2, and page 2 moves back to page 0.
     */
    private HomeCarouselPagerAdapter.VideoCallback callbackView = new HomeCarouselPagerAdapter.VideoCallback() {
        @Override
        public void onFinish() {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < items.size() - 1) {
                viewPager.setCurrentItem(currentItem + 1);
            } else {
                viewPager.setCurrentItem(0);
            }
        }
    };
}
