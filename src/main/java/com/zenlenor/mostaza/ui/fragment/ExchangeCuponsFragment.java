/*
 * Shows one coupon's detail screen and lets a logged-in user redeem it, either by sliding to
 * receive an in-store QR code or by ordering it for pick-up. View creation reads the fragment
 * arguments and asks the server for the promo detail. That response picks which action panels show
 * and fills the totalAvailable, totalDownloads and couponPromoCode fields that the slide and
 * pick-up handlers check later. A completed slide posts a redemption with mode 0, shows a bottom
 * sheet with the code and QR image, and a delayed runnable then swaps the sheet for the legal-text
 * view. The pick-up button posts with mode 1, saves the coupon to preferences and moves to an
 * order or store-picker screen, while errors share one popup whose button routes elsewhere or
 * clears the login.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.dto.PromoDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.util.LocationUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ncorti.slidetoact.SlideToActView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeCuponsFragment extends Fragment {

    /**
     * Delay in milliseconds between a successful slide redemption expanding the bottom sheet and
     * hideContainerSliderRunnable collapsing it into the legal-text view: 3000 ms is 3 seconds.
     */
    private static final long INVISIBLE_DELAY = 3000L;
    /**
     * Coupon data copied from the fragment arguments in initViews. After a successful pick-up
     * redemption, name, image, id, description and expiration are written to the cuponInformation
     * preferences and passed to the order screen.
     */
    private String name;
    private String image;
    private String code;
    private String expiration;
    private String description;
    /**
     * Boxed promo id, 0 when the argument is absent. Handlers narrow it with
     * Integer.parseInt(id.toString()), which throws NumberFormatException for any value outside
     * int range.
     */
    private Long id;
    /**
     * Code returned by the mode-1 redemption in getPromoCode; it is stored in preferences and
     * handed to the order screen.
     */
    private String codePromo;
    private ImageView imageView;
    private ImageView closeButtonCupons;
    private LinearLayout descriptionLayout;
    private TextView descriptionCupon;
    private SlideToActView swipeButton;
    private ScrollView cuponOn;
    private LinearLayout legalsLinearLayout;
    private TextView textViewLegals;
    private TextView qrCodePromo;
    private TextView seeMore;
    private ScrollView scrollViewDEscriptionCupon;
    private TextView expirationDatePromo;
    private ImageView colorBar;
    private View colorBarOriginal;
    private SlideToActView slideButton;
    /**
     * Both counts start at 0 and are replaced by the promo detail response. Until that response
     * arrives, every slide or pick-up tap by a logged-in user lands in the "tope de uso" popup
     * branch. totalAvailable > 0 allows redemption; otherwise totalDownloads > 0 selects the "Mis
     * Elegidos" popup.
     */
    private Integer totalDownloads = 0;
    private Integer totalAvailable = 0;
    /**
     * Main-thread handler that runs hideContainerSliderRunnable after a slide redemption;
     * onDestroyView removes the pending callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView ivMostazaLogo;
    private FrameLayout swipeAndGet;
    private LinearLayout orderAndPickUp;
    private TextView couponName;
    private TextView cuponNameButton;
    /**
     * Original code of the promo, taken from the detail response. totalUsesInEcommerce matches
     * cart promo items' descriptions against it, and it stays null until that response arrives.
     */
    private String couponPromoCode;

    /**
     * Caches the views used by both initViews and the network callbacks. These lookups must happen
     * before initViews, because getPromoDetailFromDeepLink sets visibility on orderAndPickUp and
     * swipeAndGet at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_cupons, container, false);
        seeMore = view.findViewById(R.id.seeMore);
        expirationDatePromo = view.findViewById(R.id.expirationDatePromo);
        qrCodePromo = view.findViewById(R.id.qrCodePromo);
        cuponOn = view.findViewById(R.id.cuponOn);
        textViewLegals = view.findViewById(R.id.legalsCoupon);
        scrollViewDEscriptionCupon = view.findViewById(R.id.scrollViewDEscriptionCupon);
        colorBar = view.findViewById(R.id.colorView2);
        colorBarOriginal = view.findViewById(R.id.colorView);
        ivMostazaLogo = view.findViewById(R.id.imageViewMostam);
        swipeButton = view.findViewById(R.id.swipe_btn_1);
        swipeAndGet = view.findViewById(R.id.swipeAndGet);
        orderAndPickUp = view.findViewById(R.id.orderAndPickUp);


        initViews(view);
        return view;
    }

    /**
     * Reads the arguments, starts the promo-detail request, clears stored pick-up data and wires
     * every click and slide handler. getArguments must be non-null. Missing string keys default to
     * "", the booleans to false and the id to 0.
     */
    private void initViews(View view) {
        Bundle args = getArguments();
        name = args.getString("name", "");
        args.getString("title", "");
        image = args.getString("image", "");
        code = args.getString("conde", "");
        expiration = args.getString("expiration", "");
        description = args.getString("description", "");
        // isFavorite and fromHome choose both the initial layout and where the close button leads.
        Boolean isFavorite = args.getBoolean("isFavorite");
        Boolean fromHome = args.getBoolean("fromHome");
        id = args.getLong("id", 0);
        // Already issued code for a coupon opened from favorites; only the isFavorite branch uses
        // it, as the shown code and as the QR request input.
        String qrCodeShow = args.getString("code", "");
        Button shareButtonCupons = view.findViewById(R.id.shareButtonCupons);
        Button shareCoupon = view.findViewById(R.id.shareCoupon);
        // The request starts before any handler is wired, and its callback fills the counters
        // later. A tap before it returns sees the initial 0 counts.
        getPromoDetailFromDeepLink(id, view, this);
        // Wipes the cuponInformation store that getPromoCode fills, so only a pick-up started from
        // this screen instance leaves entries there.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("cuponInformation", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        // A coupon opened from favorites is already redeemed. Its legal text, expiration, code and
        // QR image replace the description and slider, and the bottom navigation is hidden.
        if (isFavorite) {
            textViewLegals.setVisibility(View.VISIBLE);
            textViewLegals.setOnClickListener(v -> {
                toggleDescriptionPostQr();
            });
            description = args.getString("description", "");
            String descriptionToShowLegals = parseHTML(description);
            textViewLegals.setText(descriptionToShowLegals);
            scrollViewDEscriptionCupon.setVisibility(View.GONE);
            expirationDatePromo.setText("Vence el " + expiration);
            expirationDatePromo.setVisibility(View.VISIBLE);
            qrCodePromo.setText(qrCodeShow);
            qrCodePromo.setVisibility(View.VISIBLE);
            cuponOn.setVisibility(View.VISIBLE);
            legalsLinearLayout = view.findViewById(R.id.descriptionLegalsLinearLayout);
            SharedPreferences prefs = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
            String token = prefs.getString("token", "");
            String tokenFinal = "Bearer " + token;
            View containerSlider = view.findViewById(R.id.containerSlider);
            containerSlider.setVisibility(View.GONE);
            // getContext() is cast to FragmentActivity to reach the activity's bottom navigation,
            // so the fragment must be hosted in one.
            BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);
            // Fetches the QR image for the existing code; on success the callback shows it and
            // swaps the color bars.
            getQrImage(qrCodeShow, tokenFinal);
        }
        // Both share buttons send the same link built from the promo id.
        shareCoupon.setOnClickListener(v -> {
            shareCoupon(id);
        });
        shareButtonCupons.setOnClickListener(v -> {
            shareCoupon(id);
        });
        // Referencia al SlideToActView
        SlideToActView swipeButton = view.findViewById(R.id.swipe_btn_1);
        SharedPreferences prefs = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        // An empty stored email marks a user who is not logged in; that drives both the slider's
        // completion icon and the first branch of the slide handler.
        String email = prefs.getString("email", "");
        // Configurar el estado inicial
        if (email.isEmpty()) {
            // For users who are not logged in, the slider's completion icon is set to the close
            // icon.
            swipeButton.setCompleteIcon(R.drawable.ic_close_white_24dp);
        }

        // The listener captures the local swipeButton declared just above, which refers to the
        // same view as the field used by restoreSliderAfterRedeemError and showPopup.
        swipeButton.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView slider) {
                // Order of checks on a completed slide: no email gives the login popup;
                // totalAvailable > 0 redeems; otherwise totalDownloads > 0 gives the "Mis
                // Elegidos" popup; otherwise the usage-limit popup. Example: available 0,
                // downloaded 2 shows the "Mis Elegidos" popup.
                if (!email.isEmpty()) {
                    if (totalAvailable > 0) {
                        // The slider is disabled and the dark overlay shown while the redemption
                        // request runs. Only the popup's close button and dismiss listener set it
                        // enabled again, so after a successful redemption it stays disabled.
                        swipeButton.setEnabled(false);
                        View darkOverlay = view.findViewById(R.id.darkOverlay);
                        darkOverlay.setVisibility(View.VISIBLE);
                        BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                        bottomNavigationView.setVisibility(View.GONE);
                        getPromoDetail(Integer.parseInt(id.toString()), view);
                    } else if (totalDownloads > 0) {
                        showPopup("¡Ups!", "Ya alcanzaste el tope de descargas por usuario de este cupón, buscalo en Mis Elegidos", "Ir a Mis Elegidos", "Mis Elegidos");
                        // Returning the slider to its start lets the user slide again after the
                        // popup closes.
                        swipeButton.resetSlider();
                    } else {
                        showPopup("¡Ups!", "Ya alcanzaste el tope de uso por usuario de este cupón.", "Elegir otro cupón", "Promos");

                        swipeButton.resetSlider();
                    }

                } else {
                    showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                    swipeButton.resetSlider();
                }
            }
        });
        // Image, description and button label are first filled from the arguments; the detail
        // response later overwrites them with server values.
        imageView = view.findViewById(R.id.imageViewCuponsExchange);
        closeButtonCupons = view.findViewById(R.id.closeButtonCupons);
        descriptionLayout = view.findViewById(R.id.descriptionLinearLayout);
        descriptionCupon = view.findViewById(R.id.descriptionCupon);
        String descriptionToShow = parseHTML(description);
        descriptionCupon.setText(descriptionToShow);
        descriptionCupon.setOnClickListener(v -> toggleDescription());
        // Glide loads the image at its original size, showing the same drawable as placeholder and
        // on error; adjustImageViewSize then fixes the view's height.
        Glide.with(this).load(image).placeholder(R.drawable.mostazam).error(R.drawable.mostazam).override(Target.SIZE_ORIGINAL).into(imageView);

        // Height becomes 1.25 times the screen width, e.g. a 1080 px wide screen gives 1350 px.
        adjustImageViewSize(imageView, 1.25);
        cuponNameButton = view.findViewById(R.id.cuponNameButton);
        if (name != null) {
            cuponNameButton.setText(name);
        }
        // Destination on close: favorites when isFavorite, home when fromHome, otherwise
        // LoginFragment with the coupons tab selected. isFavorite wins when both flags are true.
        closeButtonCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment;
                int itemId;
                if (isFavorite) {
                    fragment = new MyFavoritesFragment();
                    itemId = R.id.fragment_mis_elegidos;
                } else if (fromHome) {
                    fragment = new HomeFragment();
                    itemId = 0;
                } else {
                    fragment = new LoginFragment();
                    itemId = R.id.fragment_cupones;
                }


                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                // The bottom navigation is shown again here because the favorite branch, a
                // redemption and the pick-up flow can hide it.
                bottomNavigationView.setVisibility(View.VISIBLE);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
                bottomNavigationView.setSelectedItemId(itemId);
            }
        });
        // Pick-up requires totalAvailable to exceed the number of cart entries already carrying
        // this coupon's code. Example: available 2 with one such entry allows another pick-up,
        // while available 1 with one such entry shows the popup pointing to the cart.
        orderAndPickUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalAvailable > 0) {
                    if (totalAvailable > totalUsesInEcommerce()) {
                        getPromoCode(Integer.parseInt(id.toString()));
                    } else {
                        showPopup("¡Ups!", "Ya alcanzaste el tope de descargas por usuario de este cupón, buscalo en Tu Carrito", "Ir al Carrito", "Ecommerce");
                    }

                } else if (totalDownloads > 0) {
                    showPopup("¡Ups!", "Ya alcanzaste el tope de descargas por usuario de este cupón, buscalo en Mis Elegidos", "Ir a Mis Elegidos", "Mis Elegidos");
                } else {
                    showPopup("¡Ups!", "Ya alcanzaste el tope de uso por usuario de este cupón.", "Elegir otro cupón", "Promos");
                }
            }
        });
    }

    /**
     * Counts cart entries flagged as promo whose description equals couponPromoCode. Each matching
     * entry adds 1 whatever its own count field holds, and an empty cart gives 0.
     */
    private int totalUsesInEcommerce() {
        int count = 0;
        List<OrderItemDTO> orderItemsWithOptions = obtenerOrderItemsDesdeSharedPreferences();
        for (OrderItemDTO item : orderItemsWithOptions) {
            if (item.isPromo() && item.getDescription().equals(this.couponPromoCode)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Rebuilds the cart from the Combo_item preferences. Only the key combo_item is parsed, as a
     * JSON array of items, each with an originalData option array and, for promos, a nested item
     * array stored as a string. Any other key is logged and skipped.
     */
    private List<OrderItemDTO> obtenerOrderItemsDesdeSharedPreferences() {
        List<OrderItemDTO> orderItems = new ArrayList<>();
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        // Obtener todas las entradas de SharedPreferences
        Map<String, ?> allEntries = sharedPreferences.getAll();
        // Iterar sobre todas las entradas
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            // An exception while parsing abandons the rest of that key's array, but items already
            // added to orderItems stay in the result.
            try {
                // toString turns whatever type was stored into text before JSON parsing.
                String value = entry.getValue().toString();
                switch (entry.getKey()) {
                    // Each array index j becomes the item's position argument, and all fields read
                    // with getString are required; a missing one throws and ends this key's
                    // parsing.
                    case "combo_item":
                        // Obtener el array de pedidos
                        JSONArray comboSelectItemsArray = new JSONArray(value);
                        // Procesar cada pedido en el array
                        for (int j = 0; j < comboSelectItemsArray.length(); j++) {
                            JSONObject comboSelectItem = comboSelectItemsArray.getJSONObject(j);
                            String id = comboSelectItem.getString("id");
                            String name = comboSelectItem.getString("name");
                            String description = comboSelectItem.getString("description");
                            String price = comboSelectItem.getString("price");
                            String imageUrl = comboSelectItem.getString("imageUrl");
                            String art_codigo = comboSelectItem.getString("art_codigo");
                            // count is stored as a string and parsed, so a non-numeric value
                            // throws here as well.
                            Integer count = Integer.parseInt(comboSelectItem.getString("count"));
                            // isSuggestive and isPromo are optional and default to false.
                            Boolean suggestive = comboSelectItem.optBoolean("isSuggestive", false);
                            boolean isPromo = comboSelectItem.optBoolean("isPromo", false);
                            JSONArray optionsArray = comboSelectItem.getJSONArray("originalData");
                            List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();
                            for (int k = 0; k < optionsArray.length(); k++) {
                                JSONObject optionObject = optionsArray.getJSONObject(k);
                                int currentPosition = optionObject.getInt("currentPosition");
                                int position = optionObject.getInt("position");
                                String optionName = optionObject.getString("name");
                                String optionPrice = optionObject.getString("price");
                                String optionType = optionObject.getString("type");
                                String optionArtCodigo = optionObject.getString("art_codigo");
                                // Ingredient options get "Sin " in front of their name, e.g.
                                // "Queso" becomes "Sin Queso".
                                if (optionType.equals("ingredient")) {
                                    optionName = "Sin " + optionName;
                                }

                                OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, position, optionName, optionPrice, optionType);
                                comboOption.setArt_codigo(optionArtCodigo);

                                // Leer el imageUrl si existe en el JSON
                                if (optionObject.has("imageUrl")) {
                                    comboOption.setImageUrl(optionObject.getString("imageUrl"));
                                }

                                // Like the optional keys around it, id is read only when present;
                                // absent keys leave the option's field unset.
                                if (optionObject.has("id")) {
                                    comboOption.setId(optionObject.getString("id"));
                                }


                                // Leer el totemMenuTypeId si existe en el JSON
                                if (optionObject.has("totemMenuTypeId")) {
                                    // Values are read with getString, so numbers stored under
                                    // these keys come back as text.
                                    comboOption.setTotemMenuTypeId(optionObject.getString("totemMenuTypeId"));
                                }

                                // Leer el totemTemplateAdditionsId si existe en el JSON
                                if (optionObject.has("totemTemplateAdditionsId")) {
                                    comboOption.setTotemTemplateAdditionsId(optionObject.getString("totemTemplateAdditionsId"));
                                }


                                comboOptions.add(comboOption);

                            }
                            // Details join option names with ", ", prefixing size options with
                            // "Combo ". Example: size "Grande" and ingredient "Sin Queso" give
                            // "Combo Grande, Sin Queso".
                            List<String> detailsList = new ArrayList<>();

                            for (OrderItemDTO.ComboOption comboOption : comboOptions) {
                                if (comboOption.getType().equals("size")) {
                                    detailsList.add("Combo " + comboOption.getName());
                                } else {
                                    detailsList.add(comboOption.getName());
                                }
                            }

                            // The details string built so far is passed in now; for promos it is
                            // rebuilt below once the sub-item names are added.
                            OrderItemDTO orderItem = new OrderItemDTO(id, name, description, price, imageUrl, comboOptions, art_codigo, String.join(", ", detailsList), count, j);
                            orderItem.setSuggestive(suggestive);
                            orderItem.setPromo(isPromo);
                            if (orderItem.isPromo()) {
                                List<OrderItemDTO> promoItems = new ArrayList<>();
                                // Sub-items are stored as a JSON string under "items", hence
                                // getString before parsing. Failures here are caught locally, so
                                // the promo keeps the sub-items parsed so far and is still added
                                // to the cart.
                                try {
                                    JSONArray promoItemsArray = new JSONArray(comboSelectItem.getString("items"));
                                    for (int l = 0; l < promoItemsArray.length(); l++) {
                                        JSONObject promoItemObject = promoItemsArray.getJSONObject(l);
                                        String promoItemId = promoItemObject.getString("id");
                                        String promoItemName = promoItemObject.getString("name");
                                        String promoItemDescription = promoItemObject.getString("description");
                                        String promoItemPrice = promoItemObject.getString("price");
                                        String promoItemImageUrl = promoItemObject.getString("imageUrl");
                                        String promoItemArtCodigo = promoItemObject.getString("art_codigo");
                                        Integer promoItemCount = Integer.parseInt(promoItemObject.getString("count"));
                                        JSONArray promoOptionsArray = promoItemObject.getJSONArray("originalData");
                                        List<OrderItemDTO.ComboOption> promoComboOptions = new ArrayList<>();
                                        for (int m = 0; m < promoOptionsArray.length(); m++) {
                                            JSONObject promoOptionObject = promoOptionsArray.getJSONObject(m);
                                            int promoCurrentPosition = promoOptionObject.getInt("currentPosition");
                                            int promoPosition = promoOptionObject.getInt("position");
                                            String promoOptionName = promoOptionObject.getString("name");
                                            String promoOptionPrice = promoOptionObject.getString("price");
                                            String promoOptionType = promoOptionObject.getString("type");
                                            // Only non-ingredient options read art_codigo;
                                            // ingredient options inside promo items keep an empty
                                            // code.
                                            String promoOptionArtCodigo = "";
                                            if (promoOptionType.equals("ingredient")) {
                                                promoOptionName = "Sin " + promoOptionName;
                                            } else {
                                                promoOptionArtCodigo = promoOptionObject.getString("art_codigo");
                                            }
                                            OrderItemDTO.ComboOption promoComboOption = new OrderItemDTO.ComboOption(promoCurrentPosition, promoPosition, promoOptionName, promoOptionPrice, promoOptionType);
                                            promoComboOption.setArt_codigo(promoOptionArtCodigo);
                                            promoComboOptions.add(promoComboOption);
                                        }
                                        OrderItemDTO promoItem = new OrderItemDTO(promoItemId, promoItemName, promoItemDescription, promoItemPrice, promoItemImageUrl, promoComboOptions, promoItemArtCodigo, "", promoItemCount, l, false);
                                        // Each sub-item name is appended to the parent's details,
                                        // e.g. "Combo Grande, Hamburguesa, Papas".
                                        detailsList.add(promoItem.getName());
                                        promoItems.add(promoItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                orderItem.setItems(promoItems);
                                orderItem.setDetails(String.join(", ", detailsList));
                            } else {
                                orderItem.setItems(new ArrayList<>());
                            }
                            orderItems.add(orderItem);
                        }
                        Log.e("Error", "Clave desconocida en SharedPreferences: " + comboSelectItemsArray);
                        break;
                    default:
                        Log.e("Error", "Clave desconocida en SharedPreferences: " + entry.getKey());
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return orderItems;
    }


    /**
     * Requires an attached activity. The new height is the screen width in pixels times ratio,
     * truncated by the int cast; the width set by the layout is left unchanged.
     */
    private void adjustImageViewSize(ImageView imageView, double ratio) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        int newHeight = (int) (screenWidth * ratio);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = newHeight;
        imageView.setLayoutParams(params);
    }

    /**
     * Removes everything from "<" to the next ">"; entities such as "&amp;" stay as written.
     * "<b>2x1</b> hoy" becomes "2x1 hoy", and "a < b > c" becomes "a  c". A null input throws.
     */
    public static String parseHTML(String htmlString) {
        // Eliminar todas las etiquetas HTML
        return htmlString.replaceAll("<[^>]*>", "");
    }

    /**
     * A current limit of exactly 3 lines counts as collapsed, so it expands to unlimited lines
     * with a wrap-content layout. Any other limit collapses to 3 lines inside the fixed
     * description_layout_height.
     */
    private void toggleDescription() {
        // TextView.getMaxLines exists only from API 16, so on older versions the layout is just
        // re-measured without toggling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (descriptionCupon.getMaxLines() == 3) {
                descriptionCupon.setMaxLines(Integer.MAX_VALUE);
                descriptionLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                descriptionCupon.setMaxLines(3);
                descriptionLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.description_layout_height);
            }
        }

        descriptionLayout.requestLayout();
        // requestChildFocus asks the parent to bring the layout into view, so a scrolling parent
        // can move to it after the height change.
        descriptionLayout.getParent().requestChildFocus(descriptionLayout, descriptionCupon);
    }


    /**
     * Same toggle for the legal text shown after redemption. Expanding hides the "see more" label;
     * collapsing shows it and gives it a tap handler that toggles again. legalsLinearLayout must
     * be looked up first, which the favorite branch and hideContainerSliderRunnable both do.
     */
    private void toggleDescriptionPostQr() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (textViewLegals.getMaxLines() == 3) {
                seeMore.setVisibility(View.GONE);
                textViewLegals.setMaxLines(Integer.MAX_VALUE);
                legalsLinearLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                textViewLegals.setMaxLines(3);
                seeMore.setVisibility(View.VISIBLE);
                seeMore.setOnClickListener(v -> {
                    toggleDescriptionPostQr();
                });
                legalsLinearLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.description_layout_height);
            }
        }

        legalsLinearLayout.requestLayout();
        legalsLinearLayout.getParent().requestChildFocus(legalsLinearLayout, descriptionCupon);
    }

    /**
     * Removing the callback keeps a pending 3-second collapse from calling getView() after the
     * view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(hideContainerSliderRunnable);
    }

    /**
     * Obtiene el detalle de la promo y configura la vista según su modo de uso.
     * Si hay ubicación disponible, se envía junto con la consulta.
     *
     * @param view
     */
    private void getPromoDetailFromDeepLink(Long promoId, View view, Fragment fragment) {
        // The token is read from login_credentials and sent as "Bearer " plus its value. The same
        // header is built in getPromoDetail and getPromoCode.
        SharedPreferences prefs = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String tokenFinal = "Bearer " + token;
        // Both action panels are hidden until the response picks one: orderAndPickUp is GONE,
        // while swipeAndGet is INVISIBLE and keeps its space.
        orderAndPickUp.setVisibility(View.GONE);
        swipeAndGet.setVisibility(View.INVISIBLE);
        // With a known location, latitude and longitude go along with the request; without one,
        // the overload without coordinates is called. Both branches handle the response the same
        // way.
        Location userLocation = LocationUtils.getCurrentLocation(requireContext());
        if (userLocation != null) {
            double latitude = userLocation.getLatitude();
            double longitude = userLocation.getLongitude();
            // The lambda given to createService repeats this same request with the same arguments.
            ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), () -> getPromoDetailFromDeepLink(promoId, view, fragment))
                    .getCouponDetail(tokenFinal, String.valueOf(promoId), latitude, longitude).enqueue(new Callback<PromoDTO>() {
                        @Override
                        public void onResponse(Call<PromoDTO> call, Response<PromoDTO> response) {
                            // The response can arrive after the fragment's view is destroyed, so
                            // callbacks return early when getView() is null.
                            if (getView() == null) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                PromoDTO promoDTO = response.body();
                                imageView = view.findViewById(R.id.imageViewCuponsExchange);
                                Glide.with(fragment).load(promoDTO.getImageUrl()).placeholder(R.drawable.mostazam).error(R.drawable.mostazam).override(Target.SIZE_ORIGINAL).into(imageView);
                                adjustImageViewSize(imageView, 1.25);
                                descriptionCupon = view.findViewById(R.id.descriptionCupon);
                                String descriptionToShow = parseHTML(promoDTO.getDescription());
                                descriptionCupon.setText(descriptionToShow);
                                couponName = view.findViewById(R.id.couponName);
                                cuponNameButton = view.findViewById(R.id.cuponNameButton);
                                // Usage-mode code selects the panels: "S" shows only slide-to-get,
                                // "A" only order-and-pick-up, and any other code shows both.
                                if (promoDTO.getUsageMode().getCode().equals("S")) {
                                    orderAndPickUp.setVisibility(View.GONE);
                                    swipeAndGet.setVisibility(View.VISIBLE);
                                } else if (promoDTO.getUsageMode().getCode().equals("A")) {
                                    orderAndPickUp.setVisibility(View.VISIBLE);
                                    swipeAndGet.setVisibility(View.GONE);
                                } else {
                                    orderAndPickUp.setVisibility(View.VISIBLE);
                                    swipeAndGet.setVisibility(View.VISIBLE);
                                }
                                String couponNameText = promoDTO.getName();
                                if (couponNameText != null) {
                                    couponName.setText(couponNameText);
                                    cuponNameButton.setText(couponNameText);
                                }
                                // These three fields gate the slide and pick-up handlers wired in
                                // initViews.
                                totalDownloads = promoDTO.getDownloaded();
                                totalAvailable = promoDTO.getAvailable();
                                couponPromoCode = promoDTO.getOriginalCode();
                            }
                        }

                        @Override
                        public void onFailure(Call<PromoDTO> call, Throwable t) {
                            if (getView() == null) {
                                return;
                            }
                            // Any transport failure shows the login popup, whose action button
                            // clears the credentials and restarts the main activity.
                            showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                        }
                    });

        } else {
            // Same handling as the located branch. Here the name is set before the panels are
            // chosen.
            ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), () -> getPromoDetailFromDeepLink(promoId, view, fragment))
                    .getCouponDetail(tokenFinal, String.valueOf(promoId)).enqueue(new Callback<PromoDTO>() {
                        @Override
                        public void onResponse(Call<PromoDTO> call, Response<PromoDTO> response) {
                            if (getView() == null) {
                                return;
                            }
                            if (response.isSuccessful()) {
                                PromoDTO promoDTO = response.body();
                                imageView = view.findViewById(R.id.imageViewCuponsExchange);
                                Glide.with(fragment).load(promoDTO.getImageUrl()).placeholder(R.drawable.mostazam).error(R.drawable.mostazam).override(Target.SIZE_ORIGINAL).into(imageView);
                                adjustImageViewSize(imageView, 1.25);
                                descriptionCupon = view.findViewById(R.id.descriptionCupon);
                                String descriptionToShow = parseHTML(promoDTO.getDescription());
                                descriptionCupon.setText(descriptionToShow);
                                couponName = view.findViewById(R.id.couponName);
                                cuponNameButton = view.findViewById(R.id.cuponNameButton);
                                String couponNameText = promoDTO.getName();
                                if (couponNameText != null) {
                                    couponName.setText(couponNameText);
                                    cuponNameButton.setText(couponNameText);
                                }
                                if (promoDTO.getUsageMode().getCode().equals("S")) {
                                    orderAndPickUp.setVisibility(View.GONE);
                                    swipeAndGet.setVisibility(View.VISIBLE);
                                } else if (promoDTO.getUsageMode().getCode().equals("A")) {
                                    orderAndPickUp.setVisibility(View.VISIBLE);
                                    swipeAndGet.setVisibility(View.GONE);
                                } else {
                                    orderAndPickUp.setVisibility(View.VISIBLE);
                                    swipeAndGet.setVisibility(View.VISIBLE);
                                }
                                totalDownloads = promoDTO.getDownloaded();
                                totalAvailable = promoDTO.getAvailable();
                                couponPromoCode = promoDTO.getOriginalCode();
                            }
                        }

                        @Override
                        public void onFailure(Call<PromoDTO> call, Throwable t) {
                            if (getView() == null) {
                                return;
                            }
                            showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                        }
                    });
        }
    }

    /**
     * Llamada al servicio para canjear el cupón de la promoción.
     * Envía el token y el promo_id.
     *
     * @param promoId ID de la promoción
     * @param view    Vista principal
     */
    private void getPromoDetail(int promoId, View view) {
        // Mode-0 redemption triggered by the slider. On success it shows the issued code,
        // expiration and QR image in a bottom sheet; on failure it undoes the slide state and
        // shows the login popup.
        SharedPreferences prefs = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String tokenFinal = "Bearer " + token;

        // Crear el cuerpo del JSON
        JsonObject requestBody = new JsonObject();
        // Body is {"promo_id": promoId}. The third argument 0 separates this slide redemption from
        // the pick-up call in getPromoCode, which passes 1.
        requestBody.addProperty("promo_id", promoId);

        ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), () -> getPromoDetail(promoId, view))
                .postCoupons(tokenFinal, requestBody, 0).enqueue(new Callback<CuponDTO>() {
                    @Override
                    public void onResponse(Call<CuponDTO> call, Response<CuponDTO> response) {
                        if (getView() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            // On success the bottom sheet is made visible and expanded, the
                            // navigation shadow hidden, and the collapse runnable scheduled
                            // INVISIBLE_DELAY later.
                            LinearLayout bottomSheetLayout = view.findViewById(R.id.bottomSheetLayoutCupons);
                            bottomSheetLayout.setVisibility(View.VISIBLE);
                            FragmentActivity activity = (FragmentActivity) getContext();
                            View shadowNavigation = activity.findViewById(R.id.shadorNavigation);
                            shadowNavigation.setVisibility(View.GONE);
                            BottomSheetBehavior<LinearLayout> behavior = BottomSheetBehavior.from(bottomSheetLayout);
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            handler.postDelayed(hideContainerSliderRunnable, INVISIBLE_DELAY);

                            CuponDTO couponResponse = response.body();
                            // Views are looked up again through getView(), which the check above
                            // guarantees is non-null.
                            qrCodePromo = getView().findViewById(R.id.qrCodePromo);
                            qrCodePromo.setText(couponResponse.getCode());
                            qrCodePromo.setVisibility(View.VISIBLE);
                            expirationDatePromo = getView().findViewById(R.id.expirationDatePromo);
                            // The text reads "Vence el " followed by the expiration exactly as the
                            // server returned it.
                            expirationDatePromo.setText("Vence el " + couponResponse.getExpirationDate());
                            expirationDatePromo.setVisibility(View.VISIBLE);
                            // Requests the QR image for the newly issued code with the same token.
                            getQrImage(couponResponse.getCode(), tokenFinal);

                        } else {
                            // A non-2xx response restores the overlay, navigation and slider
                            // before showing the popup; the popup's dismiss listener then enables
                            // the slider.
                            restoreSliderAfterRedeemError(view);
                            showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                        }
                    }

                    @Override
                    public void onFailure(Call<CuponDTO> call, Throwable t) {
                        if (getView() == null) {
                            return;
                        }
                        restoreSliderAfterRedeemError(view);
                        showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                    }
                });
    }

    /**
     * Undoes the visual changes of a completed slide: removes the overlay, shows the bottom
     * navigation and returns the slider to its start. Enabling the slider is left to the popup
     * handlers.
     */
    private void restoreSliderAfterRedeemError(View view) {
        view.findViewById(R.id.darkOverlay).setVisibility(View.GONE);
        BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
        bottomNavigationView.setVisibility(View.VISIBLE);
        swipeButton.resetSlider();
    }

    /**
     * Mode-1 redemption for pick-up: posts the promo id with 1 as the third argument, saves the
     * coupon with cuponSelectedPickUp true, then opens the order screen when a store is saved or
     * the store picker otherwise.
     */
    private void getPromoCode(int promoId) {
        SharedPreferences prefs = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = prefs.getString("token", "");
        String tokenFinal = "Bearer " + token;

        // Crear el cuerpo del JSON
        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("promo_id", promoId);

        ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), () -> getPromoCode(promoId))
                .postCoupons(tokenFinal, requestBody, 1).enqueue(new Callback<CuponDTO>() {
                    @Override
                    public void onResponse(Call<CuponDTO> call, Response<CuponDTO> response) {
                        // Unlike the other callbacks, this one does not check getView() before
                        // using getContext().
                        if (response.isSuccessful()) {
                            CuponDTO couponResponse = response.body();
                            codePromo = couponResponse.getCode();
                            // A store counts as chosen only when local_id, local_name and
                            // local_address are all non-empty.
                            SharedPreferences localPreferences = getContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
                            String localId = localPreferences.getString("local_id", "");
                            String localName = localPreferences.getString("local_name", "");
                            String localAddress = localPreferences.getString("local_address", "");
                            SharedPreferences sharedPreferences = getContext().getSharedPreferences("cuponInformation", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // These entries let later screens read the coupon back; initViews
                            // clears them each time this screen is built.
                            editor.putBoolean("cuponSelectedPickUp", true);
                            editor.putString("name", name);
                            editor.putString("image", image);
                            editor.putLong("id", id);
                            editor.putString("description", description);
                            editor.putString("expiration", expiration);
                            editor.putString("codePromo", codePromo);
                            editor.apply();
                            if (!TextUtils.isEmpty(localId) && !TextUtils.isEmpty(localName) && !TextUtils.isEmpty(localAddress)) {
                                DetailsOrderCuponsFragment orderCouponsFragment = DetailsOrderCuponsFragment.newInstance(String.valueOf(id), name, image, description, expiration, codePromo);

                                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_container, orderCouponsFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                                // The navigation is made INVISIBLE rather than GONE here, so it
                                // keeps its space while the store picker shows.
                                bottomNavigationView.setVisibility(View.INVISIBLE);
                                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment_container, new PickUpLocalFragment());
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }

                        } else {
                            showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");
                        }
                    }

                    @Override
                    public void onFailure(Call<CuponDTO> call, Throwable t) {
                        showPopup("No estás registrado", "Necesitás iniciar sesión para poder canjear el cupón.", "Iniciar sesión");

                    }
                });
    }

    /**
     * Downloads the QR image as raw bytes and decodes them with BitmapFactory. On success it shows
     * the image, swaps colorView for colorView2 and hides the logo; a failure leaves the screen as
     * it was.
     */
    private void getQrImage(String code, String tokenFinal) {
        ServiceGeneratorAdmin.createService(GroupsClient.class, (Activity) getContext(), () -> getQrImage(code, tokenFinal))
                .getQr(tokenFinal, code).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (getView() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {

                                Bitmap qrCodeBitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                                ImageView cuponMostaza = getView().findViewById(R.id.cuponMostaza);
                                cuponMostaza.setImageBitmap(qrCodeBitmap);
                                cuponMostaza.setVisibility(View.VISIBLE);
                                colorBar.setVisibility(View.VISIBLE);
                                colorBarOriginal.setVisibility(View.GONE);
                                ivMostazaLogo.setVisibility(View.GONE);

                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }


    /**
     * The three-argument form passes "Login", which matches no named route and so falls through to
     * buttonchangeLocal.
     */
    private void showPopup(String title, String message, String buttonText) {
        // Call the new method with a default buttonPopUp value
        showPopup(title, message, buttonText, "Login");
    }

    /**
     * Builds a custom dialog whose action button routes by buttonPopUp: "Promos" opens the coupon
     * list, "Mis Elegidos" the favorites, "Ecommerce" the order screen with cached menus, and any
     * other value clears the login and restarts. A dimming view is added to the window's decor
     * view while the dialog shows.
     */
    private void showPopup(String title, String message, String buttonText, String buttonPopUp) {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_change_local);

        ImageView image = dialog.findViewById(R.id.finalImageView);
        image.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.logout));

        TextView titulo = dialog.findViewById(R.id.texto1);
        TextView texto = dialog.findViewById(R.id.texto3);

        titulo.setText(title);
        texto.setText(message);

        ImageView closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> {
            // Closing enables the slider again; the dismiss listener below does the same, so every
            // way of closing re-enables it.
            swipeButton.setEnabled(true);
            dialog.dismiss();
        });

        Button changeStoreButton = dialog.findViewById(R.id.changeStoreButton);
        changeStoreButton.setText(buttonText);
        Button btnCancel = dialog.findViewById(R.id.botonCancelar);

        changeStoreButton.setOnClickListener(v -> {
            if (buttonPopUp.equals("Promos")) {
                replaceFragment(new CuponesFragment());
                dialog.dismiss();
            } else if (buttonPopUp.equals("Mis Elegidos")) {
                replaceFragment(new MyFavoritesFragment());
                dialog.dismiss();
            } else if (buttonPopUp.equals("Ecommerce")) {
                // Menu lists come from the menuLists cache as JSON. An empty or missing entry
                // makes Gson return null, so ShowOrderFragment can receive null lists.
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences("menuLists", Context.MODE_PRIVATE);
                Gson gson = new Gson();

                // Recuperar las listas de la caché
                String menuTypesJson = sharedPreferences.getString("menuTypes", "");
                String menuItemsJson = sharedPreferences.getString("menuItems", "");

                Type type = new TypeToken<List<MenuTypeDTO>>() {
                }.getType();
                List<MenuTypeDTO> menuTypes = gson.fromJson(menuTypesJson, type);

                type = new TypeToken<List<MenuItemsDTO>>() {
                }.getType();
                List<MenuItemsDTO> menuItems = gson.fromJson(menuItemsJson, type);

                // This path uses the activity's fragment manager and adds to the back stack,
                // unlike replaceFragment.
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                ShowOrderFragment showOrderFragment = ShowOrderFragment.newInstance(menuTypes, menuItems);
                BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.GONE);
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, showOrderFragment)
                        .addToBackStack(null)
                        .commit();

                dialog.dismiss();
            } else {
                buttonchangeLocal(dialog);
            }
        });

        btnCancel.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Oscurecer el fondo
        View view = new View(requireContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackgroundColor(Color.parseColor("#80000000")); // Color negro con 50% de opacidad
        // The color already has 0x80 alpha, about 50%, and setAlpha(0.5f) halves it again, giving
        // roughly 25% black over the window.
        view.setAlpha(0.5f);
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(view);
        // Mostrar el diálogo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the dialog window gets the rounded background drawable; older versions
            // get a transparent one.
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.border_rounded_24));
        } else {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        // The listener is set after show(); dismissing removes the dimming view from the decor
        // view and enables the slider.
        dialog.setOnDismissListener(dialogInterface -> {
            rootView.removeView(view);
            swipeButton.setEnabled(true);
        });

    }

    /**
     * Dismisses the dialog, removes every login_credentials entry, including the token and email
     * read elsewhere here, and starts MainActivity in a new task with the old task cleared.
     */
    private void buttonchangeLocal(Dialog dialog) {
        dialog.dismiss();
        dialog.closeOptionsMenu();

        SharedPreferences preferences = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Shares a plain-text link made of the base share URL plus "promos?id=" and the id; id 42
     * appends "promos?id=42".
     */
    private void shareCoupon(Long id) {
        String shareliUrl = BaseServiceGenerator.getBaseShareUrl();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The id is appended through string concatenation, so a null id would give
        // "promos?id=null".
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareliUrl + "promos?id=" + id);

        // Verificar si hay una aplicación para manejar el intent
        if (shareIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            // When no app resolves ACTION_SEND, a toast is shown instead of the chooser.
            startActivity(Intent.createChooser(shareIntent, "Compartir a través de"));
        } else {
            // Manejar el caso donde no hay aplicaciones disponibles para compartir
            Toast.makeText(requireContext(), "No hay aplicaciones disponibles para compartir", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps the main container through the activity's fragment manager without adding to the back
     * stack, unlike the close and pick-up navigations.
     */
    private void  replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

    }

    /**
     * Runs INVISIBLE_DELAY after a successful slide redemption. It hides the slider container,
     * overlay and bottom sheet, shows cuponOn with the legal text, and hides the original
     * description, leaving the same layout the favorite branch sets up in initViews.
     */
    private Runnable hideContainerSliderRunnable = new Runnable() {
        @Override
        public void run() {
            Bundle args = getArguments();
            View container = getView().findViewById(R.id.containerSlider);
            container.setVisibility(View.GONE);
            View darkOverlay = getView().findViewById(R.id.darkOverlay);
            darkOverlay.setVisibility(View.GONE);
            LinearLayout bottomSheetLayout = getView().findViewById(R.id.bottomSheetLayoutCupons);
            ScrollView cuponOnView = getView().findViewById(R.id.cuponOn);
            bottomSheetLayout.setVisibility(View.GONE);
            cuponOnView.setVisibility(View.VISIBLE);
            legalsLinearLayout = getView().findViewById(R.id.descriptionLegalsLinearLayout);
            textViewLegals = getView().findViewById(R.id.legalsCoupon);
            textViewLegals.setVisibility(View.VISIBLE);
            textViewLegals.setOnClickListener(v -> {
                toggleDescriptionPostQr();
            });
            // The legal text comes from the description argument, not from the server description
            // shown in descriptionCupon.
            String descriptionToShowLegals = parseHTML(args.getString("description", ""));
            textViewLegals.setText(descriptionToShowLegals);
            ScrollView scrollViewDescription = getView().findViewById(R.id.scrollViewDEscriptionCupon);
            scrollViewDescription.setVisibility(View.GONE);

        }
    };
}
