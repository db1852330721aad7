/*
 * Lets the user pick how to pay for the current order. The visible buttons depend on the stored
 * country code and on payment-method lists kept in SharedPreferences. Cash/card and home payment
 * hand the four bundle values to other fragments. The MERPAGO and BANCARD buttons set a flag, then
 * postOrder builds an OrderDTO from many SharedPreferences entries and the cart JSON and sends it
 * with Retrofit. The asynchronous response reads that flag and opens either a Custom Tab checkout
 * or the in-page WebView form, using the preference id the server returns.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.classes.WebAppInterface;
import com.zenlenor.mostaza.dto.IngredientDTO;
import com.zenlenor.mostaza.dto.OrderDTO;
import com.zenlenor.mostaza.dto.OrderFields;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.dto.OrdersResponseDTO;
import com.zenlenor.mostaza.dto.PaymentFields;
import com.zenlenor.mostaza.dto.ProductDTO;
import com.zenlenor.mostaza.dto.ProductSizeDTO;
import com.zenlenor.mostaza.dto.SelectedRestaurant;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.util.Constants;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Create it through newInstance: initViews and postOrder call getArguments() without a null check.
 */
public class PaymentMethodsFragment extends Fragment {

    Button getBackPaymentMethods;
    private ProgressBar loader;
    /**
     * Rebuilt by every buildOrder call, with one entry per product line sent. onResponse iterates
     * it, which is safe because postOrder always builds the order before enqueueing the call.
     */
    private List<OrderItemDTO> orderItemList;
    /**
     * Sum of the orderItemList price strings, each parsed with Double.parseDouble, added to after
     * a successful order response.
     */
    private double totalPrice = 0;
    /**
     * Read once in initViews, defaulting to "" when no country is stored. Only the value "PY"
     * changes behaviour, both in initViews and in buildOrder.
     */
    String codeCountry;
    WebView webView;
    /**
     * These two flags carry the user's choice across the asynchronous order call. A click handler
     * sets one to true and the other to false before postOrder. Each open method clears its own
     * flag again.
     */
    boolean tapMP = false;
    boolean tapBancard = false;
    /**
     * Written by getLatLangUserDirectionDelivery for DVY orders. When no location is stored they
     * keep their previous values, which start at 0.0.
     */
    double deliveryLatitude;
    double deliveryLongitude;
    /**
     * Filled by getRuc just before buildOrder copies them into the order fields.
     */
    String rucParaguay;
    String rsParaguay;

    Toolbar toolbar;
    /**
     * Shown together with the WebView by openBancardForm and hidden by the web view's back button.
     */
    Toolbar toolbarWebView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_payment_methods, container, false);
        initViews(view);
        return view;
    }

    /**
     * The keys used here must match the ones read back in initViews and postOrder. A missing key
     * falls back to 0.0 or "".
     */
    public static PaymentMethodsFragment newInstance(double totalOrderPrice, String name, String phone, String description) {
        PaymentMethodsFragment fragment = new PaymentMethodsFragment();
        Bundle args = new Bundle();
        args.putDouble("totalOrderPrice", totalOrderPrice);
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Visibility is decided in three passes, and the order matters. First the country branch runs,
     * then the local method list, then the stored typePaymentMethods list. The last pass only ever
     * sets VISIBLE, so it can undo an earlier GONE. For example, with code "PY" the cash button is
     * hidden, but a stored list holding "PAYWAY" shows it again. The WebView clients are installed
     * last.
     */
    private void initViews(View view) {
        SharedPreferences sharedPreferenceCountry = getContext().getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        codeCountry = sharedPreferenceCountry.getString("code", "");
        SharedPreferences preferences = getContext().getSharedPreferences("getPayment_methods", Context.MODE_PRIVATE);
        // This is null when nothing was ever stored, and the switch further down is then skipped
        // entirely.
        String paymentMethodsString = preferences.getString("typePaymentMethods", null);

        toolbar = view.findViewById(R.id.toolbarPersonalOrder);
        toolbarWebView = view.findViewById(R.id.toolbarWebView);

        loader = view.findViewById(R.id.loader);
        ImageView back_button_P_method = view.findViewById(R.id.back_button_P_method);
        ImageView back_button_web_view = view.findViewById(R.id.back_button_web_view);
        back_button_P_method.setOnClickListener(v -> {
            navigateToLocalDetail();
        });

        Button methodEfective = view.findViewById(R.id.efectivoPayment);
        Button postNetPayment = view.findViewById(R.id.postnetPayment);
        getBackPaymentMethods = view.findViewById(R.id.getBackPaymentMethods);
        Button bancardPayment = view.findViewById(R.id.bancardPayment);
        Button paymentMethodHouse = view.findViewById(R.id.house_payment);
        // These are captured as finals so the anonymous click listeners below can pass them on.
        final double totalOrderPrice = getArguments().getDouble("totalOrderPrice", 0.0);
        final String name = getArguments().getString("name", "");
        webView = view.findViewById(R.id.webviewBancard);

        // Accede al argumento pasado desde el fragmento anterior

        final String phone = getArguments().getString("phone", "");
        final String description = getArguments().getString("description", "");

        // For PY the cash button is hidden and the BANCARD button is shown. The home-payment and
        // web-view back handlers are wired only in this branch.
        if (codeCountry.equals("PY")) {
            methodEfective.setVisibility(View.GONE);
            bancardPayment.setVisibility(View.VISIBLE);
            bancardPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The flags must be set before postOrder: onResponse runs later and reads them
                    // to choose the checkout to open.
                    tapMP = false;
                    tapBancard = true;
                    postOrder();

                }

            });

            // The home-payment button is shown only when the stored delivery flag is true. Its
            // click listener is attached either way.
            SharedPreferences sharedPref = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
            boolean isDeliverySelected = sharedPref.getBoolean("deliverySelected", false);


            if (isDeliverySelected) {
                paymentMethodHouse.setVisibility(View.VISIBLE);
            }

            paymentMethodHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HousePaymentsFragment fragment = HousePaymentsFragment.newInstance(totalOrderPrice, name, phone, description);
                    replaceFragment(fragment);
                }
            });


            // This undoes what openBancardForm shows: the WebView and its toolbar are hidden and
            // the return button comes back.
            back_button_web_view.setOnClickListener(v -> {
                webView.setVisibility(View.GONE);
                getBackPaymentMethods.setVisibility(View.VISIBLE);
                toolbarWebView.setVisibility(View.GONE);
            });


        } else {
            bancardPayment.setVisibility(View.GONE);

        }


        // The list is stored as a JSON array string and defaults to "[]". An empty or missing list
        // hides the cash button. Malformed JSON is printed, and the visibility is left as it was.
        SharedPreferences localsPreferences = getContext().getSharedPreferences("local_payment_methodsLocal", Context.MODE_PRIVATE);
        String localPaymentMethodsString = localsPreferences.getString("local_payment_methods", "[]");
        try {
            JSONArray paymentMethodsArray = new JSONArray(localPaymentMethodsString);
            if (paymentMethodsArray.length() == 0) {
                methodEfective.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // No order is posted here. The four values go straight to CardPaymentFragment.
        methodEfective.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                navigateToCardPaymentFragment(totalOrderPrice, name, phone, description);
            }
        });


        // The MERPAGO path sets tapMP and leaves tapBancard false, so onResponse opens the Custom
        // Tab and not the WebView form.
        postNetPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tapBancard = false;
                tapMP = true;
                postOrder();
            }
        });

        getBackPaymentMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLocalDetail();
            }
        });


        // Each known code turns one button on. Unknown strings are ignored, and a repeated code
        // does no harm. A JSONException stops the loop, but buttons already switched on stay
        // visible.
        if (paymentMethodsString != null) {
            try {
                JSONArray paymentMethodsArray = new JSONArray(paymentMethodsString);
                List<String> paymentMethods = new ArrayList<>();
                for (int i = 0; i < paymentMethodsArray.length(); i++) {
                    paymentMethods.add(paymentMethodsArray.getString(i));
                }
                for (String paymentMethod : paymentMethods) {
                    switch (paymentMethod) {
                        case "PAYWAY":
                            methodEfective.setVisibility(View.VISIBLE);
                            break;
                        case "MERPAGO":
                            postNetPayment.setVisibility(View.VISIBLE);
                            break;
                        case "BANCARD":
                            bancardPayment.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This must run after webView is found above. openBancardForm later replaces the
        // WebViewClient installed here with a plain one, while the WebChromeClient stays.
        setupWebView();

    }

    private void navigateToCardPaymentFragment(double total_order_price, String name, String phone, String description) {
        // Crear una nueva instancia del fragmento CardPaymentFragment
        CardPaymentFragment cardPaymentFragment = CardPaymentFragment.newInstance(total_order_price, name, phone, description);

        // Usar el método replaceFragment para reemplazar el fragmento actual con el nuevo fragmento
        replaceFragment(cardPaymentFragment);
    }

    /**
     * The transaction is added to the back stack, so Back or navigateToLocalDetail returns to this
     * screen. Nothing happens when the fragment is no longer attached to an activity.
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * The fragment manager pops only when there is a back-stack entry. The bottom navigation is
     * hidden only in that case; with an empty stack the method does nothing.
     */
    private void navigateToLocalDetail() {


        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);
        }

    }


    /**
     * The preference id replaces the {id} placeholder in the checkout path appended to the
     * configured prefix. The page opens in a Custom Tab, outside this fragment's WebView. tapMP is
     * cleared first so a later response does not reopen the checkout.
     */
    private void openMercadoPagoWebsite(String preference_id) {
        tapMP = false;
        String url = (BaseServiceGenerator.getMercadoPagoPrefixUrl() + "checkout/v1/redirect?pref_id={id}").replace("{id}", preference_id);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
        builder.setShowTitle(true);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(requireContext(), Uri.parse(url));
    }

    /**
     * The form is shown inside this fragment: the WebView and its toolbar appear, and the return
     * button is hidden. The order id is saved under "bancard_callback" before the page loads,
     * written asynchronously by apply(). WebAppInterface is exposed to the page's scripts under
     * the name "Android", and the launch link gets the preference id in place of {id}.
     */
    private void openBancardForm(String preference_id, String orderId) {

        webView.setVisibility(View.VISIBLE);
        getBackPaymentMethods.setVisibility(View.GONE);
        toolbarWebView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        Log.d("PREFERE ID BANCARD", " " + preference_id);
        tapBancard = false;
        SharedPreferences preferences = getContext().getSharedPreferences("bancard_callback", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("order_id", orderId);
        editor.apply();
        webView.addJavascriptInterface(new WebAppInterface(getContext(), (AppCompatActivity) getActivity()), "Android");
        webView.loadUrl(Constants.BANCARD_LAUNCH_LINK.replace("{id}", preference_id));

    }


    /**
     * The loader is shown and the order is built on the calling thread, then sent with enqueue.
     * Retrofit on Android delivers both callbacks on the main thread, so they can touch views
     * directly. The context is cast to Activity for the service generator, so the fragment must be
     * attached.
     */
    private void postOrder() {
        loader.setVisibility(View.VISIBLE);
        final double totalOrderPrice = getArguments().getDouble("totalOrderPrice", 0.0);
        final String name = getArguments().getString("name", "");
        final String phone = getArguments().getString("phone", "");
        final String description = getArguments().getString("description", "");
        final String dni = getArguments().getString("dni", "");
        final String safetyCode = getArguments().getString("safetyCode", "");

        OrderDTO orderDTO = buildOrder(name, phone, description);

        GroupsClient client = ServiceGeneratorLocal.createService(GroupsClient.class, (Activity) this.getContext(), new Runnable() {
            @Override
            public void run() {
            }
        });

        // The server's reply carries the preference id and order id that the checkout screens
        // need.
        Call<OrdersResponseDTO> call = client.postOrder(orderDTO);
        call.enqueue(new Callback<OrdersResponseDTO>() {
            @Override
            public void onResponse(Call<OrdersResponseDTO> call, Response<OrdersResponseDTO> response) {
                // The loader is hidden before the isAdded check, so it stops spinning even when
                // the result is dropped.
                loader.setVisibility(View.GONE);
                // An answer that comes after the user has left this screen opens no payment.
                if (!isAdded()) {
                    return;
                }
                // A 2xx status with an empty body is handled like an error and goes to the else
                // branch.
                if (response.isSuccessful() && response.body() != null) {

                    OrdersResponseDTO responseDTO = response.body();
                    String preference_id = responseDTO.getPreferenceId();
                    String orderId = responseDTO.getOrderId();
                    // orderItemList holds the price strings copied by buildOrder for this same
                    // request.
                    for (OrderItemDTO item : orderItemList) {
                        totalPrice += Double.parseDouble(item.getPrice());
                    }

                    // The two checks are independent, but a click sets only one flag, so only one
                    // checkout opens.
                    if (tapBancard) {
                        openBancardForm(preference_id, orderId);
                    }
                    if (tapMP) {
                        openMercadoPagoWebsite(preference_id);
                    }

                } else {
                    try {
                        // The error body is read as a JSON object with an optional "error" key.
                        // Any read or parse failure is printed.
                        String errorResponse = response.errorBody().string();
                        JSONObject errorObject = new JSONObject(errorResponse);
                        String message = errorObject.optString("error", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<OrdersResponseDTO> call, Throwable t) {
                // Only transport failures show a message. Unsuccessful responses are parsed and
                // logged in the branch above. A failure after the user has left shows nothing.
                if (isAdded()) {
                    showSnackbarError(getView(), "Se produjo un error");
                }
                loader.setVisibility(View.GONE);

                t.printStackTrace();
            }
        });
    }

    /**
     * The view must not be null. The only caller checks isAdded first and passes getView().
     */
    private void showSnackbarError(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Collects the order from several SharedPreferences files plus the cart JSON. local_id,
     * local_lat and local_lng must hold numbers: they default to "", and parsing "" throws out of
     * this method, so postOrder then never enqueues the call.
     */
    private OrderDTO buildOrder(String name, String phone, String description) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        int customerID = sharedPreferences.getInt("customerID", 0);
        String email = sharedPreferences.getString("email", "");

        SharedPreferences directionPreferences = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
        String address = directionPreferences.getString("direction", "");
        String flat = directionPreferences.getString("floor", "");

        SharedPreferences typeOfOrderPreferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        // PKP_MOSTADOR is the order type used when none was stored. DVY turns on the delivery
        // coordinates and the delivery-cost line.
        String typeOfOrder = typeOfOrderPreferences.getString("TypeOfOrder", "PKP_MOSTADOR");

        SharedPreferences timePreferences = getContext().getSharedPreferences("TimeSelection", Context.MODE_PRIVATE);
        String PickupTime = timePreferences.getString("selectedTime", "");


        OrderDTO orderDTO = new OrderDTO();
        OrderFields orderFields = new OrderFields();
        orderFields.setName(name);
        orderFields.setTelephone(phone);
        orderFields.setEmail(email);
        orderFields.setNote(description);
        orderFields.setPickupTime(PickupTime);
        // The same description text fills both the note and the IndicacionesRepartidor field.
        orderFields.setIndicacionesRepartidor(description);
        orderFields.setAddress(address);
        orderFields.setFlat(flat);
        orderFields.setCustomerId(customerID);
        orderDTO.setOrderFields(orderFields);


        SharedPreferences preferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        String local_id = preferences.getString("local_id", "");
        String local_time = preferences.getString("local_time", "");
        String local_lat = preferences.getString("local_lat", "");
        String local_lng = preferences.getString("local_lng", "");
        String local_address = preferences.getString("local_address", "");
        String local_name = preferences.getString("local_name", "");
        String local_delivery_code = preferences.getString("local_delivery_code", "");
        String local_delivery_price = preferences.getString("local_delivery_price", "0");


        SelectedRestaurant selectedRestaurant = new SelectedRestaurant();
        selectedRestaurant.setId(Integer.parseInt(local_id));
        // The restaurant entry carries the chosen pickup time, not the stored local_time.
        selectedRestaurant.setTime(PickupTime);
        selectedRestaurant.setLat(Double.parseDouble(local_lat));
        selectedRestaurant.setLng(Double.parseDouble(local_lng));
        selectedRestaurant.setName(local_name);
        selectedRestaurant.setAddress(local_address);
        orderDTO.setSelectedRestaurant(selectedRestaurant);


        // The helper writes the delivery fields, so it must run before they are copied into
        // orderFields.
        if (typeOfOrder.equals("DVY")) {
            getLatLangUserDirectionDelivery();
            orderFields.setLatitude(deliveryLatitude);
            orderFields.setLongitude(deliveryLongitude);

        }

        // getRuc likewise fills rucParaguay and rsParaguay before they are read on the next lines.
        if (codeCountry.equals("PY")) {
            getRuc();
            orderFields.setRuc(rucParaguay);
            orderFields.setCompanyName(rsParaguay);
        }

        orderDTO.setTypeOfOrder(typeOfOrder);
        List<ProductDTO> products = new ArrayList<>();
        List<ProductSizeDTO> sizes = new ArrayList<>();
        List<IngredientDTO> ingredients = new ArrayList<>();
        orderItemList = new ArrayList<>();


        JSONArray orderItems = obteinOrderItemsFromSharedPreferences();

        // counter links each product to its extras. A product gets orderposition counter and
        // idProductOrder counter+1, and its sizes, ingredients and additions get
        // parentIdProductOrder counter+1. For example, the first kept product has idProductOrder
        // 1, its size points to 1, and the next product gets 2. counter advances only when a
        // product line is added.
        int counter = 0;
        for (int i = 0; i < orderItems.length(); i++) {
            try {
                JSONObject selectedItem = orderItems.getJSONObject(i);
                boolean isPromo = selectedItem.optBoolean("isPromo", false);
                // A promo stores its sub-items as a JSON string under "items". Each sub-item
                // becomes its own product, carrying the promo's art_codigo as coupon and the
                // promo's price in orderItemList.
                if (isPromo) {
                    JSONArray promoItems = new JSONArray(selectedItem.getString("items"));
                    for (int j = 0; j < promoItems.length(); j++) {
                        JSONObject promoItem = promoItems.getJSONObject(j);
                        ProductDTO productDTO = getSelectedProductFromJson(promoItem, counter);
                        productDTO.setCoupon(selectedItem.getString("art_codigo"));
                        products.add(productDTO);
                        OrderItemDTO orderItemDTO = new OrderItemDTO(
                                productDTO.getId(),
                                productDTO.getName_es(),
                                "",
                                selectedItem.getString("price"),
                                productDTO.getImageUrl(),
                                null,
                                productDTO.getArt_codigo()
                        );
                        orderItemList.add(orderItemDTO);
                        // Each originalData entry is routed by "type". "size" goes to sizes and
                        // "ingredient" goes to removed ingredients. Any other type becomes an
                        // addition product with the parent's count.
                        JSONArray promoOriginalData = promoItem.getJSONArray("originalData");
                        for (int k = 0; k < promoOriginalData.length(); k++) {
                            JSONObject promoOriginalItem = promoOriginalData.getJSONObject(k);
                            if (promoOriginalItem.getString("type").equals("size")) {
                                sizes.add(getSelectedSizeFromJson(promoOriginalItem, counter));
                            } else if (promoOriginalItem.getString("type").equals("ingredient")) {
                                ingredients.add(getSelectedIngredientFromJson(promoOriginalItem, counter));
                            } else {
                                products.add(getSelectedProductAdditionFromJson(promoItem, promoOriginalItem, counter, productDTO.getCount()));
                            }
                        }
                        counter++;
                    }
                } else {
                    ProductDTO productDTO = getSelectedProductFromJson(selectedItem, counter);
                    // A regular item with count 0 or less is skipped entirely, with its extras,
                    // and counter does not advance.
                    if (productDTO.getCount() > 0) {
                        products.add(productDTO);
                        OrderItemDTO orderItemDTO = new OrderItemDTO(
                                productDTO.getId(),
                                productDTO.getName_es(),
                                "",
                                selectedItem.getString("price"),
                                productDTO.getImageUrl(),
                                null,
                                productDTO.getArt_codigo()
                        );
                        orderItemList.add(orderItemDTO);
                        JSONArray originalData = selectedItem.getJSONArray("originalData");
                        for (int j = 0; j < originalData.length(); j++) {
                            JSONObject originalItem = originalData.getJSONObject(j);
                            if (originalItem.getString("type").equals("size")) {
                                sizes.add(getSelectedSizeFromJson(originalItem, counter));
                            } else if (originalItem.getString("type").equals("ingredient")) {
                                ingredients.add(getSelectedIngredientFromJson(originalItem, counter));
                            } else {
                                products.add(getSelectedProductAdditionFromJson(selectedItem, originalItem, counter, productDTO.getCount()));
                            }
                        }
                        counter++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Delivery cost is sent as one more product, after all the cart lines. With 3 products
        // already listed, it gets orderposition 3 and idProductOrder 4. Its price comes from
        // local_delivery_price, which defaults to "0".
        if (typeOfOrder.equals("DVY")) {
            final ProductDTO productDeliveryCost = new ProductDTO();

            productDeliveryCost.setId("1");
            productDeliveryCost.setName_es("Costo de Envío");
            productDeliveryCost.setImageUrl("");
            productDeliveryCost.setArt_codigo(local_delivery_code);
            productDeliveryCost.setOrderposition(products.size());
            productDeliveryCost.setPrice(Double.parseDouble(local_delivery_price));
            productDeliveryCost.setCount(1);
            productDeliveryCost.setType("string");
            productDeliveryCost.setIdProductOrder(products.size() + 1);

            products.add(productDeliveryCost);

        }


        orderDTO.setSelectedProducts(products);
        orderDTO.setSelectedSizes(sizes);
        orderDTO.setRemovedIngredients(ingredients);


        // The three return URLs are the shared base URL with a fixed suffix appended for each
        // outcome.
        String mercadopago_suffix_url = BaseServiceGenerator.getBaseShareUrl();

        PaymentFields paymentFields = new PaymentFields();
        // The method id depends only on the country code, not on which button was tapped.
        paymentFields.setPaymentMethodId(codeCountry.equals("PY") ? "BANCARD" : "MERPAGO");
        Map<String, String> backUrls = new HashMap<>();
        backUrls.put("pending", mercadopago_suffix_url + "mercadopago_pending");
        backUrls.put("failure", mercadopago_suffix_url + "mercadopago_failure");
        backUrls.put("success", mercadopago_suffix_url + "mercadopago_success");

        paymentFields.setBackUrls(backUrls);
        orderDTO.setPaymentFields(paymentFields);
        return orderDTO;
    }

    /**
     * When nothing is stored, both fields get the same fallback text instead of null.
     */
    private void getRuc() {

        SharedPreferences sharedPref = requireContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        String RUC = sharedPref.getString("Ruc", "No RUC found");
        String RS = sharedPref.getString("RS", "No RUC found");

        rucParaguay = RUC;
        rsParaguay = RS;

    }

    /**
     * The stored value must be "lat,lng". For example, "12.5,-3.25" gives latitude 12.5 and
     * longitude -3.25. If it is missing, the fields keep their old values. A value without a comma
     * throws, and nothing here catches it.
     */
    private void getLatLangUserDirectionDelivery() {
        SharedPreferences sharedPref = requireContext().getSharedPreferences("deliveryUserDirection", Context.MODE_PRIVATE);
        String userDirectionDelivery = sharedPref.getString("deliveryUserDirectionLocation", null);


        if (userDirectionDelivery != null) {
            String[] parts = userDirectionDelivery.split(",");
            deliveryLatitude = Double.parseDouble(parts[0]);
            deliveryLongitude = Double.parseDouble(parts[1]);
        }

    }

    /**
     * An addition is a child product. Both its id and its parent are the parent item's id,
     * idProductOrder 0 marks it as a child, and parentIdProductOrder counter+1 points at the
     * parent. The currency text and commas are removed before parsing: if the currency were "$",
     * "$1,250" would become 1250.0. On an exception, the partly filled object is still returned.
     */
    private ProductDTO getSelectedProductAdditionFromJson(JSONObject item, JSONObject originalItem, int counter, int count) {

        ProductDTO selectedProduct = new ProductDTO();
        try {
            selectedProduct.setId(item.getString("id"));
            selectedProduct.setName_es(originalItem.getString("name"));
            selectedProduct.setArt_codigo(originalItem.getString("art_codigo"));
            selectedProduct.setOrderposition(counter);
            selectedProduct.setPrice(Double.parseDouble(originalItem.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            selectedProduct.setCount(count);
            selectedProduct.setType("string");
            selectedProduct.setIdProductOrder(0);
            selectedProduct.setParentIdProductOrder(counter+1);
            selectedProduct.setParent(item.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedProduct;
    }


    /**
     * Unlike additions, the parent here is the ingredient entry's own id. Fields set before an
     * exception are kept, and the object is returned anyway.
     */
    private IngredientDTO getSelectedIngredientFromJson(JSONObject jsonObject, int counter) {

        IngredientDTO selectedIngredient = new IngredientDTO();
        try {
            selectedIngredient.setName_es(jsonObject.getString("name"));
            selectedIngredient.setImageUrl(jsonObject.getString("imageUrl"));
            selectedIngredient.setName_invoice(jsonObject.getString("name_invoice"));
            selectedIngredient.setParentIdProductOrder(counter+1);
            selectedIngredient.setParent(jsonObject.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedIngredient;
    }

    /**
     * totemMenuTypeId from the JSON is stored through setTotemMenuItemId. A missing key stops
     * filling the remaining fields, but the object is still returned.
     */
    private ProductSizeDTO getSelectedSizeFromJson(JSONObject jsonObject, int counter) {
        ProductSizeDTO selectedSize = new ProductSizeDTO();
        try {
            selectedSize.setId(jsonObject.getString("id"));
            selectedSize.setImageUrl(jsonObject.getString("imageUrl"));
            // The currency text and every comma are removed before parsing, as for the products.
            selectedSize.setPrice(Double.parseDouble(jsonObject.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            selectedSize.setArt_codigo(jsonObject.getString("art_codigo"));
            selectedSize.setTotemMenuItemId(jsonObject.getString("totemMenuTypeId"));
            selectedSize.setTotemTemplateAdditionsId(jsonObject.getString("totemTemplateAdditionsId"));
            selectedSize.setParentIdProductOrder(counter+1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedSize;
    }

    /**
     * The main product's price is parsed as-is, with no currency stripping, and "count" is read as
     * a string and then parsed. details is a text summary built from originalData. For example,
     * entries ingredient "Cebolla" (position 1), size "Grande" (position 0) and item "Papas"
     * (position 2) become "Combo Grande, Papas, Sin Cebolla". An exception leaves the fields set
     * so far and returns the object.
     */
    private ProductDTO getSelectedProductFromJson(JSONObject jsonObject, int counter) {
        ProductDTO selectedProduct = new ProductDTO();
        try {
            selectedProduct.setId(jsonObject.getString("id"));
            selectedProduct.setName_es(jsonObject.getString("name"));
            selectedProduct.setImageUrl(jsonObject.getString("imageUrl"));
            selectedProduct.setArt_codigo(jsonObject.getString("art_codigo"));
            selectedProduct.setOrderposition(counter);
            selectedProduct.setPrice(Double.parseDouble(jsonObject.getString("price")));
            selectedProduct.setCount(Integer.parseInt(jsonObject.getString("count")));
            selectedProduct.setType("string");
            selectedProduct.setIdProductOrder(counter + 1);

            List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();

            JSONArray originalData = jsonObject.getJSONArray("originalData");
            for (int j = 0; j < originalData.length(); j++) {
                JSONObject originalJson = originalData.getJSONObject(j);
                int currentPosition = originalJson.getInt("currentPosition");
                int position = originalJson.getInt("position");
                String name = originalJson.getString("name");
                String price = originalJson.getString("price");
                String type = originalJson.getString("type");

                String formattedName = type.equals("ingredient") ? "Sin " + name : name;
                comboOptions.add(new OrderItemDTO.ComboOption(currentPosition, position, formattedName, price, type));
            }

            Collections.sort(comboOptions, new Comparator<OrderItemDTO.ComboOption>() {
                @Override
                public int compare(OrderItemDTO.ComboOption o1, OrderItemDTO.ComboOption o2) {
                    // Subtracting the weights cannot overflow: the smallest weight is 0, so even 0
                    // against Integer.MAX_VALUE stays in range. Two unknown types compare equal on
                    // weight and are then ordered by position.
                    int typeComparison = getTypeWeight(o1.getType()) - getTypeWeight(o2.getType());
                    if (typeComparison != 0) return typeComparison;
                    return o1.getPosition() - o2.getPosition();
                }

                private int getTypeWeight(String type) {
                    switch (type) {
                        case "size": return 0;
                        case "item": return 1;
                        case "ingredient": return 2;
                        default: return Integer.MAX_VALUE;
                    }
                }
            });


            List<String> formattedItems = new ArrayList<>();

            for (OrderItemDTO.ComboOption option : comboOptions) {
                if (option.getType().equals("size")) {
                    formattedItems.add("Combo " + option.getName());
                } else {
                    formattedItems.add(option.getName());
                }
            }

            String details = String.join(", ", formattedItems);
            selectedProduct.setDetails(details);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return selectedProduct;
    }


    /**
     * Only logging is added. Returning false lets the WebView load every URL itself. The chrome
     * client forwards page console output to Logcat.
     */
    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("WebView", "Loading URL: " + url);

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                Log.d("WebView", "Finished loading URL: " + url);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                Log.e("WebView", "Error loading URL: " + failingUrl + " with error: " + description);

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {

                Log.d("WebView", "Console message: " + message + " from source: " + sourceID + " at line: " + lineNumber);

            }
        });

    }


    /**
     * Only the "combo_item" key is used, and its value is parsed as a JSON array. Any other key is
     * logged. If that key fails to parse, the loop goes on. With no usable entry, an empty array
     * is returned, and the order then holds no cart products.
     */
    private JSONArray obteinOrderItemsFromSharedPreferences() {
        SharedPreferences preferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        Map<String, ?> allPreferences = preferences.getAll();

        for (Map.Entry<String, ?> entry : allPreferences.entrySet()) {
            try {
                String jsonString = entry.getValue().toString();

                if (entry.getKey().equals("combo_item")) {
                    return new JSONArray(jsonString);
                } else {
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + entry.getKey());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }
}
